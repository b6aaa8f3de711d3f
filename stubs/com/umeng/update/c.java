// Stand-in for Umeng update under its obfuscated name com.umeng.update.c: every check answers
// "no update" (status 1) to the registered listener, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c {

    static final int STATUS_NO_UPDATE = 1;

    private static d listener;

    /** Back to defaults: no listener. */
    public static void a() {
        listener = null;
    }

    /** Registers the listener told about each check. */
    public static void a(d updateListener) {
        listener = updateListener;
    }

    /** Check asked for by the user. */
    public static void a(Context context) {
        answerNoUpdate();
    }

    /** Silent check. */
    public static void b(Context context) {
        answerNoUpdate();
    }

    private static void answerNoUpdate() {
        final d target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.a(STATUS_NO_UPDATE, new UpdateResponse());
            }
        });
    }
}
