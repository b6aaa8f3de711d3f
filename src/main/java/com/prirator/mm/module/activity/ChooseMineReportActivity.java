/*
 * Lets the logged-in user tick reports from their history and hands the ticked ones back to the
 * calling screen. After the login check, the ids passed in under "REPORT_LIST" are read, and the
 * report search is sent. Each successful response rebuilds `reports` and a SparseBooleanArray
 * keyed by list position, ticking positions whose report id matches a passed-in id. Both are given
 * to ChooseReportAdapter. Save reads the `checkedReports` field back by position and returns the
 * matching ReportInfo objects under "REPORT_LIST" with RESULT_OK. A row's extra control opens the
 * report detail page in HtmlLoadActivity.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.ChooseReportAdapter;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.LisId;
import com.prirator.mm.entity.ReportInfo;
import com.prirator.mm.entity.receiver.ReportInfoReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:ChooseMineReportActivity
 * <p/>
 * Description: 选择我的报告单<br>
 */
@ContentView(R.layout.activity_choose_mine_report)
public class ChooseMineReportActivity extends BasicActivity {
    @ViewInject(R.id.lv_mine_report)
    private ListView reportListView;

    /**
     * Replaced as a whole on each successful load and read by position in both the Save handler
     * and the detail-page click.
     */
    private ArrayList<ReportInfo> reports;
    private ChooseReportAdapter reportAdapter;
    /**
     * Position-to-ticked map for `reports`; it is created only in the success branch right after
     * `reports` is set, so a non-null `reports` always has one.
     */
    private SparseBooleanArray checkedReports;
    private String userName = "";
    private List<LisId> preselectedLisIds;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.inject(this);
        initTitleBar();
        super.setNoDataTips(ErrorTips.Type.REPORT_INFO_NULL);
        super.initPullRefresh((ViewGroup) reportListView);

        // Only when this check returns false are the user name read and the reports loaded;
        // otherwise the screen stays empty.
        if (!scheduleService.redirectToLoginIfNeeded(this)) {
            userName = userSession.getCurrentUser().getName();
            // Runs before any data exists, so the adapter is created here with null lists and the
            // no-data view is shown; later loads reach it through setReportInfo.
            refreshView();
            // The preselected ids must be stored before the request goes out, because the success
            // callback matches against them.
            readPreselectedReports();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText("关联报告单");
        rightTitleText.setText("保存");
        // Save stays hidden until refreshView finds at least one report.
        rightTitleText.setVisibility(View.GONE);
    }

    private void readPreselectedReports() {
        preselectedLisIds = getIntent().getParcelableArrayListExtra("REPORT_LIST");
        loadReports();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 with any result other than 999 closes this screen; result 999 from any
        // request reloads instead, e.g. (99, 999) skips the first branch and reloads.
        if (requestCode == 99 && resultCode != 999) {
            finish();
        } else if (resultCode == 999) {
            // 在返回的本页重新刷新
            loadReports();
        }
    }

    public void loadReports() {
        hideNoData();
        MmApplication.getInstance().showLoadingIfOnline(this);

        ApiRequests apiRequests = new ApiRequests();
        // Every load asks with the same fixed arguments and replaces `reports` wholesale, so there
        // is no paging state to keep.
        eventBuilder2.send(apiRequests.searchHistoryReport(userSession.getCurrentUser().getIdNo(), 0, 100, "", userSession.getCurrentUser().getSessionId(), "", ""), ReportInfoReceiver.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object object, int resultFlag, String req) {
                if (resultFlag == 1) {
                    reports = ((ReportInfoReceiver) object).getBody();

                    // A fresh array on each success means ticks held in the previous array are not
                    // carried over; only passed-in ids start ticked.
                    checkedReports = new SparseBooleanArray();
                    if (preselectedLisIds != null && reports != null) {
                        for (LisId lisId : preselectedLisIds) {
                            int checkedSerialNumber = -1;

                            // The scan does not stop at the first match, so if reports 2 and 5
                            // share the id, only position 5 is ticked.
                            for (int i = 0; i < reports.size(); i++) {
                                if (reports.get(i).getReportId().equals(lisId.getLisId())) {
                                    checkedSerialNumber = i;
                                }
                            }

                            if (checkedSerialNumber > -1) {
                                checkedReports.put(checkedSerialNumber, true);
                            }
                        }
                    }

                } else {
                    // On a non-1 flag `reports` and `checkedReports` keep their earlier values,
                    // and the view is still refreshed below.
                    MmApplication.getInstance().showToast(req, Toast.LENGTH_LONG);
                }
                refreshView();
                pullRefreshView.c();
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                refreshView();
                pullRefreshView.c();
                d.a(ChooseMineReportActivity.this, getResources().getString(R.string.net_error_msg));
            }
        });
    }


    @OnClick({R.id.img_title_back, R.id.reg_title_right_tx})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.reg_title_right_tx:
                if (reports != null) {
                    // This local list shadows the field of the same name, so the array is reached
                    // through `this.checkedReports`.
                    ArrayList<ReportInfo> checkedReports = new ArrayList<ReportInfo>();
                    for (int i = 0; i < reports.size(); i++) {
                        // Positions never put in the array default to false, so only ticked
                        // positions are returned.
                        if (this.checkedReports.get(i, false)) {
                            checkedReports.add(reports.get(i));
                        }
                    }
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("REPORT_LIST", checkedReports);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }

    }

    private void refreshView() {
        // Save is shown only when there is something to choose.
        if (reports == null || reports.size() == 0) {
            showNoData(noDataTips);
            rightTitleText.setVisibility(View.GONE);
        } else {
            hideNoData();
            rightTitleText.setVisibility(View.VISIBLE);
        }

        if (reportAdapter == null) {
            // The session id is captured once when the adapter is built, while `userName` and
            // `reports` are read again on each click.
            final String sessionCode = userSession.getCurrentUser().getSessionId();
            reportAdapter = new ChooseReportAdapter(this, reports, checkedReports);
            reportListView.setAdapter(reportAdapter);
            reportAdapter.setExtraClickListener(new ChooseReportAdapter.ExtraClickListener() {

                @Override
                public void onExtraClick(View view, int position) {
                    Intent intent = new Intent(ChooseMineReportActivity.this, HtmlLoadActivity.class);
                    intent.putExtra("APP_TITLE", getString(R.string.app_title_reportdetail));
                    // Indexes the current `reports` field at click time, so the position must
                    // refer to the list last given to the adapter.
                    intent.putExtra("HTML_URL",
                            UrlConstant.buildReportUrl(reports.get(position).getHospitalCode(),
                                    reports.get(position).getReportId(),
                                    userName,
                                    sessionCode));
                    startActivity(intent);
                }
            });
        } else {
            reportAdapter.setReportInfo(reports, checkedReports);
            reportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initSystem() {
        super.initSystem();
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        // A pull on the header reloads from the server, which also resets ticks to the passed-in
        // ids.
        loadReports();
    }

    @Override
    protected void onNoDataRefresh() {
        loadReports();
    }
}
