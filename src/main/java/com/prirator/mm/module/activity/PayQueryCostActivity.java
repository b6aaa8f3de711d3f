/*
 * Lets the user pick a hospital, a patient and optionally a visit card, then queries unpaid
 * charges (or, from the title bar's right text, paid records for the logged-in user) and opens
 * PayQueryCostResultActivity when the returned list is non-empty. onCreate either builds the
 * screen through initViews or, when a login redirect is started, leaves that to onActivityResult,
 * which calls initViews on result code 999. The hospital code lives in hospitalView's tag, the
 * card type in cardView's tag and the card number in its text, and onClick reads these before
 * calling queryCost. Patient and card lists come from the server through loadPatients and
 * loadUserCards and are shown in two ListDialogs. Picking a patient from the dialog or a different
 * hospital clears the card choice.
 */
package com.prirator.mm.module.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.cardmanager.UserCardInfo;
import com.prirator.mm.entity.cardmanager.UserCardInfo.UserCard;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.paybean.PayCostBean;
import com.prirator.mm.entity.paybean.PayCostDetailForDisplay;
import com.prirator.mm.entity.receiver.CommonPaitentReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.analytics.b;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_payquery)
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PayQueryCostActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Set only from the HOSPITAL_CODE extra and used only by the paid-records query; the unpaid
     * query and card loading read hospitalView's tag instead, which hospital selection updates.
     */
    private String hospitalCode = "";

    /**
     * Starts as an empty PatientInfo; initViews fills it from the extras or the logged-in user,
     * and the patient dialog or loadPatients(true) replaces it.
     */
    private PatientInfo selectedPatient = new PatientInfo();
    /**
     * Backs the patient dialog; loadPatients appends server results to it and the item listener
     * resolves click positions against it.
     */
    private List                       patientList     = new ArrayList();
    /**
     * Backs the card dialog; loadUserCards replaces its contents before showing the dialog.
     */
    private List<UserCard>             userCards       = new ArrayList<UserCard>();
    private UserCard                   selectedCard;

    private ListDialog<PatientInfo>    patientDialog;
    private ListDialog<UserCard>       cardDialog;


    private TextView hospitalView;
    private TextView patientNameView;
    private TextView cardView;


    /**
     * Extra keys written here must match those read in initViews; a null or empty patientName
     * makes the screen fall back to the logged-in user and skips the automatic query.
     */
    public static void launch(Context context, String patientName, String patientID,
                              String cardNO, String cardNOType,String hosCode, String hosName) {
        Intent intent = new Intent(context, PayQueryCostActivity.class);
        intent.putExtra("HOSPITAL_CODE", hosCode);
        intent.putExtra("HOSPITAL_NAME", hosName);
        intent.putExtra("patientName", patientName);
        intent.putExtra("patientID", patientID);
        intent.putExtra("cardNo", cardNO);
        intent.putExtra("cardNoType", cardNOType);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        super.initTitleBar();
        titleText.setText("待缴费查询");
        backButton.setOnClickListener(this);

        rightTitleText.setText("缴费记录");
        rightTitleText.setOnClickListener(this);
        // Sets the right title's width to wrap its text rather than keep the layout's width.
        ViewGroup.LayoutParams l = rightTitleText.getLayoutParams();
        l.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightTitleText.setLayoutParams(l);

        b.a(false);

        // If redirectToLoginIfNeeded returns true, nothing is set up here. onActivityResult calls initViews
        // once a result code of 999 arrives.
        if (!scheduleService.redirectToLoginIfNeeded(this)) {
            initViews();
        }
    }

    private void initViews() {
        hospitalView = (TextView) findViewById(R.id.textView1);
        patientNameView = (TextView) findViewById(R.id.textView2);
        cardView = (TextView) findViewById(R.id.textView3);
        hospitalView.setOnClickListener(this);
        patientNameView.setOnClickListener(this);
        cardView.setOnClickListener(this);

        findViewById(R.id.textView4).setOnClickListener(this);

        Intent intent = getIntent();

        // The hospital code is kept both in the field and in the view's tag, but later hospital
        // selection only updates the tag.
        if (intent.hasExtra("HOSPITAL_CODE")) {
            hospitalCode = intent.getStringExtra("HOSPITAL_CODE");
            hospitalView.setTag(hospitalCode);
        }

        if (intent.hasExtra("HOSPITAL_NAME")) {
            String hosName = intent.getStringExtra("HOSPITAL_NAME");
            hospitalView.setText(hosName);
        }

        String selectedPatientName = intent.getStringExtra("patientName");
        String selectedPatientID = intent.getStringExtra("patientID");
        // A patient name in the extras takes priority; otherwise the logged-in user becomes the
        // patient, with ID and phone number taken from the session.
        if (!TextUtils.isEmpty(selectedPatientName)) {
            selectedPatient.setPatientName(selectedPatientName);
            selectedPatient.setPatientID(selectedPatientID);
        }
        else {
            selectedPatient.setPatientName(userSession.getCurrentUser().getName());
            selectedPatient.setPatientID(userSession.getCurrentUser().getIdNo());
            selectedPatient.setPatientPhoneNum(userSession.getCurrentUser().getPhoneNumber());
        }


        String cardNO = intent.getStringExtra("cardNo");
        String cardNOType = intent.getStringExtra("cardNoType");
        // Card type goes into the tag and card number into the text, the same layout the card
        // dialog writes and the textView4 query reads.
        if(!TextUtils.isEmpty(cardNO)){
            cardView.setTag(cardNOType);
            cardView.setText(cardNO);
        }

        patientNameView.setText(selectedPatient.getPatientName());

        // 初始化加载就诊人列表
        patientDialog = new ListDialog<PatientInfo>(this);
        patientDialog.setItems(patientList);
        patientDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPatient = (PatientInfo) patientList.get(i);
                patientNameView.setText(selectedPatient.getPatientName());
                // A new patient invalidates the card, so the selection and both card fields are
                // reset.
                selectedCard = null;
                cardView.setTag("");
                cardView.setText("");
                patientDialog.dismiss();
            }
        });
        patientDialog.addButton("编辑家庭成员", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Emptying the items makes the next loadPatients fetch from the server instead of
                // reusing the list; the editor started with request 8462 leads to
                // loadPatients(true) in onActivityResult.
                patientDialog.getItems().clear();

                Intent intent = new Intent(PayQueryCostActivity.this, CommUsedPatientActivity.class);
                startActivityForResult(intent, 8462);

                patientDialog.dismiss();
            }
        });
        patientDialog.addButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                patientDialog.dismiss();
            }
        });

        // 初始化加载就诊卡列表
        cardDialog = new ListDialog<UserCard>(this, R.color.act_bar_main_bg);
        cardDialog.setItems(userCards);
        cardDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCard = userCards.get(i);
                cardView.setTag(selectedCard.getCardNoType());
                cardView.setText(selectedCard.toString());
                cardDialog.dismiss();
            }
        });
        cardDialog.addButton("编辑就诊卡", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the card editor for the currently selected patient; the card list is only
                // reloaded on the next tap of the card field.
                CommUsedPatientDetailActivity.start(PayQueryCostActivity.this,
                        selectedPatient);
                cardDialog.dismiss();
            }
        });
        cardDialog.addButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                cardDialog.dismiss();
            }
        });
        // When a patient was passed in, the unpaid query runs at once by simulating a tap on the
        // query button; it still stops with a prompt if no hospital code is in the tag.
        if(!TextUtils.isEmpty(selectedPatientName)){
            onClick(findViewById(R.id.textView4));
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.reg_title_right_tx:
                // Paid-records query: type 2, no card, the logged-in user's ID rather than the
                // selected patient, and the hospitalCode field rather than the tag.
                queryCost(hospitalCode, userSession.getCurrentUser().getIdNo(), "", "", 2);
                break;
            case R.id.textView1:
                HospitalSelectorActivity.start(this,getResources().getString(R.string.app_title_list_pay));
                break;
            case R.id.textView2:
                loadPatients(false);
                break;
            case R.id.textView3:
                // Cards are loaded only when both a hospital code (from the tag) and a patient ID
                // exist; each missing value shows its own prompt and stops.
                String hosCode = (String) hospitalView.getTag();
                if (TextUtils.isEmpty(hosCode)) {
                    com.ab.c.d.a(this, "请选择医院");
                    break;
                }
                String patientID = selectedPatient.getPatientID();
                if (TextUtils.isEmpty(patientID)) {
                    com.ab.c.d.a(this, "请选择就诊人");
                    break;
                }
                loadUserCards(hosCode, patientID);
                break;
            case R.id.textView4:
                String hosCode1 = (String) hospitalView.getTag();
                if (TextUtils.isEmpty(hosCode1)) {
                    com.ab.c.d.a(this, "请选择医院");
                    break;
                }
                String patientID1 = selectedPatient.getPatientID();
                if (TextUtils.isEmpty(patientID1)) {
                    com.ab.c.d.a(this, "请选择就诊人");
                    break;
                }

                // An empty card text means no card filter: number and type are both sent as empty
                // strings, e.g. queryCost(code, id, "", "", 0).
                String cardNO = cardView.getText().toString();
                String cardNOType = (String) cardView.getTag();
                if (TextUtils.isEmpty(cardNO)) {
                    cardNO = "";
                    cardNOType = "";
                }

                queryCost(hosCode1, patientID1, cardNO, cardNOType, 0);
                break;
            default:
                break;
        }
    }

    /** 加载就诊人列表 */
    private void loadPatients(final boolean autoSet) {
        // A non-empty dialog list is shown as it is; only an empty list triggers a server request,
        // so the list is fetched once until the edit button clears it.
        if (patientDialog.getItems().size() > 0) {
            patientDialog.show();
        }
        else {
            MmApplication.getInstance().showLoadingIfOnline(this);
            ApiRequests.ApiRequest request =
                    new ApiRequests().searchCommonUsers(userSession.getCurrentUser().getIdNo(),
                            userSession.getCurrentUser().getSessionId(), "");
            eventBuilder2.send(request, CommonPaitentReceiver.class, new LoginStatusCallback() {
                @Override public void onOtherSuccess(Object object, int resultCode,
                                                     String resultContent) {
                    if (resultCode == 1) {
                        CommonPaitentReceiver cpr = (CommonPaitentReceiver) object;
                        ArrayList<PatientInfo> patients = cpr.getBody();
                        if (object != null) {
                            if (patients != null && patients.size() > 0) {
                                // Results are appended to patientList rather than replacing its
                                // contents.
                                patientList.addAll(patients);
                                // After returning from the family editor (autoSet), the current
                                // selection is kept if any patient's toString equals its name;
                                // otherwise the first patient is selected and shown. Without
                                // autoSet the dialog opens for the user to pick.
                                if (autoSet) {
                                    for (PatientInfo patientInfo : patients) {
                                        if (patientInfo.toString().equals(
                                                selectedPatient.getPatientName())) {
                                            return;
                                        }
                                    }

                                    selectedPatient = patients.get(0);
                                    patientNameView.setText(selectedPatient.getPatientName());
                                }
                                else {
                                    patientDialog.show();
                                }
                            }
                        }
                    }
                    else {
                        // A result code other than 1 shows the server's message as a long toast.
                        MmApplication.getInstance().showToast(resultContent,
                                Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onOtherFailure(HttpException error, String msg) {
                    MmApplication.getInstance().showToast(getString(R.string.net_error_msg),
                            Toast.LENGTH_LONG);
                }

            });
        }
    }

    /**加载就诊卡列表
     * @param param 医院代码
     * @param param2 用户ID*/
    private void loadUserCards(String param, String param2) {
        // Sends hospital code, patient ID, the logged-in user's ID and a fixed "1"; a success with
        // code 1 and a non-null body replaces userCards and opens the card dialog.
        MmApplication.getInstance().showLoadingIfOnline(this);
        ApiRequests.ApiRequest request =
                new ApiRequests().getRegisterCardList(param, param2, userSession
                                .getCurrentUser().getIdNo(), "1");
        eventBuilder2.send(request, UserCardInfo.class, new LoginStatusCallback() {
            @Override public void onOtherSuccess(Object object, int resultCode, String resultContent) {

                if (resultCode == 1) {
                    if (object != null) {
                        List<UserCard> _userCards = ((UserCardInfo) object).getBody();
                        userCards.clear();
                        userCards.addAll(_userCards);

                        cardDialog.show();
                    }
                }
                else {
                    com.ab.c.d.a(MmApplication.getInstance(), resultContent);
                }
            }

            @Override public void onOtherFailure(HttpException error, String msg) {
                com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    /**
     * @param param 医院代码
     * @param param2 就诊人证件号码
     * @param param3 就诊卡号
     * @param param4 就诊卡类型
     * @param param5 待缴费是0，其他为已缴费*/
    public void queryCost(final String param, final String param2, final String param3, final String param4,
                          final int param5) {
        // Type 0 selects the unpaid request and the unpaid body of the response; any other type
        // selects the paid-records request and body. The type is also sent as a string, e.g. 2
        // becomes "2".
        MmApplication.getInstance().showLoadingIfOnline(this);

        ApiRequests.ApiRequest request;
        if (param5 == 0) {
            request = new ApiRequests().getPrenosInfo(param, "", param2, param3, param4,
                    param5 + "",
                    userSession.getCurrentUser().getSessionId());
        }
        else {
            request = new ApiRequests().getHasPayPrenos(param, "", param2, param3, param4,
                    param5 + "",
                    userSession.getCurrentUser().getSessionId());
        }
        eventBuilder2.send(request, PayCostBean.class, new LoginStatusCallback() {
            @Override protected void onOtherSuccess(Object object, int resultCode, String resultContent) {

                if (resultCode == 1) {
                    PayCostBean r = (PayCostBean) object;
                    List<PayCostDetailForDisplay> body;
                    if (param5 == 0) {
                        body = r.getUnPaymentBody();
                    }
                    else {
                        body = r.getPaymentBody();
                    }
                    // Only a non-empty list opens the result screen, which gets the same
                    // parameters so it can repeat the query on refresh; an empty or missing list
                    // shows a no-payment message instead.
                    if (body != null && body.size() > 0) {
                        PayQueryCostResultActivity.launch(PayQueryCostActivity.this, body, param,
                                param2, param3, param4, param5);
                    }
                    else {
                        com.ab.c.d.a(PayQueryCostActivity.this, "暂时没有缴费信息");
                    }
                }
                else {
                    com.ab.c.d.a(PayQueryCostActivity.this, resultContent);
                }
            }

            @Override protected void onOtherFailure(HttpException error, String msg) {
                com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 99 closes this screen unless it came back with result 999. Result 999 from any
        // request builds the views through initViews.
        if (requestCode == 99 && resultCode != 999) {
            finish();
        }
        else {
            if (resultCode == 999) {
                initViews();
            }
            if (requestCode == 55) {
                if (data != null && data.hasExtra("hos_info")) {
                    Hos hos = data.getParcelableExtra("hos_info");
                    // Picking a different hospital code clears the card, since cards are loaded
                    // per hospital; picking the same hospital keeps it.
                    if (!hos.getHospitalCode().equals(hospitalView.getTag())) {
                        selectedCard = null;
                        cardView.setTag("");
                        cardView.setText("");
                    }
                    hospitalView.setTag(hos.getHospitalCode());
                    hospitalView.setText(hos.getHospitalName());
                }
            }
            if (requestCode == 8462) {
                // After the family editor returns, patients are reloaded and the selection is kept
                // or replaced without opening the dialog.
                loadPatients(true);
            }
        }

    }

}
