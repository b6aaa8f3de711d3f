package com.prirator.mm.a19;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.SpecDepListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Home → 更多 speciality departments: pick one, see the hospital offering it, book there. */
@RunWith(RobolectricTestRunner.class)
public class SpecialityDepartmentsTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    @Test
    public void picksASpecialityAndOpensItsHospitalsDepartments() throws Exception {
        SpecDepListActivity list = Robolectric.buildActivity(SpecDepListActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("消化", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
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
        assertEquals(4, ((ListView) departments.findViewById(R.id.dep_select_lv)).getAdapter().getCount());
    }
}
