/*
 * Robolectric tests that drive the discovery screens through the test server reached via Host: the
 * Discovery fragment's JS-bridge dispatch, article reading with collect and share, the expert
 * answer and insurance lists, the bundled vaccine schedule, the BMI and due-date calculators, and
 * the banner and referral pages. Each test builds its activity with Robolectric and acts through
 * clicks or through the same methods the page scripts call. Where a server response is involved,
 * it lets Host run for a set number of milliseconds. It then checks the next started intent, the
 * latest toast or dialog, or the lists the server records.
 */
package com.prirator.mm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.module.activity.BMIActivity;
import com.prirator.mm.module.activity.BannerActivity;
import com.prirator.mm.module.activity.ChildBirthActivity;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.ExpertAnswerActivity;
import com.prirator.mm.module.activity.InsuranceActivity;
import com.prirator.mm.module.activity.MyHealthPedometerActivity;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.module.activity.SpreadActivity;
import com.prirator.mm.module.activity.VaccineDetActivity;
import com.prirator.mm.module.activity.VaccineListActivity;
import com.prirator.mm.module.fragment.maintabchildfrag.DiscoveryFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.Account;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Calls Host.server() before any test so its setup happens ahead of the first activity; the
     * tests call it again for the base URL and for the collections and referees state they check.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /**
     * Returns the class name of the next intent the activity started, or null when none is
     * pending. getNextStartedActivity consumes that intent, so the feature loop below sees exactly
     * one new start per dispatch.
     */
    private static String started(android.app.Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Counts data rows only, because a load-more footer is included in getCount: a count of 4 with
     * one footer gives 3.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The Discovery tab's page calls the JS bridge: each feature opens its screen, a link opens the article. */
    @Test
    public void discoveryFeedOpensFeaturesAndArticles() throws Exception {
        // the main tabs' Discovery page, held here on its own
        android.support.v4.app.FragmentActivity main = Robolectric.buildActivity(
                android.support.v4.app.FragmentActivity.class).setup().get();
        DiscoveryFragment discovery = DiscoveryFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView is non-null two lines below; a
        // plain commit would still be pending at that point.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discovery).commitNow();
        Host.run(500);
        WebView web = (WebView) discovery.getView().findViewById(R.id.discover_web_view);
        // Matched by substring because query parameters follow the discovery path.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("app/discovery?"));
        // Each pair maps a feature name the page script sends to the activity class the fragment
        // must start for it.
        Object[][] features = {{"insurance", InsuranceActivity.class}, {"consult", ExpertAnswerActivity.class},
                {"BMI", BMIActivity.class}, {"vaccine", VaccineListActivity.class},
                {"childbirth", ChildBirthActivity.class}, {"stepcount", MyHealthPedometerActivity.class}};
        for (Object[] f : features) {
            // Builds the same JSON message the page's bridge passes, with type discovery and the
            // feature name.
            discovery.dispatch("{\"type\":\"discovery\",\"feature\":\"" + f[0] + "\"}");
            assertEquals(((Class<?>) f[1]).getName(), started(main));
        }
        // For a feature missing from the table, the test checks only the not-yet-open toast.
        discovery.dispatch("{\"type\":\"discovery\",\"feature\":\"unknown\"}");
        assertEquals("此功能暂未开放", ShadowToast.getTextOfLatestToast());
        // loadMore asks the page itself for the next batch by running its loadData script, which
        // shows up as the WebView's last loaded URL.
        discovery.loadMore();
        Host.run(200);
        assertEquals("javascript:loadData()", Shadows.shadowOf(web).getLastLoadedUrl());
        // Calls the WebView client directly, as a tapped link would; the link must reach the
        // article screen unchanged in the HTML_URL extra.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a?id=7");
        Intent article = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("http://news.example/a?id=7", article.getStringExtra("HTML_URL"));
    }

    /** An article: its page hands over the share data; collecting and uncollecting reach the server. */
    @Test
    public void readCollectAndShareArticle() throws Exception {
        // Collecting needs a signed-in account. The server's collection list is cleared so that
        // the size checks below count only this test's clicks.
        Account a = Host.signIn();
        Host.server().getState().collections.clear();
        Intent intent = new Intent().putExtra("HTML_URL", Host.server().getBaseUrl() + "/app/news?id=7");
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        View share = news.findViewById(R.id.title_descp_btn);
        View collect = news.findViewById(R.id.title_sub_btn);
        share.performClick(); // no share data from the page yet
        Host.run(200);
        // Without share data from the page, the share click ends in the failure toast instead of
        // sharing.
        assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast());

        // getShareData is the method the page's script calls. Its JSON carries title, content,
        // image, id and a millisecond time, and after it the collect button becomes visible and
        // unselected.
        news.getShareData("{\"title\":\"春季养生\",\"content\":\"多喝水\",\"imgSrc\":\"\",\"id\":\"A7\",\"time\":\"1500000000000\"}");
        Host.run(1500);
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertTrue(!collect.isSelected());
        // The collect button toggles. The first click adds one server record whose cltTitle is the
        // article title, the second removes it, and the button's selected state follows each time.
        collect.performClick();
        Host.run(1500);
        assertTrue(collect.isSelected());
        assertEquals(1, Host.server().getState().collections.size());
        assertEquals("春季养生", Host.server().getState().collections.get(0).getString("cltTitle"));
        collect.performClick();
        Host.run(1500);
        assertTrue(!collect.isSelected());
        assertEquals(0, Host.server().getState().collections.size());
        // Resets the toast record so that a null latest toast proves the second share, made now
        // that share data exists, raised no toast.
        ShadowToast.reset();
        share.performClick();
        Host.run(200);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** Expert answers come from the server; a tap opens the answer as an article. */
    @Test
    public void browseExpertAnswers() throws Exception {
        ExpertAnswerActivity screen = Robolectric.buildActivity(ExpertAnswerActivity.class).setup().get();
        // The answers are fetched from the server after start, so Host runs before the three data
        // rows are counted.
        Host.run(1500);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(3, rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("高血压患者日常要注意什么？", ((TextView) row.findViewById(R.id.answer_title_tv)).getText().toString());
        // The click handler sits on the row's relativeLayout child, not on the list item. The
        // opened article URL carries the answer id and home=1.
        row.findViewById(R.id.relativeLayout).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("HTML_URL").endsWith("/app/expert_answer?id=1&home=1"));
    }

    /** Insurance products come from the server; a tap opens the product page, without sharing. */
    @Test
    public void browseInsurance() throws Exception {
        InsuranceActivity screen = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        Host.run(1500);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(2, rows(list));
        // Index 1 is the second product. The started intent is fed straight into BannerActivity to
        // check its title and that the page loaded for id 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class, next).setup().get();
        assertEquals("少儿重疾险", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.banner_web);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/app/insurance?id=2"));
    }

    /** The vaccine schedule is read from the bundled file; a vaccine opens its detail. */
    @Test
    public void vaccineScheduleAndDetail() throws Exception {
        // Nothing is awaited here, because the schedule comes from a bundled file and its six
        // periods exist right after setup.
        VaccineListActivity screen = Robolectric.buildActivity(VaccineListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        assertEquals(6, list.getAdapter().getCount());
        View period = list.getAdapter().getView(0, null, list);
        assertEquals("出生24小时内", ((TextView) period.findViewById(R.id.vaccine_time_tv)).getText().toString());
        // Each period row holds its own inner list. Tapping its second entry opens the detail,
        // which shows both the vaccine name and the period's time.
        ListView inner = (ListView) period.findViewById(R.id.listView_count);
        inner.performItemClick(inner.getAdapter().getView(1, null, inner), 1, 1);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        VaccineDetActivity det = Robolectric.buildActivity(VaccineDetActivity.class, next).setup().get();
        assertEquals("卡介苗", ((TextView) det.findViewById(R.id.vaccine_det_name_tv)).getText().toString());
        assertEquals("出生24小时内", ((TextView) det.findViewById(R.id.vaccine_det_time_tv)).getText().toString());
    }

    /** BMI from height and weight; an empty field asks for input. */
    @Test
    public void calculateBmi() throws Exception {
        BMIActivity screen = Robolectric.buildActivity(BMIActivity.class).setup().get();
        // With both fields empty, calculate writes the input prompt into the hint view instead of
        // a result.
        screen.findViewById(R.id.bmi_calc_btn).performClick();
        assertEquals("请输入正确的身高和体重", ((TextView) screen.findViewById(R.id.bmi_height_hint_tv)).getText().toString());
        ((EditText) screen.findViewById(R.id.bmi_height_et)).setText("170");
        ((EditText) screen.findViewById(R.id.bmi_weight_et)).setText("80");
        // BMI is weight in kilograms over height in metres squared: 80 / (1.70 × 1.70) = 80 / 2.89
        // ≈ 27.68. This is shown to one decimal as 27.7 and rated 偏胖.
        screen.findViewById(R.id.bmi_calc_btn).performClick();
        assertEquals("27.7", ((TextView) screen.findViewById(R.id.bmi_height_result_tv)).getText().toString());
        assertEquals("偏胖", ((TextView) screen.findViewById(R.id.bmi_height_result_leve_tv)).getText().toString());
        // The explanation link opens a dialog; only its showing state is checked.
        screen.findViewById(R.id.bmi_whate_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The due date from the last period's first day, chosen in the date dialog. */
    @Test
    public void childBirthDueDate() throws Exception {
        ChildBirthActivity screen = Robolectric.buildActivity(ChildBirthActivity.class).setup().get();
        screen.findViewById(R.id.child_birth_last_tv).performClick();
        // Confirms the date dialog with its default selection, so the chosen day depends on the
        // clock; the test reads it back instead of fixing one.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
        String last = ((TextView) screen.findViewById(R.id.child_birth_last_tv)).getText().toString();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar due = Calendar.getInstance();
        due.setTime(f.parse(last));
        // The due date is the chosen first day plus 280 days, that is 40 weeks, formatted the same
        // way as the input.
        due.add(Calendar.DATE, 280);
        assertEquals("预产期：" + f.format(due.getTime()),
                ((TextView) screen.findViewById(R.id.child_birth_due_tv)).getText().toString());
        // With the default date chosen above, the current week line starts at week 0.
        assertTrue(((TextView) screen.findViewById(R.id.child_birth_week_tv)).getText().toString().startsWith("当前孕0周"));
    }

    /** A banner page's script jumps to the hospital's department list. */
    @Test
    public void bannerJumpsToRegistration() throws Exception {
        BannerInfo.Banner banner = new BannerInfo.Banner();
        banner.setTitle("预约挂号更便捷");
        // The link points at the test server, and the banner travels whole as the BANNER_INFO
        // extra.
        banner.setBannerLink(Host.server().getBaseUrl() + "/activity/reg?x=1");
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class,
                new Intent().putExtra("BANNER_INFO", banner)).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_descp_btn).getVisibility());
        page.findViewById(R.id.title_descp_btn).performClick(); // share
        // A message whose type is not 1 starts nothing. Type 1 opens the department selector with
        // hosCode passed on as HOSPITAL_CODE.
        page.bannerToAppFunc("{\"type\":\"2\",\"hosCode\":\"H001\",\"hosName\":\"x\"}");
        assertEquals(null, started(page));
        page.bannerToAppFunc("{\"type\":\"1\",\"hosCode\":\"H001\",\"hosName\":\"南京示范第一医院\"}");
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(DepartmentSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("H001", next.getStringExtra("HOSPITAL_CODE"));
    }

    /** A referral campaign page carries the account number; sharing registers the user as referee. */
    @Test
    public void referralCampaign() throws Exception {
        Account a = Host.signIn();
        BannerInfo.Banner banner = new BannerInfo.Banner();
        banner.setTitle("推荐有礼");
        // The link ends with an empty accountNo, which the page fills with the signed-in account's
        // number before loading.
        banner.setBannerLink(Host.server().getBaseUrl() + "/activity/recommend?accountNo=");
        SpreadActivity page = Robolectric.buildActivity(SpreadActivity.class,
                new Intent().putExtra("BANNER_INFO", banner)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.banner_web);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("accountNo=" + a.accountNo));
        // With an empty actvId, the share stops with the toast about a missing phone number or
        // campaign id; no referee is recorded, since only one exists after the next call.
        page.shareData("{\"title\":\"推荐有礼\",\"content\":\"邀请好友\",\"imgSrc\":\"\",\"linkURL\":\"http://x/r?ref=\",\"actvId\":\"\"}");
        Host.run(1500);
        assertEquals("手机号或活动编号为空", ShadowToast.getTextOfLatestToast());
        // With a campaign id present, the share records one referee on the server carrying the
        // signed-in account's phone number.
        page.shareData("{\"title\":\"推荐有礼\",\"content\":\"邀请好友\",\"imgSrc\":\"\",\"linkURL\":\"http://x/r?ref=\",\"actvId\":\"ACT1\"}");
        Host.run(1500);
        assertEquals(1, Host.server().getState().referees.size());
        assertEquals(a.phone, Host.server().getState().referees.get(0).getString("phoneNumber"));
    }

    /** An old login, without an account number, is asked to log in anew when the page's script shares, as it does from its own thread. */
    @Test
    public void oldLoginIsAskedToLogInAnewBeforeSharing() throws Exception {
        // Signs in a second time with accountNo blanked, so the app holds a login without an
        // account number. The finally block restores the field on the Account object even if
        // sign-in throws, so later tests see it intact.
        Account a = Host.signIn();
        String accountNo = a.accountNo;
        a.accountNo = "";
        try {
            Host.signIn();
        } finally {
            a.accountNo = accountNo;
        }
        BannerInfo.Banner banner = new BannerInfo.Banner();
        banner.setTitle("推荐有礼");
        banner.setBannerLink(Host.server().getBaseUrl() + "/activity/recommend?accountNo=");
        final SpreadActivity page = Robolectric.buildActivity(SpreadActivity.class,
                new Intent().putExtra("BANNER_INFO", banner)).setup().get();
        // shareData runs on a separate thread, as the page's script calls it, and join waits for
        // it. Host then runs briefly before the test checks that the log-in-again alert is
        // showing.
        Thread script = new Thread(() -> page.shareData("{}"));
        script.start();
        script.join();
        Host.run(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
