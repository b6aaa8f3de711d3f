/*
 * Binds Payment records to list rows in one of two modes chosen at construction. Unpaid mode shows
 * a pay button and a reminder of the time by which to pay, and all mode shows a status text based
 * on the transaction status. Each row's PaymentViewHolder is also the pay button's click listener,
 * and getView stores the row's current Payment in it so that a click hands that payment to the
 * PaymentCallback. checkTime builds the reminder time from the hospital's parameters read through
 * HosRepository, while ScheduleService decides whether the hospital is supported at all.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.c.b;
import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Payment;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return getListPayments() == null ? 0 : getListPayments().size();
    }

    private List<Payment> getListPayments() {
        return mListPayments;
    }

    public void setListPayments(List<Payment> listPayments) {
        this.mListPayments = listPayments;
    }

    /**
     * Items are not exposed through the adapter: getItem is always null and getItemId always 0,
     * and rows are read from the list directly in getView.
     */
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
        // The list must be non-null here; getCount returns 0 for a null list, so getView is then
        // not called.
        Payment payment = getListPayments().get(position);
        PaymentViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_payment, null);
            holder = new PaymentViewHolder();
            holder.callback = mCallback;
            convertView.setTag(holder);
            // The holder is tagged before injection; ViewUtils fills its @ViewInject fields from
            // convertView using the ids in the annotations.
            ViewUtils.inject(holder, convertView);
        } else {
            holder = (PaymentViewHolder) convertView.getTag();
        }
        // Rebinding the payment on every call keeps the click handler pointed at the row's current
        // record after recycling.
        holder.payment = payment;
        holder.registrationFee.setText("￥" + payment.getTotalFee());
        holder.hospitalName.setText(payment.getHospitalName());
        holder.department.setText(payment.getDepartmentName());

        if (TextUtils.isEmpty(payment.getDoctorName())) {
            holder.doctorName.setText("普通门诊");
        } else {
            holder.doctorName.setText(payment.getDoctorName());
        }

        // An empty clinic date leaves the time text empty; otherwise the text joins the results of
        // the two b calls and the real see time, separated by spaces. getClinicDate must not
        // return null.
        String visitingTime = "";
        if (!payment.getClinicDate().isEmpty()) {
            String week = b.b(payment.getClinicDate(), "yyyy-MM-dd");
            String chinaTime = b.a(b.a(payment.getClinicDate(), "yyyy-MM-dd"), "yyyy-MM-dd");
            visitingTime = chinaTime + " " + week + " " + payment.getRealSeeTime();
        }
        holder.visitingTime.setText(visitingTime);

        holder.patientName.setText(payment.getName());

        if (isNoPayment) {
            // 未支付
            if (!mLogicEvent.isValidCode(payment.getHospitalCode())) {
                // 不支持当前医院
                holder.payButton.setVisibility(View.GONE);
                holder.payReminder.setText(mContext.getResources()
                        .getString(R.string.payment_unsupported));
            } else {
                holder.payButton.setVisibility(View.VISIBLE);
                // checkTime picks a cutoff time from the hospital's parameters based on the see
                // time, and the reminder is shown when that string is non-empty.
                String s_l_rs_t = checkTime(payment.getHospitalCode(), payment.getRealSeeTime());
                if (!s_l_rs_t.isEmpty()) {
                    holder.payReminder.setVisibility(View.VISIBLE);
                    holder.payReminder.setText("请在进入" + s_l_rs_t + "以前完成支付！");
                } else {
                    holder.payReminder.setVisibility(View.GONE);
                }
            }
            holder.payStatus.setVisibility(View.GONE);
            holder.documentCodeLayout.setVisibility(View.GONE);
        } else {
            // 全部
            holder.payButton.setVisibility(View.GONE);
            holder.payStatus.setVisibility(View.VISIBLE);
            holder.payReminder.setVisibility(View.GONE);
            // Status codes arrive as strings; any value other than 0, 1 or 2 changes neither the
            // status text nor the code layout, which then keep whatever the recycled row last
            // showed.
            switch (payment.getTranceStatus()) {
                case "0":
                    holder.payStatus.setText("挂号失败");
                    holder.documentCodeLayout.setVisibility(View.GONE);
                    holder.payStatus.setTextColor(mContext.getResources().getColor(
                            R.color.pay_status_failed));
                    break;
                case "1":
                    holder.payStatus.setText("挂号成功");
                    if (StringUtils.isEmpty(payment.getRegisterNo())) {
                        holder.documentCodeLayout.setVisibility(View.GONE);
                    } else {
                        holder.documentCodeLayout.setVisibility(View.VISIBLE);
                        holder.documentCode.setText(payment.getRegisterNo());
                    }
                    holder.payStatus.setTextColor(mContext.getResources().getColor(
                            R.color.pay_status_success));
                    break;
                case "2":
                    holder.payStatus.setText("努力挂号中……");
                    holder.payStatus.setTextColor(mContext.getResources().getColor(
                            R.color.pay_status_ing));
                    holder.documentCodeLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        // The listener is set in every mode, but the button is visible only in unpaid mode for a
        // supported hospital.
        holder.payButton.setOnClickListener(holder);

        return convertView;
    }

    public static final int UN_PAYMENT = 0;
    public static final int PAYMENT = 1;

    private Context mContext;

    private List<Payment> mListPayments;

    private ScheduleService mLogicEvent;

    private HosRepository mDbEvent;

    private LayoutInflater mInflater;

    private boolean isNoPayment = true;

    private PaymentCallback mCallback;

    public PaymentAdapter(List<Payment> listPayments, Context context,
            HosRepository dbEvent, ScheduleService logicEvent, int nPayment, PaymentCallback cb) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mDbEvent = dbEvent;
        mLogicEvent = logicEvent;
        mListPayments = listPayments;

        // Anything other than UN_PAYMENT, PAYMENT included, selects the all mode.
        isNoPayment = nPayment == UN_PAYMENT;

        mCallback = cb;

    }

    /**
     * The values of the parameters coded 2003 and 2004 serve as the morning and afternoon times,
     * and they fall back to 9:30 and 14:30 when StringUtils.isEmpty reports them empty. A see time
     * containing 上午 keeps the morning time and one containing 下午 takes the afternoon time.
     * Otherwise, when a colon appears after position 0, the first two characters are read as an
     * hour: 15:00 gives 15 > 12 and so the afternoon time, 12:30 stays morning, and 8:30 fails to
     * parse "8:", so the morning time is kept.
     */
    private String checkTime(String hscode, String reTime) {
        String startTime = "";
        String afterTime = "";

        // 医院配置的上午、下午时间
        List<HosParam> hp = mDbEvent.getHosParams(hscode);
        // If several parameters share a code, the last one in the list wins.
        for (int i = 0; i < hp.size(); i++) {
            if (hp.get(i).getParamCode().equals("2003")) {
                startTime = hp.get(i).getParamValue();
            } else if (hp.get(i).getParamCode().equals("2004")) {
                afterTime = hp.get(i).getParamValue();
            }
        }
        if (StringUtils.isEmpty(startTime)) {
            startTime = "9:30";
        }
        if (StringUtils.isEmpty(afterTime)) {
            afterTime = "14:30";
        }

        if (!reTime.contains("上午")) {
            if (reTime.contains("下午")) {
                startTime = afterTime;
            } else if (reTime.indexOf(":") > 0) {
                try {
                    int hroc;
                    hroc = Integer.parseInt(reTime.substring(0, 2));
                    if (hroc > 12) {
                        startTime = afterTime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return startTime;
    }

    /**
     * Receives the payment of a row whose pay button was tapped.
     */
    public static interface PaymentCallback {
        void onPaymentSelected(Payment payment);
    }

    private static class PaymentViewHolder implements View.OnClickListener {

        public PaymentCallback callback;
        @ViewInject(R.id.tv_registration_fee)
        public TextView registrationFee;

        @ViewInject(R.id.btn_pay)
        public Button payButton;

        @ViewInject(R.id.tv_doctor_name)
        public TextView doctorName;

        @ViewInject(R.id.tv_hospital_name)
        public TextView hospitalName;

        @ViewInject(R.id.tv_department)
        public TextView department;

        @ViewInject(R.id.tv_visiting_time)
        public TextView visitingTime;

        @ViewInject(R.id.tv_patient)
        public TextView patientName;

        @ViewInject(R.id.tv_pay_status)
        public TextView payStatus;

        @ViewInject(R.id.rl_document_code)
        public RelativeLayout documentCodeLayout;

        @ViewInject(R.id.tv_document_code)
        public TextView documentCode;

        @ViewInject(R.id.tv_pay_reminder)
        public TextView payReminder;

        public Payment payment;

        @Override
        public void onClick(View v) {
            // Calls back only for taps on the pay button, and only once a payment has been bound
            // and a callback was given; any other tap is ignored.
            boolean isValidPayment = false;
            isValidPayment = payment != null ? true : false;
            isValidPayment &= callback != null ? true : false;
            if (v == payButton && isValidPayment) {
                callback.onPaymentSelected(payment);
            }
        }

    }

}
