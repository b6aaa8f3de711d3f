/*
 * Wraps a response whose body is a list of Payment records; the body stays null until set, so
 * callers check it.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.Payment;
import java.util.ArrayList;

/**
 * 我的订单列表返回的实体
 */
public class MyOrderInfoReceiver {

    private ArrayList<Payment> body;

    public ArrayList<Payment> getBody() {
        return body;
    }

    public void setBody(ArrayList<Payment> body) {
        this.body = body;
    }
}
