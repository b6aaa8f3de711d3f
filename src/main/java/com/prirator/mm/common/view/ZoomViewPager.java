/*
 * A ViewPager whose touch handling catches IllegalArgumentException from the base class, prints it
 * and reports the event as not intercepted or not handled, so the app does not crash. Other
 * exceptions still propagate.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片用的ViewPager：多指缩放时ViewPager可能抛出pointerIndex out of range，忽略之
 */
public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves the event with the child, such as a zooming image.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
