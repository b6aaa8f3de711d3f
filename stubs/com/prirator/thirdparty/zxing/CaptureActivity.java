// Stand-in for the camera QR/barcode scanner (zxing CaptureActivity): scanning needs a camera
// device, so this screen scans nothing and finishes at once with RESULT_CANCELED and no
// "bar_code" extra; the caller then leaves the check number to be typed in.
package com.prirator.thirdparty.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
