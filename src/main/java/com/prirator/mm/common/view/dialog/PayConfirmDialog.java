/*
 * Shows a payment summary for a pre-order that the back key cannot close, and lets the caller act
 * on the confirm tap. When the order needs a third-party payment that is not Alipay, the confirm
 * text becomes "无法支付" and only closes the dialog. Otherwise each payment part's name and amount
 * are listed and summed. Cancel closes the dialog, while confirm calls confirmListener and leaves
 * closing to it.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prirator.mm.entity.paybean.OrderPaydetail;
import com.prirator.mm.entity.paybean.PreOrderPay;
import com.prirator.mm_baseevent.R;

import java.util.List;

public class PayConfirmDialog extends Dialog {

    private View rootView;
    private TextView nameView;
    private TextView totalView;
    private TextView payTypeView;
    private TextView payMoneyView;
    private PreOrderPay.Body body;
    private String title;
    private View.OnClickListener confirmListener;

    /**
     * Both buttons go through the handler's a callback: cancel closes the dialog, and sure calls
     * confirmListener without closing.
     */
    private com.lidroid.xutils.view.b clickHandler =
            new com.lidroid.xutils.view.b() {
                @Override
                public void a(View v) {
                    if (v.getId() == R.id.tv_cancel) {
                        dismiss();
                    } else if (v.getId() == R.id.tv_sure) {
                        if (null != confirmListener) {
                            confirmListener.onClick(v);
                        }
                    }
                }
            };

    public PayConfirmDialog(Context context, String title, PreOrderPay.Body body,
            View.OnClickListener confirmListener) {
        super(context, R.style.dialog_simple_style);
        this.confirmListener = confirmListener;
        this.body = body;
        this.title = title;
        initViews();
    }

    protected void initViews() {
        rootView = View.inflate(getContext(), R.layout.view_dialog_pay_confirm, null);
        setContentView(rootView);
        setCancelable(false);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(clickHandler);
        totalView = (TextView) rootView.findViewById(R.id.tv_total_pay);
        payTypeView = (TextView) rootView.findViewById(R.id.tv_pay_type);
        payMoneyView = (TextView) rootView.findViewById(R.id.tv_pay_money);
        nameView = (TextView) rootView.findViewById(R.id.content_name);
        nameView.setText(title);

        // With a null body, only the title is shown and the amount views keep their layout text.
        if (body != null) {
            if (body.needThirdPay() && !body.isAliPay()) {
                TextView sureButton = (TextView) rootView.findViewById(R.id.tv_sure);
                sureButton.setText("无法支付");
                sureButton.setBackgroundResource(R.drawable.dialog_bottom_rounded_gray);
                // Replaces the shared handler on the sure button, so confirmListener is never
                // called in this case.
                sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                List<OrderPaydetail> payList = body.getOrderPayList();
                // msg1 and msg2 each start with one line ("其中" and an empty line), so every name
                // lines up with its amount across the two columns.
                String msg1 = "其中\n";
                String msg2 = "\n";
                float totalFee = 0f;
                for (OrderPaydetail op : payList) {
                    msg1 += op.gitPayName() + "\n";
                    // Fees are divided by 100 for display: a fee of 1250 shows as ￥12.5, and the
                    // summed total is divided the same way.
                    msg2 += "￥" + ((float) (op.gitPayFeeF()) / 100) + "\n";
                    totalFee += op.gitPayFeeF();
                }

                totalView.setText("￥" + totalFee / 100);
                payTypeView.setText(msg1);
                payMoneyView.setText(msg2);
            }
        }
    }
}
