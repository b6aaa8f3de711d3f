/*
 * Collects a hospital, a patient name and a report number, then searches for reports and opens
 * MineReportActivity with the results. The hospital comes from launch extras or from the
 * selector's result. The number is typed or scanned, and the patient name defaults to the current
 * user and can be changed through PatientSelector. Both the search button and a scan result call
 * queryReports, which stamps each returned ReportInfo with the patient name and hospital before
 * passing the list on.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.net.helper.PatientSelector;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.ReportInfo;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.receiver.ReportInfoReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.thirdparty.zxing.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 描述: 报告查询页面\r\n功能: 选择病人医院进行报告查询，扫码
 * 检查单号为关键词搜索查询
 */
@ContentView(R.layout.activity_reportquery)
public class ReportQueryActivity extends BasicActivity {
	
	/**
	 * Holds the last search result; it is replaced on each successful query and passed to
	 * MineReportActivity as a parcelable list.
	 */
	private ArrayList<ReportInfo> reports;
	/** 选择列表跳转标识 */
	private final static int REQ_CHOOSE_PERSON = 1;
	/**
	 * Request codes matched in onActivityResult.
	 */
	private final static int REQ_CHOOSE_HOS_LIST = 55;
	private final static int REQ_SCANNER = 66;

	/** 医院信息  */
	private Hos selectedHospital;
	/** 病人姓名  */
	@ViewInject(R.id.tv_choosewho_title)
	private TextView patientNameView;
	/** 医院名称  */
	@ViewInject(R.id.tv_choosehos_title)
	private TextView hospitalNameView;
	/** 检查单号 */
	@ViewInject(R.id.et_report_num)
	private EditText reportNumInput;
	
	private boolean fromMineReport;
	
	/**
	 * 从报告单列表跳转至报告查询页面
	 */
	public static void start(MineReportActivity self, int requestCode) {
		// The request code is also stored as the from extra, which onCreate compares with 5453.
		Intent intent = new Intent(self, ReportQueryActivity.class);
		intent.putExtra("from", requestCode);
		self.startActivityForResult(intent, requestCode);
	}
	
	/*********************************生命周期*************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initTitleBarWithRight();
		titleText.setText(getResources().getString(R.string.app_title_reportquery));// 设置名称
		
		rightTitleText.setText("我的报告");
		// The right title's width is switched to WRAP_CONTENT so the label's text decides its
		// width.
		ViewGroup.LayoutParams params = rightTitleText.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		rightTitleText.setLayoutParams(params);
		
		// 获取传递的医院数据
		Intent intent = getIntent();
		// Both extras must be present to preselect a hospital. With only one, the user must pick a
		// hospital before scanning or searching.
		if (intent.hasExtra("HOSPITAL_CODE") && intent.hasExtra("HOSPITAL_NAME")) {
			selectedHospital = new Hos();
			selectedHospital.setHospitalName(intent.getStringExtra("HOSPITAL_NAME"));
			selectedHospital.setHospitalCode(intent.getStringExtra("HOSPITAL_CODE"));
		}
		if (intent.hasExtra("from") && intent.getIntExtra("from", 0) == 5453) {
			fromMineReport = true;
		}
		
		// Defaults are loaded only when no login redirect starts.
		if (!scheduleService.redirectToLoginIfNeeded(this)) {
			loadDefaults();
		}
	}
	
	
	@SuppressLint("NewApi")
	private void loadDefaults(){
		// 设置页面选择
		if (selectedHospital != null && !TextUtils.isEmpty(selectedHospital.getHospitalName())){
			hospitalNameView.setText(selectedHospital.getHospitalName());
		}
		// 预置为默认选中的人
		setPatientName(userSession.getCurrentUser().getName());
	}
	
	
	/**
	 * 根据选择的人赋值
	 * @param patientName
	 */
	private void setPatientName(String patientName){
		patientNameView.setText(patientName);
	}

	@OnClick(R.id.rl_choosehos)
	private void chooseHos(View v)// 选择医院点击事件
	{
		HospitalSelectorActivity.start(this, getResources().getString(R.string.app_title_reportquery));
	}

	@OnClick(R.id.rl_scan)
	private void scan(View v)// 扫码点击事件
	{
		MobclickAgent.onEvent(this, "reportquery_scan_um_eid");// 统计信息
		// Scanning needs a hospital first, because its code is passed to the scanner as hosCode.
		if (checkHospitalSelected()) {
			// 进入扫码页面
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("hosCode", selectedHospital.getHospitalCode());
			startActivityForResult(intent, REQ_SCANNER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A scanned code is trimmed and queried at once, then also shown in the input.
		// selectedHospital was already checked before the scanner opened.
		if (requestCode == REQ_SCANNER) {// 扫码
			if (data != null && data.hasExtra("bar_code")) {
				queryReports(selectedHospital.getHospitalCode(), data.getStringExtra("bar_code").trim());
				reportNumInput.setText(data.getStringExtra("bar_code").trim());
			}
		} else if (requestCode == REQ_CHOOSE_HOS_LIST) {
			if (data != null && data.hasExtra("hos_info")) {// 是否有值
				selectedHospital = (Hos) data.getParcelableExtra("hos_info");
				hospitalNameView.setText(selectedHospital.getHospitalName());
				Log.e("test", selectedHospital.toString());
			}
		} else if(requestCode == 99){
			// For request 99, any result other than 999 closes this page.
			if(resultCode != 999){
				finish();
			}else{
				loadDefaults();
			}
		} else if (requestCode == REQ_CHOOSE_PERSON) {
			// Reloads the patient list and resets the name to the current user through
			// loadDefaults when the shown name is no longer among the loaded patients.
			PatientSelector selector = new PatientSelector(this, eventBuilder2, userSession) {
				@Override
				public void onPatientSelected(String patientName) {
					setPatientName(patientName);
				}

				@Override
				public void onPatientListUpdated() {
					// contains stays true while no patient matches, so it actually means the name
					// is missing: a name deleted from the list leaves it true.
					boolean contains = true;
					for (PatientInfo info : patients) {
						if (info.getPatientName().equals(patientNameView.getText().toString())) {
							contains = false;
							break;
						}
					}
					if (contains) {
						// 初始化数据
						loadDefaults();
					}
				}
			};
			selector.loadPatients();
		}
	}

	/**
	 * 返回按钮事件
	 */
	@OnClick(R.id.img_title_back)
	private void back(View v){
		finish();
	}
	
	@OnClick(R.id.btn_search)
	private void onQuery(View v) {
		if (checkHospitalSelected() && checkReportNumber()) {
			queryReports(selectedHospital.getHospitalCode(), reportNumInput.getText().toString().trim());
		}
	}

	@OnClick(R.id.reg_title_right_tx)
	private void toMyReport(View v){
		startActivity(new Intent(this, MineReportActivity.class));
	}

	@OnClick(R.id.rl_choosewho)
	private void onChoosewho(View v) {
		PatientSelector selector = new PatientSelector(this, eventBuilder2, userSession) {
			@Override
			public void onPatientSelected(String patientName) {
				setPatientName(patientName);
			}

			@Override
			public void onPatientListUpdated() {
				// Once loaded, the patient picker dialog opens, and its choice updates the name
				// label.
				this.showPatientDialog(1);
			}
		};
		selector.loadPatients();
	}

	@Override
	protected void onNoDataRefresh() {
		super.onNoDataRefresh();
	}

	/**
	 * 检查后, 发起报告请求
	 * 
	 * @param hospitalCode 已选定的医院code
	 * @param reportNum 报告号
	 */
	public void queryReports(final String hospitalCode, String reportNum) {
		// 显示进度条
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		// The patient name is read from the label, so the search uses whatever name is shown,
		// which defaults to the current user.
		final String patientName = patientNameView.getText().toString().trim();
		eventBuilder2.send(new ApiRequests().searchReportByBarCode(hospitalCode, reportNum, userSession
				.getCurrentUser().getSessionId(), patientName), ReportInfoReceiver.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object o, int errCode, String errMsg) {
						if(errCode == 1){
							// Only errCode 1 counts as success. An empty list shows a toast and
							// stays on this page.
							reports = ((ReportInfoReceiver) o).getBody();
							if(reports.size()>0){
								for (int i = 0; i < reports.size(); i++) {
									ReportInfo reportInfo = reports.get(i);
									reportInfo.setPatientName(patientName);
									// Each report gets the searched patient name, the hospital
									// code, and the hospital name when one is selected, because
									// MineReportActivity receives only this list and the patient
									// name.
									if (selectedHospital != null) {
										reportInfo.setHospitalName(selectedHospital.getHospitalName());
									}
									reportInfo.setHospitalCode(hospitalCode);
								}
								Intent sIntent = new Intent(ReportQueryActivity.this, MineReportActivity.class);
								sIntent.putParcelableArrayListExtra("report_search", reports);
								sIntent.putExtra("patientName", patientName);
								startActivity(sIntent);
							}else{
								MmApplication.getInstance().showToast("暂无报告", 1);
							}
						}else{
							// Other error codes show the server message only when it is non-empty.
							if(!TextUtils.isEmpty(errMsg)){
								MmApplication.getInstance().showToast(errMsg, 1);
							}
						}
					}

					@Override
					public void onOtherFailure(HttpException e, String msg) {
						MmApplication.getInstance().showToast(getString(R.string.net_error_msg), 1);
					}

				});
	}

	/**
	 * 校验输入的医院是否已经选择
	 */
	private boolean checkHospitalSelected() {
		boolean result = true;
		if (selectedHospital == null) {
			MmApplication.getInstance().showToast("请先选择医院", 1);
			result = false;
		}
		return result;
	}

	/**
	 * 校验输入的当前报告号是否为空
	 */
	private boolean checkReportNumber() {
		boolean result = true;
		// Whitespace-only input counts as empty, matching the trim used when querying.
		if (reportNumInput.getText().toString().trim().equals("")) {
			MmApplication.getInstance().showToast("请输入检查单号", 1);
			result = false;
		}
		return result;
	}

}
