/*
 * Collects a gesture pattern twice and requires the two drawings to match. It then sends an MD5
 * hash of the pattern to the server to register a new account, register an account for an
 * authorized user from the "alipay" extra, or reset a password. The extras read in onCreate choose
 * the path: a non-null authUser comes first, then the reset flag, otherwise plain registration.
 * firstInput and firstPattern carry the state between the two drawings. After a registration the
 * same hash is used to log in and complete the session, and the screen finishes with result 999; a
 * reset finishes with 25.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BaiduPushCache;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.gesturelock.GestureView;
import com.prirator.mm.common.view.gesturelock.LockIndicator;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.RegistResult;
import com.prirator.mm.entity.User;
import com.prirator.mm.entity.alipay.AuthUser;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置手势密码页面（用于注册/重置密码）
 */
@ContentView(R.layout.activity_login_g_lock_set)
public class LoginGLockSetActivity extends BasicActivity {

    @ViewInject(R.id.text_tip)
    private TextView textTip;
    @ViewInject(R.id.lock_indicator)
    private LockIndicator lockIndicator;
    @ViewInject(R.id.gesture_view)
    private GestureView gestureView;

    /**
     * Sent with password resets and authorized-user registration; stays null when the VERIFY_CODE
     * extra is absent.
     */
    private String verifyCode;
    /**
     * True until the first valid pattern arrives; after that, every input is compared with
     * firstPattern.
     */
    private boolean firstInput = true;
    private String firstPattern = null;
    /**
     * Set only when the reset_pwd_type extra equals BY_NEW; it sends a confirmed pattern to
     * resetPassword instead of registerAccount.
     */
    private boolean resetByNew = false;
    private String userName;
    private String userId;
    private String userPhone;
    private String guarderIdNo;
    /**
     * Budget for referral-code submissions; each failed or rejected attempt lowers it, and
     * submitRecommend sends nothing once it is zero.
     */
    private int retryCount = 5;
    private AuthUser authUser;

    /**
     * The extra keys "alipay" and "VERIFY_CODE" must match the ones loadIntentExtras reads. The
     * screen is started with request code 99 so the caller gets the result code set on finish.
     */
    public static void start(Activity activity, AuthUser authUser, String verifyCode) {
        Intent intent = new Intent(activity, LoginGLockSetActivity.class);
        intent.putExtra("alipay", authUser);
        intent.putExtra("VERIFY_CODE", verifyCode);
        activity.startActivityForResult(intent, 99);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // titleText is only usable after initTitleBar has run, so the title is set after it.
        initTitleBar();
        titleText.setText("设置手势密码");
        // Swipe-to-close is turned off so a half-finished setup is not dismissed by a gesture.
        super.setSwipeEnabled(false);
        // 解析传参
        loadIntentExtras();
        setupGestureView();
    }

    /**
     * Each field is assigned only when its extra is present, so a missing extra leaves the field
     * null, or false for resetByNew.
     */
    private void loadIntentExtras() {

        Intent intent = getIntent();
        if (intent.hasExtra("USER_NAME")) {
            userName = intent.getStringExtra("USER_NAME");
        }
        if (intent.hasExtra("USER_ID")) {
            userId = intent.getStringExtra("USER_ID");
        }
        if (intent.hasExtra("USER_PHONE")) {
            userPhone = intent.getStringExtra("USER_PHONE");
        }
        if (intent.hasExtra("GUARDER_ID_NO")) {
            guarderIdNo = intent.getStringExtra("GUARDER_ID_NO");
        }
        if (intent.hasExtra("VERIFY_CODE")) {
            verifyCode = intent.getStringExtra("VERIFY_CODE");
        }
        if (intent.hasExtra("reset_pwd_type")) {
            // The extra is compared with BY_NEW using ==, so only that exact value turns on the
            // reset path.
            resetByNew = getIntent().getSerializableExtra("reset_pwd_type") == ComConstant.ResetPwdType.BY_NEW;
        }
        if (intent.hasExtra("alipay")) {
            authUser = (AuthUser) getIntent().getSerializableExtra("alipay");
        }

    }

    private void setupGestureView() {
        // The listener drives a two-step flow: the first valid drawing is stored, and the second
        // must equal it before any request is sent.
        gestureView.setGestureCallBack(false, "", new GestureView.GestureListener() {
            @Override
            public void onPatternInput(String pattern) {
                //判断是否有效的手势密码
                if (!isValidPattern(pattern)) {
                    // A drawing shorter than four points is rejected without touching firstInput,
                    // so the user stays on the same step.
                    textTip.setText("至少连接4个点");
                    textTip.setTextColor(getResources().getColor(R.color.red_tx_color));
                    gestureView.showErrorThenReset(0);
                } else {
                    //第一次设置手势密码提示语
                    if (firstInput) {
                        textTip.setText("再次绘制解锁图案");
                        textTip.setTextColor(getResources().getColor(R.color.dark_tx_color));
                        // The first valid drawing is stored and shown on the small indicator, so
                        // the user can repeat it.
                        firstPattern = pattern;
                        showIndicatorPath(pattern);
                        gestureView.showErrorThenReset(0);
                    } else {
                        // The strings must be exactly equal. For example, "1235" does not match a
                        // stored "1234".
                        if (pattern.equals(firstPattern)) {
                            textTip.setText("设置您的手势密码");
                            textTip.setTextColor(getResources().getColor(R.color.dark_tx_color));
                            // 恢复手势密码View
                            gestureView.showErrorThenReset(0);
                            // 请求服务器注册或重置密码
                            if(authUser !=null){
                                // The authorized-user path is checked first, so it wins even when
                                // the reset flag is also set.
                                registerAlipayAccount(pattern);
                            }else if (resetByNew) {
                                resetPassword(pattern);
                            } else {
                                registerAccount(pattern);
                            }
                        } else {
                            // firstPattern is kept on a mismatch, so the next drawing is compared
                            // with the same first pattern again.
                            textTip.setText("与上一次绘制不一致，请重新绘制");
                            textTip.setTextColor(getResources().getColor(R.color.red_tx_color));
                            Animation shakeAnim = AnimationUtils.loadAnimation(LoginGLockSetActivity.this, R.anim.shake_gesture_lock);
                            textTip.startAnimation(shakeAnim);
                            // 延迟一会清空
                            gestureView.showErrorThenReset(1300);
                        }
                    }
                    // Runs after every valid input, including the second one, so the flow never
                    // goes back to the first step.
                    firstInput = false;
                }
            }

            @Override
            public void onPatternMatch() {

            }

            @Override
            public void onPatternMismatch() {

            }
        });
        // Clears the indicator before anything is drawn.
        showIndicatorPath("");
    }

    private void showIndicatorPath(String pattern) {
        lockIndicator.setPath(pattern);
    }

    /**
     * A null or empty pattern fails, and so does a pattern such as "123" that is shorter than four
     * characters.
     */
    private boolean isValidPattern(String pattern) {
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

    /**
     * Sends userId, the hashed pattern and verifyCode. Result type 1 finishes with result code 25.
     * Any other type shows the server's reason and keeps the screen open, so the user can draw
     * again.
     */
    private void resetPassword(String pattern) {
        MmApplication.getInstance().showLoadingIfOnline((Context) this);

        final String md5Pwd = Md5Util.md5(pattern);

        eventBuilder2.send(new ApiRequests().resetPassword(userId, md5Pwd, verifyCode), NullResult.class, new LoginStatusCallback() {

            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {
                if (resultType != 1) {
                    MmApplication.getInstance().showToast(reason, Toast.LENGTH_LONG);
                    return;
                }
                MmApplication.getInstance().showToast("重置密码成功！", Toast.LENGTH_LONG);
                setResult(25);
                finish();
            }

            @Override
            public void onOtherFailure(HttpException error, String s) {
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 注册账户
     * @param pattern 手势密码
     */
    private void registerAccount(String pattern) {
        // Registers with the intent's name, id, phone and guarder id number plus the hashed
        // pattern. On result type 1 it logs straight in through verifyAndLogin with the same phone
        // and hash.
        MmApplication.getInstance().showLoadingIfOnline((Context) this);

        final String md5Pwd = Md5Util.md5(pattern);

        // The second entry of the push-parameter array goes into this request, and also into the
        // login request later.
        eventBuilder2.send(new ApiRequests().registerUserByPlt(userName, userId,
                userPhone, "", "", guarderIdNo, md5Pwd, "6995398", BaiduPushCache.getInstance().getBaiduPushParams()[1], "01", ""), RegistResult.class, new LoginStatusCallback() {

            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {
                if (resultType != 1) {
                    MmApplication.getInstance().showToast(reason, Toast.LENGTH_LONG);
                    return;
                }

                // 注册成功继续登录
                MmApplication.getInstance().showToast("注册成功！", Toast.LENGTH_LONG);

                verifyAndLogin(userPhone, md5Pwd);
            }

            @Override
            public void onOtherFailure(HttpException error, String s) {
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
            }
        });
    }
    /***
     * 注册支付宝绑定人账户
     * @param pattern 手势密码
     */
    private void registerAlipayAccount(String pattern){
        // Every account field comes from authUser, so this path assumes a non-null authUser; the
        // setup flow checks that before calling it. The login that follows uses authUser's phone
        // number.
        MmApplication.getInstance().showLoadingIfOnline((Context) this);

        final String md5Pwd = Md5Util.md5(pattern);

        eventBuilder2.send(new ApiRequests().authRegiste(authUser.getUid(),authUser.getUserIdno(),authUser.getUserName(),authUser.getPhone(),verifyCode,authUser.getOpenId(),authUser.getAuthUserId(),md5Pwd),
                RegistResult.class, new LoginStatusCallback() {

            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {
                if (resultType != 1) {
                    MmApplication.getInstance().showToast(reason, Toast.LENGTH_LONG);
                    return;
                }

                // 注册成功继续登录
                MmApplication.getInstance().showToast("注册成功！", Toast.LENGTH_LONG);

                verifyAndLogin(authUser.getPhone(), md5Pwd);
            }

            @Override
            public void onOtherFailure(HttpException error, String s) {
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
            }
        });
    }


    /***
     * 提交推荐码
     */
    private void submitRecommend(String iDCard) {

        if (retryCount > 0) {
            String clipboardText = StringUtils.getClipboardText(this);
            if (!TextUtils.isEmpty(clipboardText) && clipboardText.startsWith("JKNJRecommend://")) {
                String promoCode = clipboardText.replace("JKNJRecommend://", "");
                final String finalIDCard = iDCard;
                eventBuilder2.send(new ApiRequests().notifyRegisterByReferee(promoCode, iDCard, userName, userPhone), NullResult.class, new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(Object o, int resultType, String msg) {
                        // A clipboard cleared on success is not submitted again on a later login.
                        if (resultType == 1) {
                            // 清空粘贴板
                            StringUtils.clearClipboard(LoginGLockSetActivity.this, null);
                        } else {
                            if (retryCount == 1) {
                                com.ab.c.d.a(LoginGLockSetActivity.this, "" + msg);
                            }
                            // A rejection retries with the same id number and then lowers the
                            // counter. The entry check stops further retries once the counter
                            // reaches zero.
                            submitRecommend(finalIDCard);
                            retryCount--;
                        }
                    }

                    @Override
                    protected void onOtherFailure(HttpException e, String s) {
                        if (retryCount == 1) {
                            com.ab.c.d.a(LoginGLockSetActivity.this, "" + s);
                        }
                        // A network failure retries in the same way as a rejection.
                        submitRecommend(finalIDCard);
                        retryCount--;
                    }
                });
            }
        }
    }

    /***
     * 验证用户数据，并自动登录
     */
    private void verifyAndLogin(final String phone, final String md5Pwd) {
        // Logs in with the phone and hash used for registration. On success it stores the session,
        // sets result 999, starts the referral submission with the returned user's id number and
        // finishes. The referral callbacks can therefore arrive after the screen has closed.
        MmApplication.getInstance().showLoadingIfOnline((Context) this);

        // 登录到服务器(提交手机号和密码)
        eventBuilder2.send(new ApiRequests().login(phone, md5Pwd, "6995398",
                BaiduPushCache.getInstance().getBaiduPushParams()[1], "01", ""), User.class, new LoginStatusCallback() {

            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {

                if (resultType != 1) {
                    com.ab.c.d.a(LoginGLockSetActivity.this, reason);
                    return;
                }

                // 保存用户信息
                userSession.completeLogin(getMessage(), eventBuilder2, (User) msg, md5Pwd);
                User vo = (User) msg;
                setResult(999);
                submitRecommend(vo.getIdNo());
                finish();
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                com.ab.c.d.a(LoginGLockSetActivity.this, getString(R.string.net_error_msg));
            }
        });
    }

    /**
     * The back icon finishes without setting a result.
     */
    @OnClick({R.id.img_title_back})
    public void onFuncClick(View view) {

        switch (view.getId()) {
            case R.id.img_title_back: {
                finish();
                break;
            }
        }
    }
}
