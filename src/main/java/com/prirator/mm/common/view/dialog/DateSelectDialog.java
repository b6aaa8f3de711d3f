/*
 * Shows a three-column year, month and day picker and hands the chosen date to the inherited click
 * listener as a year-month-day string. The constructor stores the initial date and the future-year
 * count, then applyWindowStyle builds the pickers, works out a default date and fills the lists.
 * The three selected* fields hold the current column values without their suffixes. The year and
 * month listeners update these fields and rebuild the day list through updateDayPicker, so the
 * number of days follows the chosen month and leap year.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.PickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateSelectDialog extends SimpleDialog
{	
	private TextView cancelView; 
	private TextView displayView; 
	private TextView confirmView; 
	
	private PickerView yearPicker;
	private PickerView monthPicker;
	private PickerView dayPicker;
	
	/** 月份对应的天数 */
	private SparseIntArray daysPerMonth;
	
	/** 年份的选择范围 */
	int yearRange = 20;
	/**
	 * The year list runs from yearRange years back to futureYears years ahead of the current year;
	 * with the defaults 20 and 1 it holds 22 entries.
	 */
	int futureYears = 1;

	private String selectedYear = null;
	private String selectedMonth = null;
	private String selectedDay = null;
	
	private String initialDate;
	
	public DateSelectDialog(Context context,String initialDate,int futureYears) 
	{	
		super(context);
		// Both fields must be set before applyWindowStyle runs, because it reads them to build the
		// year range and the default selection.
		this.initialDate = initialDate;
		this.futureYears = futureYears;
		applyWindowStyle();
	}
		
	public DateSelectDialog(Context context,String initialDate) 
	{	
		this(context,initialDate,1);
	}
	
	public void setDisplayText(String text)
	{
		this.displayView.setText(text);
	}
	
	@Override
	protected void applyWindowStyle() 
	{	
		super.applyWindowStyle();
		contentView = View.inflate(getContext(), R.layout.view_dia_select_date, null);
		setContentView(contentView);
		
		cancelView = (TextView)contentView.findViewById(R.id.textView1); 
		displayView = (TextView)contentView.findViewById(R.id.textView2); 
		confirmView = (TextView)contentView.findViewById(R.id.textView3); 
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		
		yearPicker = (PickerView)contentView.findViewById(R.id.pv_year);
		monthPicker = (PickerView)contentView.findViewById(R.id.pv_month);
		dayPicker = (PickerView)contentView.findViewById(R.id.pv_day);
		
		yearPicker.setOnSelectListener(new PickerView.OnPickerSelectListener()
		{	
			@Override
			public void onSelect(String text) 
			{
				selectedYear = text.replace("年", "");
				updateDayPicker();
			}
		});
		
		monthPicker.setOnSelectListener(new PickerView.OnPickerSelectListener()
		{	
			@Override
			public void onSelect(String text) 
			{
				selectedMonth = text.replace("月", "");
				updateDayPicker();
			}
		});

		dayPicker.setOnSelectListener(new PickerView.OnPickerSelectListener()
		{	
			@Override
			public void onSelect(String text) 
			{
				selectedDay = text.replace("日", "");
			}
		});
		
		daysPerMonth = new SparseIntArray();
		daysPerMonth.put(1, 31);
		daysPerMonth.put(2, 28);
		daysPerMonth.put(3, 31);
		daysPerMonth.put(4, 30);
		daysPerMonth.put(5, 31);
		daysPerMonth.put(6, 30);
		daysPerMonth.put(7, 31);
		daysPerMonth.put(8, 31);
		daysPerMonth.put(9, 30);
		daysPerMonth.put(10, 31);
		daysPerMonth.put(11, 30);
		daysPerMonth.put(12, 31);
		
		int defaultYear = -1;
		int minYear = -1;
		int maxYear = -1;
		
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DATE);
		minYear = curYear - yearRange;
		maxYear = curYear + futureYears;
		
		int defaultYear0 = curYear;
		int defaultMonth0 = curMonth;
		int defaultDay0 = curDay;
		
		
		if(!TextUtils.isEmpty(initialDate))
		{
			initialDate = initialDate.trim();
			String[] dates = initialDate.split("-");
			// A value that splits into one to three parts on '-' is handed to the parser; a parse
			// failure is only logged, and the current date stays as the default.
			if(dates.length < 4 && dates.length > 0)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				try 
				{
					Date date0 = sdf.parse(initialDate);
					Calendar cal = Calendar.getInstance(Locale.CHINA);
					cal.setTime(date0);
					// Only a parsed year inside the picker range becomes the default year; an
					// out-of-range year falls back to the current year, while month and day are
					// still taken from the parsed date.
					if((cal.get(Calendar.YEAR) <= curYear 
							&& cal.get(Calendar.YEAR) >= (curYear - yearRange))
							||(cal.get(Calendar.YEAR) >= curYear 
							&& cal.get(Calendar.YEAR) <= (curYear + futureYears)))
					{
						defaultYear = cal.get(Calendar.YEAR);
						
					}
					defaultMonth0 = cal.get(Calendar.MONTH) + 1;
					defaultDay0 = cal.get(Calendar.DATE);
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
		}

		// The list entries below use these same formats, so the suffixed strings passed to
		// setSelected match list items exactly.
		selectedYear = String.format("%4d", (defaultYear == -1 ? defaultYear0 : defaultYear));
		selectedMonth = String.format("%02d", defaultMonth0);
		selectedDay = String.format("%02d", defaultDay0);
		
		List<String> yearList = new ArrayList<String>();
		// i runs from -yearRange to futureYears, which yields entries from curYear - yearRange to
		// curYear + futureYears inclusive.
		for(int i = minYear - curYear;i <= maxYear - curYear;i++)
		{
			yearList.add(String.format("%4d", curYear + i) + "年");
		}
		
		List<String> monthList = new ArrayList<String>(12);
		for(int i = 1;i <= 12;i++)
		{
			monthList.add(String.format("%02d", i) + "月");			
		}
		
		// The day list is left empty here; updateDayPicker fills it once year and month are
		// selected, which is why that call comes before the day is selected.
		List<String> dayList = new ArrayList<String>(31);
		
		yearPicker.setData(yearList);
		monthPicker.setData(monthList);
		dayPicker.setData(dayList);
		
		yearPicker.setSelected(this.selectedYear+"年");
		monthPicker.setSelected(this.selectedMonth+"月");
		updateDayPicker();
		dayPicker.setSelected(this.selectedDay+"日");
	}
	
	/**
	 * Rebuilds the day column for the selected year and month and keeps the chosen day where it
	 * still exists; it does nothing while either value is empty.
	 */
	protected void updateDayPicker() 
	{
		if(!TextUtils.isEmpty(selectedYear) 
				&& !TextUtils.isEmpty(selectedMonth))
		{
			int clampYear = Integer.parseInt(selectedYear);
			int clampMonth = Integer.parseInt(selectedMonth);
			int days = daysPerMonth.get(clampMonth);
			
			// 修正闰年2月份的天数
			if((2 == clampMonth) && (((clampYear % 4 == 0) && (clampYear % 100 != 0)) || (clampYear % 400 == 0)))
			{
				days += 1;
			}
			
			List<String> dayList = new ArrayList<String>();
				
			for(int i = 1;i <= days;i++)
			{
				dayList.add(String.format("%02d", i) + "日");
			}
			
			dayPicker.setData(dayList);
			// 尝试重新选中之前选择的日期
			if(dayList.contains(this.selectedDay+"日"))
			{
				dayPicker.setSelected(this.selectedDay+"日");
			}
			else // 如果日期变动了, 则选中第一个
			{
				// For example, day 31 is selected and a 30-day month is then chosen: no 31日 entry
				// remains, so index 0 is shown and selectedDay is reset to match it.
				dayPicker.setSelected(0);
				this.selectedDay = "01";
			}
			
			return;
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Every click, cancel included, dismisses the dialog; only the confirm view (textView3)
		// reports a value, and only when a listener is set.
		switch (v.getId()) 
		{
		case R.id.textView3:
			//设置日期
			if(null != clickListener)
			{
				// The tag joins the year, the two-digit month and the two-digit day with '-'; for
				// example, month 3 and day 7 give the tail -03-07.
				v.setTag(selectedYear + "-" + selectedMonth + "-" + selectedDay);
				clickListener.onClick(v);
			}
			break;
		}
		this.dismiss();
	}
}
