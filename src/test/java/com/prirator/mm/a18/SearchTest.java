package com.prirator.mm.a18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.module.activity.SearchDocActivity;
import com.prirator.mm.module.activity.SearchHosActivity;
import com.prirator.mm.module.activity.HosWebsiteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Search from the home page's search bar: keyword, results, history, hot words, related lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    private static void submit(SearchActivity2 page, String text) throws Exception {
        EditText input = (EditText) page.findViewById(R.id.search_et);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.run(1500);
    }

    @Test
    public void searchesDoctorsByKeywordAndKeepsHistory() throws Exception {
        Host.signIn();
        SearchActivity2 page = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        submit(page, "心血管");
        ListView doctors = (ListView) page.findViewById(R.id.listView2);
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals("王明", ((TextView) doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.tv_doc_name))
                .getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.linearLayout1).getVisibility());

        // back to the empty input: the keyword is now in the history
        page.findViewById(R.id.tv_cancel).performClick();
        Host.run(1500);
        ListView history = (ListView) page.findViewById(R.id.listView);
        assertEquals("心血管", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.content))
                .getText().toString());
        // the next search page shows it among the hot words, once (it found doctors, no hospitals)
        SearchActivity2 again = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1500);
        ViewGroupCheck.assertHasText(again.findViewById(R.id.fl_hot_search_tags), "心血管");
        ViewGroup tags = (ViewGroup) again.findViewById(R.id.fl_hot_search_tags);
        int shown = 0;
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown += "心血管".equals(((TextView) tags.getChildAt(i)).getText().toString()) ? 1 : 0;
        }
        assertEquals(1, shown);

        // an empty search only says so
        submit(page, "  ");
        assertEquals("请输入非空内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsAHospitalByItsPinyin() throws Exception {
        Host.signIn();
        SearchActivity2 page = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        try {
            submit(page, "wuxi");
            ListView hospitals = (ListView) page.findViewById(R.id.listView1);
            assertEquals(1, hospitals.getAdapter().getCount());
            assertEquals("无锡示范人民医院", ((TextView) hospitals.getAdapter().getView(0, null, hospitals)
                    .findViewById(R.id.hos_select_item_title)).getText().toString());
        } finally {
            Host.server().getState().searchWords.get("0").remove("wuxi");
        }
    }

    @Test
    public void showsAllRelatedHospitalsForAKeyword() throws Exception {
        Host.signIn();
        Intent intent = new Intent().putExtra("text", "南京示范");
        SearchHosActivity page = Robolectric.buildActivity(SearchHosActivity.class, intent).setup().get();
        Host.run(1500);
        ListView list = (ListView) page.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(HosWebsiteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("HOSPITAL_NAME").startsWith("南京示范"));

        SearchDocActivity docs = Robolectric.buildActivity(SearchDocActivity.class,
                new Intent().putExtra("text", "王明")).setup().get();
        Host.run(1500);
        ListView docList = (ListView) docs.findViewById(R.id.listView);
        assertEquals(1, docList.getAdapter().getCount() - docList.getFooterViewsCount());
    }
}
