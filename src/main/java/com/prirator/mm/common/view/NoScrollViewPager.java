/*
 * A ViewPager whose swipe paging can be turned off with setNoScroll. While it is off, both touch
 * handlers return false, so the pager neither intercepts nor handles drags and those events stay
 * with its children or its parent. setCurrentItem still changes pages in code.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    /**
     * The default is false, which keeps normal ViewPager swiping.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep the touch stream while paging is disabled.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override  
    public void setCurrentItem(int item,boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
