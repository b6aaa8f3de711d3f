/*
 * Robolectric tests of the My registrations screen against the shared test server. Reservations
 * are made by posting requests straight to the server; the screen is then opened and its upcoming
 * and history lists, detail screen, cancel dialogs, payment confirmation, patient filter and
 * rebooking are exercised. A class-wide state reference lets the helpers read the server's
 * registrations, schedules and orders, while each test signs in again and runs the loading screen
 * first. The server persists across tests and may hold the account's other registrations, so rows
 * are located by registerFlow rather than by a fixed position.
 */
package com.prirator.mm.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.adapter.MyHistoryRegisterAdapter;
import com.prirator.mm.common.adapter.MyRegisterAdapter;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.MyRegisterActivity;
import com.prirator.mm.module.activity.RegOrReserveConfirmActivity;
import com.prirator.mm.module.activity.ReservationOrDiagnoseDetailNewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.Account;
import server.MedicalServer;
import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My registrations — list, cancel, pay, detail, history and booking again. */
@RunWith(RobolectricTestRunner.class)
public class MyRegistrationsTest {
    /**
     * Server state shared by every test of the class, fetched once in host(); helpers read
     * schedules, registrations and orders from it.
     */
    private static ServerState state;
    /**
     * The account signed in for the current test, replaced before each test.
     */
    private Account account;

    @BeforeClass
    public static void host() throws Exception {
        state = Host.server().getState();
    }

    @Before
    public void signInAndStart() throws Exception {
        account = Host.signIn();
        // Runs the loading screen and waits before every test, so each test's screens open after
        // that start-up has run.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Host.run(2500);
    }

    /** A server call as the app sends it. */
    private static JSONObject call(String method, JSONObject params) throws Exception {
        // The body is a form string with fixed product, platform and version fields plus the
        // method name and the JSON parameters. The whole string is encrypted before sending, and
        // the reply is decrypted before parsing.
        String plain = "productId=1&pltId=02&version=1&sversion=1.00.01&paramMethod=" + method + "&paramContent="
                + params.toJSONString();
        // With setDoOutput set, writing to the connection's output stream makes HttpURLConnection
        // send a POST to the svc3Request path of the test server.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getBaseUrl() + "/HSPS/svc3Request").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(MedicalServer.encrypt(plain).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream and returns 0 only for an empty buffer, so
            // with this 4096-byte buffer the loop ends only at end of stream.
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        // The bytes are decoded as UTF-8 before decryption; an HTTP error status makes
        // getInputStream throw instead of returning an answer.
        return JSON.parseObject(MedicalServer.decrypt(body.toString("UTF-8")));
    }

    /** Reserves the doctor's slot of the given day for the account holder; returns its registerFlow. */
    private String reserve(String expertId, int day) throws Exception {
        // Takes the first schedule whose doctor and clinic date both match; the date is compared
        // as the string ServerState.date gives for the day count.
        for (JSONObject s : state.schedules) {
            if (s.getString("expertId").equals(expertId) && s.getString("clinicDate").equals(ServerState.date(day))) {
                JSONObject p = new JSONObject();
                p.put("hospitalCode", s.getString("hospitalCode"));
                // The same card number is later typed into the cancel dialog and sent with
                // preRegisterCancel.
                p.put("cardNo", "0001001");
                p.put("cardNoType", "");
                p.put("cardPassword", "");
                p.put("userId", account.idNo);
                p.put("oprUserId", account.idNo);
                p.put("scheduFlow", s.getString("scheduFlow"));
                p.put("sectionId", s.getString("sectionId"));
                p.put("sessionId", account.sessionId);
                JSONObject answer = call("preRegisterConfirm", p);
                // rspMsg is the assertion message, so a refused reservation reports the server's
                // reason rather than only the wrong code.
                assertEquals(answer.getString("rspMsg"), 1, answer.getIntValue("rspCode"));
                // The new reservation's flow comes back as preRegisterFlow and is later matched
                // against the registerFlow of server rows and list entries.
                return answer.getJSONObject("rspData").getString("preRegisterFlow");
            }
        }
        // Reached when no schedule of that doctor falls on that day.
        throw new AssertionError("no schedule");
    }

    /**
     * Linear search of the server's registrations by flow; it returns null when none matches, so a
     * caller's getString would then throw a NullPointerException.
     */
    private static JSONObject row(String flow) {
        for (JSONObject r : state.registrations) {
            if (r.getString("registerFlow").equals(flow)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The position of the reservation in the list of the account's registrations (the shared
     * server may hold others of the account, from other tests).
     */
    private static int positionOf(ListView list, String flow) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter; the
        // positions returned here count in the wrapped adapter.
        MyRegisterAdapter rows = (MyRegisterAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getReservationArray().get(i).getRegisterFlow().equals(flow)) {
                return i;
            }
        }
        throw new AssertionError("no row of " + flow);
    }

    /** The list row showing the reservation, which shows its date. */
    private static View rowOf(ListView list, String flow, String date) {
        View v = list.getAdapter().getView(positionOf(list, flow), null, list);
        TextView time = (TextView) v.findViewById(R.id.tv_visiting_time);
        // For a date such as 2024-05-10, substring(5) gives 05-10 and the replace gives 05.10,
        // which the row's visit time must contain.
        assertTrue(time.getText().toString().contains(date.substring(5).replace("-", ".")));
        return v;
    }

    private MyRegisterActivity open() throws Exception {
        // An empty Intent is passed, so the screen opens with no extras; the wait gives its list
        // time to load.
        MyRegisterActivity screen = Robolectric.buildActivity(MyRegisterActivity.class, new Intent()).setup().get();
        Host.run(2000);
        return screen;
    }

    @Test
    public void listCancelAndDetail() throws Exception {
        // A reservation for tomorrow; its row, its detail and both cancel attempts below all work
        // on this one flow.
        String later = reserve("D1001", 1);
        MyRegisterActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_my_register);
        assertTrue(list.getAdapter().getCount() >= 1);
        View row = rowOf(list, later, ServerState.date(1));
        assertEquals("王明", ((TextView) row.findViewById(R.id.tv_doctor_name)).getText().toString());

        // detail of the reservation
        Shadows.shadowOf(list).performItemClick(positionOf(list, later));
        Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ReservationOrDiagnoseDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ReservationOrDiagnoseDetailNewActivity.class, detail).setup().get();
        Host.run(1500);
        assertEquals("张三", ((TextView) shown.findViewById(R.id.patient_name)).getText().toString());
        // the doctor block is among the details in the scroll view
        View details = shown.findViewById(R.id.reservation_detail_sc);
        assertEquals("王明", ((TextView) details.findViewById(R.id.reservation_detail_doc_name)).getText().toString());

        // cancel: the hospital asks for the card number; a wrong one is refused
        row.findViewById(R.id.tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.et_cardno)).setText("9999");
        card.findViewById(R.id.tv_dialog_right).performClick();
        Host.run(1500);
        assertEquals("就诊卡号不正确", ShadowToast.getTextOfLatestToast());
        // A refused cancel must leave the server row's status at -1; the accepted cancel below
        // changes it to 1.
        assertEquals("-1", row(later).getString("status"));

        // The same row view is reused for the second attempt, and both dialogs are opened again
        // from its button.
        row.findViewById(R.id.tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.et_cardno)).setText("0001001");
        card.findViewById(R.id.tv_dialog_right).performClick();
        Host.run(2000);
        assertEquals("退约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row(later).getString("status"));
    }

    @Test
    public void payTodaysReservationStaysUnpaidThroughAlipay() throws Exception {
        // A reservation for day 0 with D1002; for it the row's button starts the payment
        // confirmation screen rather than the cancel dialogs.
        String today = reserve("D1002", 0);
        MyRegisterActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_my_register);
        rowOf(list, today, ServerState.date(0)).findViewById(R.id.tv_btn).performClick();
        Intent confirm = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(RegOrReserveConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(RegOrReserveConfirmActivity.class, confirm).setup().get();
        Host.run(1500);
        assertEquals("张三", ((TextView) pay.findViewById(R.id.frag_confirm_patient_name_tx)).getText().toString());
        pay.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        // tv_sure accepts the dialog shown after the confirm button; the screen then starts an
        // activity for result, and no result is delivered.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Host.run(1500);
        assertNotNull(Shadows.shadowOf(pay).getNextStartedActivityForResult());
        // The newest server order is taken as the one created here; it must point at this flow,
        // and both it and the registration keep the unpaid values checked below.
        JSONObject order = state.orders.get(state.orders.size() - 1);
        assertEquals("2", order.getString("typeId"));
        assertEquals(today, order.getString("flow"));
        assertEquals("0", order.getString("tranceStatus"));
        assertEquals("1", row(today).getString("needPayStatus"));
    }

    /** Reserves D1001 in three days and cancels it, so the visit stands in my history; returns its flow. */
    private String reserveAndCancel() throws Exception {
        // Books three days ahead and cancels through the server rather than the screen, using the
        // card number of reserve and hospital code 23101, which the rebook check later expects.
        String flow = reserve("D1001", 3);
        JSONObject p = new JSONObject();
        p.put("hospitalCode", "23101");
        p.put("cardNo", "0001001");
        p.put("userId", account.idNo);
        p.put("preRegisterFlow", flow);
        p.put("sessionId", account.sessionId);
        assertEquals(1, call("preRegisterCancel", p).getIntValue("rspCode"));
        return flow;
    }

    @Test
    public void historyListsTheCancelledVisit() throws Exception {
        String flow = reserveAndCancel();

        MyRegisterActivity screen = open();
        ((ViewPager) screen.findViewById(R.id.vp_main)).setCurrentItem(1);
        Host.run(2000);
        ListView history = (ListView) screen.findViewById(R.id.lv_my_history_register);
        MyHistoryRegisterAdapter past =
                (MyHistoryRegisterAdapter) ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter();
        int at = 0;
        // Scans the history by flow; if the loop ends with at equal to getCount, the visit is
        // absent and the next assertion fails.
        while (at < past.getCount() && !past.getReservationArray().get(at).getRegisterFlow().equals(flow)) {
            at++;
        }
        assertTrue(at < past.getCount());
        View row = past.getView(at, null, history);
        assertEquals("王明", ((TextView) row.findViewById(R.id.tv_doctor_name)).getText().toString());
        assertEquals("已取消", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
        // Tapping this area of the row opens the doctor's schedule dialog, which is dismissed
        // before the detail is opened.
        row.findViewById(R.id.rl_reg_or_reservation).performClick();
        Host.run(1500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DocScheduleDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // its detail books the same doctor again: his slots, then a reservation's confirmation
        Shadows.shadowOf(history).performItemClick(at + history.getHeaderViewsCount());
        Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
        // The flag marks the detail as opened from the history list; with it, the title button
        // reads 再次预约.
        assertTrue(detail.getBooleanExtra("FLAG_MY_REGISTER_HISTORY", false));
        Activity shown = Robolectric.buildActivity(ReservationOrDiagnoseDetailNewActivity.class, detail).setup().get();
        Host.run(1000);
        TextView again = (TextView) shown.findViewById(R.id.reg_title_right_tx);
        assertEquals("再次预约", again.getText().toString());
        again.performClick();
        Host.run(2000);
        Dialog slots = ShadowDialog.getLatestDialog();
        assertTrue(slots instanceof DocScheduleDialog);
        ListView days = (ListView) slots.findViewById(R.id.schedule_lv);
        // For 2024-05-10, substring(5) gives 05-10, the replace gives 05月10, and appending 日
        // yields 05月10日.
        String date = ServerState.date(5).substring(5).replace("-", "月") + "日"; // MM月dd日, the day's label
        int day = 0;
        // Walks the schedule rows until one's date label starts with that text; the match must
        // offer 预约, and day reaching the count means no row matched.
        while (day < days.getAdapter().getCount()) {
            View v = days.getAdapter().getView(day, null, days);
            if (((TextView) v.findViewById(R.id.clinic_date)).getText().toString().startsWith(date)) {
                assertEquals("预约", ((TextView) v.findViewById(R.id.has_schedule)).getText().toString());
                break;
            }
            day++;
        }
        assertTrue(day < days.getAdapter().getCount());
        // The day's click starts the confirmation screen from the detail activity, and it carries
        // the past visit's hospital code.
        Shadows.shadowOf(days).performItemClick(day);
        Intent confirm = Shadows.shadowOf(shown).getNextStartedActivity();
        assertEquals(RegOrReserveConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("23101", confirm.getStringExtra("HOSPITAL_CODE"));
    }

    /** A past visit's 预约 is tapped and the screen left before the doctor's slots arrive: no crash. */
    @Test
    public void leavingBeforeThePastDoctorsSlotsArrive() throws Exception {
        reserveAndCancel();

        ActivityController<MyRegisterActivity> c =
                Robolectric.buildActivity(MyRegisterActivity.class, new Intent()).setup();
        Host.run(2000);
        ((ViewPager) c.get().findViewById(R.id.vp_main)).setCurrentItem(1);
        Host.run(2000);
        ListView history = (ListView) c.get().findViewById(R.id.lv_my_history_register);
        MyHistoryRegisterAdapter past =
                (MyHistoryRegisterAdapter) ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter();
        // Position 0 of the wrapped adapter is used; any past visit will do, since only its
        // schedule request matters here.
        past.getView(0, null, history).findViewById(R.id.rl_reg_or_reservation).performClick();
        // The activity is destroyed while the schedule request may still be pending; the wait lets
        // it complete, and the test passes if nothing throws.
        c.pause().stop().destroy();
        Host.run(1500);
    }

    /** The names of the patients whose registrations the list shows. */
    private static java.util.Set<String> namesIn(ListView list) {
        MyRegisterAdapter rows = (MyRegisterAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A set collapses repeats, so a list that holds only one patient's registrations yields a
        // single name.
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(rows.getReservationArray().get(i).getName());
        }
        return names;
    }

    /** Picks the patient in the title's patient popup (the account holder and the common patients). */
    private static void pick(MyRegisterActivity screen, String name) throws Exception {
        screen.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        PopupDialog<?> popup = (PopupDialog<?>) ShadowDialog.getLatestDialog();
        int at = 0;
        // Stops at the first popup item with that patient name; if the name is missing, get
        // eventually fails once at passes the last item.
        while (!((PatientInfo) popup.getItems().get(at)).getPatientName().equals(name)) {
            at++;
        }
        // The click is made on the popup's own list, and the short wait lets the screen reload its
        // rows for that patient.
        Shadows.shadowOf(popup.listView).performItemClick(at);
        Host.run(500);
    }

    @Test
    public void filterByPatient() throws Exception {
        // The finally block cancels this reservation so the day-5 slot of D1001 is not left
        // booked, because the rebook check in historyListsTheCancelledVisit expects that day to
        // offer 预约.
        String flow = reserve("D1001", 5);
        try {
            MyRegisterActivity screen = open();
            ListView list = (ListView) screen.findViewById(R.id.lv_my_register);
            assertEquals("全部就诊人", ((TextView) screen.findViewById(R.id.reg_title_right_tx)).getText().toString());
            // positionOf throws when the flow is not listed, so this call alone asserts that the
            // reservation is shown under all patients.
            positionOf(list, flow);

            pick(screen, "李四");
            assertEquals("李四", ((TextView) screen.findViewById(R.id.reg_title_right_tx)).getText().toString());
            // After the other patient is picked, no row may belong to the account holder.
            assertTrue(!namesIn(list).contains("张三"));

            pick(screen, "张三");
            assertEquals(java.util.Collections.singleton("张三"), namesIn(list));
            positionOf(list, flow);
        } finally {
            JSONObject p = new JSONObject();
            p.put("hospitalCode", "23101");
            p.put("cardNo", "0001001");
            p.put("userId", account.idNo);
            p.put("preRegisterFlow", flow);
            p.put("sessionId", account.sessionId);
            // The answer is not checked, so a failed cleanup cannot hide the test's own result.
            call("preRegisterCancel", p);
        }
    }
}
