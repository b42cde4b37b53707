/*
 * Test screen that fills a GridView from GridViewTestAdapter and sizes its columns to the screen
 * width, showing the measured width and height in the remark line.
 */
package com.valmeno.salesdroid.ui.activities;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.adapters.GridViewTestAdapter;
import com.valmeno.salesdroid.utils.device.ScreenUtils;

public class GridViewTestActivity extends AppCompatActivity {
    private TextView remarkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view_test);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        GridView gridView = findViewById(R.id.gridview);

        GridViewTestAdapter adapter = new GridViewTestAdapter(this);
        gridView.setAdapter(adapter);

        int w = ScreenUtils.screenWidth(this);
        int h = ScreenUtils.screenHeight(this);
        int cw;
        // Wide screens get five columns and others three. For example, a width of 1080 gives 360,
        // set as 358 after the 2-pixel margin below.
        if (ScreenUtils.isWideScreen(this)) {
            cw = w/5;
        } else {
            cw = w/3;
        }
        gridView.setColumnWidth(cw-2);

        remarkView = findViewById(R.id.tvRemark);
        // The raw values come from ScreenUtils, and their unit is whatever that class returns.
        remarkView.setText(String.format("w: %d, h: %d", w,h));

    }
}
