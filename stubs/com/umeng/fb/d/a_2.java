// Stand-in for the Umeng feedback reply store (obfuscated com.umeng.fb.d.a): keeps the default
// conversation's replies on the device, as JSON in the app's SharedPreferences. A sync sends
// nothing anywhere; it only tells the listener on the main thread.
package com.umeng.fb.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.b_2;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static final String PREFS_NAME = "umeng_feedback";
    private static final String KEY_REPLIES = "replies";

    private Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** All stored replies, in the order they were added (a new list each call). */
    public List<b> a() {
        String json = prefs().getString(KEY_REPLIES, null);
        if (json == null) {
            return new ArrayList<b>();
        }
        return new ArrayList<b>(JSON.parseArray(json, b.class));
    }

    /** Syncs: no developer replies arrive and nothing waits to be sent. */
    public void a(final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new ArrayList<b>());
                listener.b(new ArrayList<b>());
            }
        });
    }

    /** Appends a reply to the store. */
    public void add(b reply) {
        List<b> replies = a();
        replies.add(reply);
        prefs().edit().putString(KEY_REPLIES, JSON.toJSONString(replies)).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
