/*
 * Feeds a month timeline for reports. Entries of type 0 are year headers that show the year as a
 * hint and hide the dot; other entries show "N月" with a dot and are marked selected when their
 * position equals selecedIndex. The top margin read from the layout on inflation is the base
 * spacing, and year headers after the first get 1.5 times it.
 */
package com.prirator.mm.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.ReportInfo;

import java.util.ArrayList;

public class ReportTimeAdapter extends BaseAdapter {

    private ArrayList<ReportInfo.Month> mList = new ArrayList<ReportInfo.Month>();
    /**
     * Starts at 1, so the entry at position 1 is selected until a caller changes it.
     */
    private int selecedIndex = 1;
    private int topMargin;

    public ReportTimeAdapter(ArrayList<ReportInfo.Month> list) {
        mList = list;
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
    public int getItemViewType(int position) {
        // A position one past the end falls back to the previous entry; for example, with 4
        // entries position 4 reads index 3.
        return mList.get(position >= mList.size() ? position - 1 : position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ReportTimeViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_report_time, null);
            holder = new ReportTimeViewHolder();
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_item_report_month);
            holder.pointView = convertView.findViewById(R.id.v_item_report_point);
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) holder.monthText.getLayoutParams());
            // The layout's own top margin is recorded on each fresh inflation, before any header
            // spacing is applied.
            topMargin = params.topMargin;
            convertView.setTag(holder);

        }
        else {
            holder = (ReportTimeViewHolder) convertView.getTag();
        }
        ReportInfo.Month month = mList.get(position);
        // These params are edited in place, so each branch below must set the top margin
        // explicitly for recycled views.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.monthText.getLayoutParams();

        if (getItemViewType(position) == 0) {
            // The text is cleared so the year hint becomes visible, since a TextView shows its
            // hint only when the text is empty.
            holder.monthText.setText(null);
            holder.monthText.setHint(month.getYear() + "");
            holder.pointView.setVisibility(View.GONE);
            if (position != 0) {
                // Headers after the first get extra space above them; for example, a base margin
                // of 20 becomes 30.
                lp.setMargins(lp.leftMargin, (int) (topMargin * 1.5), lp.rightMargin, lp.bottomMargin);
            }
            else {
                lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
            }
            holder.monthText.setLayoutParams(lp);
        }
        else {
            // The base margin is restored because this view may earlier have been a header with
            // the larger margin.
            lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
            holder.monthText.setHint(null);
            holder.monthText.setText(month.getMonth() + "月");
            holder.pointView.setVisibility(View.VISIBLE);
            // Selection is set both ways so a recycled view never keeps a stale highlight.
            if (selecedIndex == position) {
                holder.monthText.setSelected(true);
            }
            else {
                holder.monthText.setSelected(false);
            }
        }

        return convertView;
    }

    /**
     * Does not refresh the list; the caller must trigger notifyDataSetChanged for the highlight to
     * move.
     */
    public void setSelecedIndex(int selecedIndex) {
        this.selecedIndex = selecedIndex;
    }

    public void notifyDataSetChanged(ArrayList<ReportInfo.Month> list) {
        mList = list;
        super.notifyDataSetChanged();
    }

    public ArrayList<ReportInfo.Month> getList() {
        return mList;
    }

    class ReportTimeViewHolder {
        private TextView monthText;
        private View pointView;
    }
}
