package com.prirator.mm.a20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Mine → 设置: push on/off, and log out. */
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
}
