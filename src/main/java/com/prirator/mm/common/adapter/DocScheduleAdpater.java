/*
 * Shows an expert's schedule as one row per date, with the dates taken from the expert's
 * date-to-schedules map. Each row shows the date, a status label derived from that date's
 * schedules, and a time grid that is visible only when selectedPosition for that row is true. The
 * caller toggles entries of the array returned by getSelectedPosition and refreshes the list to
 * expand or collapse a date. When a date has several time slots, the grid is filled with a
 * MySimpleAdapter. A tap on a slot is routed through ScheduleService: as a plain schedule booking
 * when the expert id is empty, or as an expert appointment otherwise.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.NoScrollGridView;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 描述：医生排班适配器.
 */
public class DocScheduleAdpater extends BaseAdapter {

    private Context mContext;

    private Expert mExpert;

    private String mHosCode;

    private String mDepName;

    private String mHosName;

    private ScheduleService mLogicEvent;

    public DocScheduleAdpater(Context context, Expert expert, String hosName, String hosCode, String depName,
            ScheduleService logicEvent) {
        mContext = context;
        mExpert = expert;
        if (expert != null && expert.getSchedules() != null) {
            // Field initializers run before this constructor body even though the field is
            // declared further down, so this array replaces the empty default. Its length is the
            // schedule count, and it is indexed by row position.
            selectedPosition = new boolean[expert.getSchedules().size()];
        }
        mLogicEvent = logicEvent;
        mHosCode = hosCode;
        mHosName = hosName;
        mDepName = depName;
    }

    /** 默认时间段都没有选中 */
    private boolean[] selectedPosition = new boolean[0];

    /**
     * Returns the live array rather than a copy. Writes to it take effect on the next getView.
     */
    public boolean[] getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // The row count is the number of dates in the schedule map.
        return (mExpert == null) ? 0 : mExpert.getDocScheduleMap().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder scheduleHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_schedule_dialog, null);
            scheduleHolder = new ScheduleViewHolder();
            ViewUtils.inject(scheduleHolder, convertView);
            convertView.setTag(scheduleHolder);
        } else {
            scheduleHolder = (ScheduleViewHolder) convertView.getTag();
        }
        // The row's date is read from the key list by position and then used as the key into the
        // schedule map. It is final because the slot listener below captures it.
        final String date = (String) mExpert.getMapKey().get(position);
        scheduleHolder.dateView.setText(date);
        // The array must be at least as long as the row count, or this index throws.
        if (selectedPosition[position]) {
            scheduleHolder.timeGrid.setVisibility(View.VISIBLE);
            Drawable drawable = StringUtils.getDrawable(mContext, R.drawable.arrow_down_has_schedule);
            // setCompoundDrawables uses the drawable's own bounds, so without setBounds the arrow
            // would draw with zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scheduleHolder.hasScheduleView.setCompoundDrawables(null, null, drawable, null);
        } else {
            scheduleHolder.timeGrid.setVisibility(View.GONE);
            Drawable drawable = StringUtils.getDrawable(mContext, R.drawable.arrow_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scheduleHolder.hasScheduleView.setCompoundDrawables(null, null, drawable, null);
        }
        List<Schedule> scheduleList = mExpert.getDocScheduleMap(date);
        // 当前天只有一条排班，并且不支持分时段预约
        if (scheduleList.size() == 1 && !scheduleList.get(0).isSupportDivideTime()) {
            // Stopped, full and suspended statuses show their own text in gray.
            switch (scheduleList.get(0).getStopFlagStatus()) {
                case "停约":
                    scheduleHolder.hasScheduleView.setTextColor(Color.GRAY);
                    scheduleHolder.hasScheduleView.setText("停约");
                    break;
                case "约满":
                    scheduleHolder.hasScheduleView.setTextColor(Color.GRAY);
                    scheduleHolder.hasScheduleView.setText("约满");
                    break;
                case "停诊":
                    scheduleHolder.hasScheduleView.setTextColor(Color.GRAY);
                    scheduleHolder.hasScheduleView.setText("停诊");
                    break;
                // Any other status shows 挂号 when registerFlag is "1" and 预约 otherwise, in the main
                // bar color.
                default:
                    scheduleHolder
                            .hasScheduleView
                            .setText((mExpert.getDocScheduleMap(date).size() >= 0 && mExpert
                                    .getDocScheduleMap(date).get(0).getRegisterFlag().equals("1")) ? "挂号"
                                    : "预约");
                    scheduleHolder.hasScheduleView.setTextColor(mContext.getResources().getColor(R.color.act_bar_main_bg));
            }
        }
        else {
            // 当前天只有一条排班，并且支持分时段预约
            if (mExpert.getDocScheduleMap(date).size() == 1
                    && mExpert.getDocScheduleMap(date).get(0).getRegisterFlag().equals("1")) {
                scheduleHolder.hasScheduleView.setTextColor(mContext.getResources().getColor(R.color.act_bar_main_bg));
                scheduleHolder.hasScheduleView.setText("挂号");
            }
            else { // 其余情况：列出各时段
                // The date counts as 有号 as soon as any one slot is 可约, and as 无号 only if none are.
                boolean hasSchedule = false;
                for (Schedule s : mExpert.getDocScheduleMap(date)) {
                    if (s.getStopFlagStatus().equals("可约")) {
                        hasSchedule = true;
                        break;
                    }
                }
                if (hasSchedule) {
                    scheduleHolder.hasScheduleView.setTextColor(mContext.getResources().getColor(R.color.act_bar_main_bg));
                    scheduleHolder.hasScheduleView.setText("有号");
                }
                else {
                    scheduleHolder.hasScheduleView.setTextColor(Color.GRAY);
                    scheduleHolder.hasScheduleView.setText("无号");
                }
                // Maps each Schedule's stopFlagStatus and realSeeTime, by name, into the two text
                // views of a grid cell. A fresh adapter is built on every getView.
                MySimpleAdapter<Schedule> timeAdapter = new MySimpleAdapter<Schedule>(mContext,
                        mExpert.getDocScheduleMap(date), R.layout.view_item_docdetail_time_gv, new String[] {
                                "stopFlagStatus", "realSeeTime" }, new int[] { R.id.doc_detail_item_time_status,
                                R.id.doc_detail_item_time_tx });
                scheduleHolder.timeGrid.setAdapter(timeAdapter);
                timeAdapter.setOnExtraClickListener(new MySimpleAdapter.OnExtraClickListener() {

                    @Override
                    public void onExtraClick(View view, int position) {
                        // The position here is the grid cell, which shadows the row position. It
                        // indexes the same date's schedule list that fed the grid.
                        Schedule schedule = mExpert.getDocScheduleMap(date).get(position);
                        // With an empty expert id, the schedule itself is confirmed, as a
                        // registration when registerFlag is "1" and as a reservation otherwise.
                        if (StringUtils.isEmpty(mExpert.getExpertId())) {
                            if (schedule.getRegisterFlag().equals("1")) {
                                mLogicEvent.confirmScheduleBooking(mContext, schedule, ComConstant.ConfirmType.REG,
                                    mHosCode, mHosName, mDepName);
                            }
                            else {
                                mLogicEvent.confirmScheduleBooking(mContext, schedule,
                                    ComConstant.ConfirmType.RESERVE, mHosCode, mHosName, mDepName);
                            }
                        }
                        else {
                            if (schedule.getRegisterFlag().equals("1")) {
                                // Expert appointments identify the slot by its index in the full
                                // schedule list. indexOf gives -1 if the schedule is not found
                                // there.
                                mLogicEvent.confirmExpertAppointment(mContext, mExpert, mExpert.getSchedules().indexOf(
                                    schedule), ComConstant.ConfirmType.REG, mHosCode, mHosName, mDepName, "");
                            }
                            else {
                                mLogicEvent.confirmExpertAppointment(mContext, mExpert, mExpert.getSchedules().indexOf(
                                    schedule), ComConstant.ConfirmType.RESERVE, mHosCode, mHosName, mDepName, "");
                            }
                        }

                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Static holder whose fields are filled by xUtils injection from the row layout ids.
     */
    public static class ScheduleViewHolder {
        @ViewInject(R.id.clinic_date)
        TextView dateView;

        @ViewInject(R.id.schedule_time_gv)
        public NoScrollGridView timeGrid;

        @ViewInject(R.id.has_schedule)
        public TextView hasScheduleView;
    }
}
