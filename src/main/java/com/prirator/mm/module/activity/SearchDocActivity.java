/*
 * Lists doctors that match a search text, using either a list handed over through start or a
 * server query run by the page itself. docResults backs the adapter, and refreshList toggles the
 * no-data tips and redraws after each change. Pull-to-refresh reruns the query. Tapping a row
 * passes that doctor's hospital, department and expert id to
 * DoctorSelectorActivity.ScheduleLoader.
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
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.SearchResult;
import com.prirator.mm.entity.SearchResult.DocResult;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

public class SearchDocActivity extends BasicActivity implements
		AdapterView.OnItemClickListener {
	private String searchText = "";
	private ListView resultListView;
	private MySimpleAdapter docAdapter;
	/**
	 * The adapter holds this same list instance, so the list is only cleared and refilled, never
	 * reassigned.
	 */
	private ArrayList<DocResult> docResults = new ArrayList<SearchResult.DocResult>();
	
	private HosRepository historyKeyService;
	
	/**
	 * 
	 * @description: 启动本页面
	 * @param context
	 * @param searchText 搜索内容
	 * @param docResults 搜索医生结果集
	 */
	public static void start(Context context, String searchText,
			ArrayList<DocResult> docResults) {
		Intent intent = new Intent(context, SearchDocActivity.class);
		intent.putExtra("text", searchText);
		intent.putParcelableArrayListExtra("DocResultList",
				docResults);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_doc);

		super.initTitleBar();
		titleText.setText("相关医生");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});;
		resultListView = (ListView) findViewById(R.id.listView);
		// The four keys are bound in order to the image, name, specialty and hospital views of
		// each row. The image loader shows a default circle drawable.
		docAdapter = new MySimpleAdapter(this, docResults,
				R.layout.view_item_searchdoc_lv, new String[] { "imgUrl",
						"expertName", "doWhat", "hosName" }, new int[] {
						R.id.img_doctor_image, R.id.tv_doc_name,
						R.id.tv_doc_dowhat, R.id.tv_doc_from });
		docAdapter.setBitmapUtils(BitmapHelper.createBitmapCacheWithSize(this, R.drawable.bg_doctor_default_circle));
		resultListView.setAdapter(docAdapter);
		super.initPullRefresh(resultListView);
		super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
		resultListView.setOnItemClickListener(this);
		searchText = getIntent().getStringExtra("text");
		// A handed-over list is shown without querying the server. Without the extra, the empty
		// list first shows the no-data tips and then a query starts. An extra whose list is null
		// leaves the page empty and sends no query.
		if (getIntent().hasExtra("DocResultList")) {
			ArrayList<com.prirator.mm.entity.SearchResult.DocResult> list = getIntent()
					.getParcelableArrayListExtra("DocResultList");
			if (null!= list) {
				docResults.addAll(list);
				refreshList();
			}
		} else {
			refreshList();
			searchDoctors();
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		historyKeyService = (HosRepository) getEvent(HosRepository.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every value comes from the tapped row in docResults; the expert id is passed through
		// setDate before execute.
		new DoctorSelectorActivity.ScheduleLoader(this, eventBuilder2, historyKeyService, userSession, scheduleService, 
				docResults.get(position).getHospitalCode(), 
				docResults.get(position).getHospitalName(), 
				docResults.get(position).getDepartmentId(), 
				docResults.get(position).getDepartmentName())
			.setDate(docResults.get(position).getExpertId())
			.execute();
	}

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView pullRefreshView) {
        super.onHeaderRefresh(pullRefreshView);
        searchDoctors();
    }

	private void searchDoctors() {
		String name = "";
		String doWhat = "";
		// The text decides which query field is used: Chinese text is sent as the name,
		// letters-only text as doWhat. Anything else shows a format error and ends the refresh
		// without sending a request.
		if (Validator.isChinese(searchText)) {
			name = searchText;
		} else if (Validator.isLetters(searchText)) {
			doWhat = searchText;
		} else {
			MmApplication.getInstance().showToast("抱歉，您输入的格式有误，请重新输入！", 1);
			pullRefreshView.c();
			return;
		}
		// Old results are cleared and the no-data tips shown before the request goes out, so a
		// failed request leaves an empty list.
		this.docResults.clear();
		refreshList();
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		eventBuilder2.send(
				new ApiRequests().searchHospitalAndDoctors(name, doWhat,
						"1", userSession.getCurrentUser().getSessionId(), "", ""),
						SearchResult.class, new LoginStatusCallback() {

							@Override
							public void onOtherSuccess(Object result, int code, String msg) {
							    MmApplication.getInstance().dismissLoading();
							    if (1 != code) {
									MmApplication.getInstance().showToast(msg, 1);
								} else {
									if (null != result) {
										// On code 1 the expert body is appended to the cleared
										// list. Any other code keeps the list empty and shows the
										// server message.
										ArrayList<DocResult> list = ((SearchResult) result).getExpertBody();
										docResults.addAll(list);
										refreshList();
									}
								}
								pullRefreshView.c();
							}

							@Override
							public void onOtherFailure(HttpException ex, String errorMsg) {
							    d.a(SearchDocActivity.this, getResources().getString(R.string.net_error_msg));
								pullRefreshView.c();
							}
        });
	}

	/**
	 * Called after every change to docResults, so the no-data tips always match the list size.
	 */
	private void refreshList() {
		if (docResults.size() > 0) {
			super.hideNoData();
		} else {
			super.showNoData(noDataTips);
		}
		docAdapter.notifyDataSetChanged();
	}
}
