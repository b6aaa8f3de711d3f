/*
 * Lists hospitals from the local database with a search box that matches by name, full pinyin or
 * pinyin initials, then saves the chosen hospital and asks MainTabActivity to switch to its
 * hospital tab. Data loads when the view is created with autoLoad, or when the page becomes
 * visible while the list is empty. If the database has nothing, a base-data refresh starts
 * instead. The receiver, registered on the application context, rereads the database when a
 * refresh broadcast reports success. Pull-to-refresh and onBaseUpdated start the same refresh.
 */
package com.prirator.mm.module.fragment.maintabchildfrag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.sortlistview.CharacterParser;
import com.prirator.mm.common.view.sortlistview.ClearEditText;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.net.HospitalDataLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HospitalFragment extends BasicFragment {

	@ViewInject(R.id.hospital_select_lv)
	private ListView listView;
	@ViewInject(R.id.filter_edit)
	private ClearEditText filterEdit;

	private Context appContext;
	private MySimpleAdapter<Hos> adapter;
	/**
	 * Holds the full unfiltered list; filtered results go only into the adapter, so this stays the
	 * source for every new search.
	 */
	private ArrayList<Hos> hospitals;
	private CharacterParser pinyinHelper;
	private boolean autoLoad;

	private View rootView;
	private ReceiveMessageBroadcastReciver refreshReceiver;
	private boolean baseDataPending = false;
	/**
	 * setUserVisibleHint can be called before onCreate, so this flag keeps loading and page
	 * statistics from running until the fragment exists.
	 */
	protected boolean created=false;
	public static HospitalFragment newInstance(boolean autoLoad) {
		HospitalFragment fragment = new HospitalFragment();
		fragment.autoLoad = autoLoad;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		created=true;
		Log.w("aaa","onCreate");
	}

	@Override public void onResume() {
		tabFragStatistics=true;
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_hospital, null);
			ViewUtils.inject(this, rootView);
			// The container's context is kept only on first inflation, together with the retained
			// view.
			appContext = container.getContext();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}
		super.initErrorTip(ErrorTips.Type.DEFAULT_NO_DATA);
		super.bindPullRefreshView(listView, rootView);
		// The null check inside means the receiver is registered at most once per instance, even
		// though this runs on every view creation.
		registerRefreshReceiver();
		pinyinHelper = CharacterParser.getInstance();
		if (autoLoad) {
			loadHospitals();
		}
		return rootView;
	}

	public void showToUser(){
		setUserVisibleHint(true);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (created) {
			if (isVisibleToUser) {
				Log.i("aaa","on**Resume:"+getClass().getSimpleName());
				MobclickAgent.onPageStart(getClass().getSimpleName());
				// Becoming visible loads data only while the list is empty, so later visits reuse
				// it; page start and end events are sent as a pair across visibility changes.
				if(hospitals == null || hospitals.size()==0) {
					loadHospitals();
				}
			}else{
				Log.i("aaa","on**Pause:"+getClass().getSimpleName());
				MobclickAgent.onPageEnd(getClass().getSimpleName());
			}
		}
	}


	/**
	 * 医院选择点击事件
	 */
	@OnItemClick(R.id.hospital_select_lv)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's current list, which may be a filtered subset, so the
		// hospital is read from the adapter and not from the field.
		String code = adapter.getmObjs().get(position).getHospitalCode();
		String name = adapter.getmObjs().get(position).getHospitalName();
		//保存点击的医院code,name
		AppPreferences.getInstance().saveHospitalWebsite(code,name);
		((MainTabActivity)getActivity()).favouriteVisibility = View.GONE; //隐藏收藏按钮
		((MainTabActivity)getActivity()).updateHospitalTab();
	}

	private void loadHospitals() {
		// The database is read only when no list is in memory; a null result starts the base
		// refresh and returns, leaving the views to be built when the refresh broadcast arrives.
		if (hospitals == null) {
			hospitals = (ArrayList<Hos>) mDbEvent.getAllHos();
			if (hospitals == null) {
				baseDataPending = true;
				MmApplication.getInstance().showLoadingIfOnline(
						getActivity());
				Log.d("url", "hosfrag init Base Req");
				updateBaseData();
				return;
			}
		}
		setupViews();
	}

	public void onBaseUpdated(String hospitalFrameVer) {
		updateBaseData();
	}

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.home.hoslist.refresh");
		if (refreshReceiver == null) {
			refreshReceiver = new ReceiveMessageBroadcastReciver();
			getActivity().getApplicationContext().registerReceiver(refreshReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters on the application context, matching the registration; as the instance is
		// retained, this runs only when the fragment is finally destroyed.
		if (refreshReceiver != null) {
			getActivity().getApplicationContext().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	public class ReceiveMessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.home.hoslist.refresh")) {
				// Only a successful result rereads the database; the current search text is
				// applied again so an active filter is kept after the refresh.
				if (intent.getSerializableExtra("resultType") == ComConstant.ResultType.SUCCESS) {
					hospitals = (ArrayList<Hos>) mDbEvent.getAllHos();
					String searchKey = filterEdit.getText().toString();
					if (TextUtils.isEmpty(searchKey)) {
						setupViews();
					} else {
						filterHospitals(searchKey);
					}
				}
				mPullRefreshView.c();
			}
		}
	}

	private void updateBaseData() {
		// The list is reloaded when the refresh broadcast arrives, not from this call.
		Log.d("aaa","initHttpReq: upDateBase");
		new HospitalDataLoader(getActivity(), mHttpEvent, mDbEvent, mLoginEvent,
				"").refreshData();
	}

	private void setupViews() {
		// Every text change filters again; the editor action hides the keyboard and returns false,
		// so the default action still runs.
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence content, int start,
					int before, int count) {
				if (content != null) {
					String searchKey = content.toString();
					filterHospitals(searchKey);
				}
			}
		});
		filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
				StringUtils.hideSoftInput(textView.getContext());
				return false;
			}
		});

		if (hospitals == null || hospitals.size() == 0) {
			super.showNoData(errorTip);
		} else {
			super.hideNoData();
		}

		// The adapter is created and bound once; later calls just swap in the current list and
		// notify.
		if (adapter == null) {
			adapter = new MySimpleAdapter<Hos>(getActivity(), hospitals, R.layout.view_item_hos_recommend_lv,
					new String[] { "hospitalName", "isSupportReg", "isSupportListPay", "isSupportQueue",
							"isSupportReport", "isSupportHospitalized" }, new int[] {
							R.id.hos_select_item_title, R.id.hos_select_item_reg_tv,
							R.id.hos_select_item_pay, R.id.hos_select_item_queue,
							R.id.hos_select_item_report, R.id.hos_select_item_hospitailzed });
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setmObjs(hospitals);
			adapter.notifyDataSetChanged();
		}
	}

	private void filterHospitals(String searchKey) {
		if (hospitals != null) {
			List<Hos> filterList = new ArrayList<Hos>();
			// An empty key shows a copy of all hospitals; otherwise the raw key is matched against
			// the name, and the lowercased key against both pinyin forms, so "BJ" is compared as
			// "bj".
			if (TextUtils.isEmpty(searchKey)) {
				filterList.addAll(hospitals);
			} else {
				filterList.clear();
				for (Hos hos : hospitals) {
					String name = hos.getHospitalName();
					if (name.contains(searchKey)
							|| pinyinHelper.getPinyin(name).contains(searchKey.toLowerCase())
							|| pinyinHelper.getPinyinInitials(name).contains(searchKey.toLowerCase())) {
						filterList.add(hos);
					}
				}
			}
			showHospitals(filterList);
		}
	}

	private void showHospitals(List<Hos> hospitals) {
		// The parameter shadows the field. The adapter is first built here around the given list.
		if (adapter == null) {
			adapter = new MySimpleAdapter<Hos>(getActivity(), hospitals, R.layout.view_item_hos_recommend_lv,
					new String[] { "hospitalName", "isSupportReg", "isSupportListPay", "isSupportQueue",
							"isSupportReport", "isSupportHospitalized" }, new int[] {
							R.id.hos_select_item_title, R.id.hos_select_item_reg_tv,
							R.id.hos_select_item_pay, R.id.hos_select_item_queue,
							R.id.hos_select_item_report, R.id.hos_select_item_hospitailzed });
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setmObjs(hospitals);
			adapter.notifyDataSetChanged();
		}

		// The no-data tip follows the filtered result, so a search with no matches shows it even
		// when hospitals exist.
		if (hospitals == null || hospitals.size() == 0) {
			super.showNoData(errorTip);
		} else {
			super.hideNoData();
		}
	}

	@Override
	protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
		super.onBaseHeaderRefresh(view);
		updateBaseData();
	}

	@Override
	protected void onRefresh() {
		updateBaseData();
	}

}
