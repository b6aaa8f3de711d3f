/*
 * Draws the drawable as a circle by painting a disc with a BitmapShader whose matrix center-crops
 * the bitmap into the padded content area. A drawable that is not a BitmapDrawable is first
 * rendered into a new Bitmap. When no bitmap can be obtained, or the view has no size, drawing
 * falls back to the normal ImageView path.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像），图片按中心裁剪成圆形
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        // On the circle path super.onDraw is skipped, so the ImageView's own drawing, such as
        // scaleType, does not apply.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle's diameter is the shorter content side, so a 100x60 content area gets radius
        // 30.
        float radius = Math.min(width, height) / 2.0f;

        // 按中心裁剪：短边缩放到直径
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Example: content 100x100 and bitmap 200x100 give scale max(0.5, 1) = 1 and dx = (100 -
        // 200) / 2 = -50, so the middle 100 columns show.
        float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2;
        float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2;
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);

        // After center cropping, the bitmap already covers the whole content area, so CLAMP only
        // affects edge pixels.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(getPaddingLeft() + width / 2.0f, getPaddingTop() + height / 2.0f, radius, mBitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as plain colors, give no bitmap and fall back to
        // super.onDraw.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
