/*
 * Binds each Expert in a list to a recycled row that shows the photo, name, title, speciality, a
 * famous badge, a focus icon and a reservation status. The status comes from the expert's
 * schedules for the current selectDate. Tapping the status area passes the expert and that date to
 * the shared DocScheduleDialog and shows it. Tapping the focus icon only reports the expert id and
 * the row; the adapter never changes focusFlag itself, so the caller must update the data and
 * refresh. setExpertList and setSelectDate only swap values that later getView calls read.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室医生列表适配器：医生信息、名医标记、关注和排班
 */
public class DocSelectAdapter extends BaseAdapter {

    /**
     * 点击关注
     */
    public interface OnFocusClickListener {
        /**
         * position is the row's index in expertList at bind time, so the receiver can update that
         * Expert and refresh the list.
         */
        void onFocusClick(View view, String expertId, int position);
    }

    /**
     * ViewUtils.inject fills these fields from their ViewInject ids once per inflated row. The
     * holder is then reused through the view tag.
     */
    private static class DocViewHolder {
        @ViewInject(R.id.img_doctor_image)
        public ImageView doctorImg;
        @ViewInject(R.id.tv_doc_name)
        public TextView doctorName;
        @ViewInject(R.id.tv_doc_title)
        public TextView doctorTitle;
        @ViewInject(R.id.tv_doc_famous)
        public TextView famousMark;
        @ViewInject(R.id.tv_doc_speciality)
        public TextView speciality;
        @ViewInject(R.id.is_focused)
        public ImageView focusImg;
        @ViewInject(R.id.rl_reg_or_reservation)
        public RelativeLayout scheduleLayout;
        @ViewInject(R.id.tv_doc_status)
        public TextView scheduleStatus;
    }

    private ArrayList<Expert> expertList;
    /**
     * Used only by isFamous, which matches experts by id; it may be null.
     */
    private List<Expert> famousExperts;
    /**
     * All rows share one dialog; each tap reloads it with that row's expert before showing it.
     */
    private DocScheduleDialog scheduleDialog;
    private OnFocusClickListener onFocusClickListener;
    private LayoutInflater inflater;
    private BitmapUtils mBitmapUtils;
    /**
     * 选择的日期（yyyy-MM-dd），空为全部日期
     */
    private String selectDate = "";

    public DocSelectAdapter(Context context, ArrayList<Expert> experts, DocScheduleDialog scheduleDialog,
                            List<Expert> famousExperts) {
        this.inflater = LayoutInflater.from(context);
        // One photo loader, created with bg_doctor_default, serves every row.
        this.mBitmapUtils = BitmapHelper.createBitmapCacheWithSize(context, R.drawable.bg_doctor_default);
        this.expertList = experts;
        this.scheduleDialog = scheduleDialog;
        this.famousExperts = famousExperts;
    }

    @Override
    public int getCount() {
        return expertList == null ? 0 : expertList.size();
    }

    @Override
    public Object getItem(int position) {
        return expertList == null ? null : expertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DocViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so its root layout params are not taken from
            // the list.
            convertView = inflater.inflate(R.layout.view_item_speclinicdocselect_lv, null);
            holder = new DocViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (DocViewHolder) convertView.getTag();
        }

        // This assumes expertList is non-null; getCount returns 0 when it is null, so no row is
        // requested.
        final Expert expert = expertList.get(position);
        mBitmapUtils.display(holder.doctorImg, expert.getImgUrl());
        holder.doctorName.setText(expert.getExpertName());
        holder.doctorTitle.setText(expert.getExpertTitle());
        holder.speciality.setText(expert.getExpertSpeciality());
        // Visibility is set on every bind so a recycled row never keeps another expert's badge.
        holder.famousMark.setVisibility(isFamous(expert) ? View.VISIBLE : View.GONE);
        // "1" 已关注
        holder.focusImg.setImageResource("1".equals(expert.getFocusFlag()) ? R.drawable.favorite_blue
                : R.drawable.unfavorite_blue);
        // A new listener is bound on each getView so a recycled row reports the expert and
        // position it now shows.
        holder.focusImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onFocusClickListener != null) {
                    onFocusClickListener.onFocusClick(v, expert.getExpertId(), position);
                }
            }
        });

        // 选择日期内有可约排班显示预约，否则约满
        boolean available = false;
        // One schedule with status "可约" is enough to make the row available. An empty schedule
        // list leaves available false and shows "约满".
        for (Schedule schedule : expert.getSchedules(selectDate)) {
            if ("可约".equals(schedule.getStopFlagStatus())) {
                available = true;
                break;
            }
        }
        holder.scheduleStatus.setText(available ? "预约" : "约满");
        holder.scheduleStatus.setBackgroundResource(available ? R.drawable.gl_doc_reserve_status_available
                : R.drawable.gl_doc_reserve_status_none);
        holder.scheduleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectDate is read when the tap happens, not when the row is bound, so the
                // dialog gets the date that is current at that moment.
                scheduleDialog.updateSchedules(expert, selectDate);
                scheduleDialog.show();
            }
        });
        return convertView;
    }

    /**
     * 名医：本身标为名医或在名医列表中
     */
    private boolean isFamous(Expert expert) {
        // The expert's own flag is checked before the list is scanned.
        if (expert.isFamous()) {
            return true;
        }
        if (famousExperts != null) {
            for (Expert famous : famousExperts) {
                // Null ids on the famous list are skipped, so an expert without an id is never
                // matched through the list.
                if (famous.getExpertId() != null && famous.getExpertId().equals(expert.getExpertId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<Expert> getExpertList() {
        return expertList;
    }

    public void setExpertList(ArrayList<Expert> expertList) {
        this.expertList = expertList;
    }

    /**
     * This only changes rows bound after the call and the date passed to the dialog on later taps;
     * rows already on screen change after a refresh.
     */
    public void setSelectDate(String selectDate) {
        this.selectDate = selectDate;
    }

    public void setOnFocusClickListener(OnFocusClickListener onFocusClickListener) {
        this.onFocusClickListener = onFocusClickListener;
    }
}
