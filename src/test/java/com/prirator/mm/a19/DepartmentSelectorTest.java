package com.prirator.mm.a19;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.view.sortlistview.ClearEditText;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A hospital's departments: search, filter by big department, and hand one back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSelectorTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    private static Intent hospital(String code) {
        Intent intent = new Intent();
        intent.putExtra("HOSPITAL_NAME", "南京示范第一医院");
        intent.putExtra("HOSPITAL_CODE", code);
        return intent;
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.dep_select_item_title))
                .getText().toString();
    }

    @Test
    public void searchesFiltersAndReturnsADepartment() throws Exception {
        // as the hospital grid's 预约挂号 opens it, for a department handed back (request 44)
        Intent intent = hospital("23101").setClass(RuntimeEnvironment.getApplication(),
                DepartmentSelectorActivity.class);
        intent.putExtra("NEED_DEPARTINFO ", "NEED_DEPARTINFO ");
        DepartmentSelectorActivity page = Robolectric.buildActivity(DepartmentSelectorActivity.class, intent).setup().get();
        Host.run(1500);
        ListView list = (ListView) page.findViewById(R.id.dep_select_lv);
        assertEquals(4, list.getAdapter().getCount());

        ((ClearEditText) page.findViewById(R.id.filter_edit)).setText("xiaohua");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("消化内科", name(list, 0));

        page.findViewById(R.id.right_title_img_btn).performClick();
        ListView parents = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_lv);
        assertEquals(3, parents.getAdapter().getCount()); // 全部, 内科, 外科
        assertEquals("外科", ((TextView) parents.getAdapter().getView(2, null, parents)
                .findViewById(R.id.title_tv_left)).getText().toString());
        parents.performItemClick(null, 2, 2);
        Host.run(300);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("骨科", name(list, 0));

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
        assertEquals("医院不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) page.findViewById(R.id.dep_select_lv)).getAdapter());
        page.findViewById(R.id.right_title_img_btn).performClick();
        assertEquals("没有大科室可获取", ShadowToast.getTextOfLatestToast());
    }
}
