/*
 * Renders a list of group names as single-text rows and highlights one selected row. The selected
 * index starts at 0, so the first row is highlighted until setSelectedPosition changes it. getView
 * compares each row's position with that index to pick the colours. The adapter keeps the caller's
 * list reference, and getCount treats a null list as empty.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.medical.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SymptomsGuideAdpater extends BaseAdapter {

    private int mSelectedPosition = 0; // 一级列表的选中项

    private LayoutInflater inflater = null;

    private List<String> mGroupList;
    private Context mContext;

    public SymptomsGuideAdpater(Context cxt, List<String> groupList) {
        super();
        inflater = LayoutInflater.from(cxt);
        mContext = cxt;
        this.setmGroupList(groupList);

    }

    /**
     * Only stores the index; rows repaint with the new highlight the next time getView runs, for
     * example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {

        return getmGroupList() == null ? 0 : getmGroupList().size();

    }

    @Override
    public Object getItem(int position) {

        return getmGroupList() == null ? null : getmGroupList().get(position);

    }

    @Override
    public long getItemId(int position) {
        return getmGroupList() == null ? 0 : getmGroupList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupViewHolder holder = null;

        // A recycled row already carries its holder in the tag, so inflation and view injection
        // happen only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_disease_group_lv, null);

            holder = new GroupViewHolder();
            convertView.setTag(holder);

            ViewUtils.inject(holder, convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The selected row gets a white background and blue text, and every other row gets the
        // list background and dark text. Both branches set both colours because a recycled row may
        // have been the selected one.
        if (mSelectedPosition == position) {
            holder.diseaseGroupName.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.diseaseGroupName.setTextColor(mContext.getResources().getColor(R.color.blue_tx_focus_color));
        } else {
            holder.diseaseGroupName.setBackgroundColor(mContext.getResources().getColor(R.color.sympotom_list_bg));
            holder.diseaseGroupName.setTextColor(mContext.getResources().getColor(R.color.dark_tx_color));
        }

        // getItem returns null only for a null list, and then getCount is 0, so no row is drawn.
        holder.diseaseGroupName.setText(getItem(position).toString());

        return convertView;

    }

    public List<String> getmGroupList() {
        return mGroupList;
    }

    public void setmGroupList(List<String> mGroupList) {
        this.mGroupList = mGroupList;
    }

    /**
     * Disease group view holder.
     */
    class GroupViewHolder {
        @ViewInject(R.id.disease_group_name)
        TextView diseaseGroupName; // 分组名称

    }

}
