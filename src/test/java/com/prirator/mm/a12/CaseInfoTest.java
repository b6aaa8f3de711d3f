package com.prirator.mm.a12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.CaseInfoActivity;
import com.prirator.mm.module.activity.MyCaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class CaseInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** Opens the editor as My cases' "+" does. */
    private static CaseInfoActivity openNewCase() throws Exception {
        MyCaseActivity list = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        Host.run(1000);
        list.findViewById(R.id.title_descp_btn).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CaseInfoActivity.class, intent).setup().get();
    }

    private static void type(CaseInfoActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A new case: visit fields typed, date from the date dialog, complaint from its dialog; saved on the server. */
    @Test
    public void createCase() throws Exception {
        Host.signIn();
        ServerState state = Host.server().getState();
        state.records.clear();
        CaseInfoActivity activity = openNewCase();
        type(activity, R.id.textView2, "南京示范第一医院");
        type(activity, R.id.textView3, "心血管内科");
        type(activity, R.id.textView4, "王明");
        activity.findViewById(R.id.textView5).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        date.findViewById(R.id.textView3).performClick();
        activity.findViewById(R.id.textView7).performClick();
        Dialog complaint = ShadowDialog.getLatestDialog();
        ((EditText) complaint.findViewById(R.id.editText1)).setText("胸闷气短一周，活动后加重");
        complaint.findViewById(R.id.textView3).performClick();

        activity.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, state.records.size());
        JSONObject saved = state.records.get(0);
        assertEquals("南京示范第一医院", saved.getString("hosName"));
        assertEquals("王明", saved.getString("docName"));
        assertEquals("胸闷气短一周，活动后加重", saved.getString("illnessComplain"));
        assertTrue(saved.getString("treatmentTime").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(CaseInfoActivity.requestCode, Shadows.shadowOf(activity).getResultCode());
    }

    /** The editor checks the visit fields in order before anything is sent. */
    @Test
    public void missingFieldsAreRefused() throws Exception {
        Host.signIn();
        ServerState state = Host.server().getState();
        state.records.clear();
        CaseInfoActivity activity = openNewCase();
        activity.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("请填写医院", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.textView2, "南京示范第一医院");
        type(activity, R.id.textView3, "心血管内科");
        type(activity, R.id.textView4, "王明");
        ((TextView) activity.findViewById(R.id.textView5)).setText("2024-03-02");
        ((TextView) activity.findViewById(R.id.textView7)).setText("胸闷");
        activity.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("病情主诉不能少于10字", ShadowToast.getTextOfLatestToast());
        Host.run(500);
        assertEquals(0, state.records.size());
    }
}
