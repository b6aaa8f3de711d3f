/*
 * Draws a ring progress indicator as four layers in order: a filled disc, the full background
 * ring, the progress arc and the centered percent text. One Paint is reused, with its style and
 * color reset before each layer. Colors, ring width, text size, progress values and text
 * visibility come from the CircleProgressBar styleable attributes, with the field initializers as
 * defaults. setProgress changes the values at run time and invalidates.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prirator.medical.R;

/**
 * 圆形进度条：底色圆，未完成的圆环，已完成的圆弧（从顶部顺时针），中间显示百分比
 */
public class CircleProgressBar extends View {

    private int completeColor = Color.parseColor("#3DB4F0"); // 已完成部分颜色
    private int uncompleteColor = Color.parseColor("#E5E5E5"); // 未完成部分颜色
    private int fillColor = Color.TRANSPARENT; // 圆内填充色
    private int textColor = Color.parseColor("#3DB4F0"); // 文字颜色
    private float fillRadius = 0; // 圆环宽度
    private float textSize = 40; // 文字大小
    private int progress = 0; // 当前进度
    private int maxProgress = 100; // 最大进度
    private boolean textVisible = true; // 是否显示百分比

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default ring width is 10dp in pixels; it is computed before the attributes are read
        // so it serves as their fallback.
        fillRadius = 10 * getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyle, 0);
        completeColor = a.getColor(R.styleable.CircleProgressBar_progress_complete_color, completeColor);
        uncompleteColor = a.getColor(R.styleable.CircleProgressBar_progress_uncomplete_color, uncompleteColor);
        fillColor = a.getColor(R.styleable.CircleProgressBar_progress_fill_color, fillColor);
        textColor = a.getColor(R.styleable.CircleProgressBar_progress_text_color, textColor);
        fillRadius = a.getDimension(R.styleable.CircleProgressBar_progress_fill_radius, fillRadius);
        textSize = a.getDimension(R.styleable.CircleProgressBar_progress_text_size, textSize);
        progress = a.getInt(R.styleable.CircleProgressBar_progress_progress, progress);
        maxProgress = a.getInt(R.styleable.CircleProgressBar_progress_maxprogress, maxProgress);
        textVisible = a.getBoolean(R.styleable.CircleProgressBar_progress_text_visibility, textVisible);
        a.recycle();
    }

    /**
     * 设置进度，如 5000 / 10000 步
     */
    public void setProgress(int progress, int maxProgress) {
        // No range check is done here; negative or over-max values are clamped only when drawing.
        this.progress = progress;
        this.maxProgress = maxProgress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Half the stroke is subtracted because the ring is drawn centered on the radius. For
        // example, 200px wide with a 20px ring gives radius 90, with the stroke spanning 80 to
        // 100.
        float radius = Math.min(width, height) / 2f - fillRadius / 2f;
        // Padding or a ring wider than the view leaves nothing to draw.
        if (radius <= 0) {
            return;
        }
        // 圆内填充
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // 未完成圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(fillRadius);
        paint.setColor(uncompleteColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // 已完成圆弧，超过目标按满圈
        float percent = maxProgress > 0 ? Math.min(1f, Math.max(0f, progress / (float) maxProgress)) : 0f;
        // Example: 5000 of 10000 gives 0.5, a 180-degree sweep and the text "50%". A maxProgress
        // of 0 draws no arc and shows "0%".
        paint.setColor(completeColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A start angle of -90 degrees puts the arc's start at the top; a positive sweep runs
        // clockwise.
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
        // 百分比文字
        if (textVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The percent is truncated, so 0.999 shows "99%". The baseline is shifted by half of
            // ascent plus descent to center the text vertically on cy.
            canvas.drawText((int) (percent * 100) + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
