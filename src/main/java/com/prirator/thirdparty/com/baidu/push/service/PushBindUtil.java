/*
 * Two static helpers. One reads an application meta-data entry through the package manager. The
 * other treats a channel id saved in AppPreferences as the sign of an existing push binding.
 */
package com.prirator.thirdparty.com.baidu.push.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.prirator.mm.config.AppPreferences;

/**
 * 百度推送绑定工具
 */
public class PushBindUtil {

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data，没有时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // Meta-data values can be numbers or booleans as well as text, so each is turned
                // into a string with toString; for example an integer entry comes back as its
                // decimal digits.
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 已保存百度推送的 channelId 即为已绑定
     */
    public static boolean isBound(Context context) {
        return !TextUtils.isEmpty(AppPreferences.getInstance().getBaiduIds().get("BAIDU_CHANNEL_ID"));
    }
}
