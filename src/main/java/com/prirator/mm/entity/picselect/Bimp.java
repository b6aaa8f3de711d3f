/*
 * Static, shared cache for chosen images: drr holds file paths, bmp holds the loaded bitmaps at
 * matching positions, and max counts the loaded bitmaps. The fields are public and static, so
 * every screen sees the same cache until clearBimp empties it. revitionImageSize loads a file
 * downscaled by a power of two.
 */
package com.prirator.mm.entity.picselect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片的缓存：drr为图片路径，bmp为已加载的图片，max为已加载的张数
 */
public class Bimp {

    public static int max = 0;

    public static List<Bitmap> bmp = new ArrayList<Bitmap>();

    public static List<String> drr = new ArrayList<String>();

    /**
     * 按路径读取图片，宽高都缩到1000像素以内
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        // The first pass decodes only the bounds, so the size is known without allocating pixels.
        // The stream is then closed, and a new one is opened for the real decode.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        // If the file is not a decodable image, the bounds are -1, which passes the test at i = 0,
        // so the full decode runs and returns null.
        while (true) {
            // Finds the smallest i for which both sides shifted right by i are at most 1000. For
            // 4000×3000: i=0 gives 4000, i=1 gives 2000×1500, and i=2 gives 1000×750, which fits,
            // so inSampleSize becomes 4.
            if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }

    /**
     * 清空缓存
     */
    public static void clearBimp() {
        // Resets all three fields together so the paths, bitmaps and count stay aligned.
        bmp.clear();
        drr.clear();
        max = 0;
    }

    /**
     * 删除第index张图片
     */
    public static void clear(int index) {
        // An index out of range is ignored. The path is always removed, but the bitmap and max
        // change only when a bitmap exists at that index, so removing a path that was never loaded
        // leaves max unchanged.
        if (index >= 0 && index < drr.size()) {
            drr.remove(index);
            if (index < bmp.size()) {
                bmp.remove(index);
                max--;
            }
        }
    }
}
