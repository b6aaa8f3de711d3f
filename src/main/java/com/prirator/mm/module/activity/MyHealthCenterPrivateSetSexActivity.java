/*
 * A list picker, built on AbsListViewChooseActivity, that offers the two gender options and
 * returns the tapped one with result code 22 under the choose_result_string extra.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prirator.mm.entity.ErrorTips;

import java.util.ArrayList;
import java.util.List;

public class MyHealthCenterPrivateSetSexActivity extends AbsListViewChooseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initBase();
		initData();
		initList();
	}

	@Override
	protected void initTitleView() {
		// The options are set here in initTitleView, not in a list-specific hook.
		choices = buildSexOptions();
	}

	private List<String> buildSexOptions() {
		List<String> list = new ArrayList<>();
		list.add("男");
		list.add("女");
		return list;
	}

	@Override
	protected void initData() {
		super.initTitleBar();

		titleText.setText("设置性别");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * false gives single-choice mode, so one tap finishes the screen.
	 */
	@Override
	protected boolean isCheckBoxMode() {
		return false;
	}

	@Override
	protected ErrorTips.Type getEmptyTipType() {
		return null;
	}

	/**
	 * Returns the tapped label as it is shown, and closes the screen.
	 */
	@Override
	protected void onItemChosen(AdapterView<?> parent, View view, int position, long id, String selectedItem) {
		setResult(22, new Intent().putExtra("choose_result_string", selectedItem));
		finish();
	}
}
