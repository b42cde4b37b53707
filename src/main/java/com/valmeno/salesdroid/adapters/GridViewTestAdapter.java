/*
 * Supplies a grid with fourteen square image cells whose drawables are looked up by name when the
 * adapter is built. The constructor fills mThumbIds once, and getView sizes each new cell from the
 * screen width and then sets the picture for the requested position.
 */
package com.valmeno.salesdroid.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valmeno.salesdroid.utils.device.ScreenUtils;

public class GridViewTestAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Sets the array length, and getCount reports that same length through mThumbIds.length.
     */
    int count = 14;
    public Integer[] mThumbIds = new Integer[count];

    public GridViewTestAdapter(Context c) {
        mContext = c;

        for (int i = 0; i < count; i ++){
            // Names run from sample2004_1 to sample2004_14, and getIdentifier returns 0 when no
            // drawable has that name.
            int resID = mContext.getResources().getIdentifier("sample2004_" + (i+1) , "drawable", mContext.getPackageName());
            mThumbIds[i] = resID;
        }

    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            int screenWidth = ScreenUtils.screenWidth(mContext);
            // On a 1080-pixel-wide screen a cell is 216 pixels square in wide mode and 360
            // otherwise; recycled views keep the size they were created with.
            int wide_width = screenWidth / 5;
            int width = screenWidth / 3;
            imageView = new ImageView(mContext);
            if (ScreenUtils.isWideScreen(mContext))
                imageView.setLayoutParams(new AbsListView.LayoutParams(wide_width, wide_width));
            else
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }
}
