/*
 * Lists the signed-in user's registration history and lets the user narrow it by hospital and by
 * patient name. The list comes from memory cache slot 2 or from searchUserRegisterInfoByType;
 * entries from other hospitals are removed when a hospital code is passed in the intent.
 * filterByName then keeps only the patient named in the host MyRegisterActivity's title before
 * refreshList binds the adapter. Tapping a row opens its detail screen, and a reservation click
 * from the adapter fetches the doctor's schedule and shows it in a DocScheduleDialog. The fragment
 * must be hosted by MyRegisterActivity, since the title is read through a cast to it.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MyHistoryRegisterAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.depschedule.DepsScheduleInfo;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.receiver.ReservationReceiver;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MyRegisterActivity;
import com.prirator.mm.module.activity.ReservationOrDiagnoseDetailNewActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 历史就诊登记
 */
public class MyHistoryRegisterFragment extends BasicFragment {


    private MyHistoryRegisterAdapter adapter;

    /**
     * Set false by the first visible call with a view; onDestroyView does not reset it, so after
     * the view is rebuilt visibility only re-applies the name filter.
     */
    private boolean firstLoad = true;
    protected boolean created = false;// onCreate 是否已执行
    @ViewInject(R.id.lv_my_history_register)
    private ListView listView;
    /**
     * Full unfiltered result, kept across configuration changes by the retained instance;
     * filterByName builds the list shown from it.
     */
    public List<Reservation> reservations;

    private View contentView;
    private DocScheduleDialog reservationDialog;

    /** 按医院编码过滤，为空时不过滤. */
    private String hospitalCode = "";

    public static MyHistoryRegisterFragment newInstance() {
        return new MyHistoryRegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained so that reservations and firstLoad survive
        // configuration changes.
        setRetainInstance(true);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView clears contentView, so a fresh layout is inflated and injected after each
        // view destruction.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_my_history_register, null);
            ViewUtils.inject(this, contentView);
            super.initErrorTip(ErrorTips.Type.REG_INFO_NULL);
            super.bindPullRefreshView(listView,contentView);
        }
        // The hospital code is read again on each view creation, so it follows the current host
        // activity's intent; without the extra the earlier value stays.
        if (getActivity().getIntent().hasExtra("HOSPITAL_CODE")) {
            hospitalCode = getActivity().getIntent().getStringExtra("HOSPITAL_CODE");
        }
        // Visibility may have been reported before contentView existed; repeating it here runs the
        // first load once the view is ready.
        setUserVisibleHint(getUserVisibleHint());
        return contentView;
    }

    private void loadData() {
        // 判断内存中数据是否存在
        MyRegisterActivity activity=(MyRegisterActivity)getActivity();
        // Slot 2 is the same key fetchData writes to, so a cached result skips the network.
        ReservationReceiver result = (ReservationReceiver) getDataFromMemo(ReservationReceiver.class, 2);
        if (result != null) {
            reservations = result.getBody();
        }
        if (reservations == null || reservations.size() == 0) {
        	super.hideNoData();
            MmApplication.getInstance().showLoadingIfOnline(getActivity());
            fetchData();
        } else {
            // Entries from other hospitals are removed from reservations itself, so a later filter
            // by name works only on this hospital's records.
            if (!StringUtils.isEmpty(hospitalCode)) {
                Iterator<Reservation> it = reservations.iterator();
                while (it.hasNext()) {
                    Reservation r = it.next();
                    if (!r.getHospitalCode().equals(hospitalCode)) {
                        it.remove();
                    }
                }
            }
            // The host activity's title text chooses the patient; the list is shown only through
            // filterByName.
            filterByName(((MyRegisterActivity)getActivity()).getTitleText().getText().toString().trim());
            Log.d("aaa", "loadData His header ");
            mPullRefreshView.b();
        }
    }

    @Override
    protected void onRefresh() {
        // Refresh from the base class reloads from the network and bypasses the cache.
        fetchData();
    }

    /**
     * Requests the user's records with the current hospital code, ID number and session; both
     * callbacks end by re-applying the title filter so the list on screen matches the current
     * title.
     */
    private void fetchData() {
        Log.d("aaa", "my His header refresh");
        // 获取我的挂号记录信息
        mHttpEvent.send(new ApiRequests().searchUserRegisterInfoByType(
                hospitalCode, mLoginEvent.getCurrentUser().getIdNo(), "",
                6, mLoginEvent.getCurrentUser().getSessionId(),""), ReservationReceiver.class,
                new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object object, int errcode, String msg) {
    	                if(getActivity()==null){
    	                	return;
    	                }
                            // Code 1 caches the raw receiver in slot 2 and replaces the list; any
                            // other code keeps the previous list and shows the server's message.
                            if (errcode == 1) {
                                setDataToMemo(ReservationReceiver.class, 2, object);
                                reservations =
                                        ((ReservationReceiver) object).getBody();
                            } else {
                                // 挂号错误
                                MmApplication.getInstance().showToast(msg, 1);
                            }

                        filterByName(((MyRegisterActivity)getActivity()).getTitleText().getText().toString().trim());
                        mPullRefreshView.c();
                    }

                    @Override
                    public void onOtherFailure(HttpException error,
                            String msg) {
    	                    if(getActivity()==null){
    	                    	return;
    	                    }
                        // On failure the previous reservations remain and are shown again with the
                        // current filter.
                        filterByName(((MyRegisterActivity)getActivity()).getTitleText().getText().toString().trim());
                        mPullRefreshView.c();
                        com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    }
                });
    }

    public void refreshList(List<Reservation> results) {
    	if(getActivity()==null){
    		return;
    	}
        // A null or empty list shows the registration no-data tip; the adapter is still updated,
        // so old rows are cleared.
        if (results == null || results.size() == 0) {
            super.showNoData(errorTip);
        } else {
            super.hideNoData();
        }
        // Built once per view; its reservation clicks are routed to showScheduleDialog for the
        // tapped record.
        if (adapter == null) {
            adapter = new MyHistoryRegisterAdapter(getActivity(), mDbEvent);
            adapter.setOnReservationOrRegClickListener(new MyHistoryRegisterAdapter.OnReservationOrRegClickListener() {
                @Override
                public void onReservationClick(Reservation reservation) {
                    showScheduleDialog(reservation);
                }
            });
            listView.setAdapter(adapter);
        }
        // The adapter holds the filtered list, which onItemClick indexes by row position.
        adapter.setReservationArray(results);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
    tabFragStatistics=true;
        super.onResume();
    }

    
    /**
     * 某个Fragment从Activity中将要onPause()中和将要onResume()之前回调的 1.切换tab标签的时候
     * 2.切换ViewPage的当前页面的时候。 */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing runs before onCreate; after it, becoming visible starts page statistics and
        // hiding ends them.
        if (created) {
            if (isVisibleToUser) {
                Log.i("aaa", "on**Resume:"+getClass().getSimpleName());
                // 统计页面
                MobclickAgent.onPageStart(getClass().getSimpleName());
                if (contentView != null) {
                    // The first visible call with a view loads from the cache or the network;
                    // later ones only re-filter, picking up a changed title.
                    if (firstLoad) {
                        firstLoad = false;
                        loadData();
                    } else {
                        filterByName(((MyRegisterActivity)getActivity()).getTitleText().getText().toString().trim());
                    }
                }
            } else {
                Log.i("aaa", "on**Pause:"+getClass().getSimpleName());
                //结束页面统计
               MobclickAgent.onPageEnd(getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping view references lets the next onCreateView inflate anew; reservations and
        // firstLoad stay in the retained instance.
        contentView = null;
        listView = null;
        adapter = null;
        reservationDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
        super.onBaseHeaderRefresh(view);
        fetchData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the cache, or fetches when it is empty, on every activity result whatever
        // the request or result code.
        loadData();
    }
    
    @OnItemClick(R.id.lv_my_history_register)
    public void onItemClick(AdapterView<?> parent,View view,int position,long id){
    	Intent intent=new Intent(getActivity(),ReservationOrDiagnoseDetailNewActivity.class);
    	// position indexes the adapter's current filtered array, so the record passed is the one
    	// on the tapped row.
    	intent.putExtra("reservation_diagnose_detail", (Parcelable) adapter.getReservationArray().get(position));
    	intent.putExtra("FLAG_MY_REGISTER_HISTORY", true);
    	startActivity(intent);

      MobclickAgent.onEvent(getActivity(),"minereg_gotodigdetail_um_eid");
    }


    private void showScheduleDialog(Reservation reservation) {
        // Looks up the schedule for the reservation's hospital, department and expert, then shows
        // it in a booking dialog.
        MmApplication.getInstance().showLoadingIfOnline(getActivity());

        // 用于查询专家的排版信息
        mHttpEvent.send(new ApiRequests().searchSchedule(
                reservation.getHospitalCode(),
                reservation.getDepartmentId(),
                reservation.getExpertId(),
                "123",
                mLoginEvent.getCurrentUser().getSessionId(),
                mLoginEvent.getCurrentUser().getIdNo())
                , DepsScheduleInfo.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object obj, int errcode, String msg) {
                if (getActivity() == null) {
                    return;
                }
                if (errcode == 1) {
                    DepsScheduleInfo info = (DepsScheduleInfo) obj;
                    Expert expert = new Expert();
                    List<Expert> expertList = info.getExpertBody();
                    // A reservation without an expert ID gets a blank Expert holding the schedules
                    // from the top level of the response.
                    if (StringUtils.isEmpty(reservation.getExpertId())) {
                        expert.setSchedules(info.getSchedules());
                    } else {
                        // With an expert ID, the first expert in the response is used; an empty or
                        // null list shows a no-schedule message and no booking dialog.
                        if (expertList != null && expertList.size() > 0) {
                            expert = expertList.get(0);
                        } else {
                            new SimpleMessageDialog(getActivity(), true, "该医生暂无排班");
                            return;
                        }
                    }


                    // Kept in a field so onDestroyView can release it; a new dialog is built on
                    // every successful lookup.
                    reservationDialog = new DocScheduleDialog(getActivity(), mLogicEvent,
                            reservation.getHospitalCode(),
                            reservation.getHospitalName(),
                            reservation.getDepartmentName());
                    reservationDialog.updateSchedules(expert, "");
                    reservationDialog.show();
                } else {
                    com.ab.c.d.a(MmApplication.getInstance(), msg);
                }
            }

            @Override
            public void onOtherFailure(HttpException exception, String errStr) {
                com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }



    /**
     * reservations null shows the no-data state; otherwise the filtered list goes to refreshList
     * while reservations itself stays unchanged.
     */
    public void filterByName(String filterName){
    	if(reservations==null){
    		refreshList(null);
    	}else{    
            // The all-patients title shows every record; the comparison ignores case.
            if (filterName.equalsIgnoreCase("全部就诊人")) {  			
    			refreshList(reservations);
    		}else{
    			// Keeps records whose name equals the title ignoring case, in their original
    			// order; a title matching no name gives an empty list and the no-data tip.
    			List<Reservation> filteredReservations=new ArrayList<Reservation>();
    			for(Reservation reservation:reservations){
    				String name=reservation.getName();
    				if(filterName.equalsIgnoreCase(name)){
    					filteredReservations.add(reservation);
    				}
    			}
    			refreshList(filteredReservations);
    		}

    	}
    }

}
