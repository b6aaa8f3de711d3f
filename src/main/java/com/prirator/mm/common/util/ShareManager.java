/*
 * Lazily created singleton around a Umeng social service and shake service, both obtained for the
 * "com.umeng.share" descriptor. Construction passes a Sina handler to the social service and
 * builds two WeChat handler objects from app id and secret values. Each share call builds Weibo,
 * WeChat and WeChat Moments content from a title, body, target URL and image, and hands all three
 * to the social service. publishShare then names the WEIXIN, WEIXIN_CIRCLE and SINA platforms and
 * passes the context, cast to Activity, to the service.
 */
package com.prirator.mm.common.util;

import android.app.Activity;
import android.content.Context;

import com.prirator.mm.MmApplication;
import com.prirator.thirdparty.com.baidu.push.service.PushBindUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sensor.controller.UMShakeService;
import com.umeng.socialize.sensor.controller.impl.UMShakeServiceFactory;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareManager {

    private static ShareManager instance;

    public final UMSocialService socialService = com.umeng.socialize.controller.a_2.a("com.umeng.share");

    public final UMShakeService shakeService = UMShakeServiceFactory.a("com.umeng.share");

    private ShareManager() {
        initSocial();
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void initSocial() {
        // 添加新浪sso授权
        com.umeng.socialize.a.a_2 sinaHandler = new com.umeng.socialize.a.a_2();
        socialService.a().a(sinaHandler);
        this.configureWeChat();
    }

    private void configureWeChat() {
        // Both values are looked up by key through PushBindUtil.getMetaData on the application
        // instance, and the same pair feeds both handlers.
        String appID = PushBindUtil.getMetaData(MmApplication.getInstance(), "WX_SHARE_APPID");
        String appSecret = PushBindUtil.getMetaData(MmApplication.getInstance(), "WX_SHARE_APPSECRET");
        new com.umeng.socialize.weixin.a.a_2(MmApplication.getInstance(), appID, appSecret).f();
        // 添加朋友圈
        com.umeng.socialize.weixin.a.a_2 circleFriendHandler = new com.umeng.socialize.weixin.a.a_2(MmApplication.getInstance(), appID, appSecret);
        // Unlike the first handler, this one gets b(true) before f().
        circleFriendHandler.b(true);
        circleFriendHandler.f();
    }

    /**
     * imageURI is an int passed straight to UMImage. titleID and contentID are string resource ids
     * resolved through the context's resources.
     */
    public void shareLocalImage(Context activity, int imageURI, int titleID, int contentID, String targetUrl) {
        UMImage imageContent = new UMImage(activity, imageURI);
        socialService.a(activity.getResources().getString(titleID));

        // 微博
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.b(targetUrl);
        sinaContent.a(activity.getResources().getString(contentID));
        // The Weibo text is the title, a space, and the target URL up to its first "=". A URL
        // "page?id=7" contributes "page?id", and a URL without "=" is used whole.
        sinaContent.c(activity.getResources().getString(titleID) + " " + targetUrl.split("=")[0]);
        sinaContent.a(imageContent);

        // 微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.c(activity.getResources().getString(titleID));
        weixinContent.a(activity.getResources().getString(contentID));
        weixinContent.b(targetUrl);
        weixinContent.a(imageContent);

        // 微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.c(activity.getResources().getString(titleID));
        // Unlike the WeChat content, Moments content is given the title twice and never the body
        // text.
        circleMedia.a(activity.getResources().getString(titleID));
        circleMedia.a(imageContent);
        circleMedia.b(targetUrl);

        socialService.a(circleMedia);
        socialService.a(weixinContent);
        socialService.a(sinaContent);

        this.publishShare(activity);
    }

    /**
     * Same flow as shareLocalImage, except that the image comes from imageURL and the title and
     * body are plain strings rather than resource ids.
     */
    public void shareRemoteImage(Context activity, String imageURL, String title, String shareContent, String targetURL) {
        UMImage imageContent = new UMImage(activity, imageURL);
        this.socialService.a(title);

        // 微博
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.b(targetURL);
        sinaContent.a(shareContent);
        sinaContent.c(title + " " + targetURL.split("=")[0]);
        sinaContent.a(imageContent);

        // 微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.c(title);
        weixinContent.a(shareContent);
        weixinContent.b(targetURL);
        weixinContent.a(imageContent);

        // 微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.c(title);
        circleMedia.a(title);
        circleMedia.a(imageContent);
        circleMedia.b(targetURL);
        // 添加
        this.socialService.a(circleMedia);
        this.socialService.a(weixinContent);
        this.socialService.a(sinaContent);

        this.publishShare(activity);
    }

    private void publishShare(Context activity) {
        // 设置分享 分享平台
        this.socialService.a().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        // 设置不显示 跳出分享面板
        this.socialService.a((Activity) activity, false);
    }

}
