/*
 * Confirms a new visit card for a patient, showing the patient's name, ID and phone with the
 * chosen card name, and taking a card number typed by the user. start passes the patient, hospital
 * code, card name and card type under request code 9622. Pressing the right title button validates
 * the number and, if it passes, saveCard submits it. On a server acode of 1, the screen reports
 * success, returns resultCode 9622 and closes; any other outcome keeps it open with a message.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.exception.HttpException;

//添加就诊卡 医疗卡信息确认
public class CardMedicalActivity extends BasicActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView idView;
    private TextView phoneView;
    private TextView cardNameView;
    private EditText cardNoInput;
    private TextView cardTypeLabel;
    private LinearLayout cardTypeLayout;
    /**
     * Patient fields are copied from patientInfo in bindData and used only for display.
     */
    private String patientName;
    private String patientId;
    private String patientPhone;
    private String cardName;
    private PatientInfo patientInfo;
    private String hosCode;
    /**
     * Type chosen by the caller; it decides whether the card-type row is shown and whether the 911
     * prefix rule applies.
     */
    private String cardType;

    public static void start(CardAddActivity activity, PatientInfo info,
                             String hosCode, String cardName, String cardType) {
        Intent intent = new Intent(activity, CardMedicalActivity.class);
        intent.putExtra("patient_info", info);
        intent.putExtra("hosCode", hosCode);
        intent.putExtra("cardName", cardName);
        intent.putExtra("cardType", cardType);
        // The same number, 9622, is used for the request code and for the resultCode returned on
        // success.
        activity.startActivityForResult(intent, 9622);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_medical);
        initViews();
        bindData();
    }

    private void initViews() {
        // Must run before bindData, which writes into the views found here.
        super.initTitleBarWithRight();
        titleText.setText("就诊卡信息确认");
        rightTitleText.setText("确定");
        rightTitleText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // 用户名 身份号 手机号 卡名
        nameView = (TextView) findViewById(R.id.card_social_name_tv);
        idView = (TextView) findViewById(R.id.card_social_ID_tv);
        phoneView = (TextView) findViewById(R.id.card_social_phone_tv);
        cardNameView = (TextView) findViewById(R.id.card_name_tv);

        cardNoInput = (EditText) findViewById(R.id.card_social_pre_num_et);
        cardTypeLabel = (TextView) findViewById(R.id.textView);
        cardTypeLayout = (LinearLayout) findViewById(R.id.linearLayout);
    }

    private void bindData() {
        hosCode = getIntent().getStringExtra("hosCode");
        cardName = getIntent().getStringExtra("cardName");
        cardType = getIntent().getStringExtra("cardType");
        patientInfo = getIntent().getParcelableExtra("patient_info");
        // patientInfo is dereferenced directly, so the caller must always pass a patient.
        patientName = patientInfo.getPatientName();
        patientId = patientInfo.getPatientID();
        patientPhone = patientInfo.getPatientPhoneNum();
        nameView.setText(patientName + "");
        idView.setText(patientId + "");
        phoneView.setText(patientPhone + "");
        cardNameView.setText(cardName + "");
        // The label and layout are only ever made visible here, for the 医疗卡 type; for other types
        // they keep whatever visibility the layout defines.
        if (CardResult.Card.Type.医疗卡.getType().equals(cardType)) {
            cardTypeLabel.setVisibility(View.VISIBLE);
            cardTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            // Right title button: validates the typed number and, if it passes, saves it.
            case R.id.reg_title_right_tx:
                // 必填信息
                String cardNo = cardNoInput.getText().toString();
                // 判空
                if (TextUtils.isEmpty(cardNo)) {
                    d.a(MmApplication.getInstance(), "请输入卡号");
                    return;
                }
                // The prefix check applies only to the 医疗卡 type, and its message mentions 16
                // digits although it fires on the prefix.
                if (CardResult.Card.Type.医疗卡.getType().equals(cardType)) {
                    // 医疗卡卡号须以911开头
                    if (!cardNo.startsWith("911")) {
                        d.a(MmApplication.getInstance(), "请输入正确的16位卡号");
                        return;
                    }
                }
                // Length applies to every type; for example "9110000000000001" passes both checks,
                // while "911123" passes the prefix but fails here.
                if (cardNo.length() != 16) {
                    d.a(MmApplication.getInstance(), "请输入正确的16位卡号");
                    return;
                }
                // 保存
                saveCard(hosCode, cardNo, CardResult.Card.Type.医疗卡.getType(), cardName);
                break;
        }
    }

    // 保存就诊卡 - 医疗卡
    private void saveCard(String hosCode, String cardNo, String cardType, String cardName) {
        // Shows a loading indicator before the request starts.
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        // Patient ID and prefix are sent as empty strings; only the typed number, type and name
        // describe the card.
        eventBuilder2.send(new ApiRequests().addUserRegisterCardNew(hosCode,
                        "",
                        "", cardNo,
                        cardType, cardName,
                        userSession.getCurrentUser().getIdNo(),
                        patientInfo.getPatientID(), userSession.getCurrentUser().getSessionId()),
                NullResult.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int acode, String msg) {
                        // On acode 1, the result is set before finish so the caller receives 9622.
                        if (acode == 1) {
                            d.a(MmApplication.getInstance(), "保存成功");
                            setResult(9622);
                            finish();
                        } else {
                            // On any other acode, the server's message is shown and the screen
                            // stays open for correction.
                            d.a(MmApplication.getInstance(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        // Network failures show a generic error, and the typed number is kept for
                        // a retry.
                        d.a(MmApplication.getInstance(), getString(R.string.net_error_msg));
                    }
                });
    }
}
