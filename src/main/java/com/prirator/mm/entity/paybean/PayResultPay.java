/*
 * Wraps a JSON string taken from the server and parses it with fastjson into either a
 * PayResultInfo or a Payment. The text is parsed again on every call. A failed parse or a null
 * result gives a new default object instead of null, so neither method returns null.
 */
package com.prirator.mm.entity.paybean;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.entity.Payment;

import java.io.Serializable;

/**
 * orderOrderDetail数据
 */
public class PayResultPay implements Serializable{

    private String orderOrderDetail = "";

    public String getOrderOrderDetail() {
        return orderOrderDetail;
    }

    public void setOrderOrderDetail(String orderOrderDetail) {
        this.orderOrderDetail = orderOrderDetail;
    }

    public PayResultInfo payResultInfo() {
        PayResultInfo info;
        try {
            info = JSON.parseObject(orderOrderDetail, PayResultInfo.class);
        } catch (Exception e) {
            // The text that failed to parse is logged under the "url" tag before falling back to
            // an empty object.
            Log.e("url", orderOrderDetail);
            info = new PayResultInfo();
        }
        // Covers parseObject returning null without throwing, so both failure paths end in the
        // same empty PayResultInfo.
        if (info == null) {
            info = new PayResultInfo();
        }
        return info;
    }

    public Payment payment() {
        Payment info;
        try {
            info = JSON.parseObject(orderOrderDetail, Payment.class);
        } catch (Exception e) {
            Log.e("url", orderOrderDetail);
            info = new Payment();
            // Marks the fallback Payment with trance status "2". The null path below sets the same
            // value, so callers see one status for every failure.
            info.setTranceStatus("2");
        }
        if (info == null) {
            info = new Payment();
            info.setTranceStatus("2");
        }
        return info;
    }

}
