// Stand-in for Umeng analytics (MobclickAgent): page and event counts are dropped; the online
// config parameters are the few set below (the feedback FAQ, jknj_feedback; the hospitalization
// pages, jknj_zy_url_list, on the server of hsps.host), every other key answers "".
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, String> PARAMS = new HashMap<String, String>();

    static {
        PARAMS.put("jknj_feedback", "{\"faq\":["
                + "{\"question\":\"如何预约挂号？\",\"answer\":\"在首页点击预约挂号，选择医院、科室、医生和就诊时间，确认就诊人后提交即可。\"},"
                + "{\"question\":\"如何取消预约？\",\"answer\":\"在我的-我的挂号中找到该预约，在就诊前一天之前点击取消预约。\"},"
                + "{\"question\":\"忘记手势密码怎么办？\",\"answer\":\"在登录页点击忘记密码，验证身份证号和手机短信验证码后重新设置手势密码。\"}]}");
    }

    public static String getConfigParams(Context context, String key) {
        if (key.equals("jknj_zy_url_list")) {
            String zy = "http://" + System.getProperty("hsps.host", "portal.example") + "/jknj12320wx/zy?hspCode=";
            return "{\"23101\":\"" + zy + "23101\",\"23103\":\"" + zy + "23103\"}";
        }
        String value = PARAMS.get(key);
        return value == null ? "" : value;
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
