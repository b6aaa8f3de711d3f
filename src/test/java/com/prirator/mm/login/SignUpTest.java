/*
 * Robolectric tests walk through sign-up screen by screen. A phone with no account goes from
 * SMS-code login to ID verification, then to gesture setting, and each activity is built from the
 * intent the previous one started. The server is taken once per class from Host, and assertions
 * read its state and the stored session. A 15-digit ID instead opens a guardian dialog, which is
 * filled through press, a helper that touches keyboard keys at their centres.
 */
package com.prirator.mm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.view.gesturelock.GestureView;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.module.activity.LoginByPhoneActivity;
import com.prirator.mm.module.activity.LoginGLockSetActivity;
import com.prirator.mm.module.activity.LoginIdVerifyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.Account;
import server.MedicalServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Shared by both tests; nothing added to it is removed afterwards.
     */
    private static MedicalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.server();
    }

    /**
     * A new phone: SMS code → real name and ID → gesture drawn twice → registered and logged in;
     * a referral code on the clipboard goes to the server.
     */
    @Test
    public void signsUpWithPhoneNameIdAndGesture() throws Exception {
        // A phone with no seeded account, so confirming the code leads to ID verification rather
        // than gesture login.
        String phone = "13700000001";
        LoginByPhoneActivity byPhone = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        ((EditText) byPhone.findViewById(R.id.login_by_phone_num)).setText(phone);
        byPhone.findViewById(R.id.login_by_phone_verify_code_get).performClick();
        Host.run(1000);
        ((EditText) byPhone.findViewById(R.id.login_by_phone_verify_code)).setText(server.lastCheckCode(phone));
        byPhone.findViewById(R.id.login_by_phone_confirm_btn).performClick();
        Host.run(1000);
        Intent toIdVerify = Shadows.shadowOf(byPhone).getNextStartedActivity();
        assertEquals(LoginIdVerifyActivity.class.getName(), toIdVerify.getComponent().getClassName());

        // Building the activity from the started intent carries its extras forward, and likewise
        // for the gesture screen below.
        LoginIdVerifyActivity idVerify = Robolectric.buildActivity(LoginIdVerifyActivity.class, toIdVerify).setup().get();
        ((EditText) idVerify.findViewById(R.id.login_id_verify_user_name)).setText("王五");
        ((EditText) idVerify.findViewById(R.id.login_id_verify_user_id)).setText("320102201003030023");
        idVerify.findViewById(R.id.login_id_verify_finish_btn).performClick();
        Intent toGesture = Shadows.shadowOf(idVerify).getNextStartedActivity();
        assertEquals(LoginGLockSetActivity.class.getName(), toGesture.getComponent().getClassName());

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Set before the gesture screen is built. The server is later expected to record "R1001",
        // the text after "://", as refereeId.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "JKNJRecommend://R1001"));
        LoginGLockSetActivity gestureSet = Robolectric.buildActivity(LoginGLockSetActivity.class, toGesture).setup().get();
        Host.run(200);
        GestureView gesture = (GestureView) gestureSet.findViewById(R.id.gesture_view);
        TextView tip = (TextView) gestureSet.findViewById(R.id.text_tip);
        Gestures.draw(gesture, "3678");
        Host.run(300);
        // "3675" differs from the first drawing "3678" in its last node, so the tip asks for a
        // redraw and nothing is registered.
        Gestures.draw(gesture, "3675");
        Host.run(1500);
        assertEquals("与上一次绘制不一致，请重新绘制", tip.getText().toString());
        // Drawing "3678" again matches the first drawing and completes registration.
        Gestures.draw(gesture, "3678");
        Host.run(2000);

        Account account = server.getState().accountByPhone(phone);
        assertNotNull(account);
        assertEquals("320102201003030023", account.idNo);
        // The registered password is the MD5 of the drawn digits, the same form account() in
        // LoginTest seeds.
        assertEquals(Md5Util.md5("3678"), account.password);
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isUserActive());
        assertEquals("320102201003030023", session.getCurrentUser().getIdNo());
        assertEquals(999, Shadows.shadowOf(gestureSet).getResultCode());
        // Reads the first referral in the shared server state.
        assertEquals("R1001", server.getState().referrals.get(0).getString("refereeId"));
    }

    /** Touches the key of the given code on the keyboard, as a finger does. */
    private static void press(KeyboardView keyboard, int code) {
        // Matches on each key's primary code. A char argument arrives as its character value, so
        // '3' looks for code 51.
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // The key's centre, offset by the view's padding. For example, a key at x 10 with
                // width 40 and left padding 0 is touched at x 30.
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, make one tap.
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Fails the test when the keyboard has no key with that code.
        throw new AssertionError("no key " + code);
    }

    /** A 15-digit ID number asks for the guardian's, typed on the dialog's number keyboard. */
    @Test
    public void fifteenDigitIdAsksForGuardianOnNumberKeyboard() throws Exception {
        // Only the phone extra is needed; the activity class is given to buildActivity.
        Intent intent = new Intent().putExtra("USER_PHONE", "13700000002");
        LoginIdVerifyActivity idVerify = Robolectric.buildActivity(LoginIdVerifyActivity.class, intent).setup().get();
        ((EditText) idVerify.findViewById(R.id.login_id_verify_user_name)).setText("王小五");
        ((EditText) idVerify.findViewById(R.id.login_id_verify_user_id)).setText("320102850303002");
        idVerify.findViewById(R.id.login_id_verify_finish_btn).performClick();
        Host.run(200);
        Dialog guardian = ShadowDialog.getLatestDialog();
        KeyboardView keyboard = (KeyboardView) guardian.findViewById(R.id.keyboard_view);
        // Types 19 characters ending in "X1", then deletes one. The expected 18 characters end in
        // X, which checks both the X key and the delete key.
        for (char c : "32010219700101002X1".toCharArray()) {
            press(keyboard, c);
        }
        press(keyboard, Keyboard.KEYCODE_DELETE);
        assertEquals("32010219700101002X",
                ((EditText) guardian.findViewById(R.id.et_dialog_content2)).getText().toString());
        // Confirming passes the guardian's ID to the gesture screen as GUARDER_ID_NO.
        guardian.findViewById(R.id.tv_dialog_right).performClick();
        Intent toGesture = Shadows.shadowOf(idVerify).getNextStartedActivity();
        assertEquals("32010219700101002X", toGesture.getStringExtra("GUARDER_ID_NO"));
    }
}
