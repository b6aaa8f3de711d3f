/*
 * Reacts only to the notification-click broadcast; any other action is ignored. When BasicActivity
 * reports a current activity, it opens the message center directly. Otherwise it starts the splash
 * screen with an extra that names the destination.
 */
package com.prirator.thirdparty.com.baidu.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.MessageCenterActivity;

/**
 * 百度推送消息接收器：点击推送通知时打开消息中心
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        if (ACTION_NOTIFICATION_CLICK.equals(pushIntent.getAction())) {
            Intent intent = new Intent();
            // 应用在前台时直接打开消息中心，否则从启动页进入并转到消息中心
            if (BasicActivity.getCurrentActivity() != null) {
                intent.setClass(BasicActivity.getCurrentActivity(), MessageCenterActivity.class);
                // The intent is started through the receiver's context, which is not an activity,
                // so a new task flag is needed for startActivity to succeed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setClass(context, LoadingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Only this branch adds the destination extra, since here the splash screen is
                // started instead of the message center.
                intent.putExtra("INTENT_TURNTO_WHERE", ComConstant.LocalPush.Arg.INTENT_BAIDU_FLAG);
            }
            context.startActivity(intent);
        }
    }
}
