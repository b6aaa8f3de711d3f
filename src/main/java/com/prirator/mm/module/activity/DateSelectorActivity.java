/*
 * Shows today's date and a list of schedule dates fetched for the hospital code and department id
 * passed as extras, and returns the tapped date to the caller. readIntentExtras reads the extras
 * and starts loadSchedule. The request's callback stores the returned dates in clinicDates and
 * calls populateDates to build the list. A pull-down or the no-data retry calls loadSchedule
 * again. The first row returns an empty string and each other row returns its clinic date, both
 * with result code 111.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.c.b;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.depschedule.ClinicDate;
import com.prirator.mm.entity.depschedule.DepsScheduleInfo;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_date_select_activity)
public class DateSelectorActivity extends BasicActivity {

	@ViewInject(R.id.tv_today_date) private TextView todayDateView;
	@ViewInject(R.id.lv_data_select) private ListView dateListView;
	private String hospitalCode;
	private String departmentId;
	
	private SimpleAdapter dateAdapter;
	private List<ClinicDate> clinicDates; // 日历列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		readIntentExtras();
		initViews();
	}
	
	private void readIntentExtras() {
		// 获取传递的hosCode院区代码、depId科室代码
		Intent intent = getIntent();
		hospitalCode = intent.getStringExtra("HOSPITAL_CODE");
		departmentId = intent.getStringExtra("DEPARTMENT_ID");
		// The request is sent straight after both codes are read, so loadSchedule always sees them
		// set.
		loadSchedule();
	}
	
	private void initViews() {
		initPullRefresh(dateListView);
		initTitleBar();
		titleText.setText("选择预约时间");
		String week = "";
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); subtracting 1 maps it onto cases 0–6.
		switch (calendar.get(Calendar.DAY_OF_WEEK) - 1) {
		case 0:
			week = "星期日";
			break;
		case 1:
			week = "星期一";
			break;
		case 2:
			week = "星期二";
			break;
		case 3:
			week = "星期三";
			break;
		case 4:
			week = "星期四";
			break;
		case 5:
			week = "星期五";
			break;
		case 6:
			week = "星期六";
			break;
		default:
			break;
		}
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// Year padded to width 4, month and day zero-padded to two digits, then the weekday label.
		todayDateView.setText(String.format("今天是%4d年%02d月%02d日 %s", year, month, day, week));
	}
	
	/**
	 * 加载可预约时间 日历信息
	 */
	private void loadSchedule(){
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		Log.d("aaa", "initHttpReq ====  hosCode:" + hospitalCode + ";depId:" + departmentId);
		// Besides the two codes, the request passes an empty string, the literal "123", and the
		// current user's session id and id number. The response is mapped to DepsScheduleInfo.
		eventBuilder2.send(new ApiRequests().searchSchedule(hospitalCode, departmentId, 
				"", "123", 
				userSession.getCurrentUser().getSessionId(), 
				userSession.getCurrentUser().getIdNo()), 
				DepsScheduleInfo.class, 
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object resultEntity, int loginStatus, String loginMsg) {
						// Only loginStatus 1 replaces the list; any other status leaves the
						// previous rows in place.
						if (loginStatus == 1) {
							DepsScheduleInfo scheduleInfo = (DepsScheduleInfo) resultEntity;
							clinicDates = scheduleInfo.getTimeBody();
							populateDates();
						}
						pullRefreshView.c();
					}

					@Override
					public void onFailure(HttpException httpException, String errorName) {
						com.ab.c.d.a(MmApplication.getInstance(), MmApplication.getInstance().getString(R.string.net_error_msg));
						showErrorTips();
						pullRefreshView.c();
					}
				});
	}
	
	private void populateDates(){
		hideNoData();
		// A null body becomes an empty list, so only the "all dates" row shows and the loop below
		// is skipped.
		if (clinicDates == null) {
			clinicDates = new ArrayList<ClinicDate>();
		}
		String clinicDate = "";
		String clinicWeek = "";
		// One extra slot holds the leading "all dates" row, which shifts every clinic date down
		// one position.
		List<Map<String, String>> dates = new ArrayList<Map<String,String>>(clinicDates.size() + 1);
		Map<String, String>	allDate = new HashMap<String, String>();
		allDate.put("TEXT", "全部时间");
		dates.add(allDate);
		for (ClinicDate date : clinicDates) {
			clinicDate = date.getClinicDate();
			// Each clinic date is read with the yyyy-MM-dd pattern, and the row text joins two
			// values derived from it with a space.
			clinicWeek = b.b(clinicDate, "yyyy-MM-dd");
			clinicDate = b.a(b.a(clinicDate, "yyyy-MM-dd"), "MM月dd日");
			Map<String, String> dateItem = new HashMap<String, String>();
			dateItem.put("TEXT", clinicDate +" " + clinicWeek);
			dates.add(dateItem);
		}
		dateAdapter = new SimpleAdapter(
				this, 
				dates,
				R.layout.view_item_date_selecter, 
				new String[]{"TEXT"},
				new int[]{R.id.tv_date});
		
		dateListView.setAdapter(dateAdapter);
	}
	
	@OnClick(R.id.fl_head_back)
	private void onBack(View view) {
		finish();
	}
	
	@Override
	protected void onHeaderRefresh(AbPullToRefreshView view) {
		loadSchedule();
	}
	
	@Override
	protected void onNoDataRefresh() {
		loadSchedule();
	}

	@OnItemClick(R.id.lv_data_select)
	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Position 0 is the "all dates" row; position n maps to clinicDates index n − 1, e.g.
		// position 2 returns clinicDates.get(1). The raw clinic date is returned, not the
		// displayed text.
		if (position > 0) {
			intent.putExtra("INTENT_DATE", clinicDates.get(position -1).getClinicDate());
		} else {
			intent.putExtra("INTENT_DATE", "");
		}
		// Uses result code 111 rather than RESULT_OK, so callers must check for that value.
		setResult(111, intent);
		finish();
	}
}
