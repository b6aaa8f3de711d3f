package com.prirator.mm.a20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.view.dialog.WelcomeDialog;
import com.prirator.mm.module.activity.AboutUsActivity;
import com.prirator.mm.module.activity.HtmlLoadActivity;
import com.prirator.mm.module.activity.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mine → 设置: push on/off, agreement and about us, customer service, update check, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    @Test
    public void turnsPushOnAndOffThenLogsOut() throws Exception {
        Host.signIn();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.run(500);
        CheckBox push = (CheckBox) page.findViewById(R.id.btn_setting_sms);
        boolean was = push.isChecked();
        push.performClick();
        Host.run(300);
        assertEquals(!was, push.isChecked());
        push.performClick();
        Host.run(300);
        assertEquals(was ? "打开推送" : "关闭推送", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_setting_logout).performClick();
        Host.run(500);
        assertEquals("成功退出登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.btn_setting_reset_pwd).isShown());
    }

    @Test
    public void readsTheAgreementAndAboutUs() throws Exception {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.btn_setting_agreement).performClick();
        Intent agreement = Shadows.shadowOf(page).getNextStartedActivity();
        HtmlLoadActivity web = Robolectric.buildActivity(HtmlLoadActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_title_name)).getText().toString());
        WebView view = (WebView) web.findViewById(R.id.wvHtml);
        assertEquals("file:///android_asset/agreement.html", Shadows.shadowOf(view).getLastLoadedUrl());
        assertTrue(web.getAssets().open("agreement.html").available() > 0);

        page.findViewById(R.id.btn_setting_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("v"));
        about.findViewById(R.id.tv_introduce).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        about.findViewById(R.id.act_main_search_btn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void callsCustomerServiceAndChecksForUpdates() throws Exception {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.btn_setting_contactus).performClick();
        Intent dial = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02512320", dial.getDataString());

        page.findViewById(R.id.btn_setting_update).performClick();
        Host.run(300);
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
    }
}
