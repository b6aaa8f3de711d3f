/*
 * Handles taps on reminder notifications. If BasicActivity reports a current activity,
 * MyMedicineActivity opens directly. Otherwise LoadingActivity starts with the reminder flag in
 * the INTENT_TURNTO_WHERE extra.
 */
package com.prirator.mm.module.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.MyMedicineActivity;

/**
 * 由通知启动App的接收器
 */
public class MedicineRemindNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent notificationIntent) {

        Intent intent = new Intent();

        if (BasicActivity.getCurrentActivity() != null) {
            intent.setClass(BasicActivity.getCurrentActivity(), MyMedicineActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // receiver's Context, which is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            intent.setClass(context, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("INTENT_TURNTO_WHERE", ComConstant.LocalPush.Arg.INTENT_REMIND_FLAG);
            context.startActivity(intent);
        }
    }
}
