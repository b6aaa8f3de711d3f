/*
 * Draws a small grid of rowCount by columnCount cells and marks each cell as pressed or normal,
 * depending on whether that cell's digit appears in the path string. setPath stores the string and
 * triggers a redraw. onDraw places each cell by translating the canvas. When the pressed drawable
 * is set, onMeasure takes its size from that drawable's intrinsic size.
 */
package com.prirator.mm.common.view.gesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.prirator.mm_baseevent.R;

/**
 * 上部九个图表组成的组件
 * 
 */
public class LockIndicator extends View {

    private int rowCount = 3, columnCount = 3;
    private int nodeHeight = 40, nodeWidth = 40, verticalSpacing = 5,
            horizontalSpacing = 5;
    private Paint paint = null;
    private String selectedPath;
    private Drawable normalDrawable = null;
    private Drawable pressedDrawable = null;
    private int strokeWidth = 3;

    /**
     * Only the attribute constructor creates the paint and drawables, so with this one onDraw
     * paints nothing and onMeasure falls back to the default measuring.
     */
    public LockIndicator(Context context) {
        super(context);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.LockIndicator, 0, 0);
        // 初始数据
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        normalDrawable = getResources().getDrawable(
                a.getResourceId(R.styleable.LockIndicator_pattern_normal, 0));
        pressedDrawable = getResources().getDrawable(
                a.getResourceId(R.styleable.LockIndicator_pattern_pressed, 0));

        if (pressedDrawable != null) {
            nodeHeight = pressedDrawable.getIntrinsicHeight();
            nodeWidth = pressedDrawable.getIntrinsicWidth();
            // The gap is a quarter of the node size; for a 40 px drawable that gives a 10 px gap.
            verticalSpacing = nodeHeight / 4;
            horizontalSpacing = nodeWidth / 4;
            pressedDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
            // The normal drawable gets the pressed drawable's bounds, so both are drawn at the
            // same size.
            normalDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
        }
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pressedDrawable != null && normalDrawable != null) {
            for (int j = 0; j < rowCount; j++) {
                for (int i = 0; i < columnCount; i++) {
                    paint.setColor(Color.BLACK);

                    // For example, column 2 with a 40 px node and a 10 px gap starts at 2*40 +
                    // 2*10 = 100.
                    int offsetX = i * nodeWidth + i * horizontalSpacing;
                    int offsetY = j * nodeHeight + j * verticalSpacing;

                    canvas.save();
                    canvas.translate(offsetX, offsetY);

                    // Cells are numbered 0 to 8 row by row; row 1, column 2 gives 5.
                    int curValue = columnCount * j + i;
                    String curValueStr = String.valueOf(curValue);

                    if (!TextUtils.isEmpty(selectedPath)) {
                        // A cell counts as selected when its digit occurs anywhere in the path,
                        // whatever the order.
                        if (selectedPath.indexOf(curValueStr) == -1) {
                            normalDrawable.draw(canvas);
                        } else {
                            pressedDrawable.draw(canvas);
                        }
                    } else {
                        normalDrawable.draw(canvas);
                    }
                    canvas.restore();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pressedDrawable != null) {
            int w = 0;
            // For example, 3*40 + 10*2 = 140 px wide.
            w += columnCount * nodeWidth + horizontalSpacing
                    * (columnCount - 1);
            int h = 0;
            h += rowCount * nodeHeight + verticalSpacing * (rowCount - 1);
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A null or empty path leaves every cell in the normal state.
     */
    public void setPath(String selectedPath) {
        this.selectedPath = selectedPath;
        invalidate();
    }

}
