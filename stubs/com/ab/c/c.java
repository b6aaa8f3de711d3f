// Stand-in for AndBase's obfuscated file helper com.ab.c.c: read an asset as a bitmap or as text.
package com.ab.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class c {

    /** The asset decoded as a bitmap; null when it is missing or not an image. */
    public static Bitmap a(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** The asset read as text in the given encoding; null when it is missing. */
    public static String a(Context context, String assetName, String encoding) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString(encoding);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
