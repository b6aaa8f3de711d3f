// Stand-in for Umeng social's Sina Weibo share content.
package com.umeng.socialize.media;

public class SinaShareContent extends ShareContent {
}
