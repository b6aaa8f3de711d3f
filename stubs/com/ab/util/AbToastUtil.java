// Stand-in for AndBase's AbToastUtil: a short toast.
package com.ab.util;

import android.content.Context;

public class AbToastUtil {

    public static void showToast(Context context, String text) {
        com.ab.c.d.a(context, text);
    }
}
