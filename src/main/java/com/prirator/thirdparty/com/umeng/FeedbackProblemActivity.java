/*
 * Hosts FeedbackProblemFragment in container_feedback and turns the title bar's right-hand "提交"
 * text into a submit button that forwards to the fragment. The optional "conversation_id" extra
 * goes to the fragment when it is first created; if the extra is absent, getStringExtra passes
 * null.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.NetworkUtil;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 问题反馈页面，包含FeedbackProblemFragment片段
 * 
 */
@ContentView(R.layout.umeng_activity_feedback_problem)
public class FeedbackProblemActivity extends BasicActivity {

    private FeedbackProblemFragment problemFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this); 
        initTitleBarWithRight();
        // The fragment is added unless the fragment manager holds one, which this field then takes.
        problemFragment = (FeedbackProblemFragment) getSupportFragmentManager().findFragmentById(R.id.container_feedback);
        if (problemFragment == null) {
            problemFragment = FeedbackProblemFragment.newInstance(getIntent().getStringExtra("conversation_id"));
            getSupportFragmentManager().beginTransaction().add(R.id.container_feedback, problemFragment).commit();
        }
    }

    @Override
    protected void initTitleBarWithRight() {
        super.initTitleBarWithRight();
        titleText.setText("问题反馈");
        rightTitleText.setText("提交");
    }

    /**
     * The new intent is neither handled nor stored with setIntent, so getIntent keeps returning
     * the one that first created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // 不处理新的Intent
    }
    
    @OnClick(R.id.layout_back)
    private void back(View view) {
        this.finish();
    }
    
    /**
     * 执行提交
     */
    @OnClick(R.id.layout_right_text)
    private void onSubmitFeedbackBtnClick(View view) {
        // With no network, the shared loading indicator is dismissed and a toast is shown, and the
        // fragment is not asked to submit.
        if(!NetworkUtil.isNetworkAvailable(this)){
            MmApplication.getInstance().dismissLoading();
            Toast.makeText(this, "网络异常，请确认网络通常后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // problemFragment is set in onCreate, so in practice this check only guards a click that
        // arrives before that.
        if (problemFragment != null) {
            problemFragment.submit();
        }
    }
}
