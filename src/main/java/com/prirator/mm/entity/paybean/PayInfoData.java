/*
 * Carries a registration payment response: a transaction serial number and a nested chain Data,
 * then RspData, then Alipay, which ends in the signed order string, its description and amount.
 * Every level implements Serializable, so the whole object graph can be serialized; a nested class
 * without Serializable would make that fail. No field has an initializer, so any level of the
 * chain may be null and readers need a null check at each step.
 */
package com.prirator.mm.entity.paybean;

import java.io.Serializable;

/**
 * 挂号支付信息：流水号及服务端返回的支付宝签名数据
 */
public class PayInfoData implements Serializable {

    /**
     * A fixed version id; changing it makes forms serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String rcptStreamNo;// 交易流水号
    private Data data;

    public String getRcptStreamNo() {
        return rcptStreamNo;
    }

    public void setRcptStreamNo(String rcptStreamNo) {
        this.rcptStreamNo = rcptStreamNo;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        private RspData rspData;

        public RspData getRspData() {
            return rspData;
        }

        public void setRspData(RspData rspData) {
            this.rspData = rspData;
        }
    }

    public static class RspData implements Serializable {

        private static final long serialVersionUID = 1L;

        private Alipay alipay;

        public Alipay getAlipay() {
            return alipay;
        }

        public void setAlipay(Alipay alipay) {
            this.alipay = alipay;
        }
    }

    /**
     * 支付宝支付参数
     */
    public static class Alipay implements Serializable {

        private static final long serialVersionUID = 1L;

        private String signStr;// 签名串
        private String body;// 商品描述
        /**
         * The amount is kept as the string received, with the underscore in the field and accessor
         * names as they are.
         */
        private String total_fee;// 金额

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
    }
}
