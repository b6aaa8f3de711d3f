// Stand-in for the Umeng feedback bitmap helper: decodes an image file scaled down so that its
// longer side is about the given size.
package com.umeng.fb.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class b {

    /** Decodes the image at path; null when it can't be decoded. */
    public static Bitmap a(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (size > 0) {
            int longer = Math.max(options.outWidth, options.outHeight);
            while (longer / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
