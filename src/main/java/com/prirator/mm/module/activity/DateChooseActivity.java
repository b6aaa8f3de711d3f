/*
 * Lets the user pick a year, month, day and a half-day label on four picker wheels, and returns
 * the choice as a space-separated "date weekday half-day" string. An optional "INTENT_DATE" extra
 * seeds the wheels. initTitle chooses the style and the year window. initData fills the wheels and
 * wires listeners that keep the selected* strings in step with them. updateDays rebuilds the day
 * wheel whenever the year or month changes. finish formats the current selection as the result,
 * and initData can read that result back in.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.common.view.PickerView;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_date_choose)
public class DateChooseActivity extends BasicActivity {

	@ViewInject(R.id.pv_year)
	private PickerView yearPicker;
	@ViewInject(R.id.pv_month)
	private PickerView monthPicker;
	@ViewInject(R.id.pv_day)
	private PickerView dayPicker;
	@ViewInject(R.id.pv_am_pm)
	private PickerView amPmPicker;

	/**
	 * Days per month keyed 1–12, with February fixed at 28; updateDays adds the leap day.
	 */
	private SparseIntArray daysInMonth;

	/**
	 * Years shown before the current one; the year wheel holds yearRange + futureYearRange + 1
	 * entries, e.g. 20 + 0 + 1 = 21 by default.
	 */
	int yearRange = 20;
	int futureYearRange = 0;
	
	int dateStyle = 0;

	/**
	 * 当前选中的年份
	 */
	private String selectedYear = null;
	/**
	 * 当前选中的月份
	 */
	private String selectedMonth = null;
	/**
	 * 当前选中的天
	 */
	private String selectedDay = null;
	/**
	 * 当前选中上下午
	 */
	private String selectedAmPm = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// initTitle must run before initData because it can change yearRange and futureYearRange,
		// which initData reads for both the range check and the wheel contents.
		initTitleBar();
		initTitle();

		initData();
	}

	private void initData() {
		daysInMonth = new SparseIntArray();
		daysInMonth.put(1, 31);
		daysInMonth.put(2, 28);
		daysInMonth.put(3, 31);
		daysInMonth.put(4, 30);
		daysInMonth.put(5, 31);
		daysInMonth.put(6, 30);
		daysInMonth.put(7, 31);
		daysInMonth.put(8, 31);
		daysInMonth.put(9, 30);
		daysInMonth.put(10, 31);
		daysInMonth.put(11, 30);
		daysInMonth.put(12, 31);

		// Defaults are today's date and the morning label, kept when no extra is given or when
		// parsing fails.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		selectedAmPm = "上午";
		// 传入日期的年份，不在可选范围内时为 -1
		int selectedDateYear = -1;
		String selectedDate = getIntent().getStringExtra("INTENT_DATE");
		if (!TextUtils.isEmpty(selectedDate)) {
			selectedDate = selectedDate.trim();
			String[] dates = selectedDate.split(" ");
			// Expects at most three space-separated parts (date, weekday, half-day), the form
			// finish produces; four or more parts leave the defaults untouched.
			if ((dates.length < 4) && (dates.length > 0)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				try {
					Date date = sdf.parse(dates[0]);
					Calendar dateConvertCal = Calendar.getInstance(
							Locale.CHINA);
					dateConvertCal.setTime(date);
					// The year is kept only inside the wheel's window, current year − yearRange to
					// current year + futureYearRange. Outside it selectedDateYear stays −1 and the
					// current year is shown, while month and day still come from the input.
					if (((dateConvertCal.get(Calendar.YEAR) <= year) && (dateConvertCal
							.get(Calendar.YEAR) >= (year - yearRange)))
							|| ((dateConvertCal.get(Calendar.YEAR) >= year) && (dateConvertCal
							.get(Calendar.YEAR) <= (year + futureYearRange)))
							) {
						selectedDateYear = dateConvertCal.get(Calendar.YEAR);
					}
					month = dateConvertCal.get(Calendar.MONTH) + 1;
					day = dateConvertCal.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The half-day part is taken even when the date failed to parse.
				if(dates.length == 3){
					selectedAmPm = dates[2].trim();
				}
			}
		}

		// These formats must match the wheel entries exactly, because setSelected and updateDays
		// compare strings, e.g. month 3 must become "03".
		selectedYear = String.format("%4d", selectedDateYear == -1 ? year : selectedDateYear);
		selectedMonth = String.format("%02d", month);
		selectedDay = String.format("%02d", day);
		List<String> data = new ArrayList<String>();
		for (int i = -yearRange; i <= futureYearRange; i++) {
			data.add(String.format("%4d", year + i));
		}
		List<String> monthData = new ArrayList<String>(12);
		for (int i = 1; i <= 12; i++) {
			monthData.add(String.format("%02d", i));
		}
		ArrayList<String> dayData = new ArrayList<String>(31);
		List<String> amPmData = new ArrayList<String>(2);
		amPmData.add("上午");
		amPmData.add("下午");
		yearPicker.setData(data);
		monthPicker.setData(monthData);
		// The day wheel starts empty; updateDays below fills it once the year and month are set.
		dayPicker.setData(dayData);
		amPmPicker.setData(amPmData);
		yearPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedYear = text;
				updateDays();
			}
		});
		monthPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedMonth = text;
				updateDays();
			}
		});
		dayPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedDay = text;
			}
		});
		amPmPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedAmPm = text;
			}
		});
		
		yearPicker.setSelected(selectedYear);
		monthPicker.setSelected(selectedMonth);
		// Runs after year and month are selected and before the day is, so the day list has the
		// right length. A day beyond it has already been replaced with "01" when the next line
		// selects it.
		updateDays();
		dayPicker.setSelected(selectedDay);
		amPmPicker.setSelected(selectedAmPm);
	}
	/**
	 * 更新天数
	 */
	protected void updateDays() {
		// Rebuilds the days for the chosen month: February in a year divisible by 4 but not by 100
		// gets 28 + 1 = 29 entries, while a year divisible by 100 but not by 400 stays at 28.
		if (!TextUtils.isEmpty(selectedYear)
				&& !TextUtils.isEmpty(selectedMonth)) {
			int year = Integer.parseInt(selectedYear);
			int month = Integer.parseInt(selectedMonth);

			int dcount = daysInMonth.get(month);
			if (2 == month && ((year % 4 == 0 && year % 100 != 0)
					|| year % 400 == 0)) {
				dcount++;
			}
			List<String> dayData = new ArrayList<String>();
			for (int i = 1; i <= dcount; i++) {
				dayData.add(String.format("%02d", i));
			}
			dayPicker.setData(dayData);
			// Keeps the chosen day if it still exists, otherwise jumps to the first entry; e.g.
			// day "31" after switching to a 30-day month becomes "01".
			if (dayData.contains(selectedDay)) {
				dayPicker.setSelected(selectedDay);
			} else {
				dayPicker.setSelected(0);
				selectedDay = dayData.get(0);
			}
		}
	}
	
	@OnClick(R.id.fl_head_back)
	private void onBack(View view) {
		finish();
	}

	/**
	 * Closing the screen, back button included, reports the current selection as RESULT_OK.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();

		String date = String.format("%s-%s-%s", selectedYear, selectedMonth,
				selectedDay);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		Date d = null;
		try {
			d = dateFormat.parse(date);
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTime(d);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value has its own label
			// below.
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			String weekStr = "";
			switch (week) {
			case Calendar.SUNDAY:
				weekStr = "星期天";
				break;
			case Calendar.MONDAY:
				weekStr = "星期一";
				break;
			case Calendar.TUESDAY:
				weekStr = "星期二";
				break;
			case Calendar.WEDNESDAY:
				weekStr = "星期三";
				break;
			case Calendar.THURSDAY:
				weekStr = "星期四";
				break;
			case Calendar.FRIDAY:
				weekStr = "星期五";
				break;
			case Calendar.SATURDAY:
				weekStr = "星期六";
				break;
			}
			// The result has the same space-separated shape initData parses, so passing it back in
			// restores the selection.
			intent.putExtra("INTENT_DATE", String.format("%s %s %s", date, weekStr,
					selectedAmPm));
			setResult(Activity.RESULT_OK, intent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * Style 1 shows ten years either side of the current one and hides the half-day wheel.
	 * INVISIBLE keeps the wheel's space in the layout, and finish still appends selectedAmPm.
	 */
	protected void initTitle(){
		if (getIntent().hasExtra("INTENT_DATE_STYLE")
				&& getIntent().getIntExtra("INTENT_DATE_STYLE", 0) == 1) {
			dateStyle = 1;
			yearRange = futureYearRange = 10;
			titleText.setText("选择开始日期");
			amPmPicker.setVisibility(View.INVISIBLE);
		} else {
			titleText.setText("选择就诊时间");
		}
	}

}
