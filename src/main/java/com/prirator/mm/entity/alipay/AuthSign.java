/*
 * Holds one authorization signature string with a getter and setter.
 */
package com.prirator.mm.entity.alipay;

/**
 * 支付宝授权签名
 */
public class AuthSign {

    private String signStr;// 授权签名串

    public String getSignStr() {
        return signStr;
    }

    public void setSignStr(String signStr) {
        this.signStr = signStr;
    }
}
