/*
 * Edits up to four reminder times, each held as an "hour:minute" string, and returns them to the
 * caller with result code 333. Times come either from a Drug parcelable (its RemindTime entries)
 * or from a space-separated string extra. On leaving, a Drug goes back with its reminder times
 * replaced by the edited list; otherwise the plain string list is returned. The adapter reports
 * hour, minute and list changes through OnTimeChangedListener. That listener writes them into
 * timeList, the same list the adapter shows, and switches the no-data footer.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.TimePickerAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.RemindTime;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_time_picker)
public class TimePickerActivity extends BasicActivity {

	private static String CLASS_NAME = TimePickerActivity.class.getName();

	@ViewInject(R.id.lv_time_picker) private ListView timeListView;
	
	private TimePickerAdapter timeAdapter;
	
	/**
	 * Handed to TimePickerAdapter in setupList. After that, edits, additions and the returned
	 * result all go through this one list object.
	 */
	private ArrayList<String> timeList = new ArrayList<String>();
	private Drug drug;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initTitleBarWithRight();
		titleText.setText("提醒时间");
		
		noDataView = LayoutInflater.from(this).inflate(R.layout.view_no_data, null);
		super.setNoDataView((View) noDataView);
		super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
		noDataTips.setErrorTipTitle("没有内容哦！");
		noDataTips.setErrorTipDescp("您可以点击右上角创建新的提醒时间");
		
		// The no-data view becomes a non-selectable list footer before any adapter is set.
		timeListView.addFooterView(noDataView, null, false);
		
		loadTimes();
		setupList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void loadTimes() {
		// A Drug extra takes precedence over the string extra. With neither extra, or with an
		// empty string, timeList keeps its initial empty list.
		if (getIntent().hasExtra("FLAG_PICKED_TIME_DRUG")) {
			drug = getIntent().getParcelableExtra("FLAG_PICKED_TIME_DRUG");
			List<RemindTime> times = drug.getRemindTimes();
			timeList = new ArrayList<String>();
			if (times != null) {			
				for (RemindTime remindTime : times) {
					timeList.add(remindTime.getRemindTime());
				}
			}
		} else if(getIntent().hasExtra("tv_medtime")){
			String times = getIntent().getStringExtra("tv_medtime");
			if (!StringUtils.isEmpty(times)) {
				// The limit -1 keeps empty pieces, which the length check then drops. For example,
				// "08:00  12:30 " gives ["08:00", "12:30"].
				String[] timess = times.split(" ", -1);
				
				timeList = new ArrayList<String>();
				for(int i = 0; i < timess.length; i++){
					if (timess[i].length() > 0) {
						timeList.add(timess[i]);
					}
				}
			}
		}
		if (timeList == null) {
			timeList = new ArrayList<String>();
			timeList.add("00:00");
		}
	}

	private void setupList() {
		rightTitleText.setText("新增");
		// Shows the no-data tips when there are no times and hides them otherwise; the same check
		// runs after each list change and each add.
		if (timeList == null || timeList.size() == 0) {
			super.showNoData(noDataTips);
		} else {
			super.hideNoData();
		}
		
		timeAdapter = new TimePickerAdapter(this, timeList);
		timeAdapter.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onMinuteChanged(int position,String minute) {
				// For example, "08:30" with minute "45" becomes "08:45". The hour path takes "00" as
				// the minutes of an entry without ':', as the list shows it.
				String[] times = timeList.get(position).split(":");
				String time = times[0] + ":" + minute;
				
				timeList.set(position, time);
			}

			@Override
			public void onHourChanged(int position,String hour) {
				// Keeps the existing minutes, or "00" when the entry has no ':' part. For example,
				// hour "09" on "08:30" gives "09:30".
				String[] times = timeList.get(position).split(":");
				String time = hour + ":" + (times.length >= 2 ? times[1] : "00");
				
				timeList.set(position, time);
			}

			@Override
			public void onListChanged(int position) {
				if (timeList == null || timeList.size() == 0) {
					TimePickerActivity.this.showNoData(noDataTips);
				} else {
					TimePickerActivity.this.hideNoData();
				}
			}
			
		});
		timeListView.setAdapter(timeAdapter);
	}

	@OnClick(R.id.leftback)
	private void onBackClick(View view) {
		finishWithResult();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both the title back button and the Back key end here. The result is built from timeList at
	 * this moment, so every edit made through the listener is included.
	 */
	private void finishWithResult() {
		if (drug != null) {
			Intent data = new Intent();
			
			List<RemindTime> remindTimes = new ArrayList<RemindTime>(timeList.size());
			if (timeList != null) {			
				for (String time : timeList) {
					RemindTime remindTime = new RemindTime();
					remindTime.setRemindTime(time);
					remindTimes.add(remindTime);
				}
			}
			
			drug.setRemindTimes(remindTimes);
			
			data.putExtra("FLAG_PICKED_TIME_DRUG", drug);
			// The Drug result and the string-list result share code 333 and differ only in their
			// extra key.
			setResult(333, data);
		} else {
			Intent data = new Intent();
			Log.w("debugTest", "TimePckerViewActivity_backOut() mTimeList.size()=" + timeList.size());
			data.putStringArrayListExtra("FLAG_PICKED_TIME", timeList);
			setResult(333, data);
		}
		this.finish();
	}

	@OnClick(R.id.right_title)
	private void onAddClick(View view) {
		// Caps the list at four entries. A new entry starts at "00:00", and the list scrolls to
		// show it.
		if (timeList.size() < 4) {
			timeList.add("00:00");
			timeAdapter.notifyDataSetChanged();
			timeListView.smoothScrollToPosition(timeList.size() - 1);
		} else {
			com.ab.c.d.a(TimePickerActivity.this, "提醒次数已达上限！");
		}
		if (timeList == null || timeList.size() == 0) {
			TimePickerActivity.this.showNoData(noDataTips);
		} else {
			TimePickerActivity.this.hideNoData();
		}
	}
	
	/**
	 * Callbacks the adapter uses to report edits by row position; the activity's implementation
	 * changes timeList directly.
	 */
	public interface OnTimeChangedListener {
		void onMinuteChanged(int position,String minute);
		void onHourChanged(int position,String hour);
		void onListChanged(int num);
	}

}
