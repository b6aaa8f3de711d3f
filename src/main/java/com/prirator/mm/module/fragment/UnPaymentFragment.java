/*
 * Shows the signed-in user's order and payment list in a pull-to-refresh ListView, filtered by a
 * status string fixed when the fragment is made. onResume reloads when the shared needsRefresh
 * flag or this instance's dataDirty flag is set. loadOrders sends one request through mHttpEvent,
 * and its callback stores the response body in payments and calls updateList. updateList switches
 * the empty-data tip on or off and either creates the adapter or gives it the new list. Pull-down
 * refresh and any return from a launched activity also call loadOrders, and because the instance
 * is retained, the view is inflated and injected only once.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.common.adapter.PaymentAdapter;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.Payment;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.receiver.MyOrderInfoReceiver;
import com.prirator.mm.module.BasicFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UnPaymentFragment extends BasicFragment {

    @ViewInject(R.id.lv_no_payment)
    private ListView listView;

    /**
     * 可以给外部控制更新标志使用，使本屏强制刷新
     */
    public static boolean needsRefresh = false;
    /**
     * Inflated on the first onCreateView and reused afterwards, so the injected views and the
     * adapter bound to listView keep working across view recreation.
     */
    private View rootView;
    private PaymentAdapter adapter;
    /**
     * Null until a response with status 1 arrives, then replaced by each such response; it is only
     * emptied in place, never nulled, before a forced reload.
     */
    List<Payment> payments;
    /**
     * Sent as the third request value; it stays empty unless newInstance sets it, and a null value
     * is sent as empty.
     */
    private String filterStatus = "";
    @ViewInject(R.id.rl_reminder)
    private RelativeLayout reminderLayout;
    /**
     *标志界面是否有脏数据，为true时onResume中强制刷新
     */
    private boolean dataDirty = true;

    /**
     * Writes the filter straight into the field; with setRetainInstance(true) the same instance,
     * and so the same filter, survives activity recreation.
     */
    public static UnPaymentFragment newInstance(String statusFilter){
        UnPaymentFragment fragment = new UnPaymentFragment();
        fragment.filterStatus = statusFilter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps rootView, adapter and payments across activity recreation,
        // which the reuse in onCreateView depends on.
        setRetainInstance(true);
        created = true;
    }

    /**
     * Set in onCreate so that visibility hints arriving before creation are not reported to
     * MobclickAgent.
     */
    protected boolean created = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_no_payment, null);
            ViewUtils.inject(this, rootView);
            super.initErrorTip(ErrorTips.Type.PAY_INFO_NULL);
            super.bindPullRefreshView(listView, rootView);
        }
        // A reused rootView may still be attached to the old container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports page start and end to MobclickAgent as the tab is shown or hidden, keyed by the
        // simple class name.
        if(created){
            if (isVisibleToUser) {
                Log.i("aaa", "on**Resume:" + getClass().getSimpleName());
                MobclickAgent.onPageStart(getClass().getSimpleName());
            } else {
                Log.i("aaa", "on**Pause:" + getClass().getSimpleName());
                MobclickAgent.onPageEnd(getClass().getSimpleName());
            }
        }

    }

    @Override
    public void onResume() {
        tabFragStatistics = true;
        super.onResume();
        // Both flags are cleared before the request starts; dataDirty starts true, so the first
        // resume always loads, and later resumes load only if needsRefresh was set from outside.
        if(needsRefresh || dataDirty){
            needsRefresh = false;
            dataDirty = false;
            // Blanks the rows already shown while the new request is running.
            if(payments != null){
                payments.clear();
            }

            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            MmApplication.getInstance().showLoadingIfOnline(getActivity());
            loadOrders();
        }
    }

    /**
     * Expects a current user, whose id number and session id go into the request along with the
     * status filter. Each outcome, success or failure, ends with updateList and then
     * mPullRefreshView.c().
     */
    private void loadOrders(){
        ApiRequests req = new ApiRequests();
        mHttpEvent.send(req.getMyOrderInfo(mLoginEvent.getCurrentUser().getIdNo(),
                                        "0",
                                        filterStatus == null ? "" : filterStatus,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        mLoginEvent.getCurrentUser().getSessionId()),
                     MyOrderInfoReceiver.class,
                     new LoginStatusCallback() {
             @Override
             protected void onOtherSuccess(Object result, int dataStatus, String message) {
                 // Only dataStatus 1 replaces payments. Any other status shows the server message
                 // and renders whatever list is held, which is the emptied one after a forced
                 // reload.
                 if(dataStatus == 1){
                     payments = ((MyOrderInfoReceiver) result).getBody();
                 }
                 else {
                     MmApplication.getInstance().showToast(message, Toast.LENGTH_LONG);
                 }
                 updateList();
                 mPullRefreshView.c();
             }

             @Override
             protected void onOtherFailure(HttpException t, String message) {
                 // On a network failure the held list is shown again, and the error message is
                 // raised only while the fragment still has an activity.
                 updateList();
                 mPullRefreshView.c();
                 if (getActivity() != null) {
                     d.a(getActivity(),
                                      getActivity().getResources().getString(R.string.net_error_msg));
                 }
             }
         }
                 );
    }

    public void updateList() {
        // Does nothing once detached, because building the adapter needs the activity.
        if(getActivity() == null){
            return;
        }

        // A null list and an empty list are treated the same, so a status-1 response with an empty
        // body shows the PAY_INFO_NULL tip.
        if(payments == null || payments.size() == 0){
            super.showNoData(errorTip);
        }
        else{
            super.hideNoData();
        }

        // The first call builds the adapter, possibly with a null list. Later calls pass it the
        // newest list and notify it.
        if(adapter == null){
            adapter = new PaymentAdapter(payments,
                                         getActivity(),
                                         mDbEvent, mLogicEvent, 0,
                    new PaymentAdapter.PaymentCallback() {
                        @Override
                        public void onPaymentSelected(Payment p) {
                            Schedule schedule = new Schedule();
                            schedule.setClinicDate(p.getClinicDate());
                            schedule.setSeeTime(p.getSeeTime());
                            schedule.setTotalFee(p.getTotalFee());
                            schedule.setRegisterCount(p.getRegisterCount());
                            schedule.setRemainCount(p.getRemaindCount());
                            schedule.setScheduFlow(p.getRegisterFlow());
                            schedule.setRegisterFlag(p.getTypeId());
                            schedule.setWaitNo(p.getWaitNo());
                            Expert expert = new Expert();
                            expert.setExpertName(p.getDoctorName());
                            ArrayList<Schedule> list = new ArrayList<>();
                            list.add(schedule);
                            expert.setSchedules(list);
                        }
                    });
            listView.setAdapter(adapter);
        }
        else{
            adapter.setListPayments(payments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRefresh() {
        loadOrders();
    }

    @OnClick(R.id.tv_i_know)
    private void onIKnowClick(View view) {
        reminderLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        super.onBaseHeaderRefresh(abPullToRefreshView);
        loadOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        loadOrders();
    }
}
