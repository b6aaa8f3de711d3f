/*
 * Dialog with a message, a text input and two buttons. showInput inflates the simple layout, and
 * bindDialog sets it as content, fills the message, wires the buttons, stretches the window to
 * screen width and blocks dismissal by outside touch. showInput then binds the EditText and
 * attaches a DialogKeyboardHelper to it. The left button calls onCancel and dismisses. The right
 * button only calls onConfirm, so the listener decides when to close, and it can read getInputText
 * before doing so.
 */
package com.prirator.mm.common.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.mm.common.util.DialogKeyboardHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm_baseevent.R;

import java.util.ArrayList;

public class InputDialog extends Dialog {

    protected String message;
    protected Window window;

    protected TextView leftButton;
    protected TextView rightButton;
    protected TextView contentText;
    DialogActionListener callback;
    Context context;
    EditText inputField;

    private DialogKeyboardHelper inputHelper;

    public static final int CONTENT_ID = R.id.tv_dialog_content;
    public static final int LEFT_BUTTON_ID = R.id.tv_dialog_left;
    public static final int RIGHT_BUTTON_ID = R.id.tv_dialog_right;

    public InputDialog(Context context) {
        super(context, R.style.dialog_simple_style);
        this.context = context;
    }

    /**
     * The helper receives an empty list of delegated views and is kept in inputHelper.
     */
    private void setupInput() {
        ArrayList<View> delegatedViews = new ArrayList<View>();
        inputHelper = new DialogKeyboardHelper(this, context, inputField, delegatedViews);

    }

    /**
     * The context is cast to Activity further down, so it must be an Activity or a
     * ClassCastException is thrown.
     */
    protected void bindDialog(Context context, View view, String message, final DialogActionListener listener) {
        setContentView(view);
        contentText = (TextView) view.findViewById(CONTENT_ID);

        this.message = message;
        contentText.setText(message);

        leftButton = (TextView) view.findViewById(LEFT_BUTTON_ID);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onCancel();
                InputDialog.this.dismiss();
            }
        });

        rightButton = (TextView) view.findViewById(RIGHT_BUTTON_ID);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing dismisses here; the listener must call dismiss after reading the input,
                // or the dialog stays open.
                listener.onConfirm();
            }
        });

        applyWidth((Activity) context);
        setCanceledOnTouchOutside(false);
        this.callback = listener;
    }

    /**
     * The window width becomes the full screen width reported by StringUtils.getScreenWidth.
     */
    protected void applyWidth(Activity activity) {
        window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = StringUtils.getScreenWidth(activity);
        window.setAttributes(params);
    }

    @SuppressLint("InflateParams")
    public void showInput(String message, final DialogActionListener listener) {
        View view = getLayoutInflater().inflate(R.layout.dialog_simple, null, false);
        bindDialog(context, view, message, listener);
        // Looked up after bindDialog, from the same inflated view, so the input belongs to the
        // current content.
        inputField = (EditText) view.findViewById(R.id.et_dialog_content2);
        setupInput();
    }

    /**
     * showInput must run first, or inputField is null and this throws.
     */
    public String getInputText() {

        String value = inputField.getText().toString();
        return value == null ? "" : value;

    }

    /**
     * Valid only after showInput, because both buttons are bound in bindDialog.
     */
    public void setButtonTexts(String leftText, String rightText) {
        leftButton.setText(leftText);
        rightButton.setText(rightText);

    }

}
