/*
 * Calculates BMI from height in centimetres and weight in kilograms. onCalcClick parses both
 * fields and rejects a missing or non-positive value with an inline hint. It then computes the BMI
 * and shows the echoed input, the value to one decimal and a category from getLevel. The info link
 * opens BmiInfoDialog.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.dialog.BmiInfoDialog;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Locale;

/**
 * BMI计算：体重(kg) / 身高(m)的平方，按中国标准给出体型
 */
@ContentView(R.layout.activity_bmi)
public class BMIActivity extends BasicActivity {
    @ViewInject(R.id.bmi_height_et)
    private EditText heightEt;
    @ViewInject(R.id.bmi_weight_et)
    private EditText weightEt;
    @ViewInject(R.id.bmi_height_hint_tv)
    private TextView hintTv;
    @ViewInject(R.id.bmi_height_weight_tv)
    private TextView heightWeightTv;
    @ViewInject(R.id.bmi_height_result_tv)
    private TextView resultTv;
    @ViewInject(R.id.bmi_height_result_leve_tv)
    private TextView levelTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();
        titleText.setText("BMI计算");
    }

    @OnClick(R.id.bmi_calc_btn)
    private void onCalcClick(View view) {
        float height;
        float weight;
        // Both parses share one try, so one bad or empty field sets both values to zero and lands
        // in the hint branch.
        try {
            height = Float.parseFloat(heightEt.getText().toString().trim());
            weight = Float.parseFloat(weightEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            height = 0;
            weight = 0;
        }
        if (height <= 0 || weight <= 0) {
            hintTv.setText("请输入正确的身高和体重");
            return;
        }
        hintTv.setText("");
        // Height is divided by 100 to get metres. For 170 cm and 65 kg: 1.7 × 1.7 = 2.89 and 65 /
        // 2.89 ≈ 22.49, which is shown as "22.5" and rated 正常.
        float bmi = weight / ((height / 100) * (height / 100));
        // Echoes the trimmed text as typed, not the parsed numbers, so "170.0" appears exactly
        // like that.
        heightWeightTv.setText("身高 " + heightEt.getText().toString().trim() + "厘米  体重 "
                + weightEt.getText().toString().trim() + "公斤");
        // Locale.CHINA keeps "." as the decimal separator whatever the device locale.
        resultTv.setText(String.format(Locale.CHINA, "%.1f", bmi));
        // The category uses the unrounded value, so 23.96 is displayed as "24.0" but rated 正常.
        levelTv.setText(getLevel(bmi));
    }

    /**
     * 中国标准：偏瘦 <18.5，正常 18.5~23.9，偏胖 24~27.9，肥胖 >=28
     */
    private String getLevel(float bmi) {
        // Bands are tested low to high with strict <, so exactly 18.5 is 正常, 24.0 is 偏胖 and 28.0
        // is 肥胖.
        if (bmi < 18.5f) {
            return "偏瘦";
        } else if (bmi < 24f) {
            return "正常";
        } else if (bmi < 28f) {
            return "偏胖";
        }
        return "肥胖";
    }

    @OnClick(R.id.bmi_whate_tv)
    private void onWhatClick(View view) {
        new BmiInfoDialog(this).show();
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }
}
