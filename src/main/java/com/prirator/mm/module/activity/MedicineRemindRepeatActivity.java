/*
 * Lets the user pick the weekdays on which a medicine reminder repeats, shown as seven checkboxes
 * from Sunday to Saturday. On start, initRepeatState ticks the boxes named by the comma-separated
 * day codes in the FLAG_MEDICINE_REMIND_REPEAT extra (1–6 for Monday–Saturday, 7 for Sunday).
 * Tapping a row flips its box. Leaving by the title back button or the Back key calls saveResult
 * first, which writes a display label and the code string into the launch intent and sets result
 * code 222. The order of the checkBoxes list is what ties a box to its code, so both saveResult
 * and initRepeatState depend on it.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.prirator.medical.R;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * Description : 重复周期选择Activity
 */
@ContentView(R.layout.activity_repeat)
public class MedicineRemindRepeatActivity extends BasicActivity {

    @ViewInject(R.id.cb_sun)
    private CheckBox cbSun;
    @ViewInject(R.id.cb_mon)
    private CheckBox cbMon;
    @ViewInject(R.id.cb_tue)
    private CheckBox cbTue;
    @ViewInject(R.id.cb_wed)
    private CheckBox cbWed;
    @ViewInject(R.id.cb_thu)
    private CheckBox cbThu;
    @ViewInject(R.id.cb_fri)
    private CheckBox cbFri;
    @ViewInject(R.id.cb_sat)
    private CheckBox cbSat;
    
    /**
     * Index 0 is Sunday and indexes 1–6 are Monday to Saturday; saveResult maps each index to a
     * code, and initRepeatState turns a code back into an index with code % 7.
     */
    private ArrayList<CheckBox> checkBoxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();
        titleText.setText("提醒时间");
        
        // Must run after ViewUtils.inject, because the list is filled with the injected checkbox
        // fields, which would still be null before injection.
        initRepeatState();
    }

    /**
     * Clicks on the whole day rows and on the title back arrow are routed here by the xUtils
     * annotation.
     */
    @OnClick({R.id.rl_sun, R.id.rl_mon, R.id.rl_tue, R.id.rl_wed, R.id.rl_thu, R.id.rl_fri, R.id.rl_sat, R.id.img_title_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                // Saving before finish is required: the result has to be set while the activity is
                // still alive so the caller receives it.
                saveResult();   //保存选择结果
                finish();
                break;
            case R.id.rl_sun:
                // A tap on the row, not just on the box itself, flips the state, so the whole row
                // acts as the toggle.
                cbSun.setChecked(cbSun.isChecked()? false : true);
                break;
            case R.id.rl_mon:
                cbMon.setChecked(cbMon.isChecked()? false : true);
                break;
            case R.id.rl_tue:
                cbTue.setChecked(cbTue.isChecked()? false : true);
                break;
            case R.id.rl_wed:
                cbWed.setChecked(cbWed.isChecked()? false : true);
                break;
            case R.id.rl_thu:
                cbThu.setChecked(cbThu.isChecked()? false : true);
                break;
            case R.id.rl_fri:
                cbFri.setChecked(cbFri.isChecked()? false : true);
                break;
            case R.id.rl_sat:
                cbSat.setChecked(cbSat.isChecked()? false : true);
                break;
            default:
                break;
        }
    }
    
    /**
     * 保存勾选后的结果
     */
    private void saveResult() {
        Intent intent = getIntent();
        
        String repeatString = "";
        String repeatCodes = "";    //重复周期的数字代码 如: 1,2,3,
        
        int selectedEveryday = 0;
        int selectedWeekDay = 0;
        
        // Sunday and Saturday add only to selectedEveryday, while Monday–Friday add to both
        // counters. For example, with Monday and Wednesday ticked, repeatCodes becomes "1,3," and
        // the label "周一 周三 ".
        for (int i=0; i<checkBoxes.size(); i++) {
            if (i == 0 && checkBoxes.get(i).isChecked()) {
                // Sunday is sent as code 7, not 0. Every code keeps a trailing comma, so a caller
                // receives a string such as "7,6,".
                repeatCodes = repeatCodes + "7" + ",";
                repeatString = repeatString + "周日 ";
                selectedEveryday ++;
            } else if (i == 1 && checkBoxes.get(i).isChecked()) {
                repeatCodes = repeatCodes + "1" + ",";
                repeatString = repeatString + "周一 ";
                selectedWeekDay ++;
                selectedEveryday ++;
            } else if (i == 2 && checkBoxes.get(i).isChecked()) {
                repeatCodes = repeatCodes + "2" + ",";
                repeatString = repeatString + "周二 ";
                selectedWeekDay ++;
                selectedEveryday ++;
            } else if (i == 3 && checkBoxes.get(i).isChecked()) {
                repeatCodes = repeatCodes + "3" + ",";
                repeatString = repeatString + "周三 ";
                selectedWeekDay ++;
                selectedEveryday ++;
            } else if (i == 4 && checkBoxes.get(i).isChecked()) {
                repeatCodes = repeatCodes + "4" + ",";
                repeatString = repeatString + "周四 ";
                selectedWeekDay ++;
                selectedEveryday ++;
            } else if (i == 5 && checkBoxes.get(i).isChecked()) {
                repeatCodes = repeatCodes + "5" + ",";
                repeatString = repeatString + "周五 ";
                selectedWeekDay ++;
                selectedEveryday ++;
            } else if (i == 6 && checkBoxes.get(i).isChecked()) {
                repeatCodes = repeatCodes + "6" + ",";
                repeatString = repeatString + "周六 ";
                selectedEveryday ++;
            }
        }
        
        // The whole-week check comes first, so seven ticked days are always shown as 每天, never as
        // a list.
        if (selectedEveryday == 7) {    //7天全部选择，显示为<每天>
            repeatString = "每天";
        } else if (selectedWeekDay == 5 && selectedEveryday == 5) {  //周一~周五全部选择, 显示为<工作日>
            repeatString = "工作日";
        } else if (selectedEveryday == 0) {
            repeatString = "";
        }
        // Removes the trailing space left after the last day name; the special labels are
        // unaffected.
        repeatString = repeatString.trim();
        
        // The extras are added to the intent this activity was started with, so the result also
        // carries whatever extras the caller sent in.
        intent.putExtra("repeat", repeatString);
        intent.putExtra("repeatCode", repeatCodes);
        setResult(222, intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key saves and finishes here; the event is then still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveResult();   //保存选择结果
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 默认应该显示的提醒状态
     */
    private void initRepeatState() {
        
        checkBoxes = new ArrayList<CheckBox>();
        checkBoxes.add(cbSun);
        checkBoxes.add(cbMon);
        checkBoxes.add(cbTue);
        checkBoxes.add(cbWed);
        checkBoxes.add(cbThu);
        checkBoxes.add(cbFri);
        checkBoxes.add(cbSat);
        
        Intent intent = getIntent();
        if (intent.hasExtra("FLAG_MEDICINE_REMIND_REPEAT")) {
            String selectedRepeatStateString = intent.getStringExtra("FLAG_MEDICINE_REMIND_REPEAT");
            // Java's split drops trailing empty strings, so "1,3," yields ["1","3"]. An empty
            // extra yields [""], whose parse fails and is caught below.
            String[] listRepeats = selectedRepeatStateString.split(",");
            for (String dateString : listRepeats) {
                try {
                    // Example: 7 % 7 = 0, which ticks Sunday, while 1–6 map to themselves. A value
                    // of 8 would tick Monday, and a negative code gives a negative index whose
                    // exception is caught.
                    int date = Integer.parseInt(dateString) % 7;    //周日的代码7对应下标0
                    checkBoxes.get(date).setChecked(true);  //选中对应的日期checkbox
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }

    }

}
