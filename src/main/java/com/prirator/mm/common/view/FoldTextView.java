/*
 * Wraps a TextView that must be its first child. On the first layout only, it checks whether the
 * text has more lines than maxLines, stores the answer in folded and reports it to the listener
 * set through setOnListener. It then posts a runnable that applies maxLines and sets the same text
 * again, so the limit takes effect after the current layout pass rather than during it.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FoldTextView extends LinearLayout {
	/**
	 * 默认最大显示行数。
	 */
	private int maxLines = Integer.MAX_VALUE;

	/**
	 * 是否处于折叠状态。
	 * 为true表示折叠状态，false表示非折叠
	 */
	private boolean folded;

	/**
	 * 是否初始化布局的标记，true表示第一次调用的时候处理一遍折叠。
	 */
	private boolean laidOut;

	/**
	 * 第一个子view，即要折叠的TextView。
	 */
	private TextView textView;

	/**
	 * 是否是折叠状态的listener。
	 */
	private OnFoldListener listener;

	/**
	 * 折叠展开的runnable。
	 */
	private Runnable expandRunnable;

	public FoldTextView(Context context) {
		super(context);
		init();
	}

	public FoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			Log.e("test", laidOut+"-------");
	            // The first child is looked up here and not in the constructor, because children
	            // inflated from XML are added after the constructor runs; a first child that is
	            // not a TextView throws.
	            if (textView == null && getChildCount() > 0) {
	                View firstChild = getChildAt(0);
	                if (firstChild instanceof TextView) {
	                    textView = (TextView) firstChild;
	                } else {
	                    throw new RuntimeException("将TextView放到第一个子view里");
	                }
	            }
	            // laidOut is never reset, so the check and the listener call happen once per
	            // instance; later layouts only run the superclass layout.
	            if (!laidOut) {
	                laidOut = true;
	                // maxLines starts at Integer.MAX_VALUE and has no setter here, so this branch
	                // reports unfolded.
	                if (textView.getLineCount() <= maxLines) {
	                    this.folded = false;
	                    if (listener != null) {
	                        listener.onUnfolded(textView);
	                    }
	                } else {
	                    this.folded = true;
	                    if (listener != null) {
	                        listener.onFolded(textView);
	                    }
	                }
	                if (expandRunnable == null) {
	                    expandRunnable = new Runnable() {
	                        @Override
	                        public void run() {
	                            textView.setMaxLines(maxLines);
	                            if (textView != null) {
	                            	String con = textView.getText().toString();
	                            	textView.setText(con);
	                            }
	                        }
	                    };
	                }
	                    // Posting runs the runnable from the message queue, after this layout pass
	                    // has finished.
	                    post(expandRunnable);
	            }
		
	}
	
	public void setOnListener(OnFoldListener listener) {
		this.listener = listener;
	}

	public static interface OnFoldListener {
		/**
		 * 当处于折叠状态的时候调用。
		 */
		void onFolded(TextView textView);

		/**
		 * 当处于展开状态的时候调用。
		 */
		void onUnfolded(TextView textView);
	}

}
