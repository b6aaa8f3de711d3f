/*
 * Shows the current user's queue entries for one hospital in a pull-to-refresh list and reloads
 * them on demand. newInstance stores the hospital code and name. setTimerPostPeriodEvent must
 * supply the timer before onCreate configures and starts it. onCreateView inflates the view once
 * and calls loadData, which sends a register-info query; its callback stores the response body in
 * sequenceItems and calls refreshList. Pull refreshes, onRefresh and a delayed handler message
 * after an activity result all lead back into loadData, and the other-department button swaps a
 * lazily built QueueFragment into the same container and hands it the same timer event.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.eventdispatch.api.EventCallback;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.SequenceItem;
import com.prirator.mm.entity.receiver.SequenceReceiver;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.SequenceQueryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 状态页面，显示最新排队状态的页面
 */
public class SequenceFragment extends BasicFragment {
    /**
     * Built on the first other-department click and reused after that; resetQueueFragment clears
     * it so the next click creates a fresh one.
     */
    private QueueFragment queueFragment;
    @ViewInject(R.id.lv_sequence)
    private ListView listView;
    private MySimpleAdapter<SequenceItem> adapter;
    private View rootView;  //缓存Fragment view
    private String hospitalCode;
    private String hospitalName;
    /**
     * Last body received from the server. A failed request or a null body leaves it unchanged, so
     * the list keeps showing the previous entries.
     */
    private ArrayList<SequenceItem> sequenceItems;

    /**
     * Values are held in plain fields, which persist across configuration changes because onCreate
     * retains the instance.
     */
    public static SequenceFragment newInstance(String hospitalCode, String hospitalName) {
        SequenceFragment fragment = new SequenceFragment();
        fragment.hospitalCode = hospitalCode;
        fragment.hospitalName = hospitalName;
        return fragment;
    }

    /**
     * Must be called before onCreate, which calls setEvent and start on this object without a null
     * check.
     */
    public void setTimerPostPeriodEvent(EventCallback timerPostPeriodEvent) {
        mTimerPostPeriodEvent = timerPostPeriodEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps rootView, adapter and sequenceItems across configuration
        // changes, which lets onCreateView reuse the cached view.
        this.setRetainInstance(true); //保持当前的Fragment
        mTimerPostPeriodEvent.setEvent(1, null, 60000);
        mTimerPostPeriodEvent.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, injection, error-tip setup and the first load (with the loading indicator)
        // happen once per instance; later calls reuse the cached view.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_sequence, null);
            ViewUtils.inject(this, rootView);

            super.initErrorTip(ErrorTips.Type.SEARCH_QUEUE_NULL);
            super.bindPullRefreshView(listView, rootView);
            loadData(true);
        }
        /**
         * 将已加载的布局去除掉，防止重复加载
         */
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned for reattachment.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 999 triggers a reload. The message is posted with a 10 ms delay,
        // so loadData runs on a later pass of the main looper rather than inside onActivityResult.
        if(resultCode == 999) {
            handler.sendEmptyMessageDelayed(1, 10);
        }
    }

    /**
     * Message what 1 is the only code handled; it reloads with the loading indicator shown.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==1){
               loadData(true);
            }
        };
    };

    /**
     * 加载数据
     *
     */
    public void loadData(boolean flag) {
        // True is passed for the first load and after an activity result; onBaseHeaderRefresh and
        // onRefresh pass false, so no loading indicator appears for them.
        if(flag){
            Log.i("aaa","show dialog");
            MmApplication.getInstance().showLoadingIfOnline(getActivity());
        }

        String idNo = mLoginEvent.getCurrentUser().getIdNo();
        String sessionId = mLoginEvent.getCurrentUser().getSessionId();
        ApiRequests apiRequests = new ApiRequests();

        // A null hospital code is sent as an empty string. The id number and session id come from
        // the current logged-in user.
        mHttpEvent.send(apiRequests.searchUserRegisterInfo(hospitalCode==null?"":hospitalCode, idNo, sessionId), SequenceReceiver.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object t, int resultCode, String resultMsg) {
                mPullRefreshView.c();
                // Any result code other than 1 shows resultMsg and returns before refreshList,
                // leaving the list as it was.
                if(resultCode != 1) {
                    com.ab.c.d.a(MmApplication.getInstance(), resultMsg);
                    return;
                }
                // A null response object leaves sequenceItems unchanged, so refreshList redraws
                // the previous data.
                if(t != null) {
                    sequenceItems = ((SequenceReceiver)t).getBody();
                }
                refreshList();
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                // On failure the list is redrawn from the last stored items, and then the network
                // error toast is shown.
                refreshList();
                mPullRefreshView.c();
                /**
                 * 无网络
                 */
                MmApplication.getInstance().showToast(MmApplication.getInstance().getResources().getString(R.string.net_error_msg), 1);
            }
        });
    }

    private void refreshList() {
        // The request is asynchronous, so the fragment may already be detached when the callback
        // arrives; nothing is touched in that case.
        if(getActivity() != null) {
            /**
             * 有数据就执行隐藏的没有数据的View
             */
            if(sequenceItems == null || sequenceItems.size() == 0) {
                super.showNoData(errorTip);
            }else {
                super.hideNoData();
            }
            // The adapter is built once. The seven keys map in order to the seven view ids; for
            // example, expertName fills tv_doc_name and name fills tv_patient_name.
            if (adapter == null) {
                adapter = new MySimpleAdapter<SequenceItem>(getActivity(), sequenceItems, R.layout.view_item_sequence_lv,
                        new String[] { "imgUrl", "expertName", "doWhat", "hosName", "diaTimeAndData",  "currentClinic" , "name" },
                        new int[] {R.id.img_doctor_image, R.id.tv_doc_name, R.id.tv_doc_department, R.id.tv_doctor_hos,
                                R.id.tv_doctor_clinic_time, R.id.tv_current_clinic_status, R.id.tv_patient_name });
                adapter.getBitmapUtils().b(R.drawable.bg_doctor_default);
                adapter.getBitmapUtils().a(R.drawable.bg_doctor_default);
                getListView().setAdapter(adapter);
                getListView().setVisibility(View.VISIBLE);
            } else {
                // Later loads swap the new list object into the existing adapter and notify it,
                // instead of building another adapter.
                adapter.setmObjs(sequenceItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 其他科室
     */
    @OnClick(R.id.btn_sequence_other_department)
    private void onOtherDepartment(View v){
        MobclickAgent.onEvent(getActivity(), "queqry_seeother_um_eid");

        // Static flag on SequenceQueryActivity; it is set on every click, before the fragment
        // swap.
        SequenceQueryActivity.restoreSequence = true;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The queue fragment is built once, registered as the activity's selection listener and
        // given this fragment's timer event, so both fragments share one timer.
        if (queueFragment == null) {
            queueFragment = QueueFragment.newInstance(hospitalCode, hospitalName);
            SequenceQueryActivity.setSelectionListener(queueFragment);
            queueFragment.setTimerPostPeriodEvent(mTimerPostPeriodEvent);
        }
        // replace removes the fragments currently in rl_sequence_query and adds the queue
        // fragment; commit schedules the change instead of applying it immediately.
        fragmentTransaction.replace(R.id.rl_sequence_query, queueFragment);
        fragmentTransaction.commit();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
        super.onBaseHeaderRefresh(view);
        loadData(false);
    }

    public void resetQueueFragment() {
        this.queueFragment = null;
    }

    @Override
    protected void onRefresh() {
        // Reloads without the loading indicator, the same as a pull-down refresh.
        loadData(false);
    }
}
