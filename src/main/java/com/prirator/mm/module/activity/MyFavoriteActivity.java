/*
 * Hosts three favourite tabs, for doctors, hospitals and news, in a ViewPager driven by a tab
 * indicator. Each tab has an underline view, shown only while that page is selected. The tabs are
 * built in onCreate when no login redirect is needed, or later when request code 99 returns 999
 * while firstLoad is still true. Other activity results are forwarded to whichever fragment is
 * currently showing.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.FragmentTabAdapter;
import com.prirator.mm.common.view.viewpager.NewFragmentTabPageIndicator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.CollectionNewsFragment;
import com.prirator.mm.module.fragment.DocFavoriteFragment;
import com.prirator.mm.module.fragment.HosFavoriteFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 我的收藏主页
 *
 */
@ContentView(R.layout.activity_favorite)
public class MyFavoriteActivity extends BasicActivity {
	@ViewInject(R.id.my_favourite_indicator)
	private NewFragmentTabPageIndicator tabIndicator;
	@ViewInject(R.id.my_favourite_vp)
	private ViewPager viewPager;

	private FragmentTabAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;
	private String[] titles = new String[3];
	private View[] indicatorLines = new View[3];

	/**
	 * Stays true until initTabs completes, which tells onActivityResult whether the tabs still
	 * need building.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initTitleBar();
		titleText.setText("我的收藏");
		if (!scheduleService.redirectToLoginIfNeeded(this)) {
			initTabs();
		}
	}

	private void initTabs() {
		fragments = new ArrayList<Fragment>();
		// The three tab ids are given in the same order as titles and fragments, so index 0 is
		// doctors, 1 is hospitals and 2 is news.
		tabIndicator.inflateTabs(
				R.layout.view_item_indicator_topbottomdivid, new int[] {
						R.id.tv_left, R.id.tc_right, R.id.tc_news });
		indicatorLines[0] = findViewById(R.id.v_line1);
		indicatorLines[1] = findViewById(R.id.v_line2);
		indicatorLines[2] = findViewById(R.id.v_line3);

		titles[0] = "我的医生";
		titles[1] = "我的医院";
		titles[2] = "我的资讯";
		fragments.add(DocFavoriteFragment.newInstance());
		fragments.add(HosFavoriteFragment.newInstance());
		fragments.add(CollectionNewsFragment.newInstance());
		
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
				titles, fragments);
		viewPager.setAdapter(pagerAdapter);
		// ViewPager treats a limit below 1 as 1, so the neighbouring page is still kept alive.
		viewPager.setOffscreenPageLimit(0);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(pageChangeListener);
		firstLoad = false;

	}

	/**
	 * Exactly one underline is visible at a time; selecting position 1, for example, shows v_line2
	 * and hides v_line1 and v_line3.
	 */
	ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		public void onPageSelected(int position) {
			indicatorLines[0].setVisibility(position == 0 ? View.VISIBLE
					: View.INVISIBLE);
			indicatorLines[1].setVisibility(position == 1 ? View.VISIBLE
					: View.INVISIBLE);
			indicatorLines[2].setVisibility(position == 2 ? View.VISIBLE
					: View.INVISIBLE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 99) {
			if (resultCode != 999) {
				finish();	
			} else {
				if(firstLoad) {
					initTabs();
				} else {
					// Once the tabs are built, a 999 result is passed on to the current fragment
					// instead of building the tabs again.
					fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
				}
			}			
		} else {
			Log.d("aaa", "my fav frag onActivityResult");
			fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
    }

	@Override
	protected void initEvent() {
		super.initEvent();
	}
	
	@OnClick(R.id.img_title_back)
	private void back(View view) {
		finish();
	}
}
