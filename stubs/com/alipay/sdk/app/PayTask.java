// Stand-in for the Alipay payment task: the payment service can't be reached, so every payment
// answers unpaid (resultStatus 6001, Alipay's "not completed / cancelled"
// status) in Alipay's result format, and no Alipay account is found.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String NOT_DONE = "resultStatus={6001};memo={支付宝服务不可用};result={}";

    public PayTask(Activity activity) {
    }

    /** Pays the signed order: always unpaid. */
    public String pay(String orderInfo) {
        return NOT_DONE;
    }

    /** Whether an Alipay account is set up on the device: never. */
    public boolean a() {
        return false;
    }
}
