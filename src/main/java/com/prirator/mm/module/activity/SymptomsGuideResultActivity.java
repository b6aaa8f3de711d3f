/*
 * Shows the result for one Disease passed as a serializable extra. The header shows its crowd,
 * body part and name, followed by its linked department. A list of hospital departments is fetched
 * from the server for the disease's department id and the current city code. Nothing is filled or
 * requested when the extra is missing. Tapping a hospital row hands its hospital and department to
 * DoctorSelectorActivity.ScheduleLoader, which is executed from here.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.table.Disease;
import com.prirator.mm.entity.hosdata.DataRspReceiver;
import com.prirator.mm.entity.hosdata.DepBaidu;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.List;

@ContentView(R.layout.activity_symtomsguidersult)
public class SymptomsGuideResultActivity extends BasicActivity {

	@ViewInject(R.id.lv_speclinic) private ListView depListView;
	@ViewInject(R.id.sym_reference_dep_rl) private RelativeLayout referenceDepLayout;
	
	@ViewInject(R.id.sym_result_gender) private TextView genderText;
	@ViewInject(R.id.sym_result_body) private TextView bodyText;
	@ViewInject(R.id.sym_result_sym) private TextView symptomText;
	@ViewInject(R.id.sym_res_dep_tx) private TextView resDepText;
	@ViewInject(R.id.sym_recom_dep_tx) private TextView recomDepText;
	
	private Disease disease;
	/**
	 * Null until the first response with status 1. It keeps its last value when a later request
	 * fails or returns another status.
	 */
	private List<DepBaidu> hospitals;
	private MySimpleAdapter<DepBaidu> depAdapter;
	
	private String departmentName;
	/**
	 * Set in initEvent through getEvent and passed on to the schedule loader when a row is
	 * clicked.
	 */
	private HosRepository hosRepository;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initTitleBar();
		titleText.setText(R.string.app_title_symptomsguideresult);
		
		if (getIntent().hasExtra("disease_data_bean")) {
			disease = (Disease)getIntent().getSerializableExtra("disease_data_bean");
		}
		
		if (disease != null) {
			fillHeader();
			fillDepartment();
			loadHospitals();
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		hosRepository = (HosRepository) getEvent(HosRepository.class);
	}
	
	/**
	 * Shows the loading indicator through the application when online, then sends the request.
	 */
	private void loadHospitals(){
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		requestHospitals();
	}
	
	private void requestHospitals(){
		String CityCode = AppPreferences.getInstance().getCurrentCityCode();
		// The empty second argument is passed as is. Status 1 replaces hospitals with the parsed
		// body. Any other status keeps the old list and passes msg to com.ab.c.d.a. The list is
		// refreshed in every case, which builds the adapter even while hospitals is still null.
		eventBuilder2.send(
				new ApiRequests().searchDeptmentBaidu(CityCode, "", disease.getBaiduDepartmentId()), 
				DataRspReceiver.class,
	            new LoginStatusCallback() {

					@Override
					public void onOtherSuccess(Object data, int status, String msg) {
						if(status ==1){
							DataRspReceiver dataRsp = (DataRspReceiver) data;
							List<DepBaidu> hosList = (List<DepBaidu>) JsonUtil.parseBody(dataRsp, DepBaidu.class);
							hospitals= hosList;
						}else{
							com.ab.c.d.a(MmApplication.getInstance(), msg);
						}
						refreshHospitalList();
					}

					@Override
					protected void onOtherFailure(HttpException exception, String msg) {
						// Refreshes before passing net_error_msg to com.ab.c.d.a, so the adapter
						// exists even when no response arrived.
						refreshHospitalList();
						com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
					}

				}
		);
	}
	
	private void refreshHospitalList(){
		if (depAdapter == null) {
			// Binds hospitalName and departmentName of each DepBaidu to the hosname and depname
			// views of the row.
			depAdapter = new MySimpleAdapter<DepBaidu>(this, hospitals, R.layout.view_item_hosdep_lv, new String[]{"hospitalName", "departmentName"}, new int[]{R.id.hosname, R.id.depname});
			depListView.setAdapter(depAdapter);
		}else {
			depAdapter.setmObjs(hospitals);
			depAdapter.notifyDataSetChanged();
		}
	}
	
	private void fillHeader(){
		genderText.setText(disease.getCrowdName());
		bodyText.setText(disease.getBodyName());
		symptomText.setText(disease.getDiseaseName());
	}
	
	private void fillDepartment(){
		// The recommended text gets the raw name even when it is empty. With no department, the
		// result text shows a fixed placeholder and the reference row is made non-clickable.
		departmentName = disease.getDepartmentName();
		recomDepText.setText(departmentName);
		
		if(StringUtils.isEmpty(departmentName)){
			resDepText.setText("暂无关联科室");
			referenceDepLayout.setClickable(false);
		}else{
			resDepText.setText(departmentName);
		}
	}
	
	@OnItemClick(R.id.lv_speclinic)
	public void docListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from hospitals, the list last handed to the adapter by refreshHospitalList, so the
		// position lines up with the shown row.
		DepBaidu dep = hospitals.get(position);
		DoctorSelectorActivity.ScheduleLoader loader =
				new DoctorSelectorActivity.ScheduleLoader(SymptomsGuideResultActivity.this, eventBuilder2, hosRepository, userSession, scheduleService, dep.getHospitalCode(), dep.getHospitalName(), dep.getDepartmentId(), dep.getDepartmentName());
		loader.execute();
	}
	
	@OnClick(R.id.leftback)
	private void back(View view){
		finish();
	}
	
}
