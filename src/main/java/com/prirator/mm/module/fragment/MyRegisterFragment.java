/*
 * Lists the current user's registration reservations in a pull-to-refresh list, with pay and
 * cancel actions on each item. Loading happens once, the first time the fragment is visible after
 * its view exists: loadFromMemo reads a cached ReservationReceiver and falls back to
 * fetchReservations, which stores a successful response back into the cache. Every display path
 * ends in filterByPatient, which narrows the loaded list by the name in the host activity's title
 * and passes the result to showReservations, where the adapter is created lazily. Cancelling runs
 * confirmCancel, then cancelReservation, which refetches on success. The host activity is cast to
 * MyRegisterActivity without a check.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MyRegisterAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.CardCancelDialog;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleConfirmDialog;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.HosParam;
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

public class MyRegisterFragment extends BasicFragment{
    public static boolean needRefresh = false;

    private MyRegisterAdapter adapter;
    @ViewInject(R.id.lv_my_register)
    private ListView listView;

    /**
     * Unfiltered list last loaded from the cache or the network, and null until a load yields a
     * body. filterByPatient only reads it, but loadFromMemo may remove entries from it in place.
     */
    public List<Reservation> reservations;

    /**
     * Stays true until the first visible load, so loadFromMemo runs once from setUserVisibleHint.
     * Later visibility changes only re-filter, though onActivityResult can still call loadFromMemo
     * directly.
     */
    private boolean needsLoad = true;
    /**
     * Set in onCreate; setUserVisibleHint ignores any call that arrives before this.
     */
    protected boolean created = false;
    /**
     * Empty unless the host intent carries HOSPITAL_CODE. It is sent with the fetch request and
     * used to drop cached entries from other hospitals.
     */
    private String hospitalCode = "";
    private View rootView;

    public static MyRegisterFragment newInstance() {
        return new MyRegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so rootView and the loaded list
        // survive and onCreateView can reuse them.
        setRetainInstance(true);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation and view injection happen only once; later onCreateView calls return the same
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_register, null);

            ViewUtils.inject(this, rootView);

            initErrorTip(ErrorTips.Type.REG_INFO_NULL);
            bindPullRefreshView(listView, rootView);
        }
        // A reused view may still be attached to its old container. It must be detached before the
        // framework adds it again, or that add fails because the child already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        if(getActivity().getIntent().hasExtra("HOSPITAL_CODE")){
            hospitalCode = getActivity().getIntent().getStringExtra("HOSPITAL_CODE");
        }

        // Re-applies the current hint now that rootView exists. An earlier call skipped loading
        // while rootView was null, so this starts the first load if the fragment is already
        // visible.
        setUserVisibleHint(getUserVisibleHint());
        return rootView;
    }

    /**
     * 加载预约记录。优先从本地缓存加载；如果本地缓存没有，则从网络加载
     */
    private void loadFromMemo() {
        MyRegisterActivity activity = (MyRegisterActivity) getActivity();
        ReservationReceiver memo = (ReservationReceiver) getDataFromMemo(ReservationReceiver.class, 1);
        if (memo != null) {
            reservations = memo.getBody();
        }
        // An empty or missing cache hides the no-data tip, shows the loading indicator and goes to
        // the network; the response callback renders later.
        if (reservations == null || reservations.size() == 0) {
            hideNoData();
            MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
            fetchReservations();
        } else {
            // With a hospital code set, entries from other hospitals are removed through the
            // iterator, which allows removal during traversal. Example: code A with entries from
            // A, B, A leaves the two A entries.
            if(!StringUtils.isEmpty(hospitalCode)){
                Iterator<Reservation> it = reservations.iterator();
                while (it.hasNext()) {
                    Reservation reservation = it.next();
                    if(!reservation.getHospitalCode().equals(hospitalCode)){
                        it.remove();
                    }
                }
            }
            filterByPatient(((MyRegisterActivity) getActivity()).getTitleText().getText().toString().trim());
            mPullRefreshView.b();
        }
    }

    // fragment可见状态发生变化的回调
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, this reports page start and either runs the first load or re-filters by
        // the current title. When hidden, it only reports page end.
        if (created) {
            if (isVisibleToUser) {
                Log.i("aaa", "on**Resume:" + this.getClass().getSimpleName());
                MobclickAgent.onPageStart(this.getClass().getSimpleName());
                if (rootView != null) {
                    if (needsLoad) {
                        needsLoad = false;
                        loadFromMemo();
                    } else {
                        filterByPatient(((MyRegisterActivity) getActivity()).getTitleText().getText().toString().trim());
                    }
                }
            } else {
                Log.i("aaa", "on**Pause:" + this.getClass().getSimpleName());
                MobclickAgent.onPageEnd(this.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onResume() {
        tabFragStatistics = true;
        super.onResume();
    }

    @Override
    protected void onRefresh() {
        fetchReservations();
    }

    /**
     * Marks the adapter as loading so onItemClick ignores taps until a callback clears the flag.
     * The request uses the hospital code and the current user's id number and session id.
     */
    private void fetchReservations() {
        if (adapter != null) {
            adapter.setLoading(true);
        }
        ApiRequests request = new ApiRequests();
        String useLance = "";
        mHttpEvent.send(request.searchUserRegisterInfoByType(hospitalCode, mLoginEvent.getCurrentUser().getIdNo(), "", 7,mLoginEvent.getCurrentUser().getSessionId(), useLance), ReservationReceiver.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object obj, int code, String message) {
                // A detached fragment has no activity, so the response is dropped rather than
                // rendered.
                if (getActivity() == null) {
                    return;
                }
                // Only code 1 caches the body and replaces the list. Any other code shows the
                // server message and keeps the previous list, and both branches re-render and
                // clear the loading flag.
                if (code == 1) {
                    setDataToMemo(ReservationReceiver.class, 1, obj);
                    reservations = ((ReservationReceiver) obj).getBody();
                } else {
                    MmApplication.getInstance().showToast(message, 1);
                }
                filterByPatient(((MyRegisterActivity) getActivity()).getTitleText().getText().toString().trim());
                mPullRefreshView.c();
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }

            @Override
            public void onOtherFailure(HttpException exception, String error) {
                // On a network failure the previous list is re-rendered and the loading flag
                // cleared, so the screen stays usable.
                if (getActivity() == null) {
                    return;
                }
                filterByPatient(((MyRegisterActivity) getActivity()).getTitleText().getText().toString().trim());
                mPullRefreshView.c();
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                com.ab.c.d.a(MmApplication.getInstance(), com.prirator.medical.R.string.net_error_msg);
            }
        });
    }

    /**
     * A null or empty list shows the no-data tip. The adapter is built once, its pay and cancel
     * callbacks route to payReservation and confirmCancel, and each call replaces its array.
     */
    public void showReservations(List<Reservation> reservations) {
        if (getActivity() == null) {
            return;
        }

        if (reservations == null || reservations.size() == 0) {
            showNoData(errorTip);
        } else {
            hideNoData();
        }
        if (adapter == null) {
            adapter = new MyRegisterAdapter(getActivity(), mDbEvent, mLogicEvent, new MyRegisterAdapter.ReservationCallback() {
                @Override
                public void pay(Reservation reservation) {
                    payReservation(reservation);
                }

                @Override
                public void onUnregister(Reservation reservation) {
                    confirmCancel(reservation);
                }
            });

            listView.setAdapter(adapter);
        }
        adapter.setReservationArray(reservations);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first. On confirm it reads the reservation's hospital parameters from
     * the local database to choose which card input, if any, the cancel request needs.
     */
    public void confirmCancel(final Reservation reservation) {
        final SimpleConfirmDialog dialog = new SimpleConfirmDialog(getActivity(), "\u60a8\u786e\u5b9a\u8981\u53d6\u6d88\u672c\u6b21\u9884\u7ea6\u5417\uff1f",
                new DialogActionListener() {
                    @Override
                    public void onConfirm() {
                        List<HosParam> hosParams = mDbEvent.getHosParams(reservation.getHospitalCode());
                        if (hosParams != null && hosParams.size() > 0) {
                            String cardCheck="";
                            for (int i=0;i<hosParams.size();i++){
                                HosParam param = hosParams.get(i);
                                // Only the first parameter with this code is used. Its value "1"
                                // maps to type 1 and "2" to type 0; any other value, or none,
                                // leaves -1. Example: value "2" gives 0, so only the card number
                                // is asked for and the password is sent empty.
                                if(param.getParamCode().equals("2005")){
                                    cardCheck = param.getParamValue();
                                    break;
                                }
                            }
                            // 0：只填就诊卡，1：填就诊卡和密码，-1：无需填写
                            int checkTpye = -1;
                            switch (cardCheck){
                                case "1":
                                    checkTpye = 1;
                                    break;
                                case "2":
                                    checkTpye = 0;
                                    break;
                                default:
                                    break;
                            }

                            switch (checkTpye){
                                case 0:
                                    final CardCancelDialog cardDialog = new CardCancelDialog(getActivity());
                                    cardDialog.showCardNoDialog(getString(R.string.simpledialog_content_card_pwd),
                                            new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            cancelReservation(reservation, cardDialog.getCardNo(), "");
                                        }
                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                                    cardDialog.setButtonTexts("\u53d6\u6d88", "\u786e\u5b9a");
                                    cardDialog.show();
                                    break;
                                case 1:
                                    final CardCancelDialog cardDialog2 = new CardCancelDialog(getActivity());
                                    cardDialog2.showFullDialog("\u8bf7\u586b\u5199\u5c31\u8bca\u5361\u548c\u5bc6\u7801\uff1a", new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            cancelReservation(reservation, cardDialog2.getCardNo(), cardDialog2.getCardPwd());
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    cardDialog2.setButtonTexts("\u53d6\u6d88","\u786e\u5b9a");
                                    cardDialog2.show();
                                    break;
                                default:
                                    // Type -1 cancels at once with empty card number and password.
                                    cancelReservation(reservation,"","");
                                    break;
                            }
                        } else {
                            // No stored parameters, so no card input is required.
                            cancelReservation(reservation, "", "");
                        }

                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.setButtonTexts("\u53d6\u6d88", "\u786e\u5b9a");
        dialog.show();
    }

    /**
     * Shows loading and sends the cancel request with the given card data, the user's id number
     * and session id, and the reservation's register flow and source. Code 1 shows a success toast
     * and refetches the list while the fragment is still attached; any other code shows the server
     * message.
     */
    private void cancelReservation(Reservation reservation
            , String cardNo, String cardPwd) {
        MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
        ApiRequests request = new ApiRequests();
        mHttpEvent.send(request.cancelPreRegister(reservation.getHospitalCode()
                , cardNo, "", cardPwd,mLoginEvent.getCurrentUser().getIdNo(), reservation.getRegisterFlow(),
                reservation.getReservationFrom(),mLoginEvent.getCurrentUser().getSessionId()), NullResult.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object event, int code, String message) {
                if (code != 1) {
                    MmApplication.getInstance().showToast(message, 1);
                } else {
                    MmApplication.getInstance().showToast("\u9000\u7ea6\u6210\u529f", 1);

                    if (getActivity() != null) {
                        MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
                        fetchReservations();
                    }
                }
            }

            @Override
            public void onOtherFailure(HttpException exception, String error) {
                if (getActivity() == null) {
                    return;
                }
                com.ab.c.d.a(MmApplication.getInstance(), com.prirator.medical.R.string.net_error_msg);
            }
        });
    }

    /**
     * Wraps the reservation in a single Schedule inside an Expert so the booking flow in
     * mLogicEvent can be reused. The register flow becomes the schedule flow and the type id
     * becomes the register flag.
     */
    private void payReservation(Reservation reservation) {
        Schedule schedule = new Schedule();
        schedule.setClinicDate(reservation.getClinicDate());
        schedule.setSeeTime(reservation.getSeeTime());
        schedule.setTotalFee(reservation.getTotalFee());
        schedule.setScheduFlow(reservation.getRegisterFlow());
        schedule.setRegisterFlag(reservation.getTypeId());

        Expert expert = new Expert();
        expert.setExpertName(reservation.getExpertName());
        ArrayList<Schedule> schedules = new ArrayList<>();
        schedules.add(schedule);
        expert.setSchedules(schedules);

        // A non-blank expert id books through the expert path, where index 0 picks the only
        // schedule; otherwise the bare schedule is booked.
        if (!reservation.getExpertId().trim().isEmpty()) {//选择科室，选择专家
            mLogicEvent.submitExpertAppointment(getActivity(),
                    expert, 0,
                    ComConstant.ConfirmType.REG, reservation.getHospitalCode(),
                    reservation.getHospitalName(),
                    reservation.getDepartmentName(), reservation.getReservationFrom(),
                    reservation.getIdNo(), reservation.getName(),
                    reservation.getPhone(), reservation.getCardNo(), "0");
        } else {//选择科室，不选择专家
            mLogicEvent.submitScheduleBooking(getActivity(),
                    schedule,
                    ComConstant.ConfirmType.REG, reservation.getHospitalCode(),
                    reservation.getHospitalName(), reservation.getDepartmentName(), reservation.getReservationFrom(),
                    reservation.getIdNo(), reservation.getName(),
                    reservation.getPhone(), reservation.getCardNo(), "0");
        }
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        super.onBaseHeaderRefresh(abPullToRefreshView);
        fetchReservations();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 777 and 999 reload from the cache; the fall-through into default only
        // reaches its break.
        switch (resultCode) {
            case 777:
            case 999:
                loadFromMemo();
            default:
                break;
        }
    }

    @OnItemClick(R.id.lv_my_register)
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Taps are ignored before the adapter exists or while loading, so the position always
        // indexes the array currently shown.
        if (adapter == null || adapter.isLoading()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ReservationOrDiagnoseDetailNewActivity.class);
        intent.putExtra("reservation_diagnose_detail", (Reservation) adapter.getReservationArray().get(arg2));
        intent.putExtra("FLAG_MY_REGISTER_HISTORY",false);
        startActivityForResult(intent, 106);
    }

    /**
     * A null list renders as no data. When the title equals the fixed label, the whole list is
     * shown; otherwise names must match exactly, ignoring case. Example: title "Li" with patients
     * Li, Wang, li shows two entries.
     */
    public void filterByPatient(String patientName) {
        //对所有的列表信息进行过滤
        if (reservations == null) {
            showReservations(null);
            return;
        }
        if (patientName.equalsIgnoreCase("\u5168\u90e8\u5c31\u8bca\u4eba")) {
            showReservations(reservations);
        } else {
            List<Reservation> list = new ArrayList<Reservation>();
            for (Reservation reservation : reservations) {
                if (patientName.equalsIgnoreCase(reservation.getName())) {
                    list.add(reservation);
                }
            }

            showReservations(list);
        }
    }
}
