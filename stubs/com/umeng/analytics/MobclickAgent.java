// Stand-in for Umeng analytics (MobclickAgent): page and event counts are dropped, and there are
// no online config parameters (every key answers "").
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    /** Obfuscated event call. */
    public static void a(Context context, String eventId) {
    }

    /** Obfuscated switch (activity duration tracking). */
    public static void a(boolean enable) {
    }

    /** Obfuscated page start. */
    public static void a(String pageName) {
    }

    /** Obfuscated page end. */
    public static void b(String pageName) {
    }
}
