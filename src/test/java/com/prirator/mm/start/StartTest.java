/*
 * Covers app start: the splash screen, the main tabs, and what the home, hospital and mine tabs
 * show. It runs against a shared test server. The splash loads configuration and hospitals into
 * the local database and opens the main tabs, and mainTabs builds the tabs directly and waits for
 * their first loads. Tests set preferences or server data first, then check dialogs, badges and
 * the activities clicks start. Tests that add banners or registrations to the server state put
 * them back in finally blocks.
 */
package com.prirator.mm.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.common.view.dialog.PushRemindDialog;
import com.prirator.mm.common.view.dialog.WelcomeDialog;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.dao.HosDao;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.activity.BannerActivity;
import com.prirator.mm.module.activity.ExpertAnswerActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.module.activity.MessageCenterActivity;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.module.activity.SettingActivity;
import com.prirator.mm.module.activity.TreatmentGuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.ServerState;

/** The start: splash, main tabs and what they show. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the shared test server once, before any test in the class.
     */
    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    /**
     * Builds the main tabs without the splash, so hospitals are only in the local database if the
     * test ran the splash first. It then calls Host.run(1500) so the tabs' first loads can finish.
     */
    private static MainTabActivity mainTabs() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Host.run(1500);
        return tabs;
    }

    @Test
    public void splashLoadsHospitalsAndOpensMainTabs() throws Exception {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        Host.run(4000);
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        // After Host.run(4000) the splash must have started the main tabs and be finishing itself.
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // the hospitals of the default city are in the local database
        assertEquals(5, new HosDao(RuntimeEnvironment.getApplication()).getAllHos().size());
    }

    @Test
    public void tabsSwitchAndBackWarnsBeforeExit() throws Exception {
        MainTabActivity tabs = mainTabs();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.main_tab_viewpager);
        tabs.findViewById(R.id.main_tab_mine).performClick();
        // The mine tab is pager page 3 and the hospital tab is page 1.
        assertEquals(3, pager.getCurrentItem());
        tabs.findViewById(R.id.main_tab_hos).performClick();
        assertEquals(1, pager.getCurrentItem());
        // the first back only warns; a second one within 2 s ends the process (System.exit)
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only one back press is sent, so the page is still open and only the warning toast
        // appears.
        assertFalse(tabs.isFinishing());
        assertEquals("再按一次返回键,可直接退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeGuideShowsOnFirstRunOnly() throws Exception {
        mainTabs();
        Host.run(2500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        // Clears Robolectric's record of dialogs, so the second check only sees dialogs shown by
        // the second tabs.
        ShadowDialog.reset();
        mainTabs();
        Host.run(2500);
        // The first build marks the guide as seen, so a second build in the same test shows no
        // WelcomeDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }

    @Test
    public void pushPromptOpensSettings() throws Exception {
        // push was set up at an earlier start; the prompt to turn it on is still due
        AppPreferences.getInstance().setNeedPushFunc(false);
        AppPreferences.getInstance().setNeedPushFuncRemind(true);
        MainTabActivity tabs = mainTabs();
        Dialog prompt = null;
        // Scans every shown dialog and keeps the last PushRemindDialog found.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof PushRemindDialog) {
                prompt = shown;
            }
        }
        prompt.findViewById(R.id.open_btn).performClick();
        assertEquals(SettingActivity.class.getName(),
                Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // Opening settings from the prompt clears the reminder flag, so the prompt is not due
        // again.
        assertFalse(AppPreferences.getInstance().isNeedPushFuncRemind());
    }

    @Test
    public void choosingACityFiltersTheHospitals() throws Exception {
        AppPreferences.getInstance().setFirstLaunch(true); // the welcome guide was seen
        MainTabActivity tabs = mainTabs();
        tabs.findViewById(R.id.main_tab_hos).performClick();
        // On the hospital tab, act_slide_btn opens the city list dialog after the city list loads.
        tabs.findViewById(R.id.act_slide_btn).performClick();
        Host.run(1500);
        ListDialog<?> cities = (ListDialog<?>) ShadowDialog.getLatestDialog();
        ListView list = (ListView) cities.findViewById(R.id.listView);
        int wuxi = -1;
        // Finds the index of the city entry containing the name. If several match, the last one
        // wins.
        for (int i = 0; i < cities.getItems().size(); i++) {
            if (cities.getItems().get(i).toString().contains("无锡")) {
                wuxi = i;
            }
        }
        list.performItemClick(list.getChildAt(wuxi), wuxi, wuxi);
        Host.run(500);
        assertEquals("无锡", AppPreferences.getInstance().getCurrentCity());
        ListView hospitals = (ListView) tabs.findViewById(R.id.hospital_select_lv);
        // After the city is chosen, the first hospital in the tab's list belongs to that city.
        assertEquals("无锡示范人民医院", ((Hos) hospitals.getAdapter().getItem(0)).getHospitalName());
    }

    @Test
    public void unreadBadgeAndMessageCentre() throws Exception {
        Account account = Host.signIn();
        JSONObject message = new JSONObject();
        // A readFlag of "0" is set on the single message, and the other messages are cleared
        // first, so exactly one message is unread.
        message.put("readFlag", "0");
        account.messages.clear();
        account.messages.add(message);
        MainTabActivity tabs = mainTabs();
        TextView badge = (TextView) tabs.findViewById(R.id.act_msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // On the tab shown at start, act_slide_btn opens the message centre rather than the city
        // list.
        tabs.findViewById(R.id.act_slide_btn).performClick();
        assertEquals(MessageCenterActivity.class.getName(),
                Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsRecommendedHospitalsAndEntries() throws Exception {
        // The splash runs first so the default city's hospitals are stored before the home list is
        // built.
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        Host.run(4000);
        MainTabActivity tabs = mainTabs();
        ListView home = (ListView) tabs.findViewById(R.id.home_lv);
        // the header, then the three recommended hospitals of 南京
        assertEquals("南京示范第一医院", ((Hos) home.getAdapter().getItem(1)).getHospitalName());
        tabs.findViewById(R.id.reg_or_reservation_rl).performClick();
        assertEquals(HospitalSelectorActivity.class.getName(),
                Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pulling the home list while no hospitals are stored yet loads them into it and ends the refresh. */
    @Test
    public void pullingAnEmptyHomeLoadsItsHospitals() throws Exception {
        MainTabActivity tabs = mainTabs(); // without the splash: no hospitals stored
        ListView home = (ListView) tabs.findViewById(R.id.home_lv);
        AbPullToRefreshView pull = (AbPullToRefreshView) home.getParent();
        pull.b();
        assertTrue(pull.getScrollY() < 0); // the refresh header shows
        Host.run(3000);
        // Header and footer views are subtracted, leaving the three recommended hospitals.
        assertEquals(3, home.getCount() - home.getHeaderViewsCount() - home.getFooterViewsCount());
        assertEquals("南京示范第一医院", ((Hos) home.getAdapter().getItem(1)).getHospitalName());
        // A scroll of 0 shows the refresh header is hidden again, so the refresh has ended.
        assertEquals(0, pull.getScrollY());
    }

    @Test
    public void visitGuideWhenReservedToday() throws Exception {
        Account account = Host.signIn();
        JSONObject reservation = new JSONObject();
        // The reservation is tied to the signed-in account through its ID number, with today's
        // clinic date from ServerState.date(0).
        reservation.put("oprUserId", account.idNo);
        reservation.put("hospitalCode", "23101");
        reservation.put("status", "-1");
        reservation.put("typeId", "1");
        reservation.put("clinicDate", ServerState.date(0));
        Host.server().getState().registrations.add(reservation);
        try {
            MainTabActivity tabs = mainTabs();
            View guide = tabs.findViewById(R.id.act_main_guide_btn);
            // The guide button only shows when a registration like this exists for today. The
            // finally block removes it again, since the server state is shared.
            assertEquals(View.VISIBLE, guide.getVisibility());
            guide.performClick();
            assertEquals(TreatmentGuideActivity.class.getName(),
                    Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Host.server().getState().registrations.remove(reservation);
        }
    }

    @Test
    public void mineHubShowsLoginStateAndShares() throws Exception {
        MainTabActivity tabs = mainTabs();
        tabs.findViewById(R.id.main_tab_mine).performClick();
        TextView title = (TextView) tabs.findViewById(R.id.login_status_title);
        // Signed out, the title shows the login_tips string. Clicking share only has to not fail.
        assertEquals(tabs.getString(R.string.login_tips), title.getText().toString());
        tabs.findViewById(R.id.tv_share).performClick();

        Host.signIn();
        tabs = mainTabs();
        tabs.findViewById(R.id.main_tab_mine).performClick();
        Host.run(500);
        // After signing in, a fresh tabs page shows the account holder's name in the same title
        // view.
        assertEquals("张三", ((TextView) tabs.findViewById(R.id.login_status_title)).getText().toString());
        assertNotNull(tabs.findViewById(R.id.tv_my_yibao_status));
    }

    @Test
    public void failedConfigurationFetchKeepsTheCachedOne() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Host.run(4000);
        // The first splash stores the configuration it fetched, which must point at the test
        // server's host.
        String cached = AppPreferences.getInstance().getHspsService();
        assertTrue(cached.contains(Host.server().getHost()));
        String host = System.getProperty("hsps.host");
        // Port 1 on the loopback address is expected to refuse connections, so the second splash's
        // configuration fetch fails.
        System.setProperty("hsps.host", "127.0.0.1:1"); // the configuration server can't be reached
        try {
            ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
            Host.run(4000);
            // The failed fetch leaves the cached configuration in place, and the splash still
            // moves on to the main tabs.
            assertEquals(cached, AppPreferences.getInstance().getHspsService());
            assertEquals(MainTabActivity.class.getName(),
                    Shadows.shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.setProperty("hsps.host", host);
        }
    }

    @Test
    public void bannersAndExpertCardOpenTheirScreens() throws Exception {
        JSONObject banner = Host.server().getState().banners.get(0);
        // Points the first banner at a link on the test server so that clicking it opens
        // BannerActivity. The finally block sets the link back to an empty string.
        banner.put("bannerLink", "http://" + Host.server().getHost() + "/app/banner?id=1");
        try {
            MainTabActivity tabs = mainTabs();
            ViewGroup frame = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.home_banner_play_view)).getChildAt(0);
            ((ViewGroup) frame.getChildAt(0)).getChildAt(0).performClick(); // the first page of the banner pager
            assertEquals(BannerActivity.class.getName(),
                    Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
            // linearLayout1 opens the expert answer screen and relativeLayout1 opens a news
            // detail.
            tabs.findViewById(R.id.linearLayout1).performClick();
            assertEquals(ExpertAnswerActivity.class.getName(),
                    Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
            tabs.findViewById(R.id.relativeLayout1).performClick();
            assertEquals(NewsDetailActivity.class.getName(),
                    Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        } finally {
            banner.put("bannerLink", "");
        }
    }
}
