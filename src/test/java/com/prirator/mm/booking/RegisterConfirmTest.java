/*
 * Robolectric tests of the booking confirm screen against the test server. Before each test a user
 * signs in and the loading screen is built to serve as the starting activity. EventDispatcher then
 * opens the confirm screen for one server schedule row. Tests go on to drive the confirm button,
 * fee dialog, Alipay screen, insurance-card picker and SMS dialog, then check the result screens
 * and the server state. Shared state is changed under its monitor to simulate payment or an ended
 * session, and several tests remove the registrations or reset the flags they changed.
 */
package com.prirator.mm.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.eventdispatch.impl.EventDispatcher;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.MyRegisterActivity;
import com.prirator.mm.module.activity.MyYiBaoActivity;
import com.prirator.mm.module.activity.RegOrReserveConfirmActivity;
import com.prirator.mm.module.activity.RegOrReserveResultActivity;
import com.prirator.mm.module.activity.TreatmentGuideActivity;
import com.prirator.thirdparty.com.alipay.sdk.pay.AlipayActivity;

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

import java.util.List;

import server.Account;
import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Confirming a registration or a reservation, paying it, and the result pages. */
@RunWith(RobolectricTestRunner.class)
public class RegisterConfirmTest {
    /**
     * Read once per class. The tests change it and look up its newest order or registration.
     */
    private static ServerState state;
    private Account account;
    /**
     * Rebuilt before each test. The confirm screen's intent is taken as the next activity this
     * screen started.
     */
    private Activity start;

    @BeforeClass
    public static void host() throws Exception {
        state = Host.server().getState();
    }

    @Before
    public void signInAndStart() throws Exception {
        account = Host.signIn();
        start = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Host.run(2500);
    }

    /** A schedule row of the server as the doctor list hands it to the slot dialog. */
    static Schedule schedule(String expertId, String date) {
        // Returns the first row for hospital 23101 matching the expert id and date; an empty
        // expertId matches rows stored with an empty expert. If no row matches, the test fails.
        // The match is copied through its JSON text into the app's Schedule type.
        for (JSONObject s : state.schedules) {
            if (s.getString("hospitalCode").equals("23101") && s.getString("expertId").equals(expertId)
                    && s.getString("clinicDate").equals(date)) {
                return JSON.parseObject(s.toJSONString(), Schedule.class);
            }
        }
        throw new AssertionError("no schedule");
    }

    /** The confirm screen as the slot dialog opens it. */
    private Activity confirm(Schedule schedule, ComConstant.ConfirmType type) throws Exception {
        // Opens the screen the way the slot dialog does, then builds the confirm screen from the
        // intent that was started and gives it time to load.
        new EventDispatcher(start).confirmScheduleBooking(start, schedule, type, "23101", "南京示范第一医院", "心血管内科");
        Intent intent = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(RegOrReserveConfirmActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RegOrReserveConfirmActivity.class, intent).setup().get();
        Host.run(1500);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails if nothing was started or if a different activity was started; the expected class is
     * also the class that gets built.
     */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void registrationPayGoesToAlipayWhichLeavesItUnpaid() throws Exception {
        // Patient, card, fee and insurance name are prefilled from the server for the signed-in
        // user.
        Activity screen = confirm(schedule("", ServerState.date(0)), ComConstant.ConfirmType.REG);
        assertEquals("张三", text(screen, R.id.frag_confirm_patient_name_tx));
        assertEquals("0001001", text(screen, R.id.frag_confirm_patient_card_tx));
        assertEquals("11.00元", text(screen, R.id.frag_confirm_doc_fee_tx));
        assertEquals("就诊意外险", text(screen, R.id.baoxian_name_tv));

        screen.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        Dialog fee = ShadowDialog.getLatestDialog();
        // The 11.00 fee appears in the dialog as ￥11.0.
        assertEquals("￥11.0", ((TextView) fee.findViewById(R.id.tv_total_pay)).getText().toString());
        fee.findViewById(R.id.tv_sure).performClick();
        Host.run(1500);

        Activity alipay = next(screen, AlipayActivity.class);
        alipay.findViewById(R.id.pay).performClick();
        Host.run(1000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(alipay.isFinishing());
        JSONObject order = state.orders.get(state.orders.size() - 1);
        // The failed payment leaves the order at tranceStatus "0", with no registerFlow added.
        assertEquals("0", order.getString("tranceStatus"));
        assertTrue(!order.containsKey("registerFlow"));
    }

    @Test
    public void paidRegistrationShowsTheSuccessPageAndBuysTheInsurance() throws Exception {
        Activity screen = confirm(schedule("D1001", ServerState.date(0)), ComConstant.ConfirmType.REG);
        // Count of insurance purchases before paying; a paid registration must add exactly one.
        int bought = state.insurances.size();
        screen.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        // the order is paid elsewhere (the billing side's state), before the app asks to pay it
        synchronized (state) {
            state.orders.get(state.orders.size() - 1).put("tranceStatus", "1");
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Host.run(2500);

        Activity result = next(screen, RegOrReserveResultActivity.class);
        Host.run(1500);
        assertTrue(text(result, R.id.success_tips).contains("就诊号"));
        // One more insurance row shows the paid registration also bought the insurance shown on
        // the confirm screen.
        assertEquals(bought + 1, state.insurances.size());
        result.findViewById(R.id.btn_seehis).performClick();
        assertEquals(TreatmentGuideActivity.class.getName(),
                Shadows.shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reservationNeedsTheCardNumberThenCompletes() throws Exception {
        Activity screen = confirm(schedule("D1001", ServerState.date(1)), ComConstant.ConfirmType.RESERVE);
        // For a next-day reservation the card row is shown. The first confirm, without a card
        // number, fails on a result screen that asks for it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frag_confirm_card_rl).getVisibility());
        screen.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        Activity failed = next(screen, RegOrReserveResultActivity.class);
        assertEquals("请填写就诊卡号", text(failed, R.id.fail_messages));

        ((EditText) screen.findViewById(R.id.frag_confirm_patient_card_tx)).setText("0001001");
        screen.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        Activity done = next(screen, RegOrReserveResultActivity.class);
        Host.run(1000);
        assertTrue(text(done, R.id.success_tips).contains("预约码"));
        JSONObject row = state.registrations.get(state.registrations.size() - 1);
        // The saved registration has typeId "2" and the signed-in user's ID number.
        assertEquals("2", row.getString("typeId"));
        assertEquals(account.idNo, row.getString("idNo"));
        done.findViewById(R.id.btn_seehis).performClick();
        assertEquals(MyRegisterActivity.class.getName(),
                Shadows.shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        synchronized (state) {
            state.registrations.remove(row); // the slot is free again for the other tests
        }
    }

    @Test
    public void insuranceCardNeedsCertificationAndTheSmsCode() throws Exception {
        // Uncertified, the SMS code is still requested and a wrong code is entered. The failure
        // screen then offers buttons, one of which leads to the insurance card screen.
        account.certified = false;
        Activity screen = confirm(schedule("D1002", ServerState.date(0)), ComConstant.ConfirmType.REG);
        screen.findViewById(R.id.frag_confirm_pwd_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.ListView list = findList(picker.getWindow().getDecorView());
        // The list is found by searching the dialog's views. Row 1 is the insurance card, whose
        // number replaces the card number on the screen.
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals("3201000099", text(screen, R.id.frag_confirm_patient_card_tx));

        screen.findViewById(R.id.frag_confirm_btn).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        // dialog_btn_1 asks for the SMS code, and the server records it for the phone.
        verify.findViewById(R.id.dialog_btn_1).performClick();
        Host.run(1000);
        assertNotNull(Host.server().lastCheckCode(account.phone));
        ((EditText) verify.findViewById(R.id.dialog_et_1)).setText("000000x");
        verify.findViewById(R.id.tv_dialog_confirm).performClick();
        Host.run(1500);
        Activity failed = next(screen, RegOrReserveResultActivity.class);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.success_bot_btn_ll).getVisibility());
        failed.findViewById(R.id.fail_back_to_home).performClick();
        assertEquals(MyYiBaoActivity.class.getName(),
                Shadows.shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        // Certified, the same wrong code now fails with the wrong-code message. finally restores
        // the uncertified default even if the assert fails.
        account.certified = true;
        try {
            screen.findViewById(R.id.frag_confirm_btn).performClick();
            verify = ShadowDialog.getLatestDialog();
            ((EditText) verify.findViewById(R.id.dialog_et_1)).setText("000000x");
            verify.findViewById(R.id.tv_dialog_confirm).performClick();
            Host.run(1500);
            assertEquals("验证码错误", text(next(screen, RegOrReserveResultActivity.class), R.id.fail_messages));
        } finally {
            account.certified = false;
        }
    }

    /** The session ends while the app asks for the paid order's result: the sign-in prompt shows. */
    @Test
    public void expiredSessionWhileAskingThePayResultShowsTheSignInPrompt() throws Exception {
        Activity screen = confirm(schedule("", ServerState.date(0)), ComConstant.ConfirmType.REG);
        int registrations = state.registrations.size();
        screen.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        synchronized (state) {
            // Marks the order paid and drops every session together under the lock, so the app's
            // payment-result request arrives with a session the server no longer knows.
            state.orders.get(state.orders.size() - 1).put("tranceStatus", "1");
            state.sessions.clear();
        }
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            Host.run(2500);
            // The prompt dialog's text must equal the app's login status string.
            assertEquals(screen.getString(R.string.login_status_tips),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        } finally {
            // the registration the payment settled is dropped, so the clinic can be booked again
            synchronized (state) {
                // Removes every registration added since the count was taken, whatever the number.
                while (state.registrations.size() > registrations) {
                    state.registrations.remove(state.registrations.size() - 1);
                }
            }
        }
    }

    /** Patient tapped, then the confirm screen is left before the patient list arrives: nothing crashes. */
    @Test
    public void leavingBeforeThePatientListArrives() throws Exception {
        // Checks leaving early on both the registration screen and the reservation screen.
        leaveWhilePatientsLoad(schedule("", ServerState.date(0)), ComConstant.ConfirmType.REG);
        leaveWhilePatientsLoad(schedule("D1001", ServerState.date(1)), ComConstant.ConfirmType.RESERVE);
    }

    private void leaveWhilePatientsLoad(Schedule schedule, ComConstant.ConfirmType type) throws Exception {
        new EventDispatcher(start).confirmScheduleBooking(start, schedule, type, "23101", "南京示范第一医院", "心血管内科");
        ActivityController<RegOrReserveConfirmActivity> c = Robolectric.buildActivity(RegOrReserveConfirmActivity.class,
                Shadows.shadowOf(start).getNextStartedActivity()).setup();
        Host.run(1500);
        // The screen is paused, stopped and destroyed right after the patient tap, before Host.run
        // lets the reply arrive.
        c.get().findViewById(R.id.frag_confirm_patient_name_tx).performClick();
        c.pause().stop().destroy();
        Host.run(1500);
    }

    /**
     * Depth-first search that returns the first ListView under v, or null if there is none.
     */
    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
