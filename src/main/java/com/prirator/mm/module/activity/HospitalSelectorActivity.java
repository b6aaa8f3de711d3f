/*
 * Lets the user pick a hospital from a searchable list and either returns the pick to the calling
 * screen or opens a follow-up page for it. The list comes from the HOSPITAL_DATA extra, the
 * HosRepository cache, or a network load whose success broadcast rebuilds the view. When APP_TITLE
 * equals the map title, mode is 1: a location fix is requested, and the list is shown only after
 * the fix has arrived, each hospital's distance has been filled in and the list has been sorted by
 * distance. In mode 0 the list is reshaped per title by the repository and shown at once. The
 * title-bar arrow locates the user's city, offers a city picker and reloads the hospitals for the
 * chosen city.
 */
package com.prirator.mm.module.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.BaiduLocationHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.common.view.sortlistview.CharacterParser;
import com.prirator.mm.common.view.sortlistview.ClearEditText;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.City;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.HospitalDataLoader;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 医院选择器
 * 
 */
@ContentView(R.layout.activity_hos_select)
public class HospitalSelectorActivity extends BasicActivity implements
		Comparator {
	/**
	 * Search box; its text drives filterHospitals and is reapplied after a broadcast refresh.
	 */
	@ViewInject(R.id.filter_edit)
	private ClearEditText filterEdit;
	/**
	 * Created once and reused by registerRefreshReceiver; unregistered in onDestroy.
	 */
	private ReceiveMessageBroadcastReciver receiver;

	/**
	 * Built on the first showHospitals call with a layout chosen by mode; later calls only swap
	 * its data.
	 */
	private MySimpleAdapter<Hos> adapter;
	@ViewInject(R.id.hospital_select_lv)
	private ListView hospitalList;
	/**
	 * Master list; filtering shows a copy, so this list keeps every hospital and clearing the
	 * search restores them all.
	 */
	private ArrayList<Hos> hospitals;
	private CharacterParser pinyinHelper;

	/**
	 * Stays -1 unless the RequestCode extra is present; 77 makes a map-mode pick return its data
	 * to the caller.
	 */
	private int requestCode = -1;
	/**
	 * Null when the screen is opened without APP_TITLE, which sends a pick to the department flow
	 * instead of returning it.
	 */
	private String title;
	private PayNavigator navigationService;
	private LocationService locationService;
	private HosRepository hospitalService;

	/**
	 * A value of exactly 0.0 is read as "not located yet" by needsDistanceUpdate and
	 * returnSelection.
	 */
	private double userLatitude = .0, userLongitude = .0;
	/**
	 * 0 shows the feature-list layout, 1 shows the distance layout used in map mode.
	 */
	private int mode = 0;
	/**
	 * Set once the location message arrives; until then computeDistances neither sorts nor shows
	 * the list.
	 */
	private boolean locationHandled = false;
	/**
	 * Keeps setupView, which can run again on each refresh broadcast, from adding a second
	 * TextWatcher.
	 */
	private boolean searchWatcherAdded = false;

	/**
	 * 打开医院选择页面，选择结果通过onActivityResult返回.
	 * 
	 * @param context
	 * @param title
	 */
	public static void start(BasicActivity context, final String title) {
		// Request code 55 is used by both launchers, so callers can tell this result apart in
		// onActivityResult.
		Intent i = new Intent(context, HospitalSelectorActivity.class);
		i.putExtra("APP_TITLE", title);
		context.startActivityForResult(i, 55);
	}

	public static void start(BasicFragment context, final String title) {
		Intent i = new Intent(context.getActivity(),
				HospitalSelectorActivity.class);
		i.putExtra("APP_TITLE", title);
		context.startActivityForResult(i, 55);
	}

	@OnItemClick(R.id.hospital_select_lv)
	public void itemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Reads from the adapter's current list, which may be filtered, so position matches the
		// visible row and not the master list.
		final String hcode = adapter.getmObjs().get(position).getHospitalCode();
		final String hname = adapter.getmObjs().get(position).getHospitalName();
		// A non-null title means a caller is waiting for a result; with no title the pick is saved
		// and the department screen opens.
		if (title != null) {
			returnSelection(position, hname, hcode);

		} else {
			scheduleService.saveUserData(hcode, hname);
			final Intent intent = new Intent(this,
					DepartmentSelectorActivity.class);
			intent.putExtra("HOSPITAL_NAME", hname);
			intent.putExtra("HOSPITAL_CODE", hcode);
			startActivity(intent);
		}
	}

	private void returnSelection(final int position, final String hname,
			final String hcode) {
		// Report, queue, reservation, add-card and pay titles all return the Hos as the parcelable
		// "hos_info" with RESULT_OK and close. A title matching none of the branches leaves the
		// screen open and does nothing.
		if (title.equals(getResources().getString(
				R.string.app_title_reportquery))) {
			final Intent intent = new Intent();
			intent.putExtra("hos_info", (Parcelable) adapter.getmObjs().get(position));
			setResult(RESULT_OK, intent);
			finish();
		} else if (title.equals(getResources().getString(
				R.string.app_title_queuequery))) {
			final Intent intent = new Intent();
			intent.putExtra("hos_info", (Parcelable) adapter.getmObjs().get(position));
			setResult(RESULT_OK, intent);
			finish();
		} else if (title.equals(getResources().getString(
				R.string.app_title_reservation_or_register))) {
			final Intent intent = new Intent();
			intent.putExtra("hos_info", (Parcelable) adapter.getmObjs().get(position));
			setResult(RESULT_OK, intent);
			finish();
		} else if (title.equals(getResources().getString(
				R.string.app_title_addcard))) {
			final Intent intent = new Intent();
			intent.putExtra("hos_info", (Parcelable) adapter.getmObjs().get(position));
			setResult(RESULT_OK, intent);
			finish();
		} else if (title.equals(getResources().getString(
				R.string.app_title_list_pay))) {
			final Intent intent = new Intent();
			intent.putExtra("hos_info", (Parcelable) adapter.getmObjs().get(position));
			setResult(RESULT_OK, intent);
			finish();
		} else if (title.equals(getResources()
				.getString(R.string.app_title_map))) {
			// With request code 77 the caller receives code, name and the user's position as
			// strings; an unlocated user is sent as "0.0".
			if (requestCode == 77) {
				final Intent returnNoti = new Intent();
				returnNoti.putExtra("HOSPITAL_CODE", hcode);
				returnNoti.putExtra("HOSPITAL_NAME", hname);
				returnNoti.putExtra("selfLatitude", userLatitude + "");
				returnNoti.putExtra("selfLongitude", userLongitude + "");
				setResult(RESULT_OK, returnNoti);
				finish();
			} else {
				// With the nearbyHos extra a pick opens the hospital website instead of
				// navigation.
				if (getIntent().hasExtra("nearbyHos")) {
					final Intent gotoWebsite = new Intent(this, HosWebsiteActivity.class);
					gotoWebsite.putExtra("HOSPITAL_CODE", hcode);
					gotoWebsite.putExtra("HOSPITAL_NAME", hname);
					startActivity(gotoWebsite);
				} else {
					final HosLocation.HosLoc loc = scheduleService.getHosLocation(adapter.getmObjs().get(position));
					final String hlat = loc.getLatitude();
					final String hlng = loc.getLongitude();
					// Navigation needs both hospital coordinates. The user's position is passed
					// only when both values are non-zero; otherwise startPage is used without a
					// start point.
					if (hlat != null && hlng != null) {
						if (userLatitude != .0 && userLongitude != .0) {
							navigationService.startPageWithArgs(this, userLatitude + "",
									userLongitude + "",
									hlat, hlng, hname, getResources().getString(
											R.string.app_name), HtmlLoadActivity.class, 0);
						} else {
							navigationService.startPage(this, hlat, hlng, hname,
									getResources()
											.getString(R.string.app_name),
									HtmlLoadActivity.class, 0);
						}
					} else {
						com.ab.c.d.a(HospitalSelectorActivity.this, "暂不支持此医院");
					}
				}
			}

		}
	}

	@OnClick(R.id.lly_title_back)
	public void backClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.lidroid.xutils.d.a(this);
		initTitleBar();
		super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
		// The pull-to-refresh wrapper is attached to the list view; its header pull calls
		// onHeaderRefresh.
		super.initPullRefresh((ViewGroup) hospitalList);
		registerRefreshReceiver();
		// Runs last because it may start location, a network load or setupView, all of which use
		// the title bar and list set up above.
		readIntentExtras();
	}
	
	@Override
	protected void initTitleBar()
	{
		super.initTitleBar();
		this.descpButton = (ImageView) findViewById(R.id.title_descp_btn);
		final ViewGroup parent = (ViewGroup) findViewById(R.id.act_hospsel_title);
		
		// Removing and re-adding the arrow moves it to the end of the title layout, after the city
		// text.
		parent.removeView(this.descpButton);
		parent.addView(this.descpButton);
		
		// The right-hand text shows the saved current city; its margins are zeroed so the arrow
		// sits next to it.
		this.rightTitleText.setVisibility(View.VISIBLE);
		this.descpButton.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightTitleText.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		rightTitleText.setLayoutParams(params);
		
		// 当前城市
		rightTitleText.setText(AppPreferences.getInstance()
				.getCurrentCity());
		// 城市切换
		this.descpButton.setImageResource(R.drawable.arrow_down2);
		int size = StringUtils.dip2px(this, 10);
		// 10 dp of padding on top, right and bottom widens the arrow's touch area without shifting
		// it to the left.
		descpButton.setPadding(0, size, size, size);
		this.descpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// 获取当前城市
				locateUser();
			}
		});
	}

	@Override
	protected void onHandleMessage(final Message msg) {
		super.onHandleMessage(msg);
		// Location is stopped for every message before the what check, so one fix ends the
		// request.
		super.stopLocation(locationService);
		// 12 is the value passed to startLocation in readIntentExtras, so this branch handles that
		// fix.
		if (msg.what == 12) {
			locationHandled = true;
			final BDLocation loc = (BDLocation) msg.obj;
			userLatitude = loc.getLatitude();
			userLongitude = loc.getLongitude();
			// If hospitals has not loaded yet this does nothing; setupView calls computeDistances
			// again once the list is ready.
			computeDistances();
		}
	}

	private void computeDistances() {
		// Distances are stored as strings from the double, e.g. 1523.4 becomes "1523.4". A
		// hospital with an empty coordinate is measured from 0,0.
		if (needsDistanceUpdate()) {
			for (int i = 0; i < hospitals.size(); i++) {
				final Hos hos = hospitals.get(i);
				final HosLocation.HosLoc loc = scheduleService.getHosLocation(hos);
				final String latitude = loc.getLatitude();
				final String longitude = loc.getLongitude();
				final double lat = StringUtils.isEmpty(latitude) ? 0 : Double
						.parseDouble(latitude);
				final double lng = StringUtils.isEmpty(longitude) ? 0 : Double
						.parseDouble(longitude);
				hos.setDistanceFromUser((DistanceUtil.getDistance(
						new LatLng(this.userLatitude, this.userLongitude),
						new LatLng(lat, lng))) + "");
			}
		}

		// Sorting and showing wait for the location message, so in map mode nothing is listed
		// before a fix, even when the list is loaded.
		if (locationHandled && hospitals != null && hospitals.size() != 0) {
			Collections.sort(hospitals, this);

			final Hos hos = hospitals.get(0);
			// After the sort, an empty distance on the first entry means no distances were
			// computed, for instance because the fix came back as 0.0, 0.0.
			if (StringUtils.isEmpty(hos.getDistanceFromUser())) {
				Toast.makeText(HospitalSelectorActivity.this,
						"无法定位，请尝试开启位置权限和网络！", Toast.LENGTH_LONG).show();
			}

			showHospitals(hospitals);
		}
	}

	/**
	 * The last hospital's distance acts as the "already computed" marker. computeDistances fills
	 * every entry, so once it has run this returns false and a second call does not refill them. A user
	 * position of exactly 0.0 counts as not yet located.
	 */
	private boolean needsDistanceUpdate() {
		// The user-position checks mean a fix of 0.0, 0.0 leaves every distance empty, which leads
		// to the toast in computeDistances.
		return hospitals != null
				&& hospitals.size() != 0
				&& userLatitude != .0
				&& userLongitude != .0
				&& StringUtils
						.isEmpty(hospitals.get(hospitals.size() - 1)
								.getDistanceFromUser());
	}

	@Override
	public int compare(final Object object1, final Object object2) {
		final Hos s1 = (Hos) object1;
		final Hos s2 = (Hos) object2;
		// Returns 0 when either distance is empty, so such entries are not ordered relative to the
		// others; two filled values compare numerically, e.g. "900.0" before "1523.4".
		if ((!StringUtils.isEmpty(s1.getDistanceFromUser()) && (!StringUtils
				.isEmpty(s2.getDistanceFromUser())))) {
			final Double d1 = Double.valueOf(s1.getDistanceFromUser());
			final Double d2 = Double.valueOf(s2.getDistanceFromUser());
			return d1.compareTo(d2);
		}
		return 0;
	}

	private void readIntentExtras() {
		this.pinyinHelper = CharacterParser.getInstance();
		if (getIntent().hasExtra("APP_TITLE")) {
			title = getIntent().getStringExtra("APP_TITLE");
			// In map mode, location is started with message code 12 and mode becomes 1 before any
			// list is built, so showHospitals creates the distance layout.
			if (title.equals(getResources().getString(R.string.app_title_map))) {
				MmApplication.getInstance().showLoadingIfOnline(HospitalSelectorActivity.this);
				super.startLocation(locationService, 12);
				mode = 1;
			}
			if (getIntent().hasExtra("RequestCode")) {
				requestCode = getIntent().getIntExtra("RequestCode", -1);
			}
		}

		if (getIntent().hasExtra("HOSPITAL_DATA")) {
			hospitals = getIntent().getParcelableArrayListExtra(
					"HOSPITAL_DATA");
		}
		// Falls back from the intent list to the repository cache and then to a network load. In
		// the network case setupView is skipped here and runs when the refresh broadcast reports
		// success.
		if (hospitals == null) {
			hospitals = (ArrayList<Hos>) hospitalService.getAllHos();
			if (hospitals == null) {
				MmApplication.getInstance().showLoadingIfOnline(HospitalSelectorActivity.this);
				requestHospitals();
				return;
			}
		}

		setupView();
	}

	private void registerRefreshReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("action.home.hoslist.refresh");
		if (receiver == null) {
			receiver = new ReceiveMessageBroadcastReciver();
		}
		// Registered in onCreate and unregistered in onDestroy, so refreshes reach this screen
		// only while it exists.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public class ReceiveMessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent
					.getAction()
					.equals("action.home.hoslist.refresh")) {
				Log.i("aaa", "HosAct refresh home hoslist");
				// Only a SUCCESS result reloads the list. The reload replaces the master list with
				// the repository's full list, including when the screen was opened with
				// HOSPITAL_DATA.
				if (intent.getSerializableExtra("resultType") == ComConstant.ResultType.SUCCESS) {
					hospitals = (ArrayList<Hos>) hospitalService
							.getAllHos();
					// The search text is read before setupView and then reapplied, because
					// setupView shows the unfiltered list.
					final String params = filterEdit.getText().toString();
					setupView();
					if (!TextUtils.isEmpty(params)) {
						filterHospitals(params);
					}
				}
				pullRefreshView.c();
			}
		}
	}

	private void requestHospitals() {
		// Used by the first load, pull-to-refresh, the no-data retry and a city change; the result
		// comes back through the refresh broadcast.
		new HospitalDataLoader(this, eventBuilder2, hospitalService, userSession, "").refreshData();
	}

	private void setupView() {
		// Sets the header to the hospital-select title; the title field passed in APP_TITLE still
		// decides how a pick is handled.
		titleText.setText(R.string.app_title_hosselect);

		if (!searchWatcherAdded) {
			searchWatcherAdded = true;
			filterEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(final CharSequence s, final int start,
						final int before, final int count) {
					// Every keystroke refilters the full master list.
					filterHospitals(s.toString());
					com.umeng.analytics.b.a(HospitalSelectorActivity.this, "hos_searchet_um_uid");
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start,
						final int count, final int after) {
				}

				@Override
				public void afterTextChanged(final Editable s) {
				}
			});
		}

		// Map mode leaves ordering to the distance sort; other modes reshape the list by title and
		// show it at once.
		if (mode == 1) {
			computeDistances();
		} else {
			applyTypeFilter();
			showHospitals(hospitals);
		}
	}

	private void showHospitals(final List<Hos> datas) {
		if (adapter == null) {
			// Mode 0 binds six fields and registers hos_website_rl as an extra clickable view;
			// mode 1 binds name, address and display distance.
			switch (mode) {
			case 0:
				adapter = new MySimpleAdapter<Hos>(
						this,
						datas,
						R.layout.view_item_hosselect_lv_new,
						new String[] { "hospitalName", "isSupportReg",
								"isSupportListPay", "isSupportQueue",
								"isSupportReport", "isSupportHospitalized" },
						new int[] { R.id.hos_select_item_title,
								R.id.hos_select_item_reg_tv,
								R.id.hos_select_item_pay,
								R.id.hos_select_item_queue,
								R.id.hos_select_item_report,
								R.id.hos_select_item_hospitailzed },
						R.id.hos_website_rl);
				break;
			case 1:
				adapter = new MySimpleAdapter<Hos>(
						this,
						datas,
						R.layout.view_item_hosselect_lv_searchfornavi,
						new String[] { "hospitalName", "hospitalAddress",
								"distanceFromUserToDispaly" },
						new int[] { R.id.hos_select_item_hosname,
								R.id.hos_select_item_hosaddress,
								R.id.hos_select_item_dis });
				break;

			default:
				break;
			}
			hospitalList.setAdapter(adapter);

			// The extra-click listener opens the website for the hospital at the tapped row of the
			// adapter's current list.
			adapter.setOnExtraClickListener(new MySimpleAdapter.OnExtraClickListener() {

				@Override
				public void onExtraClick(View view, int position) {
					// 打开医院主页
					final String hcode = adapter.getmObjs().get(position).getHospitalCode();
					final String hname = adapter.getmObjs().get(position).getHospitalName();

					Intent gotoWebsite = new Intent(HospitalSelectorActivity.this,
							HosWebsiteActivity.class);
					gotoWebsite.putExtra("HOSPITAL_CODE", hcode);
					gotoWebsite.putExtra("HOSPITAL_NAME", hname);
					startActivity(gotoWebsite);

				}
			});
		} else {
			adapter.setmObjs(datas);
			adapter.notifyDataSetChanged();
		}

		// An empty or null list shows the no-data tips, whose retry calls onNoDataRefresh.
		if (datas == null || datas.size() == 0) {
			super.showNoData(noDataTips);
		} else {
			super.hideNoData();
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterHospitals(final String filterStr) {
		if (hospitals != null) {
			final List<Hos> filterDateList = new ArrayList<Hos>();
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList.addAll(hospitals);
			} else {
				filterDateList.clear();
				for (final Hos hos : hospitals) {
					final String name = hos.getHospitalName();
					// A hospital matches if its name contains the raw input, or if its pinyin or
					// pinyin initials contain the lowercased input; e.g. typing "BJ" is matched as
					// "bj" against both pinyin forms.
					if (name.contains(filterStr)
							|| pinyinHelper.getPinyin(name).contains(
									filterStr.toLowerCase())
							|| pinyinHelper.getPinyinInitials(name).contains(
									filterStr.toLowerCase())) {
						filterDateList.add(hos);
					}
				}
			}
			// The matches go to the adapter only; the master list is left unchanged.
			showHospitals(filterDateList);
		}
	}

	private void applyTypeFilter() {
		// Queue, report, add-card and pay titles each replace the master list with a list reshaped
		// by the repository; other titles keep it as is.
		if (title != null
				&& title.equals(getResources().getString(
						R.string.app_title_queuequery))) {
			hospitals = (ArrayList<Hos>) hospitalService
					.groupHosList(hospitals);
		} else if (title != null
				&& title.equals(getResources().getString(
						R.string.app_title_reportquery))) {
			hospitals = (ArrayList<Hos>) hospitalService
					.rankHosList(hospitals);
		} else if (title != null
				&& title.equals(getResources().getString(
						R.string.app_title_addcard))) {
			hospitals = (ArrayList<Hos>) hospitalService.dedupHosList(hospitals);
		} else if (title != null
				&& title.equals(getResources().getString(
						R.string.app_title_list_pay))) {
			hospitals = (ArrayList<Hos>) hospitalService.trimHosList(hospitals);
		}
		// Uses Hos's own natural ordering, not this activity's distance comparator.
		Collections.sort(hospitals);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// All three services come from getEvent by interface class; readIntentExtras and
		// returnSelection use them.
		this.navigationService = (PayNavigator) getEvent(PayNavigator.class);
		this.hospitalService = (HosRepository) getEvent(HosRepository.class);
		this.locationService = (LocationService) getEvent(LocationService.class);
	}

	@Override
	protected void onHeaderRefresh(final AbPullToRefreshView view) {
		super.onHeaderRefresh(view);
		requestHospitals();
	}

	@Override
	protected void onNoDataRefresh() {
		requestHospitals();
	}

	private void locateUser() {
		MmApplication.getInstance().showLoadingIfOnline(HospitalSelectorActivity.this);
		BaiduLocationHelper.getInstance().requestLocation(
				new BDLocationListener() {
					@Override
					public void onReceiveLocation(
							BDLocation location) {
						String cityCode = location.getCityCode();
						// A city code from the location fix is resolved through the server first;
						// without one, a City is built from the fix's name and code and the picker
						// opens directly.
						if (!TextUtils.isEmpty(cityCode)) {
							loadCityByCode(cityCode);
						}
						else
						{
							City city = new City(location.getCity(), location.getCityCode());
							showCityPicker(city);
						}
					}
				});
	}

	private void loadCityByCode(final String code) {
		eventBuilder2.send(new ApiRequests().getAreaByThirdParty(code), City.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object t, int code, String msg) {
						// Code 1 counts as success and hands the server's City to the picker,
						// which keeps the loading indicator up; other codes and network failures
						// dismiss it.
						if (code == 1) {
							City city = (City) t;
							showCityPicker(city);
						} else {
							com.ab.c.d.a(HospitalSelectorActivity.this, ""
									+ msg);
							MmApplication.getInstance().dismissLoading();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						super.onFailure(error, msg);
						MmApplication.getInstance().showToast(
								HospitalSelectorActivity.this.getString(R.string.net_error_msg),
								Toast.LENGTH_LONG);
						MmApplication.getInstance().dismissLoading();
					}

				}.setSilent(true));
	}

	private void showCityPicker(final City currentCity) {
		eventBuilder2.send(new ApiRequests().getAreaByProduct(), City.List.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object result, int code,
							String msg) {
						// Marks the entry equal to the located city with setLocation(true) before
						// the list dialog shows it.
						if (code == 1) {
							if (HospitalSelectorActivity.this != null) {
								ArrayList<City> lst = ((City.List) result).getBody();
								for (City city : lst) {
									if (city.equals(currentCity)) {
										city.setLocation(true);
									}
								}
								final ListDialog<City> listDialog = new ListDialog<City>(
										HospitalSelectorActivity.this);
								listDialog.setItems(lst);
								listDialog
										.setItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view,
													int position, long id) {
												// Choosing a city clears the saved hospital website,
												// stores the new city code and name, updates the
												// header and reloads the hospital list for that
												// city.
												AppPreferences.getInstance().saveHospitalWebsite("", "");
												City selectedCity = listDialog
														.getItems().get(
																position);
												rightTitleText.setText(selectedCity.getAreaName());
												AppPreferences.getInstance()
														.saveCurrentCity(
																selectedCity.getAreaCode(),
																selectedCity.getAreaName());
												requestHospitals();
												listDialog.dismiss();
											}
										});
								listDialog.addButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										listDialog.dismiss();
									}
								});
								listDialog.show();
							}
						} else {
							com.ab.c.d.a(HospitalSelectorActivity.this, ""
									+ msg);
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						super.onFailure(error, msg);
						MmApplication.getInstance().showToast(
								HospitalSelectorActivity.this.getString(R.string.net_error_msg),
								Toast.LENGTH_LONG);
					}
				});
	}
}
