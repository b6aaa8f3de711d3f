/*
 * Dialog that lists feedback types as tappable text rows and reports the tapped one through
 * OptionSelectListener. Callers set the texts with setTexts, add the rows with addOptions and
 * register a listener. A tapped row passes its text to the listener and dismisses the dialog,
 * while the cancel button only dismisses it.
 */
package com.prirator.thirdparty.com.umeng;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;

import java.util.List;

/**
 * 反馈类型选择弹框
 */
public class FeedbackTypeDialog extends Dialog implements View.OnClickListener {
	/** 上下文 */
	private Context context;
	/** 选项选择监听 */
	private OptionSelectListener optionListener;
	/** 弹框布局 */
	private View contentView;
	/** 标题 */
	private TextView titleText;
	/** 内容 */
	private TextView contentText;
	/** 取消按钮 */
	private TextView cancelButton;
	private LinearLayout optionContainer;

	public void setOptionListener(OptionSelectListener optionListener) {
		this.optionListener = optionListener;
	}

	public FeedbackTypeDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		contentView = LayoutInflater.from(context).inflate(R.layout.umeng_dialog_feedback_func, null);
		setContentView(contentView);
		this.context = context;
		this.initViews();
	}

	private void initViews() {
		optionContainer = (LinearLayout) contentView.findViewById(R.id.feedback_dia_option_ll);
		titleText = (TextView) contentView.findViewById(R.id.feedback_dia_title);
		contentText = (TextView) contentView.findViewById(R.id.feedback_dia_content);
		cancelButton = (TextView) contentView.findViewById(R.id.feedback_dia_cancel_btn);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Each string that StringUtils.isEmpty rejects hides the matching view instead of showing
	 * blank text. The fragment passes "" for the content, so that view is hidden.
	 */
	public void setTexts(String title, String content, String negativeString) {
		if (!StringUtils.isEmpty(title)) {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(content)) {
			contentText.setText(content);
			contentText.setVisibility(View.VISIBLE);
		} else {
			contentText.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(negativeString)) {
			cancelButton.setText(negativeString);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		return;
	}

	public void addOptions(List<String> optionItems) {
		if (optionItems == null || optionItems.size() == 0) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int textColor = context.getResources().getColor(R.color.act_bar_main_bg);
		// Each call appends rows to optionContainer without clearing it, so calling addOptions
		// twice lists the options twice.
		for (final String option : optionItems) {
			TextView item = new TextView(context);
			// 设置每个item的style
			item.setPadding(0, StringUtils.dip2px(context, 15), 0, StringUtils.dip2px(context, 15));
			item.setText(option);
			item.setTextColor(textColor);
			item.setTextSize(20.0f);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, tapping a row does nothing and the dialog stays open.
					if (optionListener != null) {
						optionListener.onOptionSelected(option);
						dismiss();
					}
				}
			});
			item.setLayoutParams(layoutParams);

			optionContainer.addView(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this click listener.
		switch (v.getId()) {
			case R.id.feedback_dia_cancel_btn:
				dismiss();
				break;
		}
	}

	/** 选项选择监听 */
	public interface OptionSelectListener {
		public void onOptionSelected(String optionType);
	}

}
