/*
 * Robolectric tests of medicine reminders. They cover setting a reminder from My medicines' swipe
 * menu, syncing server reminders into local ones at sign-in, an alarm firing into a notification,
 * and the separate repeat-day and time-list picker screens. Drugs are seeded into the shared
 * server state through MyMedicineTest.drug. Results are checked in three places: the server's drug
 * JSON, the local MedicineRemindDao store, and the shadow AlarmManager and NotificationManager.
 * nextAlarm only shows that some alarm is pending on the application's alarm service, not which
 * drug it belongs to.
 */
package com.prirator.mm.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.medicine.MyMedicineTest;
import com.prirator.mm.db.dao.MedicineRemindDao;
import com.prirator.mm.db.table.MedicineRemind;
import com.prirator.mm.module.activity.MyMedicineActivity;
import com.prirator.mm.module.activity.MyMedicineAddSetRemindActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class MedicineRemindTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /**
     * From My medicines' swipe menu "设置提醒": a time, weekdays and the switch are set and saved; the
     * server keeps them, the reminder is stored and an alarm is set. Saving without a time is refused.
     */
    @Test
    public void setReminder() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        state.drugs.clear();
        JSONObject drug = MyMedicineTest.drug(state, account, "阿莫西林胶囊", "0");
        // Emptying the seeded times and repeat makes the first save below fail for lack of a time,
        // and means the saved values can only come from this screen.
        drug.getJSONArray("remindTimes").clear();
        drug.put("repeatTimes", "0");
        MyMedicineActivity list = Robolectric.buildActivity(MyMedicineActivity.class).setup().get();
        Host.run(1500);
        ListView listView = (ListView) list.findViewById(R.id.lv_my_medi);
        View row = listView.getAdapter().getView(0, null, listView);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick(); // 设置提醒
        // The swipe-menu click only records the intent, which is replayed into the reminder
        // screen.
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        MyMedicineAddSetRemindActivity remind = Robolectric.buildActivity(MyMedicineAddSetRemindActivity.class, intent)
                .setup().get();
        remind.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());

        remind.findViewById(R.id.ll_medtime).performClick();
        // The time dialog is accepted with whatever time it starts on; one time is enough, as the
        // remindTimes size check shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
        remind.findViewById(R.id.tv_repeattimes).performClick();
        Dialog week = ShadowDialog.getLatestDialog();
        ((CheckBox) week.findViewById(R.id.radioButton1)).setChecked(true);
        ((CheckBox) week.findViewById(R.id.radioButton3)).setChecked(true);
        week.findViewById(R.id.textView3).performClick();
        ((CheckBox) remind.findViewById(R.id.tv_switchalam)).setChecked(true);
        remind.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);

        JSONObject saved = state.drugs.get(0);
        assertEquals("1", saved.getString("remindFlag"));
        assertEquals("5", saved.getString("repeatTimes")); // Monday and Wednesday
        assertEquals(1, saved.getJSONArray("remindTimes").size());
        // The local reminder is read by drug id and the account's idNo, so it must have been
        // stored under the signed-in user.
        MedicineRemind stored = new MedicineRemindDao(remind).getByDrugIdAndUserId(drug.getString("drugId"), account.idNo);
        assertEquals("1", stored.getReminderSwitch());
        assertNotNull(nextAlarm());
        // isFinishing shows that the screen closed itself after the successful save.
        assertTrue(remind.isFinishing());
    }

    /** After a login the reminders on the server become local reminders with an alarm; when it fires, a notification opens My medicines. */
    @Test
    public void syncedReminderFiresAndOpensMyMedicines() throws Exception {
        Account account = Host.signIn(); // creates the account the drug belongs to
        ServerState state = Host.server().getState();
        state.drugs.clear();
        JSONObject drug = MyMedicineTest.drug(state, account, "布洛芬缓释胶囊", "1");
        // This second sign-in is the login that follows the drug's seeding, after which its
        // reminder must exist locally with an alarm set.
        Host.signIn();
        MedicineRemind stored = new MedicineRemindDao(RuntimeEnvironment.getApplication())
                .getByDrugIdAndUserId(drug.getString("drugId"), account.idNo);
        assertEquals("布洛芬缓释胶囊", stored.getMedicineName());
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertNotNull(alarm);

        Application app = RuntimeEnvironment.getApplication();
        MyMedicineActivity current = Robolectric.buildActivity(MyMedicineActivity.class).setup().get();
        // Sending the alarm's PendingIntent delivers what the alarm would deliver; the newest
        // notification is then taken as the one it posted.
        alarm.operation.send();
        Host.run(200);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = Shadows.shadowOf(notifications).getAllNotifications();
        Notification notification = all.get(all.size() - 1);
        assertTrue(Shadows.shadowOf(notification).getContentText().toString().contains("布洛芬缓释胶囊"));
        // Earlier started activities are cleared, so the next one read is the one started by the
        // notification's content intent.
        Shadows.shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        Host.run(200);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MyMedicineActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * The repeat-cycle screen (nothing starts it) shows the days it is given and hands back the days
     * ticked; the time-list screen edits a list of times, up to four, and hands it back.
     */
    @Test
    public void pickRepeatCycleAndTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.prirator.mm.module.activity.MedicineRemindRepeatActivity.class);
        // The days arrive as a comma-terminated code list; 1,3, must come up with the Monday and
        // Wednesday boxes ticked.
        intent.putExtra("FLAG_MEDICINE_REMIND_REPEAT", "1,3,");
        com.prirator.mm.module.activity.MedicineRemindRepeatActivity repeat = Robolectric.buildActivity(
                com.prirator.mm.module.activity.MedicineRemindRepeatActivity.class, intent).setup().get();
        assertTrue(((CheckBox) repeat.findViewById(R.id.cb_mon)).isChecked());
        assertTrue(((CheckBox) repeat.findViewById(R.id.cb_wed)).isChecked());
        repeat.findViewById(R.id.rl_fri).performClick();
        // Leaving through the back button hands back the day names and the codes; tapping the
        // Friday row appended 5 to the codes.
        repeat.findViewById(R.id.img_title_back).performClick();
        assertEquals(222, Shadows.shadowOf(repeat).getResultCode());
        assertEquals("周一 周三 周五", Shadows.shadowOf(repeat).getResultIntent().getStringExtra("repeat"));
        assertEquals("1,3,5,", Shadows.shadowOf(repeat).getResultIntent().getStringExtra("repeatCode"));

        intent = new Intent(app, com.prirator.mm.module.activity.TimePickerActivity.class);
        // The two space-separated times become two rows, each titled with its time followed by 提醒.
        intent.putExtra("tv_medtime", "08:00 12:30");
        com.prirator.mm.module.activity.TimePickerActivity times = Robolectric.buildActivity(
                com.prirator.mm.module.activity.TimePickerActivity.class, intent).setup().get();
        ListView list = (ListView) times.findViewById(R.id.lv_time_picker);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("08:00提醒", ((android.widget.TextView) first.findViewById(R.id.tv_nth_title)).getText().toString());
        View minute = first.findViewById(R.id.pv_minute); // dragged up by one item: 08:01
        // The picker is measured at 200 by 120 so the touches land inside it; the drag then moves
        // 50 pixels up, from y 60 to 10.
        minute.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        minute.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 60, 0));
        minute.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 100, 10, 0));
        minute.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 100, 10, 0));
        // Two adds bring the list to four rows, the limit, so the third add is refused with the
        // limit toast.
        times.findViewById(R.id.right_title).performClick(); // 新增
        times.findViewById(R.id.right_title).performClick();
        times.findViewById(R.id.right_title).performClick();
        assertEquals("提醒次数已达上限！", ShadowToast.getTextOfLatestToast());
        // Removing the 12:30 row leaves the edited first time and the two added rows, which start
        // at 00:00, as the expected result shows.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete_button).performClick(); // 12:30 removed
        times.findViewById(R.id.leftback).performClick();
        assertEquals(333, Shadows.shadowOf(times).getResultCode());
        assertEquals(java.util.Arrays.asList("08:01", "00:00", "00:00"),
                Shadows.shadowOf(times).getResultIntent().getStringArrayListExtra("FLAG_PICKED_TIME"));
    }
}
