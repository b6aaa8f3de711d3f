/*
 * Shows a title, a date and a description that folds to two lines, with a text toggle below it
 * when the description wraps past two lines. setDesc shows the full text and clears initialized,
 * so the next onLayout pass counts the wrapped lines. Short text hides the toggle; longer text
 * posts a ToggleRunnable that switches between two lines and unlimited lines. Clicking the toggle
 * clears initialized again, so the check runs on the next layout pass.
 */
package com.prirator.mm.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.mm_baseevent.R;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener
{

	private String collapseText = "收起";
	private String expandText = "显示更多";
	private TextView titleNameView, titleDateView, descView, descOpView;

	private boolean initialized;

	private RelativeLayout operationLayout;

	public CollapsibleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View localView = inflate(context, R.layout.view_collapsibletext, this);
		localView.setPadding(0, -1, 0, 0);
		operationLayout = (RelativeLayout) localView.findViewById(R.id.rl_op);
		titleNameView = (TextView) localView.findViewById(R.id.tv_title_name);
		titleDateView = (TextView) localView.findViewById(R.id.tv_title_date);
		descView = (TextView) localView.findViewById(R.id.desc_tv);
		descOpView = (TextView) localView.findViewById(R.id.desc_op_tv);
		descOpView.setOnClickListener(this);
	}

	public CollapsibleTextView(Context context)
	{
		this(context, null);
	}

	/**
     * 设置文本内容
     * 
     * @param desstr
     *            要显示的文本内容
     * @param paramBufferType
     *            文本的缓存类型
     */
    public final void setDesc(CharSequence desstr, TextView.BufferType paramBufferType)
	{
		
		descView.setText(desstr, paramBufferType);
		descView.setMaxLines(Integer.MAX_VALUE);
		// expandState is 0 when the text fits and no toggle shows, 1 when it is folded to two
		// lines, and 2 when all lines show. Starting at 2 means the first ToggleRunnable folds the
		// text.
		expandState = 2;
		initialized = false;
		requestLayout();
	}

	public final void setTitleName(String text)
	{
		titleNameView.setText(text);
	}

	public final void setTitleDate(String date)
	{
		titleDateView.setText(date);
	}

	class ToggleRunnable implements Runnable
	{

		@Override
		public void run()
		{
			if (expandState == 2)
			{
				descView.setMaxLines(2);
				descOpView.setVisibility(View.VISIBLE);
				descOpView.setText(expandText);
				expandState = 1;
			}
			else if (expandState == 1)
			{
				descView.setMaxLines(Integer.MAX_VALUE);
				descOpView.setVisibility(View.VISIBLE);
				descOpView.setText(collapseText);
				expandState = 2;
			}
		}
	}

	private int expandState;

	@Override
	public void onClick(View paramView)
	{
		initialized = false;
		requestLayout();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
	        int paramInt3, int paramInt4)
	{
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		if (!initialized)
		{
			initialized = true;
			if (descView.getLineCount() <= 2)
			{
				expandState = 0;
				descOpView.setVisibility(View.GONE);
				descView.setMaxLines(3);
			}
			else
			{
				// The change is posted rather than made inside onLayout, so the new max lines and
				// toggle text get a fresh layout pass after this one ends.
				post(new ToggleRunnable());
			}
		}
	}

}
