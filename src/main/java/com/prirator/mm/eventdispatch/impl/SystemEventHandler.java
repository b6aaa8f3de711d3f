/*
 * Bundles system-level actions: opening the dialer, launching a map page for a hospital, sharing
 * content, and binding or unbinding the push service. Both map entry points build a map web URL,
 * then start the given activity class with the page title, URL and flag as extras. reset and
 * release use the stored context to start push work with a custom notification layout and to stop
 * it again.
 */
package com.prirator.mm.eventdispatch.impl;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.mm_baseevent.R;
import com.prirator.thirdparty.com.baidu.push.service.PushBindUtil;

/**
 * <p> 以mapview显示
 */
public class SystemEventHandler extends HandlerBroadcaster implements PayNavigator {

    private Context context;

    public SystemEventHandler(Context context) {
        this.context = context;
    }

    /**
     * Opens the dialer with the number filled in through ACTION_DIAL; the user must still place
     * the call.
     */
    @Override
    public void showToast(Context mContext, String telNum){
        mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum)));
    }

    @Override
    public void startPage(Context mContext, String latitude, String longitude, String hosName, String hosId, Class clazz, int flag) {
        // The network check only calls com.ab.c.d.a with the error string, and the map activity is
        // started either way.
        if (!(StringUtils.isNetworkAvailable(mContext))) {
            com.ab.c.d.a(mContext,
                    mContext.getResources().getString(R.string.net_error_msg));
        }
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra("APP_TITLE",
                mContext.getResources().getString(R.string.app_title_map));
        intent.putExtra("HTML_URL", buildMarkerUrl(latitude, longitude, hosName, hosId));
        intent.putExtra("MAP_FLAG", flag);

        mContext.startActivity(intent);
    }

    /**
     * Builds a marker page URL in which location is latitude,longitude, title and content are both
     * hosName, and src is hosId|hosId, with values appended as given. For example, "32.0",
     * "118.8", "A", "7" yields the query
     * location=32.0,118.8&title=A&content=A&output=html&src=7|7.
     */
    public String buildMarkerUrl(String baiduLatitude, String baiduLongitude, String hosName, String hosId) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.map.baidu.com/marker?location=").append(baiduLatitude).append(",")
                .append(baiduLongitude).append("&title=").append(hosName).append("&content=").append(hosName).append("&output=html&src=")
                .append(hosId).append("|").append(hosId);

        return sb.toString();
    }

    @Override
    public void startPageWithArgs(Context mContext, String startPointLatitude, String startPointLongitude, String endPointLatitude, String endPointLongitude, String hosName, String hosId, Class clazz, int flag) {
        if (!(StringUtils.isNetworkAvailable(mContext))) {
            com.ab.c.d.a(mContext,
                    mContext.getResources().getString(R.string.net_error_msg));
        }
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra("APP_TITLE",
                mContext.getResources().getString(R.string.app_title_map));
        intent.putExtra("HTML_URL", buildUrl(startPointLatitude, startPointLongitude, endPointLatitude, endPointLongitude, hosName, hosId));
        intent.putExtra("MAP_FLAG", flag);

        mContext.startActivity(intent);

    }

    /**
     * Builds a driving-directions URL from a start point labelled 我 to the hospital point labelled
     * hosName, with the region fixed to 南京 and src set to hosId|hosId; values are appended without
     * encoding.
     */
    @Override
    public String buildUrl(String startPointLatitude, String startPointLongitude, String endPointLatitude, String endPointLongitude, String hosName, String hosId) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.map.baidu.com/direction?origin=")
                .append("latlng:")
                .append(startPointLatitude)
                .append(",")
                .append(startPointLongitude)
                .append("|name:我")
                .append("&destination=")
                .append("latlng:")
                .append(endPointLatitude)
                .append(",")
                .append(endPointLongitude)
                .append("|name:")
                .append(hosName)
                .append("&mode=driving&region=南京&output=html&src=")
                .append(hosId)
                .append("|")
                .append(hosId);
        return sb.toString();
    }

    @Override
    public void showNotice(Context context, int curImage, int title, int content, String url) {
        ShareManager.getInstance().shareLocalImage(context, curImage, title,content, url);
    }

    /**
     * An empty or null title is replaced by content before the remote image is shared.
     */
    @Override
    public void navigate(Context context, String curImage, String title, String content, String url) {
        String newTitle = TextUtils.isEmpty(title) ? content: title;
        ShareManager.getInstance().shareRemoteImage(context, curImage, newTitle, content, url);
    }



    /**
     * Starts push work with the api_key read from the app's metadata, then registers a
     * notification builder under id 1 whose layout and view ids are looked up by name.
     * getIdentifier returns 0 for any name that is missing. The notifications auto-cancel and use
     * the default sound and vibration.
     */
    @Override
    public void reset() {

        Resources resource = context.getResources();
        String pkgName = context.getPackageName();

        PushManager.startWork(context.getApplicationContext(),
                0,
                PushBindUtil.getMetaData(context, "api_key"));

        Log.d("baidupush", "pkgName=" + pkgName);
        Log.d("baidupush", "ImpIntentEvent_bindBaiDuPush Utils.getMetaValue(appContext, \"api_key\") loaded");

        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        PushManager.setNotificationBuilder(context, 1, cBuilder);
    }

    @Override
    public void release() {

        Log.d("aaa", "unBindBaiDuPush");
        // Push work is stopped only when PushBindUtil.isBound reports true for the application
        // context.
        if (PushBindUtil.isBound(context.getApplicationContext())) {
            PushManager.stopWork(context);
        }
    }

}
