/*
 * Lists the user's frequently used patients, each row showing name, display id, display phone
 * number and whether a visit card is bound. getView reuses recycled rows through a tag-stored
 * holder injected by xUtils, binds the PatientInfo, and then shows the phone-edit icon on every
 * row except the first. The backing list can be swapped through setPatientInfoList.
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
import com.prirator.mm.entity.PatientInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 常用就诊人管理适配器
 */
public class ComPatientAdapter extends BaseAdapter {

    private List<PatientInfo> patientInfoList;

    private LayoutInflater inflater;

    private Context mContext;

    public ComPatientAdapter(Context context, List<PatientInfo> patientInfos) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        patientInfoList = patientInfos;
    }

    @Override
    public int getCount() {
        return patientInfoList == null ? 0 : patientInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a null item, whereas a non-null list with a bad position throws.
        return patientInfoList == null ? null : patientInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientInfo info = (PatientInfo) getItem(position);
        PatientViewHolder holder = null;
        View rowView = convertView;
        if (rowView == null) {
            // With a null root, the layout params declared on the XML root are not applied.
            rowView = inflater.inflate(R.layout.view_item_patient_info_lv, null);
            holder = new PatientViewHolder();
            ViewUtils.inject(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (PatientViewHolder) rowView.getTag();
        }
        holder.bind(info);
        // Both branches set visibility because rows are recycled. A row that moves to position 0
        // must hide the icon, and one that leaves position 0 must show it again.
        if (position == 0) {
            holder.phoneEditIcon.setVisibility(ViewGroup.GONE);
        } else {
            holder.phoneEditIcon.setVisibility(ViewGroup.VISIBLE);
        }
        return rowView;
    }

    public List<PatientInfo> getPatientInfoList() {
        return patientInfoList;
    }

    public void setPatientInfoList(List<PatientInfo> patientInfoList) {
        this.patientInfoList = patientInfoList;
    }

    private class PatientViewHolder {

        @ViewInject(R.id.tv_patient_name)
        TextView nameView;

        @ViewInject(R.id.tv_patient_id)
        TextView idView;

        @ViewInject(R.id.tv_patient_phone_num)
        TextView phoneView;

        @ViewInject(R.id.tv_patient_card_status)
        TextView cardStatusView;

        @ViewInject(R.id.iv_patient_phone_num_edit)
        ImageView phoneEditIcon;

        public void bind(PatientInfo info) {
            nameView.setText(info.getPatientName());
            idView.setText(info.getShowPatientID());
            phoneView.setText(info.getShowPatientPhoneNum());
            // A cardFlag of "1" shows the bound text in the normal color, and any other value
            // shows the unbound text in blue. cardFlag must be non-null here.
            if (info.getCardFlag().equals("1")) {
                cardStatusView.setText("已绑定");
                cardStatusView.setTextColor(mContext.getResources().getColor(R.color.normal_tx_color));
            } else {
                cardStatusView.setText("未绑定就诊卡");
                cardStatusView.setTextColor(mContext.getResources().getColor(R.color.blue_tx_color));
            }
        }
    }

}
