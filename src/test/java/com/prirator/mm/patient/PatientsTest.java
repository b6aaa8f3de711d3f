/*
 * Exercises the 常用就诊人 list, the phone change, and the add-member form under Robolectric against
 * the test server. @Before saves and clears the server's patients and cards, and @After restores
 * them, so each test sees only the members it adds with addPatient. Tests click list rows and
 * swipe-menu buttons, replay each started Intent to build the next screen, and then check toasts,
 * what the list shows and the server's patients list.
 */
package com.prirator.mm.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.AddNewPatientActivity;
import com.prirator.mm.module.activity.CommUsedPatientActivity;
import com.prirator.mm.module.activity.CommUsedPatientDetailActivity;
import com.prirator.mm.module.activity.ResetPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

import java.util.ArrayList;
import java.util.List;

/** Family members: the list from 我的 → 常用就诊人, deleting one, and adding one. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    private final List<JSONObject> keptPatients = new ArrayList<JSONObject>();
    private final List<JSONObject> keptCards = new ArrayList<JSONObject>();

    /** Each test starts with no patients and cards; the server's are put back after it for other tests. */
    @Before
    public void signIn() throws Exception {
        Host.signIn();
        ServerState state = Host.server().getState();
        // The copy and the clear are done while holding state's lock, the same lock addPatient and
        // putBack take.
        synchronized (state) {
            keptPatients.addAll(state.patients);
            keptCards.addAll(state.cards);
            state.patients.clear();
            state.cards.clear();
        }
    }

    @After
    public void putBack() throws Exception {
        ServerState state = Host.server().getState();
        synchronized (state) {
            // Clearing before refilling drops any member a test added.
            state.patients.clear();
            state.patients.addAll(keptPatients);
            state.cards.clear();
            state.cards.addAll(keptCards);
        }
    }

    /**
     * Adds a family member under the holder's id 320102199001011232 and returns the object held in
     * the server list, so changesAPatientsPhone can read the server's edit from it.
     */
    static JSONObject addPatient(String name, String idNo, String phone) throws Exception {
        JSONObject p = new JSONObject();
        p.put("oprUserId", "320102199001011232");
        p.put("patientName", name);
        p.put("patientID", idNo);
        p.put("patientPhoneNum", phone);
        p.put("guarderIdNo", "");
        ServerState state = Host.server().getState();
        synchronized (state) {
            state.patients.add(p);
        }
        return p;
    }

    private static ListView list(CommUsedPatientActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_common_userd_patient);
    }

    @Test
    public void listsPatientsAndDeletesOne() throws Exception {
        addPatient("李四", "320102198502021231", "13900000001");
        CommUsedPatientActivity screen = Robolectric.buildActivity(CommUsedPatientActivity.class,
                new Intent()).setup().get();
        Host.run(1500);
        ListView list = list(screen);
        // the holder and the added member, then the tips footer
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        // Row 1 is the added member, and row 0 is the holder.
        View row = list.getChildAt(1);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_patient_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_common_userd_patient_add_patient).getVisibility());

        // swipe menu of the row: edit, delete
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(1).performClick();
        Host.run(1500);
        // The member's delete empties the server list.
        assertTrue(Host.server().getState().patients.isEmpty());
        assertEquals(1, list.getCount() - list.getFooterViewsCount());

        // the holder himself can't be deleted
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        Host.run(1500);
        // The same delete on the holder's row is refused with this toast.
        assertEquals("不能修改或删除本人", ShadowToast.getTextOfLatestToast());

        // a tap on a member opens its detail
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the holder's row, the only one left, opens the patient detail.
        Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CommUsedPatientDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void changesAPatientsPhone() throws Exception {
        JSONObject patient = addPatient("李四", "320102198502021231", "13900000001");
        CommUsedPatientActivity screen = Robolectric.buildActivity(CommUsedPatientActivity.class,
                new Intent()).setup().get();
        Host.run(1500);
        // swipe menu of the member's row: edit opens the phone reset
        ((ViewGroup) ((ViewGroup) list(screen).getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        // The edit button in the member's swipe menu opens ResetPhoneActivity, built here from the
        // started Intent.
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        ResetPhoneActivity reset = Robolectric.buildActivity(ResetPhoneActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone_reset_new_phone)).setText("13900000002");
        reset.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server changed the phone in the very object addPatient returned.
        assertEquals("13900000002", patient.getString("patientPhoneNum"));
    }

    @Test
    public void addsAPatient() throws Exception {
        // The controller is kept so that the list can be paused and resumed later, as it would be
        // on returning from the form.
        ActivityController<CommUsedPatientActivity> controller = Robolectric.buildActivity(
                CommUsedPatientActivity.class, new Intent()).setup();
        CommUsedPatientActivity screen = controller.get();
        Host.run(1500);
        screen.findViewById(R.id.tv_common_userd_patient_add_patient).performClick();
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(AddNewPatientActivity.class.getName(), intent.getComponent().getClassName());
        AddNewPatientActivity add = Robolectric.buildActivity(AddNewPatientActivity.class, intent).setup().get();

        // a name that is not Chinese is refused before anything is sent
        ((EditText) add.findViewById(R.id.et_add_patient_name)).setText("Li");
        ((EditText) add.findViewById(R.id.et_add_patient_id_no)).setText("320102198502021231");
        ((EditText) add.findViewById(R.id.et_add_patient_phone)).setText("13900000001");
        add.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1000);
        // The non-Chinese name is refused, so no patient is stored on the server.
        assertTrue(Host.server().getState().patients.isEmpty());

        ((EditText) add.findViewById(R.id.et_add_patient_name)).setText("李四");
        add.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // With the name corrected, the same form saves, shows 添加成功 and finishes.
        assertEquals(1, Host.server().getState().patients.size());

        // back on the list, it reloads
        controller.pause().resume();
        // Resuming makes the list reload, after which it holds the holder and the new member.
        Host.run(1500);
        assertNotNull(list(screen).getChildAt(1));
        assertEquals(2, list(screen).getCount() - list(screen).getFooterViewsCount());
    }
}
