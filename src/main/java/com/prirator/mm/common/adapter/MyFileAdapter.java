/*
 * Shows one health-record group as a list of title/value rows: keyList gives the row order and
 * dataMap maps each title to its value. The group position passed as index picks the row layout
 * and holder when a row is created: 0 and 1 use a plain title/content row, and 2 uses a row that
 * shows a status label when the value is empty. getView looks up the value and, when no row is
 * recycled, inflates and injects a holder through createViewHolder. It then calls bind and
 * bindExtraClick on that holder, and clicks reach OnItemExtraClickListener with the group index
 * and row position.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class MyFileAdapter extends BaseAdapter {

    private Context mContext;
    private Map<String, String> dataMap;
    private List<String> keyList;
    private LayoutInflater inflater;
    /**
     * Group position, fixed at construction; it chooses the layout in getView and is passed back
     * to the listener on clicks.
     */
    private int index = -1;
    private OnItemExtraClickListener extraClickListener;

    /**
     * @param dataMap  健康档案数据源，key:名称, value:值
     * @param keyList  健康档案数据源中key按照应有的顺序保存在keyList中
     * @param index    健康档案Item所处的位置，随着index的不同布局是不同的
     */
    public MyFileAdapter(Context mContext, Map<String, String> dataMap, List<String> keyList, int index, OnItemExtraClickListener extraClickListener) {
        this.mContext = mContext;
        this.dataMap = dataMap;
        this.keyList = keyList;
        this.index = index;
        this.extraClickListener = extraClickListener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return keyList == null ? 0 : keyList.size();
    }

    @Override
    public Object getItem(int position) {
        return keyList == null ? null : keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Concatenation turns a null key into the text "null" instead of throwing, and that text
        // is then looked up in dataMap like any other key.
        String key = "" + getItem(position);
        String value = dataMap.get(key);
        if (convertView == null) {
            // Only index values 0, 1 and 2 create a row here, and 0 and 1 produce the same plain
            // row.
            switch (index) {
                case 0:
                    convertView = createViewHolder(R.layout.view_item_my_file_1, new PlainFileItemHolder());
                    break;
                case 1:
                    convertView = createViewHolder(R.layout.view_item_my_file_1, new PlainFileItemHolder());
                    break;
                case 2:
                    convertView = createViewHolder(R.layout.view_item_my_file_2, new StatusFileItemHolder());
                    break;
            }
        }
        FileItemHolder holder = (FileItemHolder) convertView.getTag();
        holder.bind(key, value);
        holder.bindExtraClick(extraClickListener, index, position);
        return convertView;
    }

    /**
     * xUtils injection fills the holder's annotated fields from views in the inflated layout, and
     * the holder is stored as the tag that getView later casts back to FileItemHolder.
     */
    private View createViewHolder(int resId, Object holderObj) {
        View v = inflater.inflate(resId, null);
        ViewUtils.inject(holderObj, v);
        v.setTag(holderObj);
        return v;
    }

    public Map<String, String> getDataMap() {
        return this.dataMap;
    }

    /**
     * The setters only swap the reference; the list shows the new data after notifyDataSetChanged
     * is called on this adapter.
     */
    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    /**
     * Base for row holders: bind fills the texts, and bindExtraClick wires clicks and does nothing
     * by default.
     */
    private abstract class FileItemHolder {
        abstract void bind(String title, String content);

        void bindExtraClick(OnItemExtraClickListener listener, int index, int position) {

        }
    }

    private class PlainFileItemHolder extends FileItemHolder {
        @ViewInject(R.id.my_file_item_title)
        TextView title;
        @ViewInject(R.id.my_file_item_content)
        TextView content;

        @Override
        void bind(String myFileTitle, String myFileItemContent) {
            title.setText(myFileTitle);
            content.setText(myFileItemContent);
        }

        @Override
        void bindExtraClick(final OnItemExtraClickListener listener, final int index, final int position) {
            super.bindExtraClick(listener, index, position);
            Drawable drawable;
            // Rows are reused, so both branches reset the click listener and the arrow, or a
            // recycled row could keep the handler of an earlier row. The body mass index row gets
            // the white arrow and no click handler.
            if(title.getText().equals("体重指数")){
                // 体重指数不可编辑，无需点击事件
                drawable = StringUtils.getDrawable(mContext, R.drawable.arrow_right_white);
                content.setOnClickListener(null);
                content.setClickable(false);
            }else{
                drawable = StringUtils.getDrawable(mContext, R.drawable.arrow_right);
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onExtraClick(v, index, position);
                    }
                });
            }

            //这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            //画在右边.
            content.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private class StatusFileItemHolder extends FileItemHolder {
        @ViewInject(R.id.my_file_item_title)
        TextView title;
        @ViewInject(R.id.my_file_item_content)
        TextView content;
        @ViewInject(R.id.my_file_item_status)
        TextView status;
        @ViewInject(R.id.my_file_item_main_rl)
        RelativeLayout mainLayout;

        @Override
        void bind(String myFileTitle, String myFileItemContent) {
            title.setText(myFileTitle);
            // An empty value hides the content text and shows the status label instead. Both
            // visibilities are set in each branch because the row may be recycled.
            if (StringUtils.isEmpty(myFileItemContent)) {
                content.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
            } else {
                content.setText(myFileItemContent);
                content.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
            }
        }

        @Override
        void bindExtraClick(final OnItemExtraClickListener listener, final int index, final int position) {
            super.bindExtraClick(listener, index, position);
            // The whole row layout is the click target here, unlike the plain row where only the
            // content text reacts.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExtraClick(v, index, position);
                }
            });
        }
    }

    /**
     * 健康档案条目右侧Item点击监听
     */
    public interface OnItemExtraClickListener {
        /**
         * @param v        The view that was clicked.
         * @param index    健康档案分组位置
         * @param position 所在的位置
         */
        void onExtraClick(View v, int index, int position);
    }
}
