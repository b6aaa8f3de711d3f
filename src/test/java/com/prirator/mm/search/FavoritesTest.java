/*
 * Robolectric tests of the favourites screen. Each test signs in, seeds the server state's
 * favorites or collections for that account, and opens MyFavoriteActivity on a ViewPager tab. It
 * then removes one entry and checks the toast, the list and the server state. Favourite rows use
 * typeId 1 for hospitals and 0 for doctors, and list counts subtract only footer views.
 */
package com.prirator.mm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.MyFavoriteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.ServerState;

/** Mine → 我的收藏: favourite doctors, hospitals and collected articles, each removable. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    private static JSONObject favorite(Account account, String typeId, String hospitalCode, String departmentId,
            String expertId) {
        JSONObject row = new JSONObject();
        // oprUserId ties the row to the signed-in account's idNo. Every field is set, even when
        // empty, as the hospital rows pass an empty department and expert.
        row.put("oprUserId", account.idNo);
        row.put("typeId", typeId);
        row.put("hospitalCode", hospitalCode);
        row.put("departmentId", departmentId);
        row.put("expertId", expertId);
        return row;
    }

    private static MyFavoriteActivity openTab(int tab) throws Exception {
        // The page is set up and run first, then the tab is switched and run again so its list can
        // load. Tab 0 is used for doctors, 1 for hospitals and 2 for articles.
        MyFavoriteActivity page = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        Host.run(1000);
        ((ViewPager) page.findViewById(R.id.my_favourite_vp)).setCurrentItem(tab);
        Host.run(1500);
        return page;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter on every call. Clicks on it go through the
        // listeners the adapter sets on that view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void removesAFavouriteHospital() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        // Cleared first, so only the two seeded hospitals are listed.
        state.favorites.clear();
        state.favorites.add(favorite(account, "1", "23101", "", ""));
        state.favorites.add(favorite(account, "1", "23103", "", ""));
        MyFavoriteActivity page = openTab(1);
        ListView list = (ListView) page.findViewById(R.id.lv_hos_favorite);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("南京示范第一医院", ((TextView) row(list, 0).findViewById(R.id.hos_select_item_title)).getText().toString());

        // Clicking hos_favourite_rl on the first row removes 23101, leaving 23103 both on the page
        // and on the server.
        row(list, 0).findViewById(R.id.hos_favourite_rl).performClick();
        Host.run(1500);
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, state.favorites.size());
        assertEquals("23103", state.favorites.get(0).getString("hospitalCode"));
    }

    @Test
    public void unfollowsAFollowedDoctor() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        state.favorites.clear();
        state.favorites.add(favorite(account, "0", "23101", "1001", "D1001"));
        MyFavoriteActivity page = openTab(0);
        ListView list = (ListView) page.findViewById(R.id.lv_doc_favorite);
        assertEquals("王明", ((TextView) row(list, 0).findViewById(R.id.tv_doctor_name)).getText().toString());

        // On this page, is_focused unfollows, leaving favorites and the list empty.
        row(list, 0).findViewById(R.id.is_focused).performClick();
        Host.run(1500);
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, state.favorites.size());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void removesACollectedArticle() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        JSONObject article = new JSONObject();
        article.put("oprUserId", account.idNo);
        article.put("articleId", "A1");
        article.put("cltTitle", "高血压的日常护理");
        article.put("cltTimeStr", "2024-01-01");
        // srcUrl is built from the test server's base URL.
        article.put("srcUrl", Host.server().getBaseUrl() + "/news?id=A1");
        state.collections.add(article);
        MyFavoriteActivity page = openTab(2);
        // the third page's list: find the one that holds the article
        ListView news = null;
        // Every ListView under the pager is searched, and one whose first item is a
        // NewsCollections.Collections is kept. If several match, the last one wins.
        for (ListView candidate : lists(page.findViewById(R.id.my_favourite_vp))) {
            if (candidate.getAdapter() != null && candidate.getAdapter().getCount() > candidate.getFooterViewsCount()
                    && candidate.getAdapter().getItem(0) instanceof com.prirator.mm.entity.NewsCollections.Collections) {
                news = candidate;
            }
        }
        assertNotNull(news);
        assertEquals("高血压的日常护理", ((TextView) row(news, 0).findViewById(R.id.textView1)).getText().toString());
        row(news, 0).findViewById(R.id.tv_my_collection).performClick();
        Host.run(1500);
        // Clicking tv_my_collection must empty state.collections and the list.
        assertEquals(0, state.collections.size());
        assertEquals(0, news.getAdapter().getCount() - news.getFooterViewsCount());
    }

    private static java.util.List<ListView> lists(View view) {
        // A depth-first walk that collects ListViews. It does not look inside a ListView, and
        // views that are not groups add nothing.
        java.util.List<ListView> found = new java.util.ArrayList<ListView>();
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(lists(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
