/*
 * Robolectric tests of the medical insurance card screen for a signed-in user. They cover the
 * uncertified path, where certifying goes through Alipay and fails. They also cover the certified
 * path, where the server either has no card for the user or returns one. Each test sets the
 * certified flag on the server's account and the saved Alipay authorisation in AppPreferences to
 * match.
 */
package com.prirator.mm.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.module.activity.MyYiBaoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Account;

@RunWith(RobolectricTestRunner.class)
public class YiBaoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** Not certified: certifying goes to Alipay, whose stand-in does not authorise; the app says so. */
    @Test
    public void certifyingThroughAlipayIsNotAuthorised() throws Exception {
        Account account = Host.signIn();
        // Saves "not authorised" for this ID number, so an authorisation an earlier test saved
        // does not carry over.
        AppPreferences.getInstance().saveAlipayAuth(account.idNo, false);
        MyYiBaoActivity screen = Robolectric.buildActivity(MyYiBaoActivity.class).setup().get();
        Host.run(100);
        screen.findViewById(R.id.txv_confirm_auth).performClick();
        Host.run(1500);
        assertEquals("支付宝授权认证失败", ShadowToast.getTextOfLatestToast());
        // The failed authorisation leaves the server-side account uncertified.
        assertEquals(false, account.certified);
    }

    /** Certified (as the server's state says, and as the Mine tab stores after isCert): the card shows, or the server's "not activated". */
    @Test
    public void certifiedMemberSeesTheCard() throws Exception {
        Account account = Host.signIn();
        account.certified = true;
        AppPreferences.getInstance().saveAlipayAuth(account.idNo, true);
        MyYiBaoActivity screen = Robolectric.buildActivity(MyYiBaoActivity.class).setup().get();
        Host.run(1000);
        // With no card stored for this ID number, the server answers that the card is not
        // activated, and the top tip stays visible.
        assertEquals("您的医保卡尚未激活", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.auth_tip_top_tx).getVisibility());

        // Adding a card number for this ID in the server state makes a newly built screen find it
        // and hide the tip.
        Host.server().getState().yibaoCards.put(account.idNo, "3201000012345678");
        MyYiBaoActivity again = Robolectric.buildActivity(MyYiBaoActivity.class).setup().get();
        Host.run(1000);
        assertEquals(View.GONE, again.findViewById(R.id.auth_tip_top_tx).getVisibility());
        assertEquals("1、目前支持医院有：南京市高淳人民医院。", ((TextView) again.findViewById(R.id.auth_tip_bot_tx)).getText().toString());
        // Puts the shared account back to uncertified for the tests that follow.
        account.certified = false;
    }
}
