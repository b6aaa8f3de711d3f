/*
 * Shows one hospital's details. When the view is created it reads a hospital code from the host
 * activity's intent and requests that hospital's detail record. Once the response is parsed into
 * the hospital field, it fills the summary, address, first phone number, level badge and image.
 * refreshViews is the only method that writes to these views and does nothing while no hospital is
 * held, so onCreateView and both network callbacks can all call it. The reserve button forwards
 * the held code and name to the department selector; the address and phone rows go to the host
 * DetailActivity or to mIntentEvent.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.hosdata.DataRspReceiver;
import com.prirator.mm.entity.hosdata.HosDetail;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.DetailActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HosDetailFragment extends BasicFragment {

    private View rootView;

    @ViewInject(R.id.im_sanjia)
    private ImageView sanjiaImage;

    @ViewInject(R.id.im_hos)
    private ImageView hosImage;

    @ViewInject(R.id.tv_hospital_summary_tx)
    private TextView hospitalSummaryText; // 医院简介

    @ViewInject(R.id.hos_address_text)
    private TextView addressText; // 医院地址

    @ViewInject(R.id.hos_phone_text)
    private TextView phoneText; // 电话号码

    private BitmapUtils imageLoader;

    /**
     * Set only from the intent extra; when the extra is missing it keeps its earlier value (null
     * at first), no request is made, and reserveBtn forwards that value.
     */
    private String hospitalCode;
    /**
     * Filled by refreshViews from the parsed hospital, so it stays null until a detail response
     * has been shown.
     */
    private String hospitalName;

    /**
     * Null until a response with code 1 is parsed; a later non-1 code or a failure leaves the
     * previous value in place.
     */
    private HosDetail hospital;

    public static HosDetailFragment newInstance() {
        HosDetailFragment f = new HosDetailFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every instance, new or recreated by the system, gets its loader here. refreshViews calls
        // it whenever a hospital is held.
        imageLoader = BitmapHelper.createBitmapCacheWithSize(MmApplication.getInstance(),
                R.drawable.ic_hospital_summary);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept and reused on later onCreateView calls, so inflation and
        // injection happen only once per rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hosdetail, container, false);
            ViewUtils.inject(this, rootView);
        }

        // A reused rootView can still be attached to the old container, and ViewGroup.addView
        // rejects a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every onCreateView, so each time the view is shown again a fresh request goes
        // out when a code is present.
        readIntentExtras();

        // Paints any hospital already held right away, before the new request answers.
        refreshViews();

        return rootView;
    }

    private void readIntentExtras() {
        // The code is overwritten only when the extra is present, so a missing extra keeps the
        // earlier code.
        if (getActivity().getIntent().hasExtra("HOSPITAL_CODE")) {
            hospitalCode = getActivity().getIntent().getStringExtra("HOSPITAL_CODE");
        }
        if (StringUtils.isEmpty(hospitalCode))
            return;

        requestHospitalDetail();
    }

    private void requestHospitalDetail() {
        MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
        mHttpEvent.send(
                new ApiRequests().searchHospitalDetailNew(hospitalCode),
                DataRspReceiver.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int errorCode, String msg) {
                        // Code 1 is the success value; any other code leaves hospital unchanged
                        // and passes the server message to com.ab.c.d.a.
                        if (errorCode == 1) {
                            hospital = (HosDetail) JsonUtil.parseBody((DataRspReceiver) result, HosDetail.class);

                        } else {
                            com.ab.c.d.a(MmApplication.getInstance(), msg);
                        }

                        // Repaints in both branches; after a non-1 code this redraws the
                        // previously held hospital, if there is one.
                        refreshViews();
                    }

                    @Override
                    protected void onOtherFailure(HttpException e, String s) {
                        refreshViews();
                        com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    }
                });
    }

    private void refreshViews() {
        if (hospital != null) {
            hospitalName = hospital.getHospitalName();

            hospitalSummaryText.setText(hospital.getHospitalDesc());
            addressText.setText(hospital.getHospitalAddress());

            String phone = hospital.getHospitalPhone();
            // The phone field can hold several numbers joined by '|', and only the first is shown:
            // "a|b" shows "a", while a string without '|' splits into one element and shows whole.
            String[] phoneArray = phone.split("\\|");
            phoneText.setText(phoneArray[0]);

            // The badge is only ever hidden here, never made visible again, so a qualifying level
            // keeps the visibility set by the layout.
            if (!hospital.getHospitalLevel().equals("三级甲等")) {
                sanjiaImage.setVisibility(View.GONE);
            }

            imageLoader.display(hosImage, hospital.getHospitalImgUrl());
        }
    }

    @OnClick(R.id.hos_detail_right_btn)
    private void reserveBtn(View view) {
        mLogicEvent.saveUserData(hospitalCode, hospitalName);

        Intent intent = new Intent(getActivity(), DepartmentSelectorActivity.class);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        getActivity().startActivity(intent);
    }

    @OnClick({R.id.hos_address_rl, R.id.hos_phone_rl})
    private void hosDetail(View view) {
        switch (view.getId()) {
            case R.id.hos_address_rl: // 医院地址
                ((DetailActivity) getActivity()).startLocation(((DetailActivity) getActivity()).dispatchService, 9);
                break;
            case R.id.hos_phone_rl: // 医院电话
                mIntentEvent.showToast(getActivity(), phoneText.getText().toString());
                break;
            default:
                break;
        }
    }
}
