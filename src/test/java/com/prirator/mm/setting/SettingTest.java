/*
 * Drives the settings and feedback screens against the shared test server. Most tests click a
 * control, take the intent it started with getNextStartedActivity, and build the next screen from
 * that intent. Toasts and result codes are read to confirm each action. Feedback reports finish
 * with result code 777 once they are sent.
 */
package com.prirator.mm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.view.dialog.WelcomeDialog;
import com.prirator.mm.module.activity.AboutUsActivity;
import com.prirator.mm.module.activity.HtmlLoadActivity;
import com.prirator.mm.module.activity.SettingActivity;
import com.prirator.thirdparty.com.umeng.FeedbackFAQActivity;
import com.prirator.thirdparty.com.umeng.FeedbackMainActivity;
import com.prirator.thirdparty.com.umeng.FeedbackMineActivity;
import com.prirator.thirdparty.com.umeng.FeedbackProblemActivity;
import com.prirator.thirdparty.com.umeng.FeedbackTypeDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Mine → 设置: push on/off, agreement and about us, customer service, update check, log out;
 * Mine → 意见反馈: FAQ, shake switch, problem reports and my feedback; shaking the phone on any screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Starts the shared test server once, before any test in the class.
     */
    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    @Test
    public void turnsPushOnAndOffThenLogsOut() throws Exception {
        // Signs in first, because logging out and the reset-password entry only apply to a
        // signed-in user.
        Host.signIn();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.run(500);
        CheckBox push = (CheckBox) page.findViewById(R.id.btn_setting_sms);
        // The starting state of the push switch is read rather than assumed, so the test passes
        // whichever way it begins.
        boolean was = push.isChecked();
        push.performClick();
        Host.run(300);
        assertEquals(!was, push.isChecked());
        push.performClick();
        Host.run(300);
        // After two clicks the switch is back where it began, and the toast names that final
        // state. For example, if was is false, the first click turns push on and the second turns
        // it off again, giving the second text.
        assertEquals(was ? "打开推送" : "关闭推送", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_setting_logout).performClick();
        Host.run(500);
        assertEquals("成功退出登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A fresh settings page after logout must hide the reset-password entry, which shows that
        // the signed-out state is in effect.
        assertFalse(again.findViewById(R.id.btn_setting_reset_pwd).isShown());
    }

    @Test
    public void readsTheAgreementAndAboutUs() throws Exception {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.btn_setting_agreement).performClick();
        // getNextStartedActivity hands over the intent the click started. Building
        // HtmlLoadActivity from it runs the page exactly as that intent describes.
        Intent agreement = Shadows.shadowOf(page).getNextStartedActivity();
        HtmlLoadActivity web = Robolectric.buildActivity(HtmlLoadActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_title_name)).getText().toString());
        WebView view = (WebView) web.findViewById(R.id.wvHtml);
        assertEquals("file:///android_asset/agreement.html", Shadows.shadowOf(view).getLastLoadedUrl());
        // Opening the asset directly ensures the loaded URL points at a real, non-empty file.
        assertTrue(web.getAssets().open("agreement.html").available() > 0);

        page.findViewById(R.id.btn_setting_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("v"));
        about.findViewById(R.id.tv_introduce).performClick();
        // The introduce entry shows the same WelcomeDialog used elsewhere in the app.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        about.findViewById(R.id.act_main_search_btn).performClick();
        // Clicking the view with id act_main_search_btn closes the about page.
        assertTrue(about.isFinishing());
    }

    @Test
    public void callsCustomerServiceAndChecksForUpdates() throws Exception {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.btn_setting_contactus).performClick();
        Intent dial = Shadows.shadowOf(page).getNextStartedActivity();
        // The number is opened in the dialer with ACTION_DIAL, and its tel: URI is compared as a
        // whole string.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02512320", dial.getDataString());

        page.findViewById(R.id.btn_setting_update).performClick();
        Host.run(300);
        // The update check answers with a toast saying the app is already up to date.
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casts the view found under root to TextView, so the id must belong to a text view.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void readsAnAnswerAndTurnsShakeFeedbackOn() throws Exception {
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        ViewGroup faqs = (ViewGroup) main.findViewById(R.id.feedback_main_ll);
        // The feedback main page lists exactly three FAQ entries, and child 1 opens the second
        // one.
        assertEquals(3, faqs.getChildCount());
        faqs.getChildAt(1).performClick();
        FeedbackFAQActivity faq = Robolectric.buildActivity(FeedbackFAQActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("如何取消预约？", text(faq.getWindow().getDecorView(), R.id.feedback_faq_question));
        assertTrue(text(faq.getWindow().getDecorView(), R.id.feedback_faq_answer).contains("我的挂号"));

        CheckBox shake = (CheckBox) main.findViewById(R.id.feedback_shake_snapshot_switch);
        // The shake switch starts off. After one click, a newly built feedback page shows it on,
        // so the setting outlives the page that changed it.
        assertFalse(shake.isChecked());
        shake.performClick();
        FeedbackMainActivity again = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.feedback_shake_snapshot_switch)).isChecked());
    }

    @Test
    public void reportsAProblemAndSeesItInMyFeedback() throws Exception {
        Host.signIn();
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        main.findViewById(R.id.feedback_problem_btn).performClick();
        FeedbackProblemActivity report = Robolectric.buildActivity(FeedbackProblemActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        Host.run(300);
        // The report form is pre-filled with the signed-in user's phone, Host.PHONE.
        assertEquals(Host.PHONE, text(report.getWindow().getDecorView(), R.id.feedback_user_phone));
        report.findViewById(R.id.layout_right_text).performClick();
        // Sending with no content only shows a toast; the page stays open.
        assertEquals("请先填写需要反馈的内容", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.feedback_type_tx).performClick();
        ViewGroup types = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.feedback_dia_option_ll);
        // The type dialog is the latest dialog shown; its option at index 1 picks the type that
        // later appears in brackets.
        types.getChildAt(1).performClick(); // 页面意见
        ((EditText) report.findViewById(R.id.feedback_content_et)).setText("挂号页面打不开");
        // The counter shows typed characters out of 500. The seven-character content gives
        // "7/500".
        assertEquals("7/500", text(report.getWindow().getDecorView(), R.id.feedback_content_count_tx));
        report.findViewById(R.id.layout_right_text).performClick();
        Host.run(500);
        assertTrue(report.isFinishing());
        assertEquals(777, Shadows.shadowOf(report).getResultCode());

        main.findViewById(R.id.feedback_mine_btn).performClick();
        FeedbackMineActivity mine = Robolectric.buildActivity(FeedbackMineActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        Host.run(300);
        ListView list = (ListView) mine.findViewById(R.id.lv_my_feedback);
        // My feedback shows the chosen type in brackets before the text, read from row 0 built
        // through the adapter.
        assertEquals("【页面意见】挂号页面打不开",
                text(list.getAdapter().getView(0, null, list), R.id.item_my_feedback_content));
    }

    /** The problem page is recreated (e.g. turned); a report typed afterwards is still sent. */
    @Test
    public void reportsAProblemAfterThePageIsRecreated() throws Exception {
        Host.signIn();
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        main.findViewById(R.id.feedback_problem_btn).performClick();
        org.robolectric.android.controller.ActivityController<FeedbackProblemActivity> controller =
                Robolectric.buildActivity(FeedbackProblemActivity.class, Shadows.shadowOf(main).getNextStartedActivity())
                        .setup();
        Host.run(300);
        // recreate() destroys the page and builds a new instance. The returned activity is the one
        // that must be typed into and checked; the old one is gone.
        FeedbackProblemActivity report = controller.recreate().get();
        Host.run(300);
        ((EditText) report.findViewById(R.id.feedback_content_et)).setText("转屏后提交不了");
        report.findViewById(R.id.layout_right_text).performClick();
        Host.run(500);
        // Code 777 on the recreated instance shows the report was sent from the new page.
        assertEquals(777, Shadows.shadowOf(report).getResultCode());
    }

    @Test
    public void shakingAScreenOpensAProblemReportWithItsScreenshot() throws Exception {
        Host.signIn();
        // A shadow accelerometer is added to the sensor manager, giving the app a sensor to
        // register its shake listener on.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ((ShadowSensorManager) Shadows.shadowOf(sensors)).addSensor(accelerometer);
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        // Shake feedback must be switched on before a shake can open the type dialog.
        main.findViewById(R.id.feedback_shake_snapshot_switch).performClick();

        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The event goes to every listener while SettingActivity is the current page. Its vector
        // has a magnitude of about 33.8 (the square root of 900 + 144 + 96.04).
        Shadows.shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 30f, 12f, 9.8f }).build());
        FeedbackTypeDialog dialog = (FeedbackTypeDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.feedback_dia_option_ll)).getChildAt(0).performClick(); // 问题反馈
        // The problem intent is started from the page that was shaken, not from the feedback main
        // page.
        Intent problem = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(FeedbackProblemActivity.class.getName(), problem.getComponent().getClassName());

        FeedbackProblemActivity report = Robolectric.buildActivity(FeedbackProblemActivity.class, problem).setup().get();
        Host.run(500);
        // The delete button of the first image shows once the page holds the screenshot taken at
        // the shake.
        assertTrue(report.findViewById(R.id.delete_img_1).isShown()); // the screenshot is attached
        ((EditText) report.findViewById(R.id.feedback_content_et)).setText("截图里的按钮点不动");
        report.findViewById(R.id.layout_right_text).performClick();
        Host.run(500);
        assertEquals(777, Shadows.shadowOf(report).getResultCode());
    }
}
