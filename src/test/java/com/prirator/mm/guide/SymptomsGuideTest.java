/*
 * Robolectric tests for the symptom guide, the hospital's department selector and the speciality
 * department list, run against the server reached through Host. Body-map taps are sent as
 * synthetic touch events. Each started intent is taken from the shadow activity and given to
 * Robolectric to build the next screen, so a chain of screens is checked without a real back
 * stack. Server-fed lists are counted only after Host has run, and search and filtering are
 * checked through the adapter count after each change.
 */
package com.prirator.mm.guide;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.view.sortlistview.ClearEditText;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.SmartGuideActivity;
import com.prirator.mm.module.activity.SpecDepListActivity;
import com.prirator.mm.module.activity.SymptomsGuideListActivity;
import com.prirator.mm.module.activity.SymptomsGuideResultActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home → 智能导诊: tap the body map, pick a symptom, see the department and the hospitals offering it;
 * a hospital's departments: search, filter by big department, hand one back to the caller;
 * Home → 更多 speciality departments: the hospital offering one, and its departments.
 */
@RunWith(RobolectricTestRunner.class)
public class SymptomsGuideTest {

    /**
     * Calls Host.server() before the first test so its setup is done when the guide screens load
     * their data.
     */
    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    /**
     * Sends a down event and then an up event at the same point 50 ms apart, the pair a tap
     * produces. Coordinates are in the view's own pixels.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tapsTheChestAndFindsADepartmentAndItsHospitals() throws Exception {
        Host.signIn();
        SmartGuideActivity guide = Robolectric.buildActivity(SmartGuideActivity.class).setup().get();
        Host.run(500);
        View body = guide.findViewById(R.id.body);
        // the chest of the man's front figure, a fifth of the way down
        tap(body, body.getWidth() / 2f, body.getHeight() * 0.3f);
        Intent listIntent = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(SymptomsGuideListActivity.class.getName(), listIntent.getComponent().getClassName());
        // The body part's name reaches the symptom list through the disease_bodyName extra.
        assertEquals("胸部", listIntent.getStringExtra("disease_bodyName"));

        SymptomsGuideListActivity list = Robolectric.buildActivity(SymptomsGuideListActivity.class, listIntent).setup().get();
        ListView children = (ListView) list.findViewById(R.id.child_listview);
        assertEquals(2, children.getAdapter().getCount());
        assertEquals("胸闷心慌", text(children.getAdapter().getView(0, null, children), R.id.disease_child_name));
        // Tapping the first symptom starts the result screen, which fetches the department and the
        // hospitals offering it, hence the wait before reading them.
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        Intent resultIntent = Shadows.shadowOf(list).getNextStartedActivity();

        SymptomsGuideResultActivity result = Robolectric.buildActivity(SymptomsGuideResultActivity.class, resultIntent)
                .setup().get();
        Host.run(1500);
        assertEquals("心血管内科", ((TextView) result.findViewById(R.id.sym_res_dep_tx)).getText().toString());
        ListView hospitals = (ListView) result.findViewById(R.id.lv_speclinic);
        assertEquals(1, hospitals.getAdapter().getCount());
        assertEquals("南京示范第一医院", text(hospitals.getAdapter().getView(0, null, hospitals), R.id.hosname));
    }

    /** Tapping the arm, a part with no symptoms of its own, lists the common symptoms (常见), as choosing 常见 does. */
    @Test
    public void tapsTheArmAndSeesTheCommonSymptoms() throws Exception {
        SmartGuideActivity guide = Robolectric.buildActivity(SmartGuideActivity.class).setup().get();
        Host.run(500);
        View body = guide.findViewById(R.id.body);
        tap(body, body.getWidth() * 0.15f, body.getHeight() * 0.375f); // the man's arm
        Intent listIntent = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals("上肢", listIntent.getStringExtra("disease_bodyName"));

        SymptomsGuideListActivity list = Robolectric.buildActivity(SymptomsGuideListActivity.class, listIntent).setup().get();
        ListView children = (ListView) list.findViewById(R.id.child_listview);
        assertEquals(5, children.getAdapter().getCount()); // the man's five common symptoms
        ListView groups = (ListView) list.findViewById(R.id.group_listview);
        // A null view still reaches the item listener. Position 0 is the 常见 group, which keeps the
        // same five entries already shown for the arm.
        groups.performItemClick(null, 0, 0); // 常见
        assertEquals(5, children.getAdapter().getCount());
    }

    /**
     * Builds the hospital extras the department selector reads; the name is fixed and only the
     * code varies between tests.
     */
    private static Intent hospital(String code) {
        Intent intent = new Intent();
        intent.putExtra("HOSPITAL_NAME", "南京示范第一医院");
        intent.putExtra("HOSPITAL_CODE", code);
        return intent;
    }

    /**
     * Reads a department row's title by having the adapter build that row's view.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.dep_select_item_title))
                .getText().toString();
    }

    @Test
    public void searchesFiltersAndReturnsADepartment() throws Exception {
        // as the hospital grid's 预约挂号 opens it, for a department handed back (request 44)
        Intent intent = hospital("23101").setClass(RuntimeEnvironment.getApplication(),
                DepartmentSelectorActivity.class);
        // The presence of this extra makes the selector hand the chosen department back to its
        // caller, which is checked below as result code 444.
        intent.putExtra("NEED_DEPARTINFO ", "NEED_DEPARTINFO ");
        DepartmentSelectorActivity page = Robolectric.buildActivity(DepartmentSelectorActivity.class, intent).setup().get();
        Host.run(1500);
        ListView list = (ListView) page.findViewById(R.id.dep_select_lv);
        assertEquals(4, list.getAdapter().getCount());

        ((ClearEditText) page.findViewById(R.id.filter_edit)).setText("xiaohua");
        // The filter matches pinyin, so xiaohua leaves one department, 消化内科.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("消化内科", name(list, 0));

        // The title button opens a dialog of big departments, with 全部 first. Choosing row 2, 外科,
        // narrows the list to two surgical departments with 骨科 first.
        page.findViewById(R.id.right_title_img_btn).performClick();
        ListView parents = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_lv);
        assertEquals(3, parents.getAdapter().getCount()); // 全部, 内科, 外科
        assertEquals("外科", ((TextView) parents.getAdapter().getView(2, null, parents)
                .findViewById(R.id.title_tv_left)).getText().toString());
        parents.performItemClick(null, 2, 2);
        Host.run(300);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("骨科", name(list, 0));

        // In return mode, choosing a department sets result 444 and puts its id in DEPARTMENT_ID.
        list.performItemClick(null, 0, 0);
        assertEquals(444, Shadows.shadowOf(page).getResultCode());
        assertEquals("2002", Shadows.shadowOf(page).getResultIntent().getStringExtra("DEPARTMENT_ID"));
    }

    @Test
    public void anUnknownHospitalShowsTheServersAnswer() throws Exception {
        Intent intent = hospital("99999").setClass(RuntimeEnvironment.getApplication(),
                DepartmentSelectorActivity.class);
        DepartmentSelectorActivity page = Robolectric.buildActivity(DepartmentSelectorActivity.class, intent).setup().get();
        Host.run(1500);
        // The server's answer for an unknown code is shown as a toast, and the list never gets an
        // adapter. The big-department button then has nothing to show and only toasts.
        assertEquals("医院不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) page.findViewById(R.id.dep_select_lv)).getAdapter());
        page.findViewById(R.id.right_title_img_btn).performClick();
        assertEquals("没有大科室可获取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksASpecialityAndOpensItsHospitalsDepartments() throws Exception {
        SpecDepListActivity list = Robolectric.buildActivity(SpecDepListActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv);
        // The grid is filled without any server wait: six specialities, with 消化 at index 1.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("消化", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
        // Choosing a speciality looks up the hospital offering it and shows it in a dialog. The
        // dialog's button opens the department selector with department id 1002.
        grid.performItemClick(null, 1, 1);
        Host.run(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("南京示范第一医院", ((TextView) dialog.findViewById(R.id.spec_dep_hos_name)).getText().toString());
        assertEquals("消化", ((TextView) dialog.findViewById(R.id.spec_dep_name)).getText().toString());
        dialog.findViewById(R.id.spec_dep_res_btn).performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DepartmentSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("DEPARTMENT_ID"));

        DepartmentSelectorActivity departments = Robolectric.buildActivity(DepartmentSelectorActivity.class, next)
                .setup().get();
        Host.run(1500);
        assertEquals("南京示范第一医院", ((TextView) departments.findViewById(R.id.tv_title_name)).getText().toString());
        // The selector built from that intent titles itself with the hospital name and loads four
        // departments.
        assertEquals(4, ((ListView) departments.findViewById(R.id.dep_select_lv)).getAdapter().getCount());
    }
}
