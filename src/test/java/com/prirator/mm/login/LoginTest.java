/*
 * Robolectric tests drive the login screens against one server taken from Host per class, then
 * check toasts, started intents and the user session read back through UserSessionManager. Helpers
 * seed server accounts by phone (account), local database users (stored), and find a user's row in
 * the account list (row). Each user action is followed by Host.run before its assertions. Tests
 * use different phone numbers because server state is kept between them, and signedOut logs out
 * before each test.
 */
package com.prirator.mm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.view.dialog.DialogSwipeMenuList;
import com.prirator.mm.common.view.gesturelock.GestureView;
import com.prirator.mm.db.dao.UserInfoDao;
import com.prirator.mm.entity.User;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.module.activity.LoginByPhoneActivity;
import com.prirator.mm.module.activity.LoginGLockVerifyActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.MedicalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One server for every test in the class, so accounts added by one test are still there for
     * the next.
     */
    private static MedicalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Taken once before any test runs, so all tests share the same server state.
        server = Host.server();
    }

    /**
     * Returns the server's account for the phone if one exists, so a repeated call ignores its
     * idNo and gesture arguments. Otherwise it adds a new account whose password is the MD5 of the
     * gesture's digit string. For example, "0124" stores Md5Util.md5("0124"), which is the value
     * the gesture screen has to match.
     */
    private static Account account(String phone, String idNo, String gesture) {
        Account account = server.getState().accountByPhone(phone);
        if (account == null) {
            account = new Account();
            account.name = "李四";
            account.idNo = idNo;
            account.phone = phone;
            // The account number is the phone itself.
            account.accountNo = phone;
            account.password = Md5Util.md5(gesture);
            server.getState().accounts.add(account);
        }
        return account;
    }

    /** The app's database outlives a test in this JVM (MainDbHelper keeps it): each test starts signed out. */
    @Before
    public void signedOut() {
        // Logging out before each test keeps a user stored by an earlier test from making
        // isUserActive true.
        session().logout();
    }

    /**
     * A new manager is built on every call, always over the same application context.
     */
    private static UserSessionManager session() {
        return new UserSessionManager(RuntimeEnvironment.getApplication());
    }

    /** Old account: ID/phone + password → userLogin → stored as the active user; its push ids go to the server. */
    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        // The signed-in account must be the session's current user, matched by ID number and
        // session id. The server must also hold push ids under that ID number.
        Account account = Host.signIn();
        assertTrue(session().isUserActive());
        assertEquals(account.idNo, session().getCurrentUser().getIdNo());
        assertEquals(account.sessionId, session().getCurrentUser().getSessionId());
        assertTrue(server.getState().pushIds.containsKey(account.idNo));
    }

    /** Phone + SMS code of an existing account → the gesture login screen for that phone; a wrong code is refused. */
    @Test
    public void phoneAndCodeOfExistingAccountOpenGestureLogin() throws Exception {
        // Seeds an existing account for this phone; its gesture is not drawn in this test.
        account("13900000001", "320102198505051233", "01258");
        LoginByPhoneActivity screen = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_by_phone_num)).setText("13900000001");
        screen.findViewById(R.id.login_by_phone_verify_code_get).performClick();
        // Lets the code request reach the server before the test reads the code it recorded for
        // this phone.
        Host.run(1000);
        String code = server.lastCheckCode("13900000001");
        assertNotNull(code);

        ((EditText) screen.findViewById(R.id.login_by_phone_verify_code)).setText("000000".equals(code) ? "111111" : "000000");
        screen.findViewById(R.id.login_by_phone_confirm_btn).performClick();
        Host.run(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code must leave the screen in place, with no activity started.
        assertTrue(Shadows.shadowOf(screen).getNextStartedActivity() == null);

        ((EditText) screen.findViewById(R.id.login_by_phone_verify_code)).setText(code);
        screen.findViewById(R.id.login_by_phone_confirm_btn).performClick();
        Host.run(1000);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginGLockVerifyActivity.class.getName(), next.getComponent().getClassName());
        // The phone typed here is passed on to the gesture login screen as USER_PHONE.
        assertEquals("13900000001", next.getStringExtra("USER_PHONE"));

        // The code button comes back after its minute, even when the screen is busy as it ends.
        Thread.sleep(62000);
        Host.run(100);
        assertTrue(screen.findViewById(R.id.login_by_phone_verify_code_get).isEnabled());
    }

    /** Drawing the gesture of the account on the gesture login screen logs it in; a wrong gesture does not. */
    @Test
    public void drawingTheGestureLogsIn() throws Exception {
        // The account's gesture is "0124", so "0124" is the only pattern that can succeed below.
        Account account = account("13900000002", "320102197001010011", "0124");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginGLockVerifyActivity.class);
        intent.putExtra("USER_PHONE", "13900000002");
        // Built with the same USER_PHONE extra the phone login sends, so the screen opens for this
        // account.
        LoginGLockVerifyActivity screen = Robolectric.buildActivity(LoginGLockVerifyActivity.class, intent).setup().get();
        Host.run(200);
        GestureView gesture = (GestureView) screen.findViewById(R.id.gesture_view);

        // "0125" differs from the account's gesture only in its last node, so the server refuses
        // it and no user becomes active.
        Gestures.draw(gesture, "0125");
        Host.run(2500);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(session().isUserActive());

        // The same view takes a second attempt after the refusal.
        Gestures.draw(gesture, "0124");
        Host.run(1500);
        assertTrue(session().isUserActive());
        assertEquals(account.idNo, session().getCurrentUser().getIdNo());
        assertTrue(screen.isFinishing());
        // A successful gesture login finishes the screen with result code 999.
        assertEquals(999, Shadows.shadowOf(screen).getResultCode());
    }

    /** A stored account of the app's DB, as a login on this device leaves it (signed out). */
    private static void stored(String phone, String idNo) {
        User user = new User();
        user.setAccountNo(phone);
        user.setIdNo(idNo);
        user.setAccountVersion("1.0");
        user.setLoginTime(phone);
        new UserInfoDao(RuntimeEnvironment.getApplication()).insertOrUpdateUser(user);
    }

    /**
     * Linear scan of the adapter comparing account numbers; returns -1 when no row matches, which
     * the deletion check relies on.
     */
    private static int row(ListView list, String phone) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (phone.equals(((User) list.getAdapter().getItem(i)).getAccountNo())) {
                return i;
            }
        }
        return -1;
    }

    /** The account list of the gesture login screen: delete one by its swipe menu, switch to another and log in as it, add a new one. */
    @Test
    public void storedAccountsSwitchDeleteAndAdd() throws Exception {
        Account account = account("13900000003", "320102197002020022", "0345");
        // 13900000003 exists both on the server and locally, while 13900000004 exists only
        // locally, so only 03 can log in.
        stored("13900000003", account.idNo);
        stored("13900000004", "320102197003030033");
        // No USER_PHONE extra, so the phone shown comes from the stored users; 13900000004 is the
        // one asserted.
        LoginGLockVerifyActivity screen = Robolectric.buildActivity(LoginGLockVerifyActivity.class).setup().get();
        Host.run(200);
        TextView phone = (TextView) screen.findViewById(R.id.login_g_lock_verify_user_phone);
        assertEquals("13900000004", phone.getText().toString());

        phone.performClick();
        Host.run(200);
        DialogSwipeMenuList menu = (DialogSwipeMenuList) ShadowDialog.getLatestDialog();
        ListView list = (ListView) menu.findViewById(R.id.dialog_user_account_list);
        int deleted = row(list, "13900000004");
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible position.
        ViewGroup swipeRow = (ViewGroup) list.getChildAt(deleted - list.getFirstVisiblePosition());
        ((ViewGroup) swipeRow.getChildAt(1)).getChildAt(0).performClick();
        Host.run(200);
        // The deleted user must leave both the list's adapter and the session's account users.
        assertEquals(-1, row(list, "13900000004"));
        User gone = new User();
        gone.setAccountNo("13900000004");
        assertFalse(session().getAccountUsers().contains(gone));

        int chosen = row(list, "13900000003");
        // Position and id are both passed as the row index.
        list.performItemClick(list.getChildAt(chosen - list.getFirstVisiblePosition()), chosen, chosen);
        assertFalse(menu.isShowing());
        assertEquals("13900000003", phone.getText().toString());

        phone.performClick();
        menu.findViewById(R.id.dialog_user_account_new).performClick();
        // The "new account" entry sends the user to phone login.
        Intent add = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginByPhoneActivity.class.getName(), add.getComponent().getClassName());

        // After switching, the gesture screen logs in as 13900000003 with that account's pattern.
        Gestures.draw((GestureView) screen.findViewById(R.id.gesture_view), "0345");
        Host.run(1500);
        assertEquals(account.idNo, session().getCurrentUser().getIdNo());
        // This removal runs only if every assertion before it passed.
        server.getState().accounts.remove(account);
    }

    /** Alipay quick login: the sign comes from the server, the Alipay stand-in does not authorise, the app says so. */
    @Test
    public void alipayLoginIsNotAuthorised() throws Exception {
        LoginByPhoneActivity screen = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        screen.findViewById(R.id.login_by_phone_alipay).performClick();
        // The server signs the request and the authorisation then fails; no screen opens and no
        // session starts.
        Host.run(1500);
        assertEquals("支付宝授权认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf(screen).getNextStartedActivity() == null);
        assertFalse(session().isUserActive());
    }
}
