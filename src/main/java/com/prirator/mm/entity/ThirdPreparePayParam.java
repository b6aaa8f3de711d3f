/*
 * Carries one fee amount for a third-party prepay request, set by constructor or setter.
 */
package com.prirator.mm.entity;

/**
 * 第三方支付预支付参数
 */
public class ThirdPreparePayParam {

    /**
     * String, not a number; nothing here checks that it is a whole positive amount.
     */
    private String thirdPayFee;// 第三方支付金额(分)

    public String getThirdPayFee() {
        return thirdPayFee;
    }

    public void setThirdPayFee(String thirdPayFee) {
        this.thirdPayFee = thirdPayFee;
    }

    public ThirdPreparePayParam() {
    }

    public ThirdPreparePayParam(String thirdPayFee) {
        this.thirdPayFee = thirdPayFee;
    }
}
