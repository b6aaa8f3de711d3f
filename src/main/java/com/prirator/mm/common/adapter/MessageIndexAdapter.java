package com.prirator.mm.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.UserMsgInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each row shows one message group. The icon and title are chosen from the group type string; the
 * body, time and unread badge come from the entry.
 */
public class MessageIndexAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserMsgInfo> mUserMsgInfoList;

    public MessageIndexAdapter(Context context, List<UserMsgInfo> userMsgInfoList) {
        this.mContext = context;
        this.mUserMsgInfoList = userMsgInfoList;
    }

    /**
     * Swaps in a new list without notifying the view. The caller must call notifyDataSetChanged
     * before the list redraws.
     */
    public void setUserMsgInfoList(List<UserMsgInfo> userMsgInfoList) {
        this.mUserMsgInfoList = userMsgInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before data arrives.
        return mUserMsgInfoList != null ? mUserMsgInfoList.size() : 0;
    }

    @Override
    public Object getItem(int positi) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        MessageIndexHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_msg_index_lv, null);
            holder = new MessageIndexHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageIndexHolder) convertView.getTag();
        }
        UserMsgInfo msgInfo = mUserMsgInfoList.get(position);
        // A group type outside "1" to "6" keeps this empty title.
        String title = "";
        // 根据消息类型设置不同的图标
        switch (msgInfo.getMsgGroupType()) {
            // 健康提醒
            case "1":
                holder.icon.setImageResource(R.drawable.icon_health_tips);
                // Health tips copy their title into the entry's content field, so the content line
                // below shows the title. The change stays on the list entry.
                title = "鹿小悠提醒您";
                // 使用健康提示标题作为相关的内部内容
                msgInfo.setMsgContent(msgInfo.getMsgTitle());
                break;
            // 预约挂号消息
            case "2":
                holder.icon.setImageResource(R.drawable.icon_my_register_msg);
                title = "我的预约挂号消息";
                break;
            // 报告单消息
            case "3":
                holder.icon.setImageResource(R.drawable.icon_my_report_msg);
                title = "我的报告单消息";
                break;
            // 我的就诊提醒
            case "4":
                holder.icon.setImageResource(R.drawable.icon_my_diagnose_msg);
                title = "我的就诊提醒";
                break;
            // 我的缴费提醒
            case "5":
                holder.icon.setImageResource(R.drawable.icon_my_pay_msg);
                title = "我的缴费提醒";
                break;
            // 停诊通知
            case "6":
                holder.icon.setImageResource(R.drawable.icon_stop_diagnosis_msg);
                title = "停诊通知";
                break;
        }
        holder.title.setText(title);
        // 显示消息内容
        holder.content.setText(TextUtils.isEmpty(msgInfo.getMsgContent()) ? "暂无数据" : msgInfo.getMsgContent());
        // 解析并显示消息时间
        holder.time.setText(this.buildTimeText(msgInfo.getCrtTime()));
        // 未读消息条数不为0时显示
        String unreadNum = msgInfo.getUnReadNum();
        // unreadNum must not be null. Only the exact string "0" hides the badge; any other text,
        // empty included, is shown as is.
        if (!unreadNum.equals("0")) {
            holder.unread.setVisibility(View.VISIBLE);
            // 在UI中显示
            holder.unread.setText(unreadNum);
        } else {
            // 此条目消息条数为0，不显示
            holder.unread.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into short text. Null or unparseable input is returned
     * unchanged.
     */
    private String buildTimeText(String time) {
        String timeText = time;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = null;
        try {
            dt = df.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dt != null) {
            // Elapsed time, so a future time gives a negative value and shows as just now.
            // Example: 30 hours ago is 108000 s, between 86400 and 172800, so it shows yesterday.
            // Any time within 24 hours shows only the clock time, even if it fell on the previous
            // calendar day.
            long ms = (System.currentTimeMillis() - dt.getTime());
            // 今天内（一天内）
            if ((ms / 1000) < 60) { // 1分钟内
                timeText = "刚刚";
            } else if ((ms / 1000) < 86400) { // 24小时内
                df = new SimpleDateFormat("HH:mm:ss");
                timeText = df.format(dt);
            } else if ((ms / 1000) < 86400 * 2) { // 超过1天，作为昨天显示
                timeText = "昨天";
            } else {
                df = new SimpleDateFormat("yyyy-MM-dd");
                timeText = df.format(dt);
            }
        }
        return timeText;
    }

    /**
     * One holder per inflated row, kept in the row's tag. Its fields are filled by
     * ViewUtils.inject from the annotated ids.
     */
    static class MessageIndexHolder {
        /**
         * 消息图标
         */
        @ViewInject(R.id.iv_msg_index_icon)
        ImageView icon;

        /**
         * 消息标题
         */
        @ViewInject(R.id.tv_msg_index_title)
        TextView title;

        /**
         * 消息内容
         */
        @ViewInject(R.id.tv_msg_index_content)
        TextView content;

        /**
         * 发布时间
         */
        @ViewInject(R.id.tv_msg_index_time)
        TextView time;

        /**
         * 未读消息条数
         */
        @ViewInject(R.id.tv_msg_index_unread)
        TextView unread;
    }

}
