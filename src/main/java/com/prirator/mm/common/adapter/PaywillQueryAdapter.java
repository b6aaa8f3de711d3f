/*
 * Shows payable cost records in a list, where each row is a group card and, when unfolded, holds
 * one inflated child row per PayItemDetail. getView reuses recycled rows. For an unfolded row it
 * adds or removes child views until their number matches the detail list, and for a folded row it
 * strips them all. FoldClickListener flips the record's fold flag and calls notifyDataSetChanged,
 * so getView rebuilds the affected rows. Pay clicks and fold toggles are ignored while the hosting
 * PayQueryCostResultActivity reports a request in progress.
 */
package com.prirator.mm.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.paybean.PayCostDetailForDisplay;
import com.prirator.mm.entity.paybean.PayItemDetail;
import com.prirator.mm.module.activity.PayQueryCostResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 可交费用查询适配器
 */
public class PaywillQueryAdapter extends BaseAdapter {

    private List<PayCostDetailForDisplay> paywillList;
    private LayoutInflater inflater;
    /**
     * Points at the holder of whichever row getView bound most recently, not at one fixed row;
     * destroy clears only this holder's children.
     */
    private GroupViewHolder groupHolder;
    private Context mContext;

    private PayOperationListener payBL;

    /**
     * If the context is not a PayQueryCostResultActivity, the cast throws, the exception is
     * swallowed and false is returned, so clicks are never blocked in that case.
     */
    private boolean isLoading() {
        try {
            PayQueryCostResultActivity activity = (PayQueryCostResultActivity) mContext;
            return activity.isRequesting();
        } catch (Exception e) {
        }

        return false;
    }

    public PaywillQueryAdapter(Context context, List<PayCostDetailForDisplay> list) {
        mContext = context;
        this.setListData(list);
        // 获取布局填充器
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * 设置列表数据容器
     * 
     * @param items
     */
    public void setListData(List<PayCostDetailForDisplay> items) {
        paywillList = items;
    }

    public List<PayCostDetailForDisplay> getListData() {
        return paywillList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return getListData() == null ? 0 : getListData().size();
    }

    @Override
    public Object getItem(int i) {
        return getListData() == null ? null : paywillList.get(i);
    }

    @Override
    public long getItemId(int id) {
        // Returns -1 when there is no list; otherwise the position doubles as the id.
        return getListData() == null ? -1 : id;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayCostDetailForDisplay groupItem =  paywillList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_pay_lv, null);
            groupHolder = new GroupViewHolder();
            InjectView_VH_Group(convertView, groupHolder);
            /*for Initial the default*/
            if (!groupItem.isFold()) {
                for (PayItemDetail itemDetail : groupItem.getDetailList()) {
                    final View childView = inflater.inflate(R.layout.view_item_pay_child, null);
                    ChildViewHolder childHolder = new ChildViewHolder();
                    InjectView_VH_Child(childView, childHolder);
                    ChildItem childItem = new ChildItem(childView, childHolder);
                    groupHolder.childItems.add(childItem);
                    // Child views are appended to groupLayout, so the child at childItems index i
                    // sits at layout index i + 1, after the layout's first view.
                    groupHolder.groupLayout.addView(childView);
                }

            }
            convertView.setTag(groupHolder);
        }
        else {
            groupHolder = (GroupViewHolder) convertView.getTag();
            // Positive when the record has more details than the recycled row has child views. For
            // example, 5 details and 3 cached children gives 2, and two child views are inflated
            // and appended.
            int dDiff = groupItem.getDetailList().size() - groupHolder.childItems.size();
            if (!groupItem.isFold()) {
                if (dDiff > 0) {
                    for (int i = 0; i < dDiff; i++) {
                        final View childView = inflater.inflate(R.layout.view_item_pay_child, null);
                        ChildViewHolder childHolder = new ChildViewHolder();
                        InjectView_VH_Child(childView, childHolder);
                        ChildItem childItem = new ChildItem(childView, childHolder);
                        groupHolder.childItems.add(childItem);
                        groupHolder.groupLayout.addView(childView);
                    }
                }
                else if (dDiff < 0) {
                    // Walks from the last cached child down to the first surplus index and removes
                    // from the end, so lower indices stay valid. For example, 2 details and 4
                    // children gives i = 3 then 2, removing layout views 4 and 3 and childItems 3
                    // and 2.
                    for (int i = groupHolder.childItems.size() - 1; i > groupItem.getDetailList().size() - 1; i--) {
                        // The +1 skips the layout's first view, keeping layout children and
                        // childItems aligned.
                        if (groupHolder.groupLayout.getChildAt(i + 1) != null) {
                            groupHolder.groupLayout.removeViewAt(i + 1);
                            groupHolder.childItems.remove(i);
                        }
                    }
                }
            }
            else {
                // A folded record shows no detail rows, so every cached child view is removed from
                // the recycled row.
                for (int i = groupHolder.childItems.size() - 1; i >= 0; i--) {
                    if (groupHolder.groupLayout.getChildAt(i + 1) != null) {
                        groupHolder.groupLayout.removeViewAt(i + 1);
                        groupHolder.childItems.remove(i);
                    }
                }
            }
        }

        // A new listener is set on every bind so the captured position belongs to the record now
        // shown in this possibly recycled view.
        groupHolder.payButton.setOnClickListener(new com.lidroid.xutils.view.b() {
            @Override
            public void a(View v) {
                if (!isLoading()) {
                    getPayBL().onPayClick(v, position);
                }
            }
        });

        if (groupItem != null) {
            // The pre-number is wrapped in parentheses for display.
            groupHolder.prenoContent.setText("(" + groupItem.getPreNo() + ")");
            // The receipt label and its value are hidden or shown together, depending on whether
            // the record has an invoice number.
            if (StringUtils.isEmpty(groupItem.getInvoiceNo())) {
                groupHolder.receiptNo.setVisibility(View.GONE);
                groupHolder.receiptNoText.setVisibility(View.GONE);
            }
            else {
                groupHolder.receiptNo.setVisibility(View.VISIBLE);
                groupHolder.receiptNoText.setVisibility(View.VISIBLE);
                groupHolder.receiptNoText.setText(groupItem.getInvoiceNo());
            }
            groupHolder.hospitalName.setText(groupItem.getHospitalName());

            groupHolder.doctorName.setText(groupItem.getExpertName());

            groupHolder.departmentName.setText(groupItem.getDepartmentName());

            if (!Validator.isEmpty(groupItem.getTransDate())) {
                // Only the text before the first space is shown, which drops any time part that
                // follows a space.
                String[] sa = groupItem.getTransDate().split(" ");
                groupHolder.diagnosisTime.setText(sa[0]);
            }
            else {
                groupHolder.diagnosisTime.setText("");
            }
            groupHolder.patientName.setText(groupItem.getPatientName());

            // The listener is rebuilt per bind so it toggles the record now shown, not the one the
            // recycled view showed before.
            groupHolder.foldLayout.setOnClickListener(new FoldClickListener(groupItem));

            // No arrow is drawn when there are no details; the right arrow marks a collapsible
            // record, and it is swapped for the down arrow below when unfolded.
            if (groupItem.getDetailList() == null || groupItem.getDetailList().size() == 0) {
                groupHolder.foldText.setBackgroundDrawable(null);
            }
            else {
                groupHolder.foldText.setBackgroundDrawable((mContext.getResources().getDrawable(R.drawable.arrow_right)));
            }

            if (!groupItem.isFold()) {
                // Indexing childItems by detail position depends on the resize steps above, which
                // leave at least as many child rows as details for an unfolded record.
                for (int i = 0; i < groupItem.getDetailList().size(); i++) {
                    PayItemDetail ci = groupItem.getDetailList().get(i);
                    groupHolder.childItems.get(i).holder.icon.setImageResource(R.drawable.diagnosis_icon);

                    groupHolder.childItems.get(i).holder.itemName.setText(ci.getItemName());

                    groupHolder.childItems.get(i).holder.itemNorms.setText(ci.getItemSpec());
                    // The spec is trimmed first, so a spec of only spaces also hides its
                    // container.
                    int visible = StringUtils.isEmpty(ci.getItemSpec().trim()) ? View.GONE : View.VISIBLE;
                    groupHolder.childItems.get(i).holder.normsContainer.setVisibility(visible);

                    groupHolder.childItems.get(i).holder.priceContent.setText((ci.getItemCharges()));

                    // The unit price is shown with the 元 suffix, while the charges value above is
                    // shown as given.
                    groupHolder.childItems.get(i).holder.itemCharge.setText(ci.getItemPrice() + "元");

                    groupHolder.childItems.get(i).holder.itemAmount.setText(ci.getItemAmount());
                }
                if (groupItem.getDetailList() != null && groupItem.getDetailList().size() != 0) {
                    groupHolder.foldText.setBackgroundDrawable((mContext.getResources().getDrawable(R.drawable.arrow_down_has_schedule)));
                }

            }

            // Appending "" turns the total, whatever its type, into text for the view.
            groupHolder.totalFee.setText(groupItem.getTotalFee() + "");
        }
        return convertView;
    }

    /**
     * Holds the group card's views plus the list of child rows currently attached to its
     * groupLayout; that list starts empty and is resized by getView.
     */
    public class GroupViewHolder {
        public LinearLayout groupLayout;
        public TextView prenoContent;
        public TextView receiptNo;
        public TextView receiptNoText;
        public TextView hospitalName;
        public TextView doctorName;
        public TextView departmentName;
        public TextView diagnosisTime;
        public TextView patientName;
        public TextView totalFee;
        public TextView payButton;
        public RelativeLayout foldLayout;
        public TextView foldText;
        public TextView payedHint;
        public List<ChildItem> childItems;

        public GroupViewHolder() {
            childItems = new ArrayList<ChildItem>();
        }
    }

    /**
     * Looks up every group-card view once per inflation of view_item_pay_lv, so later binds only
     * read the holder fields.
     */
    public void InjectView_VH_Group(View convertView, GroupViewHolder groupHolder) {
        groupHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_ll);
        groupHolder.prenoContent = (TextView) convertView.findViewById(R.id.preno_content_tv);
        groupHolder.receiptNo = (TextView) convertView.findViewById(R.id.preno_receipt_no);
        groupHolder.receiptNoText = (TextView) convertView.findViewById(R.id.preno_receipt_no_tv);
        groupHolder.hospitalName = (TextView) convertView.findViewById(R.id.hosname_title_tv);
        groupHolder.doctorName = (TextView) convertView.findViewById(R.id.doc_tv);
        groupHolder.departmentName = (TextView) convertView.findViewById(R.id.depname_tv);
        groupHolder.diagnosisTime = (TextView) convertView.findViewById(R.id.digtime_tv);
        groupHolder.patientName = (TextView) convertView.findViewById(R.id.patient_tv);
        groupHolder.totalFee = (TextView) convertView.findViewById(R.id.total_content_tv);
        groupHolder.payButton = (TextView) convertView.findViewById(R.id.paybutton_tv);
        groupHolder.foldText = (TextView) convertView.findViewById(R.id.fold_tv);
        groupHolder.foldLayout = (RelativeLayout) convertView.findViewById(R.id.fold_rl);
        groupHolder.payedHint = (TextView) convertView.findViewById(R.id.payedhint_tv);
    }

    /**
     * Pairs an inflated child view with its holder; its index in childItems matches the index of
     * the detail it displays.
     */
    public class ChildItem {
        View itemView;
        ChildViewHolder holder;

        ChildItem(View itemView, ChildViewHolder holder) {
            this.itemView = itemView;
            this.holder = holder;
        }
    }

    public class ChildViewHolder {
        public ImageView icon;
        public TextView itemName;
        public TextView itemNorms;
        public LinearLayout normsContainer;
        public TextView priceContent;
        public TextView itemCharge;
        public TextView itemAmount;
    }

    /**
     * Fills a child holder from one inflated view_item_pay_child layout.
     */
    public void InjectView_VH_Child(View convertView, ChildViewHolder childHolder) {
        childHolder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
        childHolder.itemName = (TextView) convertView.findViewById(R.id.item_name_tv);
        childHolder.itemNorms = (TextView) convertView.findViewById(R.id.item_norms_tv);
        childHolder.normsContainer = (LinearLayout) convertView.findViewById(R.id.item_norms_ll);
        childHolder.itemCharge = (TextView) convertView.findViewById(R.id.item_charge_tv);
        childHolder.priceContent = (TextView) convertView.findViewById(R.id.price_content_tv);
        childHolder.itemAmount = (TextView) convertView.findViewById(R.id.item_mount_tv);
    }

    /**
     * Bound to one record; clicking toggles that record's fold state.
     */
    public class FoldClickListener implements View.OnClickListener {
        PayCostDetailForDisplay item;

        public FoldClickListener(PayCostDetailForDisplay item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (!isLoading()) {
                // The fold flag lives on the data object, so a full refresh makes getView add or
                // remove child rows for it.
                item.setFold(!item.isFold());
                PaywillQueryAdapter.this.notifyDataSetChanged();
            }
        }

    }

    /**
     * Only the child list of the last bound holder is cleared, then a garbage collection is
     * requested.
     */
    public void destroy() {
        if (groupHolder != null && groupHolder.childItems != null && groupHolder.childItems.size() > 0) {
            groupHolder.childItems.clear();

            System.gc();
        }
    }

    public void setPayBL(PayOperationListener payBL) {
        this.payBL = payBL;
    }

    public PayOperationListener getPayBL() {
        return payBL;
    }

    /**
     * Implemented by the host to handle a pay tap; it receives the tapped button and the list
     * position of its record.
     */
    public interface PayOperationListener {
        /**
         * @param btn the pay button
         * @param position the position of ListView
         */
        public void onPayClick(View btn, int position);
    }

}
