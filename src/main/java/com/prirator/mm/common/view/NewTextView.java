/*
 * Shows a description text with an expand/collapse label under it. setDesc stores the text and
 * sets state to STATE_COLLAPSE. Each click or setDesc clears layoutApplied and requests layout, so
 * the next onLayout applies exactly one state. Text of two lines or less hides the label; longer
 * text alternates between two visible lines with an arrow_down icon and the full text with an
 * arrow_up icon.
 */
package com.prirator.mm.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;

public class NewTextView extends LinearLayout implements View.OnClickListener {

	public NewTextView(Context context) {
		this(context, null);
	}

	public NewTextView(Context context, AttributeSet atts) {
		super(context, atts);
		View view = inflate(context, R.layout.view_new_textview, this);
		view.setPadding(0, -1, 0, 0);
		this.descView = (TextView) view.findViewById(R.id.desc_tv);
		this.opView = (TextView) view.findViewById(R.id.desc_op_tv);
		this.opView.setOnClickListener(this);

	}

	private TextView descView, opView;
	private boolean layoutApplied;
	private String collapseText = "收起", expandText = "展开";

	private final static int STATE_EXPAND = 1,
			STATE_COLLAPSE = 2;
	/**
	 * state names what the next applied layout will show, and that layout flips it to the other
	 * state; 0 means neither, so long text shown before setDesc gets no toggle.
	 */
	private int state;

	public final void setDesc(CharSequence text, TextView.BufferType type) {
		this.descView.setMaxLines(Integer.MAX_VALUE);
		this.descView.setText(text, type);
		state = STATE_COLLAPSE;
		// The line count must be taken with unlimited lines, so maxLines is reset before the next
		// layout reads it.
		this.layoutApplied = false;
		requestLayout();
	}

	@Override
	public void onClick(View view) {
		this.layoutApplied = false;
		requestLayout();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 每次请求布局只处理一次
		if (this.layoutApplied) {
			return;
		}
		this.layoutApplied = true;
		
		// 两行以内无需显示展开控件
		if (this.descView.getLineCount() <= 2) {
			state = 0;
			this.opView.setVisibility(GONE);
			this.descView.setMaxLines(3);
			this.descView.setEllipsize(TextUtils.TruncateAt.END);
			return;
		}
		if (state == STATE_COLLAPSE) {
			this.descView.setMaxLines(2);
			this.opView.setVisibility(View.VISIBLE);
			this.opView.setText(expandText);
			state=STATE_EXPAND;
			
			Drawable drawableUp = StringUtils.getDrawable(getContext(),
					R.drawable.arrow_down);
			drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
					drawableUp.getMinimumHeight());
			opView.setCompoundDrawables(null, null, drawableUp, null);
		} else if (state == STATE_EXPAND) {
			this.descView.setMaxLines(Integer.MAX_VALUE);
			this.opView.setVisibility(View.VISIBLE);
			this.opView.setText(collapseText);

			state=STATE_COLLAPSE;
			Drawable drawableDown = StringUtils.getDrawable(getContext(),
					R.drawable.arrow_up);
			drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
					drawableDown.getMinimumHeight());
			opView.setCompoundDrawables(null, null, drawableDown, null);
		}
	}
}
