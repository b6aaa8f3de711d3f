/*
 * Runs the search screens against the shared test server. Each test signs in, builds a search
 * page, and types a keyword through submit. It then reads the doctor, hospital, history and
 * hot-word views the page fills. Hot words live in the server state's searchWords maps: "0" holds
 * doctor words and "1" holds hospital words. Several tests remove the words they add so that later
 * tests see the counts they expect. The related-result pages are opened directly, with the keyword
 * in the "text" extra.
 */
package com.prirator.mm.search;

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
import com.prirator.mm.common.util.Md5Util;
import com.prirator.mm.module.activity.LoginActivity;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.module.activity.SearchDocActivity;
import com.prirator.mm.module.activity.SearchHosActivity;
import com.prirator.mm.module.activity.HosWebsiteActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.Account;

/** Search from the home page's search bar: keyword, results, history, hot words, related lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Host.server() is called once before any test runs. All tests below share its state, which is
     * why several of them undo their changes in finally blocks.
     */
    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    /**
     * Types the text and fires the keyboard's search action on the input, the same route as
     * pressing search on the soft keyboard. It then calls Host.run(1500) so the page's answer can
     * be in its lists before the caller reads them.
     */
    private static void submit(SearchActivity2 page, String text) throws Exception {
        EditText input = (EditText) page.findViewById(R.id.search_et);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.run(1500);
    }

    @Test
    public void searchesDoctorsByKeywordAndKeepsHistory() throws Exception {
        // Signs in first, because this test checks that the keyword lands in the signed-in user's
        // search history.
        Host.signIn();
        SearchActivity2 page = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        submit(page, "心血管");
        ListView doctors = (ListView) page.findViewById(R.id.listView2);
        assertEquals(2, doctors.getAdapter().getCount());
        // getView(0, null, doctors) builds row 0 fresh from the adapter. The check therefore does
        // not depend on the ListView having laid out any rows.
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
        // hasText only proves that at least one tag matches. The loop below counts every tag, so a
        // duplicated hot word makes the test fail with shown equal to 2.
        ViewGroupCheck.assertHasText(again.findViewById(R.id.fl_hot_search_tags), "心血管");
        ViewGroup tags = (ViewGroup) again.findViewById(R.id.fl_hot_search_tags);
        int shown = 0;
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Every tag child is cast to TextView, so the tag area must hold nothing but text
            // views.
            shown += "心血管".equals(((TextView) tags.getChildAt(i)).getText().toString()) ? 1 : 0;
        }
        assertEquals(1, shown);

        // an empty search only says so
        submit(page, "  ");
        // Input of only spaces is treated as empty. The caller checks the toast and nothing else.
        assertEquals("请输入非空内容", ShadowToast.getTextOfLatestToast());
    }

    /** Two users search 骨科 on this phone, one after the other: it stays in the first one's history too. */
    @Test
    public void theSameKeywordStaysInEachUsersHistory() throws Exception {
        // The second account may already be in the shared server state from an earlier test, so it
        // is created and added only when the lookup returns null.
        Account other = Host.server().getState().accountByLogin("13900000000");
        if (other == null) {
            other = new Account();
            other.name = "李四";
            other.idNo = "320102199202022222";
            other.phone = other.accountNo = "13900000000";
            // The server stores the MD5 of the shared test password. The login form below types
            // the plain Host.PASSWORD.
            other.password = Md5Util.md5(Host.PASSWORD);
            Host.server().getState().accounts.add(other);
        }
        Host.signIn();
        SearchActivity2 first = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        submit(first, "骨科");
        // The switch to the second user goes through the real login screen rather than
        // Host.signIn, so the app's own login path runs before the second search.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(other.phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(Host.PASSWORD);
        login.findViewById(R.id.btn_login_confirm).performClick();
        Host.run(1500);
        SearchActivity2 second = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        submit(second, "骨科");

        // Back as the default user, the history must list the keyword exactly once: the other
        // user's identical search neither removed it nor added a second row.
        Host.signIn();
        SearchActivity2 page = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        ListView history = (ListView) page.findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("骨科", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.content))
                .getText().toString());
        // Clears the keyword from both hot-word kinds so that later tests counting hot words are
        // unaffected. This runs only if the assertions above pass.
        Host.server().getState().searchWords.get("0").remove("骨科");
        Host.server().getState().searchWords.get("1").remove("骨科");
    }

    /** Eleven hot words: the tag area is measured tall enough for every row of tags (five a row). */
    @Test
    public void hotWordTagsAllFitTheirArea() throws Exception {
        Host.signIn();
        // the server answers at most ten words per kind: six doctor words, five hospital words
        Map<String, Integer> doctorWords = Host.server().getState().searchWords.get("0");
        Map<String, Integer> hospitalWords = Host.server().getState().searchWords.get("1");
        // The real counts are copied before the maps are cleared. The finally block puts them
        // back, so the eleven made-up words never reach other tests.
        Map<String, Integer> doctorSaved = new HashMap<String, Integer>(doctorWords);
        Map<String, Integer> hospitalSaved = new HashMap<String, Integer>(hospitalWords);
        doctorWords.clear();
        hospitalWords.clear();
        // Indexes 0 to 5 go to the doctor words (six) and indexes 6 to 10 go to the hospital words
        // (five), giving eleven tags in all.
        for (int i = 0; i < 11; i++) {
            (i < 6 ? doctorWords : hospitalWords).put("词" + i, 1);
        }
        try {
            SearchActivity2 page = Robolectric.buildActivity(SearchActivity2.class).setup().get();
            Host.run(1500);
            ViewGroup tags = (ViewGroup) page.findViewById(R.id.fl_hot_search_tags);
            assertEquals(11, tags.getChildCount());
            // Child 10 is the last of the eleven tags. With five a row it starts the third row,
            // and its bottom must not pass the measured height of the area.
            assertTrue(tags.getChildAt(10).getBottom() <= tags.getHeight());
            // with side padding, an exact width is reported whole
            tags.setPadding(20, 0, 20, 0);
            // An EXACTLY spec of 300 with 20 padding on each side must still be reported as 300,
            // not as 260 or 340.
            tags.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(300, tags.getMeasuredWidth());
        } finally {
            doctorWords.clear();
            doctorWords.putAll(doctorSaved);
            hospitalWords.clear();
            hospitalWords.putAll(hospitalSaved);
        }
    }

    @Test
    public void findsAHospitalByItsPinyin() throws Exception {
        Host.signIn();
        SearchActivity2 page = Robolectric.buildActivity(SearchActivity2.class).setup().get();
        Host.run(1000);
        try {
            // Submitting records the keyword among the doctor words ("0"), so the finally block
            // removes it even when an assertion fails.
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
        // The keyword reaches SearchHosActivity only through the "text" extra; no search page is
        // involved.
        Intent intent = new Intent().putExtra("text", "南京示范");
        SearchHosActivity page = Robolectric.buildActivity(SearchHosActivity.class, intent).setup().get();
        Host.run(1500);
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Footer views are counted by the adapter, so they are subtracted to leave only the five
        // hospital rows.
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Clicking row 0 must start HosWebsiteActivity carrying that hospital's name in
        // HOSPITAL_NAME, which begins with the searched keyword.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(HosWebsiteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("HOSPITAL_NAME").startsWith("南京示范"));

        // The doctor page works the same way: the keyword in "text" should yield one doctor row
        // besides the footers.
        SearchDocActivity docs = Robolectric.buildActivity(SearchDocActivity.class,
                new Intent().putExtra("text", "王明")).setup().get();
        Host.run(1500);
        ListView docList = (ListView) docs.findViewById(R.id.listView);
        assertEquals(1, docList.getAdapter().getCount() - docList.getFooterViewsCount());
    }
}
