/*
 * Lets the user tick days of the week and returns them to the inherited click listener as a
 * bitmask written in decimal text. setSelectedDays pre-ticks boxes from a text description and
 * then shows the dialog, and confirm reads the boxes back into bits.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.NjApplication;

public class WeekSelectDialog extends SimpleDialog
{	
	private TextView cancelView; 
	private TextView displayView; 
	private TextView confirmView; 
	
	// 星期选择按钮
	private CheckBox[] dayBoxes = new CheckBox[7];
	
	public WeekSelectDialog(Context context) 
	{	
		super(context);
		applyWindowStyle();
	}
	
	@Override
	protected void applyWindowStyle() 
	{	
		super.applyWindowStyle();
		contentView = View.inflate(getContext(), R.layout.view_dia_select_week, null);
		setContentView(contentView);
		
		cancelView = (TextView)contentView.findViewById(R.id.textView1); 
		displayView = (TextView)contentView.findViewById(R.id.textView2); 
		confirmView = (TextView)contentView.findViewById(R.id.textView3); 
		
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		
		View.OnClickListener listener = new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view) 
			{
			}
		};
		
		for(int i = 0;i < dayBoxes.length;i++)
		{
			// The views radioButton0 to radioButton6 are stored rotated by one: radioButton1 goes
			// to index 0, radioButton6 to index 5, and radioButton0 to index 6.
			int index = (i + 6) % 7;
			int idResId = NjApplication.getResourceId("id", "radioButton" + i);
			dayBoxes[index] = (CheckBox)contentView.findViewById(idResId);
			dayBoxes[index].setOnClickListener(listener);
		}
	}
	

	
	/**
	 * 设置默认选中的复码日期
	 * @param selectedDays 星期些被选中的日期,比如：每周一、二、五
	 */
	public void setSelectedDays(String selectedDays)
	{
		if(selectedDays.equals("永不"))
		{
			for(CheckBox box : dayBoxes)
			{
				box.setChecked(false);
			}
		}
		else
		{
			for(CheckBox box : dayBoxes)
			{
				// A box is ticked when its label, with 每 removed, occurs anywhere in the text; the
				// string 永不 unticks every box instead.
				if(selectedDays.contains(box.getText().toString().replace("每", "")))
				{
					box.setChecked(true);
				}
				else
				{
					box.setChecked(false);
				}
			}
		}
		
		this.show();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.textView3:
			//设置数值
			if(null != clickListener)
			{
				int days = 0;
				for(int i = 0;i < dayBoxes.length;i++)
				{
					boolean checked = dayBoxes[i].isChecked();
					int weekVal = i;
					// Bit i mirrors dayBoxes[i]; for example, ticking only radioButton1 and
					// radioButton0 sets bits 0 and 6, so the tag is 65.
					int mask = 1 << weekVal;
					if(checked)
					{					
						days |= mask;
					}
					else
					{
						days &= ~mask;
					}
				}

				v.setTag("" + days);
				clickListener.onClick(v);
			}
			break;
		}
		this.dismiss();
	}
}
