/*
 * Payment-method value identified by a code string. equals and hashCode use only payCode, so any
 * instance with the same code matches in sets and contains checks. ALIPAY is a shared constant
 * built from the enum's code.
 */
package com.prirator.mm.entity.paybean;

import java.io.Serializable;

/**
 * 订单-可用的支付方式
 */
public class OrderPayconfig implements Serializable {

    private static final long serialVersionUID = 6237301962180841577L;

    /**
     * 支付宝支付
     */
    public static final OrderPayconfig ALIPAY = new OrderPayconfig(Stale.支付宝.getCode());

    /**
     * Null when built with the no-argument constructor; equals and hashCode both handle null.
     */
    private String payCode;

    public OrderPayconfig() {

    }

    public OrderPayconfig(String payCode) {
        this.payCode = payCode;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    /**
     * 支付方式编码相同即相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrderPayconfig)) {
            return false;
        }
        OrderPayconfig other = (OrderPayconfig) o;
        // Example: an instance whose payCode equals the code of Stale.支付宝 is equal to ALIPAY, so
        // list.contains(ALIPAY) returns true.
        return payCode == null ? other.payCode == null : payCode.equals(other.payCode);
    }

    @Override
    public int hashCode() {
        return payCode == null ? 0 : payCode.hashCode();
    }

    /**
     * 支付方式及其编码
     */
    public enum Stale {
        /**
         * The code given here is the value payCode must equal for an instance to match ALIPAY.
         */
        支付宝("02");

        private final String code;

        Stale(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
