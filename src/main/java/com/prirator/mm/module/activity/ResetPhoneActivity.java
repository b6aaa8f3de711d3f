/*
 * Lets the user change a phone number: their own, or that of a linked patient when a PatientInfo
 * is passed in under "reset_patient_info". The right title-bar button reads and validates the
 * input, then sends one of two requests through eventBuilder2, each with the current user's id
 * number and session id. A reply code of 1 counts as success and closes the page with a result.
 * Any other code shows the server message and keeps the page open, and a network failure shows a
 * generic error.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.receiver.CommonPaitentReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 描述： 修改手机号码页面
 * 使用说明： 修改手机号码，修改个人客户手机号码以及就诊人手机号码，分别传入参数
 * 实现思路： 当修改就诊人号码的时候，传递参数给本页；当修改本人号码的时候，跳转至本页，
 */
@ContentView(R.layout.activity_phonereset)
public class ResetPhoneActivity extends BasicActivity {
    /**
     * Captured when the button is pressed. The success callbacks therefore report the number that
     * was sent, even if the field is edited while the request is in flight.
     */
    private String newPhone = "";
    @ViewInject(R.id.et_phone_reset_new_phone)
    private EditText newPhoneInput;
    @ViewInject(R.id.view_reminder_tips_content)
    private TextView reminderTipsView;
    /**
     * Set only by readIntent. It decides which request changePhoneNum sends, and patientInfo is
     * read only when it is true.
     */
    private boolean hasPatientInfo = false;
    private PatientInfo patientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBarWithRight();
        readIntent();
    }

    /**
     * 读取传入页面的参数
     */
    private void readIntent() {
        Intent intent = getIntent();
        // Only the presence of the key decides the mode; the parcelable read on the next lines is
        // not checked here.
        if (intent != null && intent.hasExtra("reset_patient_info")) {
            hasPatientInfo = true;
            patientInfo = intent.getParcelableExtra("reset_patient_info");
        }
        showRemindTips();
    }

    /**
     * view:显示修改手机号码的提示内容
     */
    private void showRemindTips() {
        reminderTipsView.setText(getString(R.string.reset_phone_remind_tips));
    }

    /**
     * view:调整title
     */
    @Override
    protected void initTitleBarWithRight() {
        super.initTitleBarWithRight();
        titleText.setText("修改手机号码");
        rightTitleText.setVisibility(View.VISIBLE);
        rightTitleText.setText("确认修改");
        // The right text is stretched to the full bar height with 10dp of padding on each side, so
        // the tappable area spans the height of the bar.
        rightTitleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rightTitleText.setPadding(StringUtils.dip2px(this, 10f), 0, StringUtils.dip2px(this, 10f), 0);
    }

    /**
     * 功能：修改手机号码
     * 实现：调用修改手机号码接口，实现修改手机号码（本人和关联就诊人）功能
     */
    @OnClick(R.id.reg_title_right_tx)
    private void changePhoneNum(View view) {
        // Surrounding spaces are trimmed before validation and sending. If Validator.validatePhone
        // rejects the number, no request is made and no loading indicator is shown.
        newPhone = newPhoneInput.getText().toString().trim();
        if (Validator.validatePhone(newPhone, ResetPhoneActivity.this)) {
            MmApplication.getInstance().showLoadingIfOnline((Context) ResetPhoneActivity.this);
            // The patient request also carries the patient's name, patient id and guardian id
            // number, the MODIFY type and an empty string, and its reply is parsed as
            // CommonPaitentReceiver. The own-number request below instead carries the account
            // version and parses NullResult.
            if (hasPatientInfo) {
                // 修改就诊人手机号码
                eventBuilder2.send(
                        new ApiRequests().modifyCommonUser(userSession.getCurrentUser().getIdNo(), patientInfo.getPatientName(),
                                patientInfo.getPatientID(), newPhone, patientInfo.getGuarderIdNo(),
                                ComConstant.ModifyCommonUserType.MODIFY, "", userSession.getCurrentUser().getSessionId()),
                        CommonPaitentReceiver.class,
                        new LoginStatusCallback() {
                            @Override
                            public void onOtherSuccess(Object result, int code, String msg) {
                                if (1 != code) {
                                    MmApplication.getInstance().showToast(msg, Toast.LENGTH_LONG);
                                } else {
                                    // Only this branch sets the application-wide isInForeground
                                    // flag before reporting success.
                                    MmApplication.isInForeground = true;
                                    MmApplication.getInstance().showToast("修改成功", Toast.LENGTH_LONG);
                                    Intent intent = new Intent();
                                    // The new number goes back under the same key that brought in
                                    // the PatientInfo, but as a String, so the caller must read it
                                    // as a string in its onActivityResult.
                                    intent.putExtra("reset_patient_info", newPhone);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onOtherFailure(HttpException ex, String errorMsg) {
                                // Both failure callbacks show the same resource string; the
                                // exception and errorMsg are not shown.
                                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                            }
                        });
            } else {
                // Own-number change: the request includes the current account version taken from
                // the session.
                eventBuilder2.send(
                        new ApiRequests().modifyPhoneNum(userSession.getCurrentUser().getIdNo(), newPhone,
                                userSession.getCurrentUser().getSessionId(), userSession.getCurrentUser().getAccountVersion()),
                        NullResult.class,
                        new LoginStatusCallback() {
                            @Override
                            public void onOtherSuccess(Object result, int code, String msg) {
                                if (1 != code) {
                                    MmApplication.getInstance().showToast(msg, Toast.LENGTH_LONG);
                                } else {
                                    // The session's phone number changes only after the server
                                    // confirms with code 1, so a rejected change leaves it
                                    // untouched.
                                    userSession.updatePhoneNumber(newPhone);
                                    MmApplication.getInstance().showToast("修改成功", Toast.LENGTH_LONG);
                                    // The caller receives result code 777 with no data Intent, not
                                    // RESULT_OK.
                                    setResult(777);
                                    finish();
                                }
                            }

                            @Override
                            public void onOtherFailure(HttpException ex, String errorMsg) {
                                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                            }
                        });
            }
        }

    }

    /**
     * 功能：取消按钮
     * 实现：直接使本页成为销毁状态
     */
    @OnClick(R.id.img_title_back)
    private void back(View view) {
        // Closes without setting a result, so the caller gets the default canceled result.
        finish();
    }

}
