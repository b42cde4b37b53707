package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for zxing's CaptureActivity: the camera scanner is a device and is not served here.
 * It ignores the SCAN action and SCAN_MODE extra, scans nothing and finishes at once with
 * RESULT_CANCELED and no data, as when the user backs out of the scanner.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
