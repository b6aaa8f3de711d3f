/*
 * Handles the forgot-password step: the user enters an ID number, requests a verification code and
 * confirms. A valid ID and a non-empty code are passed to the gesture-lock setup activity.
 * Requesting a code disables the button and starts a Timer whose background ticks go through a
 * main-thread Handler that shows the remaining seconds and re-enables the button at zero.
 * onDestroy cancels the timer and drops queued ticks.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.CheckCodeResult;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.LoginGLockSetActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

public class RetrievePwdByAllFragment extends BasicFragment {
    private View rootView;
    @ViewInject(R.id.retrieve_pwd_id_no) private EditText idNoEditText;
    @ViewInject(R.id.retrieve_pwd_verify_code) private EditText verifyCodeEditText;
    @ViewInject(R.id.retrieve_pwd_verify_code_get) private Button getVerifyCodeButton;
    @ViewInject(R.id.retrieve_pwd_id_no_clear) private ImageView clearIdNoButton;
    private String userId;
    /**
     * Holds the trimmed code once validateVerifyCode has run; it is sent as an extra on confirm.
     */
    private String verifyCode = "";
    private Timer countdownTimer = null;
    /**
     * The no-argument Handler binds to the Looper of the creating thread, which lets the Timer
     * thread's ticks update the button on that thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // msg.what carries the remaining seconds: 60 down to 1 show a countdown label, and 0
            // restores the button and stops the timer.
            if (msg.what == 0) {
                getVerifyCodeButton.setEnabled(true);
                getVerifyCodeButton.setText("获取验证码");// 重置

                // 关闭定时器，防止界面关闭还在运行
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            } else {
                getVerifyCodeButton.setText("获取验证码" + String.valueOf(msg.what).concat(" 秒"));
            }
        };
    };

    public static RetrievePwdByAllFragment newInstance() {
        return new RetrievePwdByAllFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_retrieve_pwd, null);
            ViewUtils.inject(this, rootView);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        bindIdNoWatcher();
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Pending tick messages are removed so that handleMessage does not touch the button after
        // the fragment is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 绑定身份证文本编辑框的文本改变状态监听器
     */
    private void bindIdNoWatcher() {
        idNoEditText.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visibility is read from the field's current text, so the clear button shows
                // only while the ID is non-blank.
                clearIdNoButton.setVisibility(StringUtils.isBlank(idNoEditText.getText().toString()) ? View.GONE
                        : View.VISIBLE);
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    @OnClick({ R.id.retrieve_pwd_confirm_btn, R.id.retrieve_pwd_verify_code_get,
            R.id.retrieve_pwd_id_no_clear }) public void onForgotPwd(View view) {
        switch (view.getId()) {
            case R.id.retrieve_pwd_confirm_btn:
                // Because of short-circuit evaluation, the code is checked only after the ID
                // passes. Both validators store their trimmed inputs in userId and verifyCode,
                // which the extras then read.
                if (validateUserId() && validateVerifyCode()) {
                    // 跳转设置手势页面
                    Intent lockSetActivityIntent = new Intent(getActivity(), LoginGLockSetActivity.class);
                    lockSetActivityIntent.putExtra("reset_pwd_type", ComConstant.ResetPwdType.BY_NEW);
                    lockSetActivityIntent.putExtra("VERIFY_CODE", verifyCode);
                    lockSetActivityIntent.putExtra("USER_ID", userId);
                    // The request goes through the activity, so the result reaches the activity's
                    // onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(lockSetActivityIntent, 25);
                }
                break;
            case R.id.retrieve_pwd_verify_code_get:
                if (validateUserId()) {
                    // The mobile number is passed as an empty string; only the ID identifies the
                    // user here.
                    requestVerifyCode(userId, "");
                }
                break;
            case R.id.retrieve_pwd_id_no_clear:
                idNoEditText.setText("");
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(String userId, String mobileNo) {
        mHttpEvent.send(new ApiRequests().getCheckCodeByPlt(userId, mobileNo, 2),
                CheckCodeResult.class, new LoginStatusCallback() {
                    @Override public void onOtherSuccess(Object result, int respCode, String message) {
                        // Any response code other than 1 shows the server's message.
                        if (respCode != 1) {
                            com.ab.c.d.a(getActivity(), message);
                        }
                    }

                    @Override public void onOtherFailure(HttpException exception, String msg) {
                        MmApplication.getInstance().showToast(MmApplication.getInstance().getString(R.string.net_error_msg), 1);
                    }
                });

        // 设置验证按钮倒计时
        getVerifyCodeButton.setEnabled(false);
        countdownTimer = new Timer();
        // The countdown is started here, not in the callbacks, so it runs whether the request
        // succeeds or fails. A zero delay makes the first tick, 60, arrive at once.
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    /**
     * 验证用户身份信息
     */
    private boolean validateUserId() {
        boolean flag = false;
        // This also stores the trimmed ID in userId as a side effect that the callers depend on.
        userId = idNoEditText.getText().toString().trim();
        flag = Validator.validateIdNo(userId, getActivity());
        return flag;
    }

    /**
     * 校验验证码
     */
    private boolean validateVerifyCode() {
        boolean flag = true;
        verifyCode = verifyCodeEditText.getText().toString().trim();
        if (Validator.isEmpty(verifyCode)) {
            flag = false;
            com.ab.c.d.a(getActivity(), "抱歉，请输入验证码！");
        }

        return flag;
    }

    private class CountdownTask extends TimerTask {

        /**
         * Each request creates a new task, so the count restarts at 60. The post-decrement sends
         * 60 first and reaches 0 after 60 further seconds.
         */
        private int remainingSeconds = 60;

        @Override public void run() {
            countdownHandler.sendEmptyMessage(remainingSeconds--);
        }
    }
}
