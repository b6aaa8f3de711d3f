/*
 * Hands a downloaded APK to the system package installer, but only when the file exists and its
 * length on disk equals the expected size. A missing file shows a toast and nothing else.
 */
package com.prirator.mm.module.service.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * @Title: apk安装工具类
 */
public class ApkInstaller {

    /** 下载进度  */
    public static float progress = 0;

    /**
     * 下载完成后安装APK
     * @Title: installApk
     * @param apkFile
     * @param context
     * @param skipInstall
     * @param apkSize
     */
    public static void installApk(File apkFile, Context context, Boolean skipInstall, long apkSize) {
        if (!apkFile.exists()) {
            Toast.makeText(context, "抱歉，安装失败，下载文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }  else {
           if (!skipInstall) {
                // The match must be exact. With apkSize 5,000,000 and a 4,999,000-byte file, only
                // the length is logged and the installer never opens.
                if (apkFile.length() != apkSize) {
                    Log.d("aaa",   "file.length():" + apkFile.length() );
                } else {
                    Log.d("aaa",   "start installApk2"+ "file.length:"+apkFile.length() );
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because the context passed in may be a Service rather
                    // than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package-archive MIME type on a file Uri is what routes this view intent
                    // to the package installer.
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    skipInstall = true;
                }
            } 

        }

    }
}
