/*
 * Handles a medicine-reminder alarm whose reminders arrive as an intent extra. The reminders are
 * grouped by patient name. One-time reminders with no time left today are switched off and saved.
 * The stored remind style then chooses the output: style 0 posts one notification per group, and
 * style 1 opens one alarm dialog per group. Only the notification path reloads the current user's
 * reminders from the database and reschedules them through MedicineRemindAlarmUtil.
 */
package com.prirator.mm.module.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.prirator.medical.R;
import com.prirator.mm.common.util.MedicineRemindAlarmUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.dao.MedicineRemindDao;
import com.prirator.mm.db.table.MedicineRemind;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.module.activity.AlarmDialogActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定时发通知的接收器
 */
public class MedicineRemindReceiver extends BroadcastReceiver {
    /**
     * Each notify uses the next id, so earlier reminder notifications are not replaced. The
     * counter starts again at 0 when the process restarts.
     */
    static int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        int reminderStyle = AppPreferences.getInstance().getRemindStyle();
        String title = "温馨提示";
        if (intent.hasExtra("medicineRemindContent")) {
            title = intent.getStringExtra("medicineRemindContent");
        }
        dispatchReminders(context, intent, title, reminderStyle);
    }

    private void showNotification(Context context, String text) {
        // 构建通知启动(由通知启动APP)
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A tap goes to MedicineRemindNotificationReceiver as a broadcast, which chooses at tap
        // time which activity to open.
        Intent notificationIntent = new Intent(context, MedicineRemindNotificationReceiver.class);
        notificationIntent.setAction("com.prirator.mm.medicial.remindnotify.nj");
        int version = Build.VERSION.SDK_INT;
        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 on and lets the broadcast reach the app
        // even when it is in the stopped state.
        if (version >= 12) {
            notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent.
        // That works because this intent carries no per-reminder extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("温馨提示")
                .setContentText(text);

        builder.setTicker("温馨提示");
        builder.setLargeIcon(null);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(notificationId++, builder.build());
    }

    private void showAlarmDialog(Context context, String text) {
        Intent intent = new Intent(context , AlarmDialogActivity.class);
        // NEW_TASK is needed outside an Activity. Adding MULTIPLE_TASK lets each group's dialog
        // start in its own task, so several groups give several dialogs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("medicineRemindContent", text);
        context.startActivity(intent);
    }

    /**
     * 从数据库读取提醒列表
     */
    private List<MedicineRemind> loadReminders(Context context, String loginCode) {
        return new MedicineRemindDao(context).getAllByUserId(loginCode);
    }

    /*
    * 对提醒列表进行分发/分组
     */
    private void dispatchReminders(Context context, Intent i, String title, int style) {
        // A missing or empty extra does nothing: no switch-off, no display and no alarm refresh.
        ArrayList<MedicineRemind> list = i.getParcelableArrayListExtra("medicineRemindList");
        MedicineRemindDao dao = new MedicineRemindDao(context);
        if (list != null && list.size() > 0) {
            Map<String, List<MedicineRemind>> map = new HashMap<>();
            for (MedicineRemind remind : list) {
                // Reminders with no patient name share the "" group. HashMap order decides the
                // order in which groups are shown.
                String key = StringUtils.isEmpty(remind.getPatientName()) ? "" : remind.getPatientName();
                List<MedicineRemind> reminders = map.get(key);
                if (reminders == null) {
                    reminders = new ArrayList<>();
                }
                reminders.add(remind);
                map.put(key, reminders);
                // a non-repeating reminder with no time left today is switched off
                if (!StringUtils.isEmpty(remind.getReminderRepeat())) continue;
                if (hasPendingReminder(remind)) continue;
                remind.setReminderSwitch("0");
                dao.saveOrUpdate(remind);
            }

            switch (style) {
                case 0:
                    notifyGroups(context, map, title);
                    break;
                case 1:
                    alarmGroups(context, map, title);
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyGroups(Context context, Map<String, List<MedicineRemind>> map, String title) {
        for (Map.Entry<String, List<MedicineRemind>> item : map.entrySet()) {
            List<MedicineRemind> list = item.getValue();
            showNotification(context, buildReminderText(list));
        }

        // Rescheduling reads the current user's list from the database rather than the intent, so
        // it sees the switches saved above.
        String loginCode = new UserSessionManager(context).getCurrentUser().getIdNo();
        List<MedicineRemind> reminders = loadReminders(context, loginCode);
        MedicineRemindAlarmUtil.refreshAlarms(context, loginCode, reminders);
    }

    private void alarmGroups(Context context, Map<String, List<MedicineRemind>> map, String title) {
        for (Map.Entry<String, List<MedicineRemind>> item : map.entrySet()) {
            List<MedicineRemind> list = item.getValue();
            showAlarmDialog(context, buildReminderText(list));
        }
    }

    /**
     * Joins medicine names with "、" and cuts the trailing separator. The first reminder's patient
     * and user names are compared case-insensitively: equal means the text addresses the user,
     * otherwise it names the patient. Lists from dispatchReminders always hold at least one entry,
     * which substring and get(0) rely on.
     */
    private String buildReminderText(List<MedicineRemind> list) {
        String text = "";
        if (list != null) {
            String medicines = "";
            for (MedicineRemind remind : list) {
                medicines += remind.getMedicineName() + "、";
            }
            medicines = medicines.substring(0, medicines.length() - 1);
            String patientName = StringUtils.isEmpty(list.get(0).getPatientName()) ? "" : list.get(0).getPatientName();
            Boolean isSelf = patientName.equalsIgnoreCase(list.get(0).getUserName());
            text = (isSelf ? "您" : patientName) + "该服用 "
                    + medicines + (isSelf ? " 啦，快点好起来喔!" : " 啦，快点提醒他吧!");
        }

        return text;
    }

    /**
     * The non-short-circuit | evaluates all four times and is true if any one of them lies later
     * today.
     */
    private boolean hasPendingReminder(MedicineRemind remind) {
        boolean pending = false;
        pending = pending | isTimeUpcoming(remind.getFirstReminderTime());
        pending = pending | isTimeUpcoming(remind.getSecondReminderTime());
        pending = pending | isTimeUpcoming(remind.getThirdReminderTime());
        pending = pending | isTimeUpcoming(remind.getFourthReminderTime());

        return pending;
    }

    /**
     * Places the parsed HH:mm on today's date with seconds and milliseconds zeroed, and only a
     * strictly later time counts. For example, "09:30" checked at 09:30:00.5 is false. An empty or
     * unparsable time gives false.
     */
    private boolean isTimeUpcoming(String time) {
        boolean upcoming = false;
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        if (!StringUtils.isEmpty(time)) {
            Date fDate = null;
            try {
                fDate = dateFormat.parse(time);
                c.set(Calendar.HOUR_OF_DAY, fDate.getHours());
                c.set(Calendar.MINUTE, fDate.getMinutes());
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() > now) {
                    upcoming = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return upcoming;
    }
}
