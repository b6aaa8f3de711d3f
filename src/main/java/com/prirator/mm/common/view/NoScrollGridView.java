/*
 * A GridView that measures with an almost unbounded height, so it reports the height of all its
 * rows and can sit inside a scrolling parent. It drops move events so the grid itself does not
 * scroll.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public NoScrollGridView (Context context) {
        super(context);
    }

    public NoScrollGridView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /*
     * 高度几乎不受限，使GridView展开显示全部内容
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value is shifted right by two because the top two bits of a MeasureSpec hold the
        // mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // A move event is reported as consumed without being dispatched, so neither the grid nor
        // its children get drags.
        return ev.getAction() == MotionEvent.ACTION_MOVE ? true : super.dispatchTouchEvent(ev);
    }

}
