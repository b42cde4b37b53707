/*
 * Fills a GridView from GridViewTestAdapter and sets its column width so the screen width splits
 * into three columns, or five on wide screens. It then shows the measured width and height in the
 * remark view.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.adapters.GridViewTestAdapter;
import com.valmeno.salesdroid.utils.Utils;

public class GridViewTestActivity extends AppCompatActivity {
    Context context = this;
    TextView tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view_test);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
        setSupportActionBar(myToolbar);

        // adapter - set sub layout only - the image and text in the child layout
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new GridViewTestAdapter(this));
        int width = Utils.screenWidth(context);
        int gridLayoutWidth = width;
        int screenHeight = Utils.screenHeight(context);
        int screenDiv = 3;
        if (Utils.isWideScreen(context)) {
            screenDiv = 5;
        }
        // Example: a width of 1080 on a normal screen gives 1080 / 3 = 360, minus 2 for the
        // margin, so each column is 358 wide; integer division drops any remainder.
        gridLayoutWidth = width / screenDiv; 
        int margin = 1 * 2;
        int columnWidth = gridLayoutWidth - margin;
        gridview.setColumnWidth(columnWidth);

        tv1 = (TextView) findViewById(R.id.tvRemark);
        String remark = String.format("w: %d, h: %d", width, screenHeight);
        tv1.setText(remark);
    }
}
