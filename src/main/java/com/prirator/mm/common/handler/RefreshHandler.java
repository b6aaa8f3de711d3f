/*
 * Turns message codes into loading-state changes: 0 dismisses the app-wide loading indicator, 5
 * shows it for the callback's activity, and 3 and 4 report true and false to the callback. The
 * callback is held only weakly, so once it has been collected every code is ignored. Codes not
 * listed are also ignored.
 */
package com.prirator.mm.common.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.prirator.mm.MmApplication;

import java.lang.ref.WeakReference;

/**
 * 刷新用的Handler
 */
public class RefreshHandler extends Handler {
    
    public static interface ProgressCallback {
        public void onLoadingChanged(boolean show);
    }
    
    private WeakReference<ProgressCallback> callbackRef;
    
    public RefreshHandler(ProgressCallback callback) {
        super();
        // The weak reference keeps pending messages from holding the callback alive.
        this.callbackRef = new WeakReference<ProgressCallback>(callback);
    }

    /**
     * Silently skips the call when the callback has already been collected.
     */
    private void notifyCallback(boolean loading) {
        ProgressCallback c = callbackRef.get();
        if (null != c) {
            c.onLoadingChanged(loading);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0: // 隐藏加载进度提示框
                // Loading is only dismissed while the callback is a still referenced activity.
                if (callbackRef.get() instanceof Activity) {
                    MmApplication.getInstance().dismissLoading();
                }
                break;
            case 3:
                notifyCallback(true);
                break;
            case 4:
                notifyCallback(false);
                break;
            case 5: // 显示加载进度提示框
                // Showing the indicator needs an Activity, so callbacks of any other type are
                // skipped.
                Object act = callbackRef.get();
                if (act instanceof Activity) {
                    MmApplication.getInstance().showLoadingIfOnline((Activity) act);
                }
                break;
        }
    }

}
