/*
 * Drives login by phone number: the user requests a verification code, a 60-second countdown locks
 * the request button, and the server checks the entered code and decides whether the lock
 * verification screen or the identity verification screen comes next. An Alipay path fetches a
 * signed string from the server, runs AuthTask on a background thread, and posts the result back
 * through the same Handler that drives the countdown, told apart by the message's what value.
 * Child screens start with request code 99, and a 999 result from any of them is passed to the
 * caller before this activity finishes.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.c.d;
import com.alipay.sdk.app.AuthTask;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.CheckCodeResult;
import com.prirator.mm.entity.UserVerify;
import com.prirator.mm.entity.alipay.AuthResult;
import com.prirator.mm.entity.alipay.AuthSign;
import com.prirator.mm.entity.alipay.AuthUser;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_login_by_phone)
public class LoginByPhoneActivity extends BasicActivity {

    @ViewInject(R.id.login_by_phone_num)
    private EditText phoneInput;

    @ViewInject(R.id.login_by_phone_verify_code)
    private EditText verifyCodeInput;

    @ViewInject(R.id.login_by_phone_verify_code_get)
    private Button getCodeButton;

    @ViewInject(R.id.login_by_phone_old_account)
    private TextView oldAccountLink;

    @ViewInject(R.id.login_by_phone_num_clear)
    private ImageView clearPhoneIcon;

    /**
     * Set by checkPhone from the trimmed input and reused by both the code request and the
     * verification request.
     */
    private String phoneNumber;
    /**
     * Controls whether the link to password login is shown; it defaults to true when the starting
     * intent lacks the extra.
     */
    private boolean allowOldAccount;


    private String verifyCode = "";
    /**
     * Holds the timer created on each code request, so the handler and onDestroy can cancel it.
     */
    private Timer countdownTimer = null;


    /**
     * Starts this screen for a result with request code 99, so a 999 result set here also reaches
     * the calling activity.
     */
    public static void start2(Activity context, boolean showOldAccount){
        Intent intent = new Intent(context, LoginByPhoneActivity.class);
        intent.putExtra("allowOld", showOldAccount);
        context.startActivityForResult(intent, 99);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before injection; initViews applies the flag to the link.
        allowOldAccount = getIntent().getBooleanExtra("allowOld", true);

        // Views must be injected before initCenterTitleBar and initViews use them.
        ViewUtils.inject(this);

        initCenterTitleBar();
        initViews();

    }

    @Override
    protected void initCenterTitleBar() {
        super.initCenterTitleBar();

        leftTitleText.setText(getString(R.string.cancel));
        titleText.setVisibility(View.INVISIBLE);
        rightTitleText.setVisibility(View.INVISIBLE);
        ((LinearLayout)rightTitleText.getParent()).setBackgroundColor(getResources().getColor(R.color.default_main_bg_new));
    }

    private void initViews() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(phoneInput.getText().toString())) {
                    clearPhoneIcon.setVisibility(View.GONE);
                } else {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // GONE rather than INVISIBLE, so the hidden link takes no layout space.
        oldAccountLink.setVisibility(allowOldAccount ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * Six clickable views share one handler, which dispatches on the view id.
     */
    @OnClick({R.id.reg_title_left_tx, R.id.login_by_phone_verify_code_get, R.id.login_by_phone_confirm_btn,
            R.id.login_by_phone_old_account, R.id.login_by_phone_num_clear, R.id.login_by_phone_alipay})
    public void onForgotPwd(View v) {
        switch (v.getId()) {
            case R.id.reg_title_left_tx:
                StringUtils.hideSoftInput(this);
                finish();
                break;
            case R.id.login_by_phone_verify_code_get:
                if (checkPhone()) {
                    // An empty username is sent, so only the phone number identifies the user for
                    // the code request.
                    sendVerifyCode("", phoneNumber);
                }
                break;
            case R.id.login_by_phone_confirm_btn:
                // Both checks store trimmed values in fields, and checkVerifyCode runs only after
                // the phone number passes.
                if (checkPhone() && checkVerifyCode()) {
                    verifyPhone(phoneNumber, verifyCode);
                }
                break;
            case R.id.login_by_phone_old_account:
                // Uses request code 99, so a password login that finishes with 999 also closes
                // this screen.
                startActivityForResult(new Intent(LoginByPhoneActivity.this, LoginActivity.class), 99);
                break;
            case R.id.login_by_phone_num_clear:
                phoneInput.setText("");
                break;
            case R.id.login_by_phone_alipay:
                requestAlipaySign();
                break;
        }
    }

    private void requestAlipaySign() {
        MmApplication.getInstance().showLoadingIfOnline(this);
        ApiRequests apiRequests = new ApiRequests();
        eventBuilder2.send(apiRequests.getAuthSign("YOUR_ALIPAY_APP_ID", "02"), AuthSign.class,
                new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object data, int code, String msg) {
                        if (code == 1) {
                            // Code 1 carries the signed string that AuthTask needs; any other code
                            // shows the server message.
                            runAlipayAuth(((AuthSign) data).getSignStr());
                        } else {
                            d.a(LoginByPhoneActivity.this, msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException e, String errorMsg) {
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                });
    }

    private void runAlipayAuth(final String authSign) {
        // AuthTask.auth blocks, so it runs on a new thread, and its result reaches the UI thread
        // through messageHandler.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginByPhoneActivity.this);
                String result = authTask.auth(authSign);

                AuthResult authResult = new AuthResult(result);

                Message msg = new Message();
                // 70 lies outside the countdown range 0 to 60, so handleMessage treats this
                // message as an auth result.
                msg.what = 70;
                msg.obj = authResult;
                messageHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    private void verifyAlipayAuth(AuthResult authResult){
        MmApplication.getInstance().showLoadingIfOnline(this);
        ApiRequests apiRequests = new ApiRequests();
        // Sends the auth code and open id from the auth result to the server to look up the
        // matching account.
        eventBuilder2.send(apiRequests.getAuthUser("YOUR_ALIPAY_APP_ID", "02",
                authResult.getAuthCode(), authResult.getAlipayOpenId()), AuthUser.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object data, int code, String msg) {
                if (code == 1) {
                    handleAuthUser((AuthUser) data);
                } else {
                    d.a(LoginByPhoneActivity.this, msg);
                }
            }



            @Override
            public void onOtherFailure(HttpException e, String errorMsg) {
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
            }
        });
    }

    private void handleAuthUser(AuthUser authUser){
        if (authUser != null) {
            // An isAccountExist value of "1" leads to lock verification for the existing account,
            // and any other value opens the third-party login screen with the same AuthUser; a
            // null AuthUser does nothing.
            if (authUser.getIsAccountExist().equals("1")) {
                LoginGLockVerifyActivity.startWithAlipay(LoginByPhoneActivity.this, false, authUser);
            } else {
                Login3rdActivity.start(LoginByPhoneActivity.this, authUser);
            }
        }
    }

    // 获取手机验证码
    private void sendVerifyCode(String username, String phoneNumberTemp) {
        // Type 1 is passed unchanged to getCheckCodeByPlt.
        int type = 1;
        MmApplication.getInstance().showLoadingIfOnline(this);
        ApiRequests apiRequests = new ApiRequests();
        eventBuilder2.send(apiRequests.getCheckCodeByPlt(username, phoneNumberTemp, type), CheckCodeResult.class,
                new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object data, int code, String msg) {
                        if (code != 1) {
                            d.a(LoginByPhoneActivity.this, msg);
                        }
                    }


                    @Override
                    public void onOtherFailure(HttpException e, String errorMsg) {
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                });

        // The button is disabled and the countdown starts right after sending, without waiting for
        // the response, so a failed request still locks the button for the full countdown.
        getCodeButton.setEnabled(false);

        countdownTimer = new Timer();
        // With zero delay and a 1000 ms period, the first tick posts 60 at once and one lower
        // value follows each second, down to 0.
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    // 校验验证码
    private void verifyPhone(final String phoneNumber, String verifyCode) {
        MmApplication.getInstance().showLoadingIfOnline(this);
        ApiRequests apiRequests = new ApiRequests();
        eventBuilder2.send(apiRequests.canUserRegisterByPlt(phoneNumber, verifyCode),
                UserVerify.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object data, int code, String msg) {
                        if (code == 1) {
                            // The server flag picks the next screen; either screen receives the
                            // phone number under USER_PHONE and is started with request code 99.
                            boolean isAccountExist = ((UserVerify) data).getIsAccountExist();
                            Intent intent = new Intent();
                            if (isAccountExist) {
                                // 账户已存在进入验证GLock页面
                                intent.setClass(LoginByPhoneActivity.this, LoginGLockVerifyActivity.class);
                            } else {
                                // 账户未存在进入验证身份证页面
                                intent.setClass(LoginByPhoneActivity.this, LoginIdVerifyActivity.class);
                            }
                            intent.putExtra("USER_PHONE", phoneNumber);
                            startActivityForResult(intent, 99);
                        } else {
                            d.a(LoginByPhoneActivity.this, msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException e, String errorMsg) {
                        d.a(LoginByPhoneActivity.this, getString(R.string.net_error_msg));
                    }
                });
    }


    private boolean checkPhone() {
        phoneNumber = phoneInput.getText().toString().trim();
        return Validator.validatePhone(phoneNumber, LoginByPhoneActivity.this);
    }

    private boolean checkVerifyCode() {
        verifyCode = verifyCodeInput.getText().toString().trim();
        // Only emptiness is checked here, and whether the code is correct is left to the server.
        if (Validator.isEmpty(verifyCode)) {
            d.a(this, "抱歉，请输入验证码！");
            return false;
        }
        return true;
    }

    /**
     * The Handler is created on the main thread together with the activity, so its messages run on
     * the UI thread, where changing getCodeButton is allowed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the last countdown tick: it re-enables the button, restores its label and
            // cancels the Timer.
            if (msg.what == 0) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");

                if(countdownTimer != null){
                    countdownTimer.cancel();
                }
            } else if(msg.what <= 60 && msg.what > 0) {
                getCodeButton.setText(String.format("获取验证码%s", String.valueOf(msg.what).concat(" 秒")));
            } else {
                // Any other what value, such as 70 from runAlipayAuth, is expected to carry an
                // AuthResult in obj.
                AuthResult authResult = (AuthResult) msg.obj;

                if(authResult.isAuthSuccess()){
                    verifyAlipayAuth(authResult);
                }else{
                    d.a(MmApplication.getInstance(), "支付宝授权认证失败");
                }
            }
        }
    };

    private class CountdownTask extends TimerTask {
        /**
         * Starting at 60 means the handler receives 60, 59 ... 0, which is 61 ticks in all.
         */
        private int remainingSeconds = 60;

        @Override
        public void run() {
            messageHandler.sendEmptyMessage(remainingSeconds);
            // After posting 0 the counter drops to -1 and the task cancels itself, and the handler
            // also cancels the Timer when it receives 0.
            if (--remainingSeconds < 0) {
                cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so no more ticks are posted to the handler after the activity
        // is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99: {
                // A 999 result from any child started with code 99 is passed up with the same code
                // so the caller can finish too; other result codes leave this screen open.
                if (resultCode == 999) {
                    setResult(999);
                    finish();
                }
                break;
            }
        }

    }
}
