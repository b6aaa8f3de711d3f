/*
 * Hosts either a hospital detail fragment or a department detail fragment, chosen by the intent's
 * "detail_type" extra. It then opens HtmlLoadActivity with the hospital's coordinates once a
 * location message arrives. startLocation adds a loading indicator, and onHandleMessage stops
 * location updates and builds the page arguments. initEvent must have set the three services
 * before any message is handled.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.DepartDetailFragment;
import com.prirator.mm.module.fragment.HosDetailFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.b;

/**
 * 详情界面，主要有 按医院查看，按科室查看 后的控制容界面
 * @see DepartDetailFragment 	DepartDetailFragment
 * @see HosDetailFragment 		HosDetailFragment	
 */
@ContentView(R.layout.activity_detial)
public class DetailActivity extends BasicActivity {

	/**
	 * Only one of the two fragments is created per onCreate; the other stays null.
	 */
	private HosDetailFragment hosFragment;
	private DepartDetailFragment departFragment;

	private PayNavigator activityLauncher;
	private HosRepository hospitalLocator;
	public LocationService dispatchService;
	/**
	 * Set only in hospital mode; in department mode the name and code stay "", and the hospital
	 * lookup in onHandleMessage uses the code.
	 */
	private String hospitalName = "";

	private String hospitalCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		b.a(false);

		super.initCenterTitleBar();
		
		// The left title is hidden; the right title shows "关闭" and closes the screen through back.
		leftTitleText.setVisibility(View.INVISIBLE);
		rightTitleText.setText("关闭");
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

		// Anything other than BY_HOS, including a missing extra, shows the department fragment
		// with DEPARTMENT_NAME as the title.
		if (getIntent().hasExtra("detail_type") && getIntent().getSerializableExtra("detail_type") == ComConstant.DetailType.BY_HOS) {
			hosFragment = HosDetailFragment.newInstance();
			trans.replace(R.id.fl_detail, hosFragment);
			hospitalName = getIntent().getStringExtra("HOSPITAL_NAME");
			hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
			titleText.setText(hospitalName);
		} else {
			departFragment = DepartDetailFragment.newInstance();
			trans.replace(R.id.fl_detail, departFragment);
			titleText.setText(getIntent().getStringExtra("DEPARTMENT_NAME"));
		}
		trans.commit();

	}

	/**
	 * Shows the loading indicator before the base class starts location updates with the given
	 * service and failure policy.
	 */
	@Override
	public void startLocation(LocationService dispatcher, int failurePolicy) {
		MmApplication.getInstance().showLoadingIfOnline(this);
		super.startLocation(dispatcher, failurePolicy);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Location updates stop on every message, not only on message 9.
		super.stopLocation(dispatchService);
		if (msg.what == 9) {
			Log.d("aaa", "hos detail receive");
			BDLocation location = (BDLocation) msg.obj;
			double currentLatitude = location.getLatitude();
			double currentLongitude = location.getLongitude();
			// Looks up the hospital's coordinates from the code taken from the intent.
			HosLocation.HosLoc hosLoc = scheduleService.getHosLocation(hospitalLocator.findHos(hospitalCode));

			// A latitude or longitude of exactly 0.0 counts as no fix. For example, latitude 0.0
			// with longitude 118.8 takes the second branch, which passes only the hospital's
			// coordinates.
			if (currentLatitude != 0.0 && currentLongitude != 0.0) {
				activityLauncher.startPageWithArgs(DetailActivity.this, "" + currentLatitude, "" + currentLongitude, hosLoc.getLatitude(),
						hosLoc.getLongitude(), hospitalName, getResources().getString(R.string.app_name), HtmlLoadActivity.class, 1);
			} else {
				activityLauncher.startPage(DetailActivity.this, hosLoc.getLatitude(), hosLoc.getLongitude(), hospitalName, getResources().getString(
						R.string.app_name), HtmlLoadActivity.class, 1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// The navigator, hospital lookup and location service used above are all set here.
		activityLauncher = (PayNavigator) getEvent(PayNavigator.class);
		hospitalLocator = (HosRepository) getEvent(HosRepository.class);
		dispatchService = (LocationService) getEvent(LocationService.class);
	}

	@OnClick(R.id.reg_title_right_tx)
	private void back(View v) {
		finish();
	}

}
