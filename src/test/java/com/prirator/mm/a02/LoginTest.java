package com.prirator.mm.a02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirator.mm.Host;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** Old account: ID/phone + password on the login screen → userLogin → the user stored as the active one. */
    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        Account account = Host.signIn();
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isUserActive());
        assertEquals(account.idNo, session.getCurrentUser().getIdNo());
        assertEquals(account.sessionId, session.getCurrentUser().getSessionId());
    }
}
