/*
 * A retained fragment with a password-change form: username, old password, and the new password
 * entered twice. The confirm button calls validateForm, which reads and checks the fields in order
 * and stops at the first check that fails.
 */
package com.prirator.mm.module.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.module.BasicFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ResetPwdFragment extends BasicFragment {
    /**
     * Kept across recreations because the instance is retained. onCreateView reuses it instead of
     * inflating again.
     */
    private View rootView;

    @ViewInject(R.id.et_reset_pwd_usename)
    private EditText usernameEt;

    @ViewInject(R.id.et_reset_pwd_old_pwd)
    private EditText oldPwdEt;

    @ViewInject(R.id.et_reset_pwd_new_pwd_1)
    private EditText newPwdEt1;

    @ViewInject(R.id.et_reset_pwd_new_pwd_2)
    private EditText newPwdEt2;

    private String oldPwd;

    private String newPwd;

    private String confirmPwd;

    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reset_pwd, null);
            ViewUtils.inject(this, rootView);
        }

        // The reused view may still be attached to the container of an earlier activity. Android
        // does not allow a view with a parent to be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * 确定修改密码
     * @param v
     */
    @OnClick(R.id.btn_reset_pwd_confirm)
    public void onConfirm(View v) {
        if (validateForm()) {
        }
    }

    private boolean validateForm() {
        boolean isValid = false;

        // Only the username is trimmed. Passwords are read exactly as typed, including spaces.
        username = usernameEt.getText().toString().trim();
        if (Validator.validateIdNo(username, getActivity())) {
            oldPwd = oldPwdEt.getText().toString();
            newPwd = newPwdEt1.getText().toString();
            confirmPwd = newPwdEt2.getText().toString();
            // Because && short-circuits, the checks stop at the first one that fails. The new
            // password and its copy use the same validator as each other, and the old password
            // uses a different one.
            if (Validator.validatePassword(oldPwd, getActivity()) && Validator.validateNewPassword(newPwd, getActivity()) && Validator.validateNewPassword(confirmPwd, getActivity())) {
                // Reached only when all three password checks pass. Example: "abc123" against
                // "abc124" shows the mismatch toast and returns false.
                if (!confirmPwd.equals(newPwd)) {
                    MmApplication.getInstance().showToast("新密码不一致", 1);
                } else {
                    isValid = true;
                }
            }

        }

        return isValid;
    }

}
