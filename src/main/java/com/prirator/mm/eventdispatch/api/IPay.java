/*
 * Runs one payment as a chain of dialogs and requests. startPay either asks for a verification
 * code or goes straight to prePayWithCode, and the shared callback field turns a code-1 pre-order
 * response into a fee confirmation dialog. Confirming sends preparePay: a non-empty sign string
 * opens AlipayActivity, and an empty one goes directly to checkPayResult. PayCallback wraps each
 * response and intercepts session codes 9004 and 9005 with a login dialog whose buttons report
 * back to the AbstractPay. The loading indicator, preOrder and retriesLeft are shared across these
 * steps, and preOrder must be set before preparePay or a result check reads its order id.
 */
package com.prirator.mm.eventdispatch.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.PayConfirmDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.common.view.dialog.VerifyCodeDialog;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.CheckCodeResult;
import com.prirator.mm.entity.HosCharge;
import com.prirator.mm.entity.PayInfoDataNew;
import com.prirator.mm.entity.ThirdPreparePayParam;
import com.prirator.mm.entity.paybean.PreOrderPay;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.ResponseCallback;
import com.prirator.mm_baseevent.R;
import com.prirator.thirdparty.com.alipay.sdk.pay.AlipayActivity;
import com.lidroid.xutils.exception.HttpException;

/**
 * Extends DialogActionListener so a payment object can itself receive the login dialog's confirm
 * and cancel choices.
 */
public interface IPay extends DialogActionListener {

    enum AppType {
        app, h5
    }

    /**
     * AbstractPay's version passes the prepared info together with the owner to
     * AlipayActivity.start3.
     */
    void pay(PayInfoDataNew payInfo);

    /**
     * 查询支付结果
     * 
     * @param sleep - true时在3秒后再查询
     */
    void checkPayResult(boolean sleep);

    /**
     * 展示错误
     */
    void showError(int code, String msg);

    /**
     * Holds the state of one payment across its steps: owner and resolved context, card, hosCode,
     * the pre-order once received, and a retry counter. A subclass supplies prePayWithCode and,
     * since the base checkPayResult sends no query, the actual result check.
     */
    abstract class AbstractPay implements IPay {
        /**
         * Kept as Object because it may be a Fragment or an Activity, and pay hands it to
         * AlipayActivity.start3 unchanged.
         */
        protected Object owner;
        protected Context context;
        protected RequestSender api;
        protected String hosCode;
        protected CardResult.Card card;
        protected UserSession session;
        /**
         * With 2, a result check repeats once: the first failure leaves 1 and schedules another
         * check, and the second leaves 0 and stops.
         */
        protected final int maxRetries = 2;
        protected int retriesLeft = maxRetries;
        /**
         * Bound to the main looper, so delayed result checks run on the main thread whichever
         * thread schedules them.
         */
        protected Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Title of the fee confirmation dialog; a subclass can overwrite it before showPreOrder
         * runs.
         */
        protected String feeTitle = "本次挂号费合计";
        /**
         * Set from the code-1 pre-order response; fetchPayInfo and result checks read its order
         * id.
         */
        protected PreOrderPay preOrder;
        /**
         * This class only reads it, attaching it to the pay info through setObj in fetchPayInfo.
         */
        protected HosCharge hosCharge;
        private PayConfirmDialog dialog;
        /**
         * Shared by pre-order requests: code 1 stores the PreOrderPay and opens the fee dialog,
         * and any other code goes to showError.
         */
        protected PayCallback callback = new PayCallback() {
            @Override
            protected void onResult(Object result, int code, String message) {
                if (code == 1)
                    showPreOrder(preOrder = (PreOrderPay) result);
                else
                    showError(code, message);
            }

            @Override
            protected void onNetError(HttpException exception, String errorMessage) {
                com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }

            @Override
            protected void onFinish() {
                // onSuccess calls this before dispatchResult, so the field is already null when
                // onResult runs; the running callback object itself is unaffected.
                callback = null;
            }
        };

        /**
         * A Fragment owner yields its activity and an Activity owner yields itself; any other
         * owner leaves context null.
         */
        public AbstractPay(Object owner, CardResult.Card card, String hosCode) {
            this.owner = owner;
            if (owner instanceof Fragment) {
                context = ((Fragment) owner).getActivity();
            } else if (owner instanceof Activity) {
                context = (Activity) owner;
            } else if (owner instanceof FragmentActivity) {
                context = (FragmentActivity) owner;
            }
            // Runs after context is resolved so the callback gets that context; session and api
            // use the application instance instead.
            callback.bind(context, this);

            this.card = card;
            this.hosCode = hosCode;
            this.session = new UserSessionManager(MmApplication.getInstance());
            this.api = new HttpEventHandler(MmApplication.getInstance());
        }

        public IPay startPay() {
            // A null card or one without verification skips the dialog and passes an empty code,
            // and the returned this lets callers chain.
            if (needsVerify()) {
                showVerifyDialog(); // 0.验证码检查
            } else {
                prePayWithCode("");
            }
            return this;
        }

        public boolean needsVerify() {
            // A null card never needs verification; otherwise CardResult.Card.openVerifyDialog
            // decides.
            return card != null ? CardResult.Card.openVerifyDialog(card) : false;
        }

        public void showVerifyDialog() {
            showVerifyCodeDialog(context, card);
        }

        /**
         * Gets an empty string when no verification is needed, or the code the user typed in the
         * verify dialog.
         */
        public abstract void prePayWithCode(String verifyCode);

        @Override
        public void showError(int code, String message) {
            // The code is ignored; only the message reaches the dialog.
            new SimpleMessageDialog(context, true, message);
        }

        // 1.展示订单费用
        public void showPreOrder(PreOrderPay preOrder) {
            this.preOrder = preOrder;
            // Held in a field so the click listener can dismiss the same dialog it belongs to.
            dialog =
                    new PayConfirmDialog(context, feeTitle, preOrder.getBody(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    fetchPayInfo(); // 2.请求支付
                                }
                            });
            dialog.show();
        }

        /**
         * The login dialog's confirm button (重新登录) goes to login and its cancel button (取消)
         * goes home; both hooks do nothing unless the owner overrides them.
         */
        @Override
        public void onConfirm() {
            goLogin();
        }

        @Override
        public void onCancel() {
            goHome();
        }

        public void goLogin() {

        }

        public void goHome() {

        }

        // 2.请求支付
        public void fetchPayInfo() {
            // Resets the counter so each new payment attempt gets the full retries, even after an
            // earlier check used them up.
            retriesLeft = maxRetries;
            // The indicator stays up through the response because the callback uses
            // keepLoading(true); each branch below dismisses it or leaves it for checkPayResult.
            MmApplication.getInstance().showLoadingIfOnline(context);
            api.send(new ApiRequests().preparePay(preOrder.getBody().getOrderId(), session.getCurrentUser()
                    .getIdNo(), "", preOrder.getBody().getOrderPayList(), "",
                    new ThirdPreparePayParam(preOrder.getBody().getThirdPayFee())),
                    PayInfoDataNew.Body.class, new PayCallback() {
                        {
                            // Binds in an instance initializer so a login dialog raised by this
                            // response reports to this AbstractPay.
                            bind(AbstractPay.this.context, AbstractPay.this);
                        }

                        @Override
                        public void onResult(Object result, int code, String msg) {
                            // With a null context the result is dropped, and nothing here
                            // dismisses the loading indicator.
                            if (context == null) return;
                            if (code == 1) {
                                // Copies the order id, hosCode and hosCharge onto the returned
                                // PayInfoDataNew before the next step.
                                PayInfoDataNew payInfo = ((PayInfoDataNew.Body) result).getBody();
                                payInfo.setOrderId(preOrder.getBody().getOrderId());
                                payInfo.setHosCode(hosCode);
                                payInfo.setObj(hosCharge);
                                // An empty sign string means no AlipayActivity is opened; the flow
                                // goes straight to a result check with the indicator still
                                // showing.
                                if (TextUtils.isEmpty(payInfo.getSignStr())) {
                                    checkPayResult(false);
                                } else {
                                    MmApplication.getInstance().dismissLoading();
                                    pay(payInfo); // 3.开始支付
                                }
                            } else {
                                MmApplication.getInstance().dismissLoading();
                                showError(code, msg);
                            }
                        }

                        @Override
                        public void onNetError(HttpException exception, String errorMessage) {
                            MmApplication.getInstance().dismissLoading();
                            com.ab.c.d.a(MmApplication.getInstance(),
                                    R.string.net_error_msg);
                        }
                    }.keepLoading(true));
        }

        // 3.进入支付页面
        @Override
        public void pay(PayInfoDataNew payInfo) {
            AlipayActivity.start3(owner, payInfo);
        }

        @Override
        public synchronized void checkPayResult(boolean sleep) {
            // The base sends no query itself: it shows loading and, when sleep is true, posts
            // checkPayResult(false) after 3000 ms, which reaches the overriding version. A false
            // call here only shows loading.
            MmApplication.getInstance().showLoadingIfOnline(context);
            if (sleep) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPayResult(false);
                    }
                }, 3000);
            }
        }

        /**
         * Example after fetchPayInfo: the first call drops retriesLeft to 1 and re-checks after
         * 2000 ms, and the second drops it to 0 and dismisses loading.
         */
        public synchronized int retryCheck(String failMessage) {
            retriesLeft -= 1;
            if (retriesLeft > 0) // 失败时间隔2秒重试
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPayResult(false);
                    }
                }, 2000);
            else
                MmApplication.getInstance().dismissLoading();
            // Callers treat a result of 0 or less as retries used up and report a final outcome.
            return retriesLeft;
        }

        /**
         * Tag 1 submits the typed code and tag 2 requests a new one; other tags are ignored.
         */
        private void showVerifyCodeDialog(final Context context, final CardResult.Card card) {
            final VerifyCodeDialog verifyDialog = new VerifyCodeDialog(context);
            verifyDialog.setButtonListener(new VerifyCodeDialog.ButtonListener() {
                @Override
                public void onButtonClick(int tag, View v) {
                    switch (tag) {
                        case 1:
                            String code = verifyDialog.getCode();
                            // A blank code keeps the dialog open with a prompt; a valid one starts
                            // the pre-order before the dialog is dismissed.
                            if (StringUtils.isBlank(code)) {
                                com.ab.c.d.a(context, "请填写正确的验证码");
                            } else {
                                prePayWithCode(code);
                                verifyDialog.dismiss();
                            }
                            break;
                        case 2:
                            sendVerifyCode(card, verifyDialog);
                            break;
                    }
                }
            });
        }

        // 获取验证码
        private void sendVerifyCode(CardResult.Card card, VerifyCodeDialog verifyDialog) {
            // The countdown starts before the request is sent, so it runs even if the request
            // fails.
            verifyDialog.startCountdown();
            ApiRequests.ApiRequest request =
                    new ApiRequests().getCheckCode(session.getCurrentUser().getIdNo(), "", 8,
                            card.getCardNo(), card.getCardNoType());
            api.send(request, CheckCodeResult.class, new PayCallback() {
                {
                    bind(AbstractPay.this.context, AbstractPay.this);
                }

                @Override
                public void onResult(Object result, int code, String message) {
                    // Only a code other than 1 produces a message; success is silent.
                    if (code != 1) {
                        com.ab.c.d.a(MmApplication.getInstance(), message);
                    }
                }

                @Override
                public void onNetError(HttpException exception, String errorMessage) {
                    com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                }
            });
        }

    }

    /**
     * Each constant carries a two-character code returned by getMethod.
     */
    public static enum PayMethod {
        微信("03"),
        支付宝("02");

        String method;

        PayMethod(String method) {
            this.method = method;
        }

        public String getMethod() {
            return method;
        }
    }

    /**
     * 缴费 carries a null type, so it matches lookups for null.
     */
    public static enum PayTypeId {
        挂号("1"),
        取号("2"),
        缴费(null);

        String type;

        PayTypeId(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Linear scan with TextUtils.equals, which treats two nulls as equal: contins("2") gives
         * 取号, contins(null) gives 缴费, and an unknown value such as "9" gives null.
         */
        public static PayTypeId contins(String type) {
            for (PayTypeId temp : PayTypeId.values()) {
                if (TextUtils.equals(temp.getType(), type)) {
                    return temp;
                }
            }
            return null;
        }
    }

    /**
     * Wraps each response: it intercepts codes 9004 and 9005 with a login dialog and routes every
     * other response to onResult. bind must be called first, or that dialog gets a null context
     * and listener.
     */
    class PayCallback extends ResponseCallback {
        private Context context;
        private DialogActionListener dialog;
        private UserSessionManager store = new UserSessionManager(MmApplication.getInstance());
        /**
         * False by default, so each response dismisses the loading indicator before the subclass
         * hooks run.
         */
        private boolean keepLoading = false;

        public void bind(Context context, DialogActionListener dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        /** 网络加载对话框继续展示 **/
        public PayCallback keepLoading(boolean keepLoading) {
            this.keepLoading = keepLoading;
            return this;
        }

        /**
         * 9004 and 9005 differ only in the message shown; neither reaches onResult.
         */
        public void dispatchResult(HttpEventHandler broadcaster, Object result, int code,
                String message) {
            if (code == 9004) {
                showLoginDialog(broadcaster, MmApplication.getInstance().getString(
                        R.string.login_status_tips));
            } else if (code == 9005) {
                showLoginDialog(broadcaster, MmApplication.getInstance().getString(
                        R.string.login_status_offline));
            } else {
                onResult(result, code, message);
            }
        }

        @Override
        public void onSuccess(HttpEventHandler broadcaster, Object result, int code, String message) {
            // Dismissal, then onFinish, then dispatch, so onFinish runs even when a login dialog
            // replaces onResult.
            if (!keepLoading) MmApplication.getInstance().dismissLoading();
            onFinish();
            dispatchResult(broadcaster, result, code, message);
        }

        public void showLoginDialog(HttpEventHandler broadcaster, String message) {
            // With keepLoading, onSuccess left the indicator up, so it is dismissed here; either
            // way it is gone when the login dialog appears.
            if (keepLoading) MmApplication.getInstance().dismissLoading();
            store.logout();
            // Sends an empty push id through the broadcaster right after the local logout.
            store.uploadBaiduPushId(broadcaster, "");
            // The bound DialogActionListener receives the two buttons, which in AbstractPay lead
            // to goLogin and goHome.
            new SimpleMessageDialog(context, MmApplication.getInstance().getString(
                    R.string.login_status_title), message, MmApplication.getInstance().getString(
                    R.string.login_status_left_btn), MmApplication.getInstance().getString(
                    R.string.login_status_right_btn), dialog);
        }

        @Override
        public void onFailure(HttpException exception, String errorMessage) {
            // keepLoading applies to network failures in the same way as to responses.
            if (!keepLoading) MmApplication.getInstance().dismissLoading();
            onNetError(exception, errorMessage);
        }

        /**
         * Empty defaults; callers override only the hooks they need.
         */
        protected void onResult(Object result, int code, String message) {

        }

        protected void onNetError(HttpException exception, String errorMessage) {
        }

        protected void onFinish() {
        }
    }
}
