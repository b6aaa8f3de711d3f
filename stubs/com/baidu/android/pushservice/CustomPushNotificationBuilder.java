// Stand-in for Baidu push's custom notification style (layout, ids, flags, icons); push never
// delivers a message here, so nothing is built.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
    }

    public void setNotificationFlags(int flags) {
    }

    public void setNotificationDefaults(int defaults) {
    }

    public void setStatusbarIcon(int iconId) {
    }

    public void setLayoutDrawable(int drawableId) {
    }
}
