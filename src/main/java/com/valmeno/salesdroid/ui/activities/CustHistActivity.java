/*
 * Shows the customer history screen: onCreate inflates its layout, tints the toolbar title white
 * and installs that toolbar as the support action bar, so titles and menus set through the action
 * bar appear on it.
 */
package com.valmeno.salesdroid.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;

public class CustHistActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cust_hist);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    setSupportActionBar(toolbar);
  }

}
