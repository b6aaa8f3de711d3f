/*
 * Reads the installed package's version name from the package manager. It returns an empty string
 * when that name is null or the lookup throws.
 */
package com.prirator.mm.module.service.update.uputils;

import android.content.Context;

/**
 * AppVersion
 * 手机版本信息获取
 */
public class AppVersion {

    /**
     * 获取手机当前版本的版本名称,如2.3.2等
     *
     * @param mContext
     * @return
     */
    public static String getVersionName(Context mContext) {
        String verName = "";
        try {
            verName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
            if (verName == null || verName.length() < 0) {
                verName = "";
            }
        } catch (Exception e) {
            // A failed lookup is only logged, and the method then returns the empty string it
            // started with.
            e.printStackTrace();
        }
        return verName;
    }
}
