/*
 * A screen that submits an appeal. On submit the four inputs are trimmed; name, ID number and
 * phone go through Validator in that order, and then empty content is rejected with a toast. Input
 * that passes is sent as a saveUserStat request through eventBuilder2 with the current user's ID
 * number and session, expecting NullResult. Code 1 shows a toast and closes the screen, any other
 * code shows the server's message, and a network failure shows the generic error.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 会员申诉：填写姓名、身份证号、联系电话及申诉内容后提交
 */
@ContentView(R.layout.activity_appeal)
public class AppealActivity extends BasicActivity {
    @ViewInject(R.id.et_appeal_name)
    private EditText nameInput;
    @ViewInject(R.id.et_appeal_id_no)
    private EditText idNoInput;
    @ViewInject(R.id.et_appeal_phone)
    private EditText phoneInput;
    @ViewInject(R.id.et_appeal_content)
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBarWithRight();
        titleText.setText("申诉");
        rightTitleText.setText("提交");
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.reg_title_right_tx)
    private void submitAppeal(View view) {
        String name = nameInput.getText().toString().trim();
        String idNo = idNoInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        // Validation stops at the first failing field, and no request is sent.
        if (!(Validator.validateName(name, this) && Validator.validateIdNo(idNo, this)
                && Validator.validatePhone(phone, this))) {
            return;
        }
        // Content is checked after the identity fields, so a bad ID number is reported first;
        // because of the trim, whitespace-only content counts as empty.
        if (TextUtils.isEmpty(content)) {
            MmApplication.getInstance().showToast("请填写申诉内容", Toast.LENGTH_LONG);
            return;
        }
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        // The argument order differs from the add-patient call: here the appellant's ID number
        // comes before the name, and the empty string sits between phone and content.
        eventBuilder2.send(
                new ApiRequests().saveUserStat(userSession.getCurrentUser().getIdNo(), idNo, name, phone, "", content,
                        userSession.getCurrentUser().getSessionId()),
                NullResult.class,
                new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int code, String msg) {
                        // Any code other than 1 shows the server message and keeps the form filled
                        // for another try.
                        if (1 != code) {
                            MmApplication.getInstance().showToast(msg, Toast.LENGTH_LONG);
                        } else {
                            MmApplication.getInstance().showToast("申诉已提交", Toast.LENGTH_LONG);
                            finish();
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException ex, String errorMsg) {
                        // The generic network message is shown, errorMsg is ignored, and the form
                        // stays open.
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                });
    }
}
