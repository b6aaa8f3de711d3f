/*
 * Shows the booking confirmation screen for one clinic slot and submits the booking. When the view
 * is created, loadIntentData reads the host activity's intent. loadHospitalParams then reads
 * hospital parameters from the local database to set up the card fields and the reminder,
 * loadInsuranceInfo asks for an optional insurance offer, and bindPatientInfo fills the patient
 * and doctor rows. Tapping the patient row fetches the user's common patients through
 * requestPatients and shows them in a picker. The confirm button sends confirmPreRegister and
 * opens RegOrReserveResultActivity with success or failure extras; on success, reportInsurance
 * also runs.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.ProductParam;
import com.prirator.mm.entity.ReserveResult;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.entity.receiver.CommonPaitentReceiver;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.CommUsedPatientActivity;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.module.activity.RegOrReserveResultActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.b;

import java.util.List;

/**
 * 预约挂号 - 确认预约/挂号 fragment
 */
public class ReserveConfirmFragment extends BasicFragment {

    private View rootView;
    /**
     * True when the intent carried GENERAL_DETAIL instead of EXPERT_DETAIL. In that case expert is
     * not read, the doctor row shows a fixed label, and the result intent gets no EXPERT_DETAIL.
     */
    private boolean isGeneralClinic;
    private Expert expert;
    /**
     * Must be a valid index into expert.getSchedules(), because loadIntentData uses it right away
     * to pick schedule.
     */
    private int scheduleIndex;
    /**
     * The slot being booked. Its time, fee and clinic date are shown and forwarded to the result
     * screen, and its flow and section ID go into the confirm request.
     */
    private Schedule schedule;
    private String departmentName;
    private String hospitalName;
    private String hospitalCode;

    @ViewInject(R.id.frag_confirm_btn)
    private Button confirmButton;

    // 报销
    @ViewInject(R.id.include_baoxiao)
    private View insuranceLayout;
    @ViewInject(R.id.baoxian_checkBox)
    private CheckBox insuranceCheckBox;
    @ViewInject(R.id.baoxian_name_tv)
    private TextView insuranceNameTv;
    @ViewInject(R.id.baoxian_provide_tv)
    private TextView insuranceProvideTv;
    /**
     * Stays null until a successful product-parameter response yields an offer; reportInsurance
     * returns early while it is null.
     */
    private ProductParam.BaoXian insurance;

    /**
     * 就诊须知
     */
    @ViewInject(R.id.include)
    private View reminderLayout;
    @ViewInject(R.id.view_reminder_tips_title)
    private TextView reminderTitleTv;
    @ViewInject(R.id.view_reminder_tips_content)
    private TextView reminderContentTv;

    @ViewInject(R.id.frag_confirm_card_rl)
    private RelativeLayout cardLayout;
    @ViewInject(R.id.frag_confirm_patient_card_tx)
    private EditText patientCardEt;
    @ViewInject(R.id.frag_confirm_pwd_rl)
    private RelativeLayout pwdLayout;
    @ViewInject(R.id.frag_confirm_patient_pwd_tx)
    private EditText patientPwdEt;

    @ViewInject(R.id.frag_confirm_patient_name_tx)
    private TextView patientNameTv;
    @ViewInject(R.id.frag_confirm_doc_hos_tx)
    private TextView docHospitalTv;
    @ViewInject(R.id.frag_confirm_doc_name_tx)
    private TextView docNameTv;
    @ViewInject(R.id.frag_confirm_doc_dep_tx)
    private TextView docDepartmentTv;
    @ViewInject(R.id.frag_confirm_doc_time_tx)
    private TextView docTimeTv;
    @ViewInject(R.id.frag_confirm_doc_fee_tx)
    private TextView docFeeTv;
    @ViewInject(R.id.frag_confirm_doc_num_tx)
    private TextView docNumTv;


    /**
     * Current patient, changed only through setPatient, which also writes the name and ID into
     * patientNameTv.
     */
    private PatientInfo patient;
    /**
     * Filled from the intent only when all three patient extras are present; onSelectClick later
     * overwrites both with what patientNameTv holds.
     */
    private String patientId = "";
    private String patientName = "";
    /**
     * Defaults to "1", which makes bindPatientInfo use the logged-in user as the patient. Any
     * other value uses patientId and patientName from the intent.
     */
    private String fromPayCheck = "1";
    private String reservationFrom = "";

    /**
     * Last list returned by searchCommonUsers; left unchanged when a request fails.
     */
    private List<PatientInfo> patientList;
    /**
     * Built once by showPatientPicker and reused. onDestroyView dismisses it and sets it to null,
     * so the next view gets a dialog built with the current activity.
     */
    private ListDialog<PatientInfo> patientPicker;

    public static ReserveConfirmFragment newInstance() {
        ReserveConfirmFragment f = new ReserveConfirmFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps patient and the other fields across configuration
        // changes. The view tree and the picker are released in onDestroyView and built again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView sets rootView to null, so every new view is inflated again and gets its
        // fields injected into the new widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reserve_or_registration_confirm_new, null);
            ViewUtils.inject(this, rootView);
        }
        // 绘制视图
        loadIntentData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing when the view is torn down is dismissed here, so it does not
        // outlive the window it was created for.
        if (patientPicker != null) {
            patientPicker.dismiss();
            patientPicker = null;
        }
        rootView = null;
    }

    /**
     * Load data by intent
     */
    private void loadIntentData() {
        // Each extra group is read only when all its keys are present; otherwise the field keeps
        // its current value. Steps run in a fixed order: hospitalCode must be set before
        // loadHospitalParams, and schedule and departmentName must be set before bindPatientInfo,
        // which fills the doctor row.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("FROM_PAY_CHECK")) {
            fromPayCheck = intent.getStringExtra("FROM_PAY_CHECK");
        }
        // All three patient extras are needed; if any is missing, none of them is read. The card
        // number goes straight into the editable card field.
        if (intent.hasExtra("INTENT_PATIENT_NAME") && intent.hasExtra("INTENT_PATIENT_ID") && intent.hasExtra("INTENT_CARD_NO")) {
            patientName = intent.getStringExtra("INTENT_PATIENT_NAME");
            patientId = intent.getStringExtra("INTENT_PATIENT_ID");
            patientCardEt.setText(intent.getStringExtra("INTENT_CARD_NO"));
        }
        if (intent.hasExtra("HOSPITAL_CODE") && intent.hasExtra("HOSPITAL_NAME")) {
            hospitalName = intent.getStringExtra("HOSPITAL_NAME");
            hospitalCode = intent.getStringExtra("HOSPITAL_CODE");
        }
        // Expert detail, schedul index
        if (intent.hasExtra("EXPERT_DETAIL") && intent.hasExtra("EXPERT_SCHEDULE_INDEX")) {
            expert = intent.getParcelableExtra("EXPERT_DETAIL");
            // The -1 default is passed unchanged to get(), so the caller must always supply a real
            // index.
            scheduleIndex = intent.getIntExtra("EXPERT_SCHEDULE_INDEX", -1);
            schedule = expert.getSchedules().get(scheduleIndex);
            departmentName = intent.getStringExtra("DEPARTMENT_NAME");

            isGeneralClinic = false;

        } else if (intent.hasExtra("GENERAL_DETAIL") && intent.hasExtra("DEPARTMENT_NAME")) {
            departmentName = intent.getStringExtra("DEPARTMENT_NAME");
            schedule = intent.getParcelableExtra("GENERAL_DETAIL");
            isGeneralClinic = true;
        }
        if (intent.hasExtra("INTENT_RESERVATION_FROM")) {
            reservationFrom = intent.getStringExtra("INTENT_RESERVATION_FROM");
        }

        // Needs hospitalCode from the step above, because the database lookup is keyed on it.
        loadHospitalParams();

        // Turns a missing name into "" so the department row and the DEPARTMENT_NAME result extra
        // carry text instead of null.
        if (TextUtils.isEmpty(departmentName)) {
            departmentName = "";
        }

        // 读取保险配置
        loadInsuranceInfo();

        bindPatientInfo();
    }

    /**
     * Parse the params of the hospital and show them
     */
    private void loadHospitalParams() {
        // Both values start as "". An absent "2005" entry leaves the card rows as they were, and
        // an absent "2035" entry hides the reminder. If a code appears twice, the later entry
        // wins. Example: entries 2005→"1" and 2035→"bring ID" show the card and password rows and
        // show the reminder with that text.
        String needRegCard = "";
        String notes = "";
        List<HosParam> hospitalParameters = mDbEvent.getHosParams(hospitalCode);
        for (int i = 0; i < hospitalParameters.size(); i++) {
            // 挂号是否需要卡号
            if (hospitalParameters.get(i).getParamCode().equals("2005")) {
                needRegCard = hospitalParameters.get(i).getParamValue();
            } else if (hospitalParameters.get(i).getParamCode().equals("2035")) {
                notes = hospitalParameters.get(i).getParamValue();
            }
        }

        // show needRegCard
        if (needRegCard.equals("2")) {
            updateCardVisibility("2");
        } else if (needRegCard.equals("1")) {
            updateCardVisibility("1");
        } else if (needRegCard.equals("0")) {
            updateCardVisibility("0");
        }

        // show notes
        if (StringUtils.isEmpty(notes)) {
            // The container and both text views are toggled together, so title and content never
            // show without each other.
            reminderLayout.setVisibility(View.GONE);
            reminderTitleTv.setVisibility(View.GONE);
            reminderContentTv.setVisibility(View.GONE);
        } else {
            reminderLayout.setVisibility(View.VISIBLE);
            reminderTitleTv.setVisibility(View.VISIBLE);
            reminderContentTv.setVisibility(View.VISIBLE);
            reminderContentTv.setText(notes);
        }
    }

    /**
     * 填充患者信息
     */
    private void bindPatientInfo() {
        // Runs on first load and again after request 99 returns 999. Either way it resets the
        // patient to the logged-in user or to the intent values, dropping any pick made in the
        // picker.
        confirmButton.setText("确认预约");
        try {
            patientCardEt.setCompoundDrawables(null, null, null, null);
            patientPwdEt.setCompoundDrawables(null, null, null, null);
        } catch (Exception e) {
        }

        PatientInfo patientInfo = new PatientInfo();

        // With "1", the patient gets the logged-in user's ID number, name and phone. Otherwise it
        // gets the intent's ID and name and no phone number.
        if (fromPayCheck.equals("1")) {
            patientInfo.setPatientID(mLoginEvent.getCurrentUser().getIdNo());
            patientInfo.setPatientName(mLoginEvent.getCurrentUser().getName());
            patientInfo.setPatientPhoneNum(mLoginEvent.getCurrentUser().getPhoneNumber());
        } else {
            patientInfo.setPatientID(patientId);
            patientInfo.setPatientName(patientName);
        }
        setPatient(patientInfo);

        fillDoctorInfo();
    }

    /**
     * @param cardType 0，隐藏卡号和密码；1，显示卡号和密码；2，只显示卡号
     */
    private void updateCardVisibility(String cardType) {
        // Both rows are hidden first, so "0" and any unknown value leave both hidden. Example: "2"
        // shows only the card row, and "1" shows both rows.
        cardLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        switch (cardType) {
            case "2":
                cardLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                break;
            case "1":
                cardLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setPatient(PatientInfo patient) {
        this.patient = patient;
        // The tag holds the patient ID; onSelectClick reads it back as the ID sent with the
        // booking.
        patientNameTv.setText(patient.getPatientName());
        patientNameTv.setTag(patient.getPatientID());
    }

    /**
     * 填充医生信息
     */
    private void fillDoctorInfo() {
        // expert is read only for expert slots, because for a general clinic it was never set from
        // this intent.
        docNameTv.setText(isGeneralClinic ? "普通门诊" : expert.getExpertName());
        docDepartmentTv.setText(departmentName);
        docHospitalTv.setText(hospitalName);
        docTimeTv.setText(schedule.getShowScTime());
        // The shown fee ends with "元", and this exact text is later sent as RESULT_PATIENT_FEE.
        docFeeTv.setText(schedule.getTotalFee() + "元");

        // The waiting count is formatted, but the next two lines hide both the value and its row.
        docNumTv.setText(StringUtils.isEmpty(schedule.getWaitNo()) ? "" : schedule.getWaitNo() + "人 ");

        docNumTv.setVisibility(View.GONE);
        rootView.findViewById(R.id.frag_confirm_doc_num).setVisibility(View.GONE);
    }

    @OnClick(R.id.frag_confirm_patient_name_tx)
    public void onPickPatientClick(View v) {
        requestPatients(true);
    }

    private void showPatientPicker(List<PatientInfo> items) {
        // The dialog and its three listeners are created only once. Later calls only replace the
        // items and show the dialog again.
        if (patientPicker == null) {
            patientPicker = new ListDialog<PatientInfo>(getActivity());
            patientPicker.setItems(items);
            patientPicker.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from the dialog's own items at the tapped position, so the chosen
                    // entry matches what was listed.
                    setPatient(patientPicker.getItems().get(position));
                    patientPicker.dismiss();
                }
            });
            patientPicker.addButton("编辑就诊人", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empties the picker's items before the editor opens. When the editor returns,
                    // request 1234 triggers a new fetch.
                    patientPicker.getItems().clear();
                    Intent intent = new Intent(getActivity(), CommUsedPatientActivity.class);
                    startActivityForResult(intent, 1234);
                    patientPicker.dismiss();
                }
            });
            patientPicker.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patientPicker.dismiss();
                }
            });
        }
        patientPicker.setItems(items);
        patientPicker.show();
    }

    /**
     * Queries the common patients of the logged-in user, using that user's ID number and session.
     * With showPicker true the result fills the picker; with false it only checks that the current
     * patient is still valid.
     */
    private void requestPatients(boolean showPicker) {
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        mHttpEvent.send(new ApiRequests().searchCommonUsers(mLoginEvent.getCurrentUser().getIdNo(), mLoginEvent.getCurrentUser()
                .getSessionId(), ""), CommonPaitentReceiver.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object response, int code, String desc) {
                // Any code other than 1 shows the server's description and leaves patientList
                // unchanged.
                if (code != 1) {
                    MmApplication.getInstance().showToast(desc, 1);
                } else {
                    CommonPaitentReceiver commonPaitentReceiver = (CommonPaitentReceiver) response;
                    patientList = commonPaitentReceiver.getBody();

                    // A null or empty list does nothing on either path, so the current patient
                    // stays and no picker opens.
                    if (patientList != null && patientList.size() > 0) {

                        // Refresh path after editing patients. Example: if the current ID is "A"
                        // and the list holds only "B" and "C", the patient is reset to the
                        // logged-in user; if "A" is listed, nothing changes.
                        if (!showPicker) {
                            // 当前就诊人不在列表中时，恢复为登录用户本人
                            boolean existMain = false;
                            for (PatientInfo info : patientList) {
                                if (info.getPatientID().equals(patient.getPatientID())) {
                                    existMain = true;
                                    break;
                                }
                            }

                            if (!existMain) {
                                PatientInfo patientInfo = new PatientInfo();
                                patientInfo.setPatientID(mLoginEvent.getCurrentUser().getIdNo());
                                patientInfo.setPatientName(mLoginEvent.getCurrentUser().getName());
                                patientInfo.setPatientPhoneNum(mLoginEvent.getCurrentUser().getPhoneNumber());

                                setPatient(patientInfo);
                            }
                            return;
                        } else if (getActivity() != null) {
                            showPatientPicker(patientList);
                        }
                    }
                }
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    /**
     * 确认挂号
     *
     * @param view
     */
    @OnClick(R.id.frag_confirm_btn)
    public void onSelectClick(View view) {
        // Collects the card fields, the patient held by patientNameTv and the slot identifiers,
        // then sends the booking. Every response opens the result screen with the RESERVE confirm
        // type.
        com.umeng.analytics.b.a(getActivity(), "reginfo_comitreser_um_eid");
        String cardNo, cardPsw, name, id, idNo, scheduFlow, scheduSectionId, fee, sessionId;

        String cardNo1 = patientCardEt.getText().toString();
        String cardPwd = patientPwdEt.getText().toString();
        cardNo = TextUtils.isEmpty(cardNo1) ? "" : cardNo1;
        cardPsw = TextUtils.isEmpty(cardPwd) ? "" : cardPwd;
        // Also stores the shown name and the tagged ID back into patientName and patientId.
        name = patientName = patientNameTv.getText().toString();
        id = patientId = (String) patientNameTv.getTag();
        idNo = mLoginEvent.getCurrentUser().getIdNo();

        // The fee is taken from the displayed text, so it includes the "元" suffix added in
        // fillDoctorInfo.
        fee = docFeeTv.getText().toString();
        String realTime = schedule.getRealSeeTime();
        scheduFlow = schedule.getScheduFlow();
        scheduSectionId = schedule.getSectionId();
        sessionId = mLoginEvent.getCurrentUser().getSessionId();

        MmApplication.getInstance().showLoadingIfOnline(getActivity());

        mHttpEvent.send(new ApiRequests().confirmPreRegister(hospitalCode, cardNo, "", cardPsw, id,
                idNo, scheduFlow, scheduSectionId, sessionId), ReserveResult.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object response, int code, String desc) {
                // Skips everything if the fragment detached while the request was running, since
                // the intent needs an activity context.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), RegOrReserveResultActivity.class);
                    intent.putExtra("confrimType", ComConstant.ConfirmType.RESERVE);
                    // Only code 1 counts as success. Any other code sends the server's description
                    // under RESULT_FAILED.
                    if (code == 1) {

                        // 上报保险记录
                        reportInsurance(id);

                        ReserveResult reserveResult = (ReserveResult) response;
                        intent.putExtra("resultType", ComConstant.ResultType.SUCCESS);
                        intent.putExtra("RESULT_SUCCESS_DATA", reserveResult);
                        if (!isGeneralClinic) {
                            intent.putExtra("EXPERT_DETAIL", expert);
                        }
                        intent.putExtra("HOSPITAL_CODE", hospitalCode);
                        intent.putExtra("HOSPITAL_NAME", hospitalName);
                        intent.putExtra("DEPARTMENT_NAME", departmentName);
                        intent.putExtra("RESULT_PATIENT_NAME", name);
                        intent.putExtra("RESULT_PATIENT_ID", id);
                        intent.putExtra("RESULT_PATIENT_DATE", schedule.getClinicDate());
                        intent.putExtra("RESULT_PATIENT_TIME", realTime);
                        intent.putExtra("RESULT_PATIENT_FEE", fee);
                    } else {
                        intent.putExtra("resultType", ComConstant.ResultType.FAILED);
                        intent.putExtra("RESULT_FAILED", desc);
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                if (getActivity() != null) {
                    com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                }
            }
        });
    }

    /**
     * 读取保险配置信息
     */
    private void loadInsuranceInfo() {
        // The callback is marked silent. The insurance layout is shown only when the code is 1 and
        // an offer can be parsed, and tapping it opens the offer's url in NewsDetailActivity.
        LoginStatusCallback cb = new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object response, int code, String desc) {
                if (code == 1) {
                    ProductParam productParam = (ProductParam) response;
                    insurance = (ProductParam.BaoXian) productParam.getParamValue(ProductParam.BaoXian.class);
                    if (insurance != null) {
                        insuranceLayout.setVisibility(View.VISIBLE);
                        insuranceNameTv.setText(insurance.title);
                        insuranceProvideTv.setText(insurance.subtitle);
                        insuranceLayout.setOnClickListener(new b() {
                            @Override
                            public void a(View view) {
                                NewsDetailActivity.start(view.getContext(), insurance.url, false, false);
                            }
                        });
                    }
                }
            }
        }.setSilent(true);
        // Asks for the product parameter under the key "baoxian_registerpage". The response
        // arrives later, so insurance may still be null when the user confirms.
        mHttpEvent.send(new ApiRequests().getProductParam("baoxian_registerpage"), ProductParam.class, cb);
    }

    /**
     * 上报保险(报销)记录
     */
    private void reportInsurance(String selectedPatientId) {
        // A record is sent only when an offer has loaded and the user ticked the checkbox.
        if (insurance == null || !insuranceCheckBox.isChecked()) {
            return;
        }

        String sessionId = mLoginEvent.getCurrentUser().getSessionId();
        String ciId = insurance.ciId;
        String ciName = insurance.ciName;

        // The request passes no callback, so its outcome does not affect the flow of the result
        // screen.
        mHttpEvent.send(new ApiRequests().buyci(selectedPatientId, sessionId, ciId, ciName), ProductParam.class, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 comes back from the patient editor and runs a refresh without the picker. 99 with
        // result 999 runs a refresh only when fromPayCheck is "1", then rebinds straight away.
        // Because the refresh is asynchronous, its response can replace the patient that
        // bindPatientInfo just set.
        switch (requestCode) {
            case 1234:
                requestPatients(false);
                break;
            case 99:
                if (resultCode == 999) {
                    if (fromPayCheck.equals("1")) {
                        requestPatients(false);
                    }
                    bindPatientInfo();
                }
                break;
            default:
                break;
        }
    }
}
