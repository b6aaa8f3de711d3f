/*
 * Settings screen that toggles push notifications, opens the about page, the user agreement and
 * password reset, starts a version check, passes a service number to supportService.showToast and
 * logs the user out. The reset and logout buttons follow the login state on every onResume. The
 * checkbox handler saves the push setting through scheduleService and then calls reset or release
 * on the PayNavigator fetched in initEvent. isFirst silences one "push off" message.
 * onActivityResult forwards results to a handler looked up by request code.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.umeng.socialize.a.b;

/**
 * 设置页面
 * 
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BasicActivity {
    private PayNavigator supportService;

    @ViewInject(R.id.btn_setting_sms)
    private CheckBox btn_setting_sms;

    @ViewInject(R.id.setting_push_set_tx)
    private TextView push_set_tx;

    @ViewInject(R.id.btn_setting_logout)
    private Button logoutButton;

    @ViewInject(R.id.btn_setting_reset_pwd)
    private Button btn_setting_reset_pwd;

    @ViewInject(R.id.btn_setting_reset_pwd_line1)
    private View btn_setting_reset_pwd_line1;

    @ViewInject(R.id.btn_setting_reset_pwd_line2)
    private View btn_setting_reset_pwd_line2;

    /**
     * This flag starts true, and initViews sets it false when isFirstLaunch() is true. While it is
     * true, the next uncheck shows no message and flips it to false.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        super.initTitleBar();
        initViews();
    }

    private void initViews() {
        titleText.setText("设置");
        // The label and the checkbox both follow isFirstLaunch(): true gives the "open" label and
        // a checked box.
        if (scheduleService.isFirstLaunch()) {
            push_set_tx.setText(getResources().getString(R.string.push_open_tx));
            isFirst = false;
        } else {
            push_set_tx.setText(getResources().getString(R.string.push_close_tx));
        }
        btn_setting_sms.setChecked(scheduleService.isFirstLaunch());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateButtons();
    }

    /**
     * Logged-in users see reset-password with its two divider lines, plus logout. For guests the
     * reset button and its lines are GONE and take no space, while logout is INVISIBLE and keeps
     * its space.
     */
    private void updateButtons() {
        if (userSession.isUserActive()) {
            btn_setting_reset_pwd_line1.setVisibility(View.VISIBLE);
            btn_setting_reset_pwd_line2.setVisibility(View.VISIBLE);
            btn_setting_reset_pwd.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.INVISIBLE);
            btn_setting_reset_pwd_line1.setVisibility(View.GONE);
            btn_setting_reset_pwd_line2.setVisibility(View.GONE);
            btn_setting_reset_pwd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        supportService = (PayNavigator) getEvent(PayNavigator.class);
    }

    /**
     * 返回
     * 
     * @param view
     */
    @OnClick(R.id.BACK_BUTTON)
    private void back(View view) {
        finish();
    }

    /**
     * 关于我们
     * 
     * @param view
     */
    @OnClick(R.id.btn_setting_about_us)
    private void gotoAboutUs(View view) {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * 协议
     * 
     * @param view
     */
    @OnClick(R.id.btn_setting_agreement)
    private void gotoUserAgreement(View view) {
        openHtml(getResources().getString(R.string.app_title_agreement), "file:///android_asset/agreement.html");
    }

    /**
     * 打开web页面
     * 
     * @param title
     * @param url
     */
    private void openHtml(String title, String url) {
        Intent intent = new Intent(this, HtmlLoadActivity.class);
        intent.putExtra("APP_TITLE", title);
        intent.putExtra("HTML_URL", url);
        startActivity(intent);
    }

    /**
     * 重置密码
     * 
     * @param view
     */
    @OnClick(R.id.btn_setting_reset_pwd)
    private void gotoResetPwd(View view) {
        // The reset page opens only when startLoginIfNeeded returns false.
        if (!scheduleService.startLoginIfNeeded(this)) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            // Account version "1.0" picks BY_NEW; any other value picks BY_OLD.
            intent.putExtra("reset_pwd_type", userSession.getCurrentUser().getAccountVersion().equals("1.0") ? ComConstant.ResetPwdType.BY_NEW
                    : ComConstant.ResetPwdType.BY_OLD);
            startActivity(intent);
        }
    }

    /**
     * 联系客服
     * 
     * @param view
     */
    @OnClick(R.id.btn_setting_contactus)
    private void contactService(View view) {
        // The value passed is "025" followed by the service_contact_number resource string.
        supportService.showToast(this, "025" + getResources().getString(R.string.service_contact_number));
    }

    /**
     * 短信推送选择
     * 
     * @param buttonView
     * @param isChecked
     */
    @OnCompoundButtonCheckedChange(R.id.btn_setting_sms)
    private void setSMSStatus(CompoundButton buttonView, boolean isChecked) {
        // The setting is saved first, for either state, before the label changes and reset or
        // release is called.
        scheduleService.setPushEnabled(isChecked);
        if (isChecked) {
            push_set_tx.setText(getResources().getString(R.string.push_open_tx));
            com.ab.c.d.a(MmApplication.getInstance(), "打开推送");
            supportService.reset();
        } else {
            push_set_tx.setText(getResources().getString(R.string.push_close_tx));

            // 第一次默认关闭时不提示
            if (isFirst) {
                // Example: on the first uncheck while isFirst is true, no message shows and
                // isFirst becomes false. Every later uncheck shows the "关闭推送" message.
                isFirst = !isFirst;
            } else {
                com.ab.c.d.a(MmApplication.getInstance(), "关闭推送");
            }
            supportService.release();
        }
    }

    /**
     * 版本更新
     * 
     * @param view
     */
    @OnClick(R.id.btn_setting_update)
    private void checkVersionUpdate(View view) {
        scheduleService.updateSwitches(this, true, false);
    }

    /**
     * 注销
     * 
     * @param view
     */
    @OnClick(R.id.btn_setting_logout)
    private void logout(View view) {
        userSession.logout();
        // The token on eventBuilder2 is blanked after logout so later requests do not carry the
        // old one.
        userSession.uploadBaiduPushId(eventBuilder2, "");
        MmApplication.getInstance().showToast("成功退出登录！", Toast.LENGTH_LONG);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the lookup for this request code returns null, the result is not forwarded.
        b ssoHandler = ShareManager.getInstance().socialService.a().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }
}
