/*
 * Writes a Bitmap as a JPEG file into the fixed SDPATH directory, creating the directory first
 * when needed. The file's path is SDPATH + picName + ".JPEG", with no other naming applied.
 */
package com.prirator.mm.common.util;

import android.graphics.Bitmap;

import com.prirator.mm.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具类
 */
public class FileUtils {

    /**
     * 压缩图片的存放目录
     */
    public static final String SDPATH = AppConfig.rootDir + "formats/";

    /**
     * 把图片以JPEG格式（质量90）保存为SDPATH下的picName.JPEG，失败时只打印异常
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        if (bm == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A file with the same name is overwritten, because FileOutputStream truncates it.
            File f = new File(SDPATH, picName + ".JPEG");
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null when the stream could not be opened, so close is tried only on an
            // opened stream.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
