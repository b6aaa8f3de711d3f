// Stand-in base of Umeng social's per-platform share contents, with the obfuscated setters the
// callers use: a(text), b(target URL), c(title), a(image). Nothing is shared, so they keep nothing.
package com.umeng.socialize.media;

public class ShareContent {

    public void a(String text) {
    }

    public void b(String targetUrl) {
    }

    public void c(String title) {
    }

    public void a(UMImage image) {
    }
}
