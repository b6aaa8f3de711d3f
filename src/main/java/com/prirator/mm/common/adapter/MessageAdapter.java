/*
 * Binds UserMsgInfo entries to recycled rows of icon, title, content and time, and in select mode
 * shows a CheckBox on each row. The checked state is read from selectedMessageList, a list the
 * caller owns that runs parallel to msgInfos. The adapter never writes to that list; it reports
 * each user toggle through MoreActionListener.onCheckChanged with the row position, so the caller
 * must update the list. setSelectMode refreshes the rows, while setMsgInfos and
 * setSelectedMessageList only swap references.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.UserMsgInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 消息中心二级页（某一类消息）的列表Adapter。选择模式下每行显示勾选框，用于批量删除。
 */
public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserMsgInfo> msgInfos;
    /** 与msgInfos一一对应的勾选状态 */
    private List<Boolean> selectedMessageList;
    /** 是否处于选择（批量删除）模式 */
    private boolean selectMode = false;
    private MoreActionListener onMoreActionListener;

    /**
     * Both lists are kept by reference. selectedMessageList may be null or shorter than msgInfos;
     * rows without a flag show as unchecked.
     */
    public MessageAdapter(Context context, List<UserMsgInfo> msgInfos, List<Boolean> selectedMessageList) {
        this.mContext = context;
        this.msgInfos = msgInfos;
        this.selectedMessageList = selectedMessageList;
    }

    @Override
    public int getCount() {
        return msgInfos == null ? 0 : msgInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return msgInfos == null ? null : msgInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_message_lv_new, null);
            holder = new MessageHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }
        UserMsgInfo msgInfo = msgInfos.get(position);
        // -1 means there is no default icon; setImageResource is then skipped and the ImageView
        // keeps its current drawable.
        if (msgInfo.getMsgDefaultTitlePicResId() != -1) {
            holder.icon.setImageResource(msgInfo.getMsgDefaultTitlePicResId());
        }
        holder.title.setText(msgInfo.getMsgTitle());
        holder.content.setText(msgInfo.getMsgContent());
        holder.time.setText(msgInfo.getCrtTime());

        // 选择模式下显示勾选框；先去掉监听再设置勾选状态，避免复用的行把状态变化报给监听者
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        // This guards against a null or short list. For example, with 3 flags and position 4, the
        // box is unchecked instead of throwing.
        holder.checkBox.setChecked(selectedMessageList != null && position < selectedMessageList.size()
                && selectedMessageList.get(position));
        // position is captured on each bind, so a toggle on a recycled row reports the position
        // that row shows now.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onMoreActionListener != null) {
                    onMoreActionListener.onCheckChanged(buttonView, isChecked, position);
                }
            }
        });
        return convertView;
    }

    public List<UserMsgInfo> getMsgInfos() {
        return msgInfos;
    }

    /**
     * Only the reference is replaced; call notifyDataSetChanged afterwards and keep
     * selectedMessageList aligned by index.
     */
    public void setMsgInfos(List<UserMsgInfo> msgInfos) {
        this.msgInfos = msgInfos;
    }

    /**
     * Like setMsgInfos, this does not refresh the rows on its own.
     */
    public void setSelectedMessageList(List<Boolean> selectedMessageList) {
        this.selectedMessageList = selectedMessageList;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * 进入或退出选择模式，并刷新列表以显示或隐藏勾选框
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setOnMoreActionListener(MoreActionListener onMoreActionListener) {
        this.onMoreActionListener = onMoreActionListener;
    }

    /**
     * 列表条目上的操作监听
     */
    public interface MoreActionListener {
        /** 选择模式下第pos条的勾选状态改变 */
        void onCheckChanged(CompoundButton buttonView, boolean isChecked, int pos);

        /** 条目上的操作 */
        void onItemAction(View view, int position);
    }

    static class MessageHolder {
        /** 消息图标 */
        @ViewInject(R.id.iv_msg_icon)
        ImageView icon;

        /** 消息标题 */
        @ViewInject(R.id.tv_msg_title)
        TextView title;

        /** 消息内容 */
        @ViewInject(R.id.tv_msg_content)
        TextView content;

        /** 发布时间 */
        @ViewInject(R.id.tv_msg_time)
        TextView time;

        /** 选择模式下的勾选框 */
        @ViewInject(R.id.cb_selected)
        CheckBox checkBox;
    }
}
