/*
 * Offers a single-choice list of daily step goals from 1000 to 20000 in steps of 1000. The tapped
 * value is returned to the caller with result code 21 under the extra choose_result_string, then
 * the screen closes.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prirator.mm.entity.ErrorTips;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置目标步数
 */
public class MyHealthCenterSetGoalActivity extends AbsListViewChooseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initBase();

        //初始化数据
        initData();
        //初始化View
        initList();
    }


    @Override
    protected void initTitleView() {
        // Fills the inherited choices list that the list screen displays: 20 entries, "1000"
        // through "20000".
        choices = buildRange(1000, 20000, 1000, "");
    }

    @SuppressWarnings("SameParameterValue")
    private List<String> buildRange(int from, int to, int divide, String suffix) {
        List<String> range = new ArrayList<String>();
        int f = from / divide;
        int t = to / divide;
        for (int i = f; i <= t; i++) {
            range.add((i * divide) + suffix);
        }
        return range;
    }

    @Override
    protected void initData() {
        //标题栏
        super.initTitleBar();
        titleText.setText("设置目标");

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    protected boolean isCheckBoxMode() {
        return false;
    }

    @Override
    protected ErrorTips.Type getEmptyTipType() {
        return null;
    }

    @Override
    protected void onItemChosen(AdapterView<?> parent, View view, int position, long id, String clickedString) {
        // Result code 21 distinguishes this chooser from the height (23) and weight (24) choosers;
        // the value is the unchanged list text, e.g. "8000".
        setResult(21, new Intent().putExtra("choose_result_string", clickedString));
        finish();
    }

}
