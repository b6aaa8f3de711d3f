/*
 * Shows a drawable through one scale-and-translate matrix. The image is fitted and centred once
 * the view has a size; after that, pinch, double tap and drag all post changes to the matrix,
 * correct it so no gap shows at the edges, and apply it. Scale is kept between the fit scale and
 * 4. Touch handling decides on each event whether the parent may intercept, so a pager can turn
 * the page when the image is not wider than the view or has been dragged to its edge. The layout
 * listener, registered while the view is attached, retries the first fit until it succeeds.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动；图片未放大或拖到边缘时把滑动交给ViewPager
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final float SCALE_MAX = 4.0f;
    private static final float SCALE_MID = 2.0f;

    /**
     * 图片适应控件大小时的缩放比例
     */
    private float initScale = 1.0f;
    /**
     * True until a fit has been applied; setImageDrawable sets it again so a new image is refitted
     * on the next layout if the view has no size yet.
     */
    private boolean once = true;

    /**
     * Reused buffer for getScale, so reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private final Matrix scaleMatrix = new Matrix();

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    private float lastX;
    private float lastY;
    /**
     * Finger count of the previous event. A change resets the last position, so adding or lifting
     * a finger does not turn the jump of the average point into a drag.
     */
    private int lastPointerCount;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix scale type is needed for setImageMatrix to be used when drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 it zooms to 2, otherwise it returns to the fit scale. The factor is
                // relative, e.g. a current scale of 0.5 gives 2 / 0.5 = 4 around the tap point.
                float target = getScale() < SCALE_MID ? SCALE_MID : initScale;
                scaleMatrix.postScale(target / getScale(), target / getScale(), e.getX(), e.getY());
                checkBorderAndCenter();
                setImageMatrix(scaleMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        once = true;
        fitCenter();
    }

    /**
     * 图片缩放到控件内并居中
     */
    @Override
    public void onGlobalLayout() {
        if (once) {
            fitCenter();
        }
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Returns early before layout or for drawables without a size, leaving once set so
        // onGlobalLayout tries again.
        if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1080 × 1920 view and a 540 × 540 image give min(2, 3.56) = 2.
        initScale = Math.min(width * 1.0f / dw, height * 1.0f / dh);
        scaleMatrix.reset();
        // Centres first, then scales about the view centre: the image's left edge moves to 270,
        // then to 540 + (270 − 540) × 2 = 0, filling the width.
        scaleMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
        scaleMatrix.postScale(initScale, initScale, width / 2f, height / 2f);
        setImageMatrix(scaleMatrix);
        once = false;
    }

    public final float getScale() {
        scaleMatrix.getValues(matrixValues);
        // The matrix only ever receives equal x and y scales plus translations, so the x scale is
        // the whole zoom.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        // Only zooming in below the maximum or out above the fit scale is applied, so a gesture at
        // a limit changes nothing.
        if ((scale < SCALE_MAX && scaleFactor > 1.0f) || (scale > initScale && scaleFactor < 1.0f)) {
            if (scaleFactor * scale < initScale) {
                scaleFactor = initScale / scale;
            }
            // Clamps the result, e.g. scale 3.5 with factor 1.5 would give 5.25, so the factor
            // becomes 4 / 3.5 ≈ 1.14.
            if (scaleFactor * scale > SCALE_MAX) {
                scaleFactor = SCALE_MAX / scale;
            }
            scaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            checkBorderAndCenter();
            setImageMatrix(scaleMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            // Maps the drawable's bounds through the matrix to get its on-screen rectangle; with
            // no drawable, an empty rectangle at the origin is returned.
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            scaleMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 不留白边；比控件小的一边居中
     */
    private void checkBorderAndCenter() {
        RectF rect = getMatrixRectF();
        float deltaX = 0;
        float deltaY = 0;
        int width = getWidth();
        int height = getHeight();
        // When the image is at least as wide as the view, a gap on either side is closed by
        // shifting; otherwise the image is centred.
        if (rect.width() >= width) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < width) {
                deltaX = width - rect.right;
            }
        } else {
            // Moves the image's centre to the view's centre, e.g. width 1080 and an image spanning
            // 200 to 800 give 540 − 800 + 300 = 40, so it ends up at 240 to 840.
            deltaX = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < height) {
                deltaY = height - rect.bottom;
            }
        } else {
            deltaY = height / 2f - rect.bottom + rect.height() / 2f;
        }
        scaleMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A double tap is consumed here and never reaches the scale detector or the drag code.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleGestureDetector.onTouchEvent(event);

        // 多个手指时取平均位置
        float x = 0, y = 0;
        // Averaging the pointers keeps a two-finger pinch from being read as a one-finger drag.
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;

        RectF rect = getMatrixRectF();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 放大后由自己处理拖动
                if (getParent() != null && (rect.width() > getWidth() + 0.01f || rect.height() > getHeight() + 0.01f)) {
                    // Only an image larger than the view claims the gesture from the parent; the
                    // 0.01 margin ignores float rounding at the fit scale.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (getDrawable() != null) {
                    // On an axis where the image fits, the drag is dropped, since
                    // checkBorderAndCenter keeps it centred there anyway.
                    if (rect.width() <= getWidth()) {
                        dx = 0;
                    }
                    if (rect.height() <= getHeight()) {
                        dy = 0;
                    }
                    // 拖到左右边缘时交给ViewPager翻页
                    boolean atEdge = (dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getWidth());
                    // The parent may intercept when the drag heads toward an edge already reached
                    // or when the image is not wider than the view, which lets the pager turn the
                    // page; otherwise the drag stays here.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(!(atEdge || rect.width() <= getWidth()));
                    }
                    scaleMatrix.postTranslate(dx, dy);
                    checkBorderAndCenter();
                    setImageMatrix(scaleMatrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the first event of the next gesture resets the last position.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
