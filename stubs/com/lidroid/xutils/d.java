// Stand-in for xUtils' ViewUtils under its obfuscated name: d.a(activity) is ViewUtils.inject(activity).
package com.lidroid.xutils;

import android.app.Activity;

public class d extends ViewUtils {

    public static void a(Activity activity) {
        inject(activity);
    }
}
