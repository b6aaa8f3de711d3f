/*
 * Asks for a card number, or offers to apply for a new card when the card cannot be typed in. The
 * constructor copies defaultText and the card's type, name and canInput flag before initViews.
 * initViews reads them to prefill the input and, for a card that cannot be typed in, to rewrite
 * the hint and turn the confirm text into "申请". A tap on confirm then takes one of four routes in
 * onClick, chosen by the dialog's current state.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm_baseevent.R;

/**
 * 输入卡号的对话框实现类
 */
public class InputCardDialog extends SimpleDialog {

    private TextView hintView;// 提示说明
    private EditText inputEdit;// 卡号输入框
    private TextView cancelButton;// 取消按钮
    private TextView confirmButton; // 确认按钮
    private String defaultText = ""; // 输入框的默认内容
    private String cardNoType; // 证件类型
    private boolean canInput = true; // 是否可以输入
    private View.OnClickListener confirmListener; // 按证件类型确认时的监听
    private View.OnClickListener cancelListener; // 无法输入时点击申请的监听
    private String cardName = ""; // 功能界面显示名称默认可为就诊卡、医保卡等

    /**
     * Order matters here: the fields are set first, then the window style, then initViews builds
     * contentView, and setContentView attaches it last.
     */
    public InputCardDialog(Context context, CardResult.Card card, String defaultText) {
        super(context);
        this.defaultText = defaultText;
        this.cardNoType = card.getCardNoType();
        this.cardName = card.getCardName();
        this.canInput = card.isCanInput();
        applyWindowStyle();
        initViews();
        setContentView(contentView);
    }

    @Override
    protected void applyWindowStyle() {
        // Overrides the parent style without calling it. The window takes the full width minus a
        // padding of dip2px(25) on each side, wraps its content in height and sits centered.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int padding = StringUtils.dip2px(getContext(), 25);
        dialogWindow.getDecorView().setPadding(padding, 0, padding, 0);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.dialog_input_card, null);
        hintView = (TextView) contentView.findViewById(R.id.textview);
        inputEdit = (EditText) contentView.findViewById(R.id.edittext);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_sure);
        // Null or empty default text leaves the field as the layout defines it.
        if(!TextUtils.isEmpty(defaultText)) {
            inputEdit.setText(defaultText);
        }
        if (!canInput) {
            hintView.setText("未关联到您的" + cardName + "\n您可以申请新的" + cardName);
            confirmButton.setText("申请");
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            // The branches run in order. A visible input sends its text as the view's tag to
            // clickListener and closes, but only if that listener exists. A card that cannot be
            // typed in closes first and then calls cancelListener. A card type that is set and
            // maps to something other than 其他 sends the type string as the tag to confirmListener.
            // Anything else hides the hint, shows the input and relabels the button "确定", so the
            // next tap takes the first branch.
            if (inputEdit.getVisibility() == View.VISIBLE) {
                if (clickListener != null) {
                    v.setTag(inputEdit.getText().toString());
                    clickListener.onClick(v);
                    dismiss();
                }
            } else if (!canInput) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            } else if (!TextUtils.isEmpty(cardNoType)
                    && !CardResult.Card.Type.toType(cardNoType).equals(CardResult.Card.Type.其他)) {
                if (confirmListener != null) {
                    v.setTag(cardNoType);
                    confirmListener.onClick(v);
                    dismiss();
                }
            } else {
                hintView.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                confirmButton.setText("确定");
            }
        }
    }

    /**
     * 按证件类型确认的监听事件，tag 为证件类型
     */
    public InputCardDialog setConfirmListener(View.OnClickListener confirmListener) {
        // Returning this lets the two setters be chained after the constructor.
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * 无法输入时点击申请的监听事件
     */
    public InputCardDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

}
