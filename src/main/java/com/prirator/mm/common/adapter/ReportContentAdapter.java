/*
 * Shows a report list that can be filtered by patient name through setScreen; rows that do not
 * match stay in the list but their views are set GONE. Each shown row has one icon whose action
 * depends on report.isMe(). A positive value shows a delete box that opens a confirmation dialog
 * and sends deleteHistoryReport through the RequestSender, removing the row on bizCode 1. Any
 * other value shows a favorite icon that hands off to MineReportActivity.cancelFavorite. The row
 * position travels in the icon's tag, so one shared listener serves every row.
 */
package com.prirator.mm.common.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.ReportInfo;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.activity.MineReportActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

public class ReportContentAdapter extends BaseAdapter {

    private ArrayList<ReportInfo> mList = new ArrayList<ReportInfo>();
    private String patientName;
    private boolean showDel = true;
    private RequestSender mHttpEvent;
    private MineReportActivity activity;

    /**
     * The given list is kept by reference, not copied, so later changes to it show after a
     * refresh.
     */
    public ReportContentAdapter(MineReportActivity context, ArrayList<ReportInfo> list, RequestSender sender) {
        mList = list;
        activity = context;
        mHttpEvent = sender;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReportContentViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_report_content, null);
            holder = new ReportContentViewHolder();
            holder.reportTime = (TextView) convertView.findViewById(R.id.tv_item_report_time);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.tv_item_report_favorite);
            holder.hospitalName = (TextView) convertView.findViewById(R.id.tv_item_report_hospitalName);
            holder.reportProject = (TextView) convertView.findViewById(R.id.tv_item_report_project);
            holder.reportProjectLabel = (TextView) convertView.findViewById(R.id.tv_item_report_project_label);
            holder.patientName = (TextView) convertView.findViewById(R.id.tv_item_report_patient);
            convertView.setTag(holder);
        }
        else {
            holder = (ReportContentViewHolder) convertView.getTag();
        }

        ReportInfo report = mList.get(position);
        // A null filter shows every row; otherwise the patient name must match exactly, e.g.
        // filter "A" shows only rows whose patient name equals "A".
        if ((patientName != null && patientName.equals(report.getPatientName())) || patientName == null) {
            // Visibility is reset because a recycled view may have been hidden for an earlier,
            // filtered-out row.
            convertView.setVisibility(View.VISIBLE);

            if (showDel) {
                if (report.isMe() > 0) {
                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                    holder.favoriteIcon.setImageResource(R.drawable.icon_delete_box);
                    // The shared click listener reads the row position back from this tag.
                    holder.favoriteIcon.setTag(position);
                    holder.favoriteIcon.setOnClickListener(listener);

                }
                else {
                    holder.favoriteIcon.setSelected(true);
                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                    holder.favoriteIcon.setImageResource(R.drawable.favorite_blue);
                    holder.favoriteIcon.setTag(position);
                    holder.favoriteIcon.setOnClickListener(listener);
                }
            }
            else {
                holder.favoriteIcon.setVisibility(View.GONE);
            }
            holder.reportTime.setText(report.getReportDate());
            holder.hospitalName.setText(report.getHospitalName());
            if (TextUtils.isEmpty(report.getReportType())) {
                holder.reportProjectLabel.setVisibility(View.GONE);
                holder.reportProject.setVisibility(View.GONE);
            }
            else {
                holder.reportProjectLabel.setVisibility(View.VISIBLE);
                holder.reportProject.setVisibility(View.VISIBLE);
                holder.reportProject.setText(report.getReportType());
            }

            holder.patientName.setText(report.getPatientName());

        }
        else {
            // Hidden rows still count in getCount and keep their positions; only their views
            // collapse.
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                // The tag set during binding is the row position, which maps the click back to its
                // report.
                int tag = (Integer) v.getTag();
                ReportInfo report = mList.get(tag);
                if (report.isMe() > 0) {
                    del(tag, report);
                }
                else {
                    activity.cancelFavorite(tag, report);
                }
            }
        }
    };

    class ReportContentViewHolder {
        private TextView reportTime;
        private TextView hospitalName;
        private ImageView favoriteIcon;
        private TextView reportProject;
        private TextView reportProjectLabel;
        private TextView patientName;
    }

    /**
     * Swaps in a new list and refreshes; the old list is no longer referenced.
     */
    public void notifyDataSetChanged(ArrayList<ReportInfo> list) {
        mList = list;
        super.notifyDataSetChanged();
    }

    public ArrayList<ReportInfo> getList() {
        return mList;
    }

    /**
     * Setting the filter refreshes at once; passing null removes it.
     */
    public void setScreen(String patientName) {
        this.patientName = patientName;
        this.notifyDataSetChanged();
    }

    public void del(final int position, final ReportInfo report) {

        if (report != null) {
            // The dialog is shown on the current foreground activity, with a fixed title and
            // message, "确定" as one button and the cancel string as the other.
            new SimpleMessageDialog(BasicActivity.getCurrentActivity(), "取消收藏提醒", "你确定取消对此报告单的收藏吗?", "确定", activity.getString(R.string.cancel), new DialogActionListener() {

                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    // The delete request is sent from onCancel; onConfirm does nothing.
                    mHttpEvent.send(new ApiRequests().deleteHistoryReport(report.getHospitalCode(), report.getReportId()), NullResult.class, new LoginStatusCallback() {
                        @Override
                        protected void onOtherSuccess(Object result, int bizCode, String msg) {
                            if (bizCode == 1) {
                                // On success the row at the captured position is removed locally,
                                // so no reload is needed.
                                ReportInfo removeReport = mList.remove(position);
                                notifyDataSetChanged();
                                d.a(activity, "删除成功");
                            }
                            else {
                                // Any other business code shows the server's message instead of
                                // removing the row.
                                d.a(activity, msg);
                            }

                        }

                        @Override
                        public void onFailure(HttpException exception, String error) {
                            // Network failures show the generic network error string.
                            d.a(activity, activity.getString(R.string.net_error_msg));
                        }
                    });
                }
            });
        }
    }
}
