/*
 * Holds one fee line of an order: a pay code and a fee amount kept as a string. The code can come
 * from an OrderPayconfig.Stale constant and be mapped back to a display name, and the fee can be
 * parsed to a float, with -1 marking a value that cannot be read.
 */
package com.prirator.mm.entity.paybean;

import java.io.Serializable;

/**
 * 订单-费用明细
 * 
 */
public class OrderPaydetail implements Serializable {

    private static final long serialVersionUID = -254631741603099858L;

    /**
     * Only the plain getter and setter use this field; gitPayName builds its name from payCode and
     * never reads it.
     */
    private String            payName;

    private String            payCode;

    private String            payFee;

    public OrderPaydetail() {

    }

    public OrderPaydetail(OrderPayconfig.Stale code, String payFee) {
        this.payCode = code.getCode();
        this.payFee = payFee;
    }

    public String getPayCode() {
        return payCode;
    }

    /**
     * Scans the Stale constants for one whose code equals payCode. The 支付宝 constant is shown as
     * "自费" and any other match by its constant name; no match gives "".
     */
    public String gitPayName() {
        for (OrderPayconfig.Stale stale : OrderPayconfig.Stale.values()) {
            if (stale.getCode().equals(this.payCode)) {
                return stale.equals(OrderPayconfig.Stale.支付宝) ? "自费" : stale.name();
            }
        }
        return "";
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayFee() {
        return payFee;
    }

    /**
     * Float.valueOf throws on null or non-numeric text, and the empty catch leaves the -1 default.
     * For example, "12.5" gives 12.5f and "abc" gives -1f.
     */
    public float gitPayFeeF() {
        float f = -1f;
        try {
            f = Float.valueOf(payFee);
        } catch (Exception e) {
        }
        return f;
    }

    public void setPayFee(String payFee) {
        this.payFee = payFee;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

}
