/*
 * Confirms a third-party authorized user before the next setup screen. Name and ID number come
 * from the AuthUser extra, and the user enters a phone number and a verification code; submitting
 * hands both to LoginGLockSetActivity. Requesting a code disables the button and starts a
 * 60-second countdown: a Timer thread posts the seconds left to timerHandler, which updates the
 * label on the main thread and re-enables the button at zero. A 999 result from the next screen is
 * passed back to the caller with the same code.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.CheckCodeResult;
import com.prirator.mm.entity.alipay.AuthUser;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付宝认证
 */
@SuppressLint("HandlerLeak")
@ContentView(R.layout.activity_login_3rd)
public class Login3rdActivity extends BasicActivity {
	@ViewInject(R.id.login_3rd_name_tx)
	private TextView nameText;

	@ViewInject(R.id.login_3rd_id_tx)
	private TextView idText;

	@ViewInject(R.id.login_3rd_phone_tx)
	private EditText phoneEdit;

	@ViewInject(R.id.login_3rd_verify_code_et)
	private EditText verifyCodeEdit;

	@ViewInject(R.id.login_3rd_verify_code_get)
	private TextView getCodeButton;

	private AuthUser authUser;

	private Timer countdownTimer = null;

	/**
	 * The message's what field carries the seconds left: 0 restores the button and cancels the
	 * timer, and any other value is shown in the label, for example 45 shows 45 秒 after the
	 * prompt.
	 */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取验证码");
				if ( countdownTimer != null ) {
				    countdownTimer.cancel();
				}
			} else {
				getCodeButton.setText(String.format("获取验证码%s", String.valueOf(msg.what).concat(" 秒")));
			}
		};
	};

	/**
	 * The user travels as the alipay extra read in loadIntentData, and the caller gets this
	 * activity's result under request code 99.
	 */
	public static void start(Activity context, AuthUser user) {
		Intent intent = new Intent(context, Login3rdActivity.class);
		intent.putExtra("alipay", user);
		context.startActivityForResult(intent, 99);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		super.initTitleBar();
		titleText.setText("确认信息");

		loadIntentData();
	}

	private void loadIntentData() {
		// Without the extra, authUser stays null and the name and ID views keep their layout text.
		if (getIntent().hasExtra("alipay")) {
			authUser = (AuthUser) getIntent().getSerializableExtra("alipay");
        }

		fillUserInfo();
	}

	private void fillUserInfo() {
		if (authUser != null) {
			nameText.setText(authUser.getUserName());
			idText.setText(authUser.getUserIdno());
		}
	}

	/**
	 * 验证输入内容的正确性
	 */
	private boolean validateInput() {
		// Checks run in the order code, name, ID, phone, and only the first failure is reported;
		// the phone is only checked for being non-empty.
		boolean result = false;
		if (StringUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
			d.a(this, "抱歉，请输入验证码！");
		} else if (StringUtils.isEmpty(nameText.getText().toString().trim())) {
			d.a(this, "抱歉，姓名不合法");
		} else if (StringUtils.isEmpty(idText.getText().toString().trim())) {
			d.a(this, "抱歉，证件号不合法");
		} else if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			d.a(this, "抱歉，手机号不合法");
		} else {
			result = true;
		}

		return result;
	}

	@OnClick({ R.id.login_3rd_verify_code_get, R.id.login_3rd_btn,
			R.id.img_title_back })
	public void onFuncClick(View view) {
		switch (view.getId()) {
		case R.id.login_3rd_verify_code_get:
			String phone = phoneEdit.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				d.a(this, "抱歉，请输入正确得手机号码");
			} else {
				// The ID number is read back from the view, so it is whatever fillUserInfo put
				// there.
				requestVerifyCode(idText.getText().toString(), phone);
			}
			break;
		case R.id.login_3rd_btn:
			if (validateInput()) {
				submitAuth();
			}
			break;
		case R.id.img_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void requestVerifyCode(String idNo, String phone) {
		MmApplication.getInstance().showLoadingIfOnline(this);
		eventBuilder2.send(new ApiRequests().getCheckCodeByPlt(idNo, phone, 1), CheckCodeResult.class,
				new LoginStatusCallback() {

					@Override
					public void onOtherSuccess(Object obj, int code, String msg) {
						if (code != 1) {
							d.a(Login3rdActivity.this, msg);
						}
					}

					@Override
					public void onOtherFailure(HttpException e, String str) {
						MmApplication.getInstance().showToast(
								getString(R.string.net_error_msg),
								Toast.LENGTH_LONG);
					}
				});
		// The countdown starts right after sending, whatever the reply, and the button stays
		// disabled until the handler receives 0.
		getCodeButton.setEnabled(false);
		countdownTimer = new Timer();
		// Ticks start at once and repeat every second, posting 60, 59 and so on down to 0.
		countdownTimer.schedule(new CountdownTask(), 0, 1000);
	}

	private void submitAuth() {
		// The typed phone is stored in authUser before the user is passed on.
		authUser.setPhone(phoneEdit.getText().toString());
		LoginGLockSetActivity.start(this, authUser, verifyCodeEdit.getText()
				.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 99:
			// A 999 from the next screen closes this one too and relays 999 to this screen's
			// caller.
			if (resultCode == 999) {
				setResult(999);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private class CountdownTask extends TimerTask {

		/**
		 * Decremented after each post; it drops below zero right after 0 is posted, so the task
		 * sends 61 messages and then cancels itself.
		 */
		private int secondsLeft = 60;

		@Override
		public void run() {
			timerHandler.sendEmptyMessage(secondsLeft);
			if (--secondsLeft < 0) {
				cancel();
			}
		}
	}
}
