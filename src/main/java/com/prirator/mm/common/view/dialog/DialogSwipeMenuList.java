/*
 * Account picker dialog that lists User entries in a swipe-menu list and reports every action to a
 * UserActionListener. The menu creator adds a single delete item, so menu index 0 means delete.
 * Tapping a row or the "new" button calls the listener and then dismisses. Delete does not
 * dismiss, so the caller can change the list and call refresh. The adapter holds the very list
 * passed to the constructor, so changes to it appear after refresh. The colour and arrow resource
 * ids passed in style both buttons and every row.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.User;
import com.prirator.mm_baseevent.R;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenu;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuCreator;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuItem;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class DialogSwipeMenuList extends Dialog {
    private Context context;
    private int arrowResId;
    private int textColorRes;
    private UserActionListener listener;
    private UserListAdapter adapter;
    private SwipeMenuCreator menuCreator;
    private SwipeMenuListView swipeListView;
    private TextView cancelButton;
    private TextView newButton;

    private List<User> users;

    public DialogSwipeMenuList(Context context, List<User> users, UserActionListener listener, int textColorRes, int arrowResId) {
        // MyDialogStyle is the theme for this dialog.
        super(context, R.style.MyDialogStyle);

        LayoutInflater inflater = getLayoutInflater();
        // With a null root, the attach flag has no effect; inflate simply returns the new view
        // tree.
        View content = inflater.inflate(R.layout.view_dialog_userlist, null, true);// 得到加载view

        this.setContentView(content);
        this.arrowResId = arrowResId;
        this.listener = listener;
        this.textColorRes = textColorRes;
        this.context = context;
        this.users = users;

        // Must come after the field assignments, because bindViews reads context, textColorRes and
        // listener.
        bindViews(content);
    }

    private void bindViews(View content) {
        swipeListView = (SwipeMenuListView) content.findViewById(R.id.dialog_user_account_list);
        cancelButton = (TextView) content.findViewById(R.id.dialog_user_account_cancel_btn);
        // textColorRes is a colour resource id, resolved here to a colour value.
        cancelButton.setTextColor(context.getResources().getColor(textColorRes));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogSwipeMenuList.this.dismiss();
            }
        });

        newButton = (TextView) content.findViewById(R.id.dialog_user_account_new);
        newButton.setTextColor(context.getResources().getColor(textColorRes));
        newButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener, this button does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onAddClicked();
                    DialogSwipeMenuList.this.dismiss();
                }
            }
        });

        // Each menu gets exactly one item, which is why the click handler below checks only index
        // 0.
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(MmApplication.getInstance());
                // The width is StringUtils.dip2px(context, 70), computed with the dialog's
                // context.
                item.setWidth(StringUtils.dip2px(context, 70));
                item.setBackground(R.color.red_bg);
                item.setTitleSize(18);
                item.setTitle("删除");
                item.setTitleColor(context.getResources().getColor(R.color.white));
                menu.addMenuItem(item);
            }

        };

        // 设置删除creator
        swipeListView.setMenuCreator(menuCreator);

        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Any other index falls through and is ignored, since no other item is ever added.
                switch (index) {
                case 0: // 删除
                    if (listener != null) {
                        // The user is taken from the adapter's list at the swiped position; the
                        // dialog stays open after the callback.
                        listener.onDeleteClicked(position, (User) adapter.getDataList().get(position));
                    }
                    break;
                }

                return false;
            }
        });

        adapter = new UserListAdapter();
        // The adapter stores the reference, not a copy, so later changes to users are what refresh
        // shows.
        adapter.setDataList(users);
        swipeListView.setAdapter(adapter);
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (listener != null) {
                    listener.onItemClicked(position, (User) adapter.getDataList().get(position));
                    DialogSwipeMenuList.this.dismiss();
                }
            }
        });
    }

    /**
     * Redraws rows from the shared list without reloading it; use it after changing that list, for
     * example after a delete.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Declared as an inner class so that rows can use the dialog's context, textColorRes and
     * arrowResId.
     */
    public class UserListAdapter extends BaseAdapter {
        private List<User> list;
        /**
         * Initialised when the adapter is created in bindViews, by which time context is already
         * assigned.
         */
        private LayoutInflater inflater = LayoutInflater.from(context);

        public List<User> getDataList() {
            return list;
        }

        public void setDataList(List<User> dataList) {
            list = dataList;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of throwing.
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return (list == null) ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserItemHolder holder = null;
            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_dialog_item_userlist, null);
                holder = new UserItemHolder();

                holder.title = (TextView) convertView.findViewById(R.id.dialog_item_user_account_tx);
                holder.arrow = (ImageView) convertView.findViewById(R.id.dialog_item_user_account_arrow);

                convertView.setTag(holder);
            } else {
                holder = (UserItemHolder) convertView.getTag();
            }

            // The row label is the user's account number; the colour and arrow are set on every
            // bind, so recycled rows are always restyled.
            holder.title.setText(list.get(position).getAccountNo());
            holder.title.setTextColor(context.getResources().getColor(textColorRes));
            holder.arrow.setImageDrawable(context.getResources().getDrawable(arrowResId));
            return convertView;
        }

    }

    public static class UserItemHolder {
        public TextView title;
        public ImageView arrow;
    }

    /**
     * Implemented by the caller, which receives the row position together with its User for delete
     * and select actions.
     */
    public interface UserActionListener {
        public void onDeleteClicked(int position, User user);

        public void onItemClicked(int position, User user);

        public void onAddClicked();
    }
}
