/*
 * Groups cost items into an unpaid list and a paid list; both are null until set.
 */
package com.prirator.mm.entity.paybean;

import java.util.List;

/**
 * 缴费查询返回的实体
 */
public class PayCostBean {

    /**
     * Both lists share one element type, so which list an item sits in is the only paid or unpaid
     * marker kept here.
     */
    private List<PayCostDetailForDisplay> unPaymentBody;// 待缴费
    private List<PayCostDetailForDisplay> paymentBody;// 已缴费

    public List<PayCostDetailForDisplay> getUnPaymentBody() {
        return unPaymentBody;
    }

    public void setUnPaymentBody(List<PayCostDetailForDisplay> unPaymentBody) {
        this.unPaymentBody = unPaymentBody;
    }

    public List<PayCostDetailForDisplay> getPaymentBody() {
        return paymentBody;
    }

    public void setPaymentBody(List<PayCostDetailForDisplay> paymentBody) {
        this.paymentBody = paymentBody;
    }
}
