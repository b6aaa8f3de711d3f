/*
 * Collects a verification code and runs a 60-second countdown on its request button.
 * setButtonListener installs the callback and shows the dialog with the input and request button
 * visible, and each button tap then reports an index to that callback. startCountdown disables the
 * button and starts a Timer whose task posts the seconds left to handler. handler updates the
 * button on the thread that created the dialog and re-enables it at zero.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.mm_baseevent.R;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private View rootView;
    private EditText codeInput;
    private TextView contentText;
    private TextView getCodeButton;
    private TextView cancelButton;
    private TextView confirmButton;
    private Timer timer;
    // 定时器的Handler
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
                if (null != timer) {
                    timer.cancel();
                }
            } else {
                getCodeButton.setText(
                        "获取验证码" + String.valueOf(msg.what).concat(" 秒"));
            }

        }
    };

    private ButtonListener buttonListener;

    public VerifyCodeDialog(Context context) {
        super(context, R.style.dialog_simple_style);
        this.context = context;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dialog_new_style, null);
        setContentView(rootView);

        codeInput = (EditText) rootView.findViewById(R.id.dialog_et_1);
        contentText = (TextView) rootView.findViewById(R.id.tv_dialog_content_tx);

        getCodeButton = (TextView) rootView.findViewById(R.id.dialog_btn_1);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_dialog_confirm);

        getCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    /**
     * Besides storing the callback, this hides the content text, shows the input and request
     * button, and shows the dialog, so it is also the call that opens it.
     */
    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        contentText.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.VISIBLE);
        codeInput.setVisibility(View.VISIBLE);
        show();
    }

    public String getCode() {
        String temp = codeInput.getText().toString();
        return temp == null ? "" : temp;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until a ButtonListener is set. The index is 2 for the request button, 0
        // for cancel (which closes the dialog before the callback), 1 for confirm and -1 for any
        // other view.
        if (null != this.buttonListener) {
            int index = -1;
            if (v.getId() == R.id.dialog_btn_1) {
                index = 2;
            } else if (v.getId() == R.id.tv_dialog_cancel) {
                index = 0;
                dismiss();
            } else if (v.getId() == R.id.tv_dialog_confirm) {
                index = 1;
            }

            buttonListener.onButtonClick(index, v);
        }
    }

    /**
     * 点击获取验证码后，开启倒计时
     */
    public void startCountdown() {
        getCodeButton.setEnabled(false);
        timer = new Timer();
        // The first run is immediate, then one follows every second.
        timer.schedule(new CountdownTask(), 0, 1000);
    }

    /**
     * 验证码获取的定时器
     */
    public class CountdownTask extends TimerTask {
        /**
         * Counts from 60 down to 0, and each run posts the current value, so 61 messages go out
         * over about 60 seconds. After it posts 0, the decrement reaches -1 and the task cancels
         * itself.
         */
        private int num = 60;

        public void run() {
            handler.sendEmptyMessage(num);
            if (--num < 0) {
                cancel();
            }
        }
    }

    public interface ButtonListener {
        void onButtonClick(int index, View v);
    }
}
