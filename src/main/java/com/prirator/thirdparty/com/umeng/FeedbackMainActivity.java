/*
 * Builds the feedback home screen: a shake-screenshot switch, rows generated from the cached FAQ
 * list, and three buttons that open the problem form, open the user's own feedback list, or run
 * the phone action. Tapping a FAQ row hands that FAQ object to FeedbackFAQActivity. The switch
 * state is passed to scheduleService and starts or stops the base-class screenshot feature, while
 * the stopScreenshot override only clears the switch. feedbackService is set in initEvent and is
 * used only by the phone row.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.thirdparty.UmengFAQModel;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.util.ArrayList;

@ContentView(R.layout.umeng_activity_feedback_main)
public class FeedbackMainActivity extends BasicActivity {
  
    @ViewInject(R.id.feedback_shake_snapshot_switch)
    private CheckBox shakeSnapshotSwitch;
    @ViewInject(R.id.feedback_main_ll)
    private LinearLayout faqContainer;
    private ArrayList<com.prirator.mm.entity.thirdparty.UmengFAQModel.FAQ> faqs;
    private PayNavigator feedbackService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);   
        super.initTitleBar();
        titleText.setText("意见反馈");
        populateFaqs();
    }

    /**
     * 填充常见问题列表
     */
    private void populateFaqs() {
        // ViewUtils.inject has already bound the checked-change handler, so restoring true here
        // also runs that handler and starts screenshots.
        shakeSnapshotSwitch.setChecked(scheduleService.isAdShown());
        faqs = scheduleService.getFaqModel(this).getFaq();// 从缓存获取常见问题列表
        // When the cached model has no FAQ list, no rows are added and the container stays as the
        // layout defines it.
        if (faqs != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One Drawable instance is shared by every row, which is why its bounds are reset on
            // each pass.
            Drawable drawableRight = getResources().getDrawable(R.drawable.arrow_right);
            int padding = StringUtils.dip2px(this, 10);
            for (int i = 0; i < faqs.size(); i++) {
                // Held in a final local so each row's click listener opens its own FAQ rather than
                // whichever one the loop reached last.
                final UmengFAQModel.FAQ faq = faqs.get(i);
                TextView faqTv = new TextView(this);
                faqTv.setPadding(padding, padding, padding, padding);
                // setCompoundDrawables draws with the drawable's current bounds and does not size
                // it, so without these bounds the arrow would have zero size.
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                faqTv.setCompoundDrawables(null, null, drawableRight, null);
                faqTv.setBackgroundColor(getResources().getColor(R.color.white));
                faqTv.setText(faqs.get(i).getQuestion());
                faqTv.setTextSize(16);
                faqTv.setTextColor(getResources().getColor(R.color.dark_tx_color));
                faqTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FeedbackMainActivity.this, FeedbackFAQActivity.class);
                        // The key "FAQ_DATA" has to match the one FeedbackFAQActivity reads.
                        intent.putExtra("FAQ_DATA", faq);
                        startActivity(intent);
                    }
                });
                faqTv.setLayoutParams(lp);
                faqContainer.addView(faqTv);
            }
        }
    }

    @OnClick({ R.id.feedback_problem_btn, R.id.feedback_mine_btn, R.id.feedback_phone_rl })
    private void onMainFuncClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.feedback_problem_btn: // 反馈问题按钮
                intent = new Intent(this, FeedbackProblemActivity.class);
                break;
            case R.id.feedback_mine_btn: // 我的反馈按钮
                intent = new Intent(this, FeedbackMineActivity.class);
                break;
            case R.id.feedback_phone_rl: // 电话反馈按钮
                // The number string goes to feedbackService.showToast, and the method returns at
                // once, because no activity is started for this row.
                feedbackService.showToast(this, "4000000000");
                return;
        }
        // intent stays null for any view id the switch does not handle, and nothing is started in
        // that case.
        if (intent != null) {
            startActivity(intent);
        }
    }
    
    @Override
    protected void initEvent() {
        super.initEvent();
        // feedbackService is null until this override has run, and the phone branch of
        // onMainFuncClick calls it.
        feedbackService = (PayNavigator) getEvent(PayNavigator.class);
    }
    
    @Override
    protected void stopScreenshot() {
        // setChecked(false) only triggers the change handler when the switch was on. That handler
        // then calls the base stopScreenshot directly.
        shakeSnapshotSwitch.setChecked(false);
    }

    /**
     * 摇一摇开关切换
     * @param checked 是否开启
     */
    @OnCompoundButtonCheckedChange(R.id.feedback_shake_snapshot_switch)
    private void onSnapshotFunChangeListener(CompoundButton button, boolean checked) {
        //设置是否触发摇一摇截屏动作
        scheduleService.setDebugMode(checked);
        // The base versions are called through super, so this activity's stopScreenshot override,
        // which only clears the switch, is not re-entered from the switch's own handler.
        if(checked){
            super.initScreenshot();
        } else {
            super.stopScreenshot();
        }
    }
    
    @OnClick(R.id.layout_back)
    private void back(View view) {
        this.finish();
    }
}
