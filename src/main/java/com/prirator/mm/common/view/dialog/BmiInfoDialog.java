/*
 * Modal dialog showing the fixed BMI info layout in the simple dialog style; its confirm text only
 * dismisses it.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;

public class BmiInfoDialog extends SimpleDialog {

    public BmiInfoDialog(Context context) {
        super(context, R.style.dialog_simple_style);
        // The content must be set before findViewById, or tv_confirm is not found and the cast
        // call fails.
        setContentView(R.layout.dialog_bmi_info);

        ((TextView) findViewById(R.id.tv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
