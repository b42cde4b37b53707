/*
 * Shows the activity_map layout and nothing more; it holds no state of its own.
 */
package com.valmeno.salesdroid;

import android.app.Activity;
import android.os.Bundle;

public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
	}
}
