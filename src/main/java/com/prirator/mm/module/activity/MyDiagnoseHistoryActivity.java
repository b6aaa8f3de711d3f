/*
 * Lists the current user's reservations so that one can be picked and handed back to the calling
 * screen. loadReservations queries searchUserRegisterInfoByType with type 6 and keeps only entries
 * whose status is "2" and whose trimmed id number equals the user's. refreshView then pushes that
 * list into the adapter and switches between the list with its tip text and the no-data view.
 * Tapping a row finishes with RESULT_OK and puts the chosen Reservation in the
 * "reservation_diagnose_detail" extra. Pull-down, the no-data refresh and a 999 result for request
 * code 99 all reload.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MyHistoryDiagnoseAdapter;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.receiver.ReservationReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_diagnose_history)
public class MyDiagnoseHistoryActivity extends BasicActivity {

	@ViewInject(R.id.lv_my_diagnose_history)
	private ListView listView;
	
	@ViewInject(R.id.lv_my_diagnose_history_tips)
	private TextView tipsView;

	private MyHistoryDiagnoseAdapter adapter;
	
	/**
	 * Null until a successful response arrives with a non-empty body; such a response replaces it,
	 * while an error code or an empty body leaves the previous list in place.
	 */
	private ArrayList<Reservation> reservations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initTitleBar();
		titleText.setText("关联就诊记录");
		setNoDataTips(ErrorTips.Type.REG_INFO_NULL);
		initPullRefresh((ViewGroup)listView);
		loadReservations();
	}
	
	private void loadReservations(){
		hideNoData();
		final String idNo = userSession.getCurrentUser().getIdNo();
		MmApplication.getInstance().showLoadingIfOnline(this);
		eventBuilder2
		.send(new ApiRequests().searchUserRegisterInfoByType("", idNo, "", 6,
				userSession.getCurrentUser().getSessionId(),""),
				ReservationReceiver.class, new LoginStatusCallback() {

					@Override
					public void onOtherSuccess(Object obj, int resultCode,
							String msg) {
						if (resultCode == 1) {
							if (obj != null) {
								List<Reservation> resList = ((ReservationReceiver) obj)
										.getBody();
								if (resList != null && resList.size() > 0) {
									reservations = new ArrayList<Reservation>();
									for (Reservation res : resList) {
										// Only the server's id number is trimmed. With idNo "A1",
										// a reservation carrying "A1 " matches, but a user idNo
										// that itself has spaces would match nothing.
										if (res.getStatus().equals("2") && res.getIdNo().trim().equals(idNo)){
											reservations.add(res);
										}
									}
								}
							}
						} else {
							// A result code other than 1 shows the server's message as a long
							// toast, and the screen still redraws with the existing list.
							MmApplication.getInstance().showToast(msg,
									Toast.LENGTH_LONG);
						}
						pullRefreshView.c();
						refreshView();
					}

					@Override
					public void onOtherFailure(HttpException error,
							String msg) {
						com.ab.c.d.a(MyDiagnoseHistoryActivity.this,
								getResources().getString(R.string.net_error_msg));
						pullRefreshView.c();
						refreshView();
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 99:
			// Request code 99 with result 999 reloads; any other result for that code closes the
			// screen.
			if(resultCode==999){
				loadReservations();
			}else{
				finish();
			}
			break;
		}
	}

	private void refreshView(){
		// With nothing to show, both tipsView and noDataDescp are hidden, in addition to showing
		// noDataTips.
		if (reservations == null || reservations.size() == 0) {
			showNoData(noDataTips);
			tipsView.setVisibility(View.GONE);
			noDataDescp.setVisibility(View.GONE);
		} else {
			hideNoData();
			tipsView.setVisibility(View.VISIBLE);
		}
		// The adapter is created once and afterwards only fed the current list, which may be null.
		if (adapter == null) {
			adapter = new MyHistoryDiagnoseAdapter(this);
			listView.setAdapter(adapter);			
		}
		adapter.setReservationArray(reservations);
		adapter.notifyDataSetInvalidated();	
	}

	@OnItemClick(R.id.lv_my_diagnose_history)
	private void onDiagnoseHistorySelected(AdapterView<?> parent,
			View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes reservations directly, since this list has no header view.
		intent.putExtra("reservation_diagnose_detail", reservations.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onHeaderRefresh(AbPullToRefreshView pullRefreshView) {
		super.onHeaderRefresh(pullRefreshView);
		loadReservations();
	}
	
	@Override
	protected void onNoDataRefresh() {
		super.onNoDataRefresh();
		loadReservations();
	}
	
	@OnClick(R.id.img_title_back)
	private void onBack(View v) {
		finish();
	}
}
