/*
 * Wraps MediaScannerConnection.scanFile for one path, with no MIME type and no completion
 * callback.
 */
package com.prirator.mm.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 通知系统媒体库扫描新保存的文件，使其出现在相册中
 */
public class MediaScanner {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }
}
