/*
 * Shows one customer record at a time from the local SQLite store through MySQLiteHelper, and lets
 * the user browse, create, save and delete it; saved records are also pushed to a web server. The
 * navigation methods load a Cust into currentCust, copy it into the form with clearDisplay then
 * fillDisplay, and keep its key in currentCuc_no and the VIEW/NEW state in mode, which
 * setPageTitle shows in the title. Child screens started for a result (customer search, salesman
 * search, picture capture) come back through onActivityResult. That method updates the form and,
 * for pictures, also saves the record and sends the file by FTP. Other buttons open reports, the
 * maps app, a phone call and a server lookup of the last customer number.
 */
package com.valmeno.salesdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.job.ARAgingReport;
import com.valmeno.salesdroid.job.ARHistoryReport;
import com.valmeno.salesdroid.models.Cust;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods that take a single View have the signature Android needs for onClick handlers
 * declared in layout XML, so renaming them or changing their parameters breaks that wiring.
 */
public class CustActivity extends AppCompatActivity {

    public static final String TAG = "CustActivity";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult, so each code
     * must stay distinct. REQUEST_REPORT has no branch there, so results from the report screen
     * are ignored.
     */
    private static final int REQUEST_NO_CUST = 11;
    private static final int REQUEST_REPORT = 12;
    private static final int REQUEST_FIND_SALESMAN = 13;
    private static final int REQUEST_PICTURE_ACTIVITY = 14;

    /**
     * uploadFile refuses files of this many bytes or more before it opens any connection.
     */
    final int maxImageSize = 10000000; // 10MB
    /**
     * Passed to FTPClient.setBufferSize, so the upload stream buffers up to 10*1024*1024 =
     * 10485760 bytes.
     */
    final int uploadBufferSize = 10*1024*1024; // 10MB

    private Context context;
    private GoogleMap map;
    private MapView mapView1;
    private MySQLiteHelper helper;

    private EditText etCuc_no;
    private EditText etCuc_location;
    private EditText etCuc_name;
    private EditText etCuc_addr1;
    private EditText etCuc_addr2;
    private EditText etCuc_city;
    private EditText etCuc_state;
    private EditText etCuc_zip;
    private EditText etCuc_phone;
    private EditText etCuc_fax;
    private EditText etCuc_contact;
    private EditText etCuc_salesman;
    private EditText etCuc_balance;
    private EditText etCuc_monthsales;
    private EditText etCuc_yearsales;
    private EditText etCuc_creditlimit;
    private EditText etCuc_pricecode;
    private EditText etCuc_opendate;
    private EditText etCuc_lastdate;
    private EditText etCuc_comments;
    private CheckBox cbCuc_historyupd;
    private EditText etCuc_email;
    private EditText etCud_docname1;
    private EditText etCud_docname2;
    private EditText etCud_docname3;
    private Button btDocname1;
    private Button btDocname2;
    private Button btDocname3;

    private EditText etCuc_dp;

    /**
     * Holds either VIEW or NEW. saveRecord inserts in NEW and updates in any other mode, and
     * deleteRecord skips the database delete in NEW.
     */
    private String mode = "VIEW";
    /**
     * Holds the last text fetched by checkNewCust; the HTTP helpers each declare a local variable
     * with the same name instead.
     */
    private String remoteStr = "";

    /**
     * Key of the record on screen. An empty value means no record has been loaded yet or a new
     * record is unsaved, and it makes nextRecord start from the first record.
     */
    private String currentCuc_no = "";
    /**
     * The record last loaded or saved. It is null after newRecord, after a delete, or when a
     * lookup finds nothing, and clickDocname1 does nothing while it is null.
     */
    private Cust currentCust = null;
    /**
     * Set by findSalesman just before the search screen opens, so the next onStart leaves the
     * form's unsaved edits alone instead of reloading from the database.
     */
    private boolean findingSalesman = false;
    /**
     * Status line: it shows the record count at start, then the mode or the last save/delete
     * message.
     */
    private TextView tv1;

    // MAP
    static final LatLng HAMBURG = new LatLng(53.558, 9.927);
    static final LatLng KIEL = new LatLng(53.551, 9.993);

    /**
     * Builds the screen in order: toolbar, map, database helper, every form view, then the first
     * record. nextRecord and fillDisplay write into the views, so they must be looked up before
     * those calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust);

        context = this;

        // Manage the custom ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

        mapView1 = (MapView) findViewById(R.id.MapView1);
        // The map loads asynchronously. The callback adds a fixed marker at HAMBURG, jumps there
        // at zoom 15, then animates out to zoom 10 over 2000 ms; it does not depend on the
        // customer shown.
        mapView1.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                GoogleMap mMap = googleMap;
                mMap.addMarker(new MarkerOptions()
                        .title("HAMBURG")
                        .position(HAMBURG));

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(HAMBURG , 15));
// Zoom in, animating the camera.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            }
        });

        helper = new MySQLiteHelper(this);

        etCuc_no = (EditText)findViewById(R.id.etCuc_no);
        etCuc_location = (EditText)findViewById(R.id.etCuc_location);
        etCuc_name = (EditText)findViewById(R.id.etCuc_name);
        etCuc_addr1 = (EditText)findViewById(R.id.etCuc_addr1);
        etCuc_addr2 = (EditText)findViewById(R.id.etCuc_addr2);
        etCuc_city = (EditText)findViewById(R.id.etCuc_city);
        etCuc_state = (EditText)findViewById(R.id.etCuc_state);
        etCuc_zip = (EditText)findViewById(R.id.etCuc_zip);
        etCuc_phone = (EditText)findViewById(R.id.etCuc_phone);
        etCuc_fax = (EditText)findViewById(R.id.etCuc_fax);
        etCuc_contact = (EditText)findViewById(R.id.etCuc_contact);
        etCuc_salesman = (EditText)findViewById(R.id.etCuc_salesman);
        etCuc_balance = (EditText)findViewById(R.id.etCuc_balance);
        etCuc_monthsales = (EditText)findViewById(R.id.etCuc_monthsales);
        etCuc_yearsales = (EditText)findViewById(R.id.etCuc_yearsales);
        etCuc_creditlimit = (EditText)findViewById(R.id.etCuc_creditlimit);
        etCuc_pricecode = (EditText)findViewById(R.id.etCuc_pricecode);
        etCuc_opendate = (EditText)findViewById(R.id.etCuc_opendate);
        etCuc_lastdate = (EditText)findViewById(R.id.etCuc_lastdate);
        etCuc_comments = (EditText)findViewById(R.id.etCuc_comments);
        cbCuc_historyupd = (CheckBox) findViewById(R.id.cbCuc_historyupd);
        etCuc_email = (EditText)findViewById(R.id.etCuc_email);
        etCud_docname1 = (EditText)findViewById(R.id.etCud_docname1);
        etCud_docname2 = (EditText)findViewById(R.id.etCud_docname2);
        etCud_docname3 = (EditText)findViewById(R.id.etCud_docname3);
        btDocname1 = (Button)findViewById(R.id.btDocname1);
        btDocname2 = (Button)findViewById(R.id.btDocname2);
        btDocname3 = (Button)findViewById(R.id.btDocname3);
        etCuc_dp = (EditText)findViewById(R.id.etCuc_dp);

        tv1 = (TextView) findViewById(R.id.tvRemark);
        // Shows the total from countCusts, e.g. "42 records", until a mode or save message
        // replaces it.
        tv1.setText(helper.countCusts() + " records");
        // currentCuc_no is still empty here, so nextRecord asks getNextCust for the record after
        // key "0".
        nextRecord(etCuc_no);

        // Keeps the soft keyboard closed when the screen opens, even though the form is mostly
        // EditTexts.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setPageTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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

    /**
     * Runs after onCreate and each time the screen comes back to the foreground, before
     * onActivityResult delivers any result. After a salesman search the unsaved edits are kept,
     * and onActivityResult then sets the salesman. Otherwise the record is reread by
     * currentCuc_no, so changes saved elsewhere show up. If getCust finds nothing, currentCust
     * becomes null and the form keeps its old text.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        if (findingSalesman) {
            // the form keeps its unsaved edits while a salesman is picked
            findingSalesman = false;
        }
        else if (currentCuc_no != null) {
            Cust tmp = helper.getCust(
                    currentCuc_no,
                    MySQLiteHelper.global_location);

            currentCust = tmp;
            if (currentCust != null)
                fillDisplay(currentCust);
        }
        else{
            nextRecord(etCuc_no);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search (any result other than RESULT_OK) leaves the form unchanged.
        // Otherwise the chosen key comes back as the "result" extra, and the record is loaded for
        // MySQLiteHelper.global_location.
        if (requestCode == REQUEST_NO_CUST) {
            if (resultCode == Activity.RESULT_OK) {
                currentCuc_no = (String)data.getStringExtra("result");

                clearDisplay();
                currentCust = helper.getCust(
                        currentCuc_no,
                        MySQLiteHelper.global_location);

                fillDisplay(currentCust);
            }
        }
        else if (requestCode == REQUEST_FIND_SALESMAN) {
            if (resultCode == Activity.RESULT_OK) {
                String result = (String)data.getStringExtra("result");
                etCuc_salesman.setText(result);
            }
        }
        else if (requestCode == REQUEST_PICTURE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                String bmp_path = (String)data.getStringExtra("result");
                File fileToUpload = new File(bmp_path);
                String filename = fileToUpload.getName();

                int doc_index = Integer.parseInt(data.getStringExtra("doc_index"));
                if (doc_index == 1) {
                    etCud_docname1.setText(filename);
                }
                else if (doc_index == 2) {
                    etCud_docname2.setText(filename);
                }
                else if (doc_index == 3) {
                    etCud_docname3.setText(filename);
                }

                // saveRecord writes the whole form, including the new file name, to SQLite and to
                // the server, but only for admin users (global_usertype "A").
                try {
                    saveRecord(etCud_docname1);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                // refresh customer fields
                clearDisplay();
                // After a permitted save, currentCust was rebuilt from the form, so this
                // redisplays the saved values with the money fields reformatted to two decimals.
                fillDisplay(currentCust);

                // now upload the file
                uploadFile(fileToUpload);
            }
        }
        // Runs for every result, including cancelled ones, so the title always matches the current
        // mode and key.
        setPageTitle();
    }

    /**
     * Sends the file by FTP in binary mode and passive mode to REMOTE_FTP_DOC_DIR under its own
     * file name. The size test is strictly less than maxImageSize, so a 2,500,000-byte photo is
     * sent and a 10,000,000-byte one is refused with a toast.
     */
    private void uploadFile(File fileToUpload)
    {
        // we need to know the file size before uploading.
        if (fileToUpload.length() < maxImageSize) {
            FTPClient mFtpClient = new FTPClient();
            try {
                mFtpClient.connect(MySQLiteHelper.REMOTE_FTP_IP, MySQLiteHelper.REMOTE_FTP_PORT);
                mFtpClient.login(MySQLiteHelper.FTP_USERNAME, MySQLiteHelper.FTP_PASSWORD);
                // In passive mode the client opens the data connection itself, which works when
                // the device is behind NAT.
                mFtpClient.enterLocalPassiveMode();
                // Binary type stops line-ending translation, which would alter image bytes.
                mFtpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

                // specifies the size of the buffer output stream to be used
                // when uploading files from the local file system to the server. Default value: org.apache.commons.net.io.Util.DEFAULT_COPY_BUFFER_SIZE.
                mFtpClient.setBufferSize(uploadBufferSize);

                // Read in file to upload
                String fullPathToFile = fileToUpload.getAbsolutePath();

                // insert input stream into files output stream on server directory:
                FileInputStream inputStream = new FileInputStream(new File(fullPathToFile));
                Log.i(TAG, MySQLiteHelper.REMOTE_FTP_DOC_DIR + "/" + fileToUpload.getName());
                // storeFile returns false when the server refuses the transfer; that result is
                // only logged and never shown to the user.
                boolean success = mFtpClient.storeFile(MySQLiteHelper.REMOTE_FTP_DOC_DIR + "/" + fileToUpload.getName(), inputStream);
                inputStream.close();

                if (success) {
                    Log.i("upload result", "succeeded");
                }else {
                    Log.i("upload result", "failed");
                }

                mFtpClient.logout();
                mFtpClient.disconnect();
            } catch (Exception e) {
                // Any exception from connect, login or transfer ends up here and is only logged.
                Log.e(TAG, e.getMessage());
            }
        }
        else {
            Toast.makeText(context, "Reduce image resolution. Upload failed.", Toast.LENGTH_SHORT).show();
            Log.e("upload result", "oversized file.");
        }
    }

    /**
     * Builds a geo: URI whose q parameter is the address text as typed, e.g. "12 Main St,
     * Springfield, IL 62701", and sends it to the Google Maps app package.
     */
    public void callMap(View view) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" +
                etCuc_addr1.getText().toString() + ", " +
                etCuc_city.getText().toString() + ", " +
                etCuc_state.getText().toString() + " " +
                etCuc_zip.getText().toString());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        startActivity(mapIntent);
    }

    public void callCust(View view) {
        // ACTION_CALL places the call at once instead of opening the dialer, which is why the
        // CALL_PHONE permission is checked below.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + etCuc_phone.getText().toString()));

        // without the CALL_PHONE permission the call is silently skipped
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }

    /**
     * Opens FindActivity with title "Cust"; its "result" extra comes back to the REQUEST_NO_CUST
     * branch of onActivityResult.
     */
    public void findRecord(View view) {
        Intent findIntent = new Intent(this, FindActivity.class);
        findIntent.putExtra("title", "Cust");
        startActivityForResult(findIntent, REQUEST_NO_CUST);
    }

    /**
     * Steps one record back in the order set by MySQLiteHelper.global_custorder: 0 steps by the
     * number field, any other value by the name field, and -1 is the direction passed to
     * getNextCust. It does nothing while the number field is empty, and it keeps the current
     * record when getNextCust returns null.
     */
    public void prevRecord(View view) {
        if (etCuc_no.getText().toString().equals("") == false) {
            if (MySQLiteHelper.global_custorder == 0) {
                currentCust = helper.getNextCust(
                        etCuc_no.getText().toString(),
                        MySQLiteHelper.global_location,
                        0, -1);

            }
            else {
                currentCust = helper.getNextCust(
                        etCuc_name.getText().toString(),
                        MySQLiteHelper.global_location,
                        1, -1);
            }
            if (currentCust != null) {
                currentCuc_no = currentCust.getCuc_no();

                clearDisplay();
                fillDisplay(currentCust);
            }
        }
        setPageTitle();
    }

    /**
     * Steps forward like prevRecord with direction 1, but first switches back to VIEW, and with no
     * held key it starts from "0" in number order. The start point comes from the form field: with
     * order 0 and "1005" typed in, getNextCust("1005", location, 0, 1) is asked for the following
     * record.
     */
    public void nextRecord(View view) {
        mode = "VIEW";

        if (currentCuc_no != null && currentCuc_no.equals("") == false) {
            if (MySQLiteHelper.global_custorder == 0) {
                currentCust = helper.getNextCust(
                        etCuc_no.getText().toString(),
                        MySQLiteHelper.global_location,
                        0, 1);
            }
            else {
                currentCust = helper.getNextCust(
                        etCuc_name.getText().toString(),
                        MySQLiteHelper.global_location,
                        1, 1);
            }
        }
        else {
            currentCust = helper.getNextCust(
                    "0",
                    MySQLiteHelper.global_location,
                    0, 1);
        }
        if (currentCust != null) {
            currentCuc_no = currentCust.getCuc_no();

            clearDisplay();
            fillDisplay(currentCust);
        }
        setPageTitle();
    }

    /**
     * Blanks the form, pre-fills location, salesman and price code from the session values, and
     * clears the key and currentCust so the next saveRecord inserts.
     */
    public void newRecord(View view) {
        mode = "NEW";

        clearDisplay();
        initDisplay();
        tv1.setText(mode);
        currentCuc_no = "";
        currentCust = null;
        setPageTitle();
    }

    /**
     * Produces titles such as "Accounts > VIEW > 1005", or "Accounts > NEW > " when the key is
     * empty.
     */
    private void setPageTitle() {
        setTitle("Accounts"
                + " > "
                + mode
                + " > "
                + currentCuc_no);
    }

    /**
     * Builds a Cust from every form field, adds or updates it in SQLite depending on mode, then
     * sends it to insertCustomer.php and shows the server's "result" value as a toast. The four
     * money fields go through Float.valueOf, so blank or non-numeric text there throws
     * NumberFormatException before anything is written.
     */
    public void saveRecord(View v) throws JSONException {
        // permitted only for admin
        if (MySQLiteHelper.global_usertype.equals("A")) {
            currentCust = new Cust(
                    etCuc_no.getText().toString(),
                    etCuc_location.getText().toString(),
                    etCuc_name.getText().toString(),
                    etCuc_addr1.getText().toString(),
                    etCuc_addr2.getText().toString(),
                    etCuc_city.getText().toString(),
                    etCuc_state.getText().toString(),
                    etCuc_zip.getText().toString(),
                    etCuc_phone.getText().toString(),
                    etCuc_fax.getText().toString(),
                    etCuc_contact.getText().toString(),
                    etCuc_salesman.getText().toString(),
                    Float.valueOf(etCuc_balance.getText().toString()),
                    Float.valueOf(etCuc_monthsales.getText().toString()),
                    Float.valueOf(etCuc_yearsales.getText().toString()),
                    Float.valueOf(etCuc_creditlimit.getText().toString()),
                    etCuc_pricecode.getText().toString(),
                    etCuc_opendate.getText().toString(),
                    etCuc_lastdate.getText().toString(),
                    etCuc_comments.getText().toString(),
                    cbCuc_historyupd.isChecked(),
                    etCuc_email.getText().toString(),
                    etCud_docname1.getText().toString(),
                    etCud_docname2.getText().toString(),
                    etCud_docname3.getText().toString(),
                    etCuc_dp.getText().toString()
            );

            // NEW inserts a row; every other mode updates the row for this key.
            if (mode.equals("NEW")){
                Log.i(TAG, "add");
                helper.addCust(currentCust);
            }
            else {
                Log.i(TAG, "update");
                helper.updateCust(currentCust);
            }

            tv1.setText("updated " +
                    mode +
                    " " +
                    etCuc_no.getText().toString() +
                    "/ " +
                    etCuc_location.getText().toString());
        // After a save the screen is back in VIEW and tracks the saved key, so saving again
        // updates the row instead of inserting a second one.
        mode = "VIEW";
        currentCuc_no = currentCust.getCuc_no();
        Log.i(TAG, currentCust.toString());

        // The server request runs after the local write, so the local change stays even when the
        // request fails and the response is empty.
        String response =
                setRemoteCustViaHTTP(currentCust);

        // An empty or non-JSON response makes the JSONObject constructor throw; the exception is
        // caught and only logged, so no toast appears.
        try {
            JSONObject responseJson = new JSONObject(response);

            Toast.makeText(
                    getApplicationContext(),
                    responseJson.getString("result"),
                    Toast.LENGTH_LONG)
                    .show();
            Log.i(TAG, "response: " + response);

        } catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }
        else {
        Toast.makeText(getApplicationContext(),"unauthorized", Toast.LENGTH_SHORT).show();
        }

        setPageTitle();
    }

    /**
     * Asks for confirmation first; setCancelable(false) means only the two buttons close the
     * dialog. With an empty key the message offers to drop the unsaved new record, and Yes only
     * moves on. Otherwise Yes removes currentCust through helper.deleteCust and clears the form.
     * In both cases nextRecord then loads a record.
     */
    public void deleteRecord(final View v) {
        //permitted only for admin
        if (MySQLiteHelper.global_usertype.equals("A")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");
            builder.setMessage((currentCuc_no.equals("") ?
                    "Cancel inserting new one?" :
                    "Delete " + currentCuc_no + "?"))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // in the case of new customer,
                            // do nothing except moving to the next record.
                            if (!currentCuc_no.equals("") && !mode.equals("NEW")) {
                                // delete a current record.
                                helper.deleteCust(currentCust);

                                tv1.setText("deleted " +
                                        etCuc_no.getText().toString() +
                                        "/ " +
                                        etCuc_location.getText().toString());

                                Toast.makeText(getApplicationContext(), "Deleted!", Toast.LENGTH_LONG).show();
                                // Clearing the key makes the following nextRecord start again from
                                // the first record in number order.
                                currentCust = null;
                                currentCuc_no = "";
                                clearDisplay();
                            }
                            // MOVE TO THE NEXT RECORD
                            nextRecord(v);
                            mode = "VIEW";
                            setPageTitle();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            Toast.makeText(getApplicationContext(),"unauthorized", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Money fields get "0.00" instead of an empty string so saveRecord's Float.valueOf can parse
     * them on a new record.
     */
    private void clearDisplay() {
        etCuc_no.setText("");
        etCuc_location.setText("");
        etCuc_name.setText("");
        etCuc_addr1.setText("");
        etCuc_addr2.setText("");
        etCuc_city.setText("");
        etCuc_state.setText("");
        etCuc_zip.setText("");
        etCuc_phone.setText("");
        etCuc_fax.setText("");
        etCuc_contact.setText("");
        etCuc_salesman.setText("");
        etCuc_balance.setText("0.00");
        etCuc_monthsales.setText("0.00");
        etCuc_yearsales.setText("0.00");
        etCuc_creditlimit.setText("0.00");
        etCuc_pricecode.setText("");
        etCuc_opendate.setText("");
        etCuc_lastdate.setText("");
        etCuc_comments.setText("");
        cbCuc_historyupd.setChecked(false);
        etCuc_email.setText("");
        etCud_docname1.setText("");
        etCud_docname2.setText("");
        etCud_docname3.setText("");
        etCuc_dp.setText("");
    }

    /**
     * Called after clearDisplay in newRecord; it fills only the three session defaults and leaves
     * every other field blank.
     */
    private void initDisplay() {
        etCuc_location.setText(MySQLiteHelper.global_location);
        etCuc_salesman.setText(MySQLiteHelper.global_salescode);
        etCuc_pricecode.setText(MySQLiteHelper.global_pricecode);
    }

    /**
     * c must not be null. Money values are formatted with Locale.US to two decimals, e.g. 1234.5
     * becomes "1234.50", so the decimal point is always a dot that Float.valueOf can read back
     * whatever the device locale is.
     */
    private void fillDisplay(Cust c) {
        etCuc_no.setText(c.getCuc_no());
        etCuc_location.setText(c.getCuc_location());
        etCuc_name.setText(c.getCuc_name());
        etCuc_addr1.setText(c.getCuc_addr1());
        etCuc_addr2.setText(c.getCuc_addr2());
        etCuc_city.setText(c.getCuc_city());
        etCuc_state.setText(c.getCuc_state());
        etCuc_zip.setText(c.getCuc_zip());
        etCuc_phone.setText(c.getCuc_phone());
        etCuc_fax.setText(c.getCuc_fax());
        etCuc_contact.setText(c.getCuc_contact());
        etCuc_salesman.setText(c.getCuc_salesman());
        etCuc_balance.setText(String.format(Locale.US, "%.2f", c.getCuc_balance()));
        etCuc_monthsales.setText(String.format(Locale.US, "%.2f", c.getCuc_monthsales()));
        etCuc_yearsales.setText(String.format(Locale.US, "%.2f", c.getCuc_yearsales()));
        etCuc_creditlimit.setText(String.format(Locale.US, "%.2f", c.getCuc_creditlimit()));
        etCuc_pricecode.setText(c.getCuc_pricecode());
        etCuc_opendate.setText(c.getCuc_opendate());
        etCuc_lastdate.setText(c.getCuc_lastdate());
        etCuc_comments.setText(c.getCuc_comments());
        cbCuc_historyupd.setChecked(c.isCuc_historyupd());
        etCuc_email.setText(c.getCuc_email());
        etCud_docname1.setText(c.getCud_docname1());
        etCud_docname2.setText(c.getCud_docname2());
        etCud_docname3.setText(c.getCud_docname3());
        etCuc_dp.setText(c.getCuc_dp());
    }

    /**
     * The flag is set before startActivityForResult so that onStart, which runs when this screen
     * returns, sees it and skips the reload.
     */
    public void findSalesman(View view) {
        Intent findIntent = new Intent(this, FindActivity.class);
        findIntent.putExtra("title", "Salesman");
        findingSalesman = true;
        startActivityForResult(findIntent, REQUEST_FIND_SALESMAN);
    }

    /**
     * Runs a fixed local query for items whose iv_desc1 contains "NAI", bound through the ?
     * placeholder, and shows the rows in ReportActivity under the columns iv_item and iv_desc1. It
     * does not use the customer on screen.
     */
    public void localArDetail(View view) {
        // simple query
        String query = "select iv_item, iv_desc1 from iv_items where iv_desc1 like '%' || ? || '%' ";
        String query_array[] = {
                "NAI"
        };
        JSONArray arr = helper.runSqlJson(query, query_array);
        Log.i(TAG, "arr.toString(): " + arr.toString());

        Intent reportIntent = new Intent(context, ReportActivity.class);
        reportIntent.putExtra("title", "ar");
        String columns[] = {
                "iv_item",
                "iv_desc1"
        };
        reportIntent.putExtra("columns", columns);
        reportIntent.putExtra("json", arr.toString());
        startActivityForResult(reportIntent, REQUEST_REPORT);
    }

    /**
     * Both report buttons pass the form's customer number and name plus the session location. They
     * differ only in the report class and the third argument: "2" for aging here, "1" for history
     * below.
     */
    public void remoteArAgingReport(View view) {
        ARAgingReport.execute(this,
                etCuc_no.getText().toString(),
                MySQLiteHelper.global_location,
                "2",
                etCuc_name.getText().toString());
    }

    public void remoteArHistoryReport(View view) {
        ARHistoryReport.execute(this,
                etCuc_no.getText().toString(),
                MySQLiteHelper.global_location,
                "1",
                etCuc_name.getText().toString());
    }

    /**
     * Shows the server text for the session location in a dialog. The text is empty if the request
     * or the JSON parsing failed.
     */
    public void checkNewCust(View view) {
        remoteStr = getRemoteLastCustNoViaHTTP(MySQLiteHelper.global_location);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Find the last customer number");
        builder.setMessage(remoteStr)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Sends the form's number and the session location to getCustomer.php and builds one
     * No/Name/PriceCode/Salesman block for each returned object. Each response line is parsed on
     * its own as a JSON array; a line that is not one is logged and skipped.
     */
    private String getRemoteCustViaHTTP(String cuc_no)
    {
        String remoteStr = "";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("cuc_no", etCuc_no.getText().toString());
        parameters.put("cuc_location", MySQLiteHelper.global_location);

        URL url = null;
        HttpURLConnection connection;

        try {

            url = new URL(MySQLiteHelper.WEBSERVER_URL + "getCustomer.php");

        } catch (MalformedURLException e1) {
            Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e1);
        }

        StringBuilder postData = new StringBuilder();
        // Joins the pairs as key=value with '&' between them, e.g. "cuc_no=1005&cuc_location=...",
        // and the HashMap decides which pair comes first.
        for (Map.Entry<String,String> param : parameters.entrySet()) {
            if (postData.length() != 0) postData.append('&');
            postData.append(param.getKey());
            postData.append('=');
            postData.append(param.getValue());
        }
        String postDataStr = postData.toString();

        String line;

        try {
            // create connection using the built url
            connection = (HttpURLConnection) new URL(url + "?" + postDataStr).openConnection();
            // The method is set to POST but no body is written; the values travel only in the
            // query string.
            connection.setRequestMethod("POST");
            connection.connect();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            while ((line = reader.readLine()) != null) {
                try {
                    JSONArray json = new JSONArray(line);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject e = (JSONObject) json.get(i);

                        remoteStr += "No: " + e.getString("cuc_no") + "\n";
                        remoteStr += "Name: " + e.getString("cuc_name") + "\n";
                        remoteStr += "PriceCode: " + e.getString("cuc_pricecode") + "\n";
                        remoteStr += "Salesman: " + e.getString("cuc_salesman ") + "\n";
                    }
                    Log.i(TAG, "getRemoteCustViaHTTP: " + remoteStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return remoteStr;
    }


    /**
     * Uses the same request pattern as getRemoteCustViaHTTP against getLastCustomerNo.php, turning
     * each returned object into "Last Customer #", "Location" and "Name" lines. If the base URL is
     * malformed, url stays null, url + "?" becomes "null?cuc_location=...", and new URL throws
     * MalformedURLException, an IOException caught below, so an empty string is returned.
     */
    private String getRemoteLastCustNoViaHTTP(String location)
    {
        String remoteStr = "";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("cuc_location", location);

        URL url = null;
        HttpURLConnection connection;

        try {

            url = new URL(MySQLiteHelper.WEBSERVER_URL + "getLastCustomerNo.php");

        } catch (MalformedURLException e1) {
            Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e1);
        }

        StringBuilder postData = new StringBuilder();

        for (Map.Entry<String,String> param : parameters.entrySet()) {
            if (postData.length() != 0) postData.append('&');
            postData.append(param.getKey());
            postData.append('=');
            postData.append(param.getValue());
        }

        String postDataStr = postData.toString();
        String line;

        try {
            // create connection using the built url
            connection = (HttpURLConnection) new URL(url + "?" + postDataStr).openConnection();
            connection.setRequestMethod("POST");
            connection.connect();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            while ((line = reader.readLine()) != null) {
                try {
                    JSONArray json = new JSONArray(line);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject e = (JSONObject) json.get(i);

                        remoteStr += "Last Customer #: " + e.getString("cuc_no") + "\n";
                        remoteStr += "Location: " + e.getString("cuc_location") + "\n";
                        remoteStr += "Name: " + e.getString("cuc_name") + "\n";
                    }
                    Log.i(TAG, "getRemoteLastCustNoViaHTTP: " + remoteStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return remoteStr;
    }

    /**
     * Sends the record to insertCustomer.php as query parameters and returns the raw response, or
     * an empty string if the request fails. Most text fields are UTF-8 URL-encoded so spaces and
     * '&' keep their meaning, e.g. "Smith & Sons" becomes "Smith+%26+Sons". Location, salesman,
     * price code and open date are added as they are, and the credit limit is added as float text,
     * e.g. 5000.0 becomes "5000.0".
     */
    private String setRemoteCustViaHTTP(final Cust c) {

        String result = "";
        Map<String, String> parameters = new HashMap<>();

        try {
            parameters.put("cuc_no", URLEncoder.encode(c.getCuc_no(), "UTF-8"));
            parameters.put("cuc_location", c.getCuc_location());
            parameters.put("cuc_name", URLEncoder.encode(c.getCuc_name(), "UTF-8"));
            parameters.put("cuc_addr1", URLEncoder.encode(c.getCuc_addr1(), "UTF-8"));
            parameters.put("cuc_addr2", URLEncoder.encode(c.getCuc_addr2(), "UTF-8"));
            parameters.put("cuc_city", URLEncoder.encode(c.getCuc_city(), "UTF-8"));
            parameters.put("cuc_state", URLEncoder.encode(c.getCuc_state(), "UTF-8"));
            parameters.put("cuc_zip", URLEncoder.encode(c.getCuc_zip(), "UTF-8"));
            parameters.put("cuc_phone", URLEncoder.encode(c.getCuc_phone(), "UTF-8"));
            parameters.put("cuc_fax", URLEncoder.encode(c.getCuc_fax(), "UTF-8"));
            parameters.put("cuc_contact", URLEncoder.encode(c.getCuc_contact(), "UTF-8"));
            parameters.put("cuc_salesman", c.getCuc_salesman());
            parameters.put("cuc_creditlimit", c.getCuc_creditlimit() + "");
            parameters.put("cuc_pricecode", c.getCuc_pricecode());
            parameters.put("cuc_comments", URLEncoder.encode(c.getCuc_comments(), "UTF-8"));
            parameters.put("cuc_email", URLEncoder.encode(c.getCuc_email(), "UTF-8"));
            parameters.put("cuc_opendate", c.getCuc_opendate());
            parameters.put("cud_docname1", URLEncoder.encode(c.getCud_docname1(), "UTF-8"));
            parameters.put("cud_docname2", URLEncoder.encode(c.getCud_docname2(), "UTF-8"));
            parameters.put("cud_docname3", URLEncoder.encode(c.getCud_docname3(), "UTF-8"));
            parameters.put("cuc_dp", URLEncoder.encode(c.getCuc_dp(), "UTF-8"));

        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        URL url = null;
        HttpURLConnection connection;

        try {

            url = new URL(MySQLiteHelper.WEBSERVER_URL + "insertCustomer.php");

        } catch (MalformedURLException e1) {
            Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e1);
        }

        StringBuilder postData = new StringBuilder();

        for (Map.Entry<String,String> param : parameters.entrySet()) {
            if (postData.length() != 0) postData.append('&');
            postData.append(param.getKey());
            postData.append('=');
            postData.append(param.getValue());
        }
        String postDataStr = postData.toString();
        String line;

        try {
            // create connection using the built url
            // an implementation of HttpURLConnection as http method is used. As http method would be POST method
            URL tempURL =
                    new URL(url + "?" + postDataStr);

            Log.i(TAG, "url: " + tempURL.toString());
            connection = (HttpURLConnection) tempURL.openConnection();
            connection.setRequestMethod("POST");
            connection.connect();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            //Read the response
            while((line = reader.readLine()) != null){
                // Lines are joined without separators; saveRecord parses the joined text as one
                // JSON object.
                result += line;
            }
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Shared handler for the three document buttons. It maps the clicked view to slot 1, 2 or 3 by
     * identity and opens PictureActivity with the customer number and the slot as strings, and the
     * slot comes back as "doc_index" in onActivityResult. Nothing happens on a new record until it
     * is saved, because currentCust is null until then.
     */
    public void clickDocname1(View v) {
        int doc_index = 0;
        if (v == btDocname1) { doc_index = 1;} else
        if (v == btDocname2) { doc_index = 2;} else
        if (v == btDocname3) { doc_index = 3;}

        if (doc_index > 0 && currentCust != null) {
            Intent pictureIntent = new Intent(this, PictureActivity.class);
            pictureIntent.putExtra("cuc_no", currentCust.getCuc_no());
            pictureIntent.putExtra("doc_no", doc_index + "");

            startActivityForResult(pictureIntent, REQUEST_PICTURE_ACTIVITY);

        }
    }

}
