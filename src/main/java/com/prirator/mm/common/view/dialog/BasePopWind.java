/*
 * Wraps the view in a focusable PopupWindow sized to wrap its content. The window is created in
 * every constructor, and then onInit runs so subclasses can build their content. dismissDelayed
 * closes the window either at once or later through this view's message queue. setOnClickListener,
 * setGravity and setBackAlpha only store values in fields for subclass code to read.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 *         <p>
 *         以自身为内容的弹出窗口基类.
 *         </p>
 *
 */
public class BasePopWind extends LinearLayout implements View.OnClickListener {

    /**
     * Created in initPopup during construction, so it is non-null in onInit and in every later
     * method.
     */
    protected PopupWindow popupWindow;
    protected OnClickListener clickListener;
    private int gravity = Gravity.CENTER;
    private float backAlpha = 1.0F;

    public BasePopWind(Context context) {
        super(context);
        initPopup();
    }

    public BasePopWind(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPopup();
    }

    public BasePopWind(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPopup();
    }

    /**
     * 创建PopupWindow并将自身设为其内容.
     */
    protected void initPopup() {
        // Both -2 values equal LayoutParams.WRAP_CONTENT, and the final true makes the window
        // focusable so it receives key and touch input.
        this.popupWindow = new PopupWindow(this, -2, -2, true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setContentView(this);
        // This runs from inside the constructor chain, so a subclass override of onInit sees its
        // own field initializers not yet applied.
        onInit();
    }

    /**
     * 方法重载. 类似Activity的onCreate
     */
    protected void onInit() {
    }

    /**
     * 方法重载. 点击回调
     */
    public void onClick(View view) {
    }

    /**
     * 注册点击事件. onClick
     * 
     * @param onClickListener
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 延迟消失.
     * 
     * @param delayMillis [<=0为立即消失]
     */
    public void dismissDelayed(int delayMillis) {
        // If the window is not showing, the call does nothing, even when a delay is given.
        if (this.popupWindow.isShowing()) {
            if (delayMillis <= 0) {
                this.popupWindow.dismiss();
                return;
            }
            // The Runnable dismisses without checking isShowing again, so it acts on the window
            // whatever has happened during the delay.
            this.postDelayed(new Runnable() {
                public void run() {
                    popupWindow.dismiss();
                }
            }, delayMillis);
        }
    }

    public void setBackAlpha(float backAlpha) {
        this.backAlpha = backAlpha;
    }
}
