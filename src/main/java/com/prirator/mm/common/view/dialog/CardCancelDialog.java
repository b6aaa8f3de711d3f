/*
 * Asks for card credentials before a reservation is cancelled, reusing the confirm dialog from the
 * parent class. Each show method inflates the reservation-cancel layout, passes it to the
 * inherited initViews, and then keeps references to the card number and password inputs and their
 * rows. showCardNoDialog hides the password row, while showFullDialog shows both rows. The two
 * getters read the current input text, so one of the show methods must have run first, or the
 * EditText fields are still null.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.prirator.mm_baseevent.R;

public class CardCancelDialog extends SimpleConfirmDialog {

    Context context;

    EditText cardNoInput;
    EditText cardPwdInput;
    RelativeLayout cardNoRow;
    RelativeLayout cardPwdRow;

    public CardCancelDialog(Context context) {
        super(context, R.style.dialog_simple_style);
        this.context = context;
        // The keyboard starts hidden, and the window resizes when the keyboard opens so the inputs
        // stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    public void showCardNoDialog(String message, DialogActionListener listener) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_reservation_cancel, null, false);
        // The layout is inflated again on each call, so the field references below always point at
        // the most recently bound view.
        super.initViews(context, dialogView, message, listener);
        cardNoInput = (EditText) dialogView.findViewById(R.id.et_cardno);
        cardPwdInput = (EditText) dialogView.findViewById(R.id.et_cardpwd);
        cardNoRow = (RelativeLayout) dialogView.findViewById(R.id.rl_tv_cardno);
        cardPwdRow = (RelativeLayout) dialogView.findViewById(R.id.rl_tv_cardpwd);
        // Only the password row is hidden; cardPwdInput is still bound, so getCardPwd reads that
        // hidden field.
        cardPwdRow.setVisibility(View.GONE);
    }

    public void showFullDialog(String message, DialogActionListener listener) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_reservation_cancel, null, false);
        super.initViews(context, dialogView, message, listener);
        cardNoInput = (EditText) dialogView.findViewById(R.id.et_cardno);
        cardPwdInput = (EditText) dialogView.findViewById(R.id.et_cardpwd);
        cardNoRow = (RelativeLayout) dialogView.findViewById(R.id.rl_tv_cardno);
        cardPwdRow = (RelativeLayout) dialogView.findViewById(R.id.rl_tv_cardpwd);
    }

    /**
     * Throws NullPointerException if neither show method has been called, because cardNoInput is
     * still null.
     */
    public String getCardNo() {
        String value = cardNoInput.getText().toString();
        return value == null ? "" : value;

    }

    public String getCardPwd() {
        String value = cardPwdInput.getText().toString();
        return value == null ? "" : value;
    }

}
