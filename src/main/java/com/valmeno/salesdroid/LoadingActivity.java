/*
 * Shows the activity_loading layout and does nothing else; it keeps no state.
 */
package com.valmeno.salesdroid;

import android.app.Activity;
import android.os.Bundle;

public class LoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
    }
}
