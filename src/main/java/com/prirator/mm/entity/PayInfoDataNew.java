/*
 * Holds payment details for one order, plus an attached HosCharge, and uses Java serialization;
 * the nested Body wraps one instance under body. There are only getters and setters, no logic.
 */
package com.prirator.mm.entity;

import java.io.Serializable;

/**
 * 支付信息
 */
public class PayInfoDataNew implements Serializable {

    /**
     * Fixed value lets serialized copies be read back after compatible class changes; changing it
     * makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -2475405426470137744L;

    private String signStr;// 签名串，为空时无需第三方支付
    private String body;// 商品描述
    /**
     * Amount is kept as a string; no unit or number format is enforced here.
     */
    private String total_fee;// 金额
    private String orderId;// 订单号
    private String hosCode;// 医院编码
    /**
     * Serialized together with this object, so a non-null value needs a Serializable type or
     * writeObject throws NotSerializableException.
     */
    private HosCharge obj;

    public String getSignStr() {
        return signStr;
    }

    public void setSignStr(String signStr) {
        this.signStr = signStr;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHosCode() {
        return hosCode;
    }

    public void setHosCode(String hosCode) {
        this.hosCode = hosCode;
    }

    public HosCharge getObj() {
        return obj;
    }

    public void setObj(HosCharge obj) {
        this.obj = obj;
    }

    /**
     * preparePay返回的支付信息
     */
    public static class Body implements Serializable {

        private static final long serialVersionUID = 1486013921638071592L;

        /**
         * Null until set; the wrapper adds nothing beyond this one field.
         */
        private PayInfoDataNew body;

        public PayInfoDataNew getBody() {
            return body;
        }

        public void setBody(PayInfoDataNew body) {
            this.body = body;
        }
    }
}
