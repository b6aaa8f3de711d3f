/*
 * A login screen where the user picks an account and draws a gesture. The MD5 hash of the gesture
 * and the phone number on screen are sent to the login API. The account list merges a phone from
 * the intent with either one authorized user from the "alipay" extra or the session's saved
 * accounts, keeping insertion order. With an authorized user, a successful login is followed by a
 * binding call, and result 1089 offers to rename the account before binding is retried; errors and
 * other results in that chain still end in finishLogin. finishLogin stores the session, syncs
 * medicine reminders and finishes with 999, and a 999 from a child screen started with code 99
 * closes this screen the same way.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.MedicineRemindAlarmUtil;
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.common.util.BaiduPushCache;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.DialogSwipeMenuList;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.common.view.gesturelock.GestureView;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.NullResult;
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

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.activity_login_g_lock_verify)
public class LoginGLockVerifyActivity extends BasicActivity {

    @ViewInject(R.id.login_g_lock_verify_user_profile)
    private ImageView userProfileImage;
    @ViewInject(R.id.login_g_lock_verify_user_phone)
    private TextView userPhoneText;
    @ViewInject(R.id.login_g_lock_old_account)
    private TextView oldAccountText;
    @ViewInject(R.id.gesture_view)
    private GestureView gestureView;

    /**
     * Kept in a field so the login callbacks can call onPatternMatch and onPatternMismatch
     * directly to reset the gesture view.
     */
    private GestureView.GestureListener gestureCallback;
    /**
     * Its first entry is the account shown on screen. The same list object is handed to the
     * account menu, so refilling it in loadAccounts also changes what the menu lists.
     */
    private List<User> accountList = new ArrayList<>();
    /**
     * Built the first time the menu opens and reused after that.
     */
    private DialogSwipeMenuList accountMenu;
    /**
     * Controls whether the old-account link is shown; it defaults to true when the extra is
     * missing.
     */
    private boolean allowOld;
    private AuthUser authUser;

    /**
     * Starts the screen with request code 99; the caller can check for result 999, which is set
     * after a successful login.
     */
    public static void start(Activity activity, boolean allowOld) {
        Intent info = new Intent(activity, LoginGLockVerifyActivity.class);
        info.putExtra("allowOld", allowOld);
        activity.startActivityForResult(info, 99);
    }
    /***
     * 打开支付宝授权用户的手势输入界面
     */
    public static void startWithAlipay(Activity activity, boolean allowOld,AuthUser authUser) {
        Intent info = new Intent(activity, LoginGLockVerifyActivity.class);
        info.putExtra("allowOld", allowOld);
        info.putExtra("alipay",authUser);
        activity.startActivityForResult(info, 99);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Swipe-to-close is turned off.
        super.setSwipeEnabled(false);
        initCenterTitleBar();
        // The gesture listener must be attached before the user can draw; loadAccounts then fills
        // the phone text that the listener reads.
        setupGestureCallback();
        loadAccounts();
    }

    /**
     * 加载用户账户
     */
    private void loadAccounts() {

        allowOld = getIntent().getBooleanExtra("allowOld", true);

        // 登过的账户，当前要登的账户，需要放在一起去重
        Set<User> allUsers = new LinkedHashSet<>();

        // 第一个用户固定是要登录的用户
        if (getIntent().hasExtra("USER_PHONE")) {
            // Added first so the LinkedHashSet keeps the intent's phone at index 0 and it becomes
            // the displayed account. Duplicates are removed through User's equals and hashCode.
            User loginUser = new User();
            loginUser.setAccountNo(getIntent().getStringExtra("USER_PHONE"));
            allUsers.add(loginUser);
        }
        // When the "alipay" extra is present, saved accounts are not added, so the list holds at
        // most the intent's phone and the authorized user.
        if(getIntent().hasExtra("alipay")){
            authUser=(AuthUser)getIntent().getSerializableExtra("alipay");
            if(authUser!=null) {
                User loginUser = new User();
                loginUser.setAccountNo(authUser.getPhone());
                loginUser.setIdNo(authUser.getUserIdno());
                allUsers.add(loginUser);
            }
        }else {
            // 加入登录账户
            List<User> oldUsers = userSession.getAccountUsers();
            // A null result from the session counts as an empty list.
            allUsers.addAll(oldUsers == null ? new ArrayList<User>() : oldUsers);
        }
        // 清空账户列表，重新添加
        accountList.clear();
        accountList.addAll(allUsers);
        // 显示当前账户
        bindAccountView();
    }

    /***
     * 显示第一个账户的手机号和头像
     */
    private void bindAccountView() {
        // The placeholder text is shown when the list is empty, and idCard stays empty for the
        // avatar check.
        String displayPhone = "使用新账号";
        String idCard = "";
        if (accountList.size() > 0) {
            displayPhone = accountList.get(0).getAccountNo();
            idCard = accountList.get(0).getIdNo();
        }
        userPhoneText.setText(displayPhone);
        showUserAvatar(idCard);

        oldAccountText.setVisibility(allowOld ? View.VISIBLE : View.GONE);
        // Only without an authorized user does tapping the phone number open the account menu.
        // With one, the account is fixed and the text view's compound drawables are removed.
        if (authUser == null) {
            userPhoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountMenu();
                }
            });
        } else {
            userPhoneText.setCompoundDrawables(null, null, null, null);
        }
    }

    private void showUserAvatar(String idCard) {
        // A return value of 0 shows the male icon; any other value shows the female icon.
        int userGender = Validator.isFemaleIdNo(idCard);
        int maleProfile = R.drawable.user_male_icon;
        int femaleProfile = R.drawable.user_female_icon;
        userProfileImage.setImageResource(userGender == 0 ? maleProfile : femaleProfile);
    }

    private void showAccountMenu() {

        if (accountMenu == null) {
            // 点击手机号可选择登录用户
            accountMenu = new DialogSwipeMenuList(LoginGLockVerifyActivity.this, accountList, new DialogSwipeMenuList.UserActionListener() {
                @Override
                public void onItemClicked(int position, User vo) {
                    // Picking an account only changes the shown text and avatar. The login reads
                    // that text when the next pattern is drawn.
                    userPhoneText.setText(vo.getAccountNo());
                    showUserAvatar(vo.getIdNo());
                }

                @Override
                public void onDeleteClicked(int position, User item) {
                    // The account is removed from the session, the shared list is rebuilt from the
                    // session, and the open menu is refreshed.
                    userSession.removeUser(item);
                    loadAccounts();
                    accountMenu.refresh();
                }

                @Override
                public void onAddClicked() {
                    // Opened with request code 99, so a 999 result from that screen also closes
                    // this one in onActivityResult.
                    startActivityForResult(new Intent(LoginGLockVerifyActivity.this, LoginByPhoneActivity.class), 99);
                }
            }, R.color.blue_tx_color, R.drawable.iconleft);

        }

        accountMenu.show();
    }

    private void setupGestureCallback() {

        gestureCallback = new GestureView.GestureListener() {
            @Override
            public void onPatternInput(String pattern) {
                Log.w("aaa", "inputCode received");
                //判断是否有效的手势密码
                if (!isValidPattern(pattern)) {
                    com.ab.c.d.a(LoginGLockVerifyActivity.this, "至少连接4个点");
                    gestureView.showErrorThenReset(0);
                } else {
                    // The phone is whatever the text view shows at input time, which is the first
                    // account or the one picked from the menu.
                    String phone = userPhoneText.getText().toString().trim();
                    String md5Pwd = Md5Util.md5(pattern);
                    verifyPattern(phone, md5Pwd);
                }
            }

            @Override
            public void onPatternMatch() {
                // 登陆成功
                gestureView.showErrorThenReset(0);
            }

            @Override
            public void onPatternMismatch() {
                // 登陆失败
                // 延迟一会清空
                gestureView.showErrorThenReset(1300);
            }
        };
        gestureView.setGestureCallBack(false, "", gestureCallback);
    }

    private boolean isValidPattern(String pattern) {
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

    @Override
    protected void initCenterTitleBar() {
        super.initCenterTitleBar();

        // The title and right text are hidden, and the left text acts as a cancel button.
        titleText.setVisibility(View.INVISIBLE);
        rightTitleText.setVisibility(View.INVISIBLE);
        leftTitleText.setText(getString(R.string.cancel));
        ((LinearLayout) rightTitleText.getParent()).setBackgroundColor(getResources().getColor(R.color.default_main_bg_new));
    }

    /**
     * 正式登录操作，登录到服务器（提交手机号和手势密码）
     * @param phone 手机号
     * @param md5Pwd MD5手势密码
     */
    private void verifyPattern(final String phone, final String md5Pwd) {
        // A rejection or a network failure calls onPatternMismatch, which clears the drawing after
        // the delay. A successful login goes either through the binding chain or straight to
        // finishLogin.
        MmApplication.getInstance().showLoadingIfOnline((Context) this);

        eventBuilder2.send(new ApiRequests().login(phone, md5Pwd, "6995398",
                BaiduPushCache.getInstance().getBaiduPushParams()[1], "01", ""), User.class, new LoginStatusCallback() {

            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {

                if (resultType != 1) {
                    gestureCallback.onPatternMismatch();
                    com.ab.c.d.a(LoginGLockVerifyActivity.this, reason);
                    return;
                }
                if(authUser !=null){
                    checkAuthUser(getMessage(), (User) msg, md5Pwd);
                }else {
                    finishLogin(getMessage(), (User) msg, md5Pwd);
                }
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                gestureCallback.onPatternMismatch();
                com.ab.c.d.a(LoginGLockVerifyActivity.this, getString(R.string.net_error_msg));
            }
        });
    }
    /***
     * 验证Auth2用户信息
     */
    private void checkAuthUser(final String phoneNo,final User user,final String md5Pwd){
        // Binds the authorized user to the account that just logged in, using the new session id
        // and the account's name. The user ends up logged in whether the binding succeeds or not.
        eventBuilder2.send(new ApiRequests().auth(authUser.getUid(),user.getSessionId(),user.getName(),authUser.getPhone(),authUser.getOpenId(),authUser.getAuthUserId()),
                NullResult.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {
                switch (resultType){
                    case 1:
                        //成功
                        finishLogin(phoneNo,user,md5Pwd);
                        break;
                    // 1089 is the name-mismatch result; it asks the user before deciding whether
                    // to rename the account.
                    case 1089:
                        showNameMismatchDialog(phoneNo,user,md5Pwd);
                        break;
                    default:
                        com.ab.c.d.a(LoginGLockVerifyActivity.this, reason);
                        // Other results show the server's reason but still complete the login.
                        finishLogin(phoneNo,user,md5Pwd);
                        break;
                }
            }

            @Override
            public void onOtherFailure(HttpException e, String s) {
                com.ab.c.d.a(LoginGLockVerifyActivity.this, getString(R.string.net_error_msg));
                finishLogin(phoneNo,user,md5Pwd);
            }
        });
    }
    private void showNameMismatchDialog(final String phoneNo,final User user,final String md5Pwd){

        // Choosing "否" logs in without renaming. Choosing "是" renames the account first and then
        // retries the binding.
        new SimpleMessageDialog(this, "","姓名不一致\n是否将姓名'"+authUser.getUserName()+"'\n作为健康南京账户姓名" , "否", "是", new DialogActionListener() {
            @Override
            public void onConfirm() {
                updateUserName(phoneNo,user,md5Pwd);

            }

            @Override
            public void onCancel() {
                finishLogin(phoneNo,user,md5Pwd);
            }
        });
    }
    /***
     * 修改用户名
     */
    private void updateUserName(final String phoneNo,final User user,final String md5Pwd){
        // On success the local user takes the authorized user's name, and the binding is sent
        // again. If the server answers 1089 again, the dialog appears again. A rejection or a
        // network failure logs in without renaming.
        eventBuilder2.send(new ApiRequests().modifyUserName(authUser.getUid(),user.getSessionId(),authUser.getUserName()), NullResult.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object msg, int resultType, String reason) {
                if (resultType != 1) {
                    com.ab.c.d.a(LoginGLockVerifyActivity.this,reason);
                    finishLogin(phoneNo,user,md5Pwd);
                    return;
                }else{
                    user.setName(authUser.getUserName());
                    checkAuthUser(phoneNo,user,md5Pwd);
                }
            }

            @Override
            public void onOtherFailure(HttpException e, String s) {
                finishLogin(phoneNo,user,md5Pwd);
                com.ab.c.d.a(LoginGLockVerifyActivity.this, getString(R.string.net_error_msg));
            }
        });
    }

    /**
     * Resets the gesture view and stores the session. The reminder sync then runs with the
     * userSession that completeLogin has just filled. The screen finishes with 999, the result
     * callers check for a successful login.
     */
    private void finishLogin(String phoneNo, User user, String md5Pwd) {
        gestureCallback.onPatternMatch();
        userSession.completeLogin(phoneNo, eventBuilder2, user, md5Pwd);

        // 同步用药提醒设置
        MedicineRemindAlarmUtil.fetchDrugReminders(eventBuilder2, userSession);
        setResult(999);
        finish();
    }

    /**
     * Forgot-password opens the reset screen with BY_NEW without waiting for a result, so this
     * screen stays open underneath. The old-account link opens the password login with request
     * code 99.
     */
    @OnClick({R.id.reg_title_left_tx, R.id.login_g_lock_old_account, R.id.login_g_lock_verify_forget_pwd})
    public void onFuncClick(View view) {

        switch (view.getId()) {
            case R.id.reg_title_left_tx:
                finish();
                break;
            case R.id.login_g_lock_verify_forget_pwd:
                Intent intent = new Intent(LoginGLockVerifyActivity.this, ResetPasswordActivity.class);
                intent.putExtra("reset_pwd_type", ComConstant.ResetPwdType.BY_NEW);
                startActivity(intent);
                break;
            case R.id.login_g_lock_old_account:
                startActivityForResult(new Intent(LoginGLockVerifyActivity.this, LoginActivity.class), 99);
                break;
        }

    }

    /**
     * Only a 999 result for request 99 closes this screen, and it passes 999 on to its own caller.
     * Any other result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent anima) {
        super.onActivityResult(requestCode, resultCode, anima);
        switch (requestCode) {
            case 99: {
                if (resultCode == 999) {
                    setResult(999);
                    finish();
                }
                break;
            }
        }
    }

}
