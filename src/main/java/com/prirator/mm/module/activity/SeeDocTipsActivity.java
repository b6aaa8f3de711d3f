/*
 * Shows the appointment-notice page. The layout comes from ContentView, the title is set once the
 * base title bar is built, and the back button closes the page.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 描述：看医生预约提示页面
 */

@ContentView(R.layout.activity_seedoc_tips)
public class SeeDocTipsActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBar();
        initTitle();
    }

    private void initTitle() {
        titleText.setText("预约须知");
    }

    /**
     * 功能：返回上一页
     * 实现：点击后销毁该页面
     */
    @OnClick(R.id.titlebar_back_button)
    public void backClick(View view) {
        // Closes without setting a result.
        finish();
    }
}
