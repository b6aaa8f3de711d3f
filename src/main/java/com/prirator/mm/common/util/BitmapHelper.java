/*
 * Static bitmap helpers. Two factories build xUtils BitmapUtils caches in the xBitmapCache folder
 * under an app cache directory, with RGB_565 decoding. One helper re-encodes a bitmap as JPEG into
 * an in-memory stream of at most about 1 MiB, one frees a bitmap's pixels, and one writes a bitmap
 * to disk as JPEG. The methods share no state and can be called in any order.
 */
package com.prirator.mm.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.prirator.mm.MmApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap 工具类
 */
public class BitmapHelper {

    /**
     * Uses the application singleton as context, so callers pass nothing. RGB_565 stores two bytes
     * per pixel instead of four for ARGB_8888, which halves memory for images without
     * transparency.
     */
    public static com.lidroid.xutils.BitmapUtils createBitmapCache() {
        com.lidroid.xutils.BitmapUtils utils = new com.lidroid.xutils.BitmapUtils(
                MmApplication.getInstance(), MmApplication.getInstance().getCacheDir().getPath()
                        + "/xBitmapCache/");

        //内存中缓存图片的配置
        utils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        utils.a(true);
        utils.b(true);

        return utils;
    }

    /**
     * 创建图片缓存 传入大小
     */
    public static com.lidroid.xutils.BitmapUtils createBitmapCacheWithSize(Context context,
            int maxSize) {

        Log.d("aaa", context.getCacheDir().getPath() + "/xBitmapCache/");

        // This is the same folder as createBitmapCache uses, so caches built by either factory
        // share one disk directory.
        com.lidroid.xutils.BitmapUtils utils = new com.lidroid.xutils.BitmapUtils(
                context, context.getCacheDir().getPath() + "/xBitmapCache/");

        utils.a(maxSize);
        utils.b(maxSize);

        //内存中缓存图片的配置
        utils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        utils.a(true);
        utils.b(true);

        return utils;
    }

    /**
     * 压缩图片到stream <br>
     * 最大压缩到1M(大于1M继续压缩)
     */
    public static InputStream compressBitmapToStream(Bitmap bitmap) {
        // Returns null when the bitmap is null.
        InputStream stream = null;

        int options = 100;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            // The limit is 1048576 bytes. Each pass clears the buffer, re-encodes at the current
            // quality, then lowers quality by 10. For example, a 1.5 MiB encoding is retried at
            // 100, then 90, and so on, and the loop stops at the first result of at most 1048576
            // bytes.
            while ((float) baos.toByteArray().length / (float) (1024 * 1024) > 1) {
                //重置
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;//每次压缩10%
            }

            stream = new ByteArrayInputStream(baos.toByteArray());
        }

        return stream;
    }

    /**
     * 回收Bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        Log.d("aaa", "clearBitmapUsage");
        // Skips null and already recycled bitmaps, so a second call on the same bitmap does
        // nothing. A recycled bitmap must not be drawn afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 保存图片
     */
    public static void saveBitmap(Bitmap bitmap, String bmpFile, String picName) {
        Log.e("aaa", "BitmapHelpUtil saveBitmap start bmpFile:"
                + bmpFile + "picName :" + picName);
        try {
            File file = new File(bmpFile);
            if (!file.exists()) {
                Log.e("aaa", "BitmapHelpUtil bmpFile.exists():"
                        + file.exists());
                file.mkdirs();
            }
            // The path is a plain string join, so bmpFile needs a trailing separator. Without it,
            // "pics" plus "a.jpg" names "picsa.jpg" beside the folder just created.
            FileOutputStream out = new FileOutputStream(bmpFile
                    + picName);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.e("aaa", "BitmapHelpUtil saveBitmap success");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
