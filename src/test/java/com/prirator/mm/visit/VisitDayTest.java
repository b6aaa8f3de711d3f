/*
 * Robolectric tests of the visit-day screens, run against the shared server whose state Host
 * exposes. Host.server() runs once before the class, and signIn runs before each test: it signs
 * in, resets the static selection listener and empties the registrations list. Each test then
 * seeds registrations with register, builds an activity, and calls Host.run before asserting on
 * the loaded data. It reads TextViews through the text helper and follows navigation through the
 * intents Robolectric records.
 */
package com.prirator.mm.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.eventdispatch.impl.TimerDispatcher;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.DoctorRecheckActivity;
import com.prirator.mm.module.activity.DoctorSelectorActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.module.activity.MineReportActivity;
import com.prirator.mm.module.activity.SeeDocTipsActivity;
import com.prirator.mm.module.activity.SequenceQueryActivity;
import com.prirator.mm.module.activity.TreatmentGuideActivity;
import com.prirator.mm.module.fragment.SequenceFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ServerState;

/** The visit day: my queue, a department's queue, today's visit guide, follow-ups, the notes. */
@RunWith(RobolectricTestRunner.class)
public class VisitDayTest {
    /**
     * Owner id that the screens treat as the user's own, so queue positions and the guide refer to
     * this holder's registration; register gives any other owner a second name.
     */
    private static final String HOLDER = "320102199001011232";
    /**
     * Replaced in signIn before every test with the server's current state object.
     */
    private ServerState state;

    /**
     * Called once for the class; the return value is not kept here, and each test gets the state
     * again through Host.server().getState().
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    @Before
    public void signIn() throws Exception {
        Host.signIn();
        // The selection listener is set through a static setter, so it is reset to null before
        // each test and does not carry over from a previous one.
        SequenceQueryActivity.setSelectionListener(null);
        state = Host.server().getState();
        // The list is cleared under the state's own lock, the same lock register takes when it
        // adds, so each test starts with no registrations.
        synchronized (state) {
            state.registrations.clear();
        }
    }

    /** A registration of the cardiology clinic of doctor 王明 with the given number. */
    private JSONObject register(String owner, int day, String orderNo, String status) {
        // Always builds a cardiology registration with the same doctor id D1001 and hospital code
        // 23101; only owner, day offset, queue number and status vary, so tests differ just in
        // those fields.
        JSONObject r = new JSONObject();
        r.put("oprUserId", owner);
        r.put("idNo", owner);
        r.put("name", owner.equals(HOLDER) ? "张三" : "王五");
        r.put("typeId", "1");
        r.put("status", status);
        // day is an offset passed to ServerState.date: 0 is used for today's visits, and -7 or -3
        // for past ones.
        r.put("clinicDate", ServerState.date(day));
        r.put("seeTime", "1");
        r.put("hospitalCode", "23101");
        r.put("hospitalName", "南京示范第一医院");
        r.put("departmentId", "1001");
        r.put("departmentName", "心血管内科");
        r.put("expertId", "D1001");
        r.put("expertName", "王明");
        r.put("expertTitle", "主任医师");
        r.put("imgUrl", "");
        r.put("orderNo", orderNo);
        // newId gives each registration its own flow id even when everything else matches.
        r.put("registerFlow", state.newId("R"));
        r.put("cardNo", "9110000000000001");
        r.put("cardNoType", "0");
        r.put("fetchTime", "07:30");
        r.put("cancelFlag", "0");
        r.put("needPayStatus", "0");
        // The same object that is returned is put into the server's list, so a later put on the
        // returned JSONObject changes what the server reports.
        synchronized (state) {
            state.registrations.add(r);
        }
        return r;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myQueueRefreshesOnTheTimer() throws Exception {
        // The other owner holds number 1 and the holder number 3, both with status -1, so the
        // first row reads as current 1, holder 3, one person ahead.
        JSONObject first = register("320102198502021231", 0, "1", "-1");
        register(HOLDER, 0, "3", "-1");
        SequenceQueryActivity screen = Robolectric.buildActivity(SequenceQueryActivity.class, new Intent())
                .setup().get();
        Host.run(1500);
        ListView list = (ListView) screen.findViewById(R.id.lv_sequence);
        assertEquals("当前1号就诊，您是3号，前面还有1人", text(list.getChildAt(0), R.id.tv_current_clinic_status));
        assertEquals("王明", text(list.getChildAt(0), R.id.tv_doc_name));

        // Status 2 takes number 1 out of the queue. After the refresh the current number becomes 3
        // and the holder has 0 ahead.
        first.put("status", "2");
        // The private eventService and timerTask fields are read by reflection so the refresh can
        // be run at once instead of waiting for the timer's period.
        TimerDispatcher timer = ReflectionHelpers.getField(screen, "eventService");
        ReflectionHelpers.<Runnable>getField(timer, "timerTask").run();
        Host.run(1500);
        assertEquals("当前3号就诊，您是3号，前面还有0人", text(list.getChildAt(0), R.id.tv_current_clinic_status));
        // Stops the screen's timer so it does not keep firing after the test.
        timer.stop();
    }

    @Test
    public void departmentQueue() throws Exception {
        register("320102198502021231", 0, "1", "-1");
        register(HOLDER, 0, "3", "-1");
        SequenceQueryActivity screen = Robolectric.buildActivity(SequenceQueryActivity.class, new Intent())
                .setup().get();
        Host.run(1500);
        // Switches the screen to the other-department query view.
        screen.findViewById(R.id.btn_sequence_other_department).performClick();
        Host.run(200);

        // Submitting with no hospital chosen only shows a toast asking for a hospital first.
        screen.findViewById(R.id.btn_query_submit).performClick();
        assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_query_hos_select).performClick();
        Intent pickHos = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(HospitalSelectorActivity.class.getName(), pickHos.getComponent().getClassName());
        Hos hos = new Hos();
        hos.setHospitalCode("23101");
        hos.setHospitalName("南京示范第一医院");
        // Feeds back the selector's result as if it had returned RESULT_OK with a Hos in the
        // hos_info extra.
        Shadows.shadowOf(screen).receiveResult(pickHos, Activity.RESULT_OK, new Intent().putExtra("hos_info", hos));
        Host.run(200);
        assertEquals("南京示范第一医院", text(screen.getWindow().getDecorView(), R.id.tv_query_hos_select));

        screen.findViewById(R.id.tv_query_dep_select).performClick();
        Intent pickDep = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(DepartmentSelectorActivity.class.getName(), pickDep.getComponent().getClassName());
        // The department result is delivered with result code 444, not RESULT_OK, together with
        // the department id and name extras.
        Shadows.shadowOf(screen).receiveResult(pickDep, 444,
                new Intent().putExtra("DEPARTMENT_ID", "1001").putExtra("DEPARTMENT_NAME", "心血管内科"));
        Host.run(200);

        screen.findViewById(R.id.btn_query_submit).performClick();
        Host.run(1500);
        ListView result = (ListView) screen.findViewById(R.id.lv_query_result);
        assertEquals(1, result.getCount());
        // The row is built straight from the adapter, so the check does not depend on the ListView
        // having laid out its children.
        View row = result.getAdapter().getView(0, null, result);
        assertEquals("王明", text(row, R.id.tv_doc_name));
        // Number 1 is the lowest waiting number, so it is shown as being seen now.
        assertEquals("1号正在就诊", text(row, R.id.tv_current_clinic_num));
        // Both seeded registrations (numbers 1 and 3) have status -1, so the waiting count is 2.
        assertEquals("候诊人数:2", text(row, R.id.tv_clinic_num));
    }

    @Test
    public void todaysVisitGuide() throws Exception {
        register(HOLDER, 0, "3", "-1");
        TreatmentGuideActivity guide = Robolectric.buildActivity(TreatmentGuideActivity.class, new Intent())
                .setup().get();
        Host.run(1500);
        View page = guide.getWindow().getDecorView();
        assertEquals("张三", text(page, R.id.fragment_treat_node_1_username));
        assertEquals("3", text(page, R.id.fragment_treat_node_1_reg_no_tx));
        // Only the department-and-doctor part of the reminder is checked, not the whole sentence.
        assertTrue(text(page, R.id.fragment_treat_node_2_reminder).contains("心血管内科-王明医生处"));

        guide.findViewById(R.id.fragment_treat_node_3_tx).performClick();
        Intent queue = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(SequenceQueryActivity.class.getName(), queue.getComponent().getClassName());
        // The queue screen is opened with the registration's hospital code from register.
        assertEquals("23101", queue.getStringExtra("HOSPITAL_CODE"));
        guide.findViewById(R.id.fragment_treat_node_5_tx).performClick();
        Intent reports = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(MineReportActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals("张三", reports.getStringExtra("patientName"));

        // The title's right button opens the main tabs and finishes the guide.
        guide.findViewById(R.id.common_title_right).performClick();
        assertEquals(MainTabActivity.class.getName(),
                Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** The guide is turned (recreated) and still shows today's visit. */
    @Test
    public void visitGuideSurvivesRotation() throws Exception {
        register(HOLDER, 0, "3", "-1");
        ActivityController<TreatmentGuideActivity> c =
                Robolectric.buildActivity(TreatmentGuideActivity.class, new Intent()).setup();
        Host.run(1500);
        // recreate tears the activity down and builds a new one, so c.get() below returns the new
        // instance, and its data is loaded again after Host.run.
        c.recreate();
        Host.run(1500);
        assertEquals("3", text(c.get().getWindow().getDecorView(), R.id.fragment_treat_node_1_reg_no_tx));
    }

    /** Back from a department's queue to my sequence view: pausing and resuming keeps my sequence view. */
    @Test
    public void backToMySequenceStaysAfterResume() throws Exception {
        register(HOLDER, 0, "3", "-1");
        ActivityController<SequenceQueryActivity> c =
                Robolectric.buildActivity(SequenceQueryActivity.class, new Intent()).setup();
        SequenceQueryActivity screen = c.get();
        Host.run(1500);
        screen.findViewById(R.id.btn_sequence_other_department).performClick();
        Host.run(200);
        screen.findViewById(R.id.tv_query_hos_select).performClick();
        Hos hos = new Hos();
        hos.setHospitalCode("23101");
        hos.setHospitalName("南京示范第一医院");
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("hos_info", hos));
        Host.run(200);

        // Back is sent straight to onKeyDown to leave the department query and return to the
        // user's own queue view.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(200);
        // The pause and resume must not swap the container's fragment back to the department
        // query.
        c.pause().resume();
        Host.run(200);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.rl_sequence_query)
                instanceof SequenceFragment);
        // The timer is stopped because this test never runs it by hand.
        ReflectionHelpers.<TimerDispatcher>getField(screen, "eventService").stop();
    }

    @Test
    public void followUpWithAPastDoctor() throws Exception {
        // nothing visited yet: the empty notice
        DoctorRecheckActivity empty = Robolectric.buildActivity(DoctorRecheckActivity.class, new Intent())
                .setup().get();
        // With no registrations, the empty notice is shown.
        Host.run(1500);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.doc_recheck_null_infor).getVisibility());

        // Two past visits on days -7 and -3, both with status 2 and the same doctor D1001.
        register(HOLDER, -7, "5", "2");
        register(HOLDER, -3, "2", "2");
        DoctorRecheckActivity screen = Robolectric.buildActivity(DoctorRecheckActivity.class, new Intent())
                .setup().get();
        Host.run(1500);
        ListView list = (ListView) screen.findViewById(R.id.doc_recheck_lv);
        // The footer is left out of the count: the two visits to one doctor give a single row.
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        View row = list.getChildAt(0);
        // The shown name begins with a space, so the expected text keeps it.
        assertEquals(" 王明", text(row, R.id.doc_recheck_doc_name));
        row.findViewById(R.id.rl_reg_or_reservation).performClick();
        Intent rebook = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorSelectorActivity.class.getName(), rebook.getComponent().getClassName());
        // Rebooking passes the registration's expertId to the doctor selector.
        assertEquals("D1001", rebook.getStringExtra("INTENT_EXP_ID"));
    }

    @Test
    public void readsTheAppointmentNotes() {
        // The notes screen needs no server data, so there is no Host.run before the check.
        SeeDocTipsActivity tips = Robolectric.buildActivity(SeeDocTipsActivity.class, new Intent()).setup().get();
        assertEquals("预约须知", text(tips.getWindow().getDecorView(), R.id.tv_title_name));
        tips.findViewById(R.id.titlebar_back_button).performClick();
        assertTrue(tips.isFinishing());
    }
}
