/*
 * Builds a modal loading dialog from a layout and looks up its optional status_msg text view once,
 * in the constructor. Each show call sets or hides the message, applies the back-key cancel flag
 * and then displays the dialog. Both show methods take the same path, so the layout is fixed by
 * whichever constructor was used.
 */
package com.prirator.mm.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prirator.mm_baseevent.R;

/**
 * 全局加载框：转圈加上一行提示文字
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    /**
     * 默认样式的加载框
     */
    public LoadingDialog(Context context) {
        this(context, R.layout.view_dialog_loading);
    }

    /**
     * @param layoutId 加载框布局，含id为loading的转圈控件和id为status_msg的文字
     */
    public LoadingDialog(Context context, int layoutId) {
        super(context, R.style.dialog_simple_style);
        setContentView(layoutId);
        // Stays null when the layout has no status_msg view; showMessage then skips the text and
        // shows only the rest of the layout.
        messageView = (TextView) findViewById(R.id.status_msg);
    }

    /**
     * 以定制的布局显示
     *
     * @param message 提示文字，字符串或字符串资源id，为null时不显示文字
     */
    public void showCustom(Object message, boolean cancelable) {
        // Same path as showDefault; the layout was already chosen by the constructor.
        showMessage(message, cancelable);
    }

    /**
     * 以默认的布局显示
     *
     * @param message 提示文字，字符串或字符串资源id，为null时不显示文字
     */
    public void showDefault(Object message, boolean cancelable) {
        showMessage(message, cancelable);
    }

    private void showMessage(Object message, boolean cancelable) {
        if (messageView != null) {
            // An Integer is taken as a string resource id, so a plain number meant for display
            // must be passed as a CharSequence.
            if (message instanceof Integer) {
                messageView.setText((Integer) message);
                messageView.setVisibility(View.VISIBLE);
            } else if (message instanceof CharSequence) {
                messageView.setText((CharSequence) message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                // Null or any other type hides the text view, so no text is left over from a
                // previous call.
                messageView.setVisibility(View.GONE);
            }
        }
        setCancelable(cancelable);
        // Touching outside never dismisses it, even when cancelable is true; cancelable only
        // governs the back key.
        setCanceledOnTouchOutside(false);
        show();
    }
}
