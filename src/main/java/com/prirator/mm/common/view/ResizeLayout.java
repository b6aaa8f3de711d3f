/*
 * A LinearLayout that passes each size change, after the base class has handled it, to one
 * optional listener along with the old width and height.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 大小改变时（如软键盘弹出、收起）通知监听者的布局
 */
public class ResizeLayout extends LinearLayout {

    private ResizeListener mListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(ResizeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also called on the first layout, where the old width and height are 0.
        if (mListener != null) {
            mListener.onResize(w, h, oldw, oldh);
        }
    }

    public interface ResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
}
