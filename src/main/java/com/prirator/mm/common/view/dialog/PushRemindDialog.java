/*
 * Shows a centered prompt whose button opens SettingActivity and closes the dialog; a touch
 * outside the dialog also closes it.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.module.activity.SettingActivity;

public class PushRemindDialog extends SimpleDialog implements android.view.View.OnClickListener{
	private Context context;
	private View pushRemindView;

	public PushRemindDialog(Context context) {		
		super(context);
		this.context = context;
		setCanceledOnTouchOutside(true);
		applyWindowStyle();
	}

	@Override
	protected void applyWindowStyle() 
	{
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		
		//设置填充
		int pd = StringUtils.dip2px(getContext(), 50);
		window.getDecorView().setPadding(pd, 0, pd, 0);

		//设置宽高
		int screenW = com.ab.c.a_2.b(context).widthPixels;
		
		// The height is the width left after padding times 1.08; with a 1080 px screen and 150 px
		// padding, realW is 780 and the height is 842 after truncation.
		float scale = 1.08f;
		float realW = (screenW - pd*2);
		float realH = realW * scale ;
		// Only the height is fixed; the width wraps the content inside the horizontal padding.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = (int) realH;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		
		pushRemindView= View.inflate(getContext(), R.layout.view_dia_push_remind, null);
		Button openBtn = (Button) pushRemindView.findViewById(R.id.open_btn);
		openBtn.setOnClickListener(this);
		
		setContentView(pushRemindView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_btn:
			// The activity is started with the context stored by the constructor.
			Intent intent = new Intent(context,SettingActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		}
		
	}
    
    
}
