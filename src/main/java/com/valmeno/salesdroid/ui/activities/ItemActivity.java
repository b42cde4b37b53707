/*
 * Shows one inventory item at a time in a form of text fields, and lets the user page through,
 * find, create, save, delete and photograph items. The shared AppState list and index decide which
 * record is shown: onCreate loads the list from the local database when it is empty, onStart
 * refills the form from the current index, and the previous and next buttons move that index.
 * Saving builds an Item from the form, writes it to the local database as an insert or update
 * depending on mode, then sends it to the remote service when online. A camera photo is cropped to
 * a centre square, scaled to 600 x 600, rewritten as JPEG, recorded as the item's image name and,
 * after confirmation, uploaded through FtpService. Only user type "A" may save or delete, and
 * users other than "A" and "S" do not see the cost and price fields.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.remote.FtpService;
import com.valmeno.salesdroid.data.remote.ItemService;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.ui.utils.ImageViewer;
import com.valmeno.salesdroid.utils.AsyncUtils;
import com.valmeno.salesdroid.utils.DateUtils;
import com.valmeno.salesdroid.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ItemActivity extends AppCompatActivity {

    private static final String TAG = "ItemActivity";

    /**
     * Request codes matched in onActivityResult to tell which started activity is answering.
     */
    private static final int REQUEST_CODE_ITEM = 111;
    private static final int REQUEST_FIND_CATEGORY = 112;
    private static final int REQUEST_DBLOG = 113;
    private static final int REQUEST_TAKE_PHOTO = 114;

    /**
     * Either "VIEW" or "NEW". While it is "NEW", saveLocal inserts instead of updating, and
     * onStart stops refilling the form, so a half-typed new record survives the activity going to
     * the background.
     */
    private String mode = "VIEW";
    /**
     * Code of the item last shown, picked or saved; the navigation, find and save paths each set
     * it.
     */
    private String iv_item = null;
    private String remoteStr = "";
    /**
     * File behind the camera's output Uri, filled in by createImageUri from the media store's data
     * column. It keeps its earlier value when that query finds no row, and onActivityResult
     * processes the photo only when it is non-null and exists.
     */
    private File photoFile = null;
    private String mCurrentPhotoPath = "";
    private Uri mCurrentPhotoUri;
    private String title ="";

    private EditText etIv_item,
            etIv_location,
            etIv_desc1,
            etIv_desc2,
            etIv_category,
            etIv_mfccode,
            etIv_upc,
            etIv_boxupc,
            etIv_dp,
            etIv_opendate,
            etIv_img,
            etIv_status,
            etIv_brandcode,
            etIv_bin,
            etIv_qty,
            etIv_pkgqty,
            etIv_minqty,
            etIv_listprice,
            etIv_cost,
            etIv_price1,
            etIv_price2,
            etIv_price3,
            etIv_price4,
            etIv_price5,
            etIv_price6,
            etIv_price7,
            etIv_price8,
            etIv_price9,
            etIv_price10,
            etIv_subcategory,
            etIv_venditem,
            etIv_displayorder,
            etIv_user1,
            etIv_user2,
            etIv_user3,
            etIv_user4,
            etIv_user5;

    private TextView tv1, tvPricesLabel, tvCost, tvSaleAds;
    private ToggleButton tb1;
    private ImageView imageView1;

    /**
     * Buffer size passed to FtpService: 1024 * 1024 = 1,048,576 bytes.
     */
    private final int uploadBufferSize = 1024 * 1024;
    /**
     * Upload limit in bytes: uploadFile refuses a file of 1,000,000 bytes or more before calling
     * FtpService, and also passes the limit on to it.
     */
    private final int maxImageSize = 1000000;

    private View progressOverlay;

    /**
     * Single-thread executor created in onCreate and shut down in onDestroy.
     */
    private ExecutorService executor;

    /**
     * Binds the views, then picks the first record. An "item_code" extra is looked up in the local
     * database for the global location and shown if found. Otherwise, when the shared list is
     * empty, the whole item table is loaded into it and nextRecord is called from index 0. When
     * the list already holds items, nothing is shown here and onStart fills the form from the
     * shared index. Cost fields are hidden last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        progressOverlay = findViewById(R.id.progressOverlay);
        executor = Executors.newSingleThreadExecutor();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        // keep the soft keyboard hidden on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // bind EditTexts
        etIv_item = findViewById(R.id.etIv_item);
        etIv_location = findViewById(R.id.etIv_location);
        etIv_desc1 = findViewById(R.id.etIv_desc1);
        etIv_desc2 = findViewById(R.id.etIv_desc2);
        etIv_category = findViewById(R.id.etIv_category);
        etIv_mfccode = findViewById(R.id.etIv_mfccode);
        etIv_upc = findViewById(R.id.etIv_upc);
        etIv_boxupc = findViewById(R.id.etIv_boxupc);
        etIv_dp = findViewById(R.id.etIv_dp);
        etIv_brandcode = findViewById(R.id.etIv_brandcode);
        etIv_bin = findViewById(R.id.etIv_bin);
        etIv_opendate = findViewById(R.id.etIv_opendate);
        etIv_status = findViewById(R.id.etIv_status);
        etIv_img = findViewById(R.id.etIv_img);
        etIv_qty = findViewById(R.id.etIv_qty);
        etIv_pkgqty = findViewById(R.id.etIv_pkgqty);
        etIv_minqty = findViewById(R.id.etIv_minqty);
        etIv_listprice = findViewById(R.id.etIv_listprice);
        etIv_cost = findViewById(R.id.etIv_cost);
        etIv_price1 = findViewById(R.id.etIv_price1);
        etIv_price2 = findViewById(R.id.etIv_price2);
        etIv_price3 = findViewById(R.id.etIv_price3);
        etIv_price4 = findViewById(R.id.etIv_price4);
        etIv_price5 = findViewById(R.id.etIv_price5);
        etIv_price6 = findViewById(R.id.etIv_price6);
        etIv_price7 = findViewById(R.id.etIv_price7);
        etIv_price8 = findViewById(R.id.etIv_price8);
        etIv_price9 = findViewById(R.id.etIv_price9);
        etIv_price10 = findViewById(R.id.etIv_price10);
        etIv_subcategory = findViewById(R.id.etIv_subcategory);
        etIv_venditem = findViewById(R.id.etIv_venditem);
        etIv_displayorder = findViewById(R.id.etIv_displayorder);
        etIv_user1 = findViewById(R.id.etIv_user1);
        etIv_user2 = findViewById(R.id.etIv_user2);
        etIv_user3 = findViewById(R.id.etIv_user3);
        etIv_user4 = findViewById(R.id.etIv_user4);
        etIv_user5 = findViewById(R.id.etIv_user5);
        tvPricesLabel = findViewById(R.id.TextView1);
        tvCost = findViewById(R.id.TextView28);

        imageView1 = findViewById(R.id.imageView1);
        tvSaleAds = findViewById(R.id.tvSaleAds);

        tv1 = findViewById(R.id.tvRemark);

        // tvShow writes the record count into the remark line, and clearDisplay then puts the zero
        // defaults into every field before any record is filled.
        tvShow();
        clearDisplay();

        // get intent value
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each database helper is opened in try-with-resources, so it is closed when the block
        // ends; the same pattern is used throughout the activity.
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(this)) {
            ItemDao dao = new ItemDao(dbHelper);
            if (bundle != null && bundle.getString("item_code") != null) {
                iv_item = bundle.getString("item_code");
                Item item = dao.getItem(iv_item, AppState.global_location);
                if (item != null) fillDisplay(item);
            } else if (AppState.global_item_list.size() == 0) {
                AppState.global_item_list = dao.getAllItems();
                AppState.global_item_index = 0;
                nextRecord(etIv_item);
            }
        }

        // hide sensitive items
        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            hideCostFields();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts any task still running on the executor as the activity goes away.
        if (executor != null) executor.shutdownNow();
    }

    /**
     * Button handler that hands the code in the item field back to the caller under "result" and
     * closes the activity.
     */
    public void returnIntent(View v) {
        Intent intent = new Intent();
        intent.putExtra("result", etIv_item.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onResume() {

        super.onResume();
        Log.i(TAG, "onResume");
    }

    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    /**
     * Runs after onCreate and again each time the activity returns to the foreground. Whenever the
     * shared list is non-empty, the form is refilled from the entry at the shared index, unless it
     * holds a new record or the item passed as "item_code".
     */
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        // redisplay the current item of global_item_list
        if (!"NEW".equals(mode) && getIntent().getStringExtra("item_code") == null
                && AppState.global_item_list != null && AppState.global_item_list.size() > 0) {
            // The index is read without a bounds check, so whatever sets global_item_index must
            // keep it inside the list.
            Item item = AppState.global_item_list.get(AppState.global_item_index);
            if (item != null) fillDisplay(item);
        }
    }

    /**
     * Handles the answers from the item search, category search and camera. Any other request
     * code, or a result other than RESULT_OK, is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // item picked in FindActivity
        if (requestCode == REQUEST_CODE_ITEM && resultCode == RESULT_OK) {
            // Only iv_item takes the returned code. The form is filled from the shared list at the
            // shared index, so the picked record appears only if the search screen moved that
            // index to it.
            iv_item = data.getStringExtra("result");

            clearDisplay();
            Item item = AppState.global_item_list.get(AppState.global_item_index);
            fillDisplay(item);

        } else if (requestCode == REQUEST_FIND_CATEGORY && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            Log.i(TAG, "result: "+result);
            // The picked category only replaces the field text; nothing is stored until saveRecord
            // runs.
            etIv_category.setText(result);


        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            if(photoFile != null && photoFile.exists()){
                try {
                    // If decoding fails, the null bitmap makes the size calls throw. The outer
                    // catch prints it, and the image name, save and upload steps below still run.
                    Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                    // Crops the centre square: for a 4000 x 3000 landscape picture d is 1000, so
                    // the crop starts at x 500 and is 3000 x 3000.
                    if (myBitmap.getWidth() > myBitmap.getHeight()) {
                        // crop from side, square
                        int d = myBitmap.getWidth() - myBitmap.getHeight();
                        myBitmap = Bitmap.createBitmap(myBitmap, d / 2, 0, myBitmap.getWidth() - d, myBitmap.getHeight());
                    } else if (myBitmap.getWidth() < myBitmap.getHeight()) {
                        // crop from top, square
                        int d = myBitmap.getHeight() - myBitmap.getWidth();
                        // For a 3000 x 4000 portrait picture d is 1000, so the crop starts at y
                        // 500. The width h - d and the height w both come to 3000, again a square.
                        myBitmap = Bitmap.createBitmap(myBitmap, 0, d / 2, myBitmap.getHeight() - d, myBitmap.getWidth());
                    }
                    // Every photo ends up 600 x 600; a square source is scaled without cropping.
                    Bitmap resized = Bitmap.createScaledBitmap(myBitmap, 600, 600, true);

                    imageView1.setImageBitmap(resized);

                    // The JPEG at quality 80 overwrites the camera's file in place, so photoFile,
                    // which is uploaded later, holds the small version. A write failure is only
                    // printed.
                    try {
                        String path = photoFile.getAbsolutePath();
                        File saveFile = new File(path);
                        OutputStream out = null;
                        out = new FileOutputStream(saveFile);
                        resized.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The stored image name is "u" plus the item code, the same name createImageUri
                // gave the camera file.
                etIv_img.setText("u" + etIv_item.getText().toString() + ".jpg");
                // saveRecord checks authorization itself. For users other than "A" the new image
                // name is not stored, and the stored record is shown again.
                saveRecord(etIv_img);
                // The record is read back by the code and location in the form, so the form shows
                // what the database now holds, whether or not the save was allowed.
                try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(this)) {
                    Item item = new ItemDao(dbHelper).getItem(etIv_item.getText().toString(), etIv_location.getText().toString());
                    if (item != null) fillDisplay(item);
                }
                // The upload is offered even when the save was refused, since it depends only on
                // the photo file.
                uploadImage(photoFile);

            } else {
                // Reached when photoFile was never set or its file does not exist.
                Log.e(TAG, "imgFile is null or not found.");
                Toast.makeText(getApplicationContext(), "Error on uploading picture", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the camera only when some activity can handle ACTION_IMAGE_CAPTURE. The output Uri is
     * created first so the camera writes into the item's media entry, and the write grant lets it
     * do so. If the Uri cannot be created, the error is logged and no camera is started.
     */
    public void takePic(View v) {
        Log.i(TAG, "takePic");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                mCurrentPhotoUri = createImageUri();
                Log.i(TAG, "createImageUri OK: " + mCurrentPhotoUri);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } catch (Exception e) {
                Log.e(TAG, "Error creating image Uri", e);
            }
        } else {
            Log.i(TAG, "Camera not available");
        }
    }

    /**
     * @return the Uri for the new image
     * @throws IOException if file creation fails
     */
    private Uri createImageUri() throws IOException {

        // The name is "u" plus the current item code, so a photo taken with an empty item field is
        // named "u.jpg".
        String filename = "u" + etIv_item.getText().toString() + ".jpg";
        mCurrentPhotoUri = MediaHelper.createMediaUri(this, filename, MediaHelper.MediaType.IMAGE);
        // photoFile is the entry's file, which the camera writes and onActivityResult crops and
        // uploads.
        try (Cursor c = getContentResolver().query(mCurrentPhotoUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row's path is used. If the query returns no cursor or no row,
            // photoFile is left unchanged.
            if (c != null && c.moveToFirst()) photoFile = new File(c.getString(0));
        }
        Log.i(TAG, "Photo Uri: " + mCurrentPhotoUri.toString());
        return mCurrentPhotoUri;
    }

    /**
     * Upload selected item_image to ftp directory
     */
    private void uploadFile(File file) {
        // Nothing is sent when requireOnline returns false.
        if (!NetworkUtils.requireOnline(this)) return;

        // The check is >=, so a file of exactly 1,000,000 bytes is refused with a toast.
        if (file.length() >= maxImageSize) {
            Toast.makeText(this, "Reduce image resolution. Upload failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        // FtpService gets the same size limit and the 1 MiB buffer.
        FtpService.uploadFile(this, file, maxImageSize, uploadBufferSize);
    }

    /**
     * Show confirmation dialog and upload image
     */
    private void uploadImage(final File file) {
        // The dialog has only a positive button and is cancelable, so closing it with back skips
        // both the upload and the log entry.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("Upload?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.string_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // uploadFile runs on the UI thread, as its toasts need, and
                                // FtpService sends the file off it. The log entry is written after
                                // uploadFile returns, whether or not it sent anything.
                                uploadFile(file);
                                LogManager.log(ItemActivity.this, "uploadImage", file.getName(), LogTarget.BOTH);
                            }
                        });
        alertDialogBuilder.create().show();
    }

    /**
     * Delete the item's image from media storage.
     */
    private void deleteItemImage(String strItem) {

        // A null or empty code does nothing.
        if (strItem == null || strItem.isEmpty()) {
            return;
        }

        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(this)) {
            ItemDao dao = new ItemDao(dbHelper);
            // The record is read from the local database for the global location, so this must run
            // before the record is deleted; deleteRecord calls it first.
            Item item = dao.getItem(strItem, AppState.global_location);

            if (item == null || item.getIv_item() == null) return;

            // The media entry looked up is the stored code plus ".jpg", the same name fillDisplay
            // looks for.
            String filename = item.getIv_item() + ".jpg";
            // Find the Uri
            Uri imageUri = MediaHelper.findUri(this, filename, MediaHelper.MediaType.IMAGE);

            if (imageUri != null) {
                // Delete via ContentResolver
                int deleted = getContentResolver().delete(imageUri, null, null);
                Log.i(TAG, "Deleted image: " + filename + ", result=" + deleted);
            } else {
                Log.i(TAG, "Image not found: " + filename);
            }
        }
    }

    /**
     * Starts FindActivity with the title "Item"; its answer arrives in onActivityResult under
     * REQUEST_CODE_ITEM.
     */
    public void findRecord(View view) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "Item");
        startActivityForResult(intent, REQUEST_CODE_ITEM);
    }

    /**
     * Moves the shared index down one and shows that entry. At index 0 it only shows a "First
     * record" toast. A null entry still moves the index but leaves the form unchanged.
     */
    public void prevRecord(View view) {
        if (AppState.global_item_index > 0) {
            AppState.global_item_index--;
        } else {
            Toast.makeText(this, "First record", Toast.LENGTH_SHORT).show();
            return;
        }

        Item item = AppState.global_item_list.get(AppState.global_item_index);
        if(item != null) {
            clearDisplay();
            fillDisplay(item);
            iv_item = item.getIv_item();
        }
    }

    /**
     * Mirror of prevRecord: with 5 entries and index 4, the test 4 < 4 fails and "Last record" is
     * shown without moving. Besides the button, onCreate and the delete confirmation call it.
     */
    public void nextRecord(View view) {
        if (AppState.global_item_index < AppState.global_item_list.size() - 1) {
            AppState.global_item_index++;
        } else {
            Toast.makeText(this, "Last record", Toast.LENGTH_SHORT).show();
            return;
        }

        Item item = AppState.global_item_list.get(AppState.global_item_index);
        if(item != null) {
            clearDisplay();
            fillDisplay(item);
            iv_item = item.getIv_item();
        }
    }

    /**
     * Clears the form for a new entry and presets the location to the global location. Nothing is
     * written until saveRecord runs, which then inserts because of mode.
     */
    public void newRecord(View view) {
        mode = "NEW";
        clearDisplay();

        etIv_location.setText(AppState.global_location);
        etIv_dp.setText("False");
        tv1.setText(mode);
    }

    /**
     * Only user type "A" gets the confirmation; everyone else sees "unauthorized". An empty item
     * field changes the question to cancelling a new record, and the yes path runs the same code
     * either way.
     */
    public void deleteRecord(final View view) {

        // only for admin
        if (AppState.global_user_type.equals("A")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");

            String msg = etIv_item.getText().toString().equals("") ? "Cancel inserting new one?" : "Delete " + etIv_item.getText().toString() + "?";

            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.string_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(getString(R.string.string_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(ItemActivity.this)) {
                                        ItemDao dao = new ItemDao(dbHelper);
                                        // The record and its image are found by the code and
                                        // location in the form. The image is removed before the
                                        // record because deleteItemImage reads the record to get
                                        // the image name.
                                        Item item = dao.getItem(etIv_item.getText().toString(), etIv_location.getText().toString());
                                        deleteItemImage(etIv_item.getText().toString());
                                        dao.delete(item);
                                    }
                                    // This remark stays only when nextRecord fills nothing, as at
                                    // the last record; otherwise fillDisplay calls tvShow, which
                                    // overwrites it.
                                    tv1.setText("deleted " + etIv_item.getText().toString() + "/ " + etIv_location.getText().toString());
                                    clearDisplay();
                                    nextRecord(view);
                                    // mode goes back to "VIEW", so the next save updates instead
                                    // of inserting.
                                    mode = "VIEW";
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
        }
    }

    // save data to local sqlite db
    // and send it to remote
    public void saveRecord(View view) {

        if (!isAuthorized()) {
            Toast.makeText(this, "unauthorized", Toast.LENGTH_SHORT).show();
            return;
        }

        // The steps run in this order because saveLocal reads mode to choose insert or update, and
        // updateUiAfterSave prints mode before resetting it to "VIEW". The remote send follows the
        // local write and does not undo it when it fails.
        Item item = buildItemFromUI();

        saveLocal(item);
        updateUiAfterSave(item);
        syncRemote(item);
    }

    private boolean isAuthorized() {
        // Only user type "A" may save; "S" sees the cost fields but cannot save.
        return "A".equals(AppState.global_user_type);
    }

    private Item buildItemFromUI() {
        // Arguments are positional and must follow the order of the Item constructor. Numeric
        // fields go through parseInt and parseFloat, so bad text becomes 0.
        Item item = new Item(
                etIv_item.getText().toString(),
                etIv_desc1.getText().toString(),
                etIv_desc2.getText().toString(),
                etIv_img.getText().toString(),
                etIv_category.getText().toString(),
                parseInt(etIv_qty),
                parseInt(etIv_pkgqty),
                parseInt(etIv_minqty),
                parseFloat(etIv_price1),
                parseFloat(etIv_price2),
                parseFloat(etIv_price3),
                parseFloat(etIv_price4),
                parseFloat(etIv_price5),
                parseFloat(etIv_price6),
                parseFloat(etIv_price7),
                parseFloat(etIv_price8),
                parseFloat(etIv_price9),
                parseFloat(etIv_price10),
                etIv_upc.getText().toString(),
                etIv_boxupc.getText().toString(),
                etIv_mfccode.getText().toString(),
                etIv_brandcode.getText().toString(),
                etIv_bin.getText().toString(),
                parseFloat(etIv_listprice),
                etIv_dp.getText().toString(),
                etIv_status.getText().toString(),
                etIv_opendate.getText().toString(),
                parseFloat(etIv_cost),
                etIv_location.getText().toString(),
                etIv_subcategory.getText().toString(),
                etIv_venditem.getText().toString(),
                etIv_displayorder.getText().toString(),
                etIv_user1.getText().toString(),
                etIv_user2.getText().toString(),
                etIv_user3.getText().toString(),
                etIv_user4.getText().toString(),
                etIv_user5.getText().toString()
        );
        // iv_user1 is replaced by the value ItemDao._itemAds computes from the built item, so text
        // typed into the user1 field is not saved as typed.
        item.setIv_user1(ItemDao._itemAds(item));
        return item;
    }

    /**
     * Empty or non-integer text such as "12a" or "1.5" yields 0 rather than an error, so a typo
     * saves a zero quantity.
     */
    private int parseInt(EditText e) {
        try {
            return Integer.parseInt(e.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Reads a price as shown, e.g. the "$1,234.50" that clearDisplay and formatCurrency put into
     * the price fields; text that is not a number, including an empty field, is saved as 0f.
     */
    private float parseFloat(EditText e) {
        try {
            return StringUtils.parseCurrency(e.getText().toString());
        } catch (Exception ex) {
            return 0f;
        }
    }

    private void saveLocal(Item item) {
        // Opens its own database helper, which is closed when the write ends.
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(this)) {
            ItemDao dao = new ItemDao(dbHelper);
            // mode decides between insert and update. Only newRecord sets "NEW", and a save or a
            // confirmed delete sets it back to "VIEW".
            if ("NEW".equals(mode)) {
                dao.insert(item);
            } else {
                dao.update(item);
            }
        }
    }

    private void updateUiAfterSave(Item item) {
        // mode is read before it is reset, so a first save of a new record shows "updated NEW",
        // then the code and location.
        iv_item = item.getIv_item();
        tv1.setText("updated " + mode + " " +
                item.getIv_item() + "/ " + item.getIv_location());
        mode = "VIEW";
    }

    private void syncRemote(Item item) {
        // Skipped when requireOnline is false, which leaves only the local copy.
        // ItemService.saveItem runs through AsyncUtils with this activity passed along. A non-null
        // reply text is shown as a long toast and logged, and a null reply shows nothing.
        if (!NetworkUtils.requireOnline(this)) return;

        AsyncUtils.run(
                () -> ItemService.saveItem(item),
                (result) -> {
                    if (result != null) {
                        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                        Log.i(TAG, "remote result: " + result);
                    }
                },
                this
        );
    }

    private void tvShow() {
        // Writes a remark such as "12 records found in 40 total, index: 3", with the first number
        // from the shared list and the second counted in the local table. fillDisplay calls it, so
        // it replaces any remark set before a fill.
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(this)) {
            ItemDao dao = new ItemDao(dbHelper);
            tv1.setText(AppState.global_item_list.size() + " records found in " +
                    dao.countItems() + " total, index: "+ AppState.global_item_index
            );
        }
    }

    /**
     * Resets every field to its empty value: text to "", quantities to "0" and money fields to
     * "$0.00", which parseInt and parseFloat read back as 0. The picture, iv_item and mode are
     * left as they are.
     */
    private void clearDisplay() {

        tvSaleAds.setText("");
        etIv_item.setText("");
        etIv_location.setText("");
        etIv_desc1.setText("");
        etIv_desc2.setText("");
        etIv_category.setText("");
        etIv_mfccode.setText("");
        etIv_upc.setText("");
        etIv_boxupc.setText("");
        etIv_dp.setText("");
        etIv_brandcode.setText("");
        etIv_bin.setText("");
        etIv_opendate.setText("");
        etIv_img.setText("");
        etIv_status.setText("");
        etIv_qty.setText("0");
        etIv_pkgqty.setText("0");
        etIv_minqty.setText("0");
        etIv_listprice.setText("$0.00");
        etIv_cost.setText("$0.00");
        etIv_price1.setText("$0.00");
        etIv_price2.setText("$0.00");
        etIv_price3.setText("$0.00");
        etIv_price4.setText("$0.00");
        etIv_price5.setText("$0.00");
        etIv_price6.setText("$0.00");
        etIv_price7.setText("$0.00");
        etIv_price8.setText("$0.00");
        etIv_price9.setText("$0.00");
        etIv_price10.setText("$0.00");
        etIv_subcategory.setText("");
        etIv_venditem.setText("");
        etIv_displayorder.setText("");
        etIv_user1.setText("");
        etIv_user2.setText("");
        etIv_user3.setText("");
        etIv_user4.setText("");
        etIv_user5.setText("");
    }

    /**
     * Copies an Item into the fields, formats money with StringUtils.formatCurrency and the open
     * date with DateUtils.formatDate, then refreshes the remark line and loads the picture.
     */
    private void fillDisplay(Item item) {

        Log.i(TAG, StringUtils.safe(item.getIv_user1()));
        // The sale ads line shows iv_user1, the value buildItemFromUI fills from ItemDao._itemAds.
        tvSaleAds.setText(StringUtils.safe(item.getIv_user1()));
        etIv_item.setText(StringUtils.safe(item.getIv_item()));
        etIv_location.setText(StringUtils.safe(item.getIv_location()));
        etIv_desc1.setText(StringUtils.safe(item.getIv_desc1()));
        etIv_desc2.setText(StringUtils.safe(item.getIv_desc2()));
        etIv_category.setText(StringUtils.safe(item.getIv_category()));
        etIv_mfccode.setText(StringUtils.safe(item.getIv_mfccode()));
        etIv_upc.setText(StringUtils.safe(item.getIv_upc()));
        etIv_boxupc.setText(StringUtils.safe(item.getIv_boxupc()));
        // Only the exact string "True" shows as "True". Every other value shows as "False", the
        // value newRecord sets, so a save writes back what it read.
        etIv_dp.setText("True".equals(item.getIv_dp()) ? "True" : "False");
        String od = DateUtils.formatDate(item.getIv_opendate());
        etIv_opendate.setText(StringUtils.safe(od));
        Log.d("DATE", StringUtils.safe(item.getIv_opendate()));
        etIv_img.setText(StringUtils.safe(item.getIv_img()));
        etIv_status.setText(StringUtils.safe(item.getIv_status()));
        etIv_brandcode.setText(StringUtils.safe(item.getIv_brandcode()));
        etIv_bin.setText(StringUtils.safe(item.getIv_bin()));
        etIv_qty.setText(StringUtils.safe(String.valueOf(item.getIv_qty())));
        etIv_pkgqty.setText(StringUtils.safe(String.valueOf(item.getIv_pkgqty())));
        etIv_minqty.setText(StringUtils.safe(String.valueOf(item.getIv_minqty())));
        etIv_cost.setText(StringUtils.formatCurrency(item.getIv_cost()));
        etIv_listprice.setText(StringUtils.formatCurrency(item.getIv_listprice()));
        etIv_price1.setText(StringUtils.formatCurrency(item.getIv_price1()));
        etIv_price2.setText(StringUtils.formatCurrency(item.getIv_price2()));
        etIv_price3.setText(StringUtils.formatCurrency(item.getIv_price3()));
        etIv_price4.setText(StringUtils.formatCurrency(item.getIv_price4()));
        etIv_price5.setText(StringUtils.formatCurrency(item.getIv_price5()));
        etIv_price6.setText(StringUtils.formatCurrency(item.getIv_price6()));
        etIv_price7.setText(StringUtils.formatCurrency(item.getIv_price7()));
        etIv_price8.setText(StringUtils.formatCurrency(item.getIv_price8()));
        etIv_price9.setText(StringUtils.formatCurrency(item.getIv_price9()));
        etIv_price10.setText(StringUtils.formatCurrency(item.getIv_price10()));
        etIv_subcategory.setText(StringUtils.safe(item.getIv_subcategory()));
        etIv_venditem.setText(StringUtils.safe(item.getIv_venditem()));
        etIv_displayorder.setText(StringUtils.safe(item.getIv_displayorder()));
        Log.i(TAG, StringUtils.safe(item.getIv_user1()));
        etIv_user1.setText(StringUtils.safe(item.getIv_user1()));
        etIv_user2.setText(StringUtils.safe(item.getIv_user2()));
        etIv_user3.setText(StringUtils.safe(item.getIv_user3()));
        etIv_user4.setText(StringUtils.safe(item.getIv_user4()));
        etIv_user5.setText(StringUtils.safe(item.getIv_user5()));

        // tvShow()
        tvShow();

        // The picture is looked up as the item code plus ".jpg"; when none is found, the
        // placeholder is shown.
        Uri imageUri = MediaHelper.findUri(this, item.getIv_item() + ".jpg", MediaHelper.MediaType.IMAGE);

        if (imageUri != null) {
            try (InputStream is = getContentResolver().openInputStream(imageUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // A stream that does not decode gives a null bitmap and leaves the previous
                // picture on screen.
                if (bitmap != null) {
                    // Resize bitmap
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Scales so the longer side is 800 and keeps the aspect: 1600 x 800 gives
                    // ratio 0.5 and so 800 x 400, 800 x 1600 gives ratio 2 and so 400 x 800, and a
                    // square gives 800 x 800.
                    double ratio = (double) height / width;
                    int maxSize = 800;
                    int newW = ratio < 1 ? maxSize : (int) (maxSize / ratio);
                    int newH = ratio < 1 ? (int) (maxSize * ratio) : maxSize;
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
                    imageView1.setImageBitmap(resized);
                }
            } catch (Exception e) {
                Log.e(TAG, "fillDisplay() image load error: " + imageUri, e);
                imageView1.setImageResource(R.drawable.noimage);
            }
        } else {
            // No image found
            imageView1.setImageResource(R.drawable.noimage);
        }
    }

    /**
     * Utility method to hide all cost-related fields
     */
    private void hideCostFields() {
        // Hides cost, the ten prices and their two labels, while the list price field stays
        // visible. Only onCreate calls it, and nothing here shows the fields again.
        etIv_cost.setVisibility(View.GONE);
        etIv_price1.setVisibility(View.GONE);
        etIv_price2.setVisibility(View.GONE);
        etIv_price3.setVisibility(View.GONE);
        etIv_price4.setVisibility(View.GONE);
        etIv_price5.setVisibility(View.GONE);
        etIv_price6.setVisibility(View.GONE);
        etIv_price7.setVisibility(View.GONE);
        etIv_price8.setVisibility(View.GONE);
        etIv_price9.setVisibility(View.GONE);
        etIv_price10.setVisibility(View.GONE);
        tvCost.setVisibility(View.GONE);
        tvPricesLabel.setVisibility(View.GONE);
    }

    // remote search for the entered item code
    public void remoteSearchItem(View view){
        // Codes shorter than 4 characters return without any message.
        final String keyword = etIv_item.getText().toString();
        if (keyword.length() < 4) return;

        if (!NetworkUtils.requireOnline(this)) return;

        // A non-empty reply is reformatted by ItemService.formatItemJson and shown in a dialog
        // titled with the code. An empty or null reply gives a "No results found" toast.
        AsyncUtils.run(
                () -> ItemService.getItem(keyword, AppState.global_location),
                (result) -> {
                    if(result != null && !result.isEmpty()){
                        String remarkStr = ItemService.formatItemJson(result);
                        showSearchDialog(keyword, remarkStr);
                    }
                    else{
                        Toast.makeText(this, "No results found", Toast.LENGTH_SHORT).show();
                    }
                },
                this
        );
    }

    private void showSearchDialog(String title, String msg) {
        // Not cancelable, so only OK closes it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Search remote server for the entered item_code
    public void checkNewItem(View view) {
        // Unlike remoteSearchItem there is no minimum length, and the reply text is shown without
        // formatting.
        final String keyword = etIv_item.getText().toString();

        if (!NetworkUtils.requireOnline(this)) return;

        AsyncUtils.run(
                () -> ItemService.getItem(keyword, AppState.global_location),
                result -> {
                    if (result == null || result.isEmpty()) {
                        Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showItemDialog(keyword, result);
                },
                this
        );
    }

    private void showItemDialog(String title, String result) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(result)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showLog(View view) {
        // Opens DbLogActivity with the title "ItemAct". onActivityResult has no branch for
        // REQUEST_DBLOG, so returning from it changes nothing.
        Intent intent = new Intent(this, DbLogActivity.class);
        intent.putExtra("title", "ItemAct");
        startActivityForResult(intent, REQUEST_DBLOG);
    }

    public void findCategory(View view) {

        // The picked category comes back under REQUEST_FIND_CATEGORY and is written into the
        // category field.
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "Category");
        startActivityForResult(intent, REQUEST_FIND_CATEGORY);
    }

    public void showItem(View view) {
        // Reads all items from the local database, not the shared list, and writes the first 25 at
        // most into the remark line, one per line with fields separated by "; ". Fields after
        // location, such as subcategory and the user fields, are left out.
        List<Item> list;
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(this)) {
            ItemDao dao = new ItemDao(dbHelper);
            list = dao.getAllItems();
        }

        String s = "";
        // Stops at 25 or at the list size, whichever comes first; an empty table leaves the remark
        // line empty.
        for (int i = 0; i < 25 && i < list.size(); i++) {
            s += list.get(i).getIv_item() + "; " +
                    list.get(i).getIv_desc1() + "; " +
                    list.get(i).getIv_desc2() + "; " +
                    list.get(i).getIv_img() + "; " +
                    list.get(i).getIv_category() + "; " +
                    list.get(i).getIv_qty() + "; " +
                    list.get(i).getIv_pkgqty() + "; " +
                    list.get(i).getIv_minqty() + "; " +
                    list.get(i).getIv_price1() + "; " +
                    list.get(i).getIv_price2() + "; " +
                    list.get(i).getIv_price3() + "; " +
                    list.get(i).getIv_price4() + "; " +
                    list.get(i).getIv_price5() + "; " +
                    list.get(i).getIv_price6() + "; " +
                    list.get(i).getIv_price7() + "; " +
                    list.get(i).getIv_price8() + "; " +
                    list.get(i).getIv_price9() + "; " +
                    list.get(i).getIv_price10() + "; " +
                    list.get(i).getIv_upc() + "; " +
                    list.get(i).getIv_boxupc() + "; " +
                    list.get(i).getIv_mfccode() + "; " +
                    list.get(i).getIv_brandcode() + "; " +
                    list.get(i).getIv_bin() + "; " +
                    list.get(i).getIv_listprice() + "; " +
                    list.get(i).getIv_dp() + "; " +
                    list.get(i).getIv_status() + "; " +
                    list.get(i).getIv_opendate() + "; " +
                    list.get(i).getIv_cost() + "; " +
                    list.get(i).getIv_location() + "\n";
        }
        tv1.setText(s);
    }

    public void showGallery(View view) {
        // Shows the picture for the code currently in the item field through ImageViewer.
        ImageViewer.showItemImage(this, etIv_item.getText().toString());
    }
}
