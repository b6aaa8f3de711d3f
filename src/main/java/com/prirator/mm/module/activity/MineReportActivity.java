/*
 * Shows the signed-in user's medical reports in a report list with a month index list beside it,
 * or, when started with a "report_search" extra, a plain list of the reports passed in the intent.
 * onCreate reads the intent extras and may stop for a login redirect, in which case
 * onActivityResult finishes setup; initViews links the two lists, and loadReports either reuses
 * the memo-cached ReportInfoReceiver or calls fetchReports. fetchReports sends two requests, own
 * reports and collected reports, and counts their replies in pendingCount; whichever reply arrives
 * last merges both into reportInfoList and renders through filterByPatient or showReports. The
 * inner PatientFilterMenu runs the title-bar patient filter, where row 0 means all patients and
 * reads back as a null name.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.adapter.ReportContentAdapter;
import com.prirator.mm.common.adapter.ReportTimeAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.ReportInfo;
import com.prirator.mm.entity.ReportInfoList;
import com.prirator.mm.entity.receiver.ReportInfoReceiver;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.net.helper.PatientSelector;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的报告单
 */
@ContentView(R.layout.activity_mine_report)
public class MineReportActivity extends BasicActivity {

    /**
     * Main report list, backed by contentAdapter normally and by searchAdapter in search mode.
     */
    @ViewInject(R.id.lv_mine_report)
    private ListView reportList;

    /**
     * Month index beside the reports, backed by timeAdapter; hidden in search mode or when there
     * are no reports.
     */
    @ViewInject(R.id.lv_mine_report_month)
    private ListView monthList;

    /**
     * Receives the unprinted-report count worked out in showReports and filterByPatient.
     */
    @ViewInject(R.id.tv_mine_report_remain_num)
    private TextView remainNumText;

    /**
     * In search mode a click finishes the activity; otherwise it opens ReportQueryActivity with
     * request code 5453.
     */
    @ViewInject(R.id.mine_report_remain_queryother)
    private Button queryOtherButton;

    /**
     * Built once, only in search mode, from the reports carried in the intent.
     */
    private MySimpleAdapter searchAdapter;

    // 具体报告单数据adapter
    private ReportContentAdapter contentAdapter;

    // 月份adapter
    private ReportTimeAdapter timeAdapter;

    /**
     * Created before onCreate can return early, so onActivityResult and the refresh handlers can
     * use it after a login redirect.
     */
    private PatientFilterMenu patientMenu;

    // 电子报告单
    private ReportInfoList reportInfoList = new ReportInfoList();

    // 是否是搜索结果
    private boolean searchMode = false;

    /**
     * Stays true until initViews first runs; onActivityResult checks it so a 999 result only runs
     * setup that onCreate skipped.
     */
    private boolean initialLoad = true;

    // 查询时传入的就诊人姓名
    private String patientName = "";

    /**
     * Sent with both requests in fetchReports; stays empty when the intent has no HOSPITAL_CODE
     * extra.
     */
    private String hospitalCode = "";

    // 需要等待返回的请求数
    private static final Integer PENDING_COUNT_INIT = 2;

    /**
     * Replies still awaited in the current fetchReports round; set back to 2 when a round starts
     * and when its last reply is handled.
     */
    private Integer pendingCount = PENDING_COUNT_INIT;

    /**
     * The "all patients" entry that onPatientListUpdated puts at position 0 of the patient list.
     */
    private PatientInfo allPatientsItem = new PatientInfo();

    /**
     * Written by the report-list scroll listener and read by the month click handler to choose
     * between a jump and a smooth scroll.
     */
    private int firstVisibleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // Built before the login check so the menu exists on every later path.
        patientMenu = new PatientFilterMenu(this, eventBuilder2, userSession);

        // The name from this extra is later sent in every report-detail URL, not only in search
        // mode.
        if (getIntent().hasExtra("patientName"))
            patientName = getIntent().getStringExtra("patientName");

        if (getIntent().hasExtra("HOSPITAL_CODE")) {
            hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
        }

        // A search result shows the reports passed in the intent and skips the login check.
        // Otherwise, if redirectToLoginIfNeeded returns true, setup stops here and is finished in
        // onActivityResult.
        if (getIntent().hasExtra("report_search"))
            searchMode = true;

        else if (scheduleService.redirectToLoginIfNeeded(this))
            return;

        // initViews goes first because it sets up the title bar and pull-to-refresh that
        // loadReports and the render methods then use.
        initViews();
        if (!searchMode)
            loadReports();
    }

    /**
     * Sets the no-data tip and title bar for the current mode; in normal mode it also keeps the
     * month list and report list in step in both directions.
     */
    private void initViews() {
        if (searchMode)
            super.setNoDataTips(ErrorTips.Type.REPORT_SEARCH_INFO_NULL);
        else
            super.setNoDataTips(ErrorTips.Type.REPORT_INFO_NULL);
        super.initTitleBarWithRight();

        if (searchMode) {
            monthList.setVisibility(View.GONE);
            titleText.setText("查询结果");
            rightTitleText.setVisibility(View.GONE);
            super.initPullRefreshView();
            // Search mode renders the parcelable list from the intent straight away; no request is
            // sent.
            showReports(getIntent().getParcelableArrayListExtra("report_search"));
        } else {
            titleText.setText("我的报告单");
            rightTitleText.setVisibility(View.VISIBLE);
            rightTitleText.setText("全部就诊人");
            // -2 and -1 are the Android WRAP_CONTENT and MATCH_PARENT values: the title text wraps
            // its width and fills the bar's height.
            rightTitleText.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            rightTitleText.setPadding(10, 0, 10, 0);
            super.initPullRefresh(reportList);
        }

        // From here on a 999 result in onActivityResult no longer re-runs setup.
        initialLoad = false;

        if (!searchMode) {
            // Keeps the month list showing the month of the report in the middle of the visible
            // window.
            reportList.setOnScrollListener(new AbsListView.OnScrollListener() {

                int centerIndex;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    firstVisibleIndex = firstVisibleItem;
                    if (contentAdapter != null) {

                        int totalCount = contentAdapter.getList().size();
                        if (totalCount != 0) {
                            // compute center index
                            centerIndex = firstVisibleItem + visibleItemCount / 2;
                            // Clamps to the last report, e.g. first 8 and 6 visible give center
                            // 11, which becomes 9 when there are 10 reports.
                            if (centerIndex > totalCount - 1) {
                                centerIndex = totalCount - 1;
                            }
                            // then get month from the item
                            ReportInfo info = contentAdapter.getList().get(centerIndex);
                            // getIndex4Month maps the report to its row in the month adapter's
                            // list.
                            int idx = reportInfoList.getIndex4Month(timeAdapter.getList(), info);
                            monthList.smoothScrollToPosition(idx);
                        }
                    }
                }
            });

            // Tapping a month moves the report list to that month's first report.
            monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // footerview is clicked
                    if (position == timeAdapter.getList().size())
                        return;
                    // Rows of view type 0 react to no tap.
                    if (timeAdapter.getItemViewType(position) == 0)
                        return;

                    // select one
                    timeAdapter.setSelecedIndex(position);
                    timeAdapter.notifyDataSetChanged();

                    // getIndex4List finds the position of the chosen month in the displayed
                    // (possibly filtered) reports.
                    int idx = reportInfoList.getIndex4List(contentAdapter.getList(),
                            (ReportInfo.Month) timeAdapter.getList().get(position));
                    // Targets above the view jump one row earlier, clamped at 0, e.g. idx 3 with
                    // firstVisible 10 gives setSelection(2); targets at or below it scroll
                    // smoothly.
                    if (idx < firstVisibleIndex) {
                        idx -= 1;
                        if (idx < 0)
                            idx = 0;
                        reportList.setSelection(idx);
                    } else
                        reportList.smoothScrollToPosition(idx);
                };
            });
        }
    }

    /**
     * Reuses memo slot 0 when it holds a non-empty body and ends the refresh spinner; otherwise
     * shows the loading indicator and fetches for the current patient selection.
     */
    private void loadReports() {
        ReportInfoReceiver ed = (ReportInfoReceiver) getDataFromMemo(ReportInfoReceiver.class, 0);
        if (ed != null && ed.getBody() != null && ed.getBody().size() != 0) {
            showReports(ed.getBody());
            pullRefreshView.hideRefresh();
        } else {
            MmApplication.getInstance().showLoadingIfOnline(this);
            fetchReports(patientMenu.getSelectedPatientName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 999 for request 99 closes the activity.
        if (requestCode == 99 && resultCode != 999) {
            finish();
            return;
        }

        // 6456 triggers a refetch, but only outside search mode.
        if (resultCode == 6456) {
            if (!searchMode)
                fetchReports(patientMenu.getSelectedPatientName());
        } else if (resultCode == 999 && initialLoad) {
            initViews();
            if (!searchMode)
                loadReports();
        }

        // Coming back from ReportQueryActivity (request 5453) always refetches; in search mode
        // fetchReports does nothing.
        if (requestCode == 5453)
            fetchReports(patientMenu.getSelectedPatientName());
    }

    /**
     * Sends both requests in normal mode; the last reply to come back merges both sets into
     * reportInfoList and renders them, filtered by selection when it is non-null.
     */
    public synchronized void fetchReports(final String selection) {
        // Starts a new round of two replies.
        pendingCount = PENDING_COUNT_INIT;
        if (!searchMode) {
            String identifyNo = userSession.getCurrentUser().getIdNo();
            String userID = userSession.getCurrentUser().getSessionId();
            final String name = userSession.getCurrentUser().getName();
            // 加载本人的报告单
            eventBuilder2.send(new ApiRequests().searchHistoryReport(identifyNo, 0, 100, "", userID,
                    this.hospitalCode, ""), ReportInfoReceiver.class, new LoginStatusCallback() {
                // Filled only on success, so on failure it stays the empty list made here.
                private ArrayList<ReportInfo> myReports = new ArrayList<>();

                @Override
                public void onOtherSuccess(Object result, int code, String message) {
                    synchronized (pendingCount) {
                        pendingCount--;
                        // Code 1 means success; each own report is stamped with the user's name
                        // and marked as the user's own.
                        if (code == 1) {
                            myReports = ((ReportInfoReceiver) result).getBody();
                            for (int i = myReports.size() - 1; i >= 0; i--) {
                                ReportInfo info = myReports.get(i);
                                info.setPatientName(name);
                                info.setIsMe(true);
                            }
                        }
                        // Last reply of the round: stores the list in memo slot 0, appends this
                        // reply's reports and renders.
                        if (pendingCount == 0) {
                            pendingCount = PENDING_COUNT_INIT;
                            ReportInfoReceiver receiver = new ReportInfoReceiver();
                            receiver.setBody(reportInfoList.getList());
                            setDataToMemo(ReportInfoReceiver.class, 0, receiver);
                            // Only a reply that did not succeed shows the server message.
                            if (code != 1) {
                                MmApplication.getInstance().showToast(message, 1);
                            }
                            reportInfoList.addAll(myReports);
                            // showReports(null) renders reportInfoList without adding anything
                            // more.
                            if (selection != null) {
                                filterByPatient(selection);
                            } else {
                                showReports(null);
                            }
                            pullRefreshView.refreshComplete();
                        } else {
                            // First reply of the round: clears the previous contents and seeds the
                            // list, so a refetch replaces data instead of adding to it.
                            reportInfoList.getList().clear();
                            reportInfoList.addAll(myReports);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String message) {
                    // Shows the network error toast, then counts down; only the last reply
                    // renders.
                    MmApplication.getInstance().showToast(getResources().getString(R.string.net_error_msg), 1);
                    synchronized (pendingCount) {
                        pendingCount--;
                        // Uses <= so a count that has already passed zero still completes the
                        // round.
                        if (pendingCount <= 0) {
                            pendingCount = PENDING_COUNT_INIT;
                            if (selection != null) {
                                filterByPatient(selection);
                            } else {
                                // myReports is still the empty list made with this callback, so
                                // this only re-renders what reportInfoList already holds.
                                showReports(myReports);
                            }
                            pullRefreshView.refreshComplete();
                        }
                    }
                }
            }.setSilent(true));
            // 加载收藏的报告单
            eventBuilder2.send(new ApiRequests().getMyCollectReportInfo(userID, this.hospitalCode),
                    ReportInfoReceiver.class, new LoginStatusCallback() {
                // Filled only by a successful reply.
                private List<ReportInfo> collectedReports = new ArrayList<>();

                @Override
                protected void onOtherSuccess(Object result, int code, String message) {
                    synchronized (pendingCount) {
                        pendingCount--;
                        // With a patient selected, collected reports whose patient name differs
                        // from the selection are marked as not the user's own.
                        if (code == 1) {
                            collectedReports = ((ReportInfoReceiver) result).getBody();
                            for (int i = collectedReports.size() - 1; i >= 0; i--) {
                                ReportInfo info = collectedReports.get(i);
                                if (selection != null && !selection.equals(info.getPatientName())) {
                                    info.setIsMe(false);
                                }
                            }
                        }
                        // Same completion rule as the own-reports callback.
                        if (pendingCount == 0) {
                            pendingCount = PENDING_COUNT_INIT;
                            ReportInfoReceiver receiver = new ReportInfoReceiver();
                            receiver.setBody(reportInfoList.getList());
                            setDataToMemo(ReportInfoReceiver.class, 0, receiver);
                            if (code != 1) {
                                MmApplication.getInstance().showToast(message, 1);
                            }
                            reportInfoList.addAll(collectedReports);
                            if (selection != null) {
                                filterByPatient(selection);
                            } else {
                                showReports(null);
                            }
                            pullRefreshView.refreshComplete();
                        } else {
                            // Seeds the list when this reply comes first.
                            reportInfoList.getList().clear();
                            reportInfoList.addAll(collectedReports);
                        }
                    }
                }

                @Override
                protected void onOtherFailure(HttpException error, String message) {
                    MmApplication.getInstance().showToast(getResources().getString(R.string.net_error_msg), 1);
                    synchronized (pendingCount) {
                        pendingCount--;
                        // Renders only when this failure is the last reply of the round.
                        if (pendingCount <= 0) {
                            pendingCount = PENDING_COUNT_INIT;
                            if (selection != null) {
                                filterByPatient(selection);
                            } else {
                                showReports(collectedReports);
                            }
                            pullRefreshView.refreshComplete();
                        }
                    }
                }
            }.setSilent(true));
        }
    }

    /**
     * The title's right text opens the patient filter; the query button either leaves search
     * results or opens a new query.
     */
    @OnClick({ R.id.mine_report_remain_queryother, R.id.reg_title_right_tx })
    public void memberFuncClick(View v) {
        switch (v.getId()) {
        case R.id.reg_title_right_tx:
            // loadPatients is expected to lead to onPatientListUpdated, which shows the menu.
            patientMenu.loadPatients();
            break;
        case R.id.mine_report_remain_queryother:
            // In search mode the button closes the activity instead of starting another query.
            if (searchMode) {
                finish();
                break;
            }
            ReportQueryActivity.start(this, 5453);
            break;
        default:
            break;
        }
    }

    /**
     * Renders the reports of one patient from a clone of reportInfoList, so the full list stays
     * whole for later filters; it relies on showReports having already built both adapters.
     */
    public void filterByPatient(String patient) {
        if (searchMode)
            return;

        ReportInfoList rdrList = reportInfoList.clone(patient);
        if (rdrList.getList().size() == 0) {
            monthList.setVisibility(View.GONE);
        } else {
            monthList.setVisibility(View.VISIBLE);
        }
        // 如果是查询到的报告单不显示数据
        if (!searchMode) {
            if (rdrList.getList() != null && rdrList.getList().size() != 0) {
                super.hideNoData();
                // Counts reports that are the user's own (isMe 1) and not yet printed
                // (checkPrintFlag 0).
                int noPrinted = 0;
                for (ReportInfo rd : rdrList.getList()) {
                    if (rd.isMe() == 1 && rd.checkPrintFlag() == 0) {
                        noPrinted++;
                    }
                }
                // The count text is only written while titleText is hidden.
                if (titleText.getVisibility() == View.GONE)
                    remainNumText.setText("您有" + noPrinted + "份医检报告未打印");
            } else {
                super.showNoData(noDataTips);
                if (titleText.getVisibility() == View.VISIBLE)
                    remainNumText.setVisibility(View.GONE);
            }
        } else {
            remainNumText.setVisibility(View.GONE);
            queryOtherButton.setVisibility(View.GONE);
        }
        // Both adapters get the filtered lists; reportInfoList itself is left as it is.
        timeAdapter.notifyDataSetChanged(rdrList.getListMonth());
        contentAdapter.notifyDataSetChanged(rdrList.getList());
    }

    /**
     * Appends reportInfos when it is non-null, then renders all of reportInfoList and updates the
     * month list, no-data view and unprinted count.
     */
    private void showReports(List<ReportInfo> reportInfos) {
        if (reportInfos != null)
            reportInfoList.addAll(reportInfos);
        if (reportInfoList.getList().size() == 0 || searchMode) {
            monthList.setVisibility(View.GONE);
        } else {
            monthList.setVisibility(View.VISIBLE);
        }
        // 如果是查询到的报告单不显示数据
        if (!searchMode) {
            if (reportInfoList.getList() != null && reportInfoList.getList().size() != 0) {
                super.hideNoData();
                int noPrinted = 0;
                for (ReportInfo rd : reportInfoList.getList()) {
                    if (rd.isMe() == 1 && rd.checkPrintFlag() == 0) {
                        noPrinted++;
                    }
                }
                if (titleText.getVisibility() == View.GONE)
                    remainNumText.setText("您有" + noPrinted + "份医检报告未打印");
            } else {
                super.showNoData(noDataTips);
                if (titleText.getVisibility() == View.VISIBLE)
                    remainNumText.setVisibility(View.GONE);
            }
        } else {
            remainNumText.setVisibility(View.GONE);
            queryOtherButton.setVisibility(View.GONE);
        }
        // The search adapter is made once from the list passed in; later calls only set it on the
        // list again.
        if (searchMode) {
            if (searchAdapter == null)
                searchAdapter = new MySimpleAdapter<ReportInfo>(this, reportInfos,
                        R.layout.view_item_minereport_lv, new String[] { "hospitalName", "reportDate", "reportId" },
                        new int[] { R.id.minereport_hos_name, R.id.minereport_date_tx, R.id.baogaodanhao_tx });
            reportList.setAdapter(searchAdapter);
        } else {
            // The first call creates the adapter on reportInfoList's list; later calls push the
            // current list into it.
            if (contentAdapter == null) {
                contentAdapter = new ReportContentAdapter(this, reportInfoList.getList(), eventBuilder2);
                reportList.setAdapter(contentAdapter);
            } else
                contentAdapter.notifyDataSetChanged(reportInfoList.getList());

            // The 100dp footer is added once along with the adapter; the month click handler
            // ignores a tap at position list size, which is this footer.
            if (timeAdapter == null) {
                timeAdapter = new ReportTimeAdapter(reportInfoList.getListMonth());
                monthList.setAdapter(timeAdapter);

                View v = View.inflate(this, R.layout.item_report_time, null);
                v.setLayoutParams(new AbsListView.LayoutParams(-2, StringUtils.dip2px(this, 100)));
                monthList.addFooterView(v);
            } else
                timeAdapter.notifyDataSetChanged(reportInfoList.getListMonth());
        }
        // Ends any loading indicator shown by loadReports or onNoDataRefresh.
        MmApplication.getInstance().dismissLoading();
    }

    /**
     * 取消收藏报告单
     * 
     * @param index
     * @param rdInfo
     */
    public void cancelFavorite(final int index, final ReportInfo rdInfo) {
        // Without a report there is nothing to remove, so no dialog is shown.
        if (rdInfo == null)
            return;
        // The removal request is sent from the dialog's onCancel callback; onConfirm does nothing.
        SimpleMessageDialog smd = new SimpleMessageDialog(getCurrentActivity(), "取消收藏提醒", "你确定取消对此报告单的收藏吗?",
                "确定", getString(R.string.cancel), new DialogActionListener() {

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        String userId = userSession.getCurrentUser().getSessionId();

                        // Removes the collection on the server by the report's hospital code and
                        // id, for the current session.
                        eventBuilder2.send(new ApiRequests().cancelCollectReport(rdInfo.getHospitalCode(),
                                rdInfo.getReportId(), userId), NullResult.class, new LoginStatusCallback() {

                            @Override
                            protected void onOtherSuccess(Object result, int code, String message) {
                                // On success the first entry equal to rdInfo is dropped and the
                                // view re-renders, filtered when a patient is selected.
                                if (code == 1) {
                                    for (ReportInfo info : reportInfoList.getList()) {
                                        if (info.equals(rdInfo)) {
                                            reportInfoList.remove(info);
                                            break;
                                        }
                                    }
                                    if (patientMenu.getSelectedPatientName() != null) {
                                        filterByPatient(patientMenu.getSelectedPatientName());
                                    } else {
                                        showReports(null);
                                    }
                                    com.ab.c.d.a(MineReportActivity.this, "取消收藏成功");
                                    return;
                                }
                                // A non-success code shows the server message and leaves the list
                                // as it is.
                                MmApplication.getInstance().showToast(message, 1);
                            }

                            @Override
                            protected void onOtherFailure(HttpException error, String message) {
                                MmApplication.getInstance()
                                        .showToast(getResources().getString(R.string.net_error_msg), 1);
                            }
                        });
                    }
                });
        smd.show();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @OnClick({ R.id.img_title_back })
    private void back(View v) {
        finish();
    }

    /**
     * With all patients selected it refetches from the server; with one patient selected it only
     * re-filters local data and ends the refresh at once.
     */
    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        if (patientMenu.getSelectedPatientName() == null)
            fetchReports(patientMenu.getSelectedPatientName());
        else {
            filterByPatient(patientMenu.getSelectedPatientName());
            pullRefreshView.refreshComplete();
        }
    }

    /**
     * Takes the report from the list behind the clicked view: reportInfoList in search mode,
     * otherwise the adapter's possibly filtered list.
     */
    @OnItemClick({ R.id.lv_mine_report })
    private void onReportClick(AdapterView<?> parent, View view, int position, long id) {// 点击报告单的某一项

        ReportInfo rdrInfo = null;
        if (searchMode) {
            rdrInfo = reportInfoList.getList().get(position);
        } else {
            rdrInfo = contentAdapter.getList().get(position);
        }

        // When the caller asked for a return, the report is set as the RESULT_OK data under
        // "REPORTs_RELATE"; the activity is not finished here.
        if (getIntent().getBooleanExtra("FLAG_NEED_RETURN", false)) {// 返回报告要用的标志
            Intent intent = new Intent();
            intent.putExtra("REPORTs_RELATE", rdrInfo);
            setResult(Activity.RESULT_OK, intent);
        } else {
            String reportId = rdrInfo.getReportId();

            // Search results get the intent's patient name for the detail screen.
            if (searchMode) {
                // 构建用于结果界面的数据
                rdrInfo.setPatientName(patientName);
            }

            // The detail URL is built from the report's hospital code and id, the intent's patient
            // name and this session id.
            String sessionId = userSession.getCurrentUser().getSessionId();

            // 跳转报告单详情页面
            String url = UrlConstant.buildReportUrl(rdrInfo.getHospitalCode(), reportId, patientName, sessionId);
            ReportDetailsActivity
                    .start(this, getString(R.string.app_title_reportdetail), url, rdrInfo);
        }
    }

    /**
     * Retrying from the no-data view shows the loading indicator and refetches for the current
     * selection.
     */
    @Override
    protected void onNoDataRefresh() {
        MmApplication.getInstance().showLoadingIfOnline(this);
        fetchReports(patientMenu.getSelectedPatientName());
    }

    /**
     * Patient picker in the title bar; selecting a row filters the reports to that patient, and
     * row 0 stands for all patients.
     */
    class PatientFilterMenu extends PatientSelector {

        /**
         * Holds the last picked name; picking it again only updates the title, so starting with
         * the all-patients label means a first pick of that row filters nothing.
         */
        private String allPatientLabel = "全部就诊人";

        /**
         * Supplies row texts from patients and recolors rows as they are selected or deselected.
         */
        protected PopupDialog.PopupCallback menuCallback = new PopupDialog.PopupCallback() {

            @Override
            public void onShown() {

            }

            @Override
            public String getItemText(int pos) {
                return patients.get(pos).getPatientName();
            }

            @Override
            public void onHidden() {

            }

            @Override
            public void onItemSelected(Object viewHolder) {
                ((PopupDialog.popDiaAdapter.PopupItemHolder) viewHolder).title
                        .setTextColor(getResources().getColor(R.color.act_bar_main_bg));
            }

            @Override
            public void onItemDeselected(Object viewHolder) {
                ((PopupDialog.popDiaAdapter.PopupItemHolder) viewHolder).title
                        .setTextColor(getResources().getColor(R.color.noraml_item_title_color));
            }

        };

        public PatientFilterMenu(Activity activity, RequestSender sender, UserSession session) {
            super(activity, sender, session);
        }

        /**
         * Always shows the picked name in the title, but filters only when it differs from the
         * previous pick.
         */
        @Override
        public void onPatientSelected(String patient) {
            rightTitleText.setText(patient);
            if (patient.equals(allPatientLabel))
                return;
            allPatientLabel = patient;

            filterByPatient(getSelectedPatientName());
        }

        /**
         * Puts the shared all-patients entry at position 0 before showing the menu, which is why
         * index 0 means "all".
         */
        @Override
        public void onPatientListUpdated() {
            allPatientsItem.setPatientName("全部就诊人");
            patients.add(0, allPatientsItem);
            showPatientMenu();
        }

        /**
         * Returns null for row 0 and also when the lookup throws; callers read null as all
         * patients.
         */
        public String getSelectedPatientName() {
            try {
                return patientDialog.getSelectedIndex() == 0 ? null : patients.get(
                        patientDialog.getSelectedIndex()).getPatientName();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Rebuilds the popup on every call, preselecting the row whose name matches the title text
         * ignoring case; the last match wins and -1 means none.
         */
        public void showPatientMenu() {
            if (patients == null)
                return;

            int index = -1;
            for (int i = 0; i < patients.size(); i++) {
                if (rightTitleText.getText().toString().trim()
                        .equalsIgnoreCase(patients.get(i).getPatientName()))
                    index = i;
            }
            Log.i("my","MineReportActivity_Menu index="+index);

            patientDialog = new PopupDialog<PatientInfo>(activity, menuCallback, patients, index, false, false);
            patientDialog.setHeader(false, "");
            // The footer's cancel button closes the popup without changing the selection.
            patientDialog.setFooter(true, "取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    patientDialog.dismiss();
                    patientDialog.dismissDialog();
                }
            });

            // The index is stored before onPatientSelected runs, so getSelectedPatientName already
            // returns the new patient inside it.
            patientDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    patientDialog.setSelectedIndex(position);
                    patientDialog.dismiss();
                    patientDialog.dismissDialog();

                    onPatientSelected(patients.get(position).getPatientName());
                }
            });
            patientDialog.show();
        }

    }

}
