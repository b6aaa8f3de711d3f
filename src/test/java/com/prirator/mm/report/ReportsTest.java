/*
 * Robolectric tests of the report screens, run against the server that Host.server() starts for
 * the class. They cover querying a report by a typed or scanned number, listing the signed-in
 * user's reports and months, and favouriting or deleting a report from its details page.
 * queryScreen brings ReportQueryActivity to the point where a hospital is chosen. open turns the
 * activity that an action just started into a live one, and rows counts list items without header
 * or footer views. Server-side effects are checked through the reports and reportCollections lists
 * of Host.server().getState().
 */
package com.prirator.mm.report;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.activity.MineReportActivity;
import com.prirator.mm.module.activity.ReportDetailsActivity;
import com.prirator.mm.module.activity.ReportQueryActivity;
import com.prirator.thirdparty.zxing.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Runs once, before any test in this class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** Home → 报告, with the hospital chosen. */
    private ReportQueryActivity queryScreen() throws Exception {
        // Signing in comes before the query screen is built. The first search click, made with no
        // hospital chosen, must stop at the 请先选择医院 toast, which proves the hospital is a
        // precondition of searching.
        Host.signIn();
        ReportQueryActivity a = Robolectric.buildActivity(ReportQueryActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.btn_search).performClick();
        assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_choosehos).performClick();
        // The hospital picker is never built. Its result is supplied directly: an Intent carrying
        // a Hos under the key hos_info, with RESULT_OK.
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        Hos hos = new Hos();
        hos.setHospitalCode("23101");
        hos.setHospitalName("南京示范第一医院");
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("hos_info", hos));
        return a;
    }

    /**
     * Fails unless the last activity started from 'from' is exactly 'type', then builds that
     * activity from the same Intent so its extras reach it. getNextStartedActivity takes the
     * intent off Robolectric's queue, so a second call for the same start finds nothing.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static int rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_mine_report);
        // The adapter count includes header and footer views added to the ListView, so both are
        // subtracted to get data rows. For example, 3 adapter items with one footer and no header
        // give 2.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void queryByCheckNumber() throws Exception {
        ReportQueryActivity a = queryScreen();
        // The hospital is now set but the number field is empty, so the second precondition toast
        // is expected.
        a.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入检查单号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_report_num)).setText("T1001");
        a.findViewById(R.id.btn_search).performClick();
        Host.run(1500);
        // The search result opens as a new MineReportActivity, and exactly one row is expected for
        // number T1001.
        MineReportActivity results = open(a, MineReportActivity.class);
        assertEquals(1, rows(results));
    }

    @Test
    public void scanBarCode() throws Exception {
        ReportQueryActivity a = queryScreen();
        a.findViewById(R.id.rl_scan).performClick();
        Intent scan = Shadows.shadowOf(a).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture screen's content root holds a form whose first child is an EditText and
        // whose second child is clickable. Typing the code there and clicking enters it by hand
        // instead of scanning.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup)
                capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("T1001");
        form.getChildAt(1).performClick();
        // The capture activity's result code and intent are handed back to the query screen
        // explicitly.
        Shadows.shadowOf(a).receiveResult(scan, Shadows.shadowOf(capture).getResultCode(),
                Shadows.shadowOf(capture).getResultIntent());
        Host.run(1500);
        // The returned code must appear in the number field and must also start a search, which
        // the next line checks by opening the results.
        assertEquals("T1001", ((EditText) a.findViewById(R.id.et_report_num)).getText().toString());
        assertEquals(1, rows(open(a, MineReportActivity.class)));
    }

    @Test
    public void myReportsByMonth() throws Exception {
        Host.signIn();
        MineReportActivity a = Robolectric.buildActivity(MineReportActivity.class, new Intent()).setup().get();
        Host.run(1500);
        // lv_mine_report_month is a second list beside the report list; both must hold at least
        // two entries.
        assertTrue(rows(a) >= 2);
        ListView months = (ListView) a.findViewById(R.id.lv_mine_report_month);
        assertTrue(months.getAdapter().getCount() >= 2);
    }

    /** Another patient's report found by its number is favourited from its page, kept by the server. */
    @Test
    public void favouriteReport() throws Exception {
        ReportQueryActivity q = queryScreen();
        ((android.widget.TextView) q.findViewById(R.id.tv_choosewho_title)).setText("李四");
        ((EditText) q.findViewById(R.id.et_report_num)).setText("T2001");
        q.findViewById(R.id.btn_search).performClick();
        Host.run(1500);
        MineReportActivity results = open(q, MineReportActivity.class);
        ListView list = (ListView) results.findViewById(R.id.lv_mine_report);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ReportDetailsActivity details = open(results, ReportDetailsActivity.class);
        // getReportData is fed a JSON string directly, with flow and collectFlag. Host.run(200)
        // follows before the title button is clicked.
        details.getReportData("{\"errCode\":1,\"flow\":\"RPF2001\",\"collectFlag\":\"0\",\"patientName\":\"李四\"}");
        Host.run(200);
        details.findViewById(R.id.title_descp_btn).performClick();
        Host.run(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The assertion expects reportId BG2001 although the page was given flow RPF2001, so the
        // mapping from flow to report is part of what is tested.
        JSONObject collected = Host.server().getState().reportCollections.get(0);
        assertEquals("BG2001", collected.getString("reportId"));
    }

    @Test
    public void readAndDeleteReport() throws Exception {
        Host.signIn();
        MineReportActivity a = Robolectric.buildActivity(MineReportActivity.class, new Intent()).setup().get();
        Host.run(1500);
        ListView list = (ListView) a.findViewById(R.id.lv_mine_report);
        list.performItemClick(null, 0, 0);
        ReportDetailsActivity details = open(a, ReportDetailsActivity.class);
        // The WebView's last loaded URL must contain report_detail?appData=. The URL itself is the
        // assertion message if the check fails.
        String url = Shadows.shadowOf((android.webkit.WebView) details.findViewById(R.id.wvHtml)).getLastLoadedUrl();
        assertTrue(url, url.contains("report_detail?appData="));
        details.getReportData("{\"errCode\":1,\"flow\":\"RPF1001\",\"collectFlag\":\"0\"}");
        Host.run(200);
        details.findViewById(R.id.title_descp_btn).performClick();
        // The title button opens a dialog, and clicking its tv_dialog_left button is what leads to
        // the 删除成功 toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_left).performClick();
        Host.run(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Counts reports whose deleted field is the string "1". Exactly one means the delete
        // marked a single row rather than removing it from the list.
        int deleted = 0;
        for (JSONObject r : Host.server().getState().reports) {
            deleted += "1".equals(r.getString("deleted")) ? 1 : 0;
        }
        assertEquals(1, deleted);
    }
}
