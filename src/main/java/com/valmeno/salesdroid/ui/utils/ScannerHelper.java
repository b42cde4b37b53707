package com.valmeno.salesdroid.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Opens the zxing camera scanner; the code comes back to the activity's onActivityResult as the
 * SCAN_RESULT extra under REQUEST_CAMERA.
 */
public class ScannerHelper {
    private static final String TAG = "ScannerHelper";

    // DetailListActivity checks this request code in onActivityResult.
    private static final int REQUEST_CAMERA = 1919;

    public static void executeCameraScanner(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "SCAN_MODE");
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
