/*
 * Robolectric tests of the account screens against the test server. Each test adds its own account
 * to the server state and signs in with it through the login screen. It then checks member info,
 * the phone change, the appeal, and the two password reset flows. Views are clicked directly, and
 * Host.run is called after each action that needs the server before any result is read. Outcomes
 * are read from toasts, activity results, the server state, and the Account object the test added,
 * on which the server's changes show directly.
 */
package com.prirator.mm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.login.Gestures;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.view.gesturelock.GestureView;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.activity.AppealActivity;
import com.prirator.mm.module.activity.LoginActivity;
import com.prirator.mm.module.activity.LoginGLockSetActivity;
import com.prirator.mm.module.activity.MyInfoActivity;
import com.prirator.mm.module.activity.ResetPasswordActivity;
import com.prirator.mm.module.activity.ResetPhoneActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.MedicalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * Shared by every test in the class. Its state collects accounts and appeals from all of them,
     * so each test uses its own phone and ID number.
     */
    private static MedicalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.server();
    }

    /** An account of its own for each test (they change phones and passwords), signed in through the login screen. */
    private static Account signInAs(String phone, String idNo) throws Exception {
        // The password is stored as the MD5 of the plain text, the same form the reset asserts
        // compare against. The account number is set to the phone.
        Account account = new Account();
        account.name = "赵六";
        account.idNo = idNo;
        account.phone = phone;
        account.accountNo = phone;
        account.password = Md5Util.md5("abc123");
        server.getState().accounts.add(account);
        // The account is added to the server state before the login screen is built, so the login
        // request finds it. The ID number, not the phone, is typed as the login id.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(idNo);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
        login.findViewById(R.id.btn_login_confirm).performClick();
        // Gives the login time to complete. The returned object is the one in the server's account
        // list, so later asserts see what the server changed.
        Host.run(1500);
        return account;
    }

    /**
     * The view with this id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Member info shows the signed-in member; its phone button opens the phone change, which the server takes. */
    @Test
    public void memberInfoAndPhoneChange() throws Exception {
        Account account = signInAs("13600000001", "32010219920303001X");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("赵六", text(info, R.id.textView1));
        assertEquals("32010219920303001X", text(info, R.id.textView2));
        assertEquals("13600000001", text(info, R.id.textView5));

        // The phone button on the info screen starts the phone reset screen; its intent is taken
        // and used to build that screen.
        info.findViewById(R.id.imageView1).performClick();
        Intent toReset = Shadows.shadowOf(info).getNextStartedActivity();
        ResetPhoneActivity reset = Robolectric.buildActivity(ResetPhoneActivity.class, toReset).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone_reset_new_phone)).setText("1360000");
        reset.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(500);
        assertEquals("13600000001", account.phone);

        ((EditText) reset.findViewById(R.id.et_phone_reset_new_phone)).setText("13600000009");
        reset.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1000);
        assertEquals("13600000009", account.phone);
        // On success the reset screen sets result code 777. Feeding that code back to the info
        // screen through receiveResult makes it show the new phone.
        assertEquals(777, Shadows.shadowOf(reset).getResultCode());
        Shadows.shadowOf(info).receiveResult(toReset, 777, null);
        assertEquals("13600000009", text(info, R.id.textView5));
    }

    /** The appeal screen, reached from member info, sends the appeal. */
    @Test
    public void submitsAnAppeal() throws Exception {
        signInAs("13600000002", "320102199204040017");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The title's right-hand button on the info screen opens the appeal screen.
        info.findViewById(R.id.reg_title_right_tx).performClick();
        Intent toAppeal = Shadows.shadowOf(info).getNextStartedActivity();
        AppealActivity appeal = Robolectric.buildActivity(AppealActivity.class, toAppeal).setup().get();
        ((EditText) appeal.findViewById(R.id.et_appeal_name)).setText("赵六");
        ((EditText) appeal.findViewById(R.id.et_appeal_id_no)).setText("320102199204040017");
        ((EditText) appeal.findViewById(R.id.et_appeal_phone)).setText("13600000002");
        // With the content still empty, the first submit ends at the toast asking for the appeal
        // content.
        appeal.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("请填写申诉内容", ShadowToast.getTextOfLatestToast());
        ((EditText) appeal.findViewById(R.id.et_appeal_content)).setText("手机号已停用");
        appeal.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1000);
        // Reads get(0), so this must be the first appeal the shared server state holds.
        assertEquals("手机号已停用", server.getState().appeals.get(0).getString("stateContent"));
        assertEquals("申诉已提交", ShadowToast.getTextOfLatestToast());
    }

    /** Forgotten gesture (new account): ID + SMS code → a new gesture drawn twice → the server keeps it. */
    @Test
    public void resetsForgottenGesture() throws Exception {
        Account account = signInAs("13600000003", "320102199205050014");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class);
        // Built with the BY_NEW extra, the screen is driven through the retrieve_pwd_* fields. The
        // next test builds it without the extra and uses the et_/btn_retrieve_pwd_* fields
        // instead.
        intent.putExtra("reset_pwd_type", ComConstant.ResetPwdType.BY_NEW);
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        Host.run(100);
        ((EditText) screen.findViewById(R.id.retrieve_pwd_id_no)).setText(account.idNo);
        screen.findViewById(R.id.retrieve_pwd_verify_code_get).performClick();
        Host.run(1000);
        ((EditText) screen.findViewById(R.id.retrieve_pwd_verify_code)).setText(server.lastCheckCode(account.phone));
        screen.findViewById(R.id.retrieve_pwd_confirm_btn).performClick();
        Intent toGesture = Shadows.shadowOf(screen).getNextStartedActivity();
        // A valid code moves on to the gesture setting screen instead of resetting a password in
        // place.
        assertEquals(LoginGLockSetActivity.class.getName(), toGesture.getComponent().getClassName());

        LoginGLockSetActivity gestureSet = Robolectric.buildActivity(LoginGLockSetActivity.class, toGesture).setup().get();
        Host.run(200);
        GestureView gesture = (GestureView) gestureSet.findViewById(R.id.gesture_view);
        // A two-point gesture is refused with the minimum-four-points tip. The same four-point
        // gesture is then drawn twice, once to set it and once to confirm it.
        Gestures.draw(gesture, "01");
        Host.run(300);
        assertEquals("至少连接4个点", text(gestureSet, R.id.text_tip));
        Gestures.draw(gesture, "2458");
        Host.run(300);
        Gestures.draw(gesture, "2458");
        Host.run(1500);
        // The confirmed gesture becomes the account password, stored as the MD5 of its point
        // string.
        assertEquals(Md5Util.md5("2458"), account.password);
        assertEquals(25, Shadows.shadowOf(gestureSet).getResultCode());
    }

    /** Old account: SMS code + new password; a wrong code is refused. */
    @Test
    public void resetsPasswordOfOldAccount() throws Exception {
        Account account = signInAs("13600000004", "320102199206060011");
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        Host.run(100);
        ((EditText) screen.findViewById(R.id.et_retrieve_pwd_user_id)).setText(account.idNo);
        screen.findViewById(R.id.btn_retrieve_pwd_get_sms_code).performClick();
        Host.run(1000);
        String code = server.lastCheckCode(account.phone);
        assertNotNull(code);
        ((EditText) screen.findViewById(R.id.et_retrieve_pwd_new_pwd)).setText("xyz789");
        ((EditText) screen.findViewById(R.id.et_retrieve_pwd_sms_code)).setText("000000".equals(code) ? "111111" : "000000");
        screen.findViewById(R.id.btn_retrieve_pwd_ok).performClick();
        Host.run(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_retrieve_pwd_sms_code)).setText(code);
        screen.findViewById(R.id.btn_retrieve_pwd_ok).performClick();
        Host.run(1000);
        // Only the correct code changes the password; the wrong attempt above leaves it as it was.
        assertEquals(Md5Util.md5("xyz789"), account.password);
        assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
    }
}
