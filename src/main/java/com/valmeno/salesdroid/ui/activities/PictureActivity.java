/*
 * Loads a customer by the "cuc_no" extra and the current location, picks one of its three
 * document-name fields by the "doc_no" extra, and shows that stored image along with the customer
 * name. The take-picture button sends the camera a content URI built from the customer and slot
 * numbers. When the capture comes back, the activity finalizes the file, shows it and looks up its
 * file path. Saving then hands that path back to the caller. The capture URI is the only capture
 * state kept across recreation; it is written in onSaveInstanceState and read back at the start of
 * onCreate.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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

import com.bumptech.glide.Glide;
import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.ui.utils.ImageViewer;

import java.io.File;

/**
 * Shows the stored image for one of a customer's three document slots and lets the user replace it
 * with a camera photo. The new file's path goes back to the caller as the result.
 */
public class PictureActivity extends AppCompatActivity {
    private ImageView iv1;
    /**
     * Target URI of the pending capture; onActivityResult reads it after the camera returns, so it
     * must survive the activity being recreated meanwhile.
     */
    private Uri mCurrentPhotoUri;
    private TextView tv1;
    private String cuc_no = null, docName_field_value = null, doc_no = null;
    private Cust c = null;
    private final String TAG = this.getClass().getSimpleName();
    private int CAMERA_REQUEST = 50;
    private File photoFile = null;
    /**
     * Stays null until a capture succeeds and its path is found; savePicture acts only when it is
     * set.
     */
    private String photoFilePath = null;
    private String formResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the capture target saved in onSaveInstanceState, in case the activity was
            // destroyed while the camera app was in front.
            mCurrentPhotoUri = savedInstanceState.getParcelable("mCurrentPhotoUri");
        }
        setContentView(R.layout.activity_picture);
        Log.i(TAG, "onCreate");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        iv1 = findViewById(R.id.imageView1);
        tv1 = findViewById(R.id.tvRemark);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        // Both extras are needed; if either is missing, c stays null and the check below closes
        // the activity.
        if (bundle.getString("cuc_no") != null && bundle.getString("doc_no") != null) {
            try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
                CustDao custDao = new CustDao(helper);
                cuc_no = bundle.getString("cuc_no");
                c = custDao.getCust(cuc_no, AppState.global_location);
            }
            doc_no = bundle.getString("doc_no");
        }
        if (c == null || doc_no == null) {
            finish();
            return;
        }
        // Only "1", "2" and "3" pick a slot; any other value leaves the document name null, so no
        // image or remark is shown.
        if (doc_no.equals("1")) {
            docName_field_value = c.getCud_docname1();
        } else if (doc_no.equals("2")) {
            docName_field_value = c.getCud_docname2();
        } else if (doc_no.equals("3")) {
            docName_field_value = c.getCud_docname3();
        }

        if (docName_field_value != null) {
            Uri uri = MediaHelper.findUri(this, docName_field_value, MediaHelper.MediaType.DOCUMENT);
            if (uri != null) {
                Glide.with(this)
                        .load(uri)
                        .placeholder(R.drawable.noimage)
                        .into(iv1);
                // The remark is filled only when the stored file is found; otherwise only the
                // title shows.
                tv1.setText(c.getCuc_name() + "\n" + docName_field_value);
            } else {
                Log.i(TAG, "file not found: " + docName_field_value);
            }
        }
        setPageTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "requestCode: " + requestCode);
        // Cancelled captures and other request codes leave the image, the URI and the result path
        // unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            if (mCurrentPhotoUri != null) {
                MediaHelper.finalizeFile(this, mCurrentPhotoUri);
                Glide.with(this)
                        .load(mCurrentPhotoUri)
                        .placeholder(R.drawable.noimage)
                        .into(iv1);
                // The file behind the capture target, named as in takePicture: cuc_no "C100" and
                // doc_no "2" give ".../C100-2.jpg". Setting it is what lets savePicture return a result.
                try (Cursor cur = getContentResolver().query(mCurrentPhotoUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                    if (cur != null && cur.moveToFirst()) photoFilePath = cur.getString(0);
                }
                // Safe to call here because c was set in onCreate before the camera could be
                // started.
                setPageTitle();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the start of onCreate.
        outState.putParcelable("mCurrentPhotoUri", mCurrentPhotoUri);
    }

    private void setPageTitle() {
        // c is non-null here, because onCreate finishes the activity before this is reached when
        // no customer was loaded.
        String strTitle = "Customer Documents" + " > " + this.c.getCuc_no();
        setTitle(strTitle);
    }

    private File createImageFile() {
        String imageFileName = "NAME" + "_" + System.currentTimeMillis();
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = null;

        try {
            imageFile = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return imageFile;
    }

    public void takePicture(View v) {
        Intent getPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = cuc_no + "-" + doc_no + ".jpg";
        // Each capture replaces the URI kept for onActivityResult and onSaveInstanceState.
        mCurrentPhotoUri = MediaHelper.createMediaUri(this, fileName, MediaHelper.MediaType.DOCUMENT);
        getPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
        // Lets the camera app write the photo into the URI owned by this app.
        getPictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(getPictureIntent, CAMERA_REQUEST);
    }

    /**
     * Does nothing until a capture has succeeded. After that it returns the file path and the slot
     * number as "doc_index".
     */
    public void savePicture(View v) {
        if (photoFilePath != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", photoFilePath);
            returnIntent.putExtra("doc_index", doc_no);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    public void showGallery(View v) {
        // Looks up the name that was stored when the screen opened, not a photo just taken on this
        // screen.
        Uri uri = MediaHelper.findUri(this, docName_field_value, MediaHelper.MediaType.DOCUMENT);
        if (uri != null) {
            ImageViewer.showPhotoImage(this, uri);
        }
    }
}
