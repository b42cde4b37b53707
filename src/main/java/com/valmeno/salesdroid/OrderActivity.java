/*
 * Shows and edits one sales order header at a time, with the form fields as the working copy and
 * the local database, reached through MySQLiteHelper, as the store. Static globals in
 * MySQLiteHelper, above all global_orderno, say which order is current. Loading an order writes it
 * into the fields through fillDisplay. saveRecord reads the fields back into an Order, inserting
 * it when mode is "NEW" and updating it otherwise. Detail lines, order lookup and customer lookup
 * run in other activities started for a result, and onActivityResult reloads the fields from what
 * they return. Sending runs on a worker thread and posts the header as SENDING, the detail rows as
 * JSON, then the header as SENT, before marking the order sent locally.
 */
package com.valmeno.salesdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.job.ARHistoryReport;
import com.valmeno.salesdroid.models.Cust;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.utils.HttpHandler;
import com.valmeno.salesdroid.utils.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one order header. The on-screen fields, the mode string and the static MySQLiteHelper
 * globals together form its state. Each action method here is wired to a view, so each one takes a
 * View argument even when it does not use it.
 */
public class OrderActivity extends AppCompatActivity {
    private static final String TAG = "OrderActivity";

    public static final int progress_bar_type = 0;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. They
     * must stay distinct, or a result would be routed to the wrong branch.
     */
    private static final int REQUEST_FIND_ORDER = 11;
    private static final int REQUEST_FIND_CUSTFROMORDER = 12;
    private static final int REQUEST_DETAILLIST = 13;
    /**
     * The activity itself, kept as a field so that dialogs, toasts and helper calls inside
     * anonymous listeners and the send thread can reach it.
     */
    private Context context = this;
    /**
     * Built when the activity is constructed, so it is bound to the main thread's Looper.
     * Runnables posted to it from the send thread therefore run on the UI thread.
     */
    public Handler progressBarbHandler = new Handler();
    /**
     * Created by remoteSaveOrder. The worker thread dismisses it on each path it ends by.
     */
    private ProgressDialog progressBar;

    /**
     * Local database access. It is created in onCreate, and every other method relies on it being
     * set.
     */
    private MySQLiteHelper helper;
    /**
     * Each field below mirrors one column of Order. saveRecord reads these fields, and fillDisplay
     * and clearDisplay write them.
     */
    private EditText etOrh_no;
    private EditText etOrh_location;
    private EditText etOrh_userid;
    private ToggleButton tbOrh_type;
    private EditText etOrh_custno;
    private EditText etOrh_custname;
    private EditText etOrh_date;
    private EditText etOrh_shipdate;
    private EditText etOrh_shipaddr1;
    private EditText etOrh_shipaddr2;
    private EditText etOrh_shipcity;
    private EditText etOrh_shipstate;
    private EditText etOrh_shipzip;
    private EditText etOrh_totalamount;
    private EditText etOrh_comments;
    private EditText etOrh_status;
    private CheckBox cbOrh_dp;
    private EditText etOrh_salescode;
    private EditText etOrh_updatedtime;

    /**
     * tv1 shows the order number and line count, written by tvShow. tvStatus shows the current
     * mode.
     */
    private TextView tv1;
    private TextView tvStatus;

    /**
     * These buttons open the order date picker and the ship date picker through showDialog.
     */
    private Button bPickDate1;
    private Button bPickDate2;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DATE_DIALOG_ID = 300;
    private static final int SHIPDATE_DIALOG_ID = 301;
    private static final int REQUEST_REPORT = 302;

    /**
     * Date shared by both pickers. It is seeded with today in onCreate and overwritten by every
     * onDateSet. The month is zero-based as in Calendar, so January is 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * "NEW" makes the next successful saveRecord insert instead of update. Every successful save
     * sets it back to "VIEW".
     */
    private String mode = "VIEW"; // default option: "VIEW", "NEW"
    /**
     * Set by the format choice in mailOrder and read by remoteMailOrder when it builds the file
     * text.
     */
    private boolean isTextFormat = false; // default option: "Order format";
    /**
     * Taken from the "title" extra of the launching intent. It stays null when that extra is
     * absent.
     */
    private String title;

    /**
     * Wires up the views and seeds the date pickers with today. It then loads the order that
     * getLastOrderNoFromOrHeader names and creates a new order if global_orderno is still 0 after
     * that. When the screen was started with the title "Add Order", it goes straight on to the
     * catalog.
     */
    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(myToolbar);

        // Created before any listener below can fire, because the Enter-key handler uses it.
        helper = new MySQLiteHelper(this);
        etOrh_no = (EditText) findViewById(R.id.etOrh_no);
        etOrh_userid = (EditText) findViewById(R.id.etOrh_userid);
        tbOrh_type = (ToggleButton) findViewById(R.id.tbOrh_type);
        // default status OFF = 'Order'
        tbOrh_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean on) {
                if (on) {
                    MySQLiteHelper.global_ordertype = "RMA";
                } else {
                    MySQLiteHelper.global_ordertype = "Order";
                }
            }
        });
        tbOrh_type.setFocusable(true);
        etOrh_custno = (EditText) findViewById(R.id.etOrh_custno);
        // Pressing Enter in the customer number field looks up that customer at the current
        // location.
        etOrh_custno.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // look up the customer at the current location
                    Cust cust = helper.getCust(etOrh_custno.getText().toString(), MySQLiteHelper.global_location);
                    // The event is consumed only when a customer is found. Otherwise it returns
                    // false, so the normal Enter handling still runs.
                    if (cust != null) {
                        fillCustDisplay(cust);
                        return true;
                    }
                }

                return false;
            }
        });
        etOrh_custname = (EditText) findViewById(R.id.etOrh_custname);
        etOrh_date = (EditText) findViewById(R.id.etOrh_date);
        etOrh_shipdate = (EditText) findViewById(R.id.etOrh_shipdate);
        etOrh_shipaddr1 = (EditText) findViewById(R.id.etOrh_shipaddr1);
        etOrh_shipaddr2 = (EditText) findViewById(R.id.etOrh_shipaddr2);
        etOrh_shipcity = (EditText) findViewById(R.id.etOrh_shipcity);
        etOrh_shipstate = (EditText) findViewById(R.id.etOrh_shipstate);
        etOrh_shipzip = (EditText) findViewById(R.id.etOrh_shipzip);
        etOrh_totalamount = (EditText) findViewById(R.id.etOrh_totalamount);
        etOrh_comments = (EditText) findViewById(R.id.etOrh_comments);
        etOrh_status = (EditText) findViewById(R.id.etOrh_status);
        cbOrh_dp = (CheckBox) findViewById(R.id.cbOrh_dp);
        etOrh_salescode = (EditText) findViewById(R.id.etOrh_salescode);
        etOrh_location = (EditText) findViewById(R.id.etOrh_location);
        etOrh_updatedtime = (EditText) findViewById(R.id.etOrh_updatedtime);

        tv1 = (TextView) findViewById(R.id.tvRemark);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        bPickDate1 = (Button)findViewById(R.id.bPickDate1);
        bPickDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        bPickDate2 = (Button)findViewById(R.id.bPickDate2);
        bPickDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SHIPDATE_DIALOG_ID);
            }
        });

        // The pickers open on today until a date is picked.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Clears the fields first, so they hold only defaults when no stored order exists.
        clearDisplay();

        // When the activity starts/ keep keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Loads the stored order, if any. It only sets global_orderno when a positive number comes
        // back.
        goToLastOrder(rootView);

        Log.i(TAG, "onCreate(). global_orderno: " + MySQLiteHelper.global_orderno);

        // Still 0 means no order was loaded and none was current before, so a fresh order is
        // created and inserted.
        if (MySQLiteHelper.global_orderno == 0) {
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            newRecord(v);
        }

        // Refreshes the order number and line count label for whichever order is now current.
        tvShow("");

        // Open the catalog when started as "Add Order"
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title") != null) {
                title = extras.getString("title");
            }
        }

        // Written with the constant first because title may be null here.
        if ("Add Order".equals(title)) {
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            showCatalogActivity(v);
        }
    }


    /**
     * Leaving the screen removes an order that has no detail lines and saves any other. For
     * example, an order created by newRecord and abandoned with 0 lines is deleted from the local
     * database.
     */
    @Override
    public void onBackPressed() {
        // delete the order if detail list is empty
        int total = helper.countOrderDetails(MySQLiteHelper.global_orderno);
        if (total == 0) {
            Order order = helper.getOrder(MySQLiteHelper.global_orderno);
            helper.deleteOrder(order);
        } else {
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            saveRecord(v);
        }

        // Called after the cleanup, so the delete or save happens before the activity finishes.
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FIND_ORDER) { // FindActivity
            if (resultCode == Activity.RESULT_OK) {
                // The finder returns the chosen order number as a string in the "result" extra. An
                // empty string means nothing was chosen and the screen is left as it is.
                String order_no = data.getStringExtra("result");
                if (!order_no.equals("")) {
                    clearDisplay();
                    // Switching orders also resets global_updatedlist to an empty list.
                    MySQLiteHelper.global_orderno = Integer.valueOf(order_no);
                    MySQLiteHelper.global_updatedlist = new ArrayList<String>(); // reset to empty
                    Order order = helper.getOrder(MySQLiteHelper.global_orderno);
                    fillDisplay(order);
                }
            }
        } else if (requestCode == REQUEST_FIND_CUSTFROMORDER) { // FindActivity for a customer
            if (resultCode == Activity.RESULT_OK) {
                // The customer cannot be changed once the sent checkbox is checked. The user is
                // told to uncheck it instead.
                if (!cbOrh_dp.isChecked()) {
                    String result = data.getStringExtra("result");
                    // look up the customer at the current location
                    Cust cust = helper.getCust(result, MySQLiteHelper.global_location);
                    fillCustDisplay(cust);
                    // A customer is treated as inactive when its comments contain the text
                    // "inactive". That case plays an error sound and writes "inactive account"
                    // into the order comments.
                    if (cust.getCuc_comments().contains("inactive")) {
                        Utils.ringtoneError(context);
                        etOrh_comments.setText("inactive account");
                    }
                } else {
                    Toast.makeText(context, "Order is already sent. Uncheck 'Sent' checkbox!", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_DETAILLIST) {
            // Rereads the header from the database whatever the result code, so the fields match
            // what is now stored for the current order.
            Order order = helper.getOrder(MySQLiteHelper.global_orderno);
            fillDisplay(order);
        }

        tvShow("");
    }

    /**
     * Builds the label from the string_orderno resource, the global order number, the message and
     * the stored line count. For example, order 1024 with message "updated" and 3 lines gives
     * "<label>: 1024 updated 3 lines".
     */
    private void tvShow(String message) {
        // shows the order# with the current number of detail lines
        tv1.setText(getString(R.string.string_orderno) + ": " + MySQLiteHelper.global_orderno + " " + message + " " + helper.countOrderDetails(MySQLiteHelper.global_orderno) + " lines");
    }

    /**
     * Makes the order numbered by getLastOrderNoFromOrHeader current and shows it. A result of 0
     * or less changes nothing, so the previous global_orderno stays.
     */
    public void goToLastOrder(@SuppressWarnings("UnusedParameters") View view) {
        int message = helper.getLastOrderNoFromOrHeader();
        if (message > 0) {
            MySQLiteHelper.global_orderno = message;
            MySQLiteHelper.global_updatedlist = new ArrayList<String>(); // reset to empty
            Order order = helper.getOrder(message);
            fillDisplay(order);
        }
    }

    /**
     * Opens the ship address in the Google Maps app through a geo query. For example, the fields
     * "12 Main St", "Springfield", "IL" and "62701" give "geo:0,0?q=12 Main St, Springfield, IL
     * 62701".
     */
    public void callMap(@SuppressWarnings("UnusedParameters") View view) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + etOrh_shipaddr1.getText().toString() + ", " + etOrh_shipcity.getText().toString() + ", " + etOrh_shipstate.getText().toString() + " " + etOrh_shipzip.getText().toString());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * Saves an unsaved new order first so it is inserted before the finder opens. The chosen
     * number comes back under REQUEST_FIND_ORDER.
     */
    public void findRecord(View view) {

        if (mode.equals("NEW")) {
            saveRecord(view);
        }

        // searching...
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "Order");
        startActivityForResult(intent, REQUEST_FIND_ORDER);
    }

    /**
     * Creates a new order. It saves the current one, takes a new number from the helper and checks
     * it against the data center. It then fills in defaults, inserts the order with mode "NEW" and
     * only then makes it current in the globals.
     */
    public void newRecord(View view) {
        Log.d(TAG,"newRecord(). saving record before insert new order");
        // The fields are about to be overwritten, so the order now on screen is stored first.
        saveRecord(view);

        // Generate new order#
        int newOrderNo = helper.newOrderNo(MySQLiteHelper.global_userid);
        Log.d(TAG,"newRecord(). newRecord(). newOrderNo: " + newOrderNo);

        // The number is shown before the remote check. If that check fails, this method returns
        // with the field changed but nothing stored and the globals unchanged.
        etOrh_no.setText("" + newOrderNo);

        // stop if the order# is already closed or printed remotely
        if (!checkRemoteOrderStatus(newOrderNo)) return;

        // Location, user and sales code come from the logged-in user's globals, and the type
        // starts as "Order".
        etOrh_location.setText(MySQLiteHelper.global_location);
        etOrh_userid.setText(MySQLiteHelper.global_userid);
        tbOrh_type.setChecked(false);
        // use default data from global
        String custnos = MySQLiteHelper.global_usercustno;
        String[] custnum = custnos.split(Pattern.quote(";"));
        // use the first cust# of the user, if any
        if (custnum != null && custnum.length != 0) {
            if (custnum.length > 0) {
                if (!custnum[0].equals("")) {
                    // When no customer is found, fillCustDisplay leaves the customer fields as
                    // they were.
                    Cust cust = helper.getCust(custnum[0], MySQLiteHelper.global_location);
                    fillCustDisplay(cust);
                } else {
                    etOrh_custno.setText("");
                    etOrh_custname.setText("");
                    etOrh_shipaddr1.setText("");
                    etOrh_shipaddr2.setText("");
                    etOrh_shipcity.setText("");
                    etOrh_shipstate.setText("");
                    etOrh_shipzip.setText("");
                }
            }
        } else {
            etOrh_custno.setText("");
            etOrh_custname.setText("");
            etOrh_shipaddr1.setText("");
            etOrh_shipaddr2.setText("");
            etOrh_shipcity.setText("");
            etOrh_shipstate.setText("");
            etOrh_shipzip.setText("");
        }

        // Both dates start as Utils.nowDate(), and the total starts at 0.
        etOrh_date.setText(Utils.nowDate());
        etOrh_shipdate.setText(Utils.nowDate());
        etOrh_totalamount.setText("0");
        etOrh_comments.setText("");
        etOrh_status.setText("");
        cbOrh_dp.setChecked(false);
        etOrh_salescode.setText(MySQLiteHelper.global_salescode);
        etOrh_updatedtime.setText("");

        // Setting "NEW" here makes the saveRecord call below insert the order instead of updating
        // it.
        mode = "NEW"; // default (not new record) option: "VIEW"
        tvStatus.setText("NEW");
        tvShow("NEW");

        Log.d(TAG,"newRecord(). mode: " + mode + ", etOrh_no.getText(): " + etOrh_no.getText().toString());

        // Inserts the new header, then calls SyncActivity.remoteSyncOrderNo once the insert has
        // been attempted.
        saveRecord(view);
        SyncActivity.remoteSyncOrderNo(context);

        // The globals switch to the new number only after the insert, and the updated-items list
        // starts empty.
        MySQLiteHelper.global_orderno = newOrderNo;
        MySQLiteHelper.global_updatedlist = new ArrayList<String>(); // reset to empty
    }

    /**
     * Stores the on-screen header. It returns without doing anything when the order number is
     * blank or not positive. It first refreshes the customer fields from the database, then
     * inserts or updates depending on mode. Any exception while building or writing the Order
     * shows "Order not saved." and leaves mode unchanged.
     */
    public void saveRecord(View view) {
        Log.i(TAG, "saveRecord(). mode: " + mode + ", etOrh_no.getText(): " + etOrh_no.getText().toString());

        if (etOrh_no.getText().toString().equals("")) return;
        if (Integer.valueOf(etOrh_no.getText().toString()) <= 0) return;
        
        // The type is read from the toggle's checked state, not from global_ordertype.
        String ordertype = "Order";
        if (tbOrh_type.isChecked()) ordertype = "RMA";

        // refresh the customer fields
        Cust c = helper.getCust(etOrh_custno.getText().toString(), MySQLiteHelper.global_location);
        fillCustDisplay(c);

        try {
            // Arguments are positional, and the trailing comments give their column index. Columns
            // 16, 17 and 20 are stored empty, 19 is the sales code and 21 is the save time from
            // Utils.nowSQLiteTime().
            Order order = new Order(
                    Integer.valueOf(etOrh_no.getText().toString()), // 0
                    etOrh_location.getText().toString(), // 1
                    etOrh_userid.getText().toString(), // 2
                    ordertype, // 3
                    etOrh_custno.getText().toString(), // 4
                    etOrh_custname.getText().toString(), // 5
                    etOrh_date.getText().toString(), // 6
                    etOrh_shipdate.getText().toString(), // 7
                    etOrh_shipaddr1.getText().toString(), // 8
                    etOrh_shipaddr2.getText().toString(), // 9
                    etOrh_shipcity.getText().toString(), // 10
                    etOrh_shipstate.getText().toString(), // 11
                    etOrh_shipzip.getText().toString(), // 12
                    Float.valueOf(etOrh_totalamount.getText().toString().replace(",", ".")), // 13
                    etOrh_comments.getText().toString(), // 14
                    etOrh_status.getText().toString(), // 15
                    "", // 16
                    "", // 17
                    cbOrh_dp.isChecked(), // 18
                    etOrh_salescode.getText().toString(),
                    "", // 20
                    Utils.nowSQLiteTime() // 21
            );

            // The insert is used only for a record created by newRecord. All other saves update
            // the existing row.
            if (mode.equals("NEW")) {
                helper.addOrder(order);
            } else {
                helper.updateOrder(order);
            }

            Log.d(TAG,"saveRecord(). success");
            tvShow("updated");
            // Only a successful write returns the screen to "VIEW".
            mode = "VIEW";
            tvStatus.setText("VIEW");

        } catch (Exception e) {
            Log.e(TAG,"saveRecord(). Exception: " + e.toString());
            Toast.makeText(getApplicationContext(), "Order not saved.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks for confirmation, then deletes the shown order locally, clears the screen and loads the
     * order named by getLastOrderNoFromOrHeader. Pressing "No" only closes the dialog.
     */
    public void deleteRecord(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete order");
        builder.setMessage("Delete this order?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Same guard as saveRecord: a blank or non-positive order number does
                        // nothing.
                        if (etOrh_no.getText().toString().equals("")) return;
                        if (Integer.valueOf(etOrh_no.getText().toString()) <= 0) return;

                        Order order = helper.getOrder(Integer.valueOf(etOrh_no.getText().toString()));
                        helper.deleteOrder(order);

                        // global_orderno is zeroed before goToLastOrder, which sets it again only
                        // if it finds an order to show.
                        MySQLiteHelper.global_orderno = 0;
                        MySQLiteHelper.global_updatedlist = new ArrayList<String>(); // reset to empty
                        tvShow("deleted");
                        clearDisplay();
                        mode = "VIEW";

                        Toast.makeText(getApplicationContext(), "deleted", Toast.LENGTH_SHORT).show();
                        // Go to last ordered
                        View v = getWindow().getDecorView().findViewById(android.R.id.content);
                        goToLastOrder(v);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Opens the detail list for the shown order. It needs a positive order number and a customer
     * number, and it saves the header first so the detail screen works on the stored order. The
     * number travels as a string in the "ord_no" extra.
     */
    public void showDetailListActivity(View view) {
        // A blank field counts as order 0, which fails the check below.
        int orderno = etOrh_no.getText().toString().equals("") ? 0 : Integer.valueOf(etOrh_no.getText().toString());

        if (orderno > 0) {
            if (!etOrh_custno.getText().toString().equals("")) {
                // before going to other activity, save this record first
                saveRecord(view);

                Intent intent = new Intent(this, DetailListActivity.class);
                intent.putExtra("ord_no", orderno+"");
                startActivityForResult(intent, REQUEST_DETAILLIST);
            } else {
                Toast.makeText(getApplicationContext(), "Select customer #!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Order not set.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like showDetailListActivity, but it also passes the title "Add Order". It does nothing when
     * the order number is not set.
     */
    public void showCatalogActivity(View view) {
        int orderno = etOrh_no.getText().toString().equals("") ? 0 : Integer.valueOf(etOrh_no.getText().toString());

        if (orderno > 0) {
            if (!etOrh_custno.getText().toString().equals("")) {
                // before going to other activity, save this record first
                saveRecord(view);

                Intent intent = new Intent(this, DetailListActivity.class);
                intent.putExtra("title", "Add Order");
                intent.putExtra("ord_no", orderno+"");

                startActivityForResult(intent, REQUEST_DETAILLIST);
            } else {
                Toast.makeText(getApplicationContext(), "Select customer #!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the order to the data center after a confirmation. It first stamps today as the order
     * date and saves. It stops if the order is already marked sent or the remote check refuses the
     * number.
     */
    public void sendOrder(final View view) {

        // set the order date to today
        final Calendar c = Calendar.getInstance();
        // Two-digit month and day and a four-digit year, separated by slashes, the same pattern as
        // updateDatePickerData.
        String date = String.format("%tm/%td/%tY", c,c,c);

        etOrh_date.setText(date);
        saveRecord(view);

        // The checkbox marks an order already sent, and resending needs it unchecked first.
        if (!cbOrh_dp.isChecked()) {
            // stop if the order# is already closed or printed remotely
            if (etOrh_no.getText().toString().equals("")) return;
            int newOrderNo = Integer.parseInt(etOrh_no.getText().toString());
            if (!checkRemoteOrderStatus(newOrderNo)) return;

            // check if order ready to send
            Order order = helper.getOrder(newOrderNo);
            // The dialog is shown only when the order exists in the local database.
            if (order != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.string_confirm));
                builder.setMessage(getString(R.string.string_send_order_to_datacenter))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                remoteSaveOrder();
                            }
                        })
                        .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Order already has been sent. Uncheck dp if you want to continue.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the order, lets the user pick "Order format" or "Text format", and on "Yes" builds the
     * file and email through remoteMailOrder.
     */
    public void mailOrder(View view) {
        saveRecord(view);
        String[] selection = new String[]{"Order format", "Text format"};
        // Reset on each call because the dialog always opens with item 0 selected, so the flag
        // matches the visible choice.
        isTextFormat = false; // default option: "Order format"

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.string_confirm));
        builder.setTitle(getString(R.string.string_email_order))
                .setCancelable(true)
                .setSingleChoiceItems(selection, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            isTextFormat = false;
                        } else {
                            isTextFormat = true;
                        }
                    }
                })
                .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        remoteMailOrder();
                    }
                })
                .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // convert InputStream to String
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Builds the GET URL for insertOrder.php on WEBSERVER_DOMAINNAME, carrying every header field
     * plus the given status and the ordering user. Uri.Builder percent-encodes each value.
     * Apostrophes are removed from the name, address lines and comments. Location comes from the
     * global, not from the field. The result is null if the URL cannot be built.
     */
    private URL buildUrlHeader_InsertOrder(String status) {
        Log.i(TAG, "buildUrlHeader_InsertOrder(): " + URLEncoder.encode(etOrh_custname.getText().toString()));
        URL serverUrl = null;

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http")
                    .encodedAuthority(MySQLiteHelper.WEBSERVER_DOMAINNAME)
                    .appendPath("insertOrder.php")
                    .appendQueryParameter("orh_no", etOrh_no.getText().toString())
                    .appendQueryParameter("orh_location", MySQLiteHelper.global_location)
                    .appendQueryParameter("orh_userid", etOrh_userid.getText().toString())
                    .appendQueryParameter("orh_type", (tbOrh_type.isChecked()) ? "RMA":"Order")
                    .appendQueryParameter("orh_custno", etOrh_custno.getText().toString())
                    .appendQueryParameter("orh_custname", etOrh_custname.getText().toString().replace("'", ""))
                    .appendQueryParameter("orh_date", etOrh_date.getText().toString())
                    .appendQueryParameter("orh_shipdate", etOrh_shipdate.getText().toString())
                    .appendQueryParameter("orh_shipaddr1", etOrh_shipaddr1.getText().toString().replace("'", ""))
                    .appendQueryParameter("orh_shipaddr2", etOrh_shipaddr2.getText().toString().replace("'", ""))
                    .appendQueryParameter("orh_shipcity", etOrh_shipcity.getText().toString())
                    .appendQueryParameter("orh_shipstate", etOrh_shipstate.getText().toString())
                    .appendQueryParameter("orh_shipzip", etOrh_shipzip.getText().toString())
                    .appendQueryParameter("orh_totalamount", etOrh_totalamount.getText().toString())
                    .appendQueryParameter("orh_comments", etOrh_comments.getText().toString().replace("'", ""))
                    .appendQueryParameter("orh_dp", (cbOrh_dp.isChecked()) ? "True":"False")
                    .appendQueryParameter("orh_salescode", etOrh_salescode.getText().toString())
                    .appendQueryParameter("orh_status", status)
                    .appendQueryParameter("orh_orderedby", MySQLiteHelper.global_userid);
            // For example, status "SENDING" ends the query with
            // "&orh_status=SENDING&orh_orderedby=<userid>".
            String myUrl = builder.build().toString();
            serverUrl = new URL(myUrl);

            Log.i(TAG, "serverUrl: " + serverUrl.toString());
        } catch (MalformedURLException e) {
            Log.e(TAG, "URL Connection Error: " + serverUrl, e);
        }

        return serverUrl;
    }


    /**
     * Runs the send on a new thread so the network calls stay off the UI thread. First the header
     * goes out as SENDING, and a reply without "ok" stops there. Then the detail rows are posted
     * as a JSON array, and then the header is sent again as SENT. Finally it writes the logs,
     * marks the order sent locally and shows the success dialog.
     */
    private void remoteSaveOrder() {
        Log.d(TAG, "remoteSaveOrder(). ");
        // Indeterminate is false and cancelable is true, so the user can dismiss it with back.
        progressBar = ProgressDialog.show(OrderActivity.this, "Sending...", "Sending order, please wait...", false, true);

        // starting new Thread to manage Progress dialog
         new Thread(new Runnable() {
            public void run() {
                // The order number is read from the field, which saveRecord has just stored.
                int orderNo = Integer.valueOf(etOrh_no.getText().toString());
                Order order = helper.getOrder(orderNo);
                helper.getOrderDetails(orderNo, "", 33, 0);

                // local HttpHandler
                HttpHandler httpHandler = new HttpHandler();

                // First the Header information ---------------------------------------------------------------------
                URL serverUrl = buildUrlHeader_InsertOrder("SENDING");
                Log.d(TAG, "remoteSaveOrder(). " + "serverUrl for or_header: " + serverUrl);
                String resultStr = httpHandler.makeServiceCall(serverUrl.toString());
                Log.d(TAG, "remoteSaveOrder(). " + "Response - first header sending: " + resultStr);

                // Success is judged only by the reply containing "ok". A null reply, which is what
                // a failed request gives here, counts as failure and the send ends after three
                // sounds and a 2 second pause.
                if (resultStr == null || !resultStr.contains("ok")) {
                    try {
                        Utils.ringtone(context);
                        Utils.ringtone(context);
                        Utils.ringtone(context);
                        Thread.sleep(2000);
                        progressBar.dismiss();
                        return;
                    } catch (InterruptedException e) {
                        Log.e(TAG, "remoteSaveOrder()/ Thread/ Run. InterruptedException: " + e.toString());
                    }
                }

                // And the Detail as a JSON Object------------------------------------------------------------------------------------------

                String sql = "select * from or_detail where ord_no = " +
                        DatabaseUtils.sqlEscapeString(etOrh_no.getText().toString()) + " and ord_location = " +
                        DatabaseUtils.sqlEscapeString(etOrh_location.getText().toString()) + " and ord_userid = " +
                        DatabaseUtils.sqlEscapeString(etOrh_userid.getText().toString());
                JSONArray resultJSON = helper.getJsonResults("or_detail", sql);

                Log.d(TAG,"remoteSaveOrder(). " + "Thread/ Run. ord_json response: " + resultJSON.toString());

                HttpURLConnection urlConnection = null;
                try {
                    serverUrl = new URL(MySQLiteHelper.WEBSERVER_URL + "insertOrderDetail.php");
                } catch (MalformedURLException e) {
                    Log.e(TAG,"remoteSaveOrder()/ Thread/ Run. MalformedURLException: " + serverUrl + "\n" + e.toString());
                }

                try {
                    // Open a HttpURLConnection for URL communication
                    urlConnection = (HttpURLConnection) serverUrl.openConnection();
                    Log.d(TAG,"remoteSaveOrder(). " + "Thread/ Run. serverUrl: " + serverUrl);
                    // Gives up after 15 s without a connection or 10 s without data.
                    urlConnection.setReadTimeout(10000 /* milliseconds */);
                    urlConnection.setConnectTimeout(15000 /* milliseconds */);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // Fixed-length streaming needs the exact byte count. The length and the body
                    // below both come from the same getBytes() call on the same string, so they
                    // match.
                    urlConnection.setFixedLengthStreamingMode(resultJSON.toString().getBytes().length);

                    //make some HTTP header nicety
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    //open
                    urlConnection.connect();
                    //setup send
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    out.write(resultJSON.toString().getBytes());
                    out.flush();
                    out.close();
                    // read the response
                    DataInputStream response = new DataInputStream(urlConnection.getInputStream());
                    // The reply body is only logged. Its content does not decide whether the send
                    // goes on.
                    String contentAsString = IOUtils.toString(response,"UTF-8");
                    Log.d(TAG,"remoteSaveOrder(). " + "Thread/ Run. Response - detail resultinput: " + contentAsString);
                } catch (Exception e) {
                    Log.e(TAG,"remoteSaveOrder(). " + "Thread/ Run. InputStream: " + e.getLocalizedMessage() + "\n" + e.toString());
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    Utils.ringtone(context);
                    progressBar.dismiss();
                    return;
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // end of Details ------------------------------------------------------------------------------------------ //

                // closing order
                serverUrl = buildUrlHeader_InsertOrder("SENT");
                Log.d(TAG,"remoteSaveOrder(). " + "Thread/ Run. buildUrlHeader_InsertOrder url: " + serverUrl.toString());
                String ResponseClosingOrder = httpHandler.makeServiceCall(serverUrl.toString());
                Log.d(TAG,"remoteSaveOrder(). " + "Thread/ Run. ResponseClosingOrder: " + ResponseClosingOrder);

                // update log
                MySQLiteHelper.addLocalLog(context, "ordersent", "order#: " + order.getOrh_no());
                MySQLiteHelper.writeRemoteLogInBackground(context, "ordering", "userid:" + MySQLiteHelper.global_userid + " loc:" + MySQLiteHelper.global_location + " name:" + MySQLiteHelper.global_username + " order#: " + order.getOrh_no());

                // Checking the sent box and saving touch views, so they run on the UI thread. The
                // saved row then records locally that the order was sent.
                runOnUiThread(new Runnable() {
                    public void run( ) {
                        cbOrh_dp.setChecked(true);
                        View v = getWindow().getDecorView().findViewById(android.R.id.content);
                        saveRecord(v); }
                });

                // Posted through the main-thread handler because a dialog cannot be built on the
                // worker thread.
                progressBarbHandler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(getString(R.string.string_order_sent_successfully))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

                // freeze 2 sec && notification
                try {
                    Utils.ringtone(context);
                    Thread.sleep(2000);
                    progressBar.dismiss();
                } catch (InterruptedException e) {
                    Log.e(TAG,"remoteSaveOrder(). " + "Thread/ Run. InterruptedException: " + e.toString());
                }
            }

        }).start();
    }


    /**
     * Writes the order lines to a text file and opens an email chooser with that file attached.
     * The subject names the order, customer and user, and the body holds the ship address and
     * comments.
     */
    public void remoteMailOrder() {
        int orderNo = Integer.valueOf(etOrh_no.getText().toString());
        Order order = helper.getOrder(orderNo);
        List<OrderDetail> details = helper.getOrderDetails(orderNo, "", 33, 0);
        String mBody = "";
        // With no details the text stays empty, so an empty file is written.
        if (details != null) {
            // Text format starts with one header line, for example "C100 | <name> | <shipdate> |
            // <userid> | <location>".
            if (isTextFormat) {
                mBody = order.getOrh_custno() + " | " + order.getOrh_custname() + " | " + order.getOrh_shipdate() + " | " + MySQLiteHelper.global_userid + " | " + MySQLiteHelper.global_location + "\n";
            }

            for (int i = 0; i < details.size(); i++) {
                // A text line looks like "ITEM1, <desc>, 3 EA, 4.50, $13.50". An order-format line
                // looks like "ITEM1, 3, C100, <userid>, EA, EA, <location>, <shipdate>".
                if (isTextFormat) {
                    mBody += details.get(i).getOrd_item() + ", "
                            + details.get(i).getOrd_desc1() + ", "
                            + details.get(i).getOrd_qty() + " EA, "
                            + String.format("%.2f", details.get(i).getOrd_price()) + ", "
                            + String.format("$%.2f",details.get(i).getOrd_extendprice()) + "\n";
                } else {
                    mBody += details.get(i).getOrd_item() + ", "
                            + details.get(i).getOrd_qty() + ", "
                            + order.getOrh_custno() + ", "
                            + MySQLiteHelper.global_userid + ", EA, EA, "
                            + MySQLiteHelper.global_location + ", "
                            + order.getOrh_shipdate() + "\n";
                }
            }
        }

        // writing file
        String sdPath = MySQLiteHelper.sdCardDocPath(context);

        if (sdPath != null) {
            // The file is named from the order's user id and number, for example
            // "Order-<userid>-1024.txt", so mailing the same order again overwrites the file.
            File file = new File(sdPath + "/Order-" + order.getOrh_userid() + "-" + orderNo +".txt");
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                PrintWriter pw = new PrintWriter(fOut);

                // The line listing goes only into the file. The email body is replaced below with
                // the address and comments.
                pw.append(mBody);

                pw.flush();
                pw.close();
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // mailing out file attached with subject and body
            String mSubject = "Order#:" + order.getOrh_no() + "; " + "Cust#:" + order.getOrh_custno() + " "
                     + order.getOrh_custname() + "; " + MySQLiteHelper.global_userid + "\n";
            mBody = "Ship Address:\n " + order.getOrh_shipaddr1() + " " +
                    order.getOrh_shipaddr2() + "\n " +
                    order.getOrh_shipcity() + ", " +
                    order.getOrh_shipstate() + " " +
                    order.getOrh_shipzip() +
                    "\nComments:\n " + order.getOrh_comments();

            // Use ACTION_SEND instead of ACTION_SENDTO.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // The recipient is the address held in global_email.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{MySQLiteHelper.global_email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mBody);
            Uri uri = Uri.fromFile(file);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // relax the VM policy so the file:// uri can be attached
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);

            try {
                // The chooser lets the user pick the mail app. If none can handle the intent, a
                // toast reports it instead.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

            // update log
            MySQLiteHelper.addLocalLog(context, "ordermaild", "order#: " + order.getOrh_no());
        } else {
            Toast.makeText(getApplicationContext(), "sdCard Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the form to blanks. Location and user come from the globals and the total shows
     * "0.00". The mode and the global order number are not touched.
     */
    private void clearDisplay() {
        etOrh_no.setText("");
        etOrh_location.setText(MySQLiteHelper.global_location);
        etOrh_userid.setText(MySQLiteHelper.global_userid);
        // This sets only the toggle's text. Its checked state, and so the type saveRecord reads,
        // is left as it was.
        tbOrh_type.setText("Order");
        etOrh_custno.setText("");
        etOrh_custname.setText("");
        etOrh_date.setText("");
        etOrh_shipdate.setText("");
        etOrh_shipaddr1.setText("");
        etOrh_shipaddr2.setText("");
        etOrh_shipcity.setText("");
        etOrh_shipstate.setText("");
        etOrh_shipzip.setText("");
        etOrh_totalamount.setText("0.00");
        etOrh_comments.setText("");
        etOrh_status.setText("");
        cbOrh_dp.setChecked(false);
        etOrh_salescode.setText("");
        etOrh_updatedtime.setText("");
    }

    /**
     * Writes a stored order into the fields. A null order leaves the screen unchanged.
     */
    private void fillDisplay(Order order) {
        if (order != null) {
            etOrh_no.setText(String.valueOf(order.getOrh_no())); // 0
            etOrh_location.setText(order.getOrh_location()); // 1
            etOrh_userid.setText(order.getOrh_userid()); // 2

            tbOrh_type.setChecked((order.getOrh_type().equals("RMA")) ? true:false);
            // Set here as well because setChecked fires the toggle's listener only when the state
            // actually changes. Without this, the global could keep the type of a previously shown
            // order.
            MySQLiteHelper.global_ordertype = (tbOrh_type.isChecked()) ? "RMA" : "Order";
            etOrh_custno.setText(order.getOrh_custno()); // 4
            etOrh_custname.setText(order.getOrh_custname()); // 5
            etOrh_date.setText(order.getOrh_date()); // 6
            etOrh_shipdate.setText(order.getOrh_shipdate()); // 7
            etOrh_shipaddr1.setText(order.getOrh_shipaddr1()); // 8
            etOrh_shipaddr2.setText(order.getOrh_shipaddr2()); // 9
            etOrh_shipcity.setText(order.getOrh_shipcity()); // 10
            etOrh_shipstate.setText(order.getOrh_shipstate()); // 11
            etOrh_shipzip.setText(order.getOrh_shipzip()); // 12
            // Formatted with the default locale. For example, 12.5 shows as "12.50", or "12,50"
            // where a comma is the decimal mark. saveRecord turns the comma back into a dot before
            // parsing.
            etOrh_totalamount.setText(String.format("%.2f", order.getOrh_totalamount())); // 13
            etOrh_comments.setText(order.getOrh_comments()); // 14
            etOrh_status.setText(order.getOrh_status()); // 15
            cbOrh_dp.setChecked(order.isOrh_dp()); // 18
            etOrh_salescode.setText(order.getOrh_salescode()); // 19
            etOrh_updatedtime.setText(order.getOrh_updatedtime()); // 21

            tvShow("");
        }
    }

    /**
     * Copies the customer's number, name and address into the order's customer and ship address
     * fields. A null customer leaves them unchanged.
     */
    private void fillCustDisplay(Cust cust) {
        if (cust != null) {
            etOrh_custno.setText(cust.getCuc_no());
            etOrh_custname.setText(cust.getCuc_name());
            etOrh_shipaddr1.setText(cust.getCuc_addr1());
            etOrh_shipaddr2.setText(cust.getCuc_addr2());
            etOrh_shipcity.setText(cust.getCuc_city());
            etOrh_shipstate.setText(cust.getCuc_state());
            etOrh_shipzip.setText(cust.getCuc_zip());
        }
    }

    /**
     * Places a call to the customer's phone with ACTION_CALL. It returns silently when CALL_PHONE
     * is not granted, and it does not ask for the permission.
     */
    public void callCust(View view) {
        // call the customer's phone number
        Cust cust = helper.getCust(etOrh_custno.getText().toString(), MySQLiteHelper.global_location);
        if (cust != null && cust.getCuc_phone() != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + cust.getCuc_phone()));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // no call permission granted
                return;
            }
            context.startActivity(callIntent);
        }
    }

    /**
     * Opens the finder in customer mode with the current customer number as the starting value.
     * The pick comes back under REQUEST_FIND_CUSTFROMORDER.
     */
    public void searchCust(View view) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "CustFromOrder");
        intent.putExtra("cuc_no", etOrh_custno.getText().toString());
        startActivityForResult(intent, REQUEST_FIND_CUSTFROMORDER);
    }

    /**
     * Writes the shared picker date into the given field as two-digit month and day and a
     * four-digit year, then hides the keyboard. For example, mYear 2000, mMonth 0 and mDay 5 give
     * "01/05/2000".
     */
    private void updateDatePickerData(EditText etShipDate) {
        // automatically updated setting with date picker data
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, mDay);
        c.set(Calendar.MONTH, mMonth);
        c.set(Calendar.YEAR, mYear);
        etShipDate.setText(String.format("%tm/%td/%tY", c,c,c));

        Utils.hideKeyboard(this, etShipDate);
    }

    /**
     * Order date picker callback. It stores the picked date in the shared fields and writes it to
     * the order date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDatePickerData(etOrh_date);
                }
            };

    /**
     * Ship date picker callback. It writes the same shared fields as the order date picker, then
     * updates the ship date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDatePickerData(etOrh_shipdate);
                }
            };

    /**
     * Builds a managed date picker for each dialog id. The activity keeps and reuses each dialog
     * after its first showDialog, so later openings keep the picker's own state. Any other id gets
     * null.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth, mDay);
            case SHIPDATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener2, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Starts ARHistoryReport.execute for the customer on screen at the current location.
     */
    public void statement(View view){
        ARHistoryReport.execute(OrderActivity.this,
                etOrh_custno.getText().toString(), // custnumber
                MySQLiteHelper.global_location, // location
                "1", // logo
                etOrh_custname.getText().toString()
        );
    }

    /**
     * Asks checkOrderStatus.php synchronously about this order number and returns true only when
     * the reply is a non-empty JSON array whose first element's status contains neither "CLOSED"
     * nor "PRINTED". A null reply, unparsable JSON or an empty array all give false. A closed or
     * printed order also shows an explanatory dialog.
     */
    private Boolean checkRemoteOrderStatus(int newOrderNo) {
        Boolean canUse = false;
        String location = "1";
        new MySQLiteHelper(context);
        URL url = null;

        try {
            url = new URL(MySQLiteHelper.WEBSERVER_URL + "checkOrderStatus.php" +
                    "?location=" + location +
                    "&userid=" + MySQLiteHelper.global_userid +
                    "&orderno=" + newOrderNo);
            Log.d(TAG,"checkRemoteOrderStatus(). url: " + url);
        } catch (MalformedURLException e) {
            Log.e(TAG,"checkRemoteOrderStatus(). URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }

        // making service call
        HttpHandler sh = new HttpHandler();
        String jsonStr = sh.makeServiceCall(url + "");
        Log.d(TAG,"checkRemoteOrderStatus(). Response from url - jsonStr: " + jsonStr);

        // process response and fill data
        if (jsonStr != null) { // Getting JSON Array
            try {
                // Array JSON string response
                JSONArray jsonArray = new JSONArray(jsonStr);
                Log.d(TAG, "checkRemoteOrderStatus(). jsonArray: " + jsonArray.toString());

                if (jsonArray.length() > 0) { // check list return (empty / one item)
                    // define the order status
                    JSONObject json = jsonArray.getJSONObject(0);
                    // optString gives "" when the key is missing, and that counts as usable.
                    String status = json.optString("orh_status");
                    Log.d(TAG,"checkRemoteOrderStatus(). status: " + status);

                    if (status.contains("CLOSED") || status.contains("PRINTED")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.string_confirm));
                        builder.setMessage("This order has been " + status + " in data center. Cannot continue.")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        canUse = true;
                    }
                }
            } catch (final JSONException e) {
                Log.e(TAG,"checkRemoteOrderStatus(). " + e.getMessage());
            }
        }

        return canUse;
    }
}
