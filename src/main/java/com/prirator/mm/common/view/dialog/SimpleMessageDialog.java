/*
 * Message dialog built on the confirm dialog, with two modes chosen by constructor. The
 * message-only constructor, when onlyMessage is true, inflates the simpler layout, sets a fixed
 * title and the message, and replaces the left and right buttons and their divider with one middle
 * button that just dismisses. When onlyMessage is false, that constructor sets no content at all.
 * The titled constructor fills the title, message and both button labels, makes the dialog
 * non-cancelable, and has each button call the listener and then dismiss. Both binding paths call
 * show themselves, so a constructed dialog is already on screen. initViews also captures the title
 * row, icon and text.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.mm_baseevent.R;

public class SimpleMessageDialog extends SimpleConfirmDialog {

    RelativeLayout titleRow;
    ImageView titleIcon;
    TextView titleText;
    TextView midButton;

    public SimpleMessageDialog(Context context, boolean onlyMessage, String message) {
        super(context, R.style.dialog_simple_style);

        // With onlyMessage false, the message is ignored and the dialog is left without content.
        if (onlyMessage) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_simpler, null, false);
            bindMessage(dialogView, message);

        }
    }

    public SimpleMessageDialog(Context context, String title, String message, String cancel, String ok, DialogActionListener listener) {
        super(context, R.style.dialog_simple_style);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_simpler, null, false);
        bindTwoButtons(context, dialogView, title, message, cancel, ok, listener);

    }

    private void bindMessage(View view, String message) {

        setContentView(view);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleIcon = (ImageView) view.findViewById(R.id.img_icontitle);
        // CONTENT_ID is inherited, and the view found with it receives the message.
        contentView = (TextView) view.findViewById(SimpleMessageDialog.CONTENT_ID);

        titleText.setText("温馨提示");
        titleIcon.setVisibility(View.GONE);
        contentView.setText(message);

        // The divider and both side buttons are hidden, leaving the middle button as the only
        // action.
        view.findViewById(R.id.v_dialog_vline).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dialog_left).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dialog_right).setVisibility(View.GONE);

        midButton = (TextView) view.findViewById(R.id.tv_dialog_mid);
        midButton.setVisibility(View.VISIBLE);

        midButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SimpleMessageDialog.this.dismiss();

            }
        });

        // Called from the constructor, so the dialog is visible as soon as it is created.
        show();
    }

    @Override
    protected void initViews(Context context, View view, String message, DialogActionListener listener) {
        // The parent binding runs first; then the title views of this layout are added to it.
        super.initViews(context, view, message, listener);

        titleRow = (RelativeLayout) view.findViewById(R.id.rl_title);
        titleIcon = (ImageView) view.findViewById(R.id.img_icontitle);
        titleText = (TextView) view.findViewById(R.id.tv_title);
    }

    private void bindTwoButtons(Context context, View view, String title, String message, String cancel, String ok, final DialogActionListener listener) {

        setContentView(view);
        // Outside touches and the back key cannot close the dialog, so a button press is the only
        // way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        titleIcon = (ImageView) view.findViewById(R.id.img_icontitle);

        titleIcon.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(title);

        contentView = (TextView) view.findViewById(CONTENT_ID);
        contentView.setText(message);
        leftButton = (TextView) view.findViewById(LEFT_BUTTON_ID);
        leftButton.setText(cancel);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // listener must be non-null; the callback runs before the dismiss.
                listener.onCancel();
                SimpleMessageDialog.this.dismiss();
            }
        });

        rightButton = (TextView) view.findViewById(RIGHT_BUTTON_ID);
        rightButton.setText(ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike InputDialog, confirming here also dismisses right after the callback.
                listener.onConfirm();
                SimpleMessageDialog.this.dismiss();
            }
        });
        show();

    }
}
