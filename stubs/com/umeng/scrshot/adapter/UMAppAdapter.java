// Stand-in for Umeng's app screenshot adapter: draws the activity's window into a bitmap.
package com.umeng.scrshot.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class UMAppAdapter {

    private final Context context;

    public UMAppAdapter(Context context) {
        this.context = context;
    }

    /** The window's current picture; null when the context is no activity or nothing is laid out. */
    public Bitmap getBitmap() {
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
