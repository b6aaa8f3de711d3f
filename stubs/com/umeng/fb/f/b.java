// Stand-in for the Umeng feedback settings: the app switches a setting off at start; with no
// feedback service there is nothing for it to change.
package com.umeng.fb.f;

import android.content.Context;

public class b {
    private static b instance;

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public void b(boolean enabled) {
    }
}
