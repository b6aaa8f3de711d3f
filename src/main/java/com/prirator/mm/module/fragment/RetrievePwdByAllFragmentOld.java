/*
 * Offers a single-screen password reset: the user enters an ID, requests an SMS code, types the
 * code and a new password, and submits. Requesting a code validates the ID, sends the request and
 * runs a 60-second button countdown through a Timer and a main-thread Handler. Resetting checks
 * all three inputs, sends an MD5 hash of the new password with the code and finishes the activity
 * on success. After the activity is created, the ID field is wired to SymbolKeyboardHelper.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.util.SymbolKeyboardHelper;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.CheckCodeResult;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RetrievePwdByAllFragmentOld extends BasicFragment {
    private View rootView;
    @ViewInject(R.id.et_retrieve_pwd_user_id) private EditText userIdEditText;
    @ViewInject(R.id.btn_retrieve_pwd_get_sms_code) private Button smsCodeButton;
    @ViewInject(R.id.et_retrieve_pwd_sms_code) private EditText smsCodeEditText;
    @ViewInject(R.id.et_retrieve_pwd_new_pwd) private EditText newPwdEditText;
    @ViewInject(R.id.retrieve_ll) private LinearLayout retrieveLayout;
    private String userId;
    private String smsCode;
    private String newPwd;
    private Timer countdownTimer = null;
    /**
     * The countdown runs exactly as in the other retrieve screen: the Timer thread sends the
     * remaining seconds as msg.what, and 0 resets the button and cancels the timer.
     */
    private Handler countdownHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 0) {
                smsCodeButton.setEnabled(true);
                smsCodeButton.setText("获取验证码");// 重置

                // 关闭定时器，防止界面关闭还在运行
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            } else {
                smsCodeButton.setText("获取验证码" + String.valueOf(msg.what).concat(" 秒"));
            }
        };
    };

    public static RetrievePwdByAllFragmentOld newInstance() {
        return new RetrievePwdByAllFragmentOld();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_retrieve_pwd_old, null);
            ViewUtils.inject(this, rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreateView because the helper needs the activity and the
        // injected views.
        setupFocusHelper();
    }

    @Override public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Queued ticks are cleared so that none reach smsCodeButton after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 绑定触发事件
     */
    private void setupFocusHelper() {
        // These four views, with userIdEditText, are handed to SymbolKeyboardHelper as its ignore
        // list. The helper instance is not kept in a field.
        List<View> ignoreViews = new ArrayList<View>();
        ignoreViews.add(smsCodeEditText);
        ignoreViews.add(newPwdEditText);
        ignoreViews.add(smsCodeButton);
        ignoreViews.add(retrieveLayout);

        new SymbolKeyboardHelper(getActivity(), getActivity(), userIdEditText, ignoreViews);
    }

    @OnClick({ R.id.btn_retrieve_pwd_get_sms_code, R.id.btn_retrieve_pwd_ok }) public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retrieve_pwd_get_sms_code:
                requestSmsCode();
                break;
            case R.id.btn_retrieve_pwd_ok:
                resetPassword();
                break;
        }
    }

    /**
     * 获取验证码.
     */
    public void requestSmsCode() {
        // An invalid ID stops the method before any request is sent or the countdown starts.
        if (validateUserId()) {
            MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
            // The request passes only the user ID, with empty strings for the other text
            // parameters.
            mHttpEvent.send(new ApiRequests().getCheckCode(userId, "", 2, "", ""), CheckCodeResult.class,
                    new LoginStatusCallback() {

                        @Override public void onOtherSuccess(Object result, int respCode, String message) {
                            if (respCode != 1) {
                                com.ab.c.d.a(MmApplication.getInstance(), message);
                            }
                        }

                        @Override public void onOtherFailure(HttpException exception, String msg) {
                            com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                        }
                    });
            // The button is disabled and the countdown is started right after the request is
            // issued, not in the callbacks, so it runs on both success and failure.
            smsCodeButton.setEnabled(false);
            countdownTimer = new Timer();
            countdownTimer.schedule(new CountdownTask(), 0, 1000);
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword() {
        if (validateResetInputs()) {
            MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
            // The new password is hashed with Md5Util before sending, while the SMS code is sent
            // exactly as typed.
            mHttpEvent.send(new ApiRequests().resetPassword(userId, Md5Util.md5(newPwd), smsCode), NullResult.class,
                    new LoginStatusCallback() {
                        @Override public void onOtherSuccess(Object result, int respCode, String message) {
                            if (respCode != 1) {
                                MmApplication.getInstance().showToast(message, 1);
                            } else {
                                MmApplication.getInstance().showToast("密码重置成功！", 1);
                                // getActivity may be null if the response arrives after the
                                // fragment is detached, so finish is guarded.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }

                        @Override public void onOtherFailure(HttpException exception, String msg) {
                            MmApplication.getInstance().showToast(MmApplication.getInstance().getString(R.string.net_error_msg), 1);
                        }
                    });
        }
    }

    private class CountdownTask extends TimerTask {

        private int remainingSeconds = 60;

        @Override public void run() {
            // The post-decrement sends 60 on the first run and then counts down once per second.
            countdownHandler.sendEmptyMessage(remainingSeconds--);
        }
    }

    private boolean validateUserId() {
        boolean flag = false;
        userId = userIdEditText.getText().toString().trim();

        // The trimmed ID is kept in userId for the request that follows, and Validator receives
        // the activity.
        flag = Validator.validateIdNo(userId, getActivity());
        return flag;
    }

    private boolean validateResetInputs() {
        // Unlike the user ID, the SMS code and the new password are not trimmed.
        smsCode = smsCodeEditText.getText().toString();
        newPwd = newPwdEditText.getText().toString();
        // The ID is checked first and stops the chain if invalid. An empty SMS code returns false
        // without any message from this method, and the new password is checked last by Validator.
        return validateUserId() && !Validator.isEmpty(smsCode) && Validator.validateNewPassword(newPwd, getActivity());
    }
}
