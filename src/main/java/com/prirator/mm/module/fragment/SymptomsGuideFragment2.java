/*
 * Lets the user tap a body part on a drawn figure to reach its symptom list, and switches the
 * figure by gender or age group and by front or back. SymptomsGuideView holds the current choice
 * in viewType: index 0 holds 1 for male, 2 for female or 3 for children, and index 1 holds 1 for
 * front or 2 for back. Each radio handler picks the image from the other index and then writes its
 * own index. Tapping the head swaps in a head image and hides both radio groups, and the shared
 * text button then either restores the body or opens a symptom list. Page start and end are
 * reported to MobclickAgent on visibility changes once onCreate has run.
 */
package com.prirator.mm.module.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.symptomsguide.SymptomsGuideView;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.SymptomsGuideListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.umeng.analytics.MobclickAgent;

public class SymptomsGuideFragment2 extends BasicFragment {
    private View mRootView;
    @ViewInject(R.id.gender_group)
    private RadioGroup genderRg;
    @ViewInject(R.id.direction_group)
    private RadioGroup directionRg;
    @ViewInject(R.id.body)
    SymptomsGuideView symptomsGuideView;
    @ViewInject(R.id.other_symptoms)
    private TextView backOrOther;
    /**
     * Becomes true in onCreate, so visibility hints delivered before then send no page events.
     */
    protected boolean isCreated = false;

    /**
     * 初始化本碎片
     * @return
     */
    public static SymptomsGuideFragment2 newInstance() {
        return new SymptomsGuideFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so a configuration change creates a new instance with a fresh mRootView.
        setRetainInstance(false);
        isCreated = true;
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so the flag is already in place while the base resume runs.
        tabFragStatistics = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After creation, each visible hint starts page timing under the class's simple name and
        // each hidden hint ends it.
        if (isCreated) {
            if (isVisibleToUser) {
                Log.i("aaa", "on**Resume:" + this.getClass().getSimpleName());
                MobclickAgent.onPageStart(this.getClass().getSimpleName());
            } else {
                Log.i("aaa", "on**Pause:" + this.getClass().getSimpleName());
                MobclickAgent.onPageEnd(this.getClass().getSimpleName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 创建View
        if (mRootView == null) {
            // Only the first call inflates, injects and shows the male front figure.
            mRootView = inflater.inflate(R.layout.fragment_symptomsguide2, null);
            ViewUtils.inject(this, mRootView);
            symptomsGuideView.showPart("man_front_bg");
        }

        /**
         * 将已加载的布局去除掉，防止重复加载
         */
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // Detaching from any old parent lets the cached view be returned again, since a View can
        // have only one parent.
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // The activity and the part listener are set on every call, outside the inflate-once
        // block, so they refer to the current activity.
        symptomsGuideView.setActivity(getActivity());
        // 设置监听器
        symptomsGuideView.setOnClickUpBack(new SymptomsGuideView.OnPartClickListener() {
            @Override
            public void onPartClick(String bodyPart, int type, int index) {
                // The head opens the head view inside this fragment; every other part opens the
                // symptom list with the part name and type.
                if("头".equals(bodyPart)) {
                    showHead(type);
                }else {
                    SymptomsGuideListActivity.start(getActivity(), bodyPart, type);
                }
            }
        });

        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // -1 marks no part chosen. Any touch on the root clears a highlighted part and
                // redraws it; returning false leaves the touch unconsumed.
                if(symptomsGuideView!=null && symptomsGuideView.getSomepartChoosed() != -1){
                    symptomsGuideView.setSomepartChoosed(-1);
                    symptomsGuideView.postInvalidate();
                }
                return false;
            }
        });

        return mRootView;

    }


    /**
     * 选择性别回调事件
     *
     * @param checkId
     */
    @OnRadioGroupCheckedChange(R.id.gender_group)
    private void onGenderChanged(RadioGroup radioGroup, int checkId) {
        // Only the gender group id is accepted. showBody also replays this method with the
        // currently checked id.
        if (radioGroup.getId() == R.id.gender_group) {
            switch (checkId) {
                case R.id.gender_male: // 选中男
                    MobclickAgent.onEvent(getActivity(), "smagud_man_um_eid");
                    // Example: with viewType[1] == 2 (back), choosing female shows woman_back_bg
                    // and then sets viewType[0] to 2. If viewType[1] is neither 1 nor 2, the image
                    // stays and only the gender index changes.
                    if(symptomsGuideView.viewType[1]==1){
                        symptomsGuideView.showPart("man_front_bg");
                    }else if(symptomsGuideView.viewType[1]==2){
                        symptomsGuideView.showPart("man_back_bg");
                    }
                    symptomsGuideView.viewType[0] = 1;
                    break;
                case R.id.gender_female: // 选中女
                    MobclickAgent.onEvent(getActivity(), "smagud_woman_um_eid");
                    if(symptomsGuideView.viewType[1]==1){
                        symptomsGuideView.showPart("woman_front_bg");
                    }else if(symptomsGuideView.viewType[1]==2){
                        symptomsGuideView.showPart("woman_back_bg");
                    }
                    symptomsGuideView.viewType[0] = 2;
                    break;
                // Unlike the male and female cases, choosing children sends no analytics event.
                case R.id.children_rb: // 选中儿童
                    if(symptomsGuideView.viewType[1]==1){
                        symptomsGuideView.showPart("children_front_bg");
                    }else if(symptomsGuideView.viewType[1]==2){
                        symptomsGuideView.showPart("children_back_bg");
                    }
                    symptomsGuideView.viewType[0] = 3;
                    break;
            }
        }
    }

    @OnRadioGroupCheckedChange(R.id.direction_group)
    private void onDirectionChanged(RadioGroup radioGroup, int checkId) {
        if (radioGroup.getId() == R.id.direction_group) {
            switch (checkId) {
                case R.id.direction_front: // 选中正面
                    MobclickAgent.onEvent(getActivity(), "smagud_front_um_eid");
                    // The image comes from the gender index before the direction index is updated;
                    // for example, viewType[0] == 3 with back chosen shows children_back_bg and
                    // sets viewType[1] to 2.
                    if(symptomsGuideView.viewType[0]==1){
                        symptomsGuideView.showPart("man_front_bg");
                    }else if(symptomsGuideView.viewType[0]==2){
                        symptomsGuideView.showPart("woman_front_bg");
                    }else if(symptomsGuideView.viewType[0]==3){
                        symptomsGuideView.showPart("children_front_bg");
                    }
                    symptomsGuideView.viewType[1] = 1;
                    break;
                case R.id.direction_back: // 选中背面
                    MobclickAgent.onEvent(getActivity(), "smagud_back_um_eid");
                    if(symptomsGuideView.viewType[0]==1){
                        symptomsGuideView.showPart("man_back_bg");
                    }else if(symptomsGuideView.viewType[0]==2){
                        symptomsGuideView.showPart("woman_back_bg");
                    }else if(symptomsGuideView.viewType[0]==3){
                        symptomsGuideView.showPart("children_back_bg");
                    }
                    symptomsGuideView.viewType[1] = 2;
                    break;
            }
        }
    }

    /**
     * The back label set here is what otherBodySymptomsClick checks to call showBody. Types 1, 2
     * and 3 choose the man, woman and children head; any other value leaves the image unchanged.
     */
    private void showHead(int type) {
        backOrOther.setText("返回");
        directionRg.setVisibility(View.GONE);
        genderRg.setVisibility(View.GONE);
        switch (type) {
            case 1:
                symptomsGuideView.showPart("man_head_bg");
                break;
            case 2:
                symptomsGuideView.showPart("woman_head_bg");
                break;
            case 3:
                symptomsGuideView.showPart("children_head_bg");
                break;
        }
    }

    /**
     * Replays both handlers with the checked ids to redraw the matching body image, direction
     * first and then gender. Each replayed male, female, front or back case logs its analytics
     * event again.
     */
    private void showBody() {
        backOrOther.setText("其他部位症状");
        directionRg.setVisibility(View.VISIBLE);
        genderRg.setVisibility(View.VISIBLE);
        onDirectionChanged(directionRg, directionRg.getCheckedRadioButtonId());
        onGenderChanged(genderRg, genderRg.getCheckedRadioButtonId());
    }

    @OnClick(R.id.other_symptoms)
    public void otherBodySymptomsClick(View view) {
        String txt = backOrOther.getText().toString().trim();
        // The button text doubles as state: the back label means the head view is showing.
        if ("返回".equals(txt)) {
            showBody();
        } else {
            MobclickAgent.onEvent(getActivity(), "smagud_seeother_um_eid");
            // Outside the head view, the button opens the symptom list for the fixed part name 血液,
            // with the current gender index as type.
            SymptomsGuideListActivity.start(getActivity(), "血液", symptomsGuideView.viewType[0]);
        }
    }

    @Override
    public void onDestroy() {
        // The figure view is reset before the base teardown runs.
        symptomsGuideView.reset();
        super.onDestroy();
    }
}
