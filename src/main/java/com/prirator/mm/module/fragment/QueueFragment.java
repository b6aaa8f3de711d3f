/*
 * Shows the queue for one hospital department. The user picks a hospital and a department, a query
 * sends both codes plus the session id to the server, and the returned items fill a list view. The
 * picker callbacks store the codes in fields and reset the list. requestQueue reads those fields,
 * so a query only goes out once both are set. The reply lands in queueItems, which showQueueList
 * binds to an adapter created on first use; resetList drops that adapter so the next result builds
 * a new one.
 */
package com.prirator.mm.module.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.NoScrollListView;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.QueueItem;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.receiver.QueueReceiver;
import com.prirator.mm.eventdispatch.api.EventCallback;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.SequenceQueryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives hospital and department picks through SelectionListener, and each pick clears any list
 * already shown.
 */
public class QueueFragment extends BasicFragment implements
        SequenceQueryActivity.SelectionListener{

    private View rootView;
    private static final List<Map<String, String>> queueRows=new ArrayList<Map<String, String>>();

    /**
     * Holds the body of the latest successful reply; showQueueList binds it and resetList empties
     * it.
     */
    private ArrayList<QueueItem> queueItems;

    @ViewInject(R.id.lv_query_result)
    private NoScrollListView resultListView;
    @ViewInject(R.id.tv_query_hos_select)
    private TextView hosSelectText;
    /**
     * 选择科室textview
     */
    @ViewInject(R.id.tv_query_dep_select)
    public TextView depSelectText;
    @ViewInject(R.id.layout_nodatehint)
    protected View noDataLayout;

    String defaultText="";
    String loginIdNo="";
    String hospitalName="";
    String hospitalCode="";
    /**
     * An empty departmentId, like an empty hospitalCode, means nothing is selected, and
     * requestQueue refuses to query in that state.
     */
    String departmentId="";
    /**
     * Reset to an empty string before every request, so it is always sent empty.
     */
    String queryExtra="";

    private MySimpleAdapter<QueueItem> queueAdapter;
    
    public static QueueFragment newInstance(String hospitalCode, String hospitalName){
        QueueFragment fragment = new QueueFragment();
        // Nulls become empty strings so the emptiness checks in onCreateView and requestQueue can
        // run on these fields.
        fragment.hospitalCode = hospitalCode == null ? "" : hospitalCode;
        fragment.hospitalName = hospitalName == null ? "" : hospitalName;
        return fragment;
    }
    
    public void setTimerPostPeriodEvent(EventCallback mEventCallback) {
		// onCreate calls setEvent, stop and start on mTimerPostPeriodEvent, so that field must be
		// set by the time onCreate runs.
		this.mTimerPostPeriodEvent = mEventCallback;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 定时器方法
        mTimerPostPeriodEvent.setEvent(2, null, 60 * 1000);
        mTimerPostPeriodEvent.stop();
        mTimerPostPeriodEvent.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and injected only once and reused when the fragment's view is
        // rebuilt, so the fields and adapter bound to it survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_query, null);
            ViewUtils.inject(this, rootView);

            super.initFooterChildView(noDataLayout);
            noDataTitle.setText("没有排队信息");
            noDataDescp.setVisibility(View.GONE);
            super.initErrorTip(ErrorTips.Type.DEFAULT_NO_DATA);
        }
        // A reused rootView may still be attached to its old container, and Android rejects adding
        // a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The hospital label is filled only when newInstance got both a code and a name; otherwise
        // the layout's default text stays.
        if(!TextUtils.isEmpty(hospitalCode) && !TextUtils.isEmpty(hospitalName)){
        	hosSelectText.setText(hospitalName);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_query_submit)
    private void onQuery(View view) {
    	MobclickAgent.onEvent(getActivity(), "queqry_qry");
		// If the label still shows the placeholder prompt, the stored id is cleared. For example,
		// with a hospital chosen but the department label untouched, departmentId becomes "" and
		// requestQueue shows the choose-department toast.
		if (depSelectText.getText().toString().trim().equals(getString(R.string.home_dep_select_tx))) {
			departmentId = "";
		}

		if (hosSelectText.getText().toString().trim()
				.equals(getString(R.string.home_hos_select_tx))) {
			hospitalCode = "";
		}
		this.requestQueue(true);
    }
    
	@OnClick(R.id.tv_query_dep_select)
	private void chooseDepart(View view) {
		//选择科室
		mLogicEvent.openWebPage(getActivity(), hospitalName, hospitalCode);
	}
    
    @OnClick(R.id.tv_query_hos_select)
	@SuppressLint("NewApi")
	private void chooseHos(View view) {
		HospitalSelectorActivity.start(this,
				getResources().getString(R.string.app_title_queuequery));
	}

    
    public void requestQueue(boolean showLoad) {
        // The hospital is checked before the department, so with both missing only the hospital
        // toast appears. With showLoad false, a missing selection returns silently, with no toast
        // and no loading indicator.
        if (Validator.isEmpty(this.departmentId) || Validator.isEmpty(this.hospitalCode)) {
            if(showLoad){
                if (Validator.isEmpty(this.hospitalCode)) {
                    MmApplication.getInstance().showToast("请先选择医院", Toast.LENGTH_LONG);
                } else if (Validator.isEmpty(this.departmentId)) {
                    MmApplication.getInstance().showToast("请先选择科室", Toast.LENGTH_LONG);
                }
            }
            return;
        }

        // loginIdNo is refreshed only when a user is logged in; the request itself reads the
        // session id from the current user.
        if(mLoginEvent.getCurrentUser() != null) {
            this.loginIdNo = mLoginEvent.getCurrentUser().getIdNo();
        }
        this.queryExtra = "";
        if(showLoad)MmApplication.getInstance().showLoadingIfOnline(getActivity());

        mHttpEvent.send(
                new ApiRequests().searchDeptQueuingInfo(
                        this.hospitalCode,
                        this.departmentId,
                        this.queryExtra,
                        mLoginEvent.getCurrentUser().getSessionId()),
                QueueReceiver.class,
                new LoginStatusCallback(){
                    @Override
                    public void onOtherSuccess(Object reciverObj, int code, String msg) {
                        // Any code other than 1 empties the adapter and shows the server's message
                        // in the no-data view. Code 1 with a null reply object changes nothing.
                        if (code != 1) {
                            if (queueAdapter != null) {
                                queueAdapter.setmObjs(null);
                                queueAdapter.notifyDataSetChanged();
                            }
                            QueueFragment.this.errorTip.setErrorTipTitle(msg);
                            QueueFragment.this.showNoData(errorTip);
                            return;
                        } else if (reciverObj != null) {
                            QueueReceiver queueReceiver = (QueueReceiver) reciverObj;
                            queueItems = queueReceiver.getBody();
                            showQueueList();
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        showOnlyNetError();
                    }
                });
    }

    /**
     * Returns early if the fragment is no longer attached, since the adapter needs an activity
     * context.
     */
    private void showQueueList() {
        if (getActivity() == null)
            return;
        hideNoData();
        if (queueAdapter == null) {
            // The two arrays pair up by position, so the field "imgUrl" goes to img_doctor_image,
            // "expertName" to tv_doc_name, and so on; both arrays must keep the same order and
            // length.
            queueAdapter = new MySimpleAdapter<QueueItem>(
                    getActivity(),
                    queueItems,
                    R.layout.view_item_query_lv,
                    new String[]{"imgUrl", "expertName","mExpertTitle","currentClinic","theque"},
                    new int[]{R.id.img_doctor_image,R.id.tv_doc_name,R.id.tv_doc_department,
                            R.id.tv_current_clinic_num,R.id.tv_clinic_num});
            queueAdapter.getBitmapUtils().b(R.drawable.bg_doctor_default);
            queueAdapter.getBitmapUtils().a(R.drawable.bg_doctor_default);
            resultListView.setAdapter(queueAdapter);
        } else {
            queueAdapter.setmObjs(queueItems);
            queueAdapter.notifyDataSetChanged();
        }
        // The adapter is still bound first, so an empty result shows the no-queue hint over an
        // empty list.
        if(null == queueItems || queueItems.size() == 0){
        	errorTip.setErrorTipTitle("暂无该科室排队信息");
            showNoData(errorTip);
        }
    }
    
	@Override
	public void onDepartmentSelected(String code, String departName) {
		// Stores the picked code and shows the name. The list is cleared so results from the
		// previous department do not stay on screen.
		departmentId = code;
		depSelectText.setText(departName);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("tvdepName", departName);
		bundle.putString("depId", departmentId);
		msg.setData(bundle);
		msg.what=1;
        resetList();
	}

    @Override
    public void onHospitalSelected(Hos hos) {
    	String hosCode = hos.getHospitalCode();
    	String hosName = hos.getHospitalName();
    	// The no-data view is hidden only when the hospital code actually changes; the comparison
    	// ignores case.
    	if(QueueFragment.this.hospitalCode!=null &&!QueueFragment.this.hospitalCode.equalsIgnoreCase(hosCode)){
    		hideNoData();
    	}
    	
    	QueueFragment.this.hosSelectText.setText(hos.getHospitalName());
    	QueueFragment.this.hospitalCode = hosCode;
    	QueueFragment.this.hospitalName = hosName;
    	// The department label goes back to the placeholder and its id is cleared, so a department
    	// must be picked again before the next query succeeds.
    	QueueFragment.this.depSelectText.setText(R.string.home_dep_select_tx);
    	QueueFragment.this.departmentId = "";
        resetList();

    }
    
    private void resetList(){
    	if(queueItems != null) {
    		// Clears the list in place rather than replacing it, so any other holder of the same
    		// list sees it empty.
    		queueItems.clear();
    	}
    	// With the adapter set to null, the list view shows nothing, and the next showQueueList
    	// call creates a new adapter.
    	queueAdapter=null;
        resultListView.setAdapter(queueAdapter);
    }
}
