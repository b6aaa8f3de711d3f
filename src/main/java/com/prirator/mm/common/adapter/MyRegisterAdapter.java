/*
 * Renders "my registrations" rows of two kinds chosen by type id: "1" for first-visit records and
 * "2" for appointments; any other id leaves a recycled row as it was. The holder offers show and
 * hide helpers that toggle visibility and button styling. Each init method resets the views it
 * depends on before choosing a state, because rows are reused. For appointments, the tip colour
 * comes from the tip type and from whether the clinic date is today. The action area shows a pay
 * button, an unregister button or a reminder text, depending on payment status, hospital
 * online-payment support and the cancel flag. Button clicks reach the ReservationCallback only
 * while isLoading is false.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.CircleImageView;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 我的挂号界面的适配器
 */
public class MyRegisterAdapter extends BaseAdapter {


    /**
     * Its fields are filled by ViewUtils.inject from the row layout, and its helpers only change
     * visibility, text and styling. A caller rebinding a recycled row must therefore set every
     * view it relies on again.
     */
    static public class ReservationViewHolder {
        private Context context;
        private HosRepository dbEvent;

        @ViewInject(R.id.tv_top_status)
        private TextView topStatusText;

        @ViewInject(R.id.iv_doctor_img)
        private CircleImageView doctorImage; // 医生头像

        @ViewInject(R.id.tv_doctor_name)
        private TextView doctorNameText;

        @ViewInject(R.id.tv_department_name)
        private TextView departmentNameText;

        @ViewInject(R.id.tv_hospital_name)
        private TextView hospitalNameText;

        @ViewInject(R.id.tv_register_fee)
        private TextView registerFeeText;

        @ViewInject(R.id.tv_visiting_time)
        private TextView visitingTimeText;

        @ViewInject(R.id.tv_register_fee_label)
        private TextView registerFeeLabel;

        @ViewInject(R.id.tv_reminder)
        private TextView reminderText;

        @ViewInject(R.id.tv_btn)
        private TextView actionButton;

        @ViewInject(R.id.tv_order_status)
        private TextView orderStatusText;

        @ViewInject(R.id.tv_diagnose_code_label)
        private TextView diagnoseCodeLabel;

        @ViewInject(R.id.tv_diagnose_code)
        private TextView diagnoseCodeText;

        @ViewInject(R.id.tv_patient_name)
        private TextView patientNameText;

        @ViewInject(R.id.v_divider_line_1)
        private View topDivider;

        @ViewInject(R.id.divider_line_1)
        private View dividerLine1;

        public ReservationViewHolder(Context context, HosRepository dbEvent) {
            this.context = context;
            this.dbEvent = dbEvent;
        }

        /**
         * 设置顶部状态
         */
        public void setTips(Spanned tips, int backgroundColor) {
            // The background argument is a colour resource id, not a colour value: a red tip gets
            // white text and any other id gets dark text. This also makes the status and divider
            // visible, so callers that want the divider hidden change it after this call.
            topStatusText.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
            topStatusText.setText(tips);
            if (backgroundColor == R.color.tips_color_red) {
                topStatusText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                topStatusText.setTextColor(context.getResources().getColor(R.color.dark_tx_color));
            }
            topStatusText.setBackgroundColor(context.getResources().getColor(backgroundColor));
        }

        /**
         * Hides exactly the set of views that showRegisterViews makes visible again; first-visit
         * rows use this so that no fee, button or reminder appears.
         */
        public void hideRegisterViews() {
            registerFeeLabel.setVisibility(View.GONE);
            registerFeeText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            reminderText.setVisibility(View.GONE);
            dividerLine1.setVisibility(View.GONE);
        }

        public void showRegisterViews() {
            registerFeeLabel.setVisibility(View.VISIBLE);
            registerFeeText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            reminderText.setVisibility(View.VISIBLE);
            dividerLine1.setVisibility(View.VISIBLE);
        }

        /**
         * 显示“缴费”按钮
         */
        public void showPayButton() {
            // Pay and unregister share this one button view, so background, text colour, text and
            // clickability are all set again; the click listener is attached separately by the
            // adapter.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.selector_pay_btn_bg);
            int color = context.getResources().getColor(R.color.white);
            actionButton.setTextColor(color);
            String btnText = context.getResources().getString(R.string.my_register_btn_payment);
            actionButton.setText(btnText);
            actionButton.setClickable(true);
        }

        /**
         * 显示“退号"按钮
         */
        public void showUnregisterButton() {
            // Same button as the pay button, restyled; the adapter replaces its listener so a
            // recycled row does not keep the pay action.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.selector_blue_btn_bg);
            int color = context.getResources().getColor(R.color.white);
            actionButton.setTextColor(color);
            String btnText = context.getResources().getString(R.string.my_register_btn_unregister);
            actionButton.setText(btnText);
            actionButton.setClickable(true);
        }

        /**
         * 隐藏操作按钮
         */
        public void hideActionButton() {
            actionButton.setVisibility(View.GONE);
        }

        public void hideReminder() {
            reminderText.setVisibility(View.GONE);
        }

        /**
         * 显示不能退号的提示
         */
        public void showOutdatedReminder() {
            // Only sets text and colour; visibility comes from an earlier showRegisterViews call.
            String reminderContent = context.getResources().getString(R.string.unregister_outdate);
            int color = context.getResources().getColor(R.color.red_tx_color);
            reminderText.setTextColor(color);
            reminderText.setText(reminderContent);
        }

        /**
         * 该医院不支持支付功能
         */
        public void showPaymentUnsupported() {
            // Like the outdated reminder, this relies on showRegisterViews having made the
            // reminder visible.
            String reminderContent = context.getResources().getString(R.string.payment_unsupported);
            int color = context.getResources().getColor(R.color.blue_tx_color);
            reminderText.setTextColor(color);
            reminderText.setText(reminderContent);
        }

        /**
         * 显示缴费的最迟时间
         */
        public void showPaymentReminder(String fetchTime) {
            int color = context.getResources().getColor(R.color.red_tx_color);
            reminderText.setTextColor(color);

            String reminderTemplate = context.getResources().getString(R.string.payment_datetime_reminder);
            // The resource template is formatted with fetchTime as its only argument.
            String reminderContent = String.format(reminderTemplate, fetchTime);
            reminderText.setText(reminderContent);
        }

        public void hideOrderStatus() {
            orderStatusText.setVisibility(View.GONE);
        }

        /**
         * 显示诊断码
         */
        public void setDiagnoseCode(String label, String code) {
            // Both label and code must be non-empty; if either is missing, both views are hidden
            // together so a label never shows without its value.
            if (StringUtils.isEmpty(code) || StringUtils.isEmpty(label)) {
                diagnoseCodeText.setVisibility(View.GONE);
                diagnoseCodeLabel.setVisibility(View.GONE);
            } else {
                diagnoseCodeText.setText(code);
                diagnoseCodeLabel.setText(label);
                diagnoseCodeText.setVisibility(View.VISIBLE);
                diagnoseCodeLabel.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 显示预约验证码
         */
        public void showVerifyCode(String verifyCode) {
            // Unlike setDiagnoseCode, both views are always made visible, even when the verify
            // code is empty.
            diagnoseCodeText.setVisibility(View.VISIBLE);
            diagnoseCodeLabel.setVisibility(View.VISIBLE);
            diagnoseCodeLabel.setText("预约验证码");
            diagnoseCodeText.setText(verifyCode);
        }
    }

    private BitmapUtils mBitmapUtils;
    private Context mContext;
    private List<Reservation> mReservationArray;
    private HosRepository mDbEvent;
    private ScheduleService mLogicEvent;

    // 加载中时不允许用户再次点击退号或者缴费按钮
    private boolean isLoading = true;

    /**
     * isLoading starts as true, so both buttons do nothing until the caller sets it to false. The
     * click handlers read the flag when clicked, not when the row is bound.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }
        
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Receives pay and unregister requests; set once in the constructor.
     */
    private ReservationCallback mCallback = null;

    public static interface ReservationCallback {
        public void onUnregister(Reservation reservation);

        public void pay(Reservation reservation);
    }

    public MyRegisterAdapter(Context context, HosRepository dbEvent, ScheduleService logicEvent,
            ReservationCallback reservationCallback) {
        mContext = context;
        mDbEvent = dbEvent;
        mLogicEvent = logicEvent;
        // The bitmap cache is shared by all rows, with bg_doctor_default passed as the placeholder
        // drawable.
        mBitmapUtils = BitmapHelper.createBitmapCacheWithSize(mContext, R.drawable.bg_doctor_default);
        mCallback = reservationCallback;
    }

    /**
     * Keeps the caller's list by reference; the caller must call notifyDataSetChanged after
     * replacing it.
     */
    public void setReservationArray(List<Reservation> list) {
        mReservationArray = list;
    }

    public List<Reservation> getReservationArray() {
        return mReservationArray;
    }

    @Override
    public int getCount() {
        return mReservationArray == null ? 0 : mReservationArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0, so rows read mReservationArray
        // directly instead of going through these.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReservationViewHolder holder = null;
        // A recycled view without a holder tag is treated like no view at all and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_my_register, null);
            holder = new ReservationViewHolder(mContext, mDbEvent);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReservationViewHolder)convertView.getTag();
        }

        final Reservation reservation = mReservationArray.get(position);
        // Case "1" builds a first-visit row and "2" an appointment row; any other id skips
        // binding, and the recycled row keeps its old content.
        switch (reservation.getTypeId()) {
            case "1":
                initDiagnoseView(holder, reservation);
                break;
            case "2":
                initReservationView(holder, reservation);
        }

        return convertView;
    }

    /**
     * 初始化初诊
     */
    private void initDiagnoseView(ReservationViewHolder holder, Reservation reservation) {
        // A null entry leaves the row unbound.
        if (reservation != null) {
            // 图片
            mBitmapUtils.display(holder.doctorImage, reservation.getImgUrl());
            // 医生姓名
            String doctorName = reservation.getExpertName();
            holder.doctorNameText.setText(TextUtils.isEmpty(doctorName) ? "普通门诊" : doctorName);
            // 科室
            holder.departmentNameText.setText(reservation.getDepartmentName());
            // 医院
            holder.hospitalNameText.setText(reservation.getHospitalName());
            // 就诊时间
            String clinicDate = DateUtil.formatDateWithPeriod(reservation.getClinicDate(), reservation.getSeeTime());
            holder.visitingTimeText.setText(clinicDate);
            // 挂号费
            holder.registerFeeText.setText(reservation.getTotalFee() + "元");
            // 初诊号
            holder.setDiagnoseCode("就诊号", reservation.getRegisterNo());

            // 就诊人姓名
            holder.patientNameText.setText(reservation.getName());

            // 获取tips内容(是否为重要提示)
            String tips = "";
            int colorValue = 0;
            // Only the first tip and its first content are read. A missing or empty list throws,
            // leaving tips as "" and the background yellow. For example, tip type "12" gives red,
            // and any other type gives yellow.
            try {
                tips = reservation.getTips().get(0).getContents().get(0).getContent();
                if ("12".equals(reservation.getTips().get(0).getTipType())) {
                    colorValue = R.color.tips_color_red;
                } else {
                    colorValue = R.color.tips_color_yellow;
                }
            } catch (Exception e) {
                colorValue = R.color.tips_color_yellow;
                Log.e("MyRegisterAdapter", "tips error");
            }

            // 设置TIPS
            holder.setTips(Html.fromHtml(tips), colorValue);

            // setTips has just made the divider visible; INVISIBLE hides it but keeps its space.
            holder.topDivider.setVisibility(View.INVISIBLE);
            // 隐藏就诊时间最右边的按钮和提示信息
            holder.hideRegisterViews();
            // The order matters: hideRegisterViews runs after setTips, so a recycled appointment
            // row loses its fee, button and reminder.
            holder.hideOrderStatus();
        }
    }

    /**
     * 初始化预约
     */
    private void initReservationView(ReservationViewHolder holder, final Reservation reservation) {
        // 图片
        mBitmapUtils.display(holder.doctorImage, reservation.getImgUrl());
        // 医生姓名
        String doctorName = reservation.getExpertName();
        holder.doctorNameText.setText(TextUtils.isEmpty(doctorName) ? "普通门诊" : doctorName);
        // 科室
        holder.departmentNameText.setText(reservation.getDepartmentName());
        // 医院
        holder.hospitalNameText.setText(reservation.getHospitalName());
        // 就诊时间
        String clinicDate = DateUtil.formatDateWithPeriod(reservation.getClinicDate(), reservation.getSeeTime());
        holder.visitingTimeText.setText(clinicDate);
        // 挂号费
        holder.registerFeeText.setText(reservation.getTotalFee() + "元");
        // 设置验证码
        holder.showVerifyCode(reservation.getVerifyCode());
        // 就诊人姓名
        holder.patientNameText.setText(reservation.getName());

        // 获取tips内容(是否为重要提示)
        String tips = "";
        // If the tips lookup throws, this stays false and the empty tip text falls through to the
        // same-day or white case.
        boolean isImportantTips = false;
        try {
            tips = reservation.getTips().get(0).getContents().get(0).getContent();
            isImportantTips = "12".equals(reservation.getTips().get(0).getTipType());
        } catch (Exception e) {
            Log.e("MyRegisterAdapter", "tips error");
        }
        // 判断是否当日
        String currentDate = DateUtil.getCurrentDateTime();
        String seeDate = reservation.getClinicDate();
        // daysBetween returns a string, and only "0" counts as the clinic day; any other value is
        // treated as another day.
        boolean isRegisterDay = DateUtil.daysBetween(currentDate, seeDate).equals("0") ? true : false;

        // 设置TIPS显示效果
        if (isImportantTips) {
            // 重要提示背景为红色
            holder.setTips(Html.fromHtml(tips), R.color.tips_color_red);
        } else if (isRegisterDay) {
            // 预约当日背景为黄色
            holder.setTips(Html.fromHtml(tips), R.color.tips_color_yellow);
            // The red branch leaves the divider as setTips set it, visible; only the yellow and
            // white branches set it explicitly.
            holder.topDivider.setVisibility(View.INVISIBLE);
        } else {
            // 一般提示背景为白色
            holder.setTips(Html.fromHtml(tips), R.color.white);
            holder.topDivider.setVisibility(View.VISIBLE);
        }

        // 显示不同预约时间的详细信息
        holder.showRegisterViews();
        // showRegisterViews runs before the branches below, so views hidden for a first-visit row
        // or by an earlier binding of this recycled row come back. Each branch then hides what it
        // does not need.
        holder.hideOrderStatus();

        // 获取所在医院是否支持在线缴费
        boolean isSupport = mLogicEvent.isValidCode(reservation.getHospitalCode());

        // Outcomes: pending payment with no online support shows the unsupported note and no
        // button. Pending with support shows the pay button, plus the deadline when a fetch time
        // exists. With no payment due on the clinic day, the unsupported note shows, or everything
        // is hidden if payment is supported. On another day, cancel flag "1" shows the unregister
        // button; otherwise the outdated note shows.
        if (reservation.getNeedPayStatus().equals("1")) {
            // 待缴费--------------------------------------------
            if (isSupport == false) {
                // 该医院不支持在线缴费
                holder.showPaymentUnsupported();
                holder.hideActionButton();
            } else {
                // 用户可以进行在线缴费
                // 显示缴费按钮和缴费提示
                holder.showPayButton();

                // With no fetch time, the reminder is hidden instead of showing a formatted
                // template with an empty value.
                if (!StringUtils.isEmpty(reservation.getFetchTime())) {
                    // 显示缴费的最迟时间
                    holder.showPaymentReminder(reservation.getFetchTime());
                } else {
                    holder.hideReminder();
                }

                // attach OnClickListener
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click during loading is dropped silently, so a payment request cannot
                        // be sent twice while one is in progress.
                        if(!isLoading()) {
                            mCallback.pay(reservation);
                        }
                    }
                });
            }
        } else {
            // 不需要缴费---------------------------------------
            // 根据就诊时间显示相应的提示
            if (isRegisterDay) {
                // 当日
                if (isSupport == false) {
                    // 该医院不支持在线缴费
                    holder.hideActionButton();
                    holder.showPaymentUnsupported();
                } else {
                    // On the clinic day with online payment supported, the fee, button and
                    // reminder are all hidden, leaving only the tip and the basic details.
                    holder.hideRegisterViews();
                }
            } else {
                // 非当日
                // 退号标志为1时可以退号
                if (reservation.getCancelFlag().equals("1")) {
                    // 显退号按钮,隐藏提示信息
                    holder.showUnregisterButton();
                    // The reminder is hidden so that only the unregister button shows in this row.
                    holder.hideReminder();

                    // attach OnClickListener
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 退号
                            if(!isLoading())
                               mCallback.onUnregister(reservation);
                        }
                    });

                } else {
                    // 不能退号
                    holder.showOutdatedReminder();
                    // The reminder stays visible with the outdated text, and the button is hidden
                    // so its old listener cannot be reached.
                    holder.hideActionButton();
                }
            }
        }
    }
}
