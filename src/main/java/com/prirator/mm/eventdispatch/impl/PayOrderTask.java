/*
 * Runs a fee payment in two steps. prePayWithCode requests a pre-order, and checkPayResult later
 * queries the order detail until it reaches a final status or retries run out, then hands the
 * result to a PayResultCallback. The fields context, card, hosCode, api, session, preOrder and
 * callback come from IPay.AbstractPay. preOrder must hold the pre-order response before
 * checkPayResult runs, because its order ID is read there.
 */
package com.prirator.mm.eventdispatch.impl;

import android.text.TextUtils;

import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.paybean.PayResultInfo;
import com.prirator.mm.entity.paybean.PayResultPay;
import com.prirator.mm.entity.paybean.PreOrderPay;
import com.prirator.mm.eventdispatch.api.IPay;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm_baseevent.R;
import com.lidroid.xutils.exception.HttpException;

public class PayOrderTask extends IPay.AbstractPay {
    /**
     * Payment type given at construction; prePayWithCode sends the ID of the 缴费 type rather than
     * this field.
     */
    protected IPay.PayTypeId payType;
    protected String itemCode;
    protected String remark;
    /**
     * Receives the final order detail; it is separate from the inherited callback that handles the
     * pre-order response.
     */
    protected PayResultCallback callback2;

    public PayOrderTask(Object context, String hosCode, IPay.PayTypeId payType, CardResult.Card card, String itemCode, String remark,
            PayResultCallback payResultCallback) {
        super(context, card, hosCode);
        this.payType = payType;
        this.itemCode = itemCode;
        this.remark = remark;
        this.callback2 = payResultCallback;
        // Label for the fee total, stored in the inherited feeTitle field.
        this.feeTitle = "本次缴费合计";
    }

    @Override
    public void prePayWithCode(String verifyCode) {
        // Shows loading before sending; the response is parsed as PreOrderPay and routed to the
        // inherited callback.
        MmApplication.getInstance().showLoadingIfOnline(context);
        api.send(new ApiRequests().prenoPreOrder(hosCode, IPay.PayTypeId.缴费.getType(), card.getPatientId(), card.getCardNo(),
                card.getCardNoType(), session.getCurrentUser().getSessionId(), itemCode, "", remark, verifyCode), PreOrderPay.class, callback);
    }

    @Override
    public synchronized void checkPayResult(boolean isResume) {
        // The superclass step runs first in both modes, and the order-detail query is sent only
        // when not resuming. synchronized stops concurrent checks on one task from interleaving.
        super.checkPayResult(isResume);
        if (!isResume) {
            api.send(new ApiRequests().getJknjOrderDetail(
                    preOrder.getBody().getOrderId(), session.getCurrentUser().getSessionId()),
                    PayResultPay.class, new IPay.PayCallback() {
                        {
                            // The instance initializer binds the callback to the context and to
                            // this task before the request is sent.
                            bind(context, PayOrderTask.this);
                        }

                        @Override
                        public void onResult(Object result, int code, String msg) {
                            // Results that arrive after the context is gone are dropped.
                            if (context != null) {
                                if (code == 1) {
                                    PayResultInfo orderDetail = ((PayResultPay)result).payResultInfo();
                                    // An empty status or "2" triggers retryCheck, and the result
                                    // goes to callback2 only when that returns zero or less. Any
                                    // other status is delivered at once and loading is dismissed.
                                    if (TextUtils.isEmpty(orderDetail.getTradeStatus()) || orderDetail.getTradeStatus().equals("2")) {
                                        if (retryCheck(msg) <= 0) {
                                            callback2.onPayResult(preOrder.getBody().getOrderId(), orderDetail);
                                        }
                                    } else {
                                        callback2.onPayResult(preOrder.getBody().getOrderId(), orderDetail);
                                        MmApplication.getInstance().dismissLoading();
                                    }
                                } else {
                                    // Failure codes also retry first, and an error is shown only
                                    // when retryCheck returns zero or less.
                                    if (retryCheck(msg) <= 0)
                                        showError(code, msg);
                                }
                            }
                        }

                        @Override
                        public void onNetError(HttpException error, String msg) {
                            // Network errors always show the network message first, then either
                            // retry or report code -1.
                            com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                            if (retryCheck(msg) <= 0)
                                showError(-1, msg);
                        }
                    }.keepLoading(true));
        }

    }

    /**
     * Receives the pre-order's order ID and the latest order detail.
     */
    public static interface PayResultCallback {
        void onPayResult(String usedSerial, PayResultInfo reservedResult);
    }
}
