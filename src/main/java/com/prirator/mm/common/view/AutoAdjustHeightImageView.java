/*
 * Sizes a RadioButton so its height follows its measured width. The ratio comes from the
 * aspectRatio XML attribute or, when that is 0, from the proportions of a bitmap background read
 * once in the constructor. onMeasure applies this on every layout pass.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.prirator.mm_baseevent.R;

/**
 * 根据比例自动调整imageview高度的控件
 *
 */
public class AutoAdjustHeightImageView extends RadioButton {
    /** 比例，默认为0 */
    private double aspectRatio;
    /** 图片宽度 */
    private int imageWidth;
    /** 图片高度 */
    private int imageHeight;

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取xml中属性的值
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustHeightImageView);
        aspectRatio = (double) ta.getFloat(R.styleable.AutoAdjustHeightImageView_aspectRatio, 0);
        // The bitmap size is read only here. If XML gives a ratio, both image sizes stay 0, so a
        // later setAspectRatio(0) falls back to the measured height.
        if (aspectRatio == 0) {
            // 初始化图片源图片数据信息
            getImageSize();
        }
        ta.recycle();
    }

    /**
     * 初始化图片数据信息
     */
    private void getImageSize() {
        // Only a BitmapDrawable background supplies the size. Without one, both image sizes stay
        // 0.
        Drawable drawable = getBackground();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // 宽度
            imageWidth = bitmap.getWidth();
            // 高度
            imageHeight = bitmap.getHeight();
        }
    }

    /**
     * 自动调整大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        // 取控件width值，作为控件实际width值
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (aspectRatio == 0) {
            // 如果xml中未指定比例，则按照所给图片比例拉伸
            height = imageWidth == 0 ? getMeasuredHeight() : (width * imageHeight) / imageWidth;
        } else {
            // 高度=宽度/比例
            height = (int) ((double) width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * The new ratio is used from the next measure pass, because this setter does not request one.
     */
    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
