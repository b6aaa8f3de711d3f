// Stand-in for AndBase's obfuscated app helper com.ab.c.a: b(Context) gives the screen's display metrics.
package com.ab.c;

import android.content.Context;
import android.util.DisplayMetrics;

public class a_2 {

    public static DisplayMetrics b(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
