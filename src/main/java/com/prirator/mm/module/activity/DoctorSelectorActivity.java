/*
 * Shows one hospital department's doctors and schedules, with a calendar to filter them by date, a
 * header row for the department's general clinic, and a follow toggle on each doctor. Schedule
 * data either comes in through intent extras that the nested ScheduleLoader has already fetched
 * and trimmed, or is requested by loadSchedules when no clinic dates were passed. The activity
 * keeps experts, schedules, selectedDate and hasDateFilter as shared state. Each refresh calls
 * refreshScheduleHint before refreshList, because the hint step rebuilds dateSchedules and sets
 * noSchedule, which the list step then reads. A follow toggle records focusPosition and
 * focusedExpertId so that toggleFocus, a reload or a returned result can finish it later.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.c.b;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.DocSelectAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.CalendarPickerView2;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.common.view.dialog.DoctorDetailDialog;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.FamousExpert;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.ProductParam;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.depschedule.ClinicDate;
import com.prirator.mm.entity.depschedule.DepsScheduleInfo;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.Dep;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.d;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 根据日期展示科室医生排班列表
 */
@ContentView(R.layout.activity_doc_select)
public class DoctorSelectorActivity extends BasicActivity {

    /**
     * Shows the title from buildTitle. Clicks on it fall through in onClick to the same branch as
     * the title-bar button, which opens the filter screen.
     */
    @ViewInject(R.id.tv_filter)
    private TextView filterView;
    /**
     * Lives in the list header. refreshScheduleHint sets it to 有号 or 无号 and colours it to match.
     */
    private TextView scheduleHint;

    /**
     * Created on the first refreshList call and kept after that. Later refreshes only swap its
     * expert list and notify it.
     */
    private DocSelectAdapter docAdapter;
    /**
     * These four values are set by readIntentExtras. A filter result for a different hospital or
     * department replaces them, and they feed every request and the title.
     */
    private String hospitalCode;
    private String hospitalName;
    private String departmentId;
    private String departmentName;

    /**
     * Built in initHeader and handed to the adapter. A department switch updates it through
     * setParams, and onDestroy dismisses it.
     */
    private DocScheduleDialog scheduleDialog;
    private HosRepository hospitalParamService;

    @ViewInject(R.id.lv_speclinic)
    private ListView            listView;
    @ViewInject(R.id.linearLayout)
    private LinearLayout        contentLayout;// 顶部筛选区域
    private LinearLayout        comClinicLayout;// 普通门诊
    @ViewInject(R.id.rl_reminder)
    private RelativeLayout      reminderLayout;// 提示
    @ViewInject(R.id.tv_reminder)
    private TextView            reminderText;// 提示
    private TextView            clinicTitleView;// 门诊标题栏
    @ViewInject(R.id.calendar_all_tv)
    private TextView            allDateView;
    @ViewInject(R.id.calendar_view)
    private CalendarPickerView2 calendarView;

    /**
     * Sent as a search parameter by loadSchedules. When it is non-empty, refreshList scrolls to
     * the matching doctor or shows a no-schedule message.
     */
    private String              expertId             = "";
    private ArrayList<Expert>   experts              = new ArrayList<Expert>();// 该科室医生
    private ArrayList<Expert>   filteredExperts      = new ArrayList<Expert>();// 筛选过的医生列表
    private ArrayList<Schedule> schedules            = new ArrayList<Schedule>();// 该科室排班
    private ArrayList<Schedule> dateSchedules        = new ArrayList<Schedule>();// 选择日期的排班
    private ArrayList<ClinicDate> clinicDates        = new ArrayList<ClinicDate>();// 该科排班日期
    /**
     * Filled only for hospital code "23101", from the ProductParam memo that ScheduleLoader
     * caches. Otherwise it stays empty.
     */
    private List<Expert>        famousExperts        = new ArrayList<Expert>();// 名医列表
    private String              selectedDate         = "";// 当前选择日期
    /**
     * Tells docListItemClick whether list rows index into filteredExperts or into experts. It must
     * agree with the list that refreshList last gave the adapter.
     */
    private boolean             hasDateFilter        = false;
    /**
     * Written by refreshScheduleHint and read by refreshList. An empty doctor list shows the
     * no-data view only when this is true.
     */
    private boolean             noSchedule           = false;// 无排班
    private String              focusedExpertId      = "";// 选择关注的展示医生id
    /**
     * A value of -1 means no follow toggle is pending. The focus click sets it, and the
     * refreshList that follows a reload clears it after calling notifyDataSetChanged.
     */
    private int                 focusPosition        = -1;
    /**
     * Controls how loadSchedules trims fresh data: 0 keeps only today's schedules, 1 removes
     * today's, and any other value leaves the data unchanged.
     */
    private int                 requestType          = -1;// 请求类型

    /**
     * Launches the activity with data already loaded. The expert id is added only when non-empty,
     * so the "" default stays otherwise. A non-empty clinicDates list makes onCreate show the data
     * without a request.
     */
    public static void start(Context context, String hospitalCode, String hospitalName,
                             String departmentId, String departmentName, String expertId,
                             int type, ArrayList<Expert> experts, ArrayList<ClinicDate> clinicDates,
                             ArrayList<Schedule> schedules) {
        Intent intent = new Intent(context, DoctorSelectorActivity.class);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        intent.putExtra("DEPARTMENT_ID", departmentId);
        intent.putExtra("DEPARTMENT_NAME", departmentName);
        if (!TextUtils.isEmpty(expertId)) {
            intent.putExtra("INTENT_EXP_ID", expertId);
        }
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("Experts", experts);
        intent.putParcelableArrayListExtra("ClinicDates", clinicDates);
        intent.putParcelableArrayListExtra("Schedules", schedules);
        context.startActivity(intent);
    }

    /**
     * Sends no lists, so clinicDates stays empty and onCreate requests schedules itself. Because
     * "type" is absent, requestType stays -1 and nothing is trimmed.
     */
    public static void startForExpert(Context context, String hospitalCode, String hospitalName,
                                      String departmentId, String departmentName, String expertId) {
        Intent intent = new Intent(context, DoctorSelectorActivity.class);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        intent.putExtra("DEPARTMENT_ID", departmentId);
        intent.putExtra("DEPARTMENT_NAME", departmentName);
        intent.putExtra("INTENT_EXP_ID", expertId);
        context.startActivity(intent);
    }

    /**
     * The order matters. The calendar listeners are attached first. The extras are read before
     * initHeader, because the header's dialog and the reminder lookup both use hospitalCode and
     * the names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.a(this);
        focusPosition = -1;
        initTitleBar();
        initCalendar();
        readIntentExtras();
        initHeader();
        // 已传入排班日期时直接展示
        if (clinicDates.size() > 0) {
            // Must run before refreshList, because it sets noSchedule and dateSchedules, which
            // refreshList and the general-clinic row depend on.
            refreshScheduleHint();
            refreshList();
            showClinicDates(clinicDates);

            // 仅当天排班时隐藏筛选区域
            if (getIntent().getIntExtra("type", 0) == 0) {
                contentLayout.setVisibility(View.GONE);
            }
        } else { // 无排班日期时请求
            loadAfterLogin();
        }
    }

    /**
     * 设置title
     */
    protected void initTitleBar() {

        super.initTitleBar();
        titleText.setText(R.string.reserve_and_register);
        super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
        noDataTips.setErrorTipTitle("暂无可用医生排班！");
        // The list is also the pull-to-refresh target. A pull reaches onHeaderRefresh, which
        // reloads schedules without the loading indicator.
        super.initPullRefresh((ViewGroup) listView);

    }

    /**
     * 初始化头部相关
     */
    private void initHeader() {

        // The header is added before any adapter is set, so list row 0 is always this header.
        // Doctor rows are therefore offset by one in docListItemClick and in setSelection.
        View headView = View.inflate(this, R.layout.view_item_doc_select_header, null);
        clinicTitleView = (TextView) headView.findViewById(R.id.tv_speclinictitle);
        listView.addHeaderView(headView);
        scheduleHint = (TextView) headView.findViewById(R.id.has_schedule);
        comClinicLayout = (LinearLayout) headView.findViewById(R.id.ll_comclinic);

        // Built after readIntentExtras so that it receives the hospital and department values. A
        // later department switch updates it through setParams.
        scheduleDialog = new DocScheduleDialog(this, scheduleService, hospitalCode, hospitalName,
                                               departmentName);
        comClinicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps the department-wide dateSchedules, which refreshScheduleHint last computed
                // for selectedDate, in a blank Expert so that the same dialog can list
                // general-clinic sessions.
                Expert expert = new Expert();
                expert.setSchedules(dateSchedules);
                scheduleDialog.updateSchedules(expert, selectedDate);
                scheduleDialog.show();
            }
        });
        showReminder();
    }

    /**
     * 读取传递过来的参数
     */
    private void readIntentExtras() {

        // All four extras must be present for this branch. Otherwise the values come from a passed
        // Reservation, and with neither the fields stay null.
        if (getIntent().hasExtra("HOSPITAL_CODE")
            && getIntent().hasExtra("HOSPITAL_NAME")
            && getIntent().hasExtra("DEPARTMENT_ID")
            && getIntent().hasExtra("DEPARTMENT_NAME")) {
            hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
            hospitalName = getIntent().getStringExtra("HOSPITAL_NAME");
            departmentId = getIntent().getStringExtra("DEPARTMENT_ID");
            departmentName = getIntent().getStringExtra("DEPARTMENT_NAME");
        }
        else if (getIntent().hasExtra("reservation_diagnose_detail")) {
            Reservation reservation = getIntent().getParcelableExtra("reservation_diagnose_detail");
            hospitalCode = reservation.getHospitalCode();
            hospitalName = reservation.getHospitalName();
            departmentId = reservation.getDepartmentId();
            departmentName = reservation.getDepartmentName();
        }
        if (getIntent().hasExtra("INTENT_EXP_ID")) {
            expertId = getIntent().getStringExtra("INTENT_EXP_ID");
        }
        // Defaults to -1 when "type" is absent, as with startForExpert, which turns off trimming
        // in loadSchedules.
        requestType = getIntent().getIntExtra("type", -1);
        // Each list extra replaces the empty default list only when present. The lists sent by
        // start become the activity's working lists directly.
        if (getIntent().hasExtra("Experts")) {
            experts = getIntent().getParcelableArrayListExtra("Experts");
        }
        if (getIntent().hasExtra("ClinicDates")) {
            clinicDates = getIntent().getParcelableArrayListExtra("ClinicDates");
        }
        if (getIntent().hasExtra("Schedules")) {
            schedules = getIntent().getParcelableArrayListExtra("Schedules");
        }
        if ("23101".equals(hospitalCode)) {
            // Reads what ensureFamousParam cached earlier. The result is an empty list unless the
            // cached entry's department equals departmentId.
            famousExperts = ScheduleLoader.getFamousExperts(this, departmentId);
        }
        // selectedDate is still "" here, so the title always starts with 全部时间.
        filterView.setText(buildTitle(hospitalName, departmentName, selectedDate));

        if (!StringUtils.isEmpty(departmentId)) {
            if (StringUtils.isEmpty(hospitalCode)) {
            }
        }
    }

    /**
     * 点击事件
     * 
     * @param view
     */
    @OnClick({ R.id.tv_filter, R.id.iv_close,R.id.reg_title_right_tx })
    private void onClick(View view) {
        // The tv_filter case has no break and runs the title-button branch. Both open
        // DoctorFilterActivity with request code 104, and onActivityResult then branches on
        // resultCode alone.
        switch (view.getId()) {
            case R.id.tv_filter:
                
            case R.id.reg_title_right_tx:
            {
                // 跳转去筛选
                Intent intent = new Intent(this, DoctorFilterActivity.class);
                intent.putExtra("HOSPITAL_CODE", hospitalCode);
                intent.putExtra("HOSPITAL_NAME", hospitalName);
                intent.putExtra("DEPARTMENT_ID", departmentId);
                intent.putExtra("DEPARTMENT_NAME", departmentName);
                intent.putExtra("INTENT_DATE", selectedDate);
                startActivityForResult(intent, 104);
            }
                break;
            case R.id.iv_close:
                // Hides the reminder banner for this screen only. showReminder can make it visible
                // again after a department switch.
                reminderLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 显示加载并请求排班
     */
    private void loadAfterLogin() {

        // Shows the loading indicator, then requests. onHeaderRefresh skips this wrapper and calls
        // loadSchedules directly.
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        loadSchedules();
    }

    /**
     * 根据日历是否显示全部而改变背景色
     * 
     * @param selected 是否全部时间选择
     */
    private void setAllDateSelected(boolean selected) {

        // Swaps the calendar's item and selected colours. When selected is true, the "all" label
        // looks like a checked calendar cell, and when false it looks like an unchecked one.
        allDateView.setSelected(selected);
        getResources().getColor(R.color.white);
        if (selected) {
            allDateView.setTextColor(calendarView.getItemColor());
            allDateView.setBackgroundColor(calendarView.getItemSelectedColor());
        }
        else {
            allDateView.setTextColor(calendarView.getItemSelectedColor());
            allDateView.setBackgroundColor(calendarView.getItemColor());
        }
    }

    /**
     * 初始化日历
     */
    private void initCalendar() {
        calendarView.setColor(R.color.white, R.color.act_bar_main_bg);
        // Choosing "all" unchecks every calendar cell (-1), clears selectedDate and the date
        // filter, and then recomputes the header hint and the doctor list.
        allDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAllDateSelected(true);
                calendarView.setCheckedID(-1);
                calendarView.refresh();
                selectedDate = "";
                hasDateFilter = false;
                refreshScheduleHint();
                refreshList();
            }
        });
        // The screen opens with no date filter, which matches the empty selectedDate.
        setAllDateSelected(true);

        calendarView.setOnDateSelectedListener(new CalendarPickerView2.OnDateSelectedListener() {

            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                setAllDateSelected(false);
                // The stored string is compared with each Schedule's getClinicDate() in
                // refreshScheduleHint and refreshList, so it must use the same yyyy-MM-dd form.
                selectedDate = b.a(date, "yyyy-MM-dd");
                hasDateFilter = true;
                refreshScheduleHint();
                refreshList();
            }
        });
    }

    /**
     * 显示日历
     * 
     * @param clinicDates
     */
    private void showClinicDates(ArrayList<ClinicDate> clinicDates) {
        
        com.umeng.analytics.b.a(this, "doclist_filter_eid");

        // Sorts the given list in place, in ascending getClinicDate() order, before it is passed
        // with selectedDate to fillCalendar. The raw Comparator casts, so every element must be a
        // ClinicDate.
        Collections.sort(clinicDates, new Comparator() {

            @Override
            public int compare(Object c, Object c1) {
                return compareByDate((ClinicDate) c, (ClinicDate) c1);
            }

            /**
             * 按排班时间排序
             * 
             * @param c1
             * @param c2
             * @return
             */
            public int compareByDate(ClinicDate c1, ClinicDate c2) {

                return c1.getClinicDate().compareTo(c2.getClinicDate());
            }
        });
        scheduleService.fillCalendar(calendarView, clinicDates,selectedDate);
        calendarView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载排班表
     */
    private void loadSchedules() {
        // Sends hospitalCode, departmentId, expertId, the literal "123", and the current user's
        // session id and id number. The callback replaces the three shared lists, trims them by
        // requestType, and refreshes the hint, list and calendar.
        eventBuilder2.send(new ApiRequests().searchSchedule(hospitalCode, departmentId, expertId,
            "123", userSession.getCurrentUser().getSessionId(),
            userSession.getCurrentUser().getIdNo()), DepsScheduleInfo.class,
                           new LoginStatusCallback() {

                               @Override
                               public void onOtherSuccess(Object resultObj, int errorCode,
                                                          String errorMsg) {
                                   if (errorCode == 1) {
                                       DepsScheduleInfo info = (DepsScheduleInfo) resultObj;
                                       experts = info.getExpertsList();
                                       clinicDates = info.getClinicDateList();
                                       schedules = info.getSchedules();
                                       // 对资源进行预处理
                                       if (requestType == 0) {
                                           // 今天排班
                                           ScheduleLoader.keepOnlyToday(experts, schedules);
                                       }
                                       else if (requestType == 1) {
                                           ScheduleLoader.removeToday(experts, schedules,
                                                                      clinicDates);
                                       }
                                       refreshScheduleHint();
                                       refreshList();
                                       showClinicDates(clinicDates);
                                   }
                                   else {
                                       // Any result code other than 1 keeps the previous lists and
                                       // redraws from them.
                                       com.ab.c.d.a(MmApplication.getInstance(), errorMsg);
                                       refreshScheduleHint();
                                       refreshList();
                                   }
                                   pullRefreshView.c();
                               }

                               @Override
                               public void onOtherFailure(HttpException error,
                                                          String errorMsg) {
                                   // Clearing both lists makes refreshScheduleHint hide the
                                   // general-clinic row and set noSchedule, so refreshList shows
                                   // the no-data view. clinicDates and the calendar keep their
                                   // previous contents.
                                   experts = null;
                                   schedules = null;
                                   refreshScheduleHint();
                                   refreshList();
                                   com.ab.c.d.a(MmApplication.getInstance(), getString(R.string.net_error_msg));
                                   pullRefreshView.c();
                               }
                           });
    }

     


    @OnItemClick(R.id.lv_speclinic)
    public void docListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored. For example, tapping position 3 opens the
        // doctor at index 2 of whichever list hasDateFilter selects.
        if (position != 0) {
            // 去除headView
            position--;
            Expert expert = hasDateFilter ? filteredExperts.get(position) : experts.get(position);
            DoctorDetailDialog detailDialog = new DoctorDetailDialog(this, expert, departmentName);
            detailDialog.show();
        }
    }

    /**
     * 确定是否显示有无普通门诊号
     */
    private void refreshScheduleHint() {
        // Rebuilds dateSchedules from schedules, either those whose clinic date equals
        // selectedDate or a copy of all of them when no date is chosen. It also sets noSchedule
        // and labels the header 有号 when at least one of them is 可约.
        boolean scheduleHave = false;

        // With null or empty schedules it returns early, so dateSchedules keeps whatever it held
        // before.
        if (schedules == null || schedules.size() <= 0) {
            noSchedule = true;
            comClinicLayout.setVisibility(View.GONE);
            return;
        }
        comClinicLayout.setVisibility(View.VISIBLE);
        // 选择日期
        if (!StringUtils.isEmpty(selectedDate)) {
            dateSchedules = new ArrayList<Schedule>();
            for (int i = 0; i < schedules.size(); i++) {
                if (selectedDate.equals(schedules.get(i).getClinicDate())) {
                    dateSchedules.add(schedules.get(i));
                }
            }
        }
        else {// 全部日期
            dateSchedules = new ArrayList<Schedule>(schedules);
        }

        // 门诊时段
        if (dateSchedules.size() != 0) {
            noSchedule = false;
            comClinicLayout.setVisibility(View.VISIBLE);
        }
        else {
            noSchedule = true;
            comClinicLayout.setVisibility(View.GONE);
            return;
        }

        // Example: two sessions on the chosen date, both with a status other than 可约, leave
        // scheduleHave false and show a grey 无号.
        for (Schedule tm : dateSchedules) {
            if (tm.getStopFlagStatus().equals("可约")) {// 有号
                scheduleHave = true;
                break;
            }
        }
        if (scheduleHave) {
            scheduleHint.setTextColor(getResources().getColor(R.color.act_bar_main_bg));
            scheduleHint.setText("有号");
        }
        else {
            scheduleHint.setTextColor(Color.GRAY);
            scheduleHint.setText("无号");
        }
    }

    /**
     * 刷新医生列表
     */
    private void refreshList() {
        // On the first call it only creates the adapter with the full expert list and
        // famousExperts. On later calls it filters by selectedDate, re-notifies the adapter,
        // scrolls to expertId and switches the no-data view.
        if (docAdapter == null) {

            docAdapter = new DocSelectAdapter(this, experts, scheduleDialog, famousExperts);
            listView.setAdapter(docAdapter);
            docAdapter.setOnFocusClickListener(new DocSelectAdapter.OnFocusClickListener() {

                // Saves the expert and position before the login check, so a returned result code
                // 999 can finish the toggle. Flag "0" sends a follow request ("1"), and any other
                // flag sends an unfollow ("2").
                @Override
                public void onFocusClick(View view, String expertId, int position) {
                    focusedExpertId = expertId;
                    focusPosition = position;
                    if (!scheduleService.redirectToLoginIfNeeded(DoctorSelectorActivity.this)) {
                        // The position indexes the adapter's current list, which may be
                        // filteredExperts and not experts.
                        Expert expertModel = docAdapter.getExpertList().get(position);
                        if (expertModel.getFocusFlag().equals("0")) {
                            toggleFocus("0", "1", expertModel.getExpertId(), position);
                        }
                        else {
                            toggleFocus("0", "2", expertModel.getExpertId(), position);
                        }
                    }
                }
            });
        }
        else {
            if (!StringUtils.isEmpty(selectedDate)) {
                docAdapter.setSelectDate(selectedDate);
                // 筛选时间段
                filteredExperts.clear();
                if (experts != null && experts.size() > 0) {
                    for (int i = 0; i < experts.size(); i++) {
                        // 筛选时段内有排班的专家
                        ArrayList<Schedule> tempSchedules = experts.get(i).getSchedules();
                        for (int j = 0; j < tempSchedules.size(); j++) {
                            // 有排班
                            if (selectedDate.equals(tempSchedules.get(j).getClinicDate())) {
                                filteredExperts.add(experts.get(i));
                                break;
                            }
                        }
                    }
                }
                List<Expert> haveList = new ArrayList<Expert>();
                List<Expert> noneList = new ArrayList<Expert>();
                for (Expert expertModel : filteredExperts) {
                    boolean firstTime = false;
                    ArrayList<Schedule> docSchedules = expertModel.getSchedules();
                    for (Schedule docSchedule : docSchedules) {
                        // 时间一样
                        if (selectedDate.equals(docSchedule.getClinicDate())
                            && docSchedule.getStopFlagStatus().equals("可约")) {
                            firstTime = true;
                            haveList.add(expertModel);
                            break;
                        }
                    }
                    if (!firstTime) {
                        noneList.add(expertModel);
                    }
                }
                filteredExperts.clear();
                filteredExperts.addAll(haveList);
                filteredExperts.addAll(noneList);
                docAdapter.setExpertList(filteredExperts);
            }
            else {
                docAdapter.setSelectDate("");
                docAdapter.setExpertList(experts);
            }
            // With no follow pending the adapter is invalidated. Otherwise this refresh follows a
            // follow toggle, so it notifies the change and clears focusPosition.
            if (-1 == focusPosition) {
                docAdapter.notifyDataSetInvalidated();
            }
            else {
                docAdapter.notifyDataSetChanged();
                focusPosition = -1;
            }
        }
        // Searches experts, not the filtered list, and adds one to the index for the header row.
        // The check runs on every refresh while expertId is set.
        if (!StringUtils.isEmpty(expertId) && experts != null && experts.size() > 0) {
            boolean isExise = false;
            for (int i = 0; i < experts.size(); i++) {
                if (experts.get(i).getExpertId().equals(expertId)) {
                    isExise = true;
                    listView.setSelection(i + 1);
                    break;
                }
            }
            if (!isExise) {
                new SimpleMessageDialog(this, true, "该医生暂无排班");
            }
        }
        ArrayList<Expert> list = docAdapter.getExpertList();
        // An empty list shows the no-data view only when noSchedule is set. If schedules exist but
        // no doctor matches, only the clinic title is hidden.
        if (list != null && list.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            clinicTitleView.setVisibility(View.VISIBLE);
            super.hideNoData();
        }
        else {
            clinicTitleView.setVisibility(View.GONE);
            if (noSchedule) {
                showNoData(noDataTips);
            }
        }
    }

    /**
     * 关注和取消关注
     * 
     * @param typeStr 0代表专家
     * @param focusFlag 1代表关注，2代表取消关注
     * @param docId
     * @param position 页面哪一个被点击的
     */
    private void toggleFocus(String typeStr, final String focusFlag, String docId,
                             final int position) {
        // On result code 1, sets the flag of the adapter item at position. If focusPosition is
        // still set, it reloads everything, and that reload's refreshList clears focusPosition;
        // otherwise it only notifies the adapter.
        eventBuilder2.send(new ApiRequests().operateMyFavorite(hospitalCode, departmentId, docId,
            userSession.getCurrentUser().getIdNo(), typeStr, focusFlag,
            userSession.getCurrentUser().getSessionId()), NullResult.class, new LoginStatusCallback() {

            @Override
            protected void onOtherSuccess(Object resultObj, int errorCode, String errorMsg) {
                if (errorCode == 1) {
                    Expert expertModel = docAdapter.getExpertList().get(position);
                    if (focusFlag.equals("1")) {
                        expertModel.setFocusFlag("1");
                    }
                    else {
                        expertModel.setFocusFlag("0");
                    }
                    if (-1 != focusPosition) {
                        loadAfterLogin();
                    }
                    else {
                        docAdapter.notifyDataSetChanged();
                    }
                    if (focusFlag.equals("1")) {
                        com.ab.c.d.a(DoctorSelectorActivity.this, "添加收藏成功！");
                    }
                    else {
                        com.ab.c.d.a(DoctorSelectorActivity.this, "取消收藏成功！");
                    }
                }
                else {
                    com.ab.c.d.a(DoctorSelectorActivity.this, errorMsg);
                }
            }

            @Override
            protected void onOtherFailure(HttpException error, String errorMsg) {
                com.ab.c.d.a(DoctorSelectorActivity.this,
                             getResources().getString(R.string.net_error_msg));
            }
        });
    }

    /**
     * 初始化事件分发
     */
    @Override
    protected void initEvent() {
        // Gets the hospital-parameter source that showReminder reads.
        super.initEvent();
        hospitalParamService = (HosRepository) getEvent(HosRepository.class);
    }

    @OnClick(R.id.backBtn)
    private void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A failed dismiss is caught and logged so that super.onDestroy still runs.
        if (null != scheduleDialog && scheduleDialog.isShowing()) {
            try {
                scheduleDialog.dismiss();
            }
            catch (Exception ex) {
                Log.d("aaa", "mDocScheduleDialog dismiss failed");
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        // Reloads without the loading indicator. The load callbacks call pullRefreshView.c() on
        // every outcome.
        super.onHeaderRefresh(view);
        loadSchedules();
    }

    @Override
    protected void onNoDataRefresh() {
        // Unlike a pull refresh, this shows the loading indicator before reloading.
        loadAfterLogin();
    }
    
    /**
     * 标题显示医院科室时间组合
     * 日期str（yyyy-MM-dd）
     */
    private String buildTitle(String hosName, String depName, String date) {
        // An empty date gives 全部时间. Any other date must be in yyyy-MM-dd form, because both helper
        // calls parse it with that pattern.
        String dateStr;
        if (StringUtils.isEmpty(date)) {
            dateStr = "全部时间";
        }
        else {//格式yyyy-MM-dd
            String week = b.b(date, "yyyy-MM-dd");
            dateStr = b.a(b.a(date, "yyyy-MM-dd"), "MM月dd日") + week;
        }
        // Names are shortened to 6 characters plus "…" only while the combined length is over 14.
        // For example, names of 10 and 8 characters total 18, the hospital name becomes 7 and the
        // total 15, so the department name also becomes 7. With 5 and 12, only the department name
        // is cut.
        int thres = 7;
        if (hosName.length() + depName.length() > 7 * 2) {
            if (hosName.length() > thres) {
                hosName = hosName.substring(0, 6) + "…";
            }
            if (hosName.length() + depName.length() > 7 * 2) {
                if (depName.length() > thres) {
                    depName = depName.substring(0, 6) + "…";
                }
            }
        }
        return hosName + "  ·  " + depName + "  ·  " + dateStr;
    }
    
    /**
     * Result code 555 carries a filter choice. The same hospital and department means only the
     * date changed, so the data is reused, and it is reloaded only when both lists are empty or
     * null. Result code 999 repeats the pending follow toggle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 555) {
            if (data != null) {
                String hospitalCodeTmp = data.getStringExtra("HOSPITAL_CODE");
                String departmentIdTmp = data.getStringExtra("DEPARTMENT_ID");
                if (hospitalCodeTmp.equals(hospitalCode) && departmentIdTmp.equals(departmentId)) {// 医院内不变，更新排班列表
                    // 日期
                    selectedDate = data.getStringExtra("INTENT_DATE");
                    hasDateFilter = StringUtils.isEmpty(selectedDate) ? false : true;
                    filterView.setText(buildTitle(hospitalName, departmentName, selectedDate));
                    if ((experts == null || experts.size() == 0)
                        && (schedules == null || schedules.size() == 0)) {
                        loadAfterLogin();
                    }
                    else {
                        refreshScheduleHint();// 刷新普通门诊
                        refreshList();// 刷新门诊列表
                    }
                }
                else {
                    // A different hospital or department replaces all four fields, refreshes the
                    // reminder and the dialog parameters, and always reloads. The old lists stay
                    // until the reload's callback replaces them.
                    hospitalName = data.getStringExtra("HOSPITAL_NAME");
                    hospitalCode = data.getStringExtra("HOSPITAL_CODE");
                    departmentId = data.getStringExtra("DEPARTMENT_ID");
                    departmentName = data.getStringExtra("DEPARTMENT_NAME");
                    // 日期
                    selectedDate = data.getStringExtra("INTENT_DATE");
                    hasDateFilter = StringUtils.isEmpty(selectedDate) ? false : true;
                    filterView.setText(buildTitle(hospitalName, departmentName, selectedDate));
                    showReminder();
                    scheduleDialog.setParams(hospitalCode, hospitalName, departmentName);
                    // 加载排班等
                    loadAfterLogin();
                }
            }
        }
        else if (resultCode == 999) {
            // Inverts the follow flag of the adapter item at focusPosition and sends the toggle
            // for focusedExpertId, using the same rule as the focus click.
            toggleFocus("0",
                        ((Expert) docAdapter.getItem(focusPosition)).getFocusFlag().equals("0") ? "1" : "2",
                        focusedExpertId, focusPosition);
        }
    }

    
    
    /**
     * 显示医院提示文字
     */
    private void showReminder() {
        // Takes the value of the first parameter with code "2019" for the current hospital. An
        // empty or missing value hides the banner, so getHosParams must return a non-null list.
        String reminder = "";
        List<HosParam> hosParams = hospitalParamService.getHosParams(hospitalCode);
        for (HosParam hosParam : hosParams) {
            if (hosParam.getParamCode().equals("2019")) {// 2019是提示参数
                reminder = hosParam.getParamValue();
                break;
            }
        }
        if (TextUtils.isEmpty(reminder)) {
            reminderLayout.setVisibility(View.GONE);
        }
        else {
            reminderText.setText(reminder);
            reminderLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs a ScheduleLoader for fixed hospital and department values with mode -1 and showChoice
     * false, so handleSchedules opens a new screen with untrimmed data and no choice dialog.
     */
    public void openFamousExperts() {
        new ScheduleLoader(this, eventBuilder2, hospitalParamService, userSession,
                           scheduleService, "23101", "演示医疗中心",
                           "3080003", "著名专家门诊")
            .setMode(-1, false)
            .execute();
    }
    
    /**
     * Fetches a department's schedules and opens DoctorSelectorActivity with the lists already
     * trimmed. Build it with a constructor, optionally call setDate and setMode, then call
     * execute.
     */
    public static class ScheduleLoader {

        private BasicActivity                activity;
        private RequestSender             httpService;
        private UserSession               userRepo;
        private ScheduleService                 callback;
        private String                  hospitalCode = "";
        private String                  hospitalName = "";
        private String                  departmentId = "";
        private String                  departmentName = "";
        private String                  selectedDate = "";
        //是否支持挂号
        private String                  supportsReg ="";
        /*
         * 默认 -1，预约 1，当天 0
         */
        private int                     requestMode  = -1;
        /**
         * When true, handleSchedules decides between same-day and advance booking itself, or asks
         * the user. When false, it trims by requestMode and opens the screen directly.
         */
        private boolean                 showChoice   = true;

        public ScheduleLoader(BasicActivity activity, RequestSender httpService,
                              HosRepository hosRepo, UserSession userRepo,
                              ScheduleService callback, Dep dept, String hospitalCode,
                              String hospitalName) {
            this.activity = activity;
            this.httpService = httpService;
            this.userRepo = userRepo;
            this.callback = callback;
            this.hospitalCode = hospitalCode;
            this.hospitalName = hospitalName;
            this.departmentId = dept.getDepartmentId();
            this.departmentName = dept.getDepartmentName();
            // Only the value "3" keeps today's date in clinicDates in handleSchedules. findHos
            // must find the hospital, or construction fails.
            this.supportsReg = hosRepo.findHos(hospitalCode).getIsSupportReg();

        }

        public ScheduleLoader(BasicActivity activity, RequestSender httpService,
                              HosRepository hosRepo, UserSession userRepo,
                              ScheduleService callback, String hospitalCode, String hospitalName,
                              String departmentId, String departmentName) {
            this.activity = activity;
            this.httpService = httpService;
            this.userRepo = userRepo;
            this.callback = callback;
            this.hospitalCode = hospitalCode;
            this.hospitalName = hospitalName;
            this.departmentId = departmentId;
            this.departmentName = departmentName;
            this.supportsReg = hosRepo.findHos(hospitalCode).getIsSupportReg();
        }

        public ScheduleLoader setDate(String date) {
            selectedDate = date;
            return this;
        }

        public ScheduleLoader setMode(int requestMode, boolean showChoice) {
            this.requestMode = requestMode;
            this.showChoice = showChoice;
            return this;
        }

        /**
         * Shows the loading indicator and starts the cache request in ensureFamousParam without
         * waiting for it, then sends the schedule search. A result code of 1 goes to
         * handleSchedules, and anything else passes errorMsg or a network message to com.ab.c.d.a.
         */
        public void execute() {
            MmApplication.getInstance().showLoadingIfOnline((Context) activity);
            ensureFamousParam();
            httpService.send(new ApiRequests().searchSchedule(hospitalCode, departmentId, selectedDate,
                "123", userRepo.getCurrentUser().getSessionId(),
                userRepo.getCurrentUser().getIdNo()), DepsScheduleInfo.class, new LoginStatusCallback() {

                @Override
                public void onOtherSuccess(Object resultObj, int errorCode, String errorMsg) {
                    if (errorCode == 1) {
                        DepsScheduleInfo info = (DepsScheduleInfo) resultObj;
                        handleSchedules(info);
                    }
                    else {

                        com.ab.c.d.a(MmApplication.getInstance(), errorMsg);
                    }
                }

                @Override
                public void onOtherFailure(HttpException error, String errorMsg) {
                    com.ab.c.d.a(MmApplication.getInstance(), activity.getString(R.string.net_error_msg));
                }
            });
        }


        /**
         * Stores the department through callback.saveSetting, then removes today's date unless
         * supportsReg is "3". After that it opens the screen directly, or shows a choice. The
         * three lists are changed in place before they go into the intent.
         */
        private void handleSchedules(DepsScheduleInfo info) {

            final ArrayList<ClinicDate> clinicDates = info.getClinicDateList();
            final ArrayList<Expert> experts = info.getExpertsList();
            final ArrayList<Schedule> schedules = info.getSchedules();
            callback.saveSetting(departmentId, departmentName); // 保存所选科室

            if (clinicDates.size() == 0) { // 无排班日期
                com.ab.c.d.a(MmApplication.getInstance(), "无排班信息");
            }
            else { // 有排班，选择马上挂还是预约
                final List<String> itemsList = new ArrayList<String>();
                String todayStr = b.a(new Date(), "yyyy-MM-dd");
                final ClinicDate today = new ClinicDate(todayStr);
                // 判断是否有‘当天可约’标示，来添加条Item
                // 不支持挂号,不考虑挂号排班，对排班进行预处理
                if (!supportsReg.equals("3")) {
                    // For example, with dates [today, tomorrow] and a hospital whose value is not
                    // "3", only [tomorrow] remains, so the choice branch opens the screen in mode
                    // 1 without a dialog.
                    clinicDates.remove(today);
                }
                if (!showChoice) {
                    if (requestMode == 1) {
                        removeToday(experts, schedules, clinicDates);
                    }
                    else if (requestMode == 0) {
                        keepOnlyToday(experts, schedules);
                    }
                    DoctorSelectorActivity.start(activity, hospitalCode, hospitalName,
                                                 departmentId, departmentName, selectedDate,
                                                 requestMode, experts, clinicDates, schedules);
                }
                else {
                    // Without today, a non-empty list means advance booking only (mode 1). With
                    // today as the only date, it means same-day only (mode 0). Only when today and
                    // other dates both exist does the two-item dialog appear.
                    if (!clinicDates.contains(today)) {
                        if (clinicDates.size() > 0) {
                            itemsList.add("预约");
                            requestMode = 1;
                            removeToday(experts, schedules, clinicDates);
                            DoctorSelectorActivity.start(activity, hospitalCode, hospitalName,
                                                         departmentId, departmentName,
                                                         selectedDate, requestMode, experts,
                                                         clinicDates, schedules);
                            return;
                        }
                        com.ab.c.d.a(MmApplication.getInstance(), "无排班信息");
                        return;
                    }
                    else {
                        itemsList.add("挂当天号");
                        if (clinicDates.size() <= 1) {
                            requestMode = 0;
                            keepOnlyToday(experts, schedules);
                            DoctorSelectorActivity.start(activity, hospitalCode, hospitalName,
                                                         departmentId, departmentName,
                                                         selectedDate, requestMode, experts,
                                                         clinicDates, schedules);
                            return;
                        }
                        itemsList.add("预约");
                    }
                    final ListDialog listDialog = new ListDialog<String>(activity);
                    listDialog.setItems(itemsList);// 添加item
                    listDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // The choice is read from the clicked row's text, so only the exact
                            // label 预约 selects advance booking. Any other row keeps only today's
                            // schedules.
                            String value = ((TextView) view).getText().toString();
                            int todayFlag;// 1预约 0当天可约
                            if (value.equals("预约")) { // 选择范围过滤
                                todayFlag = 1;
                                removeToday(experts, schedules, clinicDates);
                            }
                            else {
                                todayFlag = 0;
                                keepOnlyToday(experts, schedules);
                            }
                            DoctorSelectorActivity.start(activity, hospitalCode, hospitalName,
                                                         departmentId, departmentName,
                                                         selectedDate, todayFlag, experts,
                                                         clinicDates, schedules);
                            listDialog.dismiss();
                        }
                    });
                    listDialog.addButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                        }
                    });
                    listDialog.show();
                }
            }
        }

        /**
         * 缓存中没有该科室的名医参数时请求
         */
        private void ensureFamousParam() {
            // Runs only for hospital "23101". It skips the request when memo slot 0 already holds
            // a FamousExpert for this department, and otherwise fetches silently, caching the
            // result only when it contains a FamousExpert.
            if ("23101".equals(hospitalCode)) {
                ProductParam param = 
                    (ProductParam) activity.getDataFromMemo(ProductParam.class, 0);
                if (param != null) {
                    FamousExpert targetInfo =
                        (FamousExpert) param.getParamValue(FamousExpert.class);
                    if (targetInfo != null && departmentId.equals(targetInfo.getDepartmentId())) {
                        return;
                    }
                }
                httpService.send(new ApiRequests().getProductParam(departmentId),
                                 ProductParam.class, new LoginStatusCallback() {

                                     @Override
                                     public void onOtherSuccess(Object resultObj, int errorCode,
                                                                String errorMsg) {
                                         if (errorCode == 1) {
                                             ProductParam param = (ProductParam) resultObj;
                                             FamousExpert targetInfo =
                                                 (FamousExpert) param
                                                     .getParamValue(FamousExpert.class);
                                             if (targetInfo != null) {
                                                 activity.setDataToMemo(ProductParam.class,
                                                                   0, param);
                                             }
                                         }
                                     }
                                 }.setSilent(true));
            }
        }

        /**
         * Returns the cached doctors only when the FamousExpert in memo slot 0 matches
         * departmentId. Otherwise, including when nothing is cached, it returns a new empty list.
         */
        public static List<Expert> getFamousExperts(BasicActivity activity, String departmentId) {
            ProductParam param = 
                (ProductParam) activity.getDataFromMemo(ProductParam.class, 0);
            if (param != null) {
                FamousExpert targetInfo =
                    (FamousExpert) param.getParamValue(FamousExpert.class);
                if (targetInfo != null && targetInfo.getDepartmentId().equals(departmentId)) {
                    return targetInfo.getDocs();
                }
            }
            return new ArrayList<Expert>();
        }

        
        
         
        /**
         * 预处理排班,保留当天排班
         * 
         * @param experts
         * @param schedules
         */
        public static void keepOnlyToday(ArrayList<Expert> experts, ArrayList<Schedule> schedules) {
            // Walks both lists backwards so that removing by index never skips an element. An
            // expert with no session left is dropped. For example, an expert with [today,
            // tomorrow] keeps [today], and one with only tomorrow is removed. clinicDates is not
            // changed.
            String todayStr = b.a(new Date(), "yyyy-MM-dd");
            ClinicDate today = new ClinicDate(todayStr);
            for (int i = experts.size() - 1; i > -1; i--) {
                Expert expert = experts.get(i);
                ArrayList<Schedule> exSchedules = expert.getSchedules();
                for (int j = exSchedules.size() - 1; j > -1; j--) {
                    Schedule schedule = exSchedules.get(j);
                    if (!schedule.getClinicDate().equals(today.getClinicDate())) {
                        exSchedules.remove(j);
                    }
                }
                if (exSchedules.size() == 0) {
                    experts.remove(i);
                }
            }
            for (int j = schedules.size() - 1; j > -1; j--) {
                Schedule schedule = schedules.get(j);
                if (!schedule.getClinicDate().equals(today.getClinicDate())) {
                    schedules.remove(j);
                }
            }
        }

        /**
         * 预处理排班,去除当天排班
         * 
         * @param experts
         * @param schedules
         * @param clinicDates
         */
        public static void removeToday(ArrayList<Expert> experts, ArrayList<Schedule> schedules,
                                       ArrayList<ClinicDate> clinicDates) {
            // The inverse of keepOnlyToday. It also removes today's ClinicDate from clinicDates,
            // drops today's sessions from each expert's list and from schedules, and removes
            // experts left with no sessions. It walks backwards so that removal by index stays
            // correct.
            String todayStr = b.a(new Date(), "yyyy-MM-dd");
            ClinicDate today = new ClinicDate(todayStr);
            clinicDates.remove(today);
            for (int i = experts.size() - 1; i > -1; i--) {
                Expert expert = experts.get(i);
                ArrayList<Schedule> exSchedules = expert.getSchedules();
                for (int j = exSchedules.size() - 1; j > -1; j--) {
                    Schedule schedule = exSchedules.get(j);
                    if (schedule.getClinicDate().equals(today.getClinicDate())) {
                        exSchedules.remove(j);
                    }
                }
                if (exSchedules.size() == 0) {
                    experts.remove(i);
                }
            }
            for (int j = schedules.size() - 1; j > -1; j--) {
                Schedule schedule = schedules.get(j);
                if (schedule.getClinicDate().equals(today.getClinicDate())) {
                    schedules.remove(j);
                }
            }
        }
    }

}
