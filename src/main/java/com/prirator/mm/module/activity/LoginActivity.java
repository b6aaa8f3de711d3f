/*
 * Collects an account id and password, checks both, and sends a login request that carries an MD5
 * hash of the trimmed password. Views are injected by xUtils, the title bar is adjusted, and the
 * id field is prefilled from the session's last login user. A single annotated handler routes all
 * clicks. On server code 1 the session is completed, drug reminders are fetched, and the activity
 * finishes with result 999 so the screen that opened it can close too; other codes and network
 * failures only show a message.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BaiduPushCache;
import com.prirator.mm.common.util.MedicineRemindAlarmUtil;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.User;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BasicActivity {

    @ViewInject(R.id.et_login_id)
    private EditText loginIdInput;

    @ViewInject(R.id.et_login_password)
    private EditText passwordInput;

    @ViewInject(R.id.iv_clear)
    private ImageView clearIcon;

    /**
     * Set by checkLoginId from the trimmed input and read when the login button is handled.
     */
    private String loginId;
    /**
     * Starts empty rather than null, and checkPassword overwrites it before each login attempt.
     */
    private String password = "";


    /**
     * Bound by xUtils to the show-password checkbox: checked shows plain text, unchecked masks it.
     */
    @OnCompoundButtonCheckedChange(R.id.cb_show_pwd)
    private void pwdStatus(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 一定要设置Spannable，保持光标的位置
        Editable content = passwordInput.getText();
        // Swapping the transformation method moves the cursor, so it is put back at the end of the
        // text, e.g. at index 8 for an eight-character password.
        Selection.setSelection(content, content.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before initCenterTitleBar and initViews, because both read annotated
        // view fields that are null until then.
        ViewUtils.inject(this);
        initCenterTitleBar();
        initViews();

        // Hands the shared request builder to the base class; login() sends through the same
        // eventBuilder2.
        super.setEventBuilder2(eventBuilder2);
    }

    @Override
    protected void initCenterTitleBar() {
        super.initCenterTitleBar();
        // The title and right label are hidden here, although initViews still sets their text
        // afterwards.
        titleText.setVisibility(View.INVISIBLE);
        rightTitleText.setVisibility(View.INVISIBLE);
        ((LinearLayout)rightTitleText.getParent()).setBackgroundColor(getResources().getColor(R.color.default_main_bg_new));
    }

    private void initViews() {
        loginIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the id field has text; clearing the field
                // through iv_clear fires this watcher again and hides the icon.
                if (StringUtils.isEmpty(loginIdInput.getText().toString())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleText.setText(getString(R.string.app_title_login));
        leftTitleText.setText(getString(R.string.cancel));
        rightTitleText.setText(getString(R.string.app_title_register));

        // Prefills the id with the last login user's ID number; with no previous user the field
        // stays empty.
        User user = userSession.getLastLoginUser();
        if (user != null) {
            loginIdInput.setText(user.getIdNo());
        }
    }

    /**
     * One handler serves four views despite its name; the switch dispatches on the clicked view
     * id.
     */
    @OnClick({R.id.reg_title_left_tx, R.id.tv_forgot_password, R.id.btn_login_confirm, R.id.iv_clear})
    public void onForgotPwd(View v) {
        switch (v.getId()) {
            case R.id.reg_title_left_tx:
                StringUtils.hideSoftInput(this);
                finish();
                break;
            case R.id.tv_forgot_password:
                openResetPassword();
                break;
            case R.id.btn_login_confirm:
                // checkLoginId runs first and short-circuits, so the password is read and
                // validated only after the id is non-empty; both checks store the trimmed values
                // used on the next line.
                if (checkLoginId() && checkPassword()) {
                    // Only the MD5 digest of the password is sent, never the typed text.
                    login(loginId, Md5Util.md5(password));
                }
                break;
            case R.id.iv_clear:
                loginIdInput.setText("");
                break;

        }
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // Tags the reset request with the BY_OLD type under the key reset_pwd_type.
        intent.putExtra("reset_pwd_type", ComConstant.ResetPwdType.BY_OLD);
        startActivity(intent);
    }

    private void login(String loginId, final String password) {
        MmApplication.getInstance().showLoadingIfOnline(this);
        ApiRequests apiRequests = new ApiRequests();
        // The second element of the push parameter array is sent with the login request.
        BaiduPushCache baiduPusher = BaiduPushCache.getInstance();
        eventBuilder2.send(
                apiRequests.login(loginId, password, "YOUR_APP_ID", baiduPusher.getBaiduPushParams()[1], "01", ""),
                User.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object data, int code, String msg) {
                        // On code 1 the hashed password, captured through the final parameter, is
                        // handed to the session together with the returned user.
                        if (code == 1) {
                            // 保存登录信息到本地
                            userSession.completeLogin(getMessage(), eventBuilder2, (User) data, password);
                            MedicineRemindAlarmUtil.fetchDrugReminders(eventBuilder2, userSession);
                            // 999 is the value LoginByPhoneActivity checks in onActivityResult, so
                            // that screen also finishes and the login chain unwinds.
                            setResult(999);
                            finish();
                        } else {
                            d.a(LoginActivity.this, msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException e, String errorMsg) {
                        d.a(LoginActivity.this, getString(R.string.net_error_msg));
                    }
                });
    }

    private boolean checkLoginId() {
        loginId = loginIdInput.getText().toString().trim();
        // Only an id that is empty after trimming is rejected; any other text passes this check.
        if (loginId.length() <= 0) {
            MmApplication.getInstance().showToast("抱歉，您输入的账号格式有误，请重新输入！", Toast.LENGTH_LONG);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPassword() {
        password = passwordInput.getText().toString().trim();
        // Trimming before validation means leading or trailing spaces never become part of the
        // hashed password.
        return Validator.validatePassword(password, LoginActivity.this);
    }

}
