/*
 * Shows the notes for one booked visit and links to the queue, payment and report screens for its
 * hospital. showReservation fills the text views from a Reservation and caches the hospital,
 * patient and card fields. onFuncClick later puts those fields into intents or passes them to
 * PayQueryCostActivity.launch. Until showReservation runs, those fields hold empty strings.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MineReportActivity;
import com.prirator.mm.module.activity.PayQueryCostActivity;
import com.prirator.mm.module.activity.SequenceQueryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 就诊须知
 */
public class TreatmentGuideFragment extends BasicFragment {
    private View rootView;
    private String hospitalCode = "";
    private String hospitalName = "";
    @ViewInject(R.id.fragment_treat_node_1_username)
    private TextView usernameText;
    @ViewInject(R.id.fragment_treat_node_1_date)
    private TextView dateText;
    @ViewInject(R.id.fragment_treat_node_1_reg_no_tx)
    private TextView regNoText;
    @ViewInject(R.id.fragment_treat_node_1_card_no_tx)
    private TextView cardNoText;
    @ViewInject(R.id.fragment_treat_node_2_reminder)
    private TextView reminderText;
    /**
     * These four fields are filled only by showReservation and read by onFuncClick.
     */
    private String idNo = "";
    private String patientName = "";
    private String cardNo = "";
    private String cardNoType = "";

    public static TreatmentGuideFragment newInstance() {
        return new TreatmentGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the cached rootView and the values from showReservation
        // across configuration changes.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(rootView == null){
            // Passing the container with false uses it for layout parameters without attaching;
            // only the first call inflates and injects.
            rootView = inflater.inflate(R.layout.fragment_treatment_guide, container, false);
            ViewUtils.inject(this, rootView);
        }

        /**
         * 将已加载的布局去除掉，防止重复加载
         */
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Detached from its previous parent so the same view can be returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @OnClick({R.id.fragment_treat_node_3_tx, R.id.fragment_treat_node_4_tx, R.id.fragment_treat_node_5_tx})
    private void onFuncClick(View view) {
        Intent intent = new Intent();
        // Both hospital extras are added before the switch, so the queue and report intents each
        // carry them.
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("HOSPITAL_NAME", hospitalName);

        Class<?> cls = null;
        switch (view.getId()) {
            case R.id.fragment_treat_node_3_tx: // 排队
                cls = SequenceQueryActivity.class;
                break;
            case R.id.fragment_treat_node_4_tx: // 缴费
                // Payment launches through its own helper with the cached patient and card fields
                // and returns, so the prepared intent is not used.
                PayQueryCostActivity.launch(getActivity(), patientName, idNo, cardNo, cardNoType, hospitalCode, hospitalName);
                return;
            case R.id.fragment_treat_node_5_tx: // 取报告
                intent.putExtra("patientName", patientName);
                cls = MineReportActivity.class;
                break;
        }
        // cls stays null for an id outside the three cases, so nothing is started.
        if (cls != null) {
            intent.setClass(getActivity(), cls);
            startActivity(intent);
        }
    }

    public void showReservation(Reservation reservation) {
        // Does nothing when detached; the cached fields then keep their earlier values.
        if(getActivity() ==null){
            return;
        }
        usernameText.setText(reservation.getName());
        dateText.setText(DateUtil.formatWeekdayPeriod(reservation.getClinicDate(), reservation.getSeeTime()));
        regNoText.setText(reservation.getOrderNo());
        cardNoText.setText(reservation.getCardNo());

        hospitalCode = reservation.getHospitalCode();
        hospitalName = reservation.getHospitalName();

        idNo = reservation.getIdNo();
        patientName = reservation.getName();
        cardNo = reservation.getCardNo();
        cardNoType = reservation.getCardNoType();

        // The newlines split the reminder into three lines: the fetch time, then the department
        // and expert names, then the closing words.
        String reminder = "请于今日上午" + reservation.getFetchTime() + "至\n" + reservation.getDepartmentName()
                + "-" + reservation.getExpertName() + "医生处\n开始就诊";
        reminderText.setText(reminder);
    }
}
