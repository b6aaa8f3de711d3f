/*
 * Reports whether ConnectivityManager has an active network that it marks as available.
 */
package com.prirator.mm.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络连接状态工具类
 */
public class NetworkUtil {

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means there is no default network, which counts as
            // unavailable, the same as a missing ConnectivityManager.
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

}
