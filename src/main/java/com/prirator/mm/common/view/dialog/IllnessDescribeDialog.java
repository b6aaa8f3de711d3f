/*
 * Lets the user edit free text under a label given by the caller, and hands the edited text back
 * through the inherited clickListener. The constructor stores the label and initial text before it
 * calls applyWindowStyle, which reads both while building the views. Every button tap ends by
 * closing the dialog.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.medical.R;

/**
 * 对话框-历史病情描述
 *
 */
public class IllnessDescribeDialog extends SimpleDialog {

    private TextView cancelButton;
    private TextView confirmButton;
    private EditText inputEdit;
    private TextView labelView;
    private String label;
    private String initialText;

    public IllnessDescribeDialog(Context context, String label, String initialText) {
        super(context);
        this.label = label;
        this.initialText = initialText;
        // Must come after the two assignments above, since applyWindowStyle puts label and
        // initialText into the views.
        applyWindowStyle();
    }

    @Override
    protected void applyWindowStyle() {
        super.applyWindowStyle();
        // Resize mode shrinks the window when the soft keyboard opens, so the input and buttons
        // stay in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentView = View.inflate(getContext(), R.layout.view_dia_illness_old_describe, null);
        setContentView(contentView);
        cancelButton = (TextView) contentView.findViewById(R.id.textView1);
        labelView = (TextView) contentView.findViewById(R.id.textView2);
        confirmButton = (TextView) contentView.findViewById(R.id.textView3);
        inputEdit = (EditText) contentView.findViewById(R.id.editText1);

        labelView.setText(label);
        inputEdit.setText(initialText);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Moves the cursor to the end of the prefilled text, so typing continues after it.
        Editable text = inputEdit.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.textView1:
                break;
            case R.id.textView2:
                break;
            case R.id.textView3:
                // The confirm view carries the current text in its tag, so the listener reads the
                // entry with v.getTag(). textView1 and textView2 only fall through to dismiss.
                v.setTag(inputEdit.getText().toString());
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
        }

        dismiss();
    }

}
