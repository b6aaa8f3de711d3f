/*
 * Shows the about screen. xUtils injects the layout and the annotated views, then initTitleView
 * turns the shared title bar into a back button with a fixed title and fills in the version text.
 * Tapping the introduction view opens a WelcomeDialog built with the inherited scheduleService.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.WelcomeDialog;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BasicActivity {

    @ViewInject(R.id.tv_version)
    TextView versionView;
    @ViewInject(R.id.act_main_search_btn)
    ImageView searchButton;
    @ViewInject(R.id.act_slide_btn)
    View slideButton;
    @ViewInject(R.id.act_main_setting_btn)
    View settingButton;
    @ViewInject(R.id.act_main_title)
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate and before initTitleView, which dereferences every
        // injected field.
        ViewUtils.inject(this);
        initTitleView();
    }

    /**
     * Bound by xUtils through the OnClick annotation, so this private method needs no explicit
     * listener.
     */
    @OnClick(R.id.tv_introduce)
    private void enterWelcome(View view) {
        WelcomeDialog welcomeDialog = new WelcomeDialog(AboutUsActivity.this, scheduleService);
        welcomeDialog.show();
    }

    private void initTitleView() {
        // The search button is reused as a back button: it gets a left-arrow image, and its click
        // calls finish.
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.selector_white_btn_bg_new));
        searchButton.setImageDrawable(getResources().getDrawable(
                R.drawable.arrow_left_new));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The slide and setting buttons are hidden so that only the back button and the title
        // remain in the bar.
        slideButton.setVisibility(View.GONE);
        settingButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("关于我们");
        // Prefixes "v" to the name returned by StringUtils.getVersionName.
        versionView.setText("v"+(StringUtils.getVersionName(this)));
        Log.w("my", "AboutUsActivity_initTitleView");
    }
}
