/*
 * Lists hospitals that match a search text, using either a list passed through start or a server
 * query. Every result set goes through showHospitals, which copies only code and name into Hos
 * objects, orders them with HosRepository.sortHosList and updates the no-data tips.
 * Pull-to-refresh repeats the query. Tapping a row opens HosWebsiteActivity for that hospital.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.SearchResult;
import com.prirator.mm.entity.SearchResult.HospitalResult;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SearchHosActivity extends BasicActivity implements
		AdapterView.OnItemClickListener {
	private String searchText = "";
	private ListView hospitalListView;
	private MySimpleAdapter adapter;
	/**
	 * Rebuilt on every showHospitals call, then replaced by the sorted list that call gets back
	 * from the service.
	 */
	private ArrayList<Hos> hospitals = new ArrayList<Hos>();

	private HosRepository historyKeyService;
	
	/**
	 * 
	 * @description: 启动本页面
	 * @param context
	 * @param searchText 搜索内容
	 * @param hospitalResults 搜索医院结果集
     */
	public static void start(Context context, String searchText,
			ArrayList<HospitalResult> hospitalResults) {
		Intent intent = new Intent(context, SearchHosActivity.class);
		intent.putExtra("text", searchText);
		intent.putParcelableArrayListExtra("HospitalResultList", hospitalResults);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_hos);

		super.initTitleBar();
		titleText.setText("相关医院");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});;
		hospitalListView = (ListView) findViewById(R.id.listView);
		// The six keys are bound in order to the title and five support-flag views of each row.
		adapter = new MySimpleAdapter(this, hospitals,
				R.layout.view_item_hos_recommend_lv, new String[] {
						"hospitalName", "isSupportReg", "isSupportListPay",
						"isSupportQueue", "isSupportReport", "isSupportHospitalized" }, new int[] {
						R.id.hos_select_item_title, R.id.hos_select_item_reg_tv,
						R.id.hos_select_item_pay, R.id.hos_select_item_queue,
						R.id.hos_select_item_report, R.id.hos_select_item_hospitailzed });
		hospitalListView.setAdapter(adapter);
		super.initPullRefresh(hospitalListView);
		super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
		hospitalListView.setOnItemClickListener(this);

		searchText = getIntent().getStringExtra("text");
		// Passed-in results are shown without a query. With no extra, an empty list first shows
		// the no-data tips and then the query runs.
		if (getIntent().hasExtra("HospitalResultList")) {
			ArrayList<HospitalResult> list = getIntent().getParcelableArrayListExtra("HospitalResultList");
			if (null != list) {
				showHospitals(list);
			}
		} else {
			List<HospitalResult> tempList = new ArrayList<SearchResult.HospitalResult>();
			showHospitals(tempList);
			searchHospitals();
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// showHospitals calls sortHosList on this field, so it must be set before any result set
		// is shown.
		historyKeyService = (HosRepository) getEvent(HosRepository.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the code and the name go to the website page, under HOSPITAL_CODE and
		// HOSPITAL_NAME.
		String hoptialCode = hospitals.get(position).getHospitalCode();
		String hospitalName = hospitals.get(position).getHospitalName();
		Intent intent = new Intent(this, HosWebsiteActivity.class);
		intent.putExtra("HOSPITAL_CODE", hoptialCode);
		intent.putExtra("HOSPITAL_NAME", hospitalName);
		startActivity(intent);
	}
	
    @Override
    protected void onHeaderRefresh(AbPullToRefreshView pullRefreshView) {
        super.onHeaderRefresh(pullRefreshView);
        searchHospitals();
    }

	private void searchHospitals() {
		String name = "";
		String doWhat = "";
		// Same split as the doctor search: Chinese text goes as the name, letters as doWhat, and
		// anything else shows a toast and stops the refresh. Here the third request argument is
		// "0", and the current list is not cleared before sending.
		if (Validator.isChinese(searchText)) {
			name = searchText;
		} else if (Validator.isLetters(searchText)) {
			doWhat = searchText;
		} else {
			MmApplication.getInstance().showToast("抱歉，您输入的格式有误，请重新输入！", 1);
			pullRefreshView.c();
			return;
		}
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		eventBuilder2.send(
				new ApiRequests().searchHospitalAndDoctors(name, doWhat,
						"0", userSession.getCurrentUser().getSessionId(), "", ""),
						SearchResult.class, new LoginStatusCallback() {

							
							@Override
							public void onOtherSuccess(Object result, int code, String msg) {
								MmApplication.getInstance().dismissLoading();
								if (1 != code) {
									MmApplication.getInstance().showToast(msg, 1);
								} else {
									if (null != result) {
										// A code-1 reply replaces the list with the hospital body.
										// Other codes keep the current list and show the server
										// message.
										List<HospitalResult> hospitals = ((SearchResult) result).getHospitalBody();
										showHospitals(hospitals);
			                            
									}
								}
								pullRefreshView.c();
							}

							@Override
							public void onOtherFailure(HttpException ex, String errorMsg) {
							    d.a(SearchHosActivity.this, getResources().getString(R.string.net_error_msg));
                                pullRefreshView.c();
							}
        });
	}

	private void showHospitals(List<HospitalResult> hospitalResults) {
		// Clearing first means the list holds only this call's results. An empty input list leads
		// to the no-data tips.
		hospitals.clear();
		for (HospitalResult hospitalResult : hospitalResults) {
			Hos hospital = new Hos();
			hospital.setHospitalCode(hospitalResult.getHospitalCode());
			hospital.setHospitalName(hospitalResult.getHospitalName());
			hospitals.add(hospital);
		}
		hospitals = (ArrayList<Hos>) historyKeyService.sortHosList(hospitals);
		if (hospitals.size() > 0) {
			super.hideNoData();
		} else {
			super.showNoData(noDataTips);
		}
		adapter.notifyDataSetChanged();
	}
}
