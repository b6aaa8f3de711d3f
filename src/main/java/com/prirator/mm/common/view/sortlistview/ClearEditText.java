/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and text,
 * updating on focus and text changes. Releasing a touch over the icon clears the text. A right
 * drawable set in the layout is reused as the icon; otherwise a system icon is used.
 */
package com.prirator.mm.common.view.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且有焦点时右侧显示清除图标，点击清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 没有设置右侧图标时用系统的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        // Index 2 of the compound drawables is the right-hand one.
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is square at 1.2 times the text size, e.g. 40 px text gives 48 px; the bounds
        // are required because setCompoundDrawables draws with them.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        // Starts hidden, so the right drawable slot is empty until focus and text arrive.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the icon is shown, and only when the finger is lifted.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit test is horizontal only: with width 600, right padding 20 and a 48 px icon,
            // x must fall between 532 and 580.
            boolean touchable = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getBounds().width())
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                this.setText("");
            }
        }
        // The event still goes to EditText, so focus and cursor handling carry on.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Keeps the other three drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Every edit, including the clearing above, re-checks visibility, so clearing the text
        // hides the icon.
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
