// Stand-in for the Alipay SDK's obfuscated authorisation task com.alipay.sdk.app.a: the service
// can't be reached, so a(info) answers not authorised (resultStatus 6001, empty result).
package com.alipay.sdk.app;

import android.app.Activity;

public class a_2 {

    public a_2(Activity activity) {
    }

    public String a(String authInfo) {
        return PayTask.NOT_DONE;
    }
}
