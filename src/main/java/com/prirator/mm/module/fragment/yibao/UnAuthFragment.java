/*
 * Binds the logged-in account to an Alipay authorization. A tap on confirm requests a signed
 * string from the server and passes it to a_2 on a new thread. The returned string is wrapped in
 * an AuthResult and posted to resultHandler. On success, the auth code and open ID are exchanged
 * for an AuthUser, whose ID number must match the logged-in user's. submitAuthBinding then posts
 * the binding. A 1089 reply asks whether to adopt the Alipay name, then renames the user and
 * resubmits. A successful binding is stored in AppPreferences, and the host activity switches to
 * its auth fragment.
 */
package com.prirator.mm.module.fragment.yibao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ab.c.d;
import com.alipay.sdk.app.a_2;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.User;
import com.prirator.mm.entity.alipay.AuthResult;
import com.prirator.mm.entity.alipay.AuthSign;
import com.prirator.mm.entity.alipay.AuthUser;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MyYiBaoActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UnAuthFragment extends BasicFragment {

    private View rootView;

    /**
     * Created without a Looper argument, it binds to the thread that constructs the fragment, so
     * handleMessage runs there and not on the worker thread. Every message is treated as carrying
     * an AuthResult, and msg.what is not checked.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AuthResult result = (AuthResult) msg.obj;
            if (result.isAuthSuccess()) {
                requestAuthUser(result);
            } else {
                d.a(MmApplication.getInstance(), "支付宝授权认证失败");
            }
        }
    };

    public static UnAuthFragment newInstance() {
        UnAuthFragment fragment = new UnAuthFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps rootView across configuration changes, as in the card fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_un_auth, null);
            ViewUtils.inject(this, rootView);
        }

        // Detaches a reused view from its old parent before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @OnClick(R.id.txv_confirm_auth)
    public void onConfirm(View view) {
        // Starts the chain: sign request, then authorization, then user lookup, then binding.
        requestAuthSign();
    }

    private void requestAuthSign() {
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        // Sends a fixed app identifier and type "02". getAuthUser sends the same pair, so the two
        // must stay in step.
        mHttpEvent.send(
                new ApiRequests().getAuthSign("YOUR_ALIPAY_APP_ID", "02"), AuthSign.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object obj, int statusCode, String msg) {
                        // Only status 1 continues; sign.getSignStr() goes straight to
                        // startAlipayAuth. Any other status passes the server message to d.a.
                        if (statusCode == 1) {
                            AuthSign sign = (AuthSign) obj;
                            startAlipayAuth(sign.getSignStr());
                        } else {
                            d.a(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException exception, String msg) {
                        MmApplication.getInstance().showToast(MmApplication.getInstance().getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                }
        );
    }

    /**
     * orderInfo is final so the Runnable can capture it. The a_2 call is made on a new thread, and
     * getActivity() is read on that thread. The handler carries the result back.
     */
    private void startAlipayAuth(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                a_2 alipay = new a_2(getActivity());
                String result = alipay.a(orderInfo);

                AuthResult authResult = new AuthResult(result);
                Message msg = new Message();
                // The handler ignores what, so 70 only labels the message.
                msg.what = 70;
                msg.obj = authResult;
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Uses the auth code and open ID from the result together with the same app identifier and
     * type. Status 1 yields an AuthUser for checkIdentity.
     */
    private void requestAuthUser(AuthResult result) {
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        mHttpEvent.send(
                new ApiRequests().getAuthUser("YOUR_ALIPAY_APP_ID", "02", result.getAuthCode(), result.getAlipayOpenId()),
                AuthUser.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object obj, int statusCode, String msg) {
                        if (statusCode == 1) {
                            AuthUser authUser = (AuthUser) obj;
                            checkIdentity(authUser);
                        } else {
                            d.a(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException exception, String msg) {
                        MmApplication.getInstance().showToast(MmApplication.getInstance().getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                }
        );
    }

    /**
     * A null AuthUser does nothing and shows no message. A differing ID number only shows a
     * dialog, and binding is submitted only when the two are equal. equals is called on the
     * current user's ID number, so that value must be non-null.
     */
    private void checkIdentity(AuthUser authUser) {
        if (authUser != null) {
            if (!mLoginEvent.getCurrentUser().getIdNo().equals(authUser.getUserIdno())) {
                new SimpleMessageDialog(getActivity(), true, "身份信息不一致\n请重新登录或授权");
            } else {
                submitAuthBinding(mLoginEvent.getCurrentUser(), authUser);
            }
        }
    }

    /**
     * Links the Alipay uid, phone, openId and authUserId to the user's session and name. Status 1
     * saves the authorized flag keyed by the user's ID number, then switches to the host's auth
     * fragment. Statuses other than 1 and 1089 pass the server message to d.a. updateUserName
     * calls this again after a rename.
     */
    private void submitAuthBinding(final User user, final AuthUser authUser) {
        mHttpEvent.send(
                new ApiRequests().auth(authUser.getUid(), user.getSessionId(), user.getName(), authUser.getPhone(), authUser.getOpenId(), authUser.getAuthUserId()),
                NullResult.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object obj, int statusCode, String msg) {
                        switch (statusCode) {
                            case 1:
                                AppPreferences.getInstance().saveAlipayAuth(mLoginEvent.getCurrentUser().getIdNo(), true);
                                ((MyYiBaoActivity) getActivity()).switchFragment(((MyYiBaoActivity) getActivity()).getAuthFragment());
                                break;
                            case 1089:
                                // name on the account differs from the Alipay name
                                confirmNameChange(user, authUser);
                                break;
                            default:
                                d.a(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException exception, String msg) {
                        // This failure path passes the network-error string resource to d.a rather
                        // than calling showToast.
                        d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    }
                }
        );
    }

    /**
     * Shows a No/Yes dialog that quotes the Alipay name. Only Yes continues to updateUserName; No
     * leaves the account unbound.
     */
    private void confirmNameChange(final User user, final AuthUser authUser) {
        new SimpleMessageDialog(getActivity(), "", "姓名不一致\n是否将姓名'" + authUser.getUserName() + "'\n作为健康南京账户姓名",
                "否", "是",
                new DialogActionListener() {
                    @Override
                    public void onConfirm() {
                        updateUserName(user, authUser);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * On status 1 the same User object gets the new name and is stored as the active user. Binding
     * is then retried with the refreshed current user. If the server still answers 1089, the name
     * dialog appears again.
     */
    private void updateUserName(final User user, final AuthUser authUser) {
        mHttpEvent.send(
                new ApiRequests().modifyUserName(authUser.getUid(), user.getSessionId(), authUser.getUserName()),
                NullResult.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object obj, int statusCode, String msg) {
                        if (statusCode == 1) {
                            user.setName(authUser.getUserName());
                            mLoginEvent.updateActiveUser(user);
                            submitAuthBinding(mLoginEvent.getCurrentUser(), authUser);
                        } else {
                            d.a(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException exception, String msg) {
                        d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    }
                }
        );
    }
}
