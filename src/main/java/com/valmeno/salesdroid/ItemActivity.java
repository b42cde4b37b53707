/*
 * Shows, edits, creates and deletes inventory item records in a form, stepping through an item
 * list and index kept as static fields of MySQLiteHelper that other screens share. fillDisplay
 * copies an Item into the form, and saveRecord builds an Item back from the form, stores it in the
 * local database through the helper, then posts some of its fields to a web server. A photo goes
 * through takePic, the camera result in onActivityResult, a square crop and rescale written back
 * to the same file, a save of the image name, and an optional FTP upload on a background thread.
 * The mode field decides between adding and updating on save. onStart refills the form from the
 * shared list each time the screen becomes visible, unless a new record or a passed item code is
 * showing.
 */
package com.valmeno.salesdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.valmeno.salesdroid.models.Item;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own fields, the activity reads and writes MySQLiteHelper.global_itemlist and
 * global_itemindex, so moving through records here changes the position any other screen using
 * them sees.
 */
public class ItemActivity extends AppCompatActivity {

    /**
     * Refers to the activity itself; used for dialogs, toasts and helper calls, including from the
     * upload thread.
     */
    private Context context = this;
    /**
     * Request codes let onActivityResult tell apart the category finder, the item finder, the
     * camera and the log screen.
     */
    public static final int REQUEST_FIND_CATEGORY = 112;
    public static final int REQUEST_CODE_ITEM = 111;
    private static final int REQUEST_TAKE_PHOTO = 114;
    private static final int REQUEST_DBLOG = 113;
    /**
     * 1024*1024 = 1,048,576 bytes, used as the FTP client's transfer buffer size.
     */
    final int uploadBufferSize = 1024*1024;
    public static final String TAG = "ItemActivity";

    /**
     * Set to "NEW" only by newRecord and back to "VIEW" by a confirmed delete; saveRecord adds on
     * "NEW" and updates otherwise, and onStart skips refilling while it is "NEW".
     */
    private String mode = "VIEW";  // NEW, VIEW
    /**
     * Code of the item last loaded, found, passed in or saved; navigation, save and the find
     * result assign it.
     */
    private String iv_item = null;

    public MySQLiteHelper helper;

    private EditText etIv_item;
    private EditText etIv_location;
    private EditText etIv_desc1;
    private EditText etIv_desc2;
    private EditText etIv_category;
    private EditText etIv_mfccode;
    private EditText etIv_upc;
    private EditText etIv_boxupc;
    private EditText etIv_dp;
    private EditText etIv_opendate;
    private EditText etIv_img;
    private EditText etIv_status;
    private EditText etIv_brandcode;
    private EditText etIv_bin;
    private EditText etIv_qty;
    private EditText etIv_pkgqty;
    private EditText etIv_minqty;
    private EditText etIv_price1;
    private EditText etIv_price2;
    private EditText etIv_price3;
    private EditText etIv_price4;
    private EditText etIv_price5;
    private EditText etIv_price6;
    private EditText etIv_price7;
    private EditText etIv_price8;
    private EditText etIv_price9;
    private EditText etIv_price10;
    private EditText etIv_cost;
    private EditText etIv_listprice;
    private EditText etIv_subcategory;
    private EditText etIv_venditem;
    private EditText etIv_displayorder;
    private EditText etIv_user1;
    private EditText etIv_user2;
    private EditText etIv_user3;
    private EditText etIv_user4;
    private EditText etIv_user5;
    private ToggleButton tb1;
    private TextView tv1;
    private TextView tvSaleAds;
    private ImageView iv1;
    public ProgressDialog progressBar;
    /**
     * Text last fetched for an item, shown as the message of the result dialogs.
     */
    private String remoteStr = "";

    private String mCurrentPhotoPath = "";
    public String title = "";

    /**
     * Set by takePic before the camera starts and read in onActivityResult when the camera
     * returns, so both steps work on the same file.
     */
    private File photoFile = null;

    /**
     * Upload limit in bytes: uploadFile sends only files shorter than 1,000,000 bytes.
     */
    final int maxImageSize = 1000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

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

        iv1 = findViewById(R.id.imageView1);

        tvSaleAds = findViewById(R.id.tvSaleAds);
        tv1 = findViewById(R.id.tvRemark);
        helper = new MySQLiteHelper(this);

        // Keeps the soft keyboard closed when the form opens, even though it is full of edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tvShow();
        // Clearing puts "0" and "0.00" into the numeric fields, so a save from an empty form can
        // still parse them.
        clearDisplay();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("item_code") != null) {  // open a single item passed by the Intent(this)
            iv_item = extras.getString("item_code");
            // Looked up by the passed code and the shared global location; if no such record
            // exists the form stays cleared.
            Item item = helper.getItem(iv_item, MySQLiteHelper.global_location);
            if (item != null) {
                fillDisplay(item);
            }
        } else {   // open items list with the first one
            if (MySQLiteHelper.global_itemlist.size() == 0) {  // load the list from head
                // When the shared list is already loaded, nothing is fetched here and the kept
                // index is used; onStart then shows that entry.
                MySQLiteHelper.global_itemlist = helper.getAllItems();
                MySQLiteHelper.global_itemindex = 0;
                nextRecord(etIv_item);
            }
        }
    }

    /**
     * Builds the status line from the shared list size, the database count and the index, for
     * example 40, 120 and 3 give "40 records found in 120 total, index: 3".
     */
    private void tvShow() {
        tv1.setText(MySQLiteHelper.global_itemlist.size() + " records found in "
                + helper.countItems() + " total, index: "
                + MySQLiteHelper.global_itemindex);
    }

    /**
     * Hands the current item code back to the calling screen as the "result" extra and closes this
     * one.
     */
    public void returnIntent (View view) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", etIv_item.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        if (!mode.equals("NEW") && getIntent().getStringExtra("item_code") == null
                && MySQLiteHelper.global_itemlist != null && MySQLiteHelper.global_itemlist.size()>0) {
            // This runs each time the activity becomes visible, including on return from the
            // camera or a find screen. Unless the form holds a new record or the item passed as
            // "item_code", it refills every field from the shared list entry at the shared index,
            // so that index must lie within the list.
            Item item = MySQLiteHelper.global_itemlist.get(MySQLiteHelper.global_itemindex);
            if (item != null) {
                fillDisplay(item);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ITEM && resultCode == RESULT_OK) {
            // The returned code is kept in iv_item, but the form is filled from the shared list at
            // the shared index, not from the returned code.
            iv_item = data.getStringExtra("result");
            clearDisplay();
            fillDisplay(MySQLiteHelper.global_itemlist.get(MySQLiteHelper.global_itemindex));
        } else if (requestCode == REQUEST_FIND_CATEGORY && resultCode == RESULT_OK) {
            // The chosen category only goes into the field; it is stored when the user saves.
            String result = data.getStringExtra("result");
            Log.i(TAG, "result: " + result);
            etIv_category.setText(result);
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera was told to write into photoFile, so an existing file is the only sign
            // that a photo was taken.
            if (photoFile != null && photoFile.exists()){
                // Target size of the stored photo; since it is cropped to a square first, 600 by
                // 600 keeps its proportions.
                int maxImgHeight = 600;
                int maxImgWidth = 600;
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                    // crop to a centered square
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        // Landscape case: for 4000 by 3000, diff is 1000, the crop is 3000 by 3000
                        // starting at x 500, which cuts 500 pixels from each side.
                        int diff = bitmap.getWidth() - bitmap.getHeight();
                        int width = bitmap.getWidth()-diff;
                        int height = bitmap.getHeight();
                        int x = diff/2;
                        int y = 0;
                        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
                    } else if (bitmap.getWidth() < bitmap.getHeight()) {
                        // Portrait case: for 3000 by 4000, diff is 1000, the crop is 3000 by 3000
                        // starting at y 500; a square image skips both branches unchanged.
                        int diff = bitmap.getHeight() - bitmap.getWidth();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight()-diff;
                        int x = 0;
                        int y = diff/2;
                        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
                    }

                    // The square is scaled to 600 by 600 whatever its size, so even small photos
                    // are enlarged to that size.
                    Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, maxImgHeight, maxImgWidth, true);

                    iv1.setImageBitmap(bMapScaled);
                    FileOutputStream fos;
                    try {
                        // Overwrites the camera's file with the cropped, scaled JPEG at quality
                        // 80, so the later upload sends this smaller file, not the original.
                        String imageName = photoFile.getAbsolutePath();
                        File output = new File(imageName);
                        fos = new FileOutputStream(output);
                        bMapScaled.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }  catch (Exception e) {
                    // Unable to get, skip it...
                    e.printStackTrace();
                }

                // The name "u" + item code + ".jpg" matches the one createImageFile gave the file,
                // tying the record to the photo.
                etIv_img.setText("u"+etIv_item.getText().toString()+".jpg");
                // saveRecord checks the user type itself; for a user other than "A" nothing is
                // stored, yet the upload below is still offered.
                saveRecord(etIv_img);

                // The display is redrawn from the record as stored.
                Item item = helper.getItem(etIv_item.getText().toString(), etIv_location.getText().toString());
                if (item != null) {
                    fillDisplay(item);
                }

                // Only asks for confirmation here; the transfer starts from the dialog's OK
                // button.
                uploadImage(photoFile);
            } else {
                // Reached when no file was created, for example when takePic left photoFile null.
                Log.e(TAG, "imgFile is null or not found.");
                Toast.makeText(getApplicationContext(), "Error on uploading picture", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the camera only when some app can handle ACTION_IMAGE_CAPTURE and a target file could
     * be named; otherwise it only logs.
     */
    public void takePic(View view) {
        Log.i(TAG, "takePic");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = createImageFile();
                Log.i(TAG, "createImageFile--ok");
            } catch (IOException ex) {
                Log.e(TAG, "photoFile " + ex.toString());
            }

            if (photoFile != null) {
                Log.i(TAG, "photoFile != null");
                // EXTRA_OUTPUT makes the camera write the full image into photoFile instead of
                // returning a thumbnail in the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
            else {
                Log.i(TAG, "photoFile == null");
            }
        } else {
            Log.i(TAG, "takePictureIntent not resolved");
        }
    }

    /**
     * Only builds the File object: it names the photo "u" + item code + ".jpg" in the helper's
     * upload folder, for example "uA100.jpg" for code A100, and does not create the file on disk.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = etIv_item.getText().toString();

        File storageDir = new File(MySQLiteHelper.sdCardUploadPath(context));

        File image = new File(storageDir, "u" + imageFileName + ".jpg");
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        Log.i(TAG, mCurrentPhotoPath);
        return image;
    }

    /**
     * Runs on the thread started by uploadImage; connects, logs in, sends the file and
     * disconnects, printing any exception so that a failure never reaches the caller.
     */
    public void uploadFile(final File file) {
        // A file of 1,000,000 bytes or more is not sent; the user only gets a toast.
        if (file.length() < maxImageSize) {
            FTPClient con = new FTPClient();
            try {
                con.connect(MySQLiteHelper.REMOTE_FTP_IP, MySQLiteHelper.REMOTE_FTP_PORT);
                con.login(MySQLiteHelper.FTP_USERNAME, MySQLiteHelper.FTP_PASSWORD);
                // In passive mode the client opens the data connection to the server instead of
                // waiting for the server to connect back.
                con.enterLocalPassiveMode(); // important!
                // Binary type sends the JPEG bytes unchanged, without the line-ending conversion
                // of ASCII mode.
                con.setFileType(FTP.BINARY_FILE_TYPE);
                con.setBufferSize(uploadBufferSize);
                File local = new File (file.getAbsolutePath());
                FileInputStream in = new FileInputStream(local);
                // Stored under the remote upload folder with the local file name; a false result
                // is only logged.
                boolean result = con.storeFile("/" + MySQLiteHelper.REMOTE_FTP_UPLOAD_DIR + "/" + file.getName(), in);
                in.close();
                if (result) Log.i("upload result", "succeeded");
                else Log.i("upload result", "failed");
                con.logout();
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // uploadFile runs on uploadImage's thread, so the toast is shown on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Reduce image resolution. Upload failed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a cancelable "Upload?" dialog whose OK button starts the upload; with no negative
     * button, backing out of the dialog is the only way to skip it.
     */
    private void uploadImage(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Upload?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // The FTP transfer and the remote log entry run on a new thread so the
                        // dialog callback returns at once; the log entry is written after
                        // uploadFile returns, whether it succeeded or not.
                        new Thread(new Runnable(){
                            @Override
                            public void run(){
                                uploadFile(file);
                                MySQLiteHelper.writeRemoteLogInBackground(context, "uploadImage", file.getName());
                            }
                        }).start();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Opens FindActivity titled "Item"; its answer comes back in onActivityResult under
     * REQUEST_CODE_ITEM.
     */
    public void findRecord(View view) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "Item");
        startActivityForResult(intent, REQUEST_CODE_ITEM);
    }

    public void prevRecord(View view) {
        // Stops at index 0 with a "First record" toast; otherwise moves back one in the shared
        // list and redraws.
        if (MySQLiteHelper.global_itemindex > 0) {
            MySQLiteHelper.global_itemindex--;
            Item item = MySQLiteHelper.global_itemlist.get(MySQLiteHelper.global_itemindex);
            if (item != null) {
                clearDisplay();
                fillDisplay(item);
                iv_item = item.getIv_item();
            }
        } else {
            Toast.makeText(context, "First record", Toast.LENGTH_SHORT).show();
        }
    }

    public void nextRecord(View view) {
        // Moves forward while the index is below size-1, for example with 5 items index 4 is the
        // last and gives a "Last record" toast.
        if (MySQLiteHelper.global_itemindex < MySQLiteHelper.global_itemlist.size()-1) {
            MySQLiteHelper.global_itemindex++;
            Item item = MySQLiteHelper.global_itemlist.get(MySQLiteHelper.global_itemindex);
            if (item != null) {
                clearDisplay();
                fillDisplay(item);
                iv_item = item.getIv_item();
            }
        }  else {
            Toast.makeText(context, "Last record", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only user type "A" may save; others get an "unauthorized" toast and nothing is written.
     */
    public void saveRecord(View view) {
        if (MySQLiteHelper.global_usertype.equals("A")) {
            // Every quantity and price field must hold text that Integer.valueOf or Float.valueOf
            // accepts; an empty or non-numeric field throws NumberFormatException before anything
            // is stored.
            Item item = new Item(etIv_item.getText().toString(),
                    etIv_desc1.getText().toString(),
                    etIv_desc2.getText().toString(),
                    etIv_img.getText().toString(),
                    etIv_category.getText().toString(),
                    Integer.valueOf(etIv_qty.getText().toString()),
                    Integer.valueOf(etIv_pkgqty.getText().toString()),
                    Integer.valueOf(etIv_minqty.getText().toString()),

                    Float.valueOf(etIv_price1.getText().toString()),
                    Float.valueOf(etIv_price2.getText().toString()),
                    Float.valueOf(etIv_price3.getText().toString()),
                    Float.valueOf(etIv_price4.getText().toString()),
                    Float.valueOf(etIv_price5.getText().toString()),
                    Float.valueOf(etIv_price6.getText().toString()),
                    Float.valueOf(etIv_price7.getText().toString()),
                    Float.valueOf(etIv_price8.getText().toString()),
                    Float.valueOf(etIv_price9.getText().toString()),
                    Float.valueOf(etIv_price10.getText().toString()),
                    etIv_upc.getText().toString(),
                    etIv_boxupc.getText().toString(),
                    etIv_mfccode.getText().toString(),
                    etIv_brandcode.getText().toString(),
                    etIv_bin.getText().toString(),
                    Float.valueOf(etIv_listprice.getText().toString()),
                    etIv_dp.getText().toString(),
                    etIv_status.getText().toString(),
                    etIv_opendate.getText().toString(),
                    Float.valueOf(etIv_cost.getText().toString()),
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
            // The user1 field typed in the form is replaced by the value MySQLiteHelper._itemAds
            // computes from the item; fillDisplay shows that same value in tvSaleAds.
            item.setIv_user1(MySQLiteHelper._itemAds(item));  // fill sale ads
            // mode stays "NEW" after an add, so a second save from the same form calls addItem
            // again.
            if ( mode.equals("NEW")) {
                helper.addItem(item);
            } else {
                helper.updateItem(item);
            }
            iv_item = item.getIv_item();
            tv1.setText("updated " + mode + " " + etIv_item.getText().toString() + "/ " + etIv_location.getText().toString());

            // The remote post happens after the local write, so a failed post still leaves the
            // record stored locally; the server's response text is what the toast shows.
            String str = setRemoteItemViaHTTP(item);

            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
            Log.i(TAG, "str: " + str);

        } else {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Lists up to the first 25 items from the database, one per line with fields joined by "; ";
     * subcategory, vendor item, display order and the user fields are not included.
     */
    public void showItem(View view) {
        List<Item> list = helper.getAllItems();
        String str = "";
        for (int i=0; i< 25 && i < list.size(); i++) {
            str += list.get(i).getIv_item() + "; " + list.get(i).getIv_desc1() + "; " + list.get(i).getIv_desc2() + "; "
                    + list.get(i).getIv_img() + "; "
                    + list.get(i).getIv_category() + "; "
                    + list.get(i).getIv_qty() + "; "
                    + list.get(i).getIv_pkgqty() + "; "
                    + list.get(i).getIv_minqty() + "; "

                    + list.get(i).getIv_price1() + "; "
                    + list.get(i).getIv_price2() + "; "
                    + list.get(i).getIv_price3() + "; "
                    + list.get(i).getIv_price4() + "; "
                    + list.get(i).getIv_price5() + "; "
                    + list.get(i).getIv_price6() + "; "
                    + list.get(i).getIv_price7() + "; "
                    + list.get(i).getIv_price8() + "; "
                    + list.get(i).getIv_price9() + "; "
                    + list.get(i).getIv_price10() + "; "
                    + list.get(i).getIv_upc() + "; "
                    + list.get(i).getIv_boxupc() + "; "
                    + list.get(i).getIv_mfccode() + "; "
                    + list.get(i).getIv_brandcode() + "; "
                    + list.get(i).getIv_bin() + "; "
                    + list.get(i).getIv_listprice() + "; "
                    + list.get(i).getIv_dp() + "; "
                    + list.get(i).getIv_status() + "; "
                    + list.get(i).getIv_opendate() + "; "
                    + list.get(i).getIv_cost() + "; "
                    + list.get(i).getIv_location() + "\n";
        }
        tv1.setText(str);
    }

    /**
     * Does nothing for a null or empty code; the file path comes from the stored record, so this
     * must run before the record is deleted.
     */
    private void deleteItemImage(String itemCode) {
        if (itemCode !=null && !itemCode.equals("")) {
            Item item = helper.getItem(itemCode, MySQLiteHelper.global_location);
            String filePath = helper.getItemImageFilePath(item);
            // An empty path means the record names no image file, so there is nothing to delete.
            if (!filePath.equals("")) {
                File file = new File(filePath);
                file.delete();
            }
        }
    }

    /**
     * Resets every field to its empty state; text fields get "", the sale ads label is cleared
     * too.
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

        // Numeric fields get parseable zeros rather than "", which keeps saveRecord from failing
        // on a fresh form.
        etIv_qty.setText("0");
        etIv_pkgqty.setText("0");
        etIv_minqty.setText("0");

        etIv_listprice.setText("0.00");
        etIv_cost.setText("0.00");
        etIv_price1.setText("0.00");
        etIv_price2.setText("0.00");
        etIv_price3.setText("0.00");
        etIv_price4.setText("0.00");
        etIv_price5.setText("0.00");
        etIv_price6.setText("0.00");
        etIv_price7.setText("0.00");
        etIv_price8.setText("0.00");
        etIv_price9.setText("0.00");
        etIv_price10.setText("0.00");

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
     * Copies every field of the item into the form, refreshes the status line and loads the item's
     * image, or a placeholder when it has none.
     */
    private void fillDisplay(Item item) {
        Log.i(TAG, item.getIv_user1().toString());

        tvSaleAds.setText(item.getIv_user1().toString());
        etIv_item.setText(item.getIv_item());
        etIv_location.setText(item.getIv_location());
        etIv_desc1.setText(item.getIv_desc1());
        etIv_desc2.setText(item.getIv_desc2());
        etIv_category.setText(item.getIv_category());
        etIv_mfccode.setText(item.getIv_mfccode());
        etIv_upc.setText(item.getIv_upc());
        etIv_boxupc.setText(item.getIv_boxupc());
        // The display shows only "True" or "False"; anything other than exactly "True" shows
        // "False". Saving writes this displayed text back as the dp value.
        etIv_dp.setText(item.getIv_dp().equals("True")?"True":"False");
        etIv_opendate.setText(item.getIv_opendate());
        etIv_img.setText(item.getIv_img());
        etIv_status.setText(item.getIv_status());


        etIv_brandcode.setText(item.getIv_brandcode());
        etIv_bin.setText(item.getIv_bin());

        etIv_qty.setText(String.valueOf(item.getIv_qty()));
        etIv_pkgqty.setText(String.valueOf(item.getIv_pkgqty()));
        etIv_minqty.setText(String.valueOf(item.getIv_minqty()));

        // Locale.US forces a decimal point, for example 3.5 becomes "3.50"; in a locale using a
        // comma, "3,50" would not parse back through Float.valueOf in saveRecord.
        etIv_listprice.setText(String.format(Locale.US, "%.2f", item.getIv_listprice()));
        etIv_cost.setText(String.format(Locale.US, "%.2f", item.getIv_cost()));
        etIv_price1.setText(String.format(Locale.US, "%.2f", item.getIv_price1()));
        etIv_price2.setText(String.format(Locale.US, "%.2f", item.getIv_price2()));
        etIv_price3.setText(String.format(Locale.US, "%.2f", item.getIv_price3()));
        etIv_price4.setText(String.format(Locale.US, "%.2f", item.getIv_price4()));
        etIv_price5.setText(String.format(Locale.US, "%.2f", item.getIv_price5()));
        etIv_price6.setText(String.format(Locale.US, "%.2f", item.getIv_price6()));
        etIv_price7.setText(String.format(Locale.US, "%.2f", item.getIv_price7()));
        etIv_price8.setText(String.format(Locale.US, "%.2f", item.getIv_price8()));
        etIv_price9.setText(String.format(Locale.US, "%.2f", item.getIv_price9()));
        etIv_price10.setText(String.format(Locale.US, "%.2f", item.getIv_price10()));

        etIv_subcategory.setText(item.getIv_subcategory());
        etIv_venditem.setText(item.getIv_venditem());
        etIv_displayorder.setText(item.getIv_displayorder());

        Log.i(TAG, item.getIv_user1().toString());
        etIv_user1.setText(item.getIv_user1().toString());
        etIv_user2.setText(item.getIv_user2());

        etIv_user3.setText(item.getIv_user3());
        etIv_user4.setText(item.getIv_user4());
        etIv_user5.setText(item.getIv_user5());

        // Refreshes the status line so the shown index matches the record just drawn.
        tvShow();

        // The helper turns the record into a file path, returning "" when there is no image.
        String path = helper.getItemImageFilePath(item);
        if (!path.equals("")) {
            File imgFile = new  File(path);

            Bitmap myBitmap = null;
            try {
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The options will be set to inJustDecodeBounds
                bmOptions.inJustDecodeBounds = true;
                // A second decode with inJustDecodeBounds reads only the dimensions into outWidth
                // and outHeight, without building another bitmap.
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);

                int photoHeight = bmOptions.outHeight;
                int photoWidth = bmOptions.outWidth;
                // ratio is height over width: 600 high and 800 wide gives 0.75, scaled to 800 by
                // 600; 1200 high and 900 wide gives about 1.333, scaled to 600 by 800.
                double ratio = photoHeight/(double)photoWidth;

                int scaledWidth = 0, scaledHeight = 0;
                int maxImgSize = 800;
                // A square image has ratio 1 and takes the else branch, giving 800 by 800; the
                // longer side always becomes 800.
                if (ratio < 1) {
                    scaledWidth = maxImgSize;
                    scaledHeight = (int) (maxImgSize * ratio);
                } else {
                    scaledHeight = maxImgSize;
                    scaledWidth = (int)(maxImgSize / ratio);
                }

                // A file that cannot be decoded leaves myBitmap null, and the exception from
                // scaling is caught below, leaving the previous picture in the view.
                Bitmap bMapScaled = Bitmap.createScaledBitmap(myBitmap, scaledWidth, scaledHeight, true);
                if (bMapScaled != null) iv1.setImageBitmap(bMapScaled);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Shown when the record has no image path.
            iv1.setImageResource(R.drawable.noimage);
        }

    }


    public void remoteSearchItem(View view) {
        // Codes shorter than four characters do nothing, with no message to the user.
        if (etIv_item.getText().length() < 4) return;
        remoteStr = getRemoteItem(etIv_item.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(etIv_item.getText());
        builder.setMessage(remoteStr)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private String getRemoteItem(String item) {
        String str = "";

        return str;
    }

    /**
     * Switches to adding: clears the form, presets the location to the shared global location and
     * dp to "False", and shows "NEW" in the status line.
     */
    public void newRecord(View view) {
        mode = "NEW";
        clearDisplay();
        etIv_location.setText(MySQLiteHelper.global_location);
        etIv_dp.setText("False");
        tv1.setText(mode);
    }

    /**
     * Only user type "A" may delete; the confirmation text asks to cancel a new record when the
     * item field is empty, otherwise to delete the named item.
     */
    public void deleteRecord(final View v) {
        if (MySQLiteHelper.global_usertype.equals("A")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");
            builder.setMessage( (etIv_item.getText().toString().equals(""))?
                    "Cancel inserting new one?" : "Delete " + etIv_item.getText().toString() + "?" )
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();

                            // The record is fetched by the code and location in the form, then its
                            // image is removed while the record still exists to give the path.
                            Item item = helper.getItem(etIv_item.getText().toString(), etIv_location.getText().toString());

                            deleteItemImage(etIv_item.getText().toString());

                            helper.deleteItem(item);
                            tv1.setText("deleted " + etIv_item.getText().toString() + "/ " + etIv_location.getText().toString());

                            clearDisplay();
                            // After deleting, the form is cleared and the shared index is moved
                            // forward, which shows the next record or a "Last record" toast if
                            // already at the end.
                            nextRecord(v);
                            mode = "VIEW";
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the current item code to the helper, which displays that item's image.
     */
    public void showGallery(View view) {
        MySQLiteHelper.showItemImage(context, etIv_item.getText().toString());
    }

    /**
     * Fetches the item from the web server and shows the text in a dialog titled with the item
     * code.
     */
    public void httpGetItem(View view) {
        remoteStr = getRemoteItemViaHTTP(etIv_item.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(etIv_item.getText());
        builder.setMessage(remoteStr)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same fetch and dialog as httpGetItem.
     */
    public void checkNewItem(View view) {
        remoteStr = getRemoteItemViaHTTP(etIv_item.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(etIv_item.getText());
        builder.setMessage(remoteStr)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens FindActivity titled "Category"; the chosen value lands in the category field through
     * onActivityResult.
     */
    public void findCategory(View view) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "Category");
        startActivityForResult(intent, REQUEST_FIND_CATEGORY);
    }


    /**
     * The item code sent is read from the item field, and the location from the shared global
     * location.
     */
    private String getRemoteItemViaHTTP(String item) {
        URL url = null;
        String result = "";

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("iv_item", etIv_item.getText().toString());
        postDataParams.put("iv_location", MySQLiteHelper.global_location);

        try {
            url = new URL(MySQLiteHelper.WEBSERVER_URL + "getItem.php");

        } catch (MalformedURLException e) {
            Log.e(TAG,"URL Connection Error: "+MySQLiteHelper.WEBSERVER_URL, e);
        }

        // Builds key=value pairs joined by '&', URL-encoding each value as UTF-8 so that, for
        // example, "AB 1" becomes "AB+1"; HashMap gives no fixed order for the pairs.
        StringBuilder sbParams = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = postDataParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sbParams.append(entry.getKey());
            sbParams.append('=');
            try {
                sbParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (iterator.hasNext()) {
                sbParams.append('&');
            }
        }
        String query = sbParams.toString();

        try {
            // The parameters travel in the URL's query string; the request is POST but sends no
            // body.
            url = new URL(url + "?" + query);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = null;
            // Each response line is parsed as a JSON array, and each object in it adds four
            // labeled lines; a line that is not a JSON array, or an object missing one of the
            // keys, is skipped with a printed stack trace.
            while ((line = reader.readLine()) != null)  {            //parse result for JSON
                try {
                    JSONArray jsonArray = new JSONArray(line);
                    for(int i=0; i< jsonArray.length(); i++){
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        result += "Item: " +       jsonObject.getString("iv_item") + "\n" +
                                  "Desc1: " +      jsonObject.getString("iv_desc1") + "\n" +
                                  "Desc2: " +      jsonObject.getString("iv_desc2") + "\n" +
                                  "UPC: " +        jsonObject.getString("iv_upc") + "\n";
                    }
                    Log.i(TAG, "getRemoteItemViaHTTP: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty string is returned when the connection fails or nothing parses.
        return result;
    }

    /**
     * Posts the item to the server's insertItem.php and returns the raw response, or an empty
     * string when the connection fails.
     */
    private String setRemoteItemViaHTTP(Item item) {
        URL url = null;
        String str = "";

        HashMap<String, String> postDataParams = new HashMap<>();
        // Seventeen fields are sent: quantity, prices 6 to 10 and the remaining text fields are
        // not part of the request.
        postDataParams.put("iv_item", item.getIv_item());
        postDataParams.put("iv_location", item.getIv_location());
        postDataParams.put("iv_desc1", item.getIv_desc1());
        postDataParams.put("iv_desc2", item.getIv_desc2());
        postDataParams.put("iv_category", item.getIv_category());
        postDataParams.put("iv_pkgqty", "" + item.getIv_pkgqty());
        postDataParams.put("iv_minqty", "" + item.getIv_minqty());
        // Numbers become text through string concatenation, so 12.5 is sent as "12.5", without the
        // two-decimal format the form shows.
        postDataParams.put("iv_listprice", "" + item.getIv_listprice());
        postDataParams.put("iv_cost", "" + item.getIv_cost());
        postDataParams.put("iv_price1", "" + item.getIv_price1());
        postDataParams.put("iv_price2", "" + item.getIv_price2());
        postDataParams.put("iv_price3", "" + item.getIv_price3());
        postDataParams.put("iv_price4", "" + item.getIv_price4());
        postDataParams.put("iv_price5", "" + item.getIv_price5());
        postDataParams.put("iv_bin", item.getIv_bin());
        postDataParams.put("iv_upc", item.getIv_upc());
        postDataParams.put("iv_boxupc", item.getIv_boxupc());

        try {
            url = new URL(MySQLiteHelper.WEBSERVER_URL + "insertItem.php");
        } catch (MalformedURLException e) {
            Log.e(TAG,"URL Connection Error: "+MySQLiteHelper.WEBSERVER_URL, e);
        }

        // Same encoding as in getRemoteItemViaHTTP: encoded values, unencoded keys, pairs joined
        // by '&' in HashMap order.
        StringBuilder sbParams = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = postDataParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sbParams.append(entry.getKey());
            sbParams.append('=');
            try {
                sbParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (iterator.hasNext()) {
                sbParams.append('&');
            }

        }

        String query = sbParams.toString();

        try {
            // The full query string, including every sent field, goes into the URL and is logged.
            URL obj = new URL(url + "?" + query);
            Log.i(TAG, "url: " + obj.toString());
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

            conn.setRequestMethod("POST");
            conn.connect();
            // Get the server response

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = null;
            // Response lines are joined with no separator between them.
            while ((line = reader.readLine()) != null)  {
                // Append server response in string
                str += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }


    /**
     * Opens DbLogActivity with the title "ItemAct" under the REQUEST_DBLOG code.
     */
    public void showLog(View view) {
        Intent intent = new Intent(context, DbLogActivity.class);
        intent.putExtra("title", "ItemAct");
        startActivityForResult(intent, REQUEST_DBLOG);
    }
}
