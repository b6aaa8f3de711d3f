/*
 * Pays for an order registered through registerPreOrder and reports the outcome to a
 * PaymentCallback. prePayWithCode hands the registration response to the inherited callback, which
 * opens the fee confirmation and leads to preparePay. checkPayResult then polls getOrderPayResult
 * until the payment's status is non-empty and not "2", or until AbstractPay's retries run out, and
 * passes the order id and Payment to resultCallback.
 */
package com.prirator.mm.eventdispatch.impl;

import android.text.TextUtils;

import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.Payment;
import com.prirator.mm.entity.paybean.PayResultPay;
import com.prirator.mm.entity.paybean.PreOrderPay;
import com.prirator.mm.eventdispatch.api.IPay;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm_baseevent.R;
import com.lidroid.xutils.exception.HttpException;

/**
 * Flow: registerPreOrder -> preparePay -> checkPayResult
 */
public class PreOrderPayHandler extends IPay.AbstractPay {

    /**
     * Gets the order id and Payment, which may still be pending once retries run out.
     */
    protected PaymentCallback resultCallback;
    protected IPay.PayTypeId payType;
    protected String feeType;
    /**
     * Captured at construction for registerPreOrder; the result check reads the session again
     * instead.
     */
    protected String sessionId;
    /**
     * Holds the mobile argument and is sent as the remark of the registration.
     */
    protected String remark;

    public PreOrderPayHandler(Object owner, String hosCode, IPay.PayTypeId payType, CardResult.Card card,
            String mobile, String feeType, PaymentCallback resultCallback) {
        super(owner, card, hosCode);
        this.payType = payType;
        this.sessionId = session.getCurrentUser().getSessionId();
        this.remark = mobile;
        this.feeType = feeType;
        this.resultCallback = resultCallback;
        // Same value as the AbstractPay default.
        feeTitle = "本次挂号费合计";
    }

    public interface PaymentCallback {
        void onPaymentResult(String orderId, Payment payment);
    }

    @Override
    public void prePayWithCode(String verifyCode) {
        // 登记挂号
        MmApplication.getInstance().showLoadingIfOnline(context);
        // card must be non-null because its fields are read, and payType.getType() is null for 缴费.
        api.send(new ApiRequests().registerPreOrder(hosCode, payType.getType(),
                card.getPatientId(), card.getCardNo(), card.getCardNoType(), sessionId,
                remark, "", feeType, verifyCode), PreOrderPay.class, callback);
    }

    @Override
    public synchronized void checkPayResult(boolean sleep) {
        // super shows loading and, when sleep is true, schedules the call with false that does the
        // query below.
        super.checkPayResult(sleep);

        // 3.检查支付结果
        if (!sleep) {
            // Reads preOrder's order id, so this runs only after the pre-order response set it.
            api.send(new ApiRequests().getOrderPayResult(preOrder.getBody().getOrderId(),
                    session.getCurrentUser().getSessionId()), PayResultPay.class,
                    new PayCallback() {
                        {
                            bind(context, PreOrderPayHandler.this);
                        }

                        @Override
                        public void onResult(Object result, int code, String msg) {
                            if (context == null) return;
                            if (code == 1) {
                                Payment payment = ((PayResultPay) result).payment();
                                // 是否已有支付结果
                                if (!TextUtils.isEmpty(payment.getTranceStatus())
                                        && !payment.getTranceStatus().equals("2")) {
                                    resultCallback.onPaymentResult(preOrder.getBody().getOrderId(), payment);
                                    MmApplication.getInstance().dismissLoading();
                                } else {
                                    // 再次查询
                                    if (retryCheck(msg) <= 0)
                                        resultCallback.onPaymentResult(preOrder.getBody().getOrderId(),
                                                payment);
                                }
                            } else {
                                // Error codes also retry, and only the last failure is shown to
                                // the user.
                                if (retryCheck(msg) <= 0) showError(code, msg);
                            }
                        }

                        @Override
                        public void onNetError(HttpException exception, String errorMessage) {
                            com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                            // Every network error shows the message, and the last one also opens
                            // the error dialog with code -1.
                            if (retryCheck(errorMessage) <= 0) showError(-1, errorMessage);
                        }
                    }.keepLoading(true));
        }
    }

}
