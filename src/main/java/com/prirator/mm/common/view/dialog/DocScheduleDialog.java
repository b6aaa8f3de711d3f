/*
 * Shows one expert's bookable time slots in a full-screen sheet anchored to the bottom, and turns
 * a tap on a slot into a booking request. The constructor builds the header, the list and two ways
 * to close, but the list has no expert yet. updateSchedules must be called to supply a
 * date-filtered copy of the expert and a fresh adapter. onItemClick then reads that same expert
 * field: a row with several slots, or with one divisible slot, toggles a flag in the adapter,
 * while a single bookable slot goes to the ScheduleService as a registration when its register
 * flag is "1" and as a reservation otherwise.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.DocScheduleAdpater;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.constant.ComConstant.ConfirmType;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.eventdispatch.api.ScheduleService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 医生日程表
 *
 */
public class DocScheduleDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener {

    private Context context;
    private ListView scheduleList;
    private DocScheduleAdpater adapter;
    /**
     * Receives the confirm calls made in onItemClick, and is also passed to each adapter this
     * dialog creates.
     */
    private ScheduleService bookingListener;
    private TextView cancelButton;
    private TextView dateView;
    private TextView rightButton;
    private View contentView;
    /**
     * Set only by updateSchedules, to a copy that carries the schedules of one day; null until
     * then.
     */
    private Expert expert;
    /**
     * deptId, hospitalId and patientId are read on every tap and copied into each new adapter.
     * setParams changes therefore reach taps at once, but reach the list rows only after the next
     * updateSchedules.
     */
    private String deptId;
    private String hospitalId;
    private String patientId;
    private TextView titleView;

    public DocScheduleDialog(Context context, ScheduleService bookingListener, String deptId,
        String hospitalId, String patientId) {
        super(context, R.style.dialog_simple_style);
        this.context = context;
        this.bookingListener = bookingListener;
        this.deptId = deptId;
        this.hospitalId = hospitalId;
        this.patientId = patientId;

        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout params without attaching the view to that parent.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_doc_schedule,
            new LinearLayout(context), false);
        setContentView(contentView);
        setupWindow();
        cancelButton = (TextView) findViewById(R.id.reg_title_left_tx);
        dateView = (TextView) findViewById(R.id.today_date);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        rightButton = (TextView) findViewById(R.id.reg_title_right_tx);
        rightButton.setVisibility(View.INVISIBLE);

        titleView.setText("选择预约时间");
        titleView.setGravity(Gravity.CENTER);

        // Today's date is formatted as yyyy-MM-dd before DateUtil turns it into the shown text.
        // The header is set once here, so it keeps the date on which the dialog was built.
        dateView.setText("今天是"
            + DateUtil.formatScheduleDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date())));
        scheduleList = (ListView) findViewById(R.id.schedule_lv);
        cancelButton.setText("取消");
        cancelButton.setVisibility(View.VISIBLE);

        // expert is still null at this point; the list only gets real rows when updateSchedules
        // replaces this adapter.
        adapter = new DocScheduleAdpater(this.context, expert, this.hospitalId, this.deptId,
            this.patientId, this.bookingListener);
        scheduleList.setAdapter(adapter);
        scheduleList.setOnItemClickListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Taps on the v_blank view close the dialog, the same as taps on the cancel text.
        findViewById(R.id.v_blank).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Stretches the window to the full screen, removes the decor view's padding so the content
     * reaches the edges, and pins the window to the bottom with the mydialog animation style.
     */
    protected void setupWindow() {

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.mydialog;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag must be the adapter's ScheduleViewHolder. Its status text decides whether
        // the tap does anything at all.
        DocScheduleAdpater.ScheduleViewHolder holder =
            (DocScheduleAdpater.ScheduleViewHolder) view.getTag();
        // 日程表，下面的状态为停诊或者约满，点击不做任何处理
        if (holder.hasScheduleView.getText().equals("约满")
            || holder.hasScheduleView.getText().equals("停诊")
            || holder.hasScheduleView.getText().equals("停约")) {
            return;
        }

        //判断是不是有包含多个或者有细分号
        List<Schedule> docScheduleMap =
            expert.getDocScheduleMap(expert.getMapKey().get(position));
        // The row position indexes expert's map keys, and each key yields that row's schedules.
        // Two or more schedules, or a single one that supports divided times, flip the row's entry
        // in the adapter's selectedPosition array and redraw the list, so a second tap flips it
        // back. No booking is made on this path.
        if (docScheduleMap.size() != 1 || docScheduleMap.get(0).isSupportDivideTime()) {
            this.adapter.getSelectedPosition()[position] =
                !this.adapter.getSelectedPosition()[position];
            this.adapter.notifyDataSetChanged();
            return;
        }
        Schedule schedule=docScheduleMap.get(0);//唯一的排班

        // Only a stop-flag status of exactly "可约" goes on; any other value ends the tap.
        if (!schedule.getStopFlagStatus().equals("可约"))
            return;//该排班不是可约的就跳过

        // 请求加号还是预约
        if (!StringUtils.isEmpty(expert.getExpertId())) {
            if (schedule.getRegisterFlag().equals("1")) {
                this.bookingListener.confirmExpertAppointment(context, expert,
                    expert.getSchedules().indexOf(schedule), ConfirmType.REG, deptId, this
                        .hospitalId, patientId, "");
            } else {
                this.bookingListener.confirmExpertAppointment(context, expert,
                    expert.getSchedules().indexOf(schedule), ConfirmType.RESERVE, deptId, this
                        .hospitalId, patientId, "");
            }
        } else {
            if (schedule.getRegisterFlag().equals("1")) {
                this.bookingListener.confirmScheduleBooking(context, schedule, ConfirmType.REG,
                    deptId,
                    this.hospitalId, patientId);
            } else {
                this.bookingListener.confirmScheduleBooking(context, schedule,
                    ConfirmType.RESERVE,
                    deptId,
                    this.hospitalId, patientId);

            }

        }

    }

    /**
     * Filters the given expert's schedules by todayDate and sets them on a copy, so setSchedules
     * is not called on the caller's object. It then rebuilds the adapter around that copy, which
     * also picks up the current ids.
     */
    public void updateSchedules(Expert expert, String todayDate) {
        ArrayList<Schedule> schedules = expert.getSchedules(todayDate);
        Expert temp = new Expert(expert);
        temp.setSchedules(schedules);

        this.expert = temp;
        adapter = new DocScheduleAdpater(context, this.expert, hospitalId, deptId, patientId,
            bookingListener);
        this.scheduleList.setAdapter(adapter);
    }

    /**
     * Does not rebuild the adapter, so the rows keep the ids they were created with until
     * updateSchedules runs.
     */
    public void setParams(String deptId, String hospitalId, String patientId) {
        this.deptId = deptId;
        this.hospitalId = hospitalId;
        this.patientId = patientId;
    }
}
