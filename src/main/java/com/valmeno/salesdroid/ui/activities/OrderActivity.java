/*
 * Shows one sales order header on screen and keeps it in step with a local database and a remote
 * web server. The number of the order on screen is shared through AppState.global_order_no.
 * Several flows read the screen into an Order with buildOrderFromUi, store it with saveOrder,
 * often on the single-thread executor, then repaint with fillDisplay. The mode field decides
 * whether saveOrder inserts or updates, so a new order is inserted once and updated after that.
 * Sending checks the order's remote status, posts the header as "SENDING", posts the detail lines
 * as JSON, then posts the header again as "SENT". Emailing writes the lines to a text file and
 * offers it through a share chooser.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.core.report.ReportExecutor;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.remote.HttpHandler;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.utils.DateUtils;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.intent.IntentUtils;
import com.valmeno.salesdroid.utils.media.SoundUtils;
import com.valmeno.salesdroid.utils.ui.KeyboardUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits one order header at a time; its detail lines are edited in DetailListActivity, which gets
 * the order number as the "ord_no" extra, and results from the find and detail screens come back
 * through the launchers registered below.
 */
public class OrderActivity extends AppCompatActivity {
    private static final String TAG = "OrderActivity";
    /**
     * Checked means "RMA" and unchecked means "Order"; buildOrderFromUi reads the checked state
     * directly, while the listener below copies it into AppState.global_order_type.
     */
    private ToggleButton tbOrh_type;
    private EditText etOrh_no, etOrh_userid, etOrh_custno, etOrh_custname, etOrh_date, etOrh_shipdate,
            etOrh_shipaddr1, etOrh_shipaddr2, etOrh_shipcity, etOrh_shipstate, etOrh_shipzip,
            etOrh_totalamount, etOrh_comments, etOrh_status, etOrh_salescode, etOrh_location,
            etOrh_updatedtime;
    private TextView tvRemark, tvStatus;
    /**
     * "NEW" from newRecord until the first saveOrder inserts the header, "VIEW" otherwise;
     * saveOrder picks addOrder or updateOrder from this value, so it must stay "NEW" until that
     * insert. The "EDIT" text shown after the detail screen goes only to the status label, never
     * into this field.
     */
    private String mode = "VIEW";
    /**
     * The "Sent" flag: a successful send checks it, and while it is checked sendOrder stops,
     * customer selection is refused and onBackPressed leaves without saving.
     */
    private CheckBox cbOrh_dp;
    private Button btnSave, bPickDate1, bPickDate2;
    /**
     * Taken from the "title" intent extra; only the value "Add Order" is acted on, by opening the
     * detail screen right after start-up.
     */
    private String title;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order; in sendOrder
     * this makes the local save finish before the remote status check begins.
     */
    private ExecutorService executor;
    /**
     * Shown while the back-press save and the remote send run, so the screen is covered during
     * that work.
     */
    private View progressOverlay;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        progressOverlay = findViewById(R.id.progressOverlay);
        executor = Executors.newSingleThreadExecutor();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        etOrh_no = findViewById(R.id.etOrh_no);
        etOrh_userid = findViewById(R.id.etOrh_userid);
        tbOrh_type = findViewById(R.id.tbOrh_type);
        // Keeps AppState.global_order_type in step with the toggle whenever the user flips it.
        tbOrh_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    AppState.global_order_type = "RMA";
                    }
                else
                {
                    AppState.global_order_type = "Order";
                }
            }
        });
        tbOrh_type.setFocusable(true);

        etOrh_custno = findViewById(R.id.etOrh_custno);
        // Pressing Enter in the customer number field looks that number up in the current location
        // and copies the customer's name and address into the form.
        etOrh_custno.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN event is handled, so one press runs the lookup once and not
                // again on key up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
                        CustDao custDao = new CustDao(db);
                        Cust cust = custDao.getCust(etOrh_custno.getText().toString(),
                                AppState.global_location);
                        if(cust != null)
                        {
                            fillCustDisplay(cust);
                            // The key is consumed only when a customer was found; otherwise false
                            // lets the Enter key go on to the field's normal handling.
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        });
        etOrh_custname = findViewById(R.id.etOrh_custname);
        etOrh_date = findViewById(R.id.etOrh_date);
        etOrh_shipdate = findViewById(R.id.etOrh_shipdate);
        etOrh_shipaddr1 = findViewById(R.id.etOrh_shipaddr1);
        etOrh_shipaddr2 = findViewById(R.id.etOrh_shipaddr2);
        etOrh_shipcity = findViewById(R.id.etOrh_shipcity);
        etOrh_shipstate = findViewById(R.id.etOrh_shipstate);
        etOrh_shipzip = findViewById(R.id.etOrh_shipzip);
        etOrh_totalamount = findViewById(R.id.etOrh_totalamount);
        etOrh_comments = findViewById(R.id.etOrh_comments);
        etOrh_status = findViewById(R.id.etOrh_status);
        cbOrh_dp = findViewById(R.id.cbOrh_dp);
        etOrh_salescode = findViewById(R.id.etOrh_salescode);
        etOrh_location = findViewById(R.id.etOrh_location);
        etOrh_updatedtime = findViewById(R.id.etOrh_updatedtime);

        tvRemark = findViewById(R.id.tvRemark);
        tvStatus = findViewById(R.id.tvStatus);

        bPickDate1 = findViewById(R.id.bPickDate1);
        bPickDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderDatePicker();
            }
        });

        bPickDate2 = findViewById(R.id.bPickDate2);
        bPickDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShipDatePicker();
            }
        });

        btnSave = findViewById(R.id.btnSave);

        // Clearing first puts the location and user id into the form even when there is no stored
        // order for goToLastOrder to show.
        clearDisplay();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View v = this.getWindow().getDecorView().findViewById(android.R.id.content);
        // Shows the most recent order reported by the DAO; when it returns no positive number, the
        // form stays cleared and the check below starts a new order.
        goToLastOrder(v);

        Log.i(TAG, "onCreate() AppState.global_order_no: " + AppState.global_order_no);
        // A new order is started only when there was no order to show, i.e. goToLastOrder left the
        // order number field empty.
        if (etOrh_no.getText().toString().isEmpty()) {
            // newRecord fills the form later on the UI thread, after its worker task has fetched a
            // new order number.
            newRecord(v);
        }

        // Refreshes the remark line for whatever order number AppState holds at this point.
        showTvRemark("");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title") != null) {
                title = extras.getString("title");
            }
        }

        // The detour through the executor queues this behind newRecord's task: that task posts its
        // form update before this one posts showCatalogActivity, so the order number field already
        // holds the new number when it is read.
        if ("Add Order".equals(title)) {
            executor.execute(() -> runOnUiThread(() -> showCatalogActivity(v)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdownNow interrupts a running task and discards queued tasks that have not
            // started, so any pending save is dropped once the activity is gone.
            executor.shutdownNow();
        }
    }

    @Override
    public void onBackPressed() {
        // A screen whose number or total does not parse, or whose number is not positive, has
        // nothing to keep, so the activity just closes.
        Order order = buildOrderFromUi();

        if (order == null || order.getOrh_no() <= 0) {
            super.onBackPressed();
            return;
        }

        // An order already sent is left as it is in the database.
        if (cbOrh_dp.isChecked()) {
            super.onBackPressed();
            return;
        }

        showProgress();

        executor.execute(() -> {
            try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
                OrderDao orderDao = new OrderDao(db);
                OrderDetailDao detailDao = new OrderDetailDao(db);

                // A header with at least one detail line is saved; a header with no lines is
                // deleted, so an order opened by newRecord and left empty does not stay in the
                // database.
                int count = detailDao.countOrderDetails(order.getOrh_no());
                if (count > 0) {
                    saveOrder(order);
                } else {
                    orderDao.deleteOrder(order);
                }
            } catch (Exception e) {
                Log.e(TAG, "onBackPressed save/delete failed", e);
            }

            // Closing waits until the database work is done and runs on the UI thread, where
            // super.onBackPressed must be called.
            runOnUiThread(() -> {
                hideProgress();
                mode = "VIEW";
                setTvStatus(mode);
                super.onBackPressed();
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppDatabaseHelper ob = new AppDatabaseHelper(OrderActivity.this);
        ob.close();
        // Refreshes the remark line so the line count matches any changes made on the screen that
        // just returned.
        showTvRemark("");
    }

    private void showProgress() {
        // runOnUiThread lets these two be called from worker threads; on the UI thread the change
        // is applied at once.
        runOnUiThread(() -> progressOverlay.setVisibility(View.VISIBLE));
    }

    private void hideProgress() {
        runOnUiThread(() -> progressOverlay.setVisibility(View.GONE));
    }

    /**
     * Builds the remark from AppState.global_order_no, the given text and the number of detail
     * lines under that number, for example "<order label>: 1042 NEW 3 lines". The count is read
     * from the database on the calling thread.
     */
    private void showTvRemark(String log) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            OrderDetailDao detailDao = new OrderDetailDao(db);
            tvRemark.setText(getString(R.string.string_orderno) + ": " + AppState.global_order_no + " " + log +
                    " " + detailDao.countOrderDetails(AppState.global_order_no)
                    + " lines");
        }
    }

    /**
     * When there is a last order, makes it the current order in AppState, starts a new updated
     * list and shows it in view mode; otherwise nothing changes.
     */
    public void goToLastOrder(View view) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(db);
            OrderDetailDao detailDao = new OrderDetailDao(db);

            int lastOrderNo = orderDao.getLastOrderNoFromOrHeader();
            if (lastOrderNo > 0) {
                AppState.global_order_no = lastOrderNo;
                AppState.global_updated_list = new ArrayList<>();
                Order last = orderDao.getOrder(lastOrderNo);
                fillDisplay(last);
                setTvStatus("VIEW");
            }
        }
    }

    /**
     * Opens a map for the ship-to address as it stands in the form, including any unsaved edits.
     */
    public void showMap(View v) {
        String address = etOrh_shipaddr1.getText().toString();
        String city = etOrh_shipcity.getText().toString();
        String state = etOrh_shipstate.getText().toString();
        String zip = etOrh_shipzip.getText().toString();

        IntentUtils.showGoogleMap(OrderActivity.this, address, city, state, zip);
    }

    /**
     * Receives the order picked in FindActivity and shows it.
     */
    private ActivityResultLauncher<Intent> findOrderLauncher;

    {
        // Registration sits in an instance initializer, so it happens while the activity is
        // constructed, before it starts, which registerForActivityResult requires.
        findOrderLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data == null) return;

                                // FindActivity returns the order number as the string extra
                                // "result"; it becomes the current order and is loaded from the
                                // database.
                                String orderNoStr = data.getStringExtra("result");
                                if (orderNoStr != null && !orderNoStr.isEmpty()) {
                                    try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                                        OrderDao orderDao = new OrderDao(db);
                                        int orderNo = Integer.parseInt(orderNoStr);

                                        AppState.global_order_no = orderNo;
                                        AppState.global_updated_list = new ArrayList<>();

                                        Order order = orderDao.getOrder(orderNo);
                                        fillDisplay(order);
                                        setTvStatus("VIEW");
                                    }
                                }

                                // The remark is refreshed even when no order number came back.
                                showTvRemark("");
                            }
                        });
    }

    /**
     * Opens the order search screen.
     */
    public void findRecord(View v) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "Order");

        // In new mode the current form is rebuilt and shown again before the search opens; a form
        // that does not parse gives null, which fillDisplay ignores.
        if ("NEW".equals(mode)) {
            Order current = buildOrderFromUi();

            executor.execute(() -> {
                runOnUiThread(() -> {
                    fillDisplay(current);
                    findOrderLauncher.launch(intent);
                });
            });
        } else {
            findOrderLauncher.launch(intent);
        }

    }

    /**
     * Before starting a fresh order, saves the one on screen when its number parses and is
     * positive and its status field is empty; saveOrder sets the status to "SAVED", so this
     * catches an order that has not yet been saved.
     */
    public void newRecord(View view) {
        Log.i(TAG, "newRecord() ");

        Order order = buildOrderFromUi();
        if (order != null
                && order.getOrh_no() > 0
                && order.getOrh_status().isEmpty()) {
            saveRecord(view);
        }

        executor.execute(() -> {
            int newOrderNo;

            try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
                OrderDao orderDao = new OrderDao(db);
                OrderDetailDao detailDao = new OrderDetailDao(db);
                OrderNoDao orderNoDao = new OrderNoDao(db);

                // The new order number is issued per user id by the order number DAO, off the UI
                // thread.
                newOrderNo = orderNoDao.newOrderNo(
                        AppState.global_user_id
                );
            }

            Log.i(TAG, "newRecord() newOrderNo: " + newOrderNo);

            runOnUiThread(() -> {
                etOrh_no.setText(String.valueOf(newOrderNo));
                etOrh_location.setText(AppState.global_location);
                etOrh_userid.setText(AppState.global_user_id);

                // Setting the toggle to unchecked resets AppState.global_order_type to "Order"
                // through the listener when the toggle was checked before.
                tbOrh_type.setChecked(false);

                clearCustomerFields();
                // The default customer is applied after the customer fields are cleared, so they
                // stay blank when the user has no usable default.
                applyDefaultCustomer();

                etOrh_date.setText(DateUtils.formatDate(Calendar.getInstance()));
                etOrh_shipdate.setText(DateUtils.formatDate(Calendar.getInstance()));
                etOrh_totalamount.setText(StringUtils.formatCurrency(0F));

                etOrh_comments.setText("");
                etOrh_status.setText("");
                cbOrh_dp.setChecked(false);
                etOrh_salescode.setText(AppState.global_sales_code);
                etOrh_updatedtime.setText("");

                // Marks the order as new so the next saveOrder inserts it instead of updating.
                mode = "NEW";
                setTvStatus(mode);
                showTvRemark(mode);

                // From here on the new number is the current order shared through AppState, with a
                // new empty updated list.
                AppState.global_order_no = newOrderNo;
                AppState.global_updated_list = new ArrayList<>();

                Log.i(TAG, "newRecord() mode=NEW, orderNo=" + newOrderNo);
            });
        });
    }

    /**
     * AppState.global_user_cust_no holds customer numbers split by ';' and only the first is used:
     * "C100;C200" looks up C100 in the current location. Null or empty input returns at once, and
     * an empty first entry such as ";C200" applies nothing.
     */
    private void applyDefaultCustomer() {
        if (AppState.global_user_cust_no == null
                || AppState.global_user_cust_no.isEmpty()) {
            return;
        }

        Log.i(TAG, AppState.global_user_cust_no);

        String[] custNos = AppState.global_user_cust_no.split(";");
        if (custNos.length > 0 && !custNos[0].isEmpty()) {
            try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
                CustDao custDao = new CustDao(db);
                Cust cust = custDao.getCust(custNos[0], AppState.global_location);

                // A customer not found in the current location leaves the cleared fields as they
                // are.
                if (cust != null) {
                    fillCustDisplay(cust);
                    Log.i(TAG, cust.getCuc_no().toString() + " " + cust.getCuc_name().toString());
                }
            }
        }
    }

    /**
     * Blanks the customer number, name and all ship-to fields; the rest of the form is kept.
     */
    private void clearCustomerFields() {
        etOrh_custno.setText("");
        etOrh_custname.setText("");
        etOrh_shipaddr1.setText("");
        etOrh_shipaddr2.setText("");
        etOrh_shipcity.setText("");
        etOrh_shipstate.setText("");
        etOrh_shipzip.setText("");
    }

    /**
     * Saves the form at once on the UI thread with the total recalculated from the detail lines. A
     * form whose number or total does not parse is reported and nothing is stored.
     */
    public void saveRecord(View view) {
        Order order = saveOrderFromUi();
        if (order == null) {
            Toast.makeText(OrderActivity.this, "Order not set.", Toast.LENGTH_SHORT).show();
            return;
        }

        executor.execute(() -> {
            // The repaint is queued behind any executor work already pending and shows the saved
            // object, whose status saveOrder has set to "SAVED".
            runOnUiThread(() -> {
                fillDisplay(order);
                setTvStatus("VIEW");
                Toast.makeText(OrderActivity.this, "Order Saved.", Toast.LENGTH_SHORT).show();
            });
        });
    }

    /**
     * Writes the header with status "SAVED", set on the passed object so a later fillDisplay of
     * that object shows it. Null or a number of zero or less is ignored. This runs on the caller's
     * thread, which is the UI thread in some callers and the executor in others.
     */
    private void saveOrder(Order order) {
        if (order == null || order.getOrh_no() <= 0) {
            return;
        }
        try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(db);

            order.setOrh_status("SAVED");
            // The first save of a new order inserts and switches mode back to "VIEW", so every
            // save after it updates the same row.
            if ("NEW".equals(mode)) {
                orderDao.addOrder(order);
                mode = "VIEW";
            } else {
                orderDao.updateOrder(order);
            }
        }
    }

    /**
     * Builds the order from the screen but takes the total from the sum of the detail lines'
     * extended prices, not from the total field. Returns null when the order number or the total
     * field does not parse.
     */
    private Order saveOrderFromUi() {
        int orderNo;
        try {
            orderNo = Integer.parseInt(etOrh_no.getText().toString());
        } catch (Exception e) {
            return null;
        }

        Order order = buildOrderFromUi();
        if (order == null) {
            return null;
        }
        try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            OrderDetailDao detailDao = new OrderDetailDao(db);
            // If the lines have extended prices 10.00 and 3.50, the total stored is 13.50,
            // whatever the total field shows.
            order.setOrh_totalamount(detailDao.sumOrd_extendprice(orderNo));
        }

        saveOrder(order);

        return order;
    }

    /**
     * Reads every header field from the form into a new Order. Returns null when the total or the
     * order number does not parse. The type comes from the toggle, and the updated time is stamped
     * with the current time on every call.
     */
    private Order buildOrderFromUi() {
        String orderType = tbOrh_type.isChecked() ? "RMA" : "Order";

        int orderNo;
        Float totalAmount;

        try {
            // The total is parsed first; if either value fails to parse, the method returns null
            // and no Order is built.
            totalAmount = StringUtils.parseCurrency(etOrh_totalamount.getText().toString());
            orderNo = Integer.parseInt(etOrh_no.getText().toString());
        } catch (Exception e) {
            return null;
        }

        return new Order(
                orderNo,                           // orh_no
                StringUtils.safe(etOrh_location.getText().toString()),     // orh_location
                StringUtils.safe(etOrh_userid.getText().toString()),       // orh_userid
                StringUtils.safe(orderType),                               // orh_type
                StringUtils.safe(etOrh_custno.getText().toString()),       // orh_custno
                StringUtils.safe(etOrh_custname.getText().toString()),     // orh_custname
                DateUtils.toSQLiteDate(etOrh_date.getText().toString()),            // orh_date
                DateUtils.toSQLiteDate(etOrh_shipdate.getText().toString()),        // orh_shipdate
                StringUtils.safe(etOrh_shipaddr1.getText().toString()),    // orh_shipaddr1
                StringUtils.safe(etOrh_shipaddr2.getText().toString()),    // orh_shipaddr2
                StringUtils.safe(etOrh_shipcity.getText().toString()),     // orh_shipcity
                StringUtils.safe(etOrh_shipstate.getText().toString()),    // orh_shipstate
                StringUtils.safe(etOrh_shipzip.getText().toString()),      // orh_shipzip
                totalAmount,                                               // orh_totalamount
                StringUtils.safe(etOrh_comments.getText().toString()),     // orh_comments
                StringUtils.safe(etOrh_status.getText().toString()),       // orh_status
                "",
                "",
                cbOrh_dp.isChecked(),                                      // orh_dp
                StringUtils.safe(etOrh_salescode.getText().toString()),    // orh_salescode
                "",
                DateUtils.toSQLiteDateTime(Calendar.getInstance())                  // orh_updatedtime
        );
    }

    /**
     * Asks for confirmation before deleting the order whose number is in the form.
     */
    public void deleteRecord(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Delete order")
                .setMessage("Delete this order?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {

                    int orderNo;
                    try {
                        // The number is parsed on the UI thread, so an unreadable number is
                        // reported before any database work starts.
                        orderNo = Integer.parseInt(etOrh_no.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "Invalid order number", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    executor.execute(() -> {
                        try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                            OrderDao orderDao = new OrderDao(db);
                            OrderDetailDao detailDao = new OrderDetailDao(db);

                            Order order = orderDao.getOrder(orderNo);
                            // The header is looked up by number first, so a number with no stored
                            // header deletes nothing.
                            if (order != null) {
                                orderDao.deleteOrder(order);
                            }
                        }

                        runOnUiThread(() -> {
                            // Once the delete is done, clears the current order from AppState and
                            // the form, then loads the last order still stored, or leaves the form
                            // cleared if none is left.
                            AppState.global_order_no = 0;
                            AppState.global_updated_list = new ArrayList<>();
                            mode = "VIEW";
                            clearDisplay();
                            showTvRemark("deleted");
                            Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
                            View root = getWindow().getDecorView().findViewById(android.R.id.content);
                            goToLastOrder(root);
                        });
                    });
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Runs when the detail screen returns with RESULT_OK.
     */
    private ActivityResultLauncher<Intent> detailListLauncher;

    {
        detailListLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if(result.getResultCode() == Activity.RESULT_OK)
                            {
                                try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                                    OrderDao orderDao = new OrderDao(db);

                                    // Reloads the current header; only an order whose stored
                                    // status is "SAVED" is processed.
                                    Order order = orderDao.getOrder(AppState.global_order_no);
                                    if (order != null && order.getOrh_status().equals("SAVED")) {
                                        // saveRecord recalculates the total from the lines and
                                        // stores it, and queues its own repaint with status
                                        // "VIEW", which runs after the display and "EDIT" label
                                        // set just below.
                                        saveRecord(btnSave);
                                        fillDisplay(order);
                                        setTvStatus("EDIT");
                                        showTvRemark("");
                                    }
                                }
                            }
                            }
                        );
    }

    /**
     * Opens the detail line screen for the order in the form. The number must parse and be
     * positive, and a customer number must be set.
     */
    public void showDetailListActivity(View v) {
        final String ord_no = etOrh_no.getText().toString();
        int orderNo;

        try {
            orderNo = Integer.parseInt(ord_no);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Order not set.", Toast.LENGTH_SHORT).show();
            return;
        }
        {
            if(orderNo <= 0)
            {
                Toast.makeText(this, "Order not set.", Toast.LENGTH_SHORT).show();
                return;
            }
            if(etOrh_custno.getText().toString().isEmpty())
            {
                Toast.makeText(this, "Select customer #!", Toast.LENGTH_SHORT).show();
                return;
            }

            Order order = buildOrderFromUi();

            Intent intent = new Intent(this, DetailListActivity.class);
            intent.putExtra("ord_no", String.valueOf(orderNo));

            executor.execute(() -> {
                // The header is saved on the executor before the detail screen opens, so a new
                // order is inserted before lines are added under its number.
                saveOrder(order);
                runOnUiThread(() -> detailListLauncher.launch(intent));
            });
        }
    }

    /**
     * Opens DetailListActivity for the order in the form, with the same checks as
     * showDetailListActivity, but passes the title "Add Order".
     */
    public void showCatalogActivity(View v) {
        final String ord_no = etOrh_no.getText().toString();
        int orderNo;
        try {
            orderNo = Integer.parseInt(ord_no);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Order not set.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(orderNo <= 0)
        {
            Toast.makeText(this, "Order not set.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(etOrh_custno.getText().toString().isEmpty())
        {
            Toast.makeText(this, "Select customer #!", Toast.LENGTH_SHORT).show();
            return;
        }

        Order order = buildOrderFromUi();

        Intent intent = new Intent(this, DetailListActivity.class);
        intent.putExtra("title", "Add Order");
        intent.putExtra("ord_no", String.valueOf(orderNo));

        executor.execute(() -> {
            saveOrder(order);
            runOnUiThread(() -> detailListLauncher.launch(intent));
        });
    }

    /**
     * Prepares the order for sending: requires a network connection, stamps today's date, refuses
     * an order already sent, saves it locally, and asks for confirmation only if the remote status
     * check returns OK.
     */
    public void sendOrder(View v) {
        if (!NetworkUtils.requireOnline(OrderActivity.this)) {
            return;
        }

        // The date is set to today before the form is read, so the saved and sent order carries
        // today's date even if the send is refused further on.
        String today = DateUtils.formatDate(Calendar.getInstance());
        etOrh_date.setText(today);

        if (cbOrh_dp.isChecked()) {
            Toast.makeText(OrderActivity.this, "Order already sent. Uncheck 'Sent' to continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        int orderNo;
        try {
            orderNo = Integer.parseInt(etOrh_no.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(OrderActivity.this, "Invalid order number", Toast.LENGTH_SHORT).show();
            return;
        }

        Order order = buildOrderFromUi();
        // Both tasks go to the single-thread executor, so the local save is finished before the
        // status check starts.
        executor.execute(() -> {
            saveOrder(order);
            runOnUiThread(() -> fillDisplay(order));
        });

        executor.execute(() -> {
            RemoteOrderStatus status = checkRemoteOrderStatusInternal(orderNo);

            runOnUiThread(() -> {
                // Any status other than OK shows a message and ends the send here.
                if (status != RemoteOrderStatus.OK) {
                    handleRemoteOrderStatusUi(status);
                    return;
                }

                showSendConfirmDialog(orderNo);
            });
        });
    }

    private void showSendConfirmDialog(int orderNo) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_confirm))
                .setMessage(getString(R.string.string_send_order_to_datacenter))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_yes), (dialog, which) -> {
                    dialog.dismiss();
                    // The send itself runs in remoteSaveOrder, after the user agrees.
                    remoteSaveOrder();
                })
                .setNegativeButton(getString(R.string.string_no), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Builds an http GET URL for insertOrder.php with each header field as a query parameter.
     * appendQueryParameter encodes each value. orh_dp is always sent as "False", orh_orderedby as
     * the current user id, and orh_status as the given status, such as "SENDING" or "SENT". A
     * MalformedURLException is logged and gives null.
     */
    private URL buildUrlHeader_InsertOrder(Order order, String status) {
        try {
            final String METHOD_NAME = "insertOrder.php";

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http")
                    .encodedAuthority(AppConfig.WEBSERVER_DOMAIN_NAME)
                    .appendPath(METHOD_NAME)
                    .appendQueryParameter("orh_no",            StringUtils.safe(order.getOrh_no()))
                    .appendQueryParameter("orh_location",      StringUtils.safe(order.getOrh_location()))
                    .appendQueryParameter("orh_userid",        StringUtils.safe(order.getOrh_userid()))
                    .appendQueryParameter("orh_type",          StringUtils.safe(order.getOrh_type()))
                    .appendQueryParameter("orh_custno",        StringUtils.safe(order.getOrh_custno()))
                    .appendQueryParameter("orh_custname",      StringUtils.safe(order.getOrh_custname()))
                    .appendQueryParameter("orh_date",          StringUtils.safe(order.getOrh_date()))
                    .appendQueryParameter("orh_shipdate",      StringUtils.safe(order.getOrh_shipdate()))
                    .appendQueryParameter("orh_shipaddr1",     StringUtils.safe(order.getOrh_shipaddr1()))
                    .appendQueryParameter("orh_shipaddr2",     StringUtils.safe(order.getOrh_shipaddr2()))
                    .appendQueryParameter("orh_shipcity",      StringUtils.safe(order.getOrh_shipcity()))
                    .appendQueryParameter("orh_shipstate",     StringUtils.safe(order.getOrh_shipstate()))
                    .appendQueryParameter("orh_shipzip",       StringUtils.safe(order.getOrh_shipzip()))
                    .appendQueryParameter("orh_totalamount",   StringUtils.formatDecimal(order.getOrh_totalamount()))
                    .appendQueryParameter("orh_comments",      StringUtils.safe(order.getOrh_comments()))
                    .appendQueryParameter("orh_dp",            "False")
                    .appendQueryParameter("orh_salescode",     StringUtils.safe(order.getOrh_salescode()))
                    .appendQueryParameter("orh_status",        StringUtils.safe(status))
                    .appendQueryParameter("orh_orderedby",     AppState.global_user_id);

            URL url = new URL(builder.build().toString());
            Log.i(TAG, "buildUrlHeader_InsertOrder serverUrl: " + url);
            return url;

        } catch (MalformedURLException e) {
            Log.e(TAG, "buildUrlHeader_InsertOrder URL error", e);
            return null;
        }
    }

    /**
     * Sends the stored order in three steps: header with status "SENDING", detail lines by POST,
     * then header with status "SENT". Success needs the last response to contain "ok". Any
     * exception, a rejected first header included, ends the send with the exception message, or a
     * general message when that is null.
     */
    private void remoteSaveOrder() {
        Log.i(TAG, "remoteSaveOrder() ");

        showProgress();

        executor.execute(() -> {
            boolean success = false;
            String errorMessage = null;

            try {
                // The number comes from the form, but the header and lines are read from the
                // database, so what is sent is the stored version of the order.
                int orderNo = Integer.parseInt(etOrh_no.getText().toString());
                Order order;
                JSONArray detailArray;

                try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
                    OrderDao orderDao = new OrderDao(db);
                    order = orderDao.getOrder(orderNo);

                    // Quotes are doubled so the field values stay inside the SQL string literals
                    String detailQuery =
                            "select * from or_detail "
                                    + "where ord_no = '" + orderNo + "' "
                                    + "and ord_location = '" + etOrh_location.getText().toString().replace("'", "''") + "' "
                                    + "and ord_userid = '" + etOrh_userid.getText().toString().replace("'", "''") + "'";

                    // The detail rows for this order number, location and user id come back as a
                    // JSON array, which becomes the POST body below.
                    detailArray = db.getJsonResults("or_detail", detailQuery);
                }

                HttpHandler httpHeader = new HttpHandler();

                URL orderUrl = buildUrlHeader_InsertOrder(order, "SENDING");
                Log.i(TAG, "remoteSaveOrder() header url: " + orderUrl);

                String headerResponse = httpHeader.makeServiceCall(orderUrl.toString());
                Log.i(TAG, "remoteSaveOrder() header response: " + headerResponse);

                // The check is a substring match, so any response containing "ok" counts as
                // accepted.
                if (headerResponse == null || !headerResponse.contains("ok")) {
                    // Rejected header: report the failure through the error path below
                    throw new IllegalStateException();
                }

                URL detailUrl = new URL(AppConfig.WEBSERVER_URL + "insertOrderDetail.php");
                HttpURLConnection detailConn = (HttpURLConnection) detailUrl.openConnection();
                try {
                    // Timeouts are in milliseconds: 15 seconds to connect and 10 seconds for each
                    // read.
                    detailConn.setReadTimeout(10000);
                    detailConn.setConnectTimeout(15000);
                    detailConn.setRequestMethod("POST");
                    detailConn.setDoInput(true);
                    detailConn.setDoOutput(true);
                    detailConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                    // Fixed-length streaming needs the exact byte count, so the length comes from
                    // the encoded bytes and not from the string; a name with non-ASCII characters
                    // takes more bytes than characters.
                    byte[] outputBytes = detailArray.toString().getBytes();
                    detailConn.setFixedLengthStreamingMode(outputBytes.length);
                    detailConn.connect();

                    try (DataOutputStream out =
                                 new DataOutputStream(detailConn.getOutputStream())) {
                        out.write(outputBytes);
                        out.flush();
                    }

                    // Reading the response finishes the exchange; the body is only logged. An HTTP
                    // error status makes getInputStream throw, which sends the flow to the error
                    // path.
                    try (DataInputStream in =
                                 new DataInputStream(detailConn.getInputStream())) {
                        Log.i(TAG, "remoteSaveOrder() detail response: "
                                + IOUtils.toString(in, "UTF-8"));
                    }
                } finally {
                    detailConn.disconnect();
                }

                // The header is posted again with status "SENT" only after the detail POST went
                // through without an exception.
                URL finalUrl = buildUrlHeader_InsertOrder(order, "SENT");
                String finalResponse = httpHeader.makeServiceCall(finalUrl.toString());
                Log.i(TAG, "remoteSaveOrder() final header response: " + finalResponse);

                if (finalResponse != null && finalResponse.contains("ok")) {
                    // A successful send is recorded with the user, location, order number and
                    // amount through LogManager.
                    LogManager.log(
                            OrderActivity.this,
                            "ordering",
                            "userid:" + AppState.global_user_id
                                    + " loc:" + AppState.global_location
                                    + " name:" + AppState.global_user_name
                                    + " order#: " + order.getOrh_no()
                                    + " amount: " + StringUtils.formatDecimal(order.getOrh_totalamount()),
                            LogTarget.BOTH
                    );

                    success = true;
                }

            } catch (Exception e) {
                Log.e(TAG, "remoteSaveOrder() exception", e);
                errorMessage = e.getMessage();
            }

            // Final copies let the UI lambda capture the outcome.
            boolean finalSuccess = success;
            String finalError = errorMessage;

            runOnUiThread(() -> {
                hideProgress();

                if (finalSuccess) {
                    // Marks the order as sent and stores that locally, so later sends and customer
                    // changes are refused.
                    cbOrh_dp.setChecked(true);
                    Order order = buildOrderFromUi();
                    executor.execute(() -> {
                        saveOrder(order);
                        runOnUiThread(() -> fillDisplay(order));
                    });

                    new AlertDialog.Builder(OrderActivity.this)
                            .setMessage(getString(R.string.string_order_sent_successfully))
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                            .show();

                    SoundUtils.ringtone(OrderActivity.this);
                } else {
                    SoundUtils.ringtoneError(OrderActivity.this);

                    new AlertDialog.Builder(OrderActivity.this)
                            .setTitle(getString(R.string.string_confirm))
                            .setMessage(finalError != null
                                    ? finalError
                                    : "Order send failed. Please try again.")
                            .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                            .show();
                }
            });
        });
    }

    /**
     * Asks the server for the order's status. A null or empty response gives NETWORK_ERROR; an
     * empty JSON array or any exception gives ERROR. Otherwise the first element's orh_status is
     * upper-cased and matched: "printed" gives PRINTED, and "closed" gives CLOSED, which is tested
     * first and so wins when both words appear. Any other value, a missing one included, gives OK.
     */
    private RemoteOrderStatus checkRemoteOrderStatusInternal(int orderNo) {
        try {
            URL url = new URL(
                    AppConfig.WEBSERVER_URL
                            + "checkOrderStatus.php?location=1&userid="
                            + URLEncoder.encode(AppState.global_user_id, "UTF-8")
                            + "&orderno=" + orderNo
            );

            Log.i(TAG, "checkRemoteOrderStatusInternal() url: " + url);

            HttpHandler httpHandler = new HttpHandler();
            String result = httpHandler.makeServiceCall(url.toString());

            if (result == null || result.isEmpty()) {
                return RemoteOrderStatus.NETWORK_ERROR;
            }

            JSONArray array = new JSONArray(result);
            if (array.length() == 0) {
                return RemoteOrderStatus.ERROR;
            }

            JSONObject data = array.getJSONObject(0);
            String status = data.optString("orh_status", "").toUpperCase();

            Log.i(TAG, "checkRemoteOrderStatusInternal() status: " + status);

            if (status.contains("CLOSED")) {
                return RemoteOrderStatus.CLOSED;
            } else if (status.contains("PRINTED")) {
                return RemoteOrderStatus.PRINTED;
            }

            return RemoteOrderStatus.OK;

        } catch (Exception e) {
            Log.e(TAG, "checkRemoteOrderStatusInternal() exception", e);
            return RemoteOrderStatus.ERROR;
        }
    }

    /**
     * Shows a message for any status other than OK; CLOSED and PRINTED name themselves, for
     * example "This order has been CLOSED in the data center. Cannot continue.".
     */
    private void handleRemoteOrderStatusUi(RemoteOrderStatus status) {
        if (status == RemoteOrderStatus.OK) {
            return;
        }

        String message;
        switch (status) {
            case CLOSED:
            case PRINTED:
                message = "This order has been " + status
                        + " in the data center. Cannot continue.";
                break;
            case NETWORK_ERROR:
                message = "Network error. Please try again.";
                break;
            default:
                message = "Unable to verify order status.";
                break;
        }

        new AlertDialog.Builder(OrderActivity.this)
                .setTitle(getString(R.string.string_confirm))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Outcomes of the remote status check; only OK lets sendOrder go on to the confirmation
     * dialog.
     */
    public enum RemoteOrderStatus {
        OK,
        CLOSED,
        PRINTED,
        ERROR,
        NETWORK_ERROR
    }

    /**
     * Set by the format dialog in emailOrder: index 1 ("Text format") makes it true. It is reset
     * to false each time the dialog opens and read later on the executor by buildAttachmentText.
     */
    private boolean isTextFormat = false;
    /**
     * Requires a network connection, saves the order, then asks for the attachment format; "Order
     * format" is preselected, and Yes starts remoteEmailOrder.
     */
    public void emailOrder(View v) {
        if (!NetworkUtils.requireOnline(OrderActivity.this)) {
            return;
        }

        Order order = buildOrderFromUi();
        executor.execute(() -> {
            saveOrder(order);
            runOnUiThread(() -> fillDisplay(order));
        });

        String[] formats = {"Order format", "Text format"};
        isTextFormat = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
        builder.setTitle(getString(R.string.string_confirm));
        builder.setTitle(getString(R.string.string_email_order))
                .setCancelable(true)
                .setSingleChoiceItems(formats, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isTextFormat = (which == 1);
            }
        })
                .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        remoteEmailOrder();
                    }
                })
                .setNegativeButton(getString(R.string.string_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On the executor, loads the stored header and detail lines for the number in the form, builds
     * the attachment text, writes it to a file and opens the share chooser on the UI thread. A bad
     * number, a missing header, no lines or a failed write each show a message and stop.
     */
    public void remoteEmailOrder() {
        executor.execute(() -> {
            int orderNo;
            try {
                orderNo = Integer.parseInt(etOrh_no.getText().toString());
            } catch (NumberFormatException e) {
                runOnUiThread(() ->
                        Toast.makeText(this, "Invalid order number", Toast.LENGTH_SHORT).show()
                );
                return;
            }

            Order order;
            List<OrderDetail> details;

            try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                OrderDao orderDao = new OrderDao(db);
                OrderDetailDao detailDao = new OrderDetailDao(db);

                order = orderDao.getOrder(orderNo);
                details = detailDao.getOrderDetails(orderNo, "", OrderDetailDao.ORDERDETAIL_SEARCH_BY_NO, 0);
            }

            // An order without detail lines is not emailed, since the attachment would have no
            // lines.
            if (order == null || details == null || details.isEmpty()) {
                runOnUiThread(() ->
                        Toast.makeText(this, "No order data found", Toast.LENGTH_SHORT).show()
                );
                return;
            }

            String csv = buildAttachmentText(order, details);

            Uri file = writeAttachmentFile(order, orderNo, csv);
            if (file == null) {
                runOnUiThread(() ->
                        Toast.makeText(this, "File write error", Toast.LENGTH_SHORT).show()
                );
                return;
            }

            runOnUiThread(() -> sendEmailIntent(order, file));
        });
    }

    /**
     * Offers the attachment through the system chooser with a subject such as "Order #1042"; the
     * read grant lets the receiving app open the content Uri.
     */
    private void sendEmailIntent(Order order, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Order #" + order.getOrh_no());
        intent.putExtra(Intent.EXTRA_TEXT, "Please find attached order details.");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * Builds the attachment in one of two layouts. Text format starts with one header line joined
     * by " | ", then one line per detail, for example "A1, Widget, 2 EA, 5.00, $10.00". Order
     * format writes only detail lines, for example "A1, 2, C100, U7, EA, EA, <location>, <ship
     * date>".
     */
    private String buildAttachmentText(Order order, List<OrderDetail> details) {
        StringBuilder sb = new StringBuilder();

        if (isTextFormat) {
            sb.append(order.getOrh_custno()).append(" | ")
                    .append(order.getOrh_custname()).append(" | ")
                    .append(order.getOrh_shipdate()).append(" | ")
                    .append(AppState.global_user_id).append(" | ")
                    .append(AppState.global_location).append("\n");
        }

        for (OrderDetail d : details) {
            if (isTextFormat) {
                sb.append(d.getOrd_item()).append(", ")
                        .append(d.getOrd_desc1()).append(", ")
                        .append(d.getOrd_qty()).append(" EA, ")
                        .append(String.format("%.2f", d.getOrd_price())).append(", ")
                        .append(String.format("$%.2f", d.getOrd_extendprice())).append("\n");
            } else {
                sb.append(d.getOrd_item()).append(", ")
                        .append(d.getOrd_qty()).append(", ")
                        .append(order.getOrh_custno()).append(", ")
                        .append(AppState.global_user_id).append(", EA, EA, ")
                        .append(AppState.global_location).append(", ")
                        .append(order.getOrh_shipdate()).append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Writes the text to a document named "Order-<userid>-<number>.txt", for example
     * "Order-U7-1042.txt", through MediaHelper and the content resolver. finalizeFile runs only
     * after the writer is closed. Any exception is logged and gives null.
     */
    private Uri writeAttachmentFile(Order order, int orderNo, String data) {
        String fileName = "Order-" + order.getOrh_userid() + "-" + orderNo + ".txt";

        try {
            Uri uri = MediaHelper.createMediaUri(
                    this,
                    fileName,
                    MediaHelper.MediaType.DOCUMENT
            );

            // Both streams close at the end of this block, so the data is fully written before the
            // file is finalized.
            try (OutputStream out = getContentResolver().openOutputStream(uri);
                 PrintWriter writer = new PrintWriter(new OutputStreamWriter(out))) {

                writer.write(data);
                writer.flush();
            }

            MediaHelper.finalizeFile(this, uri);
            Log.i(TAG, "writeAttachmentFile() File written: " + fileName);

            return uri;

        } catch (Exception e) {
            Log.e(TAG, "writeAttachmentFile() File write error", e);
            return null;
        }
    }

    /**
     * Addresses the mail to AppState.global_email, with the order, customer and user in the
     * subject and the ship-to address and comments in the body. The file is shared through the
     * FileProvider whose authority is the package name plus ".provider". If no app can take the
     * intent, a message is shown.
     */
    private void sendEmailIntent(Order order, File file) {
        String emailAddr = AppState.global_email;
        String subject = "Order#: " + order.getOrh_no() +
                "; Cust#: " + order.getOrh_custno() + " " + order.getOrh_custname() +
                "; " + AppState.global_user_id;

        String body = "Ship Address:\n" +
                order.getOrh_shipaddr1() + " " + order.getOrh_shipaddr2() + "\n" +
                order.getOrh_shipcity() + ", " + order.getOrh_shipstate() + " " + order.getOrh_shipzip() + "\n\n" +
                "Comments:\n" + order.getOrh_comments();

        Uri uri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                file
        );

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(intent, "Send mail…"));
            // The send is recorded locally only after the chooser opens without an exception.
            LogManager.log(OrderActivity.this, "ordermaild", "order#: " + order.getOrh_no(), LogTarget.LOCAL);
        } catch (Exception e) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label is red only for "NEW" and black for every other text.
     */
    private void setTvStatus(String str) {
        tvStatus.setText(str);

        if (str.equals("NEW")) {
            tvStatus.setTextColor(Color.RED);
        } else {
            tvStatus.setTextColor(Color.BLACK);
        }
    }

    /**
     * Blanks the order fields; location and user id are taken from AppState and the total shows a
     * formatted zero.
     */
    private void clearDisplay() {
        etOrh_no.setText("");
        etOrh_location.setText(AppState.global_location);
        etOrh_userid.setText(AppState.global_user_id);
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
        etOrh_totalamount.setText(StringUtils.formatCurrency(0F));
        etOrh_comments.setText("");
        etOrh_status.setText("");
        cbOrh_dp.setChecked(false);
        etOrh_salescode.setText("");
        etOrh_updatedtime.setText("");
    }

    /**
     * Copies a stored or built order into the form; null is ignored.
     */
    private void fillDisplay(Order order)
    {
        if(order != null) {
            etOrh_no.setText(StringUtils.safe(String.valueOf(order.getOrh_no())));
            etOrh_location.setText(StringUtils.safe(order.getOrh_location()));
            etOrh_userid.setText(StringUtils.safe(order.getOrh_userid()));

            tbOrh_type.setChecked(order.getOrh_type().equals("RMA"));
            // Set here directly because the toggle's listener fires only when the checked state
            // changes, so an unchanged toggle would leave the global type as it was.
            AppState.global_order_type = !tbOrh_type.isChecked() ? "Order" : "RMA";

            etOrh_custno.setText(StringUtils.safe(order.getOrh_custno()));
            etOrh_custname.setText(StringUtils.safe(order.getOrh_custname()));
            etOrh_date.setText(DateUtils.formatDate(order.getOrh_date()));
            etOrh_shipdate.setText(DateUtils.formatDate(order.getOrh_shipdate()));
            etOrh_shipaddr1.setText(StringUtils.safe(order.getOrh_shipaddr1()));
            etOrh_shipaddr2.setText(StringUtils.safe(order.getOrh_shipaddr2()));
            etOrh_shipcity.setText(StringUtils.safe(order.getOrh_shipcity()));
            etOrh_shipstate.setText(StringUtils.safe(order.getOrh_shipstate()));
            etOrh_shipzip.setText(StringUtils.safe(order.getOrh_shipzip()));
            etOrh_totalamount.setText(StringUtils.formatCurrency(order.getOrh_totalamount()));
            etOrh_comments.setText(StringUtils.safe(order.getOrh_comments()));
            etOrh_status.setText(StringUtils.safe(order.getOrh_status()));
            cbOrh_dp.setChecked(order.isOrh_dp());
            etOrh_salescode.setText(StringUtils.safe(order.getOrh_salescode()));
            etOrh_updatedtime.setText(DateUtils.formatDateTime(order.getOrh_updatedtime()));

            // Refreshes the remark line, so every repaint also refreshes the line count.
            showTvRemark("");
        }
    }

    /**
     * Fills the customer number and name and overwrites all ship-to fields with the customer's
     * address; null is ignored.
     */
    private void fillCustDisplay(Cust cust)
    {
        if(cust != null) {
            etOrh_custno.setText(StringUtils.safe(cust.getCuc_no()));
            etOrh_custname.setText(StringUtils.safe(cust.getCuc_name()));
            etOrh_shipaddr1.setText(StringUtils.safe(cust.getCuc_addr1()));
            etOrh_shipaddr2.setText(StringUtils.safe(cust.getCuc_addr2()));
            etOrh_shipcity.setText(StringUtils.safe(cust.getCuc_city()));
            etOrh_shipstate.setText(StringUtils.safe(cust.getCuc_state()));
            etOrh_shipzip.setText(StringUtils.safe(cust.getCuc_zip()));
        }
    }

    /**
     * Looks the customer up again from the number in the form and dials the stored phone number if
     * there is one.
     */
    public void callCustPhone(View v) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
            CustDao custDao = new CustDao(db);
            Cust cust = custDao.getCust(etOrh_custno.getText().toString(),
                    AppState.global_location);

            if(cust != null && cust.getCuc_phone() != null) {
                IntentUtils.callPhone(
                        this,
                        cust.getCuc_phone().toString()
                );
            }
        }
    }

    /**
     * Receives the customer picked in FindActivity.
     */
    private ActivityResultLauncher<Intent> findCustomerLauncher;

    {
        findCustomerLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if(result.getResultCode() == Activity.RESULT_OK)
                            {
                                Intent data = result.getData();
                                if(data == null) return;

                                // A sent order keeps its customer; the user must clear the Sent
                                // box first.
                                if(!cbOrh_dp.isChecked())
                                {
                                    String custNo = data.getStringExtra("result");
                                    if (custNo != null && !custNo.isEmpty()) {
                                        try (AppDatabaseHelper db = new AppDatabaseHelper(OrderActivity.this)) {
                                            CustDao custDao = new CustDao(db);
                                            Cust cust = custDao.getCust(custNo, AppState.global_location);
                                            fillCustDisplay(cust);
                                            if(cust != null)
                                            {
                                                String cuc_comments = cust.getCuc_comments();
                                                if(cuc_comments != null)
                                                {
                                                    // The match is case-sensitive: a customer whose
                                                    // comments contain "inactive" gets an error tone and
                                                    // the order comments are replaced with "inactive
                                                    // account".
                                                    if(cuc_comments.contains("inactive"))
                                                    {
                                                        SoundUtils.ringtoneError(OrderActivity.this);
                                                        etOrh_comments.setText("inactive account");
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                                else
                                {
                                    Toast.makeText(OrderActivity.this, "Order is already sent. Uncheck 'Sent' checkbox!", Toast.LENGTH_LONG).show();

                                }
                            }
                        });
    }

    /**
     * Only user types "A" and "S" may search customers; the current customer number goes along as
     * the starting value.
     */
    public void searchCust(View v) {
        if("A".equals(AppState.global_user_type)
                || "S".equals(AppState.global_user_type))
        {
            Intent intent = new Intent(this, FindActivity.class);
            intent.putExtra("title", "CustFromOrder");
            intent.putExtra("cuc_no", etOrh_custno.getText().toString());

            findCustomerLauncher.launch(intent);
        }
        else
        {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a date picker on today's date and writes the chosen date into the order date field.
     */
    private void showOrderDatePicker() {
        Calendar c = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    Calendar selected = Calendar.getInstance();
                    // Calendar and DatePickerDialog both count months from 0, so the month is
                    // passed on unchanged.
                    selected.set(year, month, day);

                    etOrh_date.setText(
                            DateUtils.formatDate(selected));
                    KeyboardUtils.hideKeyboard(this, etOrh_date);
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );

        dialog.show();
    }

    /**
     * Same as showOrderDatePicker, but for the ship date field.
     */
    private void showShipDatePicker() {
        Calendar c = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    Calendar selected = Calendar.getInstance();
                    selected.set(year, month, day);

                    etOrh_shipdate.setText(
                            DateUtils.formatDate(selected));
                    KeyboardUtils.hideKeyboard(this, etOrh_shipdate);
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );

        dialog.show();
    }

    /**
     * Runs the "AR_HISTORY" report for the customer number in the form and the current location
     * with detail "1", passing the customer name as the last argument.
     */
    public void statement(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("custno", etOrh_custno.getText().toString());
        params.put("location", AppState.global_location);
        params.put("detail", "1");

        ReportExecutor.execute(
                OrderActivity.this,
                "AR_HISTORY",
                params,
                etOrh_custname.getText().toString()
        );
    }
}
