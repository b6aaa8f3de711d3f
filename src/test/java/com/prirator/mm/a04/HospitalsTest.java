package com.prirator.mm.a04;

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

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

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
        Host.run(200);
        assertEquals("南京示范儿童医院", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.hos_select_item_title)).getText().toString());
        Shadows.shadowOf(list).performItemClick(0);
        Intent departments = next(picker);
        assertEquals(DepartmentSelectorActivity.class.getName(), departments.getComponent().getClassName());
        assertEquals("13107", departments.getStringExtra("HOSPITAL_CODE"));
    }

    /** Home → 地图: hospitals sorted by distance from my place; a tap opens the route page. */
    @Test
    public void navigateToHospitalOnMap() throws Exception {
        Intent intent = new Intent().putExtra("APP_TITLE",
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_title_map));
        HospitalSelectorActivity picker = Robolectric.buildActivity(HospitalSelectorActivity.class, intent).setup().get();
        Host.run(2000);
        ListView list = (ListView) picker.findViewById(R.id.hospital_select_lv);
        assertTrue(list.getAdapter().getCount() > 0);
        Shadows.shadowOf(list).performItemClick(0);
        Intent map = next(picker);
        assertEquals(HtmlLoadActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringExtra("HTML_URL").startsWith("http://api.map.baidu.com/direction?origin=latlng:32.0603,118.7969"));
        HtmlLoadActivity page = Robolectric.buildActivity(HtmlLoadActivity.class, map).setup().get();
        Host.run(300);
        page.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals(HospitalSelectorActivity.class.getName(), next(page).getComponent().getClassName());
    }

    /** Hospital intro (mini-site "intro"): detail from the server; register button opens departments. */
    @Test
    public void readHospitalDetail() throws Exception {
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23103").putExtra("HOSPITAL_NAME", "南京示范中医院");
        HtmlLoadActivity site = Robolectric.buildActivity(HtmlLoadActivity.class, intent).setup().get();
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
        site.startAppfunc("prescription");
        assertNull(next(site));
        assertEquals("暂未开通", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Hospital home grid 住院 opens my hospitalization page with the hospital's URL. */
    @Test
    public void myHospitalizationPage() throws Exception {
        Intent intent = new Intent().putExtra("HTML_URL", "http://127.0.0.1/zy?hos=23101");
        MineHospitalizationActivity page = Robolectric.buildActivity(MineHospitalizationActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.hospitalization_web_view);
        assertEquals("http://127.0.0.1/zy?hos=23101", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("我的住院", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());
    }

    /** About/agreement pages load the page the caller names. */
    @Test
    public void agreementPage() throws Exception {
        Intent intent = new Intent().putExtra("APP_TITLE",
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_title_agreement))
                .putExtra("HTML_URL", "file:///android_asset/agreement.html");
        HtmlLoadActivity page = Robolectric.buildActivity(HtmlLoadActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.wvHtml);
        assertEquals("file:///android_asset/agreement.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** A hospital home page: detail from the server, dial, grid item opens its screen. */
    @Test
    public void useHospitalHome() throws Exception {
        Intent intent = new Intent().putExtra("HOSPITAL_CODE", "23101").putExtra("HOSPITAL_NAME", "南京示范第一医院");
        HosWebsiteActivity home = Robolectric.buildActivity(HosWebsiteActivity.class, intent).setup().get();
        Host.run(2000);
        assertEquals("南京市鼓楼区示范路1号", ((TextView) home.findViewById(R.id.hos_website_address)).getText().toString());
        home.findViewById(R.id.hos_website_call).performClick();
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000001", dial.getDataString());
    }

    /** Favourite a hospital from its home page and take it back. */
    @Test
    public void favouriteHospital() throws Exception {
        Host.signIn();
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
}
