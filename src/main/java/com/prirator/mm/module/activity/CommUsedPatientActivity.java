/*
 * Shows the signed-in user's common patients in a swipe-menu list with pull-to-refresh, backed by
 * a response cached in memory under the CommonPaitentReceiver class and key 0. After the login
 * check, onCreate calls setupPatientList, which builds the swipe menu and the tips footer and then
 * calls loadCachedOrFetch; that method either renders the cached body or calls fetchPatients.
 * fetchPatients and deletePatient send their requests through eventBuilder2, a successful fetch
 * rewrites the cache, and both fetch outcomes end in showPatients, which switches the empty view,
 * the footer and the add-patient row. onResume, onActivityResult and the pull-down header re-enter
 * this path.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.ComPatientAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.receiver.CommonPaitentReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenu;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuCreator;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuItem;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用就诊人
 * 
 */
@ContentView(R.layout.activity_common_used_patient)
public class CommUsedPatientActivity extends BasicActivity {

    @ViewInject(R.id.lv_common_userd_patient)
    private SwipeMenuListView patientListView;
    @ViewInject(R.id.rl_common_userd_patient_add_patient)
    private RelativeLayout addPatientLayout;
    @ViewInject(R.id.rl_reminder)
    private RelativeLayout reminderLayout;
    /**
     * Built in setupPatientList; the order of its items sets the index that onMenuItemClick
     * switches on (0 edit, 1 delete).
     */
    private SwipeMenuCreator menuCreator;

    /**
     * Set to a new empty list in setupPatientList; onAddPatient reads its size to enforce the
     * five-patient limit.
     */
    private ArrayList<PatientInfo> patientList;
    private ComPatientAdapter patientAdapter;

    /**
     * Hides the reminder banner; nothing in this class shows it again.
     */
    @OnClick(R.id.tv_reminder_iknow)
    private void onIKnowClick(View v) {
        reminderLayout.setVisibility(View.GONE);
    }

    /**
     * Copied from the "req_from" extra in onCreate; -1 means the extra was absent.
     */
    private int requestFrom = -1;
    /**
     * Stays true until setupPatientList runs, then false; onActivityResult uses it to choose
     * between a full setup and a plain reload on result 999.
     */
    private boolean initialized = true;

    /**
     * Built in setupPatientList from the current user's id, name and phone, with info hiding
     * turned off.
     */
    private PatientInfo selfPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();

        /** 设置空界面class */
        super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
        super.initPullRefresh(patientListView);
        // When this returns true, onCreate stops before reading extras or building the list, so
        // none of the list requests are sent.
        if (this.scheduleService.redirectToLoginIfNeeded(this)) {
            return;
        }
        if ((getIntent() != null) && getIntent().hasExtra("req_from")) {
            this.requestFrom = getIntent().getIntExtra("req_from", -1);
        }
        // tipsView is created only inside this call, and showNoData and hideNoData dereference it,
        // so those overrides must not run before it.
        setupPatientList();
    }

    /**
     * Footer inflated by addTipsFooter and shown or hidden together with the empty view.
     */
    private View tipsView;

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the shared application flag: clearing it before fetching means one setting of
        // the flag triggers only one network reload, however many resumes follow.
        if (MmApplication.isInForeground) {
            MmApplication.isInForeground = false;
            fetchPatients();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Trace: request 99 with any result other than 999 closes this screen; result 999 while
        // setup has not run yet (for example after the early login return) builds the list;
        // anything else, such as request 1 returning 777 from the detail screen, reloads from
        // cache or network.
        if ((requestCode == 99) && (resultCode != 999)) {
            finish();
        } else if ((resultCode == 999) && initialized) {
            setupPatientList();
        } else {
            loadCachedOrFetch();
        }
    }

    @OnClick(R.id.comm_back)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.tv_common_userd_patient_add_patient)
    private void onAddPatient(View view) {
        // A list holding exactly five patients stops the add and shows a message instead of
        // opening AddNewPatientActivity.
        if ((patientList != null) && (patientList.size() == 5)) {
            com.ab.c.d.a(this, "已超过可添加人数");
            return;
        }
        startActivity(new Intent(this, AddNewPatientActivity.class));

        b.a(this, "compatient_add_um_eid");
    }

    /**
     * Inflates the reminder tips view, fills its content text from resources and attaches it as
     * the list footer, so it becomes the row after the last patient.
     */
    private void addTipsFooter() {
        this.tipsView = LayoutInflater.from(this).inflate(R.layout.view_reminder_tips, null);
        TextView tipsTitle = (TextView)this.tipsView.findViewById(R.id.view_reminder_tips_title);
        TextView tipsContent = (TextView)this.tipsView.findViewById(R.id.view_reminder_tips_content);
        tipsContent.setText(getString(R.string.add_com_patient_tips));
        this.patientListView.addFooterView(this.tipsView);
    }

    @Override
    protected void showNoData(ErrorTips errorTips) {
        super.showNoData(errorTips);
        // The footer is hidden whenever the empty view is shown.
        this.tipsView.setVisibility(View.GONE);
    }

    @Override
    protected void hideNoData() {
        super.hideNoData();
        // The footer reappears whenever data is shown.
        this.tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * A null list shows the empty view, but it is still handed to the adapter; a non-null list,
     * even an empty one, hides the empty view. The adapter is created on the first call and reused
     * afterwards with the new list.
     */
    private void showPatients(List<PatientInfo> list) {
        if (list == null) {
            showNoData(noDataTips);
        } else {
            hideNoData();
            String currentPhone = userSession.getCurrentUser().getPhoneNumber();
            for (PatientInfo patient : list) {
                // The null check on currentPhone comes first so that a user without a phone number
                // does not throw; a patient with a null phone simply fails equals.
                if ((currentPhone != null) && currentPhone.equals(patient.getPatientPhoneNum())) {
                    // 与当前登录用户手机号相同的就诊人不隐藏信息
                    patient.setNeedHideInfo(false);
                }
            }
            // Example: 3 patients show the add row, while 5 patients, or an empty list, hide it.
            if ((list.size() < 5) && (list.size() > 0)) {
                this.addPatientLayout.setVisibility(View.VISIBLE);
            } else {
                this.addPatientLayout.setVisibility(View.GONE);
            }
        }
        if (patientAdapter == null) {
            patientAdapter = new ComPatientAdapter(this, list);
            patientListView.setAdapter(patientAdapter);
        } else {
            patientAdapter.setPatientInfoList(list);
            patientAdapter.notifyDataSetChanged();
        }
    }

    @OnItemClick(R.id.lv_common_userd_patient)
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Returns on a null or empty list and on any position at or past the list size, which
        // covers the footer row; with 3 patients the footer sits at position 3 and is ignored.
        if ((patientAdapter.getPatientInfoList() != null) && (patientAdapter.getPatientInfoList().size() != 0)) {
            if (position >= patientAdapter.getPatientInfoList().size()) {
                return;
            }
        } else {
            return;
        }
        PatientInfo patientInfo = patientAdapter.getPatientInfoList().get(position);
        // Request code 1; the detail screen's finish always returns 777, which reaches the else
        // branch of onActivityResult and reloads the list.
        CommUsedPatientDetailActivity.startForResult(this, patientInfo, 1);
    }

    /**
     * Sends a modify request of type DELET for the given patient; errcode 1 means success, which
     * refetches the list and sets this screen's result to 0, while any other errcode only shows
     * the server message.
     */
    private void deletePatient(PatientInfo info) {
        MmApplication.getInstance().showLoadingIfOnline(this);
        this.eventBuilder2.send(
                new ApiRequests().modifyCommonUser(userSession.getCurrentUser().getIdNo(), info.getPatientName(), info
                        .getPatientID(), info.getPatientPhoneNum(), info.getGuarderIdNo(),
                        ComConstant.ModifyCommonUserType.DELET, "", userSession.getCurrentUser().getSessionId()),
                CommonPaitentReceiver.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object object, int errcode, String errmsg) {
                        if (errcode != 1) {
                            MmApplication.getInstance().showToast(errmsg, Toast.LENGTH_LONG);
                            return;
                        }
                        fetchPatients();
                        setResult(0);
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        // A network failure only shows a toast; the list stays as it was.
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Resets the title and patientList, builds selfPatient, wires the swipe menu and its click
     * handling, adds the footer, clears the initialized flag, and then starts the first load.
     */
    private void setupPatientList() {
        patientListView.setEnabled(true);
        titleText.setText("常用就诊人");
        patientList = new ArrayList<>();

        selfPatient = new PatientInfo();
        selfPatient.setNeedHideInfo(false);
        selfPatient.setPatientID(userSession.getCurrentUser().getIdNo());
        selfPatient.setPatientName(userSession.getCurrentUser().getName());
        selfPatient.setPatientPhoneNum(userSession.getCurrentUser().getPhoneNumber());

        // create menu
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                // 70 dp converted to pixels so that the button width stays the same across screen
                // densities.
                editItem.setWidth(StringUtils.dip2px(CommUsedPatientActivity.this, 70));
                editItem.setBackground(R.drawable.menubluebg);
                editItem.setIcon(R.drawable.iconedit);
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setWidth(StringUtils.dip2px(CommUsedPatientActivity.this, 70));
                deleteItem.setBackground(R.drawable.menuredbg);
                deleteItem.setIcon(R.drawable.icondel);
                menu.addMenuItem(deleteItem);
            }
        };
        patientListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter's current list: index 0 opens ResetPhoneActivity
                // with that patient, and index 1 deletes it at once.
                switch (index) {
                    case 0: {
                        // 修改手机号
                        Intent intent = new Intent(CommUsedPatientActivity.this, ResetPhoneActivity.class);
                        intent.putExtra("reset_patient_info", patientAdapter.getPatientInfoList()
                                .get(position));
                        startActivity(intent);
                        break;
                    }
                    // delete
                    case 1:
                        deletePatient(patientAdapter.getPatientInfoList().get(position));
                        break;
                }
                return false;
            }
        });
        patientListView.setMenuCreator(menuCreator);

        addTipsFooter();
        initialized = false;
        loadCachedOrFetch();
    }

    /**
     * Cache slot 0 counts as usable only when it holds a non-empty body; a missing cache or an
     * empty body shows the loading indicator and goes to the network.
     */
    private void loadCachedOrFetch() {
        CommonPaitentReceiver cachedPatients = (CommonPaitentReceiver)getDataFromMemo(CommonPaitentReceiver.class, 0);
        if ((cachedPatients != null) && (cachedPatients.getBody() != null) && (cachedPatients.getBody().size() != 0)) {
            showPatients(cachedPatients.getBody());
            pullRefreshView.b();
        } else {
            MmApplication.getInstance().showLoadingIfOnline(this);
            fetchPatients();
        }
    }

    /**
     * Requests the user's common patients; errcode 1 with a non-null object caches the response
     * and shows its body, while a server error, a null object or a network failure shows the empty
     * view through showPatients(null).
     */
    private void fetchPatients() {
        this.eventBuilder2.send(
                new ApiRequests().searchCommonUsers(userSession.getCurrentUser().getIdNo(), userSession.getCurrentUser().getSessionId(), ""),
                CommonPaitentReceiver.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object object, int errcode, String errmsg) {
                        List<PatientInfo> list = null;
                        if (errcode != 1) {
                            MmApplication.getInstance().showToast(errmsg, Toast.LENGTH_LONG);
                        } else if (object != null) {
                            CommonPaitentReceiver patientreciver = (CommonPaitentReceiver)object;
                            // The cache is written before rendering, so a later loadCachedOrFetch
                            // can show this response without a request.
                            setDataToMemo(CommonPaitentReceiver.class, 0, object);
                            list = patientreciver.getBody();
                        }
                        showPatients(list);
                        pullRefreshView.c();
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                        showPatients(null);
                        pullRefreshView.c();
                    }
                });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        fetchPatients();
    }

}
