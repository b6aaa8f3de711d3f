/*
 * Generic list popup with rows driven by a PopupCallback. The callback supplies each row's text,
 * restyles selected and unselected rows, and is told when the popup is shown or hidden. The
 * anchored constructor places the list below an anchor view and offsets it to the right. The other
 * constructor pins the list to the bottom, with optional radio buttons and centred text. The
 * overridden dismiss only hides the mask and notifies the callback. dismissDialog really closes
 * the window, and the mask click and the back key call both. Every row checks the dialog's current
 * selectedIndex each time it is bound.
 */
package com.prirator.mm.common.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm_baseevent.R;

import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class PopupDialog<T> extends Dialog {

    protected Window window;
    public RelativeLayout root;
    public RelativeLayout listContainer;
    public TextView headerView;
    public TextView footerView;
    public TextView footerPlusView;
    public ListView listView;
    public popDiaAdapter adapter;
    protected FrameLayout maskLayout;
    protected View contentView;
    private List<T> items;
    // -1 matches no row position, so no row is drawn as selected.
    private int selectedIndex = -1;
    // The anchored constructor never changes this, so its layoutWindow call takes the full-screen
    // branch.
    private boolean fullScreen = true;
    protected Activity activity;
    private View anchorView;
    private PopupCallback callback;

    public PopupDialog(Activity activity, PopupCallback popCallback, List<T> items, int selectedIndex, View anchorView) {
        super(activity, R.style.dialog_popup_style);
        this.activity = activity;
        this.anchorView = anchorView;
        // Items and selection must be set before initAdapter, which builds the adapter that reads
        // them.
        this.setSelectedIndex(selectedIndex);
        this.setItems(items);
        this.callback = popCallback;
        // Views must be bound before layoutWindow, which sizes listContainer and maskLayout.
        initAdapter();
        // Top margin is the anchor height plus StringUtils.dip2px(activity, 3.0F), and left margin
        // is a third of the screen width. For example, a 120px anchor, a dip2px result of 9 and a
        // 1080px screen give 129 and 360. An anchor that has not been laid out yet reports a
        // height of 0.
        layoutWindow(anchorView.getHeight() + StringUtils.dip2px(activity, 3.0F), StringUtils.getScreenWidth(activity) / 3);
    }

    public PopupDialog(Activity activity, PopupCallback popCallback, List<T> items, int selectedIndex, boolean isFullScreen, boolean isCheckable) {
        super(activity, R.style.dialog_popup_style);
        this.activity = activity;

        this.setSelectedIndex(selectedIndex);
        this.setItems(items);
        this.callback = popCallback;
        // Uses the three-argument adapter, so row text is centred.
        initAdapter(isCheckable);
        this.fullScreen = isFullScreen;
        // Relies on root and listContainer, which initAdapter has just bound.
        setContentGravity(Gravity.BOTTOM);
        // This clears the clickable state that setOnClickListener turned on, so taps on the mask
        // no longer run its dismiss listener in this variant.
        maskLayout.setClickable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("InflateParams")
    protected void initAdapter() {
        // The adapter keeps this index, but rows compare against getSelectedIndex at bind time.
        adapter = new popDiaAdapter(getSelectedIndex());
        bindViews();
    }

    protected void initAdapter(boolean isCheckable) {
        adapter = new popDiaAdapter(getSelectedIndex(), isCheckable, true);
        bindViews();

        // The background is applied only in the checkable variant, after bindViews has set
        // listContainer.
        listContainer.setBackgroundColor(getContext().getResources().getColor(R.color.popudia_report_bg));
    }

    private void bindViews() {
        // The layout is inflated again on each call, replacing every view reference below.
        contentView = getLayoutInflater().inflate(R.layout.dialog_popup, null);
        setContentView(contentView);
        root = (RelativeLayout) contentView.findViewById(R.id.dialog_popup_root_rl);
        listContainer = (RelativeLayout) contentView.findViewById(R.id.rl_list);
        headerView = (TextView) contentView.findViewById(R.id.tv_lvheadview);
        footerView = (TextView) contentView.findViewById(R.id.tv_lvfootview);
        footerPlusView = (TextView) contentView.findViewById(R.id.tv_lvfootview_plus);
        listView = (ListView) contentView.findViewById(R.id.content_lv);
        maskLayout = (FrameLayout) contentView.findViewById(R.id.mask_fl);
        maskLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss only hides the mask and calls onHidden; dismissDialog then actually
                // closes the window.
                PopupDialog.this.dismiss();
                PopupDialog.this.dismissDialog();
            }
        });
        listView.setAdapter(adapter);
    }

    // topMargin and leftMargin are in pixels and set the list's offset from the top and left of
    // the screen.
    public void layoutWindow(int topMargin, int leftMargin) {

        window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // 设置显示位置
        params.x = 0;

        params.width = StringUtils.getScreenWidth(activity);
        // 不拦截窗口外的触摸事件
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Despite the name, this holds the status bar height and is subtracted twice.
        int screenH = StringUtils.getStatusBarHeight(activity);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();

        lp.width = StringUtils.getScreenWidth(activity) - leftMargin;
        // With a 1080x1920 screen, a 60px status bar, top 129 and left 360, the list is 720 wide
        // and 1920 - (120 + 129) = 1671 high.
        lp.height = StringUtils.getScreenHeight(activity) - (screenH * 2 + topMargin);
        // In the partial branch, the window starts below the status bar plus the top margin and is
        // as tall as the list. The mask gets the same layout params object and the same left
        // shift.
        if (!fullScreen) {
            // 设置高度，去掉状态栏和导航栏高度
            params.y = screenH + topMargin;
            params.height = lp.height;

            maskLayout.setLayoutParams(lp);
            maskLayout.setX(leftMargin);
        } else {
            // In the full-screen branch, the window covers the screen and only the list moves down
            // by topMargin.
            params.y = 0;

            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            listContainer.setY(topMargin);
        }
        listContainer.setX(leftMargin);
        // FILL lets the window take the width and height set in params.
        window.setGravity(Gravity.FILL);
        window.setAttributes(params);
    }

    // The window fills the screen, root aligns its children with the given gravity, and the list
    // is pinned to the bottom of its parent.
    public void setContentGravity(int gravity) {
        // Requires root and listContainer to be bound already.
        window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // 设置显示位置
        params.x = 0;

        params.width = StringUtils.getScreenWidth(activity);
        // 不拦截窗口外的触摸事件
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        params.y = 0;

        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        root.setGravity(gravity);

        RelativeLayout.LayoutParams rlayoutParams = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
        rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listContainer.setLayoutParams(rlayoutParams);
        window.setGravity(Gravity.FILL);
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // callback must be non-null, since onShown is called without a check.
        super.show();
        callback.onShown();
        maskLayout.setVisibility(View.VISIBLE);
    }

    public void hideMask() {
        callback.onHidden();
        maskLayout.setVisibility(View.GONE);
    }

    public void dismissDialog() {
        // Calls Dialog.dismiss directly and skips the override below, which is the only way the
        // window is closed.
        super.dismiss();
    }

    // Overridden so that callers asking to dismiss only hide the mask, while the dialog window
    // stays open.
    @Override
    public void dismiss() {
        hideMask();
    }

    public void setHeader(boolean isShow, String headerText) {

        // The value is applied to the header, not the footer.
        int footerViewVisibility = isShow ? View.VISIBLE : View.GONE;
        headerView.setVisibility(footerViewVisibility);
        headerView.setText(headerText);
    }

    public void setFooter(boolean isShow, String buttonText, View.OnClickListener listener) {

        int footerViewVisibility = isShow ? View.VISIBLE : View.GONE;
        footerView.setVisibility(footerViewVisibility);
        footerView.setText(buttonText);
        footerView.setOnClickListener(listener);
    }

    // The two footer buttons are set up on their own; each has its own visibility, label and
    // listener.
    public void setFooterButtons(boolean footBtnIsShow, String buttonText, View.OnClickListener listener, boolean footBtnPlusisShow, String buttonPlusText, View.OnClickListener listenerPlus) {

        int footerViewVisibility = footBtnIsShow ? View.VISIBLE : View.GONE;
        int footerViewVisibilityplus = footBtnPlusisShow ? View.VISIBLE : View.GONE;
        footerView.setVisibility(footerViewVisibility);
        footerView.setText(buttonText);
        footerView.setOnClickListener(listener);
        footerPlusView.setVisibility(footerViewVisibilityplus);
        footerPlusView.setText(buttonPlusText);
        footerPlusView.setOnClickListener(listenerPlus);
    }

    // 内容适配器
    public class popDiaAdapter extends BaseAdapter {

        /**
         * Set only by the one-argument constructor; the three-argument one leaves it at -1.
         */
        private int choosedItem = -1;
        /**
         * Both constructors set this; it defaults to true.
         */
        private boolean isCheckable = true;
        /**
         * Chooses which of the two title views a row uses, and is fixed when the row is inflated.
         */
        boolean isCenter = false;

        @Override
        public int getCount() {
            return (getItems() == null) ? 0 : getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Constructors
         * 
         * @param choosedItem
         */
        public popDiaAdapter(int choosedItem) {
            super();
            this.choosedItem = choosedItem;
            this.isCheckable = true;
        }

        public popDiaAdapter(int choosedItem, boolean isCheckable, boolean isCenter) {

            this.isCheckable = isCheckable;
            this.isCenter = isCenter;

        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PopupItemHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_dialog_popup, null);
                holder = new PopupItemHolder();
                // Only the chosen title view is made visible, and a recycled view keeps the choice
                // made at inflation.
                holder.title = isCenter ? (TextView) convertView.findViewById(R.id.title_tv_center) : (TextView) convertView.findViewById(R.id.title_tv_left);
                holder.title.setVisibility(View.VISIBLE);
                holder.radio = (RadioButton) convertView.findViewById(R.id.choose_rb);
                // Radio visibility is also fixed at inflation, which is safe because one adapter
                // never changes isCheckable.
                if (isCheckable) {
                    holder.radio.setVisibility(View.VISIBLE);
                } else {
                    holder.radio.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (PopupItemHolder) convertView.getTag();
            }

            // Row text comes from callback.getItemText(position), not from the items list itself.
            holder.title.setText(callback.getItemText(position));

            if (isCheckable) {
                // Comparing with getSelectedIndex on each bind means setSelectedIndex followed by
                // notifyDataSetChanged moves the check mark.
                holder.radio.setChecked(position == getSelectedIndex());
            }
            // One of the two callbacks runs on every bind, so a recycled row loses any selected
            // styling left over from its previous position.
            if (position == getSelectedIndex()) {
                callback.onItemSelected(holder);
            } else {
                callback.onItemDeselected(holder);
            }
            return convertView;
        }

        /**
         * PopupItemHolder
         */
        public final class PopupItemHolder {
            public TextView title;
            public RadioButton radio;
        }
    }

    /**
     * getter && setter
     * 
     * @return
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 列表项及显示状态回调
     */
    public interface PopupCallback {
        void onItemSelected(Object holder);

        String getItemText(int position);

        void onItemDeselected(Object holder);

        void onHidden();

        void onShown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // Only the first back-key event closes the window; repeats from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            PopupDialog.this.dismiss();
            PopupDialog.this.dismissDialog();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
