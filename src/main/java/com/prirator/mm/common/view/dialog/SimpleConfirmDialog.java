/*
 * Builds a two-button confirm dialog around a message and reports the choice through a
 * DialogActionListener. The three-argument constructor inflates dialog_simplest and passes it to
 * initViews, which sets the content, wires both buttons and sizes the window. A subclass can call
 * initViews with its own container as long as that container has the three ids below.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm_baseevent.R;

/**
 * <p>
 *         带提示内容和左右两个按钮的确认对话框
 * </p>
 */
public class SimpleConfirmDialog extends Dialog {

    /**
     * Public, so that another layout passed to initViews can use the same ids.
     */
    public static final int LEFT_BUTTON_ID = R.id.tv_dialog_left;
    public static final int RIGHT_BUTTON_ID = R.id.tv_dialog_right;
    public static final int CONTENT_ID = R.id.tv_dialog_content;

    DialogActionListener listener;

    protected String contentText;
    protected TextView contentView;
    protected TextView rightButton;
    protected TextView leftButton;

    /**
     * Dialog 所需要使用的window 对象
     */
    protected Window window;

    /**
     * Applies only the theme; no content or buttons are set until initViews runs.
     */
    public SimpleConfirmDialog(Context context, int width) {

        super(context, R.style.dialog_simple_style);
    }

    public SimpleConfirmDialog(Context context, String contentText, DialogActionListener listener) {
        super(context, R.style.dialog_simple_style);

        LayoutInflater inflater = getLayoutInflater();

        View content = inflater.inflate(R.layout.dialog_simplest, null, false);

        initViews(context, content, contentText, listener);
    }

    /**
     * 初始化弹框内容，设置监听事件
     */
    protected void initViews(Context context, View container, String contentText, DialogActionListener listener) {

        setContentView(container);

        //初始化dialog
        contentView = (TextView) container.findViewById(CONTENT_ID);
        this.contentText = contentText;
        contentView.setText(contentText);

        leftButton = (TextView) container.findViewById(LEFT_BUTTON_ID);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, and must be non-null, since both buttons
                // call it directly.
                listener.onCancel();
                SimpleConfirmDialog.this.dismiss();
            }
        });

        rightButton = (TextView) container.findViewById(RIGHT_BUTTON_ID);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                SimpleConfirmDialog.this.dismiss();
            }
        });
        // The context must be an Activity, since it is cast here to size the window.
        setWindowWidth((Activity) context);
        // Outside taps are ignored. Only the buttons, which call the listener, or the back key,
        // which calls neither method, can close the dialog.
        setCanceledOnTouchOutside(false);

        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dialog 宽度为屏幕宽度 - 40dp
     */
    protected void setWindowWidth(Activity context) {
        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // If getScreenWidth returns 1080 and dip2px gives 120 for 40, the window is 960 pixels
        // wide.
        params.width = StringUtils.getScreenWidth(context) - StringUtils.dip2px(context, 40);
        window.setAttributes(params);

    }

    /**
     * 设置按钮上的文字
     */
    public void setButtonTexts(String leftText, String rightText) {
        // Works only after initViews has found the buttons.
        this.leftButton.setText(leftText);
        this.rightButton.setText(rightText);
    }
}
