/*
 * Feeds a ListView with one row per drug record, showing its name, a combined dosage description,
 * the patient name, a remote image and a reminder status with a time schedule bar. getView
 * inflates a row only when no recycled view is offered, and keeps the injected child views in a
 * holder stored as the row's tag. Each call then rebinds every shown field from the current drug.
 * The drug list is held by reference, and replacing it does not refresh the list on its own.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.timeschedulebar.TimeScheduleBar;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.RemindTime;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的药品ListView的Adapter
 */
public class MyMedicineAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * May be null: getCount then reports 0 and getItem returns null, so the list simply shows no
     * rows.
     */
    private ArrayList<Drug> drugDataList;
    private BitmapUtils bitmapUtils;

    public MyMedicineAdapter(Context context, ArrayList<Drug> drugs) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        drugDataList = drugs;
        // One bitmap cache is created per adapter and shared by every row, with default_drug
        // passed as the placeholder drawable.
        bitmapUtils = BitmapHelper.createBitmapCacheWithSize(mContext, R.drawable.default_drug);
    }

    @Override
    public int getCount() {
        return drugDataList == null ? 0 : drugDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return drugDataList == null ? null : drugDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView is only asked for positions below getCount, so the list is non-null here.
        Drug drug = (Drug)getItem(position);
        DrugViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_my_medi_lv, null);
            holder = new DrugViewHolder();
            // ViewUtils fills each @ViewInject field of the holder with the child view whose id
            // matches inside the freshly inflated row.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DrugViewHolder)convertView.getTag();
        }

        holder.titleText.setText(drug.getDrugName());
        holder.descriptionText.setText(holder.buildDescription(drug.getEatDesc(), drug.getDrugNumber(), drug.getDrugUnit()));
        holder.patientNameText.setText(drug.getPatientName());

        // set image
        String url = UrlConstant.buildCommonImageUrl(drug.getImageUrl());
        bitmapUtils.display(holder.drugImage, url);
        // bind has to run on every call because a recycled row still carries the previous drug's
        // visibility state.
        holder.bind(drug);
        return convertView;
    }

    public ArrayList<Drug> getDrugDataList() {
        return drugDataList;
    }

    public void setDrugDataList(ArrayList<Drug> drugDataList) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for the rows to be
        // rebuilt.
        this.drugDataList = drugDataList;
    }

    private class DrugViewHolder {
        @ViewInject(R.id.imageView1)
        ImageView drugImage;
        @ViewInject(R.id.my_medi_title)
        TextView titleText;
        @ViewInject(R.id.my_medi_descp)
        TextView descriptionText;
        @ViewInject(R.id.my_medi_name)
        TextView patientNameText;

        @ViewInject(R.id.my_medi_setting_status_on)
        ImageView statusOnIcon;
        @ViewInject(R.id.my_medi_setting_status_off)
        TextView statusOffText;

        @ViewInject(R.id.timeScBar)
        TimeScheduleBar scheduleBar;

        @ViewInject(R.id.my_medi_divider_line)
        View dividerLine;

        /**
         * 设置提醒的状态和时间轴
         */
        public void bind(Drug drug) {
            String[] times = toTimeStrings(drug.getRemindTimes());
            // The reminder shows as on only when the trimmed flag is "1" and at least one time
            // exists; for example, flag "1" with an empty time list still shows the off text and
            // hides the bar.
            if (drug.getRemindFlag().trim().equals("1") && times.length > 0) {
                scheduleBar.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                statusOnIcon.setVisibility(View.VISIBLE);
                statusOffText.setVisibility(View.GONE);
            } else {
                scheduleBar.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                statusOnIcon.setVisibility(View.GONE);
                statusOffText.setVisibility(View.VISIBLE);
            }

            // The times are passed even when the bar is hidden, so the bar always holds the
            // current drug's times, possibly a zero-length array.
            scheduleBar.setRemindTime(times);
        }

        /**
         * Null or empty input yields a zero-length array rather than null, so bind can test length
         * directly.
         */
        private String[] toTimeStrings(List<RemindTime> list) {
            if (list == null || list.size() == 0) {
                return new String[0];
            }
            String[] timeStrings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                timeStrings[i] = list.get(i).getRemindTime();
            }
            return timeStrings;
        }

        /**
         * Examples: ("daily", "2", "tablets") gives "daily/2tablets"; ("", "2", "tablets") gives
         * "2tablets"; ("daily", "2", "") drops the dosage and gives "daily", since dosage needs
         * both number and unit.
         */
        public String buildDescription(String eatDesc, String drugNumber, String drugUnit) {
            if (StringUtils.isEmpty(eatDesc)) {
                eatDesc = "";
            }

            String eatDosage;
            if (StringUtils.isEmpty(drugNumber) || StringUtils.isEmpty(drugUnit)) {
                eatDosage = "";
            } else {
                eatDosage = drugNumber + drugUnit;
            }

            String description;
            if (StringUtils.isEmpty(eatDesc) || StringUtils.isEmpty(eatDosage)) {
                description = eatDesc + eatDosage;
            } else {
                description = eatDesc + "/" + eatDosage;
            }

            return description;
        }
    }
}
