/*
 * A height picker, built on AbsListViewChooseActivity, that offers each whole centimetre value and
 * returns the tapped one with result code 23 under choose_result_string.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prirator.mm.entity.ErrorTips;

import java.util.ArrayList;
import java.util.List;

public class MyHealthCenterPrivateSetTallActivity extends AbsListViewChooseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initBase();
		initData();
		initList();
	}

	@Override
	protected void initTitleView() {
		// Produces 81 entries, "150cm" through "230cm".
		choices = buildRange(150, 230, 1, "cm");
	}

	/**
	 * Both ends are included, and each value is the number followed by the unit. For example,
	 * start 150 and unit "cm" gives "150cm" first.
	 */
	private List<String> buildRange(int start, int end, int step, String unit) {
		List<String> range = new ArrayList<>();
		for (int i = start; i <= end; i++) {
			range.add(i + unit);
		}
		return range;
	}

	@Override
	protected void initData() {
		super.initTitleBar();

		titleText.setText("设置身高");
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

	/**
	 * The chosen text keeps its "cm" suffix, so a reader must strip it to get a number.
	 */
	@Override
	protected void onItemChosen(AdapterView<?> parent, View view, int position, long id, String selectedItem) {
		setResult(23, new Intent().putExtra("choose_result_string", selectedItem));
		finish();
	}
}
