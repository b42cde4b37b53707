/*
 * Shows and replaces one stored document image for one customer. onCreate needs the extras cuc_no
 * and doc_no and loads the customer through MySQLiteHelper. For doc_no "1", "2" or "3" it shows
 * the matching stored image if its file exists. takePicture hands the camera a temporary file, and
 * onActivityResult re-encodes that photo as JPEG into the document folder under a name built from
 * the customer and document numbers. savePicture then returns that path to the caller. photoFile
 * and photoFilePath carry state between these steps, so savePicture does nothing until a capture
 * has been written successfully.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Cust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PictureActivity extends AppCompatActivity {
	
	private Context context = this;
	private MySQLiteHelper helper;
	private ImageView iv1;
	private TextView tv1;

	private String cuc_no = null;
	private String docname_field_value = null;

	private String doc_no = null;
	private Cust cust = null;
	
	private String formResult;
	private final String TAG = "PictureActivity";
	private int CAMERA_REQUEST = 0x32;

	private File photoFile = null;
    private String photoFilePath = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
		setSupportActionBar(toolbar);
		
		iv1 = (ImageView) findViewById(R.id.imageView1);
		tv1 = (TextView) findViewById(R.id.tvRemark);

		this.helper = new MySQLiteHelper(this);
		
		Bundle extras = getIntent().getExtras(); 
		// If either extra or the customer row is missing there is nothing to show, so the screen
		// closes at once; this also keeps cust non-null for setPageTitle.
		if (extras == null) { finish(); return; }
		if (extras.getString("cuc_no") != null && extras.getString("doc_no") != null) {
			cuc_no = extras.getString("cuc_no");
			cust = helper.getCust(cuc_no, MySQLiteHelper.global_location);
			doc_no = extras.getString("doc_no");
		}

		if (cust == null || doc_no == null) { finish(); return; }

		// Any doc_no other than "1", "2" or "3" leaves docname_field_value null, so no stored
		// image is loaded.
		if( doc_no.equals("1") ) {
			docname_field_value = cust.getCud_docname1();
		} else if( doc_no.equals("2") ) {
			docname_field_value = cust.getCud_docname2();
		} else if( doc_no.equals("3") ) {
			docname_field_value = cust.getCud_docname3();
		}
		
		if( docname_field_value != null ) {
			// Field value exists. Let's now check the file existence.
			String docpath = MySQLiteHelper.sdCardDocPath(this);
			String file_image = docpath + "/" + docname_field_value;
			File imgFile = new  File(file_image);
			
			// A field value whose file is missing is only logged; the image view and remark text
			// stay empty.
			if(imgFile.exists()) {
			    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			    iv1.setImageBitmap(myBitmap);
			    tv1.setText(cust.getCuc_name() + "\n" + docname_field_value);
			} else {
				Log.i(TAG, "file not found: " + file_image);
			}
		}
		
		setPageTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("onActivityResult", "requestCode: " + requestCode);

		// Result for the Picture
		if(requestCode == CAMERA_REQUEST) {
			if( resultCode == RESULT_OK ) {
				// photoFile is set by takePicture. If the temporary file could not be created it
				// is null, and the camera was never started.
				if( photoFile != null ) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// The camera wrote its full-size photo into the temporary file passed as
					// EXTRA_OUTPUT, so the photo is read from there rather than from data.
					Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

					iv1.setImageBitmap(myBitmap);

					String docpath = MySQLiteHelper.sdCardDocPath(this);

					// The saved name is fixed per customer and slot. For example, cuc_no "C100"
					// with doc_no "2" gives docpath/C100-2.jpg, so a new capture overwrites the
					// earlier file for that slot.
					photoFilePath = docpath + "/" + cuc_no + "-" + doc_no + ".jpg";
					photoFile = new File(photoFilePath);

					OutputStream out = null;
					try {
						String outPath_Filename = photoFile.getAbsolutePath();
						//create a file to write bitmap data
						File outfile = new File(outPath_Filename);
						out = new FileOutputStream(outfile);

						//Compress the bitmap and save in jpg format
						if (!myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) photoFilePath = null;
						out.flush();
						out.close();
					} catch (Exception e) {
						photoFilePath = null;
						e.printStackTrace();
					} finally {
						// Runs when compress or the write throws before the explicit close;
						// closing an already closed stream has no effect.
						if (out != null) { try { out.close(); } catch (Exception ignored) { } }
					}

					setPageTitle();
					
				}
			}
		}
	}
	
	private void setPageTitle() {
		// cust is non-null here because onCreate finishes before reaching this call when the
		// customer is missing.
		setTitle("Customer Documents > " + cust.getCuc_no());
	}
	
	private File createImageFile() {  
	    String imageFileName = "NAME_" + System.currentTimeMillis();
		File storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES);
		File image = null;
		try {
			// createTempFile adds a unique part to the timestamped prefix. A failure, such as an
			// unwritable directory, is logged and null is returned.
			image = File.createTempFile(imageFileName,  ".jpg",  storageDir);
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage());
		}
		return image;
	}
	
	public void takePicture(View view){
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    photoFile = createImageFile();
	    
	    if (photoFile != null) {
	    	// Uri.fromFile gives a file URI telling the camera app where to write the full image.
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)); 
	    	startActivityForResult(intent, CAMERA_REQUEST);
	    }
	}

	public void savePicture(View v) {

		// Null until a capture is saved, and reset to null when saving failed, so the button does
		// nothing in those cases.
		if( photoFilePath != null ) {
			Intent intent = new Intent();
			intent.putExtra("result", photoFilePath);
			// The caller receives the saved file path in "result" and the slot number in
			// "doc_index".
			intent.putExtra("doc_index", doc_no);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
	
	public void showGallery(View v) {
		String docpath = MySQLiteHelper.sdCardDocPath(this);
		String file_image = docpath + "/" + docname_field_value;
		File file_jpg = new  File(file_image);
		// Opens only the file named by the customer record, not a photo captured in this session.
		if(file_jpg.exists()) {
	        MySQLiteHelper.showPhotoImage(context, file_image);
		}
	}
	
}
