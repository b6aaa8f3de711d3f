/*
 * Shows a list of paid cost items in a pull-to-refresh list, with a dismissible reminder banner
 * above it. The list comes from newInstance, from setPayList, or from a cached PayCostBean that
 * loadData reads each time onCreateView runs. When the list is empty, loadData asks the host
 * PayQueryCostResultActivity to reload. Otherwise it removes rows that belong to another hospital
 * and hands the rest to updateViews, which binds them to a single adapter. The instance is
 * retained, and the inflated root view is reused across view recreations.
 */
package com.prirator.mm.module.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.common.adapter.PayedQueryAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.paybean.PayCostBean;
import com.prirator.mm.entity.paybean.PayCostDetailForDisplay;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.PayQueryCostResultActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class PayedFragment extends BasicFragment {

	@ViewInject(R.id.paylist_lv)
	private ListView payListView;

	private View rootView;

	private PayedQueryAdapter adapter;

	/**
	 * Rows shown by the adapter; replaced by setPayList, by newInstance or by the cached
	 * PayCostBean in loadData, and filtered in place by hospitalCode.
	 */
	private List<PayCostDetailForDisplay> payList;

	/**
	 * An empty code means no hospital filter, so loadData keeps every row.
	 */
	private String hospitalCode = "";

	@ViewInject(R.id.rl_reminder)
	private View reminderLayout;

	@ViewInject(R.id.tv_reminder)
	private TextView reminderText;

	@ViewInject(R.id.iv_close)
	private ImageView closeButton;

	/**
	 * Turned on in onCreate, so visibility hints that arrive before onCreate send no page
	 * analytics.
	 */
	protected boolean statsEnabled = false;

	/**
	 * Requires onCreateView to have injected the views first, since updateViews sets the close
	 * listener and the reminder text.
	 */
	public void setPayList(List<PayCostDetailForDisplay> bodyList) {
		payList = bodyList;
		updateViews();
	}

	public void finishRefresh() {
		if (mPullRefreshView != null) {
			mPullRefreshView.d();
			mPullRefreshView.c();
		}
	}

	// Factory Method
	public static PayedFragment newInstance(String hospitalId, List<PayCostDetailForDisplay> bodyList) {
		PayedFragment fragment = new PayedFragment();
		fragment.hospitalCode = hospitalId;
		fragment.payList = bodyList;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存
		setRetainInstance(true);
		statsEnabled = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is inflated and injected only once; later onCreateView calls reuse it,
		// which is why it is detached from any previous parent below.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_payed_rootview, null);
			ViewUtils.inject(this, rootView);
			super.initErrorTip(ErrorTips.Type.PAY_INFO_NULL);
			super.bindPullRefreshView(payListView, rootView);

		}

		// 缓存的rootView需要判断是否已经被加过parent
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Runs on every onCreateView, so the list is read from the cache again and filtered again
		// each time the view is shown.
		loadData();
		return rootView;
	}

	private void loadData() {
		// A cached PayCostBean, when present, overrides whatever list came through newInstance or
		// setPayList.
		PayCostBean data = (PayCostBean)getDataFromMemo(PayCostBean.class, 0);
		if (null != data) {
			payList = data.getPaymentBody();
		}

		// With nothing to show, the host activity is asked to reload; the cast requires the host
		// to be PayQueryCostResultActivity.
		if (payList == null || payList.size() == 0) {
			PayQueryCostResultActivity act = (PayQueryCostResultActivity)getActivity();
			act.reload(true);
		} else if (!StringUtils.isEmpty(hospitalCode)) {
			// Removes rows from payList itself, not from a copy; e.g. with hospitalCode "H1" and
			// rows for H1, H2, H1, only the two H1 rows stay.
			Iterator<PayCostDetailForDisplay> it = payList.iterator();
			while (it.hasNext()) {
				PayCostDetailForDisplay item = it.next();
				if (!TextUtils.isEmpty(hospitalCode) && !item.getHospitalCode().equals(hospitalCode)) {
					it.remove();
				}
			}
		}
		updateViews();
	}

	@Override
	public void onResume() {
		// Set before super.onResume() so the flag is already in place when the base class resume
		// runs.
		tabFragStatistics = true;
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (statsEnabled) {
			if (isVisibleToUser) {
				MobclickAgent.onPageStart(this.getClass().getSimpleName());
			} else {
				MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Attaches the close listener and sets the reminder text again on each call, shows or hides
	 * the empty tip, then gives payList to one adapter created on first use.
	 */
	private void updateViews() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reminderLayout.setVisibility(View.GONE);
			}
		});
		reminderText.setText("缴费成功后请您在自助机打印凭条（选择“手机业务”）");
		// Skipped while the fragment is detached, since the adapter needs the activity as its
		// context.
		if (getActivity() != null) {
			if (payList == null || payList.size() == 0) {
				super.showNoData(errorTip);
			} else {
				super.hideNoData();
			}

			if (adapter == null) {
				adapter = new PayedQueryAdapter(getActivity(), payList);
				payListView.setAdapter(adapter);
			} else {
				adapter.setListData(payList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onBaseHeaderRefresh(AbPullToRefreshView pullRefreshView) {
		super.onBaseHeaderRefresh(pullRefreshView);
		PayQueryCostResultActivity act = (PayQueryCostResultActivity)getActivity();
		act.reload(false);
	}

	@Override
	public void onDestroy() {
		// The adapter is released with the fragment rather than with its view, matching the
		// retained root view.
		super.onDestroy();
		if (adapter != null) {
			adapter.destroy();
		}
	}

	@Override
	protected void onRefresh() {
		PayQueryCostResultActivity act = (PayQueryCostResultActivity)getActivity();
		act.reload(true);
	}

}
