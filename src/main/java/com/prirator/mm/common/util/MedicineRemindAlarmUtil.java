/*
 * Keeps a single AlarmManager alarm in step with the user's local medicine reminder table. Sync,
 * save and remove write rows through MedicineRemindDao, then reload the user's rows into
 * refreshAlarms. refreshAlarms cancels the current alarm, finds the earliest upcoming trigger over
 * each enabled reminder's times and weekdays, and sets one wake-up broadcast carrying every
 * reminder due then. fetchDrugReminders feeds server data into the sync path. Alarms share one
 * action and request code 0, so a new one replaces the old.
 */
package com.prirator.mm.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prirator.mm.MmApplication;
import com.prirator.mm.db.dao.MedicineRemindDao;
import com.prirator.mm.db.table.MedicineRemind;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.receiver.DrugReceiver;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.net.ResponseCallback;
import com.lidroid.xutils.exception.HttpException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 设置或取消定时提醒工具类
 */
public class MedicineRemindAlarmUtil {

    /**
     * 设置多个定时提醒
     */
    private static void scheduleRemindAlarms(final Context context, final boolean enabled,
            final long timeInMillis, ArrayList<MedicineRemind> medicineReminds, final String userId) {
        // Removes, in place, reminders whose start date is after today or whose dates fail to
        // parse. Both dates are parsed to whole days, so a start date of today is kept, and an
        // empty start date counts as today.
        if (medicineReminds != null && medicineReminds.size() > 0) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = DateUtil2.currentDate();
            Iterator<MedicineRemind> iterator = medicineReminds.iterator();
            while (iterator.hasNext()) {
                MedicineRemind remind = iterator.next();
                String startDate = StringUtils.isEmpty(remind.getStartDate())? currentDate : remind.getStartDate();
                try {
                    long current = format.parse(currentDate).getTime();
                    long start = format.parse(startDate).getTime();
                    // 若起始时间比当前时间大，则不设置定时提醒
                    if(current < start) {
                        iterator.remove();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // 若起始或当前时间解析异常，则不设置定时提醒
                    iterator.remove();
                }
            }
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses the same action and request code 0 as the cancel in refreshAlarms. PendingIntent
        // matching ignores extras, so that cancel finds this alarm, and FLAG_UPDATE_CURRENT swaps
        // in the new reminder list when the PendingIntent already exists.
        Intent intentToFire = new Intent("com.prirator.mm.medicial.Alarm.nj");
        if(medicineReminds != null) {
            intentToFire.putParcelableArrayListExtra("medicineRemindList", medicineReminds);
        }

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (enabled) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
            manager.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
        } else {
            manager.cancel(alarmIntent);
        }
    }

    /**
     * 设置提醒定时服务:弃用
     */
    @Deprecated
    private static void scheduleRemindAlarm(final Context context, final boolean enabled,
            final long timeInMillis, MedicineRemind remind, final String userId) {
        // refreshAlarms calls this with a null remind and enabled false. That call skips the date
        // check and the extras and only cancels the shared alarm.
        if (remind != null) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = DateUtil2.currentDate();
            String startDate = StringUtils.isEmpty(remind.getStartDate())? currentDate : remind.getStartDate();
            try {
                long current = format.parse(currentDate).getTime();
                long start = format.parse(startDate).getTime();
                // 若起始时间比当前时间大，则不设置定时提醒
                if(current < start) {
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // 若起始或当前时间解析异常，则不设置定时提醒
                return;
            }
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentToFire = new Intent("com.prirator.mm.medicial.Alarm.nj");
        if (remind != null) {
            // Carries a single reminder as flat extras, unlike the list extra that
            // scheduleRemindAlarms sends.
            intentToFire.putExtra("medicineRemindTips", remind.getTips());
            intentToFire.putExtra("medicineRemindRingUri",
                    remind.getReminderRingtoneUri());
            intentToFire.putExtra("medicineRemindName", remind.getMedicineName());
            intentToFire.putExtra("medicineRemindUsage", remind.getUsage());
            intentToFire.putExtra("medicineRemindId", remind.getId());
            intentToFire.putExtra("medicineRemindUserId", userId);
            intentToFire.putExtra("medicineRemindContent", remind.getRemindContent());
        }

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (enabled) {
            manager.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
        } else {
            manager.cancel(alarmIntent);
        }
    }

    /**
     * 计算next定时时间
     */
    public static long nextTriggerTime(String repeatDays, String time) {
        // Starts from now, moves to the HH:mm given in time, then tries each listed weekday.
        // Returns Long.MAX_VALUE for an empty time.
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            if (StringUtils.isEmpty(time))
                return Long.MAX_VALUE;
            Date date = sdf.parse(time);
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.MINUTE, date.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long min = 0;
        long[] repeats = parseRepeatDays(repeatDays);
        if (repeats != null) {
            for (long day : repeats) {
                // 重复天数对7取余后加一作为Calendar的DAY_OF_WEEK（7即周日映射为1）
                calendar.set(Calendar.DAY_OF_WEEK, (int) (day % 7 + 1));
                long next = calendar.getTimeInMillis();

                if (next <= now)
                    next += 604800000;

                // A min of 0 means no candidate yet, so the first weekday's value is taken as it
                // is.
                if (0l != min)
                    next = Math.min(next, min);
                min = next;
            }
        }
        // Returns 0 when parseRepeatDays gives null, because the loop never runs.
        return min;
    }

    /**
     * 解析药品重复提醒时间
     */
    public static long[] parseRepeatDays(String repeatDays) {
        long[] repeatDay = null;
        // Expects comma-separated integers such as "1,3,5". A null string returns null. If an
        // entry is not a number, filling stops there and the remaining slots keep their default 0.
        try {
            int index = 0;
            String[] daySplit = repeatDays.split(",");

            repeatDay = new long[daySplit.length];
            for (String day : daySplit) {
                repeatDay[index++] = Long.valueOf(day);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repeatDay;
    }

    /**
     * 从用药提醒列表更新用药定时
     */
    public static void refreshAlarms(final Context context, final String userId,
            final List<MedicineRemind> remindList) {

        // Cancels the current alarm first, so if no reminder qualifies below, no alarm stays
        // armed.
        scheduleRemindAlarm(context, false, 0, null, userId);

        //取最小的时间
        long min = Long.MAX_VALUE;
        ArrayList<MedicineRemind> reminds = new ArrayList<MedicineRemind>();
        if (remindList != null) {
            for (MedicineRemind remind : remindList) {
                //switch为1，才设置定时
                if(remind.getReminderSwitch().equalsIgnoreCase("1")) {
                    String repeatDays = remind.getReminderRepeat();
                    if (StringUtils.isEmpty(repeatDays)) {
                        // An empty repeat means today only. DAY_OF_WEEK runs from Sunday=1 to
                        // Saturday=7, so subtracting 1 gives Monday=1 through Saturday=6, and
                        // Sunday's 0 becomes 7, matching the 1 to 7 codes that nextTriggerTime
                        // expects.
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1;
                        if(today == 0) {
                            today = 7;
                        }
                        repeatDays = "" + today;
                    }

                    // Each of the four slot times is optional. min keeps the earliest trigger
                    // across all enabled reminders.
                    if (remind.getFirstReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getFirstReminderTime());
                        if (min > time) {
                            min = time;
                        }
                    }
                    if (remind.getSecondReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getSecondReminderTime());
                        if (min > time) {
                            min = time;
                        }
                    }

                    if (remind.getThirdReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getThirdReminderTime());
                        if (min > time) {
                            min = time;
                        }
                    }

                    if (remind.getFourthReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getFourthReminderTime());
                        if (min > time) {
                            min = time;
                        }
                    }
                }
            }

            //获取time=min的所有药品提醒并进行提醒
            for (MedicineRemind remind : remindList) {
                // The second pass recomputes the same triggers and keeps every reminder that has
                // any slot exactly equal to min, so reminders due at the same minute share one
                // alarm.
                boolean isChanged = false;
                //switch为1，才设置定时
                if(remind.getReminderSwitch().equalsIgnoreCase("1")) {
                    String repeatDays = remind.getReminderRepeat();
                    if (StringUtils.isEmpty(repeatDays)) {
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1;
                        if(today == 0) {
                            today = 7;
                        }
                        repeatDays = "" + today;
                    }

                    if (remind.getFirstReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getFirstReminderTime());
                        if (min == time) {
                            isChanged = true;
                        }
                    }
                    if (remind.getSecondReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getSecondReminderTime());
                        if (min == time) {
                            isChanged = true;
                        }
                    }

                    if (remind.getThirdReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getThirdReminderTime());
                        if (min == time) {
                            isChanged = true;
                        }
                    }

                    if (remind.getFourthReminderTime() != null) {
                        long time = MedicineRemindAlarmUtil.nextTriggerTime(repeatDays,
                                remind.getFourthReminderTime());
                        if (min == time) {
                            isChanged = true;
                        }
                    }

                    //提醒时间等于最小时间，则需要提醒该药品
                    if(isChanged) {
                        reminds.add(remind);
                    }
                }
            }
            // With no enabled reminder, min stays Long.MAX_VALUE and the list is empty, so nothing
            // is scheduled after the cancel.
            if (reminds.size() > 0) {
                MedicineRemindAlarmUtil.scheduleRemindAlarms(context, true, min, reminds, userId);
            }
        }
    }

    /**
     * 保存药品提醒, 数据库已存在该药品记录时沿用其switch
     */
    public static void syncDrugReminders(Context context, String userId, List<Drug> drugs) {

        MedicineRemindDao medicineRemindDao = new MedicineRemindDao(context);
        if (drugs != null) {
            for (Drug drug : drugs) {
                // Each drug becomes a fresh row. An existing row for the same drug and user
                // contributes only its switch, so a sync keeps the user's local on/off choice.
                MedicineRemind medicineRemind = new MedicineRemind();
                //设置药品信息
                medicineRemind.setMedicineByDrug(drug, userId);

                MedicineRemind oldR = medicineRemindDao.getByDrugIdAndUserId(drug.getDrugId(), userId);
                if(oldR != null) {
                    //沿用数据库中的switch
                    medicineRemind.setReminderSwitch(medicineRemindDao.getByDrugIdAndUserId(drug.getDrugId(), userId).getReminderSwitch());
                }

                medicineRemindDao.saveOrUpdate(medicineRemind);
            }
        }

        //根据新的数据库刷新提醒
        refreshAlarms(context, userId, medicineRemindDao.getAllByUserId(userId));
    }

    /**
     * 保存药品提醒并刷新到闹钟提醒
     * 本地的定时提醒开关
     */
    public static void saveDrugReminder(Context context, String userId, Drug drug, String switchState) {

        // Does nothing when drug or context is null or userId is empty. Otherwise switchState
        // replaces any stored switch, then alarms are rebuilt from all of the user's rows.
        if (drug != null && context != null && !StringUtils.isEmpty(userId)) {
            MedicineRemindDao medicineRemindDao = new MedicineRemindDao(context);

            MedicineRemind medicineRemind = new MedicineRemind();
            medicineRemind.setMedicineByDrug(drug, userId);

            //设置switch
            medicineRemind.setReminderSwitch(switchState);
            medicineRemindDao.saveOrUpdate(medicineRemind);

            //根据新的数据库刷新提醒
            refreshAlarms(context, userId, medicineRemindDao.getAllByUserId(userId));
        }
    }

    /**
     * 删除保存在数据库里的用药提醒
     * 若其他用户存储在数据库的提醒，则不进行操作
     */
    public static boolean removeReminder(Context context, String userId, String drugId) {
        // Returns false only for an empty drugId. A missing row still counts as success, and
        // alarms are rebuilt either way.
        boolean success = true;
        if (StringUtils.isEmpty(drugId)) {
            success = false;
        } else {

            MedicineRemindDao medicineRemindDao = new MedicineRemindDao(context);
            MedicineRemind medicineRemind = new MedicineRemind();

            MedicineRemind old = medicineRemindDao.getByDrugIdAndUserId(drugId, userId);
            if (old != null) {
                medicineRemindDao.delete(old);
            }

            //根据新的数据库刷新提醒
            refreshAlarms(context, userId, medicineRemindDao.getAllByUserId(userId));
        }

        return success;
    }

    /**
     * 从服务器更新药品提醒设置
     */
    public static void fetchDrugReminders(RequestSender sender, UserSession userSession) {
        // Needs an active session with a current user. Its idNo is captured for the callback and
        // becomes the user id of the synced rows.
        if (userSession != null && userSession.isUserActive() && sender != null) {
            final String idNo = userSession.getCurrentUser().getIdNo();

            ApiRequests request = new ApiRequests();
            sender.send(request.getDrugRemind(idNo, "", userSession.getCurrentUser()
                    .getSessionId()), DrugReceiver.class, new ResponseCallback() {

                @Override
                public void onSuccess(HttpEventHandler responseBean, Object object, int resultCode, String resultMsg) {
                    //统一处理跳转
                    (new LoginStatusCallback()).handleStatus(responseBean, object,
                            resultCode, resultMsg);
                    // LoginStatusCallback sees every response first. Only resultCode 1 syncs the
                    // returned drugs, using the application context. Any other code shows
                    // resultMsg as a long toast.
                    if (resultCode == 1) {
                        ArrayList<Drug> drugReminds = ((DrugReceiver) object).getBody();

                        MedicineRemindAlarmUtil.syncDrugReminders(MmApplication.getInstance(),
                                idNo, drugReminds);
                    } else {
                        MmApplication.getInstance().showToast(resultMsg, Toast.LENGTH_LONG);
                    }
                }

                // Network failures are ignored, leaving the stored reminders and alarms unchanged.
                @Override
                public void onFailure(HttpException exception, String errorMsg) {
                }
            });
        }
    }

}
