/*
 * Collects a user's name and ID number, validates them, and passes them to LoginGLockSetActivity
 * along with the phone number taken from the launching intent. The phone is read once in onCreate,
 * while the name and ID are copied into fields by checkInput just before the next screen is
 * started, so startLoginGLockSet depends on checkInput having run. When the entered ID's byte
 * length is under 16, a dialog first asks for a guardian ID; otherwise an empty guardian value is
 * sent. A 999 result from the next screen is passed up and this screen closes.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.LengthUtils;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.InputDialog;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 实名认证--->用户名 身份证认证
 */
@ContentView(R.layout.activity_login_id_verify)
public class LoginIdVerifyActivity extends BasicActivity{
    
    /**
     * Filled by ViewUtils.inject in onCreate, like the other injected views, so these are null
     * before that call.
     */
    @ViewInject(R.id.login_id_verify_user_name)
    private EditText userNameEdit;
    @ViewInject(R.id.login_id_verify_user_id)
    private EditText userIdEdit;
    
    /**
     * Stays null when the launching intent has no USER_PHONE extra, and that null is then
     * forwarded unchanged.
     */
    private String userPhone;
    
    /**
     * Set only by checkInput and read by startLoginGLockSet.
     */
    private String userName;
    private String userId;
    
    @ViewInject(R.id.iv_clear)
    private ImageView clearIcon;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initIdTextWatcher, which dereferences userIdEdit and clearIcon.
		ViewUtils.inject(this);
		super.initTitleBar();
		titleText.setText("完善信息");
	    
		loadUserPhone();
		initIdTextWatcher();
	}
	
	private void initIdTextWatcher() {
	    userIdEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the ID field holds non-blank text.
                if (StringUtils.isBlank(userIdEdit.getText().toString())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	
	@OnClick(R.id.iv_clear)
	public void clearIdEtClick(View view){
	    switch (view.getId()) {
        case R.id.iv_clear:
            // Clearing the text fires onTextChanged, which then hides the clear icon.
            userIdEdit.setText("");
            break;
        default:
            break;
        }
	    
	}
	
	private void loadUserPhone() {
	    if (getIntent().hasExtra("USER_PHONE")) {
	        userPhone = getIntent().getStringExtra("USER_PHONE");
	    }
	}
	
	private boolean checkInput() {
	    userName = userNameEdit.getText().toString().trim();
	    userId = userIdEdit.getText().toString().trim();
	    // The && short-circuits, so the ID is not validated at all when the name fails.
	    return Validator.validateName(userName, this) && Validator.validateIdNo(userId, this);
	}
	
	@OnClick({R.id.login_id_verify_finish_btn, R.id.img_title_back})
	public void onFuncClick(View view){
        switch (view.getId()) {
        case R.id.login_id_verify_finish_btn:
            if (checkInput()) {
                // For example, a 15-character ID opens the guardian dialog, while an 18-character
                // ID goes straight on with an empty guardian ID.
                if (LengthUtils.getByteLength(userId) < 16) {
                    // 填写监护人身份证号
                    showGuardianDialog();
                } else {
                    // 直接下一步
                    startLoginGLockSet("");
                }
            }
            break;
        case R.id.img_title_back:
            finish();
            break;
        default:
            break;
        }
	}
	
	private void showGuardianDialog() {
	    final InputDialog dialog = new InputDialog(this);
	    dialog.showInput(getString(R.string.simpledialog_content_1), new DialogActionListener() {
            
            @Override
            public void onConfirm() {
                // A guardian ID has to pass validation and be at least 16 bytes long; on any
                // failure the dialog stays open so the user can correct it.
                if (Validator.validateIdNo(dialog.getInputText(), LoginIdVerifyActivity.this)) {
                    String guarderIdNo = dialog.getInputText();
                    // 真正执行点击事件
                    if(LengthUtils.getByteLength(guarderIdNo) < 16) {
                        com.ab.c.d.a(MmApplication.getInstance(), "请填写正确的监护人身份证号");
                    } else {
                        startLoginGLockSet(guarderIdNo);
                        // Dismissed only after the next screen has been started.
                        dialog.dismiss();
                    }
                }
            }
            
            @Override
            public void onCancel() {
            }
        });
	    
	    dialog.setButtonTexts("取消", "提交");
        dialog.show();
	}
	
	private void startLoginGLockSet(String guarderIdNo){
	    Intent intent = new Intent(this, LoginGLockSetActivity.class);
	    intent.putExtra("USER_NAME", userName);
	    intent.putExtra("USER_ID", userId);
	    intent.putExtra("USER_PHONE", userPhone);
	    intent.putExtra("GUARDER_ID_NO", guarderIdNo);
	    // Request code 99 is the one onActivityResult matches.
	    startActivityForResult(intent, 99);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
        case 99:
            // Any other result code leaves this screen open.
            if (resultCode == 999) {
                setResult(999);
                finish();
            }
            break;

        default:
            break;
        }
	}
}
