/*
 * A screen for adding a frequent patient for the signed-in user. onCreate injects the layout and
 * views with xUtils, then sets up a title bar with a save action. On save, the three trimmed
 * inputs are validated and sent as an ADD request to the modify-common-user API through
 * eventBuilder2, together with the current user's ID number and session. The callback shows the
 * server message for any code except 1; on 1 it sets MmApplication.isInForeground, shows a toast
 * and closes.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.constant.ComConstant;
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
 * 添加常用就诊人
 */
@ContentView(R.layout.activity_add_new_patient)
public class AddNewPatientActivity extends BasicActivity {
    @ViewInject(R.id.et_add_patient_name)
    private EditText nameInput;
    @ViewInject(R.id.et_add_patient_id_no)
    private EditText idNoInput;
    @ViewInject(R.id.et_add_patient_phone)
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies @ContentView and fills the @ViewInject fields and @OnClick bindings; until it
        // runs, the three inputs are null.
        ViewUtils.inject(this);
        initTitleBarWithRight();
        titleText.setText("添加就诊人");
        rightTitleText.setText("保存");
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }

    /**
     * 以ADD类型调用修改常用就诊人接口；成功后置位isInForeground，常用就诊人列表在onResume时重新获取
     */
    @OnClick(R.id.reg_title_right_tx)
    private void addPatient(View view) {
        String name = nameInput.getText().toString().trim();
        String idNo = idNoInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // The && chain stops at the first failing check, so only one field is reported and no
        // request is sent.
        if (!(Validator.validateName(name, this) && Validator.validateIdNo(idNo, this)
                && Validator.validatePhone(phone, this))) {
            return;
        }
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        // Arguments in order: current user's ID number, then the new patient's name, ID number and
        // phone, then an empty string, ADD, another empty string and the session. The empty
        // strings fill positions this screen has no value for.
        eventBuilder2.send(
                new ApiRequests().modifyCommonUser(userSession.getCurrentUser().getIdNo(), name, idNo, phone, "",
                        ComConstant.ModifyCommonUserType.ADD, "", userSession.getCurrentUser().getSessionId()),
                CommonPaitentReceiver.class,
                new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int code, String msg) {
                        // Only code 1 counts as success; any other code shows the server's message
                        // and leaves the screen open so the input can be corrected.
                        if (1 != code) {
                            MmApplication.getInstance().showToast(msg, Toast.LENGTH_LONG);
                        } else {
                            // Set before finish(), so the flag is already true when the previous
                            // screen resumes.
                            MmApplication.isInForeground = true;
                            MmApplication.getInstance().showToast("添加成功", Toast.LENGTH_LONG);
                            finish();
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException ex, String errorMsg) {
                        // A network failure shows a generic message and ignores errorMsg; the
                        // screen stays open.
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                });
    }
}
