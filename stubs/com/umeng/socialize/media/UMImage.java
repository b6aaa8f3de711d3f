// Stand-in for Umeng social's share image (a drawable resource or an image URL); nothing is shared.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
