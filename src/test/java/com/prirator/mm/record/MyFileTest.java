/*
 * Robolectric test of the health file reached from My cases. It clears the server's stored health
 * files and opens My cases. It replays the intent started by tapping textView3 into the file
 * screen, switches to the history tab, types a history into the first item's dialog and confirms
 * it, then saves from the title bar. Finally it checks the success toast and reads the stored file
 * back from the server, keyed by the account's id number in upper case.
 */
package com.prirator.mm.record;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.MyCaseActivity;
import com.prirator.mm.module.activity.MyFileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Account;

@RunWith(RobolectricTestRunner.class)
public class MyFileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** From My cases' 健康档案: a history typed on the 病史 tab is saved in the user's health file. */
    @Test
    public void keepHealthFile() throws Exception {
        Account account = Host.signIn();
        // Clearing recordFiles means the later lookup can only find a file written by this save,
        // not one left by an earlier test.
        Host.server().getState().recordFiles.clear();
        MyCaseActivity cases = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        Host.run(500);
        cases.findViewById(R.id.textView3).performClick();
        // Robolectric records started activities without launching them, so the intent is fetched
        // here and replayed into a new MyFileActivity.
        Intent intent = Shadows.shadowOf(cases).getNextStartedActivity();
        MyFileActivity file = Robolectric.buildActivity(MyFileActivity.class, intent).setup().get();
        Host.run(1000);
        file.findViewById(R.id.my_file_tab_history).performClick();
        Host.run(1000);
        ListView rows = (ListView) file.findViewById(R.id.my_file_lv);
        View first = rows.getAdapter().getView(0, null, rows);
        // The list row is built through the adapter and its main area is clicked, which shows the
        // input dialog that getLatestDialog returns next.
        first.findViewById(R.id.my_file_item_main_rl).performClick(); // 既往病史
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText1)).setText("高血压");
        input.findViewById(R.id.textView3).performClick();

        file.findViewById(R.id.right_title_rl).performClick();
        Host.run(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The lookup key is the upper-cased idNo, so saved is non-null only if the server stored
        // the file under that casing.
        JSONObject saved = Host.server().getState().recordFiles.get(account.idNo.toUpperCase());
        assertEquals("高血压", saved.getString("medicalHistory"));
    }
}
