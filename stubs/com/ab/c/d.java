// Stand-in for AndBase's obfuscated toast helper com.ab.c.d: a short toast of a text or a string
// resource, shown on the main thread whatever thread calls it.
package com.ab.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class d {

    public static void a(final Context context, final String text) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void a(Context context, int resId) {
        if (context == null) {
            return;
        }
        a(context, context.getString(resId));
    }
}
