// Stand-in for Umeng analytics under its obfuscated name com.umeng.analytics.b: sessions, pages
// and events are dropped.
package com.umeng.analytics;

import android.content.Context;

public class b {

    /** Session pause. */
    public static void a(Context context) {
    }

    /** Session resume. */
    public static void b(Context context) {
    }

    /** App start. */
    public static void c(Context context) {
    }

    /** App exit. */
    public static void d(Context context) {
    }

    public static void a(boolean enable) {
    }

    /** Event. */
    public static void a(Context context, String eventId) {
    }

    /** Page start. */
    public static void a(String pageName) {
    }

    /** Page end. */
    public static void b(String pageName) {
    }
}
