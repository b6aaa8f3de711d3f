/*
 * Shows a ranking screen with three tabs (today, this week, this month) in a ViewPager. Each tab
 * is a separate MyHealthTopRangeFragment, tagged D, W and M. The tab indicator follows the pager,
 * and its page listener swaps the bottom divider drawable to match the left, middle or right tab.
 * Activity results are passed to a share handler looked up by request code.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.FragmentTabAdapter;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.common.view.viewpager.NewFragmentTabPageIndicator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.MyHealthTopRangeFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@ContentView(R.layout.activity_my_health_top_range)
public class MyHealthTopRangeActivity extends BasicActivity {

    @ViewInject(R.id.vp_main)
    private ViewPager viewPager;
    @ViewInject(R.id.tpi_indicator)
    private NewFragmentTabPageIndicator tabIndicator;

    /**
     * adapter
     */
    private FragmentTabAdapter pagerAdapter;

    /**
     * Fragments
     */
    private ArrayList<Fragment> fragments;

    /**
     * 页面标题
     */
    private String[] titles = new String[3];



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.a(false);
        super.initTitleBar();

        titleText.setText("排行榜");

        initPager();
    }

    private void initPager() {
        fragments = new ArrayList<>();

        //初始化View
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabIndicator = (NewFragmentTabPageIndicator) findViewById(R.id.tpi_indicator);
        tabIndicator.inflateTabsWithDividers(R.layout.view_item_indicator_new,
                new int[]{R.id.tv_left, R.id.tv_mid, R.id.tc_right},
                R.id.v_line_top, R.id.v_line_bottom);

        //初始化Data
        titles[0] = "今日";
        titles[1] = "本周";
        titles[2] = "本月";

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //Fragment子对象的生成与添加
        final MyHealthTopRangeFragment dayFragment = MyHealthTopRangeFragment.newInstance();
        transaction.add(dayFragment, "D");
        final MyHealthTopRangeFragment weekFragment = MyHealthTopRangeFragment.newInstance();
        transaction.add(weekFragment, "W");
        final MyHealthTopRangeFragment monthFragment = MyHealthTopRangeFragment.newInstance();
        transaction.add(monthFragment, "M");

        fragments.add(dayFragment);
        fragments.add(weekFragment);
        fragments.add(monthFragment);

        //初始化Adapter
        pagerAdapter = new FragmentTabAdapter(fm, titles, fragments);

        viewPager.setAdapter(pagerAdapter);
        // ViewPager treats any limit below 1 as 1, so the page on each side of the current one is
        // still kept.
        viewPager.setOffscreenPageLimit(0);

        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
    }

    @OnClick({R.id.img_title_back})
    private void onFuncClick(View view) {
        finish();
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // 根据position改变底部分隔条的背景
            int color;
            // Positions 0, 1 and 2 map to the left, middle and right highlight drawables, in the
            // same order as the three titles.
            switch (position) {
                case 0:
                    color = R.drawable.page_select_left;
                    break;
                case 1:
                    color = R.drawable.page_select_mid;
                    break;
                case 2:
                    color = R.drawable.page_select_right;
                    break;
                default:
                    color = 0;
                    break;
            }
            tabIndicator.getBottomDividView().setBackgroundDrawable(getResources().getDrawable(color));
        }
    };


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is looked up by requestCode; when the lookup returns null, the result is not
        // forwarded.
        com.umeng.socialize.a.b handler = ShareManager.getInstance().socialService.a().a(requestCode);
        if(handler != null){
            handler.a(requestCode, resultCode, data);
        }
    }
}
