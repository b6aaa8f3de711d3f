/*
 * Robolectric tests of booking by doctor schedule. They cover loading a department's schedule,
 * choosing 挂当天号 or 预约, the doctor list with its profile, follow button, slot dialogs and calendar,
 * the date filter, and the date and half-day chooser. loadSchedule drives the flow up to the
 * Intent the department screen starts. Most tests build DoctorSelectorActivity from that Intent
 * and read its lv_speclinic list, where position 0 is a header. Tests that add rows to the server
 * state's schedules do so inside synchronized (state) and remove them in a finally block.
 */
package com.prirator.mm.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.common.view.dialog.DoctorDetailDialog;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.eventdispatch.SpecificEventBuilder;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.DoctorSelectorActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DoctorSchedulesTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    /**
     * Takes the next recorded started-activity intent of a. It returns null when none was started,
     * which several tests assert.
     */
    private static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /**
     * Home → 挂号 → hospital → department (as DepartmentSelectorActivity runs it on a tap): the
     * schedule loads, the user picks 挂当天号 or 预约, and the doctor list opens with that part.
     */
    private static Intent loadSchedule(String hospital, String name, String dep, String depName, String choice) throws Exception {
        // The hospital selector is built and given time to run, but its result is never read.
        HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class).setup().get();
        Host.run(1500);
        Intent depIntent = new Intent().putExtra("HOSPITAL_CODE", hospital).putExtra("HOSPITAL_NAME", name);
        DepartmentSelectorActivity deps = Robolectric.buildActivity(DepartmentSelectorActivity.class, depIntent).setup().get();
        // The four listeners come from the SpecificEventBuilder bound to the department screen.
        // They are passed, with the codes and names, to a ScheduleLoader that is executed directly
        // instead of tapping a department row.
        SpecificEventBuilder events = SpecificEventBuilder.getInstance(deps);
        new DoctorSelectorActivity.ScheduleLoader(deps, (RequestSender) events.getListener(RequestSender.class),
                (HosRepository) events.getListener(HosRepository.class), (UserSession) events.getListener(UserSession.class),
                (ScheduleService) events.getListener(ScheduleService.class), hospital, name, dep, depName).execute();
        Host.run(1500);
        // A null choice skips the dialog, for cases where no choice dialog is expected.
        if (choice != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView items = (ListView) dialog.findViewById(R.id.listView);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // Each row is built from the adapter and compared by its text, so rows must be
                // TextViews. The match is clicked with its index as both position and id, and the
                // loop does not stop after a match.
                View row = items.getAdapter().getView(i, null, items);
                if (choice.equals(((TextView) row).getText().toString())) {
                    items.performItemClick(row, i, i);
                }
            }
        }
        // Returns whatever the department screen started, or null when it started nothing.
        return next(deps);
    }

    @Test
    public void chooseReservationOpensDoctorList() throws Exception {
        Intent doctors = loadSchedule("23101", "南京示范第一医院", "1001", "心血管内科", "预约");
        assertEquals(DoctorSelectorActivity.class.getName(), doctors.getComponent().getClassName());
        // type 1 is the extra expected after choosing 预约.
        assertEquals(1, doctors.getIntExtra("type", -1));
        DoctorSelectorActivity screen = Robolectric.buildActivity(DoctorSelectorActivity.class, doctors).setup().get();
        Host.run(500);
        ListView list = (ListView) screen.findViewById(R.id.lv_speclinic);
        // header + 王明 + 李华 (+ no-data footer)
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("王明", ((TextView) first.findViewById(R.id.tv_doc_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_doc_famous).getVisibility());
        // the profile
        Shadows.shadowOf(list).performItemClick(1);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile instanceof DoctorDetailDialog);
        assertEquals("王明", ((TextView) profile.findViewById(R.id.tv_doc_name)).getText().toString());
    }

    @Test
    public void pickGeneralClinicSlotGoesToConfirmation() throws Exception {
        Intent doctors = loadSchedule("23101", "南京示范第一医院", "1001", "心血管内科", "挂当天号");
        DoctorSelectorActivity screen = Robolectric.buildActivity(DoctorSelectorActivity.class, doctors).setup().get();
        Host.run(500);
        // Clicking ll_comclinic must open a DocScheduleDialog. Tapping its first row must start
        // the confirmation screen.
        screen.findViewById(R.id.ll_comclinic).performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        assertTrue(slots instanceof DocScheduleDialog);
        ListView rows = (ListView) slots.findViewById(R.id.schedule_lv);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent confirm = next(screen);
        assertEquals("com.prirator.mm.module.activity.RegOrReserveConfirmActivity", confirm.getComponent().getClassName());
        // confrimType is read under that spelling and compared through String.valueOf, so any
        // extra whose text is REG passes. GENERAL_DETAIL must carry a Schedule parcel.
        assertEquals("REG", String.valueOf(confirm.getSerializableExtra("confrimType")));
        assertEquals(com.prirator.mm.entity.depschedule.Schedule.class, confirm.getParcelableExtra("GENERAL_DETAIL").getClass());
    }

    @Test
    public void followDoctor() throws Exception {
        Host.signIn();
        // Favorites are cleared first, so the size check counts only the follow made here.
        Host.server().getState().favorites.clear();
        Intent doctors = loadSchedule("23101", "南京示范第一医院", "1001", "心血管内科", "预约");
        DoctorSelectorActivity screen = Robolectric.buildActivity(DoctorSelectorActivity.class, doctors).setup().get();
        Host.run(500);
        ListView list = (ListView) screen.findViewById(R.id.lv_speclinic);
        View row = list.getAdapter().getView(1, null, list);
        // is_focused on the first doctor row is the follow toggle. The server must then hold one
        // favourite with expertId D1001.
        row.findViewById(R.id.is_focused).performClick();
        Host.run(1500);
        assertEquals(1, Host.server().getState().favorites.size());
        assertEquals("D1001", Host.server().getState().favorites.get(0).getString("expertId"));
        assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void departmentWithoutScheduleSaysSo() throws Exception {
        // For department 2001 no choice dialog is handled, nothing may be started, and the toast
        // must read 无排班信息.
        assertNull(loadSchedule("23101", "南京示范第一医院", "2001", "普通外科", null));
        assertEquals("无排班信息", ShadowToast.getTextOfLatestToast());
    }

    /** A hospital without same-day registration, whose department has clinic only today: "无排班信息", no empty choice. */
    @Test
    public void onlyTodayWithoutSameDayRegistrationSaysNoSchedule() throws Exception {
        // The schedules list is read and changed only inside synchronized (state).
        server.ServerState state = Host.server().getState();
        JSONObject today;
        synchronized (state) {
            // The first schedule is cloned and moved to hospital 13102, department 5001. It gets
            // today's date (date(0)), a new scheduFlow id and an empty expertId.
            today = (JSONObject) state.schedules.get(0).clone();
            today.put("scheduFlow", state.newId("S"));
            today.put("clinicDate", server.ServerState.date(0));
            today.put("hospitalCode", "13102");
            today.put("departmentId", "5001");
            today.put("depName", "口腔内科");
            today.put("expertId", "");
            state.schedules.add(today);
        }
        try {
            // With only a today clinic here, the expected outcome is the no-schedule toast and no
            // started screen, not an empty choice dialog.
            assertNull(loadSchedule("13102", "南京示范口腔医院", "5001", "口腔内科", null));
            assertEquals("无排班信息", ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (state) {
                // Removal in finally keeps the extra row out of other tests even when an assertion
                // fails.
                state.schedules.remove(today);
            }
        }
    }

    /**
     * A doctor's day with several time slots: the day opens to its time grid, an available slot
     * books, a full or stopped one shows so and takes no tap, also in a cell that showed an available one.
     */
    @Test
    public void slotGridOfADoctorsDay() throws Exception {
        server.ServerState state = Host.server().getState();
        java.util.List<JSONObject> added = new java.util.ArrayList<JSONObject>();
        // Each entry is seeTime, stopFlag, remainCount. The third slot has 5 remaining, but
        // stopFlag 1 must still show it as stopped.
        String[][] slots = { { "08:00", "0", "5" }, { "09:00", "0", "0" }, { "10:00", "1", "5" } }; // 可约, 约满, 停诊
        synchronized (state) {
            for (JSONObject s : state.schedules) {
                // Only the first D1001 schedule is cloned, because added.isEmpty() turns false
                // once its three copies are made. The copies share its fields and differ only in
                // id, date, time, flag and count.
                if ("D1001".equals(s.getString("expertId")) && added.isEmpty()) {
                    for (String[] slot : slots) {
                        JSONObject a = (JSONObject) s.clone();
                        a.put("scheduFlow", state.newId("S"));
                        // All three copies go on date(6), so they form one day's time grid.
                        a.put("clinicDate", server.ServerState.date(6));
                        a.put("seeTime", slot[0]);
                        a.put("stopFlag", slot[1]);
                        a.put("remainCount", slot[2]);
                        added.add(a);
                    }
                }
            }
            // The copies are collected in added and appended only after the loop over
            // state.schedules has finished.
            state.schedules.addAll(added);
        }
        try {
            Intent doctors = loadSchedule("23101", "南京示范第一医院", "1001", "心血管内科", "预约");
            DoctorSelectorActivity screen = Robolectric.buildActivity(DoctorSelectorActivity.class, doctors).setup().get();
            Host.run(500);
            ListView list = (ListView) screen.findViewById(R.id.lv_speclinic);
            // rl_reg_or_reservation on the first doctor row opens that doctor's day list dialog.
            list.getAdapter().getView(1, null, list).findViewById(R.id.rl_reg_or_reservation).performClick(); // 王明
            ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.schedule_lv);
            // Scans the days until one reads 有号. There is no bound, so the loop relies on such a
            // day existing.
            int day = 0;
            while (!"有号".equals(((TextView) days.getAdapter().getView(day, null, days).findViewById(R.id.has_schedule))
                    .getText().toString())) {
                day++;
            }
            days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
            Host.run(200);
            // The row view is rebuilt from the adapter after the click. Its schedule_time_gv grid
            // must be visible with one cell per added slot, which is 3.
            android.widget.GridView grid = (android.widget.GridView) days.getAdapter().getView(day, null, days)
                    .findViewById(R.id.schedule_time_gv);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(3, grid.getAdapter().getCount());

            View full = grid.getAdapter().getView(1, null, grid);
            assertEquals("约满", ((TextView) full.findViewById(R.id.doc_detail_item_time_status)).getText().toString());
            // Full cells must not be clickable.
            assertFalse(full.isClickable());
            View available = grid.getAdapter().getView(0, null, grid);
            assertEquals("预约", ((TextView) available.findViewById(R.id.doc_detail_item_time_status)).getText().toString());
            assertEquals("08:00", ((TextView) available.findViewById(R.id.doc_detail_item_time_tx)).getText().toString());
            // the available cell reused for the stopped slot
            View stopped = grid.getAdapter().getView(2, available, grid);
            assertEquals("停诊", ((TextView) stopped.findViewById(R.id.doc_detail_item_time_status)).getText().toString());
            assertFalse(stopped.isClickable());
            assertFalse(stopped.performClick());
            // performClick returns false when no click listener ran, and no activity may have been
            // started.
            assertNull(next(screen));

            // A new view for slot 0, at 08:00, must start the confirmation screen.
            grid.getAdapter().getView(0, null, grid).performClick();
            assertEquals("com.prirator.mm.module.activity.RegOrReserveConfirmActivity", next(screen).getComponent().getClassName());
        } finally {
            synchronized (state) {
                // removeAll with the same objects drops exactly the three added rows.
                state.schedules.removeAll(added);
            }
        }
    }

    /** Doctor list → 筛选 → date: the department's clinic dates; picking one returns it to the filter. */
    @Test
    public void filterByDate() throws Exception {
        // Empty department extras model a filter opened before any department is chosen.
        Intent filterIntent = new Intent().putExtra("HOSPITAL_CODE", "23101").putExtra("HOSPITAL_NAME", "南京示范第一医院")
                .putExtra("DEPARTMENT_ID", "").putExtra("DEPARTMENT_NAME", "").putExtra("INTENT_DATE", "");
        com.prirator.mm.module.activity.DoctorFilterActivity filter = Robolectric.buildActivity(
                com.prirator.mm.module.activity.DoctorFilterActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.tv_doc_filter_date).performClick();
        // With no department, the date click must start nothing and show the 请先选择科室 toast.
        assertNull(next(filter));
        assertEquals("请先选择科室", ShadowToast.getTextOfLatestToast());
        filterIntent.putExtra("DEPARTMENT_ID", "1002").putExtra("DEPARTMENT_NAME", "消化内科");
        // A new filter is built from the intent, which now carries department 1002, since the
        // first instance was set up without it.
        filter = Robolectric.buildActivity(com.prirator.mm.module.activity.DoctorFilterActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.tv_doc_filter_date).performClick();
        Intent dateIntent = next(filter);
        com.prirator.mm.module.activity.DateSelectorActivity dates = Robolectric.buildActivity(
                com.prirator.mm.module.activity.DateSelectorActivity.class, dateIntent).setup().get();
        Host.run(1500);
        ListView list = (ListView) dates.findViewById(R.id.lv_data_select);
        // Clicking item 1 must finish the selector with result code 111 and an INTENT_DATE equal
        // to the server's date(1).
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals(111, Shadows.shadowOf(dates).getResultCode());
        assertEquals(server.ServerState.date(1), Shadows.shadowOf(dates).getResultIntent().getStringExtra("INTENT_DATE"));
    }

    /** Drags a picker one item down (to the item above). */
    private static void dragOneDown(View picker) {
        // step is 2.8/8 of the picker's height; for a 286 px picker that is about 100 px. The test
        // expects a drag of this length to move the picker by one item.
        float step = 2.8f * picker.getHeight() / 8f;
        long t = android.os.SystemClock.uptimeMillis();
        // All three events share one timestamp. The move and the up events sit step pixels below
        // the down event at x 10.
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 10 + step, 0));
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10 + step, 0));
    }

    /** Date/half-day chooser: opens on the date it is given; a year without Feb 29 moves the day to the 1st. */
    @Test
    public void chooseDateAndHalfDay() throws Exception {
        // 2024-02-29 is a leap day. Dragging the year down one gives 2023, which has no Feb 29, so
        // the expected result has day 01, weekday 星期三 and the same 下午.
        Intent intent = new Intent().putExtra("INTENT_DATE", "2024-02-29 星期四 下午");
        com.prirator.mm.module.activity.DateChooseActivity chooser = Robolectric.buildActivity(
                com.prirator.mm.module.activity.DateChooseActivity.class, intent).setup().get();
        assertEquals("选择就诊时间", ((TextView) chooser.findViewById(R.id.tv_title_name)).getText().toString());
        dragOneDown(chooser.findViewById(R.id.pv_year));
        // The back button must return the chosen value with RESULT_OK.
        chooser.findViewById(R.id.fl_head_back).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());
        assertEquals("2023-02-01 星期三 下午", Shadows.shadowOf(chooser).getResultIntent().getStringExtra("INTENT_DATE"));
    }

    /** The calendar: picking a clinic day lists only that day's doctors and clinic slots; 全部 shows all again. */
    @Test
    public void pickDateOnCalendar() throws Exception {
        Intent doctors = loadSchedule("23101", "南京示范第一医院", "1001", "心血管内科", "预约");
        DoctorSelectorActivity screen = Robolectric.buildActivity(DoctorSelectorActivity.class, doctors).setup().get();
        Host.run(500);
        android.support.v7.widget.RecyclerView calendar = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.calendar_view);
        View today = calendar.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(today.isClickable()); // today's numbers are not for reservation
        // The cell at position 2 must narrow the list to a single doctor.
        calendar.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.run(200);
        ListView list = (ListView) screen.findViewById(R.id.lv_speclinic);
        // Data rows are the adapter count minus header and footer views.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("李华", ((TextView) row.findViewById(R.id.tv_doc_name)).getText().toString());
        screen.findViewById(R.id.ll_comclinic).performClick();
        ListView slots = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.schedule_lv);
        assertEquals(1, slots.getAdapter().getCount());
        // substring(5, 7) is the month and substring(8) the day of the yyyy-MM-dd string. Together
        // they build the expected prefix of the slot's clinic_date text.
        String day2 = server.ServerState.date(2); // yyyy-MM-dd, shown as MM月dd日
        assertTrue(((TextView) slots.getAdapter().getView(0, null, slots).findViewById(R.id.clinic_date)).getText()
                .toString().startsWith(day2.substring(5, 7) + "月" + day2.substring(8) + "日"));
        // 全部 clears the day filter, so both doctors are listed again.
        screen.findViewById(R.id.calendar_all_tv).performClick();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
