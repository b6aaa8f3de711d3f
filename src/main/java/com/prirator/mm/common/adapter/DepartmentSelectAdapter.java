/*
 * Shows departments grouped by an index letter. The first department of each letter gets a visible
 * letter header, and every row shows the department name, its speciality text and a stop tag when
 * the department has no schedule. setLetterAList works out, for each index letter, the first
 * position in dataList whose pinyin begins with that letter, and getView shows the header only at
 * those positions. setDataList must come before setLetterAList and before the list is drawn,
 * because both getCount and setLetterAList read dataList. The positions are not recalculated when
 * setDataList is called again.
 */
package com.prirator.mm.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.sortlistview.CharacterParser;
import com.prirator.mm.entity.hosdata.Dep;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelectAdapter extends BaseAdapter {

    private Context context;
    private List<Dep> dataList;
    private List<String> letterAList = new ArrayList<String>();
    private CharacterParser characterParser;
    /**
     * Holds the first row position for each matched letter. A letter with no matching department
     * adds nothing, so this list can be shorter than the letter list.
     */
    private ArrayList<Integer> positions = new ArrayList<Integer>();

    /**
     * 记录每个索引字母在列表中第一次出现的位置
     */
    public void setLetterAList(List<String> indexlist) {
        this.letterAList = indexlist;
        positions.clear();
        for (int i = 0; i < indexlist.size(); i++) {
            for (int j = 0; j < dataList.size(); j++) {
                // Takes the first pinyin character and upper-cases it. For example, a name whose
                // pinyin starts with "n" yields "N". A name with empty pinyin would throw here.
                String temp = characterParser.getPinyin(dataList.get(j).getDepartmentName()).substring(0, 1).toUpperCase();
                if (indexlist.get(i).equals(temp)) {
                    positions.add(j);
                    // Keeps only the first match for each letter. With letters [A, B] and pinyins
                    // starting a, a, b, the positions become [0, 2].
                    break;
                }
            }
        }
    }

    /**
     * dataList stays null until setDataList is called.
     */
    public DepartmentSelectAdapter(Context context) {
        this.context = context;
        characterParser = CharacterParser.getInstance();

    }

    public List<Dep> getDataList() {
        return dataList;
    }

    public void setDataList(List<Dep> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Dep.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_depselect_lv, null);
            holder = new DepViewHolder();
            convertView.setTag(holder);
            ViewUtils.inject(holder, convertView);
        } else {
            holder = (DepViewHolder) convertView.getTag();
            // Recycled rows reset the header to hidden first. The loop below re-shows it only at
            // group-start positions.
            holder.indexView.setVisibility(View.GONE);
        }
        for (int i = 0; i < positions.size(); i++) {
            if (position == positions.get(i)) {
                holder.indexView.setVisibility(View.VISIBLE);
                // The header text comes from the item's own sortLetters, not from the index letter
                // that matched.
                holder.indexView.setText(dataList.get(position).getSortLetters());
                break;
            }
        }
        Dep infoItem = dataList.get(position);
        holder.titleView.setText(infoItem.getDepartmentName());
        // The concatenation turns a null speciality into the text "null", so the empty check only
        // catches a real empty string.
        String descp = infoItem.getSpeciality() + "";
        RelativeLayout.LayoutParams realLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (StringUtils.isEmpty(descp)) {
            holder.descView.setVisibility(View.INVISIBLE);
            // A value of -1 turns vertical centering on when there is no description, and 0 turns
            // it off when there is. New params are built on every call so recycled rows do not
            // carry the old rule.
            realLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(descp.trim());
            realLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
        holder.container.setLayoutParams(realLayoutParams);

        // Departments with a schedule get a dark title and no stop tag. Those without one show the
        // tag and a muted title color.
        if (infoItem.schedueFlag()) {
            holder.stopTagView.setVisibility(View.GONE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.dark_tx_color));
        } else {
            holder.stopTagView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.noraml_item_descp_color));
        }
        return convertView;
    }

    class DepViewHolder {
        @ViewInject(R.id.dep_select_item_title)
        private TextView titleView;

        @ViewInject(R.id.tv_dep_index)
        private TextView indexView;

        @ViewInject(R.id.dep_select_item_descp)
        private TextView descView;

        @ViewInject(R.id.tag_stop_tv)
        private TextView stopTagView;

        @ViewInject(R.id.linearLayout)
        private LinearLayout container;
    }
}
