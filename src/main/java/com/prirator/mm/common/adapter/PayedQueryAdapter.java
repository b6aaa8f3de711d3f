/*
 * Binds a list of paid cost records to ListView rows. Each row is a group header with a
 * collapsible set of item lines stacked in a LinearLayout. getView reuses a recycled row's
 * GroupViewHolder and adds or removes child rows so their count matches the record's detail list
 * when it is expanded, or removes them all when it is folded, and then fills in the texts. Tapping
 * a row's fold area flips the record's fold flag and calls notifyDataSetChanged, which runs
 * getView again; the flip is skipped while the hosting activity reports a request in progress. The
 * vh_group field holds whichever holder getView touched last, and destroy clears only that
 * holder's child rows.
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

public class PayedQueryAdapter extends BaseAdapter {
    private List<PayCostDetailForDisplay> payedList;

    /**
     * Holder of the row most recently bound in getView; it is overwritten on every call, so
     * between calls it points at one row only.
     */
    private GroupViewHolder vh_group;

    private LayoutInflater inflater;

    private Context mContext;

    public PayedQueryAdapter(Context context, List<PayCostDetailForDisplay> payedList) {
        this.mContext = context;
        setListData(payedList);
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Asks the hosting PayQueryCostResultActivity whether a request is running; if the context is
     * some other type the cast throws, the exception is swallowed and false is returned, so
     * folding is then never blocked.
     */
    private boolean isLoading() {
        boolean result = false;
        try {
            result = ((PayQueryCostResultActivity) mContext).isRequesting();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Stores the list reference as given; a null list makes getCount return 0, so getView is not
     * called.
     */
    public void setListData(List<PayCostDetailForDisplay> listData) {
        this.payedList = listData;
    }

    public List<PayCostDetailForDisplay> getListData() {
        return payedList;
    }

    @Override
    public int getCount() {
        return getListData() == null ? 0 : getListData().size();
    }

    @Override
    public Object getItem(int position) {
        // The null check goes through getListData but the element is read from the field; both are
        // the same reference.
        return getListData() == null ? null : payedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getListData() == null ? -1 : position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // display is read before any null check, so an element must exist at this position; the
        // later display != null check does not guard the row-count code above it.
        final PayCostDetailForDisplay display = payedList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_pay_lv, null);
            vh_group = new GroupViewHolder();
            InjectView_VH_Group(convertView, vh_group);

            // A freshly inflated row gets one child view per detail only when the record is
            // expanded; a folded record starts with none, and the recycle branch adds them once
            // the record is expanded.
            if (!display.isFold()) {
                for (PayItemDetail item : display.getDetailList()) {
                    View _childView = inflater.inflate(R.layout.view_item_pay_child, null);
                    ChildViewHolder childHolder = new ChildViewHolder();
                    InjectView_VH_Child(_childView, childHolder);

                    ChildRow row = new ChildRow(_childView, childHolder);
                    vh_group.childRows.add(row);
                    vh_group.container.addView(_childView);
                }
            }
            convertView.setTag(vh_group);
        } else {
            vh_group = (GroupViewHolder) convertView.getTag();
            // 相差条目数

            int diff = display.getDetailList().size() - vh_group.childRows.size();
            if (!display.isFold()) {// 如果是展开的
                if (diff > 0) {// 如果子项条目数 大于视图数
                    for (int j = 0; j < diff; j++) {
                        View _childView = inflater.inflate(R.layout.view_item_pay_child, null);
                        ChildViewHolder _holder = new ChildViewHolder();
                        InjectView_VH_Child(_childView, _holder);

                        ChildRow _row = new ChildRow(_childView, _holder);
                        vh_group.childRows.add(_row);
                        vh_group.container.addView(_childView);
                    }
                } else if (diff < 0) {// 如果子项条目数 小于视图数
                    // Trims from the end down to the detail count: with 3 details and 5 rows, j
                    // runs 4 then 3, removing container children 5 and 4 and rows 4 and 3. Row j
                    // is taken to sit at container index j+1, one past a first container child
                    // that is never removed, and a row is dropped from childRows only when its
                    // view is found.
                    for (int j = vh_group.childRows.size() - 1; j > display.getDetailList().size() - 1; j--) {
                        if (vh_group.container.getChildAt(j + 1) != null) {
                            vh_group.container.removeViewAt(j + 1);
                            vh_group.childRows.remove(j);
                        }
                    }
                }
            } else {
                // Folded: every child row is removed the same way, leaving only the container's
                // first child.
                for (int j = vh_group.childRows.size() - 1; j >= 0; j--) {
                    if (vh_group.container.getChildAt(j + 1) != null) {
                        vh_group.container.removeViewAt(j + 1);
                        vh_group.childRows.remove(j);
                    }
                }
            }
        }
        if (display != null) {
            // 组文本
            vh_group.prenoText.setText("(" + display.getPreNo() + ")");
            if (StringUtils.isEmpty(display.getInvoiceNo())) {// 单号显示控制
                vh_group.receiptNoLabel.setVisibility(View.GONE);
                vh_group.receiptNo.setVisibility(View.GONE);
            } else {
                vh_group.receiptNoLabel.setVisibility(View.VISIBLE);
                vh_group.receiptNo.setVisibility(View.VISIBLE);
                vh_group.receiptNo.setText(display.getInvoiceNo());
            }
            // 非组文本
            vh_group.hospitalName.setText(display.getHospitalName());
            vh_group.doctorName.setText(display.getExpertName());
            vh_group.departmentName.setText(display.getDepartmentName());
            // Only the text before the first space of the transaction date is shown, so a date
            // followed by a time shows just the date part.
            if (!Validator.isEmpty(display.getTransDate())) {
                String aDate = display.getTransDate();
                String[] aDate2 = aDate.split(" ");
                vh_group.visitTime.setText(aDate2[0]);
            } else {
                vh_group.visitTime.setText("");
            }
            vh_group.patientName.setText(display.getPatientName());
            // 折叠按钮
            vh_group.foldLayout.setOnClickListener(new FoldClickListener(display));
            // Records without details get no arrow at all; those with details get the right arrow
            // here, which the expanded branch below replaces with the down arrow.
            if (display.getDetailList() == null || display.getDetailList().size() == 0) {
                vh_group.foldText.setBackgroundDrawable(null);
            } else {
                vh_group.foldText.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.arrow_right));
            }
            // Relies on childRows holding at least as many entries as there are details, which the
            // add and remove code above ensures for expanded records; detail i is shown in
            // childRows entry i.
            if (!display.isFold()) {// 子项
                for (int i = 0; i < display.getDetailList().size(); i++) {
                    PayItemDetail item = display.getDetailList().get(i);
                    vh_group.childRows.get(i).holder.icon.setImageResource(R.drawable.diagnosis_icon);
                    vh_group.childRows.get(i).holder.itemName.setText(item.getItemName());
                    vh_group.childRows.get(i).holder.itemSpec.setText(item.getItemSpec());
                    // 规格根据条件不显示
                    int isSpecVisible = StringUtils.isEmpty(item.getItemSpec().trim()) ? View.GONE
                            : View.VISIBLE;
                    vh_group.childRows.get(i).holder.itemSpec.setVisibility(isSpecVisible);
                    vh_group.childRows.get(i).holder.itemCharges.setText(item.getItemCharges());
                    vh_group.childRows.get(i).holder.itemPrice.setText(item.getItemPrice() + "元");
                    vh_group.childRows.get(i).holder.itemAmount.setText(item.getItemAmount());
                }
                vh_group.foldText.setBackgroundDrawable(mContext.getResources().getDrawable(
                        com.prirator.medical.R.drawable.arrow_down_has_schedule));
            }
            vh_group.totalFee.setText("" + display.getTotalFee());
            // Rows in this adapter are always shown as paid: the pay button is hidden and the paid
            // hint is shown.
            vh_group.payButton.setVisibility(View.GONE);
            vh_group.payedHint.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the record of the row it was created for; a new listener is attached on every bind, so
     * a recycled row's fold area always toggles its current record.
     */
    public class FoldClickListener implements View.OnClickListener {
        PayCostDetailForDisplay display;

        public FoldClickListener(PayCostDetailForDisplay display) {
            this.display = display;
        }

        @Override
        public void onClick(View v) {
            if (!isLoading()) {
                display.setFold(!display.isFold());
                // Rebinding through notifyDataSetChanged is what makes getView add or remove the
                // child views for the new fold state.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the group views in a view_item_pay_lv row; the ids must exist in that layout or the
     * fields stay null.
     */
    public void InjectView_VH_Group(View view, GroupViewHolder holder) {
        holder.container = (LinearLayout) view.findViewById(R.id.group_ll);
        holder.prenoText = (TextView) view.findViewById(R.id.preno_content_tv);
        holder.receiptNoLabel = (TextView) view.findViewById(R.id.preno_receipt_no);
        holder.receiptNo = (TextView) view.findViewById(R.id.preno_receipt_no_tv);
        holder.hospitalName = (TextView) view.findViewById(R.id.hosname_title_tv);
        holder.doctorName = (TextView) view.findViewById(R.id.doc_tv);
        holder.departmentName = (TextView) view.findViewById(R.id.depname_tv);
        holder.visitTime = (TextView) view.findViewById(R.id.digtime_tv);
        holder.patientName = (TextView) view.findViewById(R.id.patient_tv);
        holder.totalFee = (TextView) view.findViewById(R.id.total_content_tv);
        holder.payButton = (TextView) view.findViewById(R.id.paybutton_tv);
        holder.foldText = (TextView) view.findViewById(R.id.fold_tv);
        holder.foldLayout = (RelativeLayout) view.findViewById(R.id.fold_rl);
        holder.payedHint = (TextView) view.findViewById(R.id.payedhint_tv);
    }

    public void InjectView_VH_Child(View view, ChildViewHolder holder) {
        holder.icon = (ImageView) view.findViewById(R.id.icon_img);
        holder.itemName = (TextView) view.findViewById(R.id.item_name_tv);
        holder.itemSpec = (TextView) view.findViewById(R.id.item_norms_tv);
        holder.itemPrice = (TextView) view.findViewById(R.id.item_charge_tv);
        holder.itemCharges = (TextView) view.findViewById(R.id.price_content_tv);
        holder.itemAmount = (TextView) view.findViewById(R.id.item_mount_tv);
        holder.specLayout = (LinearLayout) view.findViewById(R.id.item_norms_ll);
    }

    /**
     * Pairs an inflated child view with its holder so that rows are appended or dropped together.
     */
    public class ChildRow {
        View view;

        ChildViewHolder holder;

        ChildRow(View view, ChildViewHolder holder) {
            this.view = view;
            this.holder = holder;
        }
    }

    // holder
    public class GroupViewHolder {
        public LinearLayout container; // 放置匡算项的容器

        public TextView prenoText; // 就诊条目

        public TextView receiptNoLabel;

        public TextView receiptNo;

        public TextView hospitalName; // 组 - 医院名字

        public TextView doctorName; // 组 - 医生名字

        public TextView departmentName; // 组 - 科室名字

        public TextView visitTime; // 组 - 就诊时间

        public TextView patientName; // 组 - 病患名字

        public TextView totalFee; // 总费用

        public TextView payButton; // 支付按钮

        public RelativeLayout foldLayout;

        public TextView foldText; // 折叠

        public TextView payedHint;// 已支付提示

        /**
         * One entry per child view currently added to container, kept in the same order.
         */
        public List<ChildRow> childRows = new ArrayList<ChildRow>();
    }

    public class ChildViewHolder {
        public ImageView icon; // 图标

        public TextView itemName; // 匡费项目 - 检查项目名称

        public TextView itemSpec; // 匡费项目 - 规格

        public TextView itemCharges; // 匡费项目 - 单位

        public TextView itemPrice; // 匡费项目 - 价格

        public TextView itemAmount; // 匡费项目 - 数量

        public LinearLayout specLayout; // 匡费项目 - 规格布局
    }

    /**
     * Clears the child rows of the holder last bound in getView only; holders of other rows keep
     * theirs.
     */
    public void destroy() {
        if (vh_group != null && vh_group.childRows != null && vh_group.childRows.size() > 0) {
            vh_group.childRows.clear();
            System.gc();
        }
    }
}
