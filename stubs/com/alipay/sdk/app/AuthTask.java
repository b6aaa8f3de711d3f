// Stand-in for the Alipay authorisation task: the service can't be reached, so every request
// answers not authorised (resultStatus 6001, empty result) in Alipay's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public String auth(String authInfo) {
        return PayTask.NOT_DONE;
    }
}
