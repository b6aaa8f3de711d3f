// Stand-in for Umeng's shake service: there is no shake sensor here, so shake-to-screenshot never
// fires; a direct screenshot request draws the window through the adapter.
package com.umeng.socialize.sensor.controller;

import android.app.Activity;

import com.umeng.scrshot.UMScrShotController;
import com.umeng.scrshot.adapter.UMAppAdapter;

public class UMShakeService {

    /** Takes a screenshot now and hands it (or null) to the listener. */
    public void a(Activity activity, UMAppAdapter adapter, UMScrShotController.OnScreenshotListener listener) {
        if (listener != null) {
            listener.a(adapter != null ? adapter.getBitmap() : null);
        }
    }

    /** Would listen for shakes; no sensor, nothing happens. */
    public void start(Activity activity, UMAppAdapter adapter, boolean vibrate,
            UMScrShotController.OnScreenshotListener listener) {
    }

    public void stop(Activity activity) {
    }
}
