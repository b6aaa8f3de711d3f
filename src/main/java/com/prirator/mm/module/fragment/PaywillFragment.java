/*
 * Lists unpaid cost items and lets each row start a payment. Loading follows the paid-list
 * pattern: the cached PayCostBean or the given list is read on each onCreateView, the host reloads
 * when the list is empty, and otherwise rows of other hospitals are removed. A row's pay button
 * calls startPayment, which builds a PayOrderTask and keeps it in payTask. onActivityResult passes
 * any parsed Alipay result to that task. The pay-result screen is opened with request code 1, and
 * returning from it with code 777 refreshes the list through refreshAfterResult.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.common.adapter.PaywillQueryAdapter;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.PayInfoDataNew;
import com.prirator.mm.entity.paybean.PayCostBean;
import com.prirator.mm.entity.paybean.PayCostDetailForDisplay;
import com.prirator.mm.entity.paybean.PayResultInfo;
import com.prirator.mm.eventdispatch.api.IPay;
import com.prirator.mm.eventdispatch.impl.PayOrderTask;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.module.activity.PayQueryCostResultActivity;
import com.prirator.mm.module.activity.PayResultActivity;
import com.prirator.thirdparty.com.alipay.sdk.pay.AlipayActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class PaywillFragment extends BasicFragment {

	@ViewInject(R.id.paylist_lv)
	private ListView listView;

	private View rootView;

	private PaywillQueryAdapter adapter;

	/**
	 * The same list object is handed to the adapter, and the pay listener's position indexes into
	 * it, so rows and positions must stay in step.
	 */
	private List<PayCostDetailForDisplay> unpaidList;

	private String hospitalCode = "";

	@ViewInject(R.id.rl_reminder)
	private View reminderLayout;

	@ViewInject(R.id.tv_reminder)
	private TextView reminderText;

	@ViewInject(R.id.iv_close)
	private ImageView closeButton;

	protected boolean statsEnabled = false;

	/**
	 * Task from the latest startPayment; onActivityResult calls it for Alipay results, so a
	 * payment must have been started before such a result arrives.
	 */
	private IPay payTask;

	private String orderNo = "";

	public void setUnpaidList(List<PayCostDetailForDisplay> bodyList) {
		unpaidList = bodyList;
		updateViews();
	}

	public void finishRefresh() {
		if (mPullRefreshView != null) {
			mPullRefreshView.d();
			mPullRefreshView.c();
		}
	}

	// Factory Method
	public static PaywillFragment newInstance(String hospitalId, List<PayCostDetailForDisplay> bodyList) {
		PaywillFragment fragment = new PaywillFragment();
		fragment.hospitalCode = hospitalId;
		fragment.unpaidList = bodyList;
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
		if (rootView == null) {
			// Uses the same layout as the paid list, so the same view ids are injected.
			rootView = inflater.inflate(R.layout.fragment_payed_rootview, null);
			ViewUtils.inject(this, rootView);
			super.initErrorTip(ErrorTips.Type.PAY_INFO_NULL);
			super.bindPullRefreshView(listView, rootView);

		}

		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		loadData();
		return rootView;
	}

	private void loadData() {
		// Reads the cached PayCostBean's unpaid rows; when present they replace the list set
		// through newInstance or setUnpaidList.
		PayCostBean data = (PayCostBean)getDataFromMemo(PayCostBean.class, 0);
		if (null != data) {
			unpaidList = data.getUnPaymentBody();
		}

		if (unpaidList == null || unpaidList.size() == 0) {
			PayQueryCostResultActivity act = (PayQueryCostResultActivity)getActivity();
			act.reload(true);
		} else {
			// Filters unpaidList in place; with an empty hospitalCode the TextUtils check keeps
			// every row, e.g. code "H2" over rows H1, H2 leaves only H2.
			Iterator<PayCostDetailForDisplay> it = unpaidList.iterator();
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
		tabFragStatistics = true;
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (statsEnabled) {
			if (isVisibleToUser) {
				Log.i("memory cache", "isVisibleToUser");
				MobclickAgent.onPageStart(this.getClass().getSimpleName());
			} else {
				MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Resets the reminder banner and the empty tip, then creates the adapter on first use or
	 * pushes the new list into it.
	 */
	private void updateViews() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reminderLayout.setVisibility(View.GONE);
			}
		});
		reminderText.setText("缴费成功后请您在自助机打印凭条（选择“手机业务”）");
		if (getActivity() != null) {
			if (unpaidList == null || unpaidList.size() == 0) {
				super.showNoData(errorTip);
			} else {
				super.hideNoData();
			}

			if (adapter == null) {
				adapter = new PaywillQueryAdapter(getActivity(), unpaidList);
				listView.setAdapter(adapter);
			} else {
				adapter.setListData(unpaidList);
				adapter.notifyDataSetChanged();
			}

			// The pay listener is set again after every update, once the adapter is sure to exist.
			adapter.setPayBL(new PaywillQueryAdapter.PayOperationListener() {

				@Override
				public void onPayClick(View v, int pos) {
					startPayment(pos);
				}
			});
		}
	}

	/**
	 * Builds a Card from the row's patient and card fields, then a PayOrderTask for the row's
	 * hospital, pre number and user id, and starts it; the anonymous subclass supplies goHome and
	 * goLogin.
	 */
	private void startPayment(int pos) {
		PayCostDetailForDisplay payment = unpaidList.get(pos);
		CardResult.Card card = new CardResult.Card(payment.getPatientId(), payment.getCardNo(), payment.getCardNoType(), payment.getOpenSiFlag(),
				payment.getVerifyFlag());
		payTask = new PayOrderTask(this, payment.getHospitalCode(), IPay.PayTypeId.缴费, card, unpaidList.get(pos).getPreNo(),
				unpaidList.get(pos).getUserId(), new PayOrderTask.PayResultCallback() {

					@Override
					public void onPayResult(String data, PayResultInfo payResult) {
						// Request code 1 sends the return from this screen through the case 1
						// branch of onActivityResult.
						Intent i = new Intent(PaywillFragment.this.getActivity(), PayResultActivity.class);
						i.putExtra("RESULT_SUCCESS_DATA", payResult);
						PaywillFragment.this.startActivityForResult(i, 1);
					}
				}) {
			@Override
			public void goHome() {
				Intent in = new Intent();
				// The intent is started from BasicActivity.getCurrentActivity() rather than from
				// this fragment, with FLAG_ACTIVITY_NEW_TASK set.
				in.setClass(BasicActivity.getCurrentActivity(), MainTabActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BasicActivity.getCurrentActivity().startActivity(in);
			}

			@Override
			public void goLogin() {
				PaywillFragment.this.mLogicEvent.startLoginIfNeeded(BasicActivity.getCurrentActivity());
			}
		}.startPay();

	}

	@Override
	protected void onBaseHeaderRefresh(AbPullToRefreshView pullRefreshView) {
		super.onBaseHeaderRefresh(pullRefreshView);
		PayQueryCostResultActivity act = (PayQueryCostResultActivity)getActivity();
		act.reload(false);
	}

	@Override
	public void onDestroy() {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When parsePayResult yields a result, an empty sign string is treated as a failed
		// payment; otherwise payTask checks the payment result with true.
		PayInfoDataNew result = AlipayActivity.parsePayResult(requestCode, resultCode, data);
		if (result != null) {
			if (TextUtils.isEmpty(result.getSignStr())) {
				payTask.showError(-1, "订单支付失败");
			} else {
				payTask.checkPayResult(true);
			}
		}
		switch (requestCode) {
		case 1:
			// Only result code 777 on the request started with code 1 triggers a refresh; other
			// codes leave the list as it is.
			if (resultCode == 777) {
				refreshAfterResult();
			}
			break;
		default:
			break;
		}
	}

	private void refreshAfterResult() {
		// With an adapter that holds rows and a bound pull view, mPullRefreshView.b() is called;
		// with no adapter, no rows or no pull view, the host reloads with true instead.
		if (adapter != null && adapter.getListData() != null && adapter.getListData().size() > 0 && mPullRefreshView != null) {
			mPullRefreshView.b();
		} else {
			PayQueryCostResultActivity act = (PayQueryCostResultActivity)getActivity();
			act.reload(true);
		}
	}


}
