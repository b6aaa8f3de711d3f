/*
 * Shows a list of reports, one row per report with the hospital name, report id and date, plus a
 * checkbox. Each row's checked state is kept in a SparseBooleanArray keyed by row position, and
 * that array is supplied by the caller, so the caller can read the selection back. getView
 * inflates a row or reuses a recycled one, and xUtils injection fills the ReportViewHolder fields.
 * bind then writes the item into the row and wires two things: the checkbox to the array, and the
 * print-reminder area to the adapter's ExtraClickListener.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.ReportInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 检验报告查询适配器
 */
public class ChooseReportAdapter extends BaseAdapter {

    private Context mContext;

    private List<ReportInfo> mReportInfo;

    /**
     * Keyed by list position, not by report. Each holder created by getView captures the array
     * that is current at that moment.
     */
    private SparseBooleanArray mCheckedData;

    private LayoutInflater inflater;
    
    private ExtraClickListener mExtraClickListener = null;

    public ChooseReportAdapter(Context context, List<ReportInfo> reportInfos, SparseBooleanArray mCheckedData) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        setReportInfo(reportInfos, mCheckedData);
    }

    /**
     * Only swaps the references, with nothing copied. Rows pick up the new list and checked map
     * the next time getView runs.
     */
    public void setReportInfo(List<ReportInfo> reportInfos, SparseBooleanArray checkedData) {
        mReportInfo = reportInfos;
        mCheckedData = checkedData;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return (mReportInfo != null) ? mReportInfo.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the ReportInfo itself. The position must be below getCount.
        return mReportInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        View rowView = convertView;
        if (rowView == null) {
            // Passing false for attachToRoot lets the parent supply layout params while the
            // ListView adds the row itself.
            rowView = inflater.inflate(R.layout.view_item_minereport_lv, parent, false);
            holder = new ReportViewHolder(mCheckedData);
            ViewUtils.inject(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (ReportViewHolder) rowView.getTag();
        }
        // Rebinds on every call, because a recycled row may be showing a different position.
        holder.bind(mReportInfo.get(position), position);
        return rowView;
    }
    
    /**
     * Callback for taps on a row's print-reminder area. It receives the tapped view and that row's
     * position.
     */
    public interface ExtraClickListener{
        public void onExtraClick(View view, int position);
    }
    
    public ExtraClickListener getmExtraClickListener() {
        return mExtraClickListener;
    }
    
    public void setExtraClickListener(ExtraClickListener mExtraClickListener) {
        this.mExtraClickListener = mExtraClickListener;
    }
    
    private class ReportViewHolder {

        @ViewInject(R.id.minereport_hos_name)
        private TextView hospitalNameView;

        @ViewInject(R.id.baogaodanhao_tx)
        private TextView reportIdView;

        @ViewInject(R.id.minereport_date_tx)
        private TextView reportDateView;

        @ViewInject(R.id.ll_report_unprint_remind)
        private LinearLayout printRemindLayout;

        @ViewInject(R.id.cb_selected)
        private CheckBox checkBox;
        
        private SparseBooleanArray checkedData;
        
        /**
         * Updated on each bind so the listeners, which read this field, always act on the row's
         * current position after recycling.
         */
        private int position;

        public ReportViewHolder(SparseBooleanArray checkedData) {
            this.checkedData = checkedData;
        }

        public void bind(ReportInfo info, int position) {
            this.position = position;
            // A null item skips all binding, including the listeners.
            if (info != null) {
                checkBox.setVisibility(View.VISIBLE);
                hospitalNameView.setText(info.getHospitalName());
                reportIdView.setText(info.getReportId());
                reportDateView.setText(info.getReportDate());
                // The listener is installed before setChecked. setChecked fires it and writes the
                // looked-up value back, so a position seen for the first time gets an explicit
                // false entry in the map.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkedData.put(ReportViewHolder.this.position, isChecked);
                    }
                });
                // Positions absent from the map default to unchecked.
                checkBox.setChecked(checkedData.get(ReportViewHolder.this.position, false));
                // Forwards the click with the current position. Nothing happens while no
                // ExtraClickListener is set.
                printRemindLayout.setOnClickListener(new  View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(mExtraClickListener != null) {
                            mExtraClickListener.onExtraClick(v, ReportViewHolder.this.position);
                        }
                    }
                });
            }
        }
    }
}
