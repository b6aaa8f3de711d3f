/*
 * Presents a full-width sheet pinned to the bottom of the screen that offers to take a photo or to
 * pick one from the album, and reports the choice through a PhotoSelectListener. The constructor
 * inflates the layout, applies the window settings, and then wires all four clickable views to the
 * shared onClick.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirator.medical.R;

public class PhotoSelectDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context context;
	private View dialogView;

	/* 照片来源一：相片 */
	private TextView fromPhotoView;

	/* 照片来源二： 相册 */
	private TextView fromAlbumView;

	/* 放弃 */
	private TextView cancelView;

	/* 空白View */
	private View blankView;

	/* 回调监听 */
	private PhotoSelectListener listener;

	public PhotoSelectDialog(Context context, PhotoSelectListener listener) {
		super(context, R.style.dialog_simple_style);
		this.context = context;
		this.listener = listener;
		dialogView = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_photo_select, null);
		this.setContentView(dialogView);
		setupWindow();

		blankView = findViewById(R.id.v_blank);
		fromPhotoView = (TextView) findViewById(R.id.from_photo);
		fromAlbumView = (TextView) findViewById(R.id.from_album);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		fromPhotoView.setOnClickListener(this);
		fromAlbumView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		blankView.setOnClickListener(this);
	}

	/**
	 * Clears the decor padding and sets the width to match the parent, so the sheet spans the
	 * screen edge to edge and sits at the bottom.
	 */
	protected void setupWindow() {
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		params.windowAnimations = R.style.mydialog;
		window.getDecorView().setPadding(0, 0, 0, 0);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		// Cancel and the blank area match no case and only dismiss; the two choices call the
		// listener, when one was given, before the dialog is dismissed.
		switch (v.getId()) {
		case R.id.from_photo:
			if (this.listener != null) {
				this.listener.onPhotoSelected();
			}
			break;
		case R.id.from_album:
			if (this.listener != null) {
				this.listener.onAlbumSelected();
			}
			break;
		}
		dismiss();
	}

	/**
	 * Callback for the two choices; cancelling the dialog calls neither method.
	 */
	public interface PhotoSelectListener {
		/**
		 * 拍照
		 */
		public void onPhotoSelected();

		/**
		 * 从相册选择
		 */
		public void onAlbumSelected();
	}

}
