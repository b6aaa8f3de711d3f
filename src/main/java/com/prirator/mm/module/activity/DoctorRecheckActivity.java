/*
 * Shows the current user's recheck reservations in a pull-to-refresh list. A load runs on create,
 * on every pull-down and on every return through onActivityResult, and each of these goes through
 * loadReservations. Both of its callbacks end in refreshList. refreshList chooses between the
 * empty notice, the network error tips and the list. Only a non-empty list is sorted newest first
 * and cut by filterUnique to one row per expert or department. It then reaches the RecheckAdapter,
 * which is created once and updated after that.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.RecheckAdapter;
import com.prirator.mm.common.util.StringUtils;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.activity_doc_recheck)
public class DoctorRecheckActivity extends BasicActivity {
    @ViewInject(R.id.doc_recheck_null_infor)
    private LinearLayout  emptyInfoLayout;
    @ViewInject(R.id.doc_recheck_list_ll)
    private LinearLayout  listLayout;
    @ViewInject(R.id.doc_recheck_lv)
    private ListView      listView;
    private RecheckAdapter          adapter;
    /**
     * Holds the list from the last successful response. A non-1 status or a failed request leaves
     * the previous value in place, and sortAndFilter reorders this same list in place.
     */
    private ArrayList<Reservation>  reservations;
    /**
     * The sorted, deduplicated list the adapter shows. It is only reassigned when reservations is
     * non-empty.
     */
    private ArrayList<Reservation>  filteredReservations;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields. It must run before initPullRefresh and initViews, because
        // both use listView and the layouts.
        ViewUtils.inject(this);
        super.initTitleBar();
        super.initPullRefresh(this.listView);
        initViews();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MmApplication.getInstance().showLoadingIfOnline(this);
        loadReservations();
    }
    
    @OnClick(R.id.basic_back_bt)
    private void back(View v) {
        finish();
    }
    
    @OnClick(R.id.doc_recheck_reg_tv)
    private void onReg(View v) {
        Intent intent = new Intent(this, HospitalSelectorActivity.class);
        startActivity(intent);
    }
    
    private void initViews() {
        titleText.setText(getString(R.string.home_module_recheck));
        MmApplication.getInstance().showLoadingIfOnline(this);
        loadReservations();
    }
    
    private void loadReservations() {
        ApiRequests request = new ApiRequests();
        
        // Queries register info by the current user's id number and session id with type 3. The
        // empty string arguments are sent as they are.
        eventBuilder2.send(request.searchUserRegisterInfoByType("", userSession.getCurrentUser().getIdNo(), "", 3, userSession.getCurrentUser().getSessionId(), ""), ReservationReceiver.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object data, int status, String desc) {
                pullRefreshView.c();
                // A non-1 status keeps the earlier reservations, so after the server's message is
                // toasted the list still shows the last good data.
                if (status != 1) {
                    MmApplication.getInstance().showToast(desc, Toast.LENGTH_LONG);
                } else {
                    reservations = ((ReservationReceiver) data).getBody();
                }
                
                refreshList();
            }
            
            @Override
            public void onOtherFailure(HttpException ex, String strMsg) {
                // A network failure also keeps the old data and re-renders, which lets refreshList
                // show the offline tips when nothing has been loaded.
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                pullRefreshView.c();
                refreshList();
            }
        });

    }
    
    private void refreshList() {
        super.hideNoData();
        // Null covers the case where no successful response has arrived yet.
        if (reservations == null || reservations.size() == 0) {
            // When offline, the base error tips replace the empty notice. When online, an empty
            // result means the user has no reservations, so the empty notice is shown.
            if (!StringUtils.isNetworkAvailable(this)) {
                this.showErrorTips();
                emptyInfoLayout.setVisibility(View.GONE);
            } else {
                emptyInfoLayout.setVisibility(View.VISIBLE);
                super.hideNoData();
            }
            listLayout.setVisibility(View.INVISIBLE);
        } else {
            super.hideNoData();
            emptyInfoLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            filteredReservations = this.sortAndFilter(reservations);
        }
        // The adapter is built on the first call. Later calls swap in the current filtered list
        // and notify it.
        if (adapter == null) {
            adapter = new RecheckAdapter(filteredReservations, this);
            listView.setAdapter(adapter);
        } else {
            adapter.setListArray(filteredReservations);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Sorts the caller's list itself, not a copy, so reservations ends up newest first. The stable
     * sort keeps equal dates in server order. filterUnique then keeps the first row per key, which
     * is the latest one. For example, with two rows for the same expert a week apart, only the
     * later row survives.
     */
    private ArrayList<Reservation> sortAndFilter(List<Reservation> list) {
        Collections.sort(list, new ReservationDateComparator());
        return filterUnique(list);
    }
    
    /**
     * Keeps the first reservation for each key. Rows with an empty expert id are keyed by
     * department id, and the rest by expert id. The two keys live in separate sets, so an expert
     * id equal to a department id suppresses neither. HashSet.add returns false for a key already
     * seen, which drops the row. A null expert id throws NullPointerException at the equals call,
     * and an empty input gives an empty list.
     */
    public static ArrayList<Reservation> filterUnique(List<Reservation> reservations) {
        Set<String> expertIds = new HashSet<String>();
        Set<String> departmentIds = new HashSet<String>();
        ArrayList<Reservation> result = new ArrayList<Reservation>();
        for (Reservation it : reservations) {            
            Log.i("aaa", "r.getClinicDate():" + it.getClinicDate());
            if (it.getExpertId().equals("")) {
                if (departmentIds.add(it.getDepartmentId())) {
                    result.add(it);
                }
            } else {
                if (expertIds.add(it.getExpertId())) {
                    result.add(it);
                }
            }
        }
        
        return result;
    }
    
    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        loadReservations();
    }

    /**
     * Orders by clinic date, later dates first. Equal dates and an unparseable date make the
     * result 0.
     */
    private class ReservationDateComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareByDate((Reservation) a, (Reservation) b);
        }
        
        public int compareByDate(Reservation left, Reservation right) {
            int returnVal = 0;
            // Creates a new SimpleDateFormat on each comparison because that class keeps mutable
            // parse state. DateFormat.parse reads only the leading yyyy-MM-dd part of each string.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date leftDate = null;
            Date rightDate = null;
            try {
                String leftStr = left.getClinicDate();
                String rightStr = right.getClinicDate();
                
                leftDate = df.parse(leftStr);
                rightDate = df.parse(rightStr);
                
                // Returns negative when left is later, so Collections.sort puts later dates first.
                // For example, day 10 against day 3 of the same month gives -1, and the reverse
                // gives 1.
                if (leftDate.after(rightDate)) {
                    returnVal = -1;
                } else if (leftDate.before(rightDate)) {
                    returnVal = 1;
                }
                
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            return returnVal;
        }
    }
}
