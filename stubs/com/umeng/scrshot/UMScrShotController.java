// Stand-in for Umeng's screenshot controller: only its listener type, told the screenshot bitmap.
package com.umeng.scrshot;

import android.graphics.Bitmap;

public class UMScrShotController {

    public interface OnScreenshotListener {
        void a(Bitmap screenshot);
    }
}
