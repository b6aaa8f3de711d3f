/*
 * Shows the user's payments in two pager tabs, unpaid (UnPaymentFragment) and paid
 * (PaymentFragment), both built with the hospital code from the HOSPITAL_CODE extra. When a login
 * redirect is needed, onCreate returns before initViews and needsInit stays true. A later result
 * 999 then builds the pager, and after that 999 results go to the fragment on screen. The system
 * back key and the title back button reopen MainTabActivity when successBackHome was set.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.FragmentTabAdapter;
import com.prirator.mm.common.view.viewpager.NewFragmentTabPageIndicator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.PaymentFragment;
import com.prirator.mm.module.fragment.UnPaymentFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的缴费
 * 
 */

@ContentView(R.layout.activity_pay_check)
public class PayCheckActivity extends BasicActivity {

    @ViewInject(R.id.vp_main)
    private ViewPager viewPager;

    @ViewInject(R.id.tpi_indicator)
    private NewFragmentTabPageIndicator tabIndicator;

    private FragmentTabAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    /**
     * Unlike the registration page, here the home jump lives in the two back handlers and not in
     * finish.
     */
    private boolean hasData = true;
    private String[] tabTitles = new String[2];

    private boolean successBackHome = false;
    /**
     * Stays true until initViews finishes; onActivityResult uses it to build the views after a
     * login redirect.
     */
    private boolean needsInit = true;

    /**
     * Null when the extra is missing, and then passed as null to both fragments.
     */
    private String hospitalCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBar();
        if (scheduleService.redirectToLoginIfNeeded(this)) {
            return;
        }
        initViews();

    }

    private void initViews() {
        MobclickAgent.a(false);
        Intent intent = getIntent();
        if (intent.hasExtra("successBackHome")) {
            successBackHome = intent.getBooleanExtra("successBackHome", false);
        }
        if (getIntent().hasExtra("HOSPITAL_CODE")) {
            hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
        }
        fragments = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabIndicator = (NewFragmentTabPageIndicator) findViewById(R.id.tpi_indicator);
        // Two tab text ids that match pager positions 0 and 1, with titles set just below.
        tabIndicator.inflateTabs(R.layout.view_pager_indicator, new int[] { R.id.tv_first_item, R.id.tv_second_item });
        titleText.setText("\u6211\u7684\u7f34\u8d39");
        tabTitles[0] = "\u672a\u7f34\u8d39";
        tabTitles[1] = "\u5df2\u7f34\u8d39";
        fragments.add(UnPaymentFragment.newInstance(hospitalCode));
        fragments.add(PaymentFragment.newInstance(hospitalCode));
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        // A true successPayment extra opens the paid tab; otherwise the unpaid tab shows first.
        if (intent.getBooleanExtra("successPayment", false)) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        needsInit = false;
    }

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }
    };

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // backToHome is called here and in back, not from finish, so a request-99 close in
        // onActivityResult does not jump home.
        backToHome();
        finish();
    }

    private void backToHome() {
        if (successBackHome) {
            Intent intent = new Intent();
            intent.setClass(this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        backToHome();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 with any other result closes the page. A 999 result builds the views if they
        // were skipped, or else is forwarded to the fragment on screen, which must exist at the
        // pager's current index.
        if (requestCode == 99 && resultCode != 999) {
            // finish this page/activity, pop stack...
            finish();
        } else if (resultCode == 999) {
            if (needsInit) {
                initViews();
            } else {
                int index = viewPager.getCurrentItem();
                fragments.get(index).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
