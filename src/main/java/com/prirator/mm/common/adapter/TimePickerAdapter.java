/*
 * Shows one row per time string of the form "HH:mm", each with hour and minute pickers, a title
 * and a delete button. getView parses the string to preset the pickers. The pickers and the delete
 * button report back through an OnTimeChangedListener, together with the row's position. Picker
 * changes are not written into the list here; the adapter only forwards them and redraws. Delete
 * removes the entry from the caller's list directly, then notifies.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.PickerView;
import com.prirator.mm.module.activity.TimePickerActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TimePickerAdapter extends BaseAdapter {

    private Context mContent;
    private List<String> mTimeList;
    private TimePickerActivity.OnTimeChangedListener mOnTimeChangedListener;

    /**
     * There is one holder per inflated row. Its listeners are attached once and read the position
     * field at event time, so they act on whichever row the view currently shows.
     */
    private class TimePickerHolder {

        @ViewInject(R.id.tv_nth_title)
        TextView titleText; // 标题

        @ViewInject(R.id.pv_hour)
        PickerView hourPicker; // 小时选择器

        @ViewInject(R.id.pv_minute)
        PickerView minutePicker; // 分钟选择器

        @ViewInject(R.id.tv_delete_button)
        TextView deleteButton; // 删除按钮

        int position;

        private PickerView.OnPickerSelectListener hourListener = new  PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                // Without a listener, a picker change is ignored and the list is not redrawn.
                if (mOnTimeChangedListener != null) {
                    mOnTimeChangedListener.onHourChanged(position, text);
                    notifyDataSetChanged();
                }
            }
        };

        private PickerView.OnPickerSelectListener minuteListener = new  PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                if (mOnTimeChangedListener != null) {
                    mOnTimeChangedListener.onMinuteChanged(position, text);
                    notifyDataSetChanged();
                }
            }
        };

        public void bind(int pos) {
            position = pos;
            hourPicker.setOnSelectListener(hourListener);
            minutePicker.setOnSelectListener(minuteListener);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list shrinks before the listener hears of it, so onListChanged receives
                    // the index the removed entry used to have.
                    mTimeList.remove(position);
                    if (mOnTimeChangedListener != null) {
                        mOnTimeChangedListener.onListChanged(position);
                    }
                    notifyDataSetChanged();
                }
            });

            List<String> hourList = new ArrayList<String>();
            List<String> minuteList = new ArrayList<String>();

            // Values are zero-padded, e.g. 7 becomes "07", so they match the strings split from
            // the time list.
            for (int i = 0; i < 24; i++) {
                hourList.add(i < 10 ? "0" + i : "" + i);
            }

            for (int i = 0; i < 60; i++) {
                minuteList.add(i < 10 ? "0" + i : "" + i);
            }

            hourPicker.setData(hourList);
            minutePicker.setData(minuteList);
        }
    }

    public TimePickerAdapter(Context context, List<String> timeList) {
        mContent = context;
        mTimeList = timeList;
    }

    @Override
    public int getCount() {
        return mTimeList == null ? 0 : mTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimePickerHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContent).inflate(R.layout.view_item_timepicker, null);
            holder = new TimePickerHolder();

            ViewUtils.inject(holder, convertView);
            // bind runs only for new rows; a recycled holder keeps its listeners and picker data
            // and only takes the new position.
            holder.bind(position);

            convertView.setTag(holder);
        } else {
            holder = (TimePickerHolder) convertView.getTag();
            holder.position = position;
        }

        // For "08:30" the split gives ["08", "30"], which selects 08 and 30 and titles the row
        // "08:30提醒". A string without a colon gives one part, so both pickers select "00" and the
        // title reads "00:00提醒".
        String[] times = mTimeList.get(position).split(":");
        if (times.length == 2) {
            holder.hourPicker.setSelected(times[0]);
            holder.minutePicker.setSelected(times[1]);
        } else {
            holder.hourPicker.setSelected("00");
            holder.minutePicker.setSelected("00");
        }

        holder.titleText.setText(times.length >= 2 ? times[0] + ":" + times[1] + "提醒" : "00:00提醒");

        return convertView;
    }

    public void setOnTimeChangedListener(TimePickerActivity.OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

}
