/*
 * Shows a fixed explanatory text about the medical card under a title bar whose back button closes
 * the screen. setupTitleBar calls initTitleBar before backButton and titleText are used.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.module.BasicActivity;

/**
 * 医疗卡介绍
 */
public class IntroduceCardActivity extends BasicActivity implements
		View.OnClickListener {
	private TextView cardText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_introduce_card);
		setupTitleBar();
		setupContent();
	}

	private void setupTitleBar() {
		super.initTitleBar();
		backButton.setOnClickListener(this);
		titleText.setText("医疗卡示例");
	}

	private void setupContent() {
		cardText = (TextView) this.findViewById(R.id.tv_introduce_card_text);
		// The text is fixed in code; leading spaces indent each paragraph, and each newline starts
		// the next one.
		cardText.setText("        为方便市民挂号、优化就医流程、减少排队等候时间，" +
				"南京市卫生局开通“就诊卡”自助服务，您可携带就诊卡至自助服务设备进行挂号、充值、缴费等功能。\n" +
				"        健康南京目前支持的就诊卡为南京市医疗卡，患者至医院就诊时，" +
				"须持有南京市医疗卡。\n        若您无就诊卡，可不填写就诊卡号，同时不影响您使用本应用的预约挂号服务。" +
				"您至现场自助服务设备取号时，须根据自助服务设备的引导办理就诊卡。");
	}

	// 界面控件点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
