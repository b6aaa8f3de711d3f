/*
 * Extends Activity directly rather than BasicActivity, so it has no title bar or user session.
 * onCreate sets the window flags, injects the views and fills in the reminder text, and the
 * confirm tap only closes the screen.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirator.medical.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用药提醒弹框：提醒方式为闹钟时，由MedicineRemindReceiver在提醒时间打开，显示该服用的药品
 */
@ContentView(R.layout.activity_alarm_dialog)
public class AlarmDialogActivity extends Activity {

	@ViewInject(R.id.tv_dialog_content)
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也显示提醒并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		ViewUtils.inject(this);
		String content = "温馨提示";
		// When the extra is missing, the default text stays. When it is present but not a String,
		// getStringExtra returns null and setText shows empty text.
		if (getIntent().hasExtra("medicineRemindContent")) {
			content = getIntent().getStringExtra("medicineRemindContent");
		}
		contentText.setText(content);
	}

	/**
	 * 知道了，关闭提醒
	 */
	@OnClick(R.id.tv_i_know)
	private void onConfirmClick(View v) {
		finish();
	}
}
