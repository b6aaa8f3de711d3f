// Stand-in for the camera QR/barcode scanner (zxing CaptureActivity): a camera is a device, so
// the code the camera would read is given as text (typed in, or the "scan_text" extra standing
// for what the camera sees); confirming returns it as the "bar_code" extra with RESULT_OK. An
// empty code is refused with a toast; going back returns RESULT_CANCELED and no code.
package com.prirator.thirdparty.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(this);
        codeInput.setHint("条码");
        if (getIntent().hasExtra("scan_text")) {
            codeInput.setText(getIntent().getStringExtra("scan_text"));
        }
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(CaptureActivity.this, "未识别到条码", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("bar_code", code));
                finish();
            }
        });
        root.addView(codeInput);
        root.addView(confirm);
        setContentView(root);
    }
}
