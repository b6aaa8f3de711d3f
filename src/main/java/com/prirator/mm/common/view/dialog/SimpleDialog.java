/*
 * Dialog base class that defaults to dialog_simple_style and keeps a click listener and a content
 * view for subclasses. applyWindowStyle turns the window into a bottom-anchored sheet that is full
 * width and as tall as its content, with the mydialog animations.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.mm_baseevent.R;

public class SimpleDialog extends Dialog implements View.OnClickListener {

	protected View.OnClickListener clickListener;
	protected View contentView;

	public SimpleDialog(Context context) {
		this(context, R.style.dialog_simple_style);
	}

	public SimpleDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected void applyWindowStyle() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.mydialog;
		// Zero decor padding lets the FILL_PARENT width reach both screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns this so the call can be chained.
	 */
	public SimpleDialog setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

}
