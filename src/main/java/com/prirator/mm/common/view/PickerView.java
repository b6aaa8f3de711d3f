/*
 * Draws a vertical list of strings centred on the selected index, sizing and fading each item by a
 * parabola of its distance from the middle. Touch drags build up in mMoveLen; whenever the drag
 * passes half an item spacing, the selection steps by one and the offset is rebased. On release
 * the offset snaps back to zero and the listener gets the selected text. Text sizes and spacing
 * come from the measured height, so drawing relies on onMeasure having run.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择一项，选中项居中显示，松手后回到最近的一项并回调onSelect
 */
public class PickerView extends View {

    /**
     * 两项之间的距离与最小文字大小之比
     */
    public static final float MARGIN_ALPHA = 2.8f;

    private List<String> mDataList = new ArrayList<String>();
    /**
     * 选中项在mDataList中的位置
     */
    private int mCurrentSelected;
    private Paint mPaint;

    private float mMaxTextSize = 80;
    private float mMinTextSize = 40;

    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;

    private int mColorText = 0xff333333;

    private int mViewHeight;
    private int mViewWidth;

    /**
     * Y of the previous touch event, updated on every move so each move adds only the new
     * distance.
     */
    private float mLastDownY;
    /**
     * 滑动的距离
     */
    private float mMoveLen = 0;

    private OnPickerSelectListener mSelectListener;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setColor(mColorText);
    }

    public void setOnSelectListener(OnPickerSelectListener listener) {
        mSelectListener = listener;
    }

    private void performSelect() {
        // Skipped when the list is empty, where index 0 is not a valid item.
        if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    /**
     * 设置数据，选中项移到中间
     */
    public void setData(List<String> datas) {
        // Null becomes an empty list, which makes onDraw draw nothing and onTouchEvent fall back
        // to the default handling.
        mDataList = datas == null ? new ArrayList<String>() : datas;
        // Starts in the middle, e.g. five items select index 2; an empty list gives 0.
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中第selected项
     */
    public void setSelected(int selected) {
        // Out-of-range indexes are ignored and leave the current selection as it is.
        if (selected < 0 || selected >= mDataList.size()) {
            return;
        }
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中内容为mSelectItem的一项，没有时不变
     */
    public void setSelected(String mSelectItem) {
        // Selects the first item equal to the given text.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        // 按照View的高度计算字体大小
        mMaxTextSize = mViewHeight / 4.0f;
        // With a height of 400 the selected text is 100 and the smallest 50, so items are 2.8 × 50
        // = 140 apart.
        mMinTextSize = mMaxTextSize / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        // 先绘制选中的text再往上往下绘制其余的text
        drawData(canvas, 0, 0);
        for (int i = 1; mCurrentSelected - i >= 0; i++) {
            drawData(canvas, i, -1);
        }
        for (int i = 1; mCurrentSelected + i < mDataList.size(); i++) {
            drawData(canvas, i, 1);
        }
    }

    /**
     * @param position 距离选中项的差值
     * @param type     1表示向下绘制，-1表示向上绘制，0表示选中项
     */
    private void drawData(Canvas canvas, int position, int type) {
        // d is the item's distance from the centre line. With spacing 140 and mMoveLen 20, the
        // item below (type 1) gets 140 + 20 = 160, the item above (type −1) gets 140 − 20 = 120,
        // and the selected one gets 20.
        float d = type == 0 ? mMoveLen : MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;
        // The zero point is a quarter of the height, so with height 400 any item 100 or more from
        // the centre is drawn at minimum size and alpha; d = 20 gives scale 0.96 and size 98.
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float x = (float) (mViewWidth / 2.0);
        // For type −1 this gives y = 200 − 120 = 80 with the numbers above, placing the item above
        // the centre.
        float y = (float) (mViewHeight / 2.0 + (type == 0 ? d : type * d));
        FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Shifts by the midpoint of the font's top and bottom so the text is centred vertically on
        // y instead of sitting on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(mDataList.get(mCurrentSelected + type * position), x, baseline, mPaint);
    }

    /**
     * 抛物线：离中间越远越小
     *
     * @param zero 零点坐标
     * @param x    偏移量
     */
    private float parabola(float zero, float x) {
        // Clamped at 0 so items past the zero point never drop below the minimum size and alpha.
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                // Stops a scrolling parent from taking over the drag once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += (event.getY() - mLastDownY);
                // With spacing 140, a drag of 80 exceeds 70, so the previous item becomes selected
                // and the offset becomes −60, which keeps the text under the finger. At the first
                // or last item the loops stop and the offset keeps growing.
                float itemHeight = MARGIN_ALPHA * mMinTextSize;
                // 超过半项时换到上一项或下一项
                while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += itemHeight;
                }
                mLastDownY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 回到选中项
                mMoveLen = 0;
                // The offset is cleared before the callback, so the view snaps to the item being
                // reported.
                invalidate();
                performSelect();
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnPickerSelectListener {
        void onSelect(String text);
    }
}
