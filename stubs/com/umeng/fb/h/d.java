// Stand-in for the Umeng feedback file helper: where a feedback image named by a reply is kept on
// the device, and whether a path holds a file.
package com.umeng.fb.h;

import android.content.Context;

import java.io.File;

public class d {

    /** The file path of the feedback image with this name (a path is returned as it is). */
    public static String b(Context context, String name) {
        if (name.startsWith("/")) {
            return name;
        }
        File dir = new File(context.getFilesDir(), "umeng_fb_images");
        dir.mkdirs();
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /** Whether path names an existing file. */
    public static boolean c(String path) {
        return path.length() > 0 && new File(path).isFile();
    }
}
