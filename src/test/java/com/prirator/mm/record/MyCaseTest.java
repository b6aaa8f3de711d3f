/*
 * Robolectric test of the My cases screen against the shared test server. It seeds two medical
 * records for the signed-in account directly into the server's state and opens the screen. It
 * checks the account holder's name in the header and that the later record is shown first. It then
 * taps the row's swipe-menu delete and checks that both the server's record list and the screen's
 * adapter shrink. The server is started once for the class, so state.records is cleared before
 * seeding.
 */
package com.prirator.mm.record;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.MyCaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Account;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class MyCaseTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /**
     * Builds a record with a fresh server id and fixed department, doctor and advice, appends it
     * to the server's record list, and returns it so the test can later check whether that exact
     * object is gone.
     */
    private static JSONObject record(ServerState state, Account account, String hosName, String time) {
        JSONObject r = new JSONObject();
        r.put("recordId", state.newId("MR"));
        r.put("userId", account.idNo);
        r.put("hosName", hosName);
        r.put("deptName", "心血管内科");
        r.put("docName", "王明");
        r.put("treatmentTime", time);
        r.put("doctorSug", "低盐饮食");
        state.records.add(r);
        return r;
    }

    /** The list shows my records, newest first; the swipe menu's delete removes one on the server too. */
    @Test
    public void listAndDeleteRecords() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        // The server state outlives each test, so without this clear the position and count checks
        // below would also see records left by other tests.
        state.records.clear();
        record(state, account, "南京示范第一医院", "2024-03-02");
        JSONObject newer = record(state, account, "南京示范中医院", "2024-05-10");

        MyCaseActivity activity = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        Host.run(1500);
        assertEquals("张三", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Position 0 is a header, as the final count shows, so position 1 is the first record;
        // finding the 2024-05-10 record there rather than the 2024-03-02 one shows newest-first
        // ordering.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("南京示范中医院", ((TextView) row.findViewById(R.id.textView3)).getText().toString());

        // the swipe menu's only item: 删除
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        Host.run(1500);
        // Only the older record may remain; the newer one, whose row was clicked, must be the one
        // removed.
        assertEquals(1, state.records.size());
        assertEquals(false, state.records.contains(newer));
        assertEquals(2 + 1, list.getAdapter().getCount()); // header, one row, no-data footer
    }
}
