// Stand-in for Umeng social's share service: no share service can be reached, so the settings
// calls keep nothing and opening the share panel shows nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.a.b;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.ShareContent;

public class UMSocialService {

    /** The service's settings, reached through a(). */
    public static class Config {

        /** Adds an SSO handler. */
        public void a(b handler) {
        }

        /** The platforms offered. */
        public void a(SHARE_MEDIA... media) {
        }

        /** The SSO handler waiting for this request code: none, since no sign-in is ever started. */
        public b a(int requestCode) {
            return null;
        }
    }

    private final Config config = new Config();

    public Config a() {
        return config;
    }

    /** The default share text. */
    public void a(String text) {
    }

    /** A platform's share content. */
    public void a(ShareContent content) {
    }

    /** Would open the share panel. */
    public void a(Activity activity, boolean forceLogin) {
    }
}
