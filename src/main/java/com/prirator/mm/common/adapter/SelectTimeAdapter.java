/*
 * Lists reminder times, each with a delete button. Tapping delete removes that entry from the list
 * given to the constructor, which is the caller's own list, and refreshes the view.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.RemindTime;

import java.util.ArrayList;
import java.util.List;

public class SelectTimeAdapter extends BaseAdapter {

    private List<RemindTime> times = new ArrayList<RemindTime>();

    public SelectTimeAdapter(List<RemindTime> times) {
        this.times = times;
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder inflates the row layout itself and finds its two text views, so a new row
            // needs only the holder's itemView.
            SelectTimeViewHolder selectTimeViewHolder = new SelectTimeViewHolder(parent.getContext(), R.layout.view_item_select_time);
            convertView = selectTimeViewHolder.itemView;
            convertView.setTag(selectTimeViewHolder);
        }

        RemindTime remindTime = (RemindTime) times.get(position);
        SelectTimeViewHolder holder = (SelectTimeViewHolder) convertView.getTag();
        holder.timeText.setText(remindTime.getRemindTime());
        // The listener is replaced on every bind so the captured position matches the entry this
        // recycled row now shows.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This removes from the same list object the caller passed in, so the caller sees
                // the deletion too.
                times.remove(position);
                SelectTimeAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class SelectTimeViewHolder {
        private View itemView;
        // 时间
        private TextView timeText;
        // 删除按钮
        private TextView deleteText;

        public SelectTimeViewHolder(Context context, int layoutId) {
            itemView = View.inflate(context, layoutId, null);
            timeText = (TextView) itemView.findViewById(R.id.textView1);
            deleteText = (TextView) itemView.findViewById(R.id.textView2);
        }
    }
}
