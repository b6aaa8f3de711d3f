/*
 * Lazily created singleton that returns the Baidu push user id and channel id, looked up in a map
 * that AppPreferences supplies when the instance is built.
 */
package com.prirator.mm.common.util;

import android.util.Log;

import com.prirator.mm.config.AppPreferences;

import java.util.HashMap;

public class BaiduPushCache {

    private static BaiduPushCache instance;

    private String baiduUserId = "";

    private String baiduChannelId = "";

    private HashMap<String, String> pushParams = AppPreferences.getInstance().getBaiduIds();

    public static BaiduPushCache getInstance() {
        if (instance == null)
            instance = new BaiduPushCache();
        return instance;
    }

    public String[] getBaiduPushParams() {
        String[] params = {
                "", ""
        };
        baiduUserId = pushParams.get("BAIDU_USER_ID");
        baiduChannelId = pushParams.get("BAIDU_CHANNEL_ID");
        Log.d("baidupush", "NJCacheUtils_getBaiDuPushParams uid:" + baiduUserId + ";cid:" + baiduChannelId);
        // Index 0 holds the user id and index 1 the channel id. A key missing from the map puts
        // null in its slot in place of the empty-string default.
        params[0] = baiduUserId;
        params[1] = baiduChannelId;
        return params;
    }

}
