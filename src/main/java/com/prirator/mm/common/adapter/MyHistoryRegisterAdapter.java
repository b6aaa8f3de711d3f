/*
 * Lists the user's registrations and appointments in one reusable row layout. getView first resets
 * the row by hiding the fee, button, reminder and top-status views. It then fills doctor,
 * department, hospital, time, fee and patient from the Reservation, and typeId chooses between
 * showing a visit number and an appointment verification code. The status field picks one of three
 * order-status texts or hides the label. Tapping the main row area hands the reservation to the
 * listener set by setOnReservationOrRegClickListener.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 我的挂号适配器
 */
public class MyHistoryRegisterAdapter extends BaseAdapter {

    private List<Reservation> mReservationArray;
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    /**
     * May stay null, in which case taps on the row area do nothing.
     */
    private OnReservationOrRegClickListener onReservationOrRegClickListener;
    /**
     * Handed to each new row holder; the adapter itself makes no calls on it.
     */
    private HosRepository mDbEvent;

    public MyHistoryRegisterAdapter(Context context, HosRepository dbEvent) {
        this.mContext = context;
        this.mDbEvent = dbEvent;
        mBitmapUtils = BitmapHelper.createBitmapCacheWithSize(context, R.drawable.bg_doctor_default);
    }

    public void setReservationArray(List<Reservation> mReservationArray) {
        this.mReservationArray = mReservationArray;
    }

    /**
     * Returns the same list the adapter reads, so changes to it show in rows once the list is
     * refreshed.
     */
    public List<Reservation> getReservationArray() {
        return mReservationArray;
    }

    @Override
    public int getCount() {
        return mReservationArray != null ? mReservationArray.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; rows read mReservationArray directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RegisterViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_my_register, null);
            // The holder gets the context and repository at creation, and its annotated fields are
            // then filled by injection against the inflated row.
            holder = new RegisterViewHolder(mContext, mDbEvent);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (RegisterViewHolder) convertView.getTag();
        }

        // 隐藏额外信息
        holder.hideExtraInfo();
        // 隐藏顶部横线和状态文字
        holder.hideTopDividers();
        // 设置预约挂号信息点击页面跳转
        holder.regOrReservationLayout.setVisibility(View.VISIBLE);
        // The handler is replaced on every bind and reads the list by position at tap time, so it
        // reports whatever reservation sits at that position when tapped.
        holder.regOrReservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReservationOrRegClickListener != null) {
                    onReservationOrRegClickListener.onReservationClick(mReservationArray.get(position));
                }
            }
        });

        Reservation registerOrder = mReservationArray.get(position);
        // The holder keeps the reservation for this row, and it is overwritten each time the row
        // is rebound.
        holder.setReservation(registerOrder);
        String expertName = registerOrder.getExpertName();
        //接口可能没有返回该字段，设置默认值：普通门诊
        expertName = TextUtils.isEmpty(expertName) ? "普通门诊" : expertName;
        holder.doctorName.setText(expertName);
        holder.departmentName.setText(registerOrder.getDepartmentName());
        holder.hospitalName.setText(registerOrder.getHospitalName());
        // DateUtil combines the clinic date with seeTime into the visiting-time text.
        holder.visitingTime.setText(DateUtil.formatDateWithPeriod(registerOrder.getClinicDate(), registerOrder.getSeeTime()));
        // 显示具体序号以医院为准
        holder.registerNoHint.setText("具体序号以医院为准");
        // 挂号费
        holder.registerFee.setText(registerOrder.getTotalFee());
        // typeId为1时为挂号，否则为预约
        if (registerOrder.getTypeId().equals("1")) {
            // 显示就诊号
            holder.showRegisterNo(registerOrder.getRegisterNo());
        } else {
            // 显示预约验证码
            holder.showVerifyCode(registerOrder.getVerifyCode());
        }
        // 就诊人
        holder.patientName.setText(registerOrder.getName());
        // The image is loaded on every bind, so a recycled row's ImageView shows the doctor of its
        // new position.
        mBitmapUtils.display(holder.doctorImage, registerOrder.getImgUrl());
        // 设置挂号订单状态
        // status :[0:已违约,1:已取消,2:已就诊]
        switch (registerOrder.getStatus()) {
            // Example: status "1" shows the cancelled text, while any value outside "0", "1" and
            // "2", such as "3", hides the label.
            case "0":
                // 已违约
                holder.showMissed();
                break;
            case "1":
                // 已取消
                holder.showCancelled();
                break;
            case "2":
                // 已就诊
                holder.showVisited();
                break;
            // Hiding here matters because a recycled row may still show the status of an earlier
            // order.
            default:
                // 其他状态不显示信息
                holder.hideOrderStatus();
                break;
        }

        return convertView;
    }

    public void setOnReservationOrRegClickListener(OnReservationOrRegClickListener onReservationOrRegClickListener) {
        this.onReservationOrRegClickListener = onReservationOrRegClickListener;
    }

    /**
     * Holder whose fields are filled by xUtils injection from the ids on each annotation; its show
     * and hide methods keep each label's visibility and text in step.
     */
    public static class RegisterViewHolder {

        @ViewInject(R.id.iv_doctor_img)
        private ImageView doctorImage;

        @ViewInject(R.id.tv_top_status)
        private TextView topStatus;

        @ViewInject(R.id.tv_doctor_name)
        private TextView doctorName;

        @ViewInject(R.id.tv_department_name)
        private TextView departmentName;

        @ViewInject(R.id.tv_hospital_name)
        private TextView hospitalName;

        @ViewInject(R.id.tv_register_fee)
        private TextView registerFee;

        @ViewInject(R.id.tv_register_no)
        private TextView registerNoHint;

        @ViewInject(R.id.v_divider_line_1)
        private View topDivider;

        @ViewInject(R.id.divider_line_1)
        private View divider;

        @ViewInject(R.id.tv_visiting_time)
        private TextView visitingTime;

        @ViewInject(R.id.tv_register_fee_label)
        private TextView registerFeeLabel;

        @ViewInject(R.id.tv_reminder)
        private TextView reminder;

        @ViewInject(R.id.tv_btn)
        private TextView actionButton;

        @ViewInject(R.id.tv_order_status)
        private TextView orderStatus;

        @ViewInject(R.id.tv_diagnose_code_label)
        private TextView diagnoseCodeLabel;

        @ViewInject(R.id.tv_diagnose_code)
        private TextView diagnoseCode;

        @ViewInject(R.id.tv_patient_name)
        private TextView patientName;

        @ViewInject(R.id.rl_reg_or_reservation)
        private RelativeLayout regOrReservationLayout;

        /**
         * Reservation bound to this row, replaced on every getView through setReservation.
         */
        private Reservation reservation;
        private Context context;
        private HosRepository dbEventListener;

        public RegisterViewHolder(Context context, HosRepository dbEventListener) {
            this.context = context;
            this.dbEventListener = dbEventListener;
        }

        public void setReservation(Reservation registerOrder) {
            this.reservation = registerOrder;
        }

        /**
         * getView calls this on every bind, so the top divider and top status text never show in
         * this list.
         */
        public void hideTopDividers() {
            topDivider.setVisibility(View.GONE);
            topStatus.setVisibility(View.GONE);
        }

        /**
         * Called on every bind, so the fee label and the fee value stay hidden even though getView
         * sets the fee text afterwards.
         */
        public void hideExtraInfo() {
            registerFeeLabel.setVisibility(View.GONE);
            registerFee.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            reminder.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        public void hideOrderStatus() {
            orderStatus.setVisibility(View.GONE);
        }

        public void showVisited() {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText("已就诊");
        }

        public void showCancelled() {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText("已取消");
        }

        public void showMissed() {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText("已违约");
        }

        public void hideDiagnoseCode() {
            diagnoseCodeLabel.setVisibility(View.GONE);
            diagnoseCode.setVisibility(View.GONE);
        }

        /**
         * An empty code hides both label and value, so a recycled row does not keep an earlier
         * code. Otherwise the label reads appointment verification code.
         */
        public void showVerifyCode(String verifyCode) {
            if (!StringUtils.isEmpty(verifyCode)) {
                diagnoseCodeLabel.setVisibility(View.VISIBLE);
                diagnoseCode.setVisibility(View.VISIBLE);
                diagnoseCodeLabel.setText("预约验证码");
                diagnoseCode.setText(verifyCode);
            } else {
                hideDiagnoseCode();
            }
        }

        /**
         * Works like showVerifyCode but labels the value as the visit number; getView routes here
         * when typeId is "1".
         */
        public void showRegisterNo(String registerNo) {
            if (!StringUtils.isEmpty(registerNo)) {
                diagnoseCodeLabel.setVisibility(View.VISIBLE);
                diagnoseCode.setVisibility(View.VISIBLE);
                diagnoseCodeLabel.setText("就诊号");
                diagnoseCode.setText(registerNo);
            } else {
                hideDiagnoseCode();
            }
        }

    }

    /**
     * Receives the reservation of the row whose registration area was tapped.
     */
    public interface OnReservationOrRegClickListener {
        void onReservationClick(Reservation reservation);
    }
}
