// Stand-in for Baidu push's PushManager: no push service is reachable, so binding, unbinding and
// notification styles do nothing and no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setNotificationBuilder(Context context, int builderId,
            CustomPushNotificationBuilder builder) {
    }

    public static void stopWork(Context context) {
    }
}
