/*
 * Shows the pedometer screen: an on/off status, the target step count, distance, calories and fat,
 * and a circular progress of current steps against the target. All data comes from the
 * PedometerService set in initEvent. onResume and message what 7 refresh the numbers from
 * getNowPedometerInfo. The status label's text doubles as the on/off state that the toggle reads.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.CircleProgressBar;
import com.prirator.mm.entity.pedometer.PedometerInfo;
import com.prirator.mm.eventdispatch.api.PedometerService;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_my_health_pedometer)
public class MyHealthPedometerActivity extends BasicActivity {
    @ViewInject(R.id.pedometer_target_tx)
    private TextView targetTv;
    @ViewInject(R.id.pedometer_distance)
    private TextView distanceTv;
    @ViewInject(R.id.pedometer_calorie)
    private TextView calorieTv;
    @ViewInject(R.id.pedometer_g)
    private TextView fatTv;
    @ViewInject(R.id.health_pedometer_status)
    private TextView statusTv;
    @ViewInject(R.id.health_pedometer_pb)
    private CircleProgressBar progressBar;

    private PedometerService dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();
        // Only the status label is set here; the numbers and progress are filled in onResume.
        refreshStatus();
    }

    private void refreshStatus() {
        if (dataManager.isCounting()) {
            statusTv.setText("已开启");
        } else {
            statusTv.setText("已关闭");
        }
    }

    private void showInfo(PedometerInfo info) {
        distanceTv.setText(info.getDistance() + "公里");
        calorieTv.setText(info.getCalorie() + "千卡");
        fatTv.setText(info.getFat() + "克");
    }

    @Override protected void onResume() {
        super.onResume();
        // The target is read again on each resume, so a goal changed on another screen shows when
        // the user returns.
        targetTv.setText(dataManager.getTargetStep() + "");
        PedometerInfo info = dataManager.getNowPedometerInfo();
        showInfo(info);
        updateProgress(info);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText("健康计步");
        rightTitleText.setText("我的");
        rightTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyHealthPedometerActivity.this, MyHealthCenterActivity.class));
            }
        });
    }

    /**
     * Message what 7 triggers the same refresh as onResume; other messages are ignored.
     */
    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        switch (msg.what) {
            case 7:
                PedometerInfo info = dataManager.getNowPedometerInfo();
                showInfo(info);
                updateProgress(info);
                break;
            default:
                break;
        }
    }

    /**
     * Progress is current steps against the service's target, e.g. 3000 of 6000 steps; the log
     * line records the value the bar ends up with.
     */
    private void updateProgress(PedometerInfo info) {
        int targetStep = dataManager.getTargetStep();
        int curStep = info.getCurStep();
        progressBar.setProgress(curStep, targetStep);
        Log.d("pedometer", "curStep: " + curStep + "; targetStep:" + targetStep + "; progress:" + progressBar.getProgress());
    }

    @OnClick(R.id.health_pedometer_status)
    private void OnPedometerStatusChangeClick(View view) {
        // The switch runs on the label text, so it acts only when the text is exactly 已开启 or 已关闭.
        // The flag is updated before the counter is stopped or started.
        switch (statusTv.getText().toString()) {
            case "已开启":
                dataManager.setCounting(false);
                statusTv.setText("已关闭");
                dataManager.stopCounting(this);
                MobclickAgent.a(MyHealthPedometerActivity.this, "healthpedometer_stop"); // 统计事件: 停用
                break;
            case "已关闭":
                dataManager.setCounting(true);
                statusTv.setText("已开启");
                dataManager.startCounting(this);
                MobclickAgent.a(MyHealthPedometerActivity.this, "healthpedometer_start");// 统计事件: 启用
                break;
        }
    }

    @Override protected void initEvent() {
        super.initEvent();
        dataManager = (PedometerService) getEvent(PedometerService.class);
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
