package com.prirator.mm;

import android.widget.EditText;

import com.prirator.medical.R;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.module.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Account;
import server.MedicalServer;

/**
 * The host's part for tests and the start: the stand-in server on a free port, with the app
 * pointed at it, and a main looper that runs on while the app's requests get real time.
 */
public final class Host {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "abc123";
    private static MedicalServer server;

    private Host() {
    }

    /** Starts the server once per test JVM; call it from @BeforeClass, before the app starts. */
    public static MedicalServer server() throws Exception {
        if (server == null) {
            server = new MedicalServer();
            server.start(0);
            System.setProperty("hsps.host", server.getHost());
        }
        return server;
    }

    /**
     * Signs a user in as a person does: an account the server knows (phone 13800000000,
     * password abc123), typed into the login screen. Returns the account.
     */
    public static Account signIn() throws Exception {
        Account account = server().getState().accountByLogin(PHONE);
        if (account == null) {
            account = new Account();
            account.name = "张三";
            account.idNo = "320102199001011232";
            account.phone = PHONE;
            account.accountNo = PHONE;
            account.password = Md5Util.md5(PASSWORD);
            server.getState().accounts.add(account);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login_confirm).performClick();
        run(1500);
        return account;
    }

    /** Lets the main looper run for the given time, giving the background requests real time too. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
