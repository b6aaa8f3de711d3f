// Stand-in for the Umeng feedback agent: hands out the default conversation and keeps the user's
// contact data on the device (the feedback service can't be reached, nothing is sent).
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static final String KEY_USER_INFO = "user_info";

    private Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** The stored contact data, or null when none was set yet. */
    public UserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, null);
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public void setUserInfo(UserInfo userInfo) {
        prefs().edit().putString(KEY_USER_INFO, JSON.toJSONString(userInfo)).apply();
    }

    /** Would upload the contact data; it stays on the device (setUserInfo stored it). */
    public void updateUserInfo() {
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(com.umeng.fb.d.a_2.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
