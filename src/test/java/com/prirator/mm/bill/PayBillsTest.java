/*
 * Robolectric tests of bill payment against the test server. queryScreen signs in, opens the query
 * screen and supplies a hospital as the selector's result. payFirstBill runs the unpaid query and
 * presses pay on the first bill, leaving the fee dialog open. next builds whatever activity the
 * last screen started. texts, rows and collect join the visible TextView texts into one
 * '|'-separated string for contains checks. Server state is shared, so tests that create orders
 * remove them or reset their fields afterwards.
 */
package com.prirator.mm.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.eventdispatch.impl.EventDispatcher;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.PayCheckActivity;
import com.prirator.mm.module.activity.PayQueryCostActivity;
import com.prirator.mm.module.activity.PayQueryCostResultActivity;
import com.prirator.mm.module.activity.PayResultActivity;
import com.prirator.thirdparty.com.alipay.sdk.pay.AlipayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayBillsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** Home → 缴费: hospital, patient (the user), card, query → the unpaid bills screen. */
    private PayQueryCostActivity queryScreen() throws Exception {
        Host.signIn();
        // Built with an empty Intent, so the screen has a non-null intent with no extras.
        PayQueryCostActivity a = Robolectric.buildActivity(PayQueryCostActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.textView1).performClick();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(HospitalSelectorActivity.class.getName(), pick.getComponent().getClassName());
        Hos hos = new Hos();
        hos.setHospitalCode("23101");
        hos.setHospitalName("南京示范第一医院");
        // Answers the selector's request with RESULT_OK and the hospital under the hos_info extra.
        // Code 23101 is the hospital the server's data uses.
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("hos_info", hos));
        return a;
    }

    /** The query's unpaid bills, 缴费 on the first: the fee dialog is shown over the bills screen. */
    private Activity payFirstBill() throws Exception {
        PayQueryCostActivity a = queryScreen();
        // textView4 runs the unpaid-bill query; the activity it starts is the bills screen.
        a.findViewById(R.id.textView4).performClick();
        Host.run(1500);
        Activity result = next(a);
        Host.run(500);
        // findViewById returns the first paybutton_tv in the window, which is the first bill's pay
        // button.
        result.findViewById(R.id.paybutton_tv).performClick();
        Host.run(1500);
        return result;
    }

    private Activity next(Activity from) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        // Builds an activity of whatever class the intent names, so callers need not know the
        // target. The unchecked cast relies on that class being an Activity.
        return Robolectric.buildActivity((Class<? extends Activity>) classOf(i), i).setup().get();
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static String texts(Activity a) {
        // Starts from the decor view, so dialogs are not included, only the activity's own window.
        return texts(a.getWindow().getDecorView());
    }

    private static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    /** The texts of every row of a list, drawn or not: other tests' orders may come first. */
    private static String rows(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), b);
        }
        return b.toString();
    }

    private static void collect(android.view.View v, StringBuilder b) {
        // Only the TextView's own visibility is checked: children of a hidden ViewGroup are still
        // visited. Each text is followed by '|', so texts A and B give "A|B|". Buttons and
        // EditTexts count too, as they are TextViews.
        if (v instanceof TextView && v.getVisibility() == android.view.View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    @Test
    public void queryUnpaidBills() throws Exception {
        Host.signIn();
        // Queried with no hospital chosen, the screen stops at a toast asking to choose one.
        PayQueryCostActivity empty = Robolectric.buildActivity(PayQueryCostActivity.class, new Intent()).setup().get();
        empty.findViewById(R.id.textView4).performClick();
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast());

        PayQueryCostActivity a = queryScreen();
        a.findViewById(R.id.textView3).performClick();
        Host.run(1500);
        // The card dialog is filled from the server. Clicking row 0 writes its card number into
        // textView3.
        Dialog cards = ShadowDialog.getLatestDialog();
        ListView list = (ListView) cards.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        assertEquals("0001001", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        a.findViewById(R.id.textView4).performClick();
        Host.run(1500);
        Activity result = next(a);
        Host.run(500);
        // The joined texts are passed as the failure message, so a failed check shows what the
        // screen contained.
        assertTrue(texts(result), texts(result).contains("心血管内科"));
    }

    @Test
    public void paidRecords() throws Exception {
        PayQueryCostActivity a = queryScreen();
        a.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        Activity result = next(a);
        // The title's right button queries paid records, shown on the same result activity class
        // as the unpaid bills.
        assertEquals(PayQueryCostResultActivity.class, result.getClass());
        Host.run(500);
        assertTrue(texts(result), texts(result).contains("消化内科"));
    }

    /** Pay goes to Alipay, which answers unpaid: the bill stays unpaid. */
    @Test
    public void payBillGoesToAlipayAndStaysUnpaid() throws Exception {
        Activity result = payFirstBill();
        // Confirming the fee dialog starts the Alipay screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Host.run(1500);
        Intent alipay = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(AlipayActivity.class.getName(), alipay.getComponent().getClassName());
        AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, alipay).setup().get();
        pay.findViewById(R.id.pay).performClick();
        Host.run(1500);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The last pay order is the one this test created. Its empty tradeStatus shows the failed
        // payment left it unpaid.
        JSONObject order = Host.server().getState().payOrders.get(Host.server().getState().payOrders.size() - 1);
        assertEquals("", order.getString("tradeStatus"));
    }

    /** Pay on a bill: the fee dialog's total is the bill's amount, counted once. */
    @Test
    public void feeDialogTotalIsTheBill() throws Exception {
        payFirstBill();
        ServerState state = Host.server().getState();
        JSONObject order = state.payOrders.get(state.payOrders.size() - 1);
        try {
            // "￥35.5" is the single bill's amount; a total counted twice would show a larger sum.
            assertEquals("￥35.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_total_pay)).getText().toString());
        } finally {
            // The created order is removed in finally under the state's monitor, the same way
            // other edits to the shared state are made, so later last-order lookups do not find
            // it.
            synchronized (state) {
                state.payOrders.remove(order);
            }
        }
    }

    /** An order paid at the server side (set in its state) shows the result screen. */
    @Test
    public void paidOrderShowsResult() throws Exception {
        Activity result = payFirstBill();
        JSONObject order = Host.server().getState().payOrders.get(Host.server().getState().payOrders.size() - 1);
        // The order is marked paid before the dialog is confirmed, so the app's payment check
        // finds it paid and opens the result screen instead of Alipay.
        order.put("tradeStatus", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Host.run(2000);
        Activity shown = next(result);
        assertEquals(PayResultActivity.class, shown.getClass());
        Host.run(1000);
        assertTrue(texts(shown), texts(shown).contains("35.5"));
        order.put("tradeStatus", "");
        order.put("preNo", "done");
    }

    /**
     * Mine → 我的缴费: a registration whose payment is left unpaid shows under 未缴费; once paid (set in
     * the server's state) under 已缴费.
     */
    @Test
    public void myRegistrationPaymentOrders() throws Exception {
        Host.signIn();
        // The loading screen serves only as the context for opening the confirm screen, and is
        // given time for its start-up work.
        Activity start = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Host.run(2500);
        ServerState state = Host.server().getState();
        Schedule schedule = null;
        for (JSONObject s : state.schedules) {
            // Picks today's schedule for expert D1004. If several match, the last one wins; if
            // none match, schedule stays null.
            if ("D1004".equals(s.getString("expertId")) && ServerState.date(0).equals(s.getString("clinicDate"))) {
                schedule = JSON.parseObject(s.toJSONString(), Schedule.class);
            }
        }
        // Books a same-day registration (REG) at hospital 23101 in the orthopaedics department.
        new EventDispatcher(start).confirmScheduleBooking(start, schedule, ComConstant.ConfirmType.REG, "23101", "南京示范第一医院", "骨科");
        Activity confirm = next(start);
        Host.run(1500);
        confirm.findViewById(R.id.frag_confirm_btn).performClick();
        Host.run(1500);
        // The registration's order is the newest entry in the server's orders.
        JSONObject order = state.orders.get(state.orders.size() - 1);
        try {
            PayCheckActivity a = Robolectric.buildActivity(PayCheckActivity.class, new Intent()).setup().get();
            Host.run(1500);
            // The unpaid row gives patient, hospital and department in that order, as collect
            // joins them with '|'.
            assertTrue(rows(a, R.id.lv_no_payment), rows(a, R.id.lv_no_payment).contains("刘强|南京示范第一医院|骨科"));
            synchronized (state) {
                // The order is marked paid in the server state. A new screen is then built so its
                // lists are loaded again with the new status.
                order.put("tranceStatus", "1");
            }
            a = Robolectric.buildActivity(PayCheckActivity.class, new Intent()).setup().get();
            Host.run(1500);
            ((ViewPager) a.findViewById(R.id.vp_main)).setCurrentItem(1);
            Host.run(1500);
            assertFalse(rows(a, R.id.lv_no_payment).contains("刘强"));
            assertTrue(rows(a, R.id.lv_payment), rows(a, R.id.lv_payment).contains("刘强"));
        } finally {
            synchronized (state) {
                state.orders.remove(order);
            }
        }
    }

    /** Paid records and unpaid bills: folding a bill hides its detail rows. */
    @Test
    public void foldingABillHidesItsDetails() throws Exception {
        // Run once for paid records (title button) and once for unpaid bills (textView4). Each
        // expects a detail item of its first bill before folding.
        foldFirstBill(R.id.reg_title_right_tx, "血常规");
        foldFirstBill(R.id.textView4, "阿司匹林肠溶片");
    }

    private void foldFirstBill(int query, String detail) throws Exception {
        PayQueryCostActivity a = queryScreen();
        a.findViewById(query).performClick();
        Host.run(1500);
        Activity result = next(a);
        Host.run(500);
        assertTrue(texts(result.findViewById(R.id.group_ll)), texts(result.findViewById(R.id.group_ll)).contains(detail));
        // Clicking the fold row of the first bill should leave no visible text in its detail
        // group.
        result.findViewById(R.id.fold_rl).performClick();
        Host.run(500);
        ViewGroup details = (ViewGroup) result.findViewById(R.id.group_ll);
        assertEquals("", texts(details));
        assertEquals(1, details.getChildCount()); // only the divider
    }

    /** The bills screen comes back empty after the phone is turned; a pull loads the bills again. */
    @Test
    public void pullAfterTurningLoadsTheBills() throws Exception {
        PayQueryCostActivity a = queryScreen();
        a.findViewById(R.id.textView4).performClick();
        Host.run(1500);
        ActivityController<PayQueryCostResultActivity> c = Robolectric.buildActivity(PayQueryCostResultActivity.class,
                Shadows.shadowOf(a).getNextStartedActivity()).setup();
        Host.run(500);
        // recreate rebuilds the activity as a configuration change would. The new instance starts
        // with no bills shown, which the next assert checks.
        c.recreate();
        Host.run(500);
        assertFalse(texts(c.get()).contains("心血管内科"));
        ((AbPullToRefreshView) c.get().findViewById(R.id.mPullRefreshView)).b();
        Host.run(1500);
        assertTrue(texts(c.get()), texts(c.get()).contains("心血管内科"));
    }
}
