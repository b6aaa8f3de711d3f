package com.prirator.mm.a19;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.SmartGuideActivity;
import com.prirator.mm.module.activity.SymptomsGuideListActivity;
import com.prirator.mm.module.activity.SymptomsGuideResultActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Home → 智能导诊: tap the body map, pick a symptom, see the department and the hospitals offering it. */
@RunWith(RobolectricTestRunner.class)
public class SymptomsGuideTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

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
        assertEquals("胸部", listIntent.getStringExtra("disease_bodyName"));

        SymptomsGuideListActivity list = Robolectric.buildActivity(SymptomsGuideListActivity.class, listIntent).setup().get();
        ListView children = (ListView) list.findViewById(R.id.child_listview);
        assertEquals(2, children.getAdapter().getCount());
        assertEquals("胸闷心慌", text(children.getAdapter().getView(0, null, children), R.id.disease_child_name));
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
}
