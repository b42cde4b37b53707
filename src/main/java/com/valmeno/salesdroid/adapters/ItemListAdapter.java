/*
 * Builds each list row from a title and a thumbnail. The title comes from web, while the imagePath
 * entry at the same position and AppState.global_location are the key for loading an Item through
 * ItemDao and resolving its image file. A found file is decoded and scaled to fit an 80-pixel
 * square with its proportions kept; an empty path shows the noimage drawable instead.
 */
package com.valmeno.salesdroid.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.entity.Item;

import java.io.File;

public class ItemListAdapter extends ArrayAdapter<String> {
	private final Activity context;
  public AppDatabaseHelper helper;
  public static final String TAG = "ItemList";
	private final String[] imagePath;
	private final String[] web;
	
	public ItemListAdapter(Activity context,
			String[] web, String[] imagePath) {
		// The web array backs the adapter, so the row count equals its length; imagePath must have
		// at least as many entries because it is read at the same positions.
		super(context, R.layout.list_single, web);
		this.context = context;
		this.web = web;
		this.imagePath = imagePath;
    helper = new AppDatabaseHelper(context);

	}
	
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_single, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		txtTitle.setText(web[position]);
		imageView.setId(position);
		
		
		
    ItemDao dao = new ItemDao(helper);
    Item data = dao.getItem(imagePath[position], AppState.global_location);
    String filepath = dao.getItemImageFilePath(context, data);
    if (!filepath.equals("")) {
      File imgFile = new  File(filepath);
      try {
        
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        
        int max = 80;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
          //Returns null, sizes are in the options variable
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        
        // Fits the longer side to max: a 200x100 image gives aspect 0.5 and 80x40, a 100x200 image
        // gives aspect 2 and 40x80, and a square takes the else branch at 80x80.
        double aspect = (double) height / width;
        int newWidth = max;
        int newHeight = max;
        if ( aspect < 1) {
          newHeight = (int) (max * aspect);
        } else {
          newWidth = (int) (max / aspect);
        }
        
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        
        if(bitmap2 != null){
          imageView.setImageBitmap(bitmap2);
        }
        
      } catch (Exception e) {
        // A decoding or scaling failure is logged with the path, and the row is still returned.
        Log.e(TAG, "img " + filepath + " " + e.toString());
      }
    } else {
      imageView.setImageResource(R.drawable.noimage);
    }
    
		return rowView;
	}
}
