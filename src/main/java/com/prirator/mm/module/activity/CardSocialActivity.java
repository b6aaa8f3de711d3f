/*
 * Confirms a social-insurance visit card whose number is entered in two parts: a 10-character
 * prefix and a 12-character suffix that starts with 997. start passes the patient, hospital code
 * and a card under request code 8412, and substitutes an empty Card when none is given. If that
 * card is a 医保卡, bindData prefills both parts and makes them read-only, dropping a leading "0000"
 * from the stored suffix. On save, "0000" is added back so the suffix sent is 16 characters, and
 * success returns resultCode 8412 and closes.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

//添加就诊卡 社保卡信息确认
public class CardSocialActivity extends BasicActivity implements View.OnClickListener {

    private TextView nameView;
    private TextView idView;
    private TextView phoneView;
    private EditText preNumInput;
    private EditText aftNumInput;
    private String patientName;
    private String patientId;
    private String phone;
    /**
     * The card queried beforehand, or an empty placeholder; it supplies prefill values and the
     * card name sent on save.
     */
    private CardResult.Card card;
    private PatientInfo patientInfo;
    private String hosCode;

    public static void start(CardAddActivity activity, PatientInfo info,
                             String hosCode, CardResult.Card card) {
        Intent intent = new Intent(activity, CardSocialActivity.class);
        intent.putExtra("patient_info", info);
        intent.putExtra("hosCode", hosCode);
        // Replacing null with an empty Card means bindData never receives a null card from start.
        intent.putExtra("card", card == null ? new CardResult.Card() : card);
        activity.startActivityForResult(intent, 8412);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_social);
        initViews();
        bindData();
    }

    private void initViews() {
        super.initTitleBarWithRight();
        titleText.setText("就诊卡信息确认");
        rightTitleText.setText("确定");
        rightTitleText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // 用户名 身份号 手机号 卡号前半 卡号后半
        nameView = (TextView) findViewById(R.id.card_social_name_tv);
        idView = (TextView) findViewById(R.id.card_social_ID_tv);
        phoneView = (TextView) findViewById(R.id.card_social_phone_tv);
        preNumInput = (EditText) findViewById(R.id.card_social_pre_num_et);
        aftNumInput = (EditText) findViewById(R.id.card_social_aft_num_et);
    }

    private void bindData() {
        hosCode = getIntent().getStringExtra("hosCode");
        // Must be read as Serializable to match the putExtra in start.
        card = (CardResult.Card) getIntent().getSerializableExtra("card");
        patientInfo = getIntent().getParcelableExtra("patient_info");
        patientName = patientInfo.getPatientName();
        patientId = patientInfo.getPatientID();
        phone = patientInfo.getPatientPhoneNum();
        nameView.setText(patientName + "");
        idView.setText(patientId + "");
        phoneView.setText(phone + "");
        // 查询到的卡信息
        if (card.getCardNoType().equals(CardResult.Card.Type.医保卡.getType())) {
            if (!TextUtils.isEmpty(card.getCardPre())) {
                preNumInput.setText(card.getCardPre());
                // 不能编辑
                preNumInput.setFocusable(false);
            }
            if (!TextUtils.isEmpty(card.getCardAft())) {
                String numAft = card.getCardAft(); // 4 + 12
                // 判断是的前四位是否为 0 如果存在则去除不显示
                if (numAft.startsWith("0000")) {
                    // For example, a stored "0000997123456789" becomes "997123456789", which
                    // matches the 12-character, 997-prefixed form checked on save.
                    numAft = numAft.replaceFirst("0000", "");
                }
                aftNumInput.setText(numAft);
                aftNumInput.setFocusable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.reg_title_right_tx:

                String numAft = aftNumInput.getText().toString();
                // 判空
                String numPre = preNumInput.getText().toString();
                // The prefix must be exactly 10 characters; no digit or content check is made.
                if (TextUtils.isEmpty(numPre) || numPre.length() != 10) {
                    d.a(MmApplication.getInstance(), "请输入前10位卡号");
                    return;
                }
                // For example, "997123456789" passes, while "998123456789" fails the prefix and
                // "99712345" fails the length.
                if (TextUtils.isEmpty(numAft) || numAft.length() != 12
                        || !numAft.startsWith("997")) {
                    d.a(MmApplication.getInstance(), "请输入正确的后12位卡号");
                    return;
                }
                // 保存 后段补上0000前缀
                saveCard(hosCode, numPre, "0000" + numAft, CardResult.Card.Type.医保卡.getType(),
                        card.getCardName());
                break;
        }
    }

    // 保存就诊卡 - 社保卡
    private void saveCard(String hosCode, String preNum, String aftNum, String cardType,
                          String cardName) {
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        eventBuilder2.send(new ApiRequests().addUserRegisterCardNew(hosCode,
                        "",
                        preNum, aftNum,
                        cardType, cardName,
                        userSession.getCurrentUser().getIdNo(),
                        patientInfo.getPatientID(), userSession.getCurrentUser().getSessionId()),
                NullResult.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int acode, String msg) {
                        // acode 1 is success: the result is set and the screen closes so the
                        // caller can refresh.
                        if (acode == 1) {
                            d.a(MmApplication.getInstance(), "保存成功");
                            setResult(8412);
                            finish();
                        } else {
                            // Other codes show the server message and leave the inputs as entered.
                            d.a(MmApplication.getInstance(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        // Network failures show a generic error and do not close the screen.
                        d.a(MmApplication.getInstance(), getString(R.string.net_error_msg));
                    }
                });
    }
}
