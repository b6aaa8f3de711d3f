/*
 * Robolectric tests for finding and using hospitals: the hospital picker for registration, for the
 * map and for returning a result; the hospital mini-site and home page; favourites; the Hospital
 * tab; and department detail. The picker's mode follows its starting intent: the map title string
 * as APP_TITLE gives the map list, and the request intent recorded from a caller's
 * startActivityForResult makes it return the tapped hospital. Screens fed by the server get time
 * through Host.run before assertions. One test sets the location system properties to zero and
 * clears them afterwards.
 */
package com.prirator.mm.hospital;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.DetailActivity;
import com.prirator.mm.module.activity.MineHospitalizationActivity;
import com.prirator.mm.module.activity.HosWebsiteActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.HtmlLoadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HospitalsTest {

    /**
     * Calls Host.server() before any test so its setup is done before the hospital lists load.
     */
    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    /**
     * Pops the next intent the activity started, or null. Each call consumes one, so two calls
     * never return the same start.
     */
    private static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Home → 挂号: the picker filters by pinyin initials; a tap opens the hospital's departments. */
    @Test
    public void pickHospitalForRegistration() throws Exception {
        HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class).setup().get();
        Host.run(2000);
        ListView list = (ListView) picker.findViewById(R.id.hospital_select_lv);
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("njsfet");
        // njsfet are pinyin initials. After the filter has had Host time, the first row is
        // 南京示范儿童医院, and tapping it passes code 13107 on to the department selector.
        Host.run(200);
        assertEquals("南京示范儿童医院", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.hos_select_item_title)).getText().toString());
        // The shadow's performItemClick fires the item listener for position 0 without building a
        // row view.
        Shadows.shadowOf(list).performItemClick(0);
        Intent departments = next(picker);
        assertEquals(DepartmentSelectorActivity.class.getName(), departments.getComponent().getClassName());
        assertEquals("13107", departments.getStringExtra("HOSPITAL_CODE"));
    }

    /** Home → 地图: hospitals sorted by distance from my place; a tap opens the route page. */
    @Test
    public void navigateToHospitalOnMap() throws Exception {
        // Passing the map title string as APP_TITLE switches the picker to its map list.
        Intent intent = new Intent().putExtra("APP_TITLE",
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_title_map));
        HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class, intent).setup().get();
        Host.run(2000);
        ListView list = (ListView) picker.findViewById(R.id.hospital_select_lv);
        assertTrue(list.getAdapter().getCount() > 0);
        Shadows.shadowOf(list).performItemClick(0);
        Intent map = next(picker);
        assertEquals(HtmlLoadActivity.class.getName(), map.getComponent().getClassName());
        // Only the prefix is checked, up to and including the origin coordinates, because the rest
        // of the route link depends on the hospital.
        assertTrue(map.getStringExtra("HTML_URL").startsWith("http://api.map.baidu.com/direction?origin=latlng:32.0603,118.7969"));
        HtmlLoadActivity page = Robolectric.buildActivity(HtmlLoadActivity.class, map).setup().get();
        Host.run(300);
        // The right title button on the route page goes back to the hospital picker.
        page.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals(HospitalSelectorActivity.class.getName(), next(page).getComponent().getClassName());
    }

    /** Home → 地图 with no location fix (0, 0): the hospitals are still listed and a toast says I can't be located. */
    @Test
    public void mapListWithoutLocation() throws Exception {
        // Zero latitude and longitude stand for having no position. The finally block clears both
        // properties so later tests are not affected.
        System.setProperty("location.latitude", "0");
        System.setProperty("location.longitude", "0");
        try {
            Intent intent = new Intent().putExtra("APP_TITLE",
                    org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_title_map));
            HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class, intent).setup().get();
            Host.run(2000);
            ListView list = (ListView) picker.findViewById(R.id.hospital_select_lv);
            assertNotNull(list.getAdapter());
            // Data rows beyond the footer are still listed, and the toast asks for location
            // permission and network.
            assertTrue(list.getAdapter().getCount() - list.getFooterViewsCount() > 0);
            assertEquals("无法定位，请尝试开启位置权限和网络！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        }
    }

    /** Hospital intro (mini-site "intro"): detail from the server; register button opens departments. */
    @Test
    public void readHospitalDetail() throws Exception {
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23103").putExtra("HOSPITAL_NAME", "南京示范中医院");
        HtmlLoadActivity site = Robolectric.buildActivity(HtmlLoadActivity.class, intent).setup().get();
        // startAppfunc is what the mini-site's script calls. intro opens DetailActivity, which
        // fetches the hospital detail, and its right button opens departments for the same code.
        site.startAppfunc("intro");
        Intent detailIntent = next(site);
        assertEquals(DetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        Host.run(1500);
        assertEquals("南京市秦淮区杏林路8号", ((TextView) detail.findViewById(R.id.hos_address_text)).getText().toString());
        assertEquals("025-80000003", ((TextView) detail.findViewById(R.id.hos_phone_text)).getText().toString());
        detail.findViewById(R.id.hos_detail_right_btn).performClick();
        assertEquals("23103", next(detail).getStringExtra("HOSPITAL_CODE"));
    }

    /** Mini-site JS functions open the app's screens for the hospital; one not yet open only says so. */
    @Test
    public void miniSiteFunctions() throws Exception {
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23101").putExtra("HOSPITAL_NAME", "南京示范第一医院");
        HtmlLoadActivity site = Robolectric.buildActivity(HtmlLoadActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) site.findViewById(R.id.wvHtml);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("hspCode=23101"));
        site.startAppfunc("register");
        Intent register = next(site);
        assertEquals(DepartmentSelectorActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("23101", register.getStringExtra("HOSPITAL_CODE"));
        // prescription is a known name but not open yet, so it starts nothing and only toasts
        // 暂未开通. An unknown name starts nothing either.
        site.startAppfunc("prescription");
        assertNull(next(site));
        assertEquals("暂未开通", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        site.startAppfunc("unknown");
        assertNull(next(site));
    }

    /** Hospital home grid 住院 opens my hospitalization page with the hospital's URL. */
    @Test
    public void myHospitalizationPage() throws Exception {
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23101").putExtra("HOSPITAL_NAME", "南京示范第一医院");
        HosWebsiteActivity home = Robolectric.buildActivity(HosWebsiteActivity.class, intent).setup().get();
        Host.run(2000);
        java.util.ArrayList<android.view.View> items = new java.util.ArrayList<android.view.View>();
        // Finds the grid item by its visible label and clicks the label's parent, which holds the
        // click handler.
        home.getWindow().getDecorView().findViewsWithText(items, "住院服务", android.view.View.FIND_VIEWS_WITH_TEXT);
        ((android.view.View) items.get(0).getParent()).performClick();
        Intent zy = next(home);
        assertEquals(MineHospitalizationActivity.class.getName(), zy.getComponent().getClassName());
        MineHospitalizationActivity page = Robolectric.buildActivity(MineHospitalizationActivity.class, zy).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.hospitalization_web_view);
        // The hospitalization page loads a path on the server host with the hospital code as
        // hspCode, and titles itself 我的住院.
        assertEquals("http://" + Host.server().getHost() + "/jknj12320wx/zy?hspCode=23101", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("我的住院", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());
    }

    /** A hospital home page: detail from the server, dial, grid item opens its screen. */
    @Test
    public void useHospitalHome() throws Exception {
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23101").putExtra("HOSPITAL_NAME", "南京示范第一医院");
        HosWebsiteActivity home = Robolectric.buildActivity(HosWebsiteActivity.class, intent).setup().get();
        Host.run(2000);
        assertEquals("南京市鼓楼区示范路1号", ((TextView) home.findViewById(R.id.hos_website_address)).getText().toString());
        // The call button starts a dial intent with the hospital's number as a tel: URI, so the
        // user confirms the call in the dialer.
        home.findViewById(R.id.hos_website_call).performClick();
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000001", dial.getDataString());
    }

    /** Favourite a hospital from its home page and take it back. */
    @Test
    public void favouriteHospital() throws Exception {
        Host.signIn();
        // Favouriting needs sign-in, and favorites is cleared so the counts start from zero. The
        // same title button then adds and removes, moving the server count from one to zero.
        Host.server().getState().favorites.clear();
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23103").putExtra("HOSPITAL_NAME", "南京示范中医院");
        HosWebsiteActivity home = Robolectric.buildActivity(HosWebsiteActivity.class, intent).setup().get();
        Host.run(2000);
        home.findViewById(R.id.title_descp_btn).performClick();
        Host.run(1500);
        assertEquals(1, Host.server().getState().favorites.size());
        home.findViewById(R.id.title_descp_btn).performClick();
        Host.run(1500);
        assertEquals(0, Host.server().getState().favorites.size());
        assertEquals("取消收藏成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Hospital tab: filter the list by pinyin, a tap makes it "my hospital" and shows its home in the tab. */
    @Test
    public void pickMyHospitalOnHospitalTab() throws Exception {
        com.prirator.mm.config.AppPreferences.getInstance().setFirstLaunch(true); // the welcome guide was seen
        // With first launch set, the splash's next intent is the main tabs, which is used below to
        // build MainTabActivity.
        Activity splash = Robolectric.buildActivity(com.prirator.mm.module.activity.LoadingActivity.class).setup().get();
        Host.run(4000); // the splash loads the city's hospitals into the local database
        com.prirator.mm.module.activity.MainTabActivity tabs = Robolectric.buildActivity(
                com.prirator.mm.module.activity.MainTabActivity.class, next(splash)).setup().get();
        Host.run(1500);
        tabs.findViewById(R.id.main_tab_hos).performClick();
        Host.run(500);
        ListView list = (ListView) tabs.findViewById(R.id.hospital_select_lv);
        // Five hospitals are stored. xyz matches none, and zyy, the pinyin initials of 中医院,
        // matches only 南京示范中医院.
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        ((EditText) tabs.findViewById(R.id.filter_edit)).setText("xyz");
        Host.run(200);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        ((EditText) tabs.findViewById(R.id.filter_edit)).setText("zyy");
        Host.run(200);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The tap stores code 23103 as my hospital in AppPreferences, and the tab swaps to that
        // hospital's home, title and address.
        Shadows.shadowOf(list).performItemClick(0);
        Host.run(2000);
        assertEquals("23103", com.prirator.mm.config.AppPreferences.getInstance().getHospitalWebsite().get("HOSPITAL_WEBSITE_CODE"));
        assertEquals("南京示范中医院", ((TextView) tabs.findViewById(R.id.act_main_title)).getText().toString());
        assertEquals("南京市秦淮区杏林路8号", ((TextView) tabs.findViewById(R.id.hos_website_address)).getText().toString());
        // 切换医院: back to the list, "my hospital" forgotten
        tabs.findViewById(R.id.act_main_switch_btn).performClick();
        // Switching stores an empty string as the code, and the tab shows the full list of five
        // again.
        Host.run(500);
        assertEquals("", com.prirator.mm.config.AppPreferences.getInstance().getHospitalWebsite().get("HOSPITAL_WEBSITE_CODE"));
        list = (ListView) tabs.findViewById(R.id.hospital_select_lv);
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** Doctor filter → 选择医院: the picker returns the tapped hospital to its caller, which shows it. */
    @Test
    public void pickHospitalForCaller() throws Exception {
        Intent filterIntent = new Intent().putExtra("HOSPITAL_CODE", "23101").putExtra("HOSPITAL_NAME", "南京示范第一医院")
                .putExtra("DEPARTMENT_ID", "1001").putExtra("DEPARTMENT_NAME", "心血管内科");
        com.prirator.mm.module.activity.DoctorFilterActivity filter = Robolectric.buildActivity(
                com.prirator.mm.module.activity.DoctorFilterActivity.class, filterIntent).setup().get();
        // The hospital field starts the picker for a result. Building the picker from the recorded
        // request intent makes it return the hospital instead of opening departments.
        filter.findViewById(R.id.tv_doc_filter_hospital).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = Shadows.shadowOf(filter).getNextStartedActivityForResult();
        HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class, asked.intent).setup().get();
        Host.run(1500);
        ListView list = (ListView) picker.findViewById(R.id.hospital_select_lv);
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("口腔");
        // After filtering by 口腔, the first row is 南京示范口腔医院, and tapping it finishes the picker
        // with RESULT_OK.
        Shadows.shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // receiveResult delivers the picker's result intent to the filter. The filter shows the
        // new hospital and resets the department field to its 选择科室 prompt.
        Shadows.shadowOf(filter).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals("南京示范口腔医院", ((TextView) filter.findViewById(R.id.tv_doc_filter_hospital)).getText().toString());
        assertEquals("选择科室", ((TextView) filter.findViewById(R.id.tv_doc_filter_department)).getText().toString());
    }

    /** The picker's city switch: my located city is marked; choosing another lists that city's hospitals. */
    @Test
    public void switchCityInPicker() throws Exception {
        HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class).setup().get();
        Host.run(1500);
        // The title button loads the city list and shows it in a ListDialog. The loop checks that
        // only 南京 carries the location mark while it looks for the index of 无锡.
        picker.findViewById(R.id.title_descp_btn).performClick();
        Host.run(1500);
        com.prirator.mm.common.view.dialog.ListDialog<?> cities =
                (com.prirator.mm.common.view.dialog.ListDialog<?>) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int wuxi = -1;
        for (int i = 0; i < cities.getItems().size(); i++) {
            com.prirator.mm.entity.City city = (com.prirator.mm.entity.City) cities.getItems().get(i);
            assertEquals("南京".equals(city.getAreaName()), city.isLocation());
            if ("无锡".equals(city.getAreaName())) {
                wuxi = i;
            }
        }
        ListView items = (ListView) cities.findViewById(R.id.listView);
        // Row view, position and id all use the index found for 无锡. Choosing it sets the title to
        // 无锡 and reloads the list with that city's one hospital.
        items.performItemClick(items.getChildAt(wuxi), wuxi, wuxi);
        Host.run(1500);
        assertEquals("无锡", ((TextView) picker.findViewById(R.id.reg_title_right_tx)).getText().toString());
        ListView list = (ListView) picker.findViewById(R.id.hospital_select_lv);
        assertEquals("无锡示范人民医院", ((com.prirator.mm.entity.hosdata.Hos) list.getAdapter().getItem(0)).getHospitalName());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** A department's detail page shows the department the caller hands it. */
    @Test
    public void readDepartmentDetail() throws Exception {
        com.prirator.mm.entity.hosdata.DepDetail dep = new com.prirator.mm.entity.hosdata.DepDetail();
        dep.setDepartmentName("心血管内科");
        dep.setDepartmentDesc("高血压、冠心病的诊治。");
        // The department is passed whole as DEPARTMENT_DATA, so its name and description are read
        // without any Host wait. The right title button finishes the page.
        Intent intent = new Intent().putExtra("DEPARTMENT_NAME", "心血管内科").putExtra("DEPARTMENT_DATA", dep);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("心血管内科", ((TextView) detail.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("心血管内科", ((TextView) detail.findViewById(R.id.tv_departname)).getText().toString());
        assertEquals("高血压、冠心病的诊治。", ((TextView) detail.findViewById(R.id.tv_departcontent)).getText().toString());
        detail.findViewById(R.id.reg_title_right_tx).performClick();
        assertTrue(detail.isFinishing());
    }
}
