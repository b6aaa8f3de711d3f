/*
 * Lists the current user's orders, fetched from the server with requestPayments and filtered by a
 * status string given to newInstance. The first request is sent only when the page first becomes
 * visible. Pull-down, onRefresh and any returning activity result send the request again. Each
 * response stores its rows in the shared payments field and calls updatePaymentList, which shows
 * the empty tip or binds the rows to one adapter. The instance is retained and the root view is
 * inflated once and reused.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.PaymentAdapter;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.Payment;
import com.prirator.mm.entity.receiver.MyOrderInfoReceiver;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PaymentFragment extends BasicFragment {

	public static boolean firstLoad = false;

	@ViewInject(R.id.lv_payment)
	private ListView paymentListView;

	private View rootView;

	private PaymentAdapter adapter;

	/**
	 * Sent with every order request; a null value is sent as an empty string.
	 */
	private String statusFilter = "";

	/**
	 * Delays the first request until the page first becomes visible; it is cleared right before
	 * that request.
	 */
	private boolean needsLoad = true;

	protected boolean statsEnabled = false;

	// Factory Method
	public static PaymentFragment newInstance(String status) {
		PaymentFragment fragment = new PaymentFragment();
		fragment.statusFilter = status;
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
			rootView = inflater.inflate(R.layout.fragment_payment, null);
			ViewUtils.inject(this, rootView);
			super.initErrorTip(ErrorTips.Type.PAY_INFO_NULL);
			super.bindPullRefreshView(paymentListView, rootView);
		}

		// 缓存的rootView需要判断是否已经被加过parent
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Rows from the last successful response; a failed request or another status code leaves them
	 * unchanged, so the list redraws the old rows.
	 */
	List<Payment> payments;

	/**
	 * Queries orders with the current user's ID number and session id, the fixed "1" argument,
	 * statusFilter and blank remaining fields; both callbacks redraw the list and then call
	 * mPullRefreshView.c().
	 */
	private void requestPayments() {
		mHttpEvent.send(new ApiRequests().getMyOrderInfo(mLoginEvent.getCurrentUser().getIdNo(), "1", statusFilter == null ? "" : statusFilter, "", "",
				"", "", "", "", mLoginEvent.getCurrentUser().getSessionId()), MyOrderInfoReceiver.class,
				new LoginStatusCallback() {

					@Override
					protected void onOtherSuccess(Object t, int statusCode, String msg) {
						// Only statusCode 1 replaces payments; any other code shows the server
						// message as a long toast.
						if (statusCode == 1) {
							MyOrderInfoReceiver beanReceiver = (MyOrderInfoReceiver)t;
							payments = beanReceiver.getBody();
						} else {
							MmApplication.getInstance().showToast(msg, Toast.LENGTH_LONG);
						}

						updatePaymentList();
						mPullRefreshView.c();
					}

					@Override
					protected void onOtherFailure(HttpException error, String msg) {
						// On a network failure the previous payments are redrawn and the
						// net_error_msg text is passed to com.ab.c.d.a.
						updatePaymentList();
						mPullRefreshView.c();
						com.ab.c.d.a(MmApplication.getInstance(), MmApplication.getInstance().getResources().getString(R.string.net_error_msg));
					}
				});
	}

	/**
	 * Skipped while detached; the adapter is built once from payments and later updated through
	 * setListPayments and notifyDataSetChanged.
	 */
	public void updatePaymentList() {
		if (getActivity() != null) {
			if (payments == null || payments.size() == 0) {
				super.showNoData(errorTip);
			} else {
				super.hideNoData();
			}
			if (adapter == null) {
				adapter = new PaymentAdapter(payments, getActivity(), mDbEvent, mLogicEvent, 1, null);
				paymentListView.setAdapter(adapter);
			} else {
				adapter.setListPayments(payments);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		tabFragStatistics = true;
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 判断是否加载过
		if (needsLoad && isVisibleToUser) {
			// Cleared before the request so that later visibility hints send no duplicate first
			// load; from then on only pull-down, onRefresh and onActivityResult request again.
			needsLoad = false;
			MmApplication.getInstance().showLoadingIfOnline((Context)getActivity());
			requestPayments();
		}
		// statsEnabled is set in onCreate, so hints that arrive before onCreate log nothing and
		// report no page start or end.
		if (statsEnabled) {
			if (isVisibleToUser) {
				Log.i("aaa", "on**Resume:" + this.getClass().getSimpleName());
				MobclickAgent.onPageStart(this.getClass().getSimpleName());
			} else {
				Log.i("aaa", "on**Pause:" + this.getClass().getSimpleName());
				MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onBaseHeaderRefresh(AbPullToRefreshView pullRefreshView) {
		super.onBaseHeaderRefresh(pullRefreshView);
		requestPayments();
	}

	@Override
	protected void onRefresh() {
		requestPayments();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result, whatever its request or result code, shows the loading indicator
		// when online and requests the orders again.
		super.onActivityResult(requestCode, resultCode, data);
		MmApplication.getInstance().showLoadingIfOnline((Context)getActivity());
		requestPayments();
	}
}
