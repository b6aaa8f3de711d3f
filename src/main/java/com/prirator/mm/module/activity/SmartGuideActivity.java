/*
 * Smart guide screen that shows a SymptomsGuideFragment2 in rl_symptomsGuide under its own title.
 * The phone icon passes a fixed number to the PayNavigator fetched in initEvent, so that field
 * must be set before the icon is tapped.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.prirator.medical.R;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.SymptomsGuideFragment2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.b;

/**
 * 智能导诊
 */
@ContentView(R.layout.activity_smartguide)
public class SmartGuideActivity extends BasicActivity {
    private SymptomsGuideFragment2 symptomsFragment;
    private PayNavigator supportService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        super.initTitleBar();
        b.a(false);
        titleText.setText("智能导诊");
        findViewById(R.id.home_phone_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                supportService.showToast(SmartGuideActivity.this, "02512320");
            }
        });
        showSymptomsFragment();
    }

    private void showSymptomsFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is created once per activity instance and then reused.
        // commitAllowingStateLoss keeps the transaction from throwing if the state has already
        // been saved.
        if (symptomsFragment == null) {
            symptomsFragment = SymptomsGuideFragment2.newInstance();
        }
        transaction.replace(R.id.rl_symptomsGuide, symptomsFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 返回页面
     * 
     * @param view
     */
    @OnClick(R.id.BACK_BUTTON)
    private void back(View view) {
        finish();
    }

    /**
     * 初始化事件服务
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        supportService = (PayNavigator) getEvent(PayNavigator.class);
    }
}
