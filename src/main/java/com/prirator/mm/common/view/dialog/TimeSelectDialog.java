/*
 * Shows an hour picker and a minute picker and hands the chosen time to the inherited click
 * listener as an HH:mm string when confirm is tapped. Each picker's listener strips its suffix and
 * stores the value, so the two fields hold the last entries the pickers reported.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectDialog extends SimpleDialog
{	
	private TextView cancelView; 
	private TextView displayView; 
	private TextView confirmView; 
	
	private PickerView hourPicker;
	private PickerView minutePicker;
	
	/**
	 * These defaults are sent if the pickers never report a selection; they are not passed to the
	 * pickers as initial positions.
	 */
	private String selectedHour = "12";
	private String selectedMinute = "30";
		
	public TimeSelectDialog(Context context) 
	{	
		super(context);
		applyWindowStyle();
	}
	
	@Override
	protected void applyWindowStyle() 
	{	
		super.applyWindowStyle();
		contentView = View.inflate(getContext(), R.layout.view_dia_select_time, null);
		setContentView(contentView);
		
		cancelView = (TextView)contentView.findViewById(R.id.textView1); 
		displayView = (TextView)contentView.findViewById(R.id.textView2); 
		confirmView = (TextView)contentView.findViewById(R.id.textView3); 
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		
		hourPicker = (PickerView)contentView.findViewById(R.id.pv_hour);
		minutePicker = (PickerView)contentView.findViewById(R.id.pv_minute);
		
		hourPicker.setOnSelectListener(new PickerView.OnPickerSelectListener()
		{	
			@Override
			public void onSelect(String text) 
			{
				selectedHour = text.replace("点", "");
			}
		});
		
		minutePicker.setOnSelectListener(new PickerView.OnPickerSelectListener()
		{	
			@Override
			public void onSelect(String text) 
			{
				selectedMinute = text.replace("分", "");
			}
		});
		
		List<String> hourList = new ArrayList<String>();
		List<String> minuteList = new ArrayList<String>();
		
		for(int i = 0;i < 24;i++)
		{
			// Values under 10 get a leading zero, so entries run from 00点 to 23点 and a stored
			// value is always two digits.
			hourList.add((i<10?("0"+i):String.valueOf(i))+"点");
		}
		
		for(int i = 0;i < 60;i++)
		{
			minuteList.add((i<10?("0"+i):String.valueOf(i))+"分");
		}
		
		hourPicker.setData(hourList);
		minutePicker.setData(minuteList);
	}

	@Override
	public void onClick(View v) 
	{
		// Every click dismisses the dialog; only confirm (textView3), with a listener set, reports
		// the time, for example 08:05.
		switch (v.getId()) 
		{
		case R.id.textView3:
			if(null != clickListener)
			{
				v.setTag(selectedHour + ":" + selectedMinute);
				clickListener.onClick(v);
			}
			break;
		}
		this.dismiss();
	}
}
