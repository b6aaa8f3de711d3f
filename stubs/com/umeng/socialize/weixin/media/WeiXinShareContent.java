// Stand-in for Umeng social's WeChat chat share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

public class WeiXinShareContent extends ShareContent {
}
