/*
 * Screen that shows the activity_map layout and logs its creation at info level under its tag.
 */
package com.valmeno.salesdroid.ui.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.valmeno.salesdroid.R;

public class MapActivity extends AppCompatActivity {
    private final String TAG = "MapActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Log.i(TAG, "onCreate");
    }
}
