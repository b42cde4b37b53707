/*
 * Pulls sales data from a web server into the local SQLite database and mirrors remote file
 * directories onto device storage, showing progress in a dialog. onCreate reads the "title" extra
 * to choose a mode, refreshes the user row on a worker thread, and then either returns a result or
 * starts autoSync. autoSync is a phase machine (0 sections, 1 categories, 2 items, 3 salesmen and
 * customers, 4 documents, 5 item images, 6 finish). Each checked phase starts a worker thread
 * that, when syncPhase is above -1, dismisses its dialog, increments syncPhase and re-enters
 * autoSync on the UI thread; unchecked phases are skipped at once. The workers share instance
 * fields (counters, current file values, progressBarStatus) with runnables posted through
 * progressBarbHandler. The static helpers for user, order number, salesman, counts and tables run
 * entirely on the thread that calls them.
 */
package com.valmeno.salesdroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Category;
import com.valmeno.salesdroid.models.Cust;
import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.OrderNo;
import com.valmeno.salesdroid.models.Salesman;
import com.valmeno.salesdroid.models.Section;
import com.valmeno.salesdroid.models.User;
import com.valmeno.salesdroid.utils.HttpHandler;
import com.valmeno.salesdroid.utils.Network;
import com.valmeno.salesdroid.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncActivity extends AppCompatActivity {
    private static final String TAG = "SyncActivity";
    private CheckBox cb_category;
    private CheckBox cb_cust;
    private CheckBox cb_doc;
    private CheckBox cb_item;
    private CheckBox cb_pic;
    private CheckBox cb_section;
    /**
     * Opened in onCreate and used from the worker threads of the section, category, item and
     * customer steps for their lookups and upserts.
     */
    private MySQLiteHelper helper;
    /**
     * Each sync step replaces this with a new dialog; worker threads change it only through
     * runnables posted to progressBarbHandler, apart from the final dismiss.
     */
    public ProgressDialog progressBar;
    private ScrollView sv;
    private TextView tvRemark;
    /**
     * -1 means no autoSync chain is running; 0 to 6 name the current phase. Worker threads check
     * it after finishing, and only continue the chain while it is above -1.
     */
    public int syncPhase = -1;
    /**
     * Set to 0 for usersync, fullsync and docsync and to 1 for quicksync and itemsync; phase 6
     * puts it back to 1.
     */
    public final AtomicInteger syncType = new AtomicInteger(1);
    private Context context = this;
    /**
     * Name of the file being checked, written by the copy loop and read when the posted progress
     * runnable runs.
     */
    public String imgFile = "";
    /**
     * Written by worker threads and read by posted runnables when they run, so the dialog shows
     * whatever value the field holds at that moment rather than the value at post time.
     */
    public int progressBarStatus = 0;
    /**
     * Built with the no-argument constructor during field setup, so it binds to the looper of the
     * thread that creates the activity, the main thread, and its posted runnables can touch the
     * dialog.
     */
    public Handler progressBarbHandler = new Handler();
    public int progress_bar_type = 0;
    /**
     * newCount and updateCount count inserts and updates in the table steps; skipCount,
     * successCount and failCount count file outcomes and skipped rows.
     */
    private int newCount = 0;
    private int updateCount = 0;
    private int errorCount = 0;
    private int skipCount = 0;
    private int successCount = 0;
    private int failCount = 0;
    /**
     * Holds the server-side count for table steps and the remote list size for file steps; it
     * sizes the progress bar and its final position.
     */
    private int recordCount = 0;
    private int remoteCount = 0;
    public String title = "";
    public String remotePath = "";
    public String localPath = "";
    /**
     * The four source and target values describe the current file only; each loop pass resets them
     * before reading, and the progress runnable formats them.
     */
    public long sourceFileLength = 0;
    public long sourceFileDate = 0;
    public long targetFileLength = 0;
    public long targetFileDate = 0;
    /**
     * Prefix for log entries; each mode sets a value ending in a space, and phase 6 restores the
     * default.
     */
    private String syncName = "sync";
    /**
     * prevTime and elapsedTime measure one step in milliseconds; the dialogs show elapsedTime in
     * whole minutes, so 119,999 ms shows as 1 min.
     */
    private long prevTime = 0;
    private long elapsedTime = 0;
    private long prevtime_tot = 0;
    private long duration_tot = 0;
    /**
     * Built up by setLog during a chain and written to tvRemark in phase 6, then cleared.
     */
    private String logMsg = "";
    private boolean keep = true;
    /**
     * 1,048,576 bytes, passed to the FTP clients as their buffer size.
     */
    final int bufsize = 1024 * 1024;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

        // A MySQLiteHelper bound to this activity; the static helpers below open their own from
        // the Context they are given.
        helper = new MySQLiteHelper(this);

        cb_section = findViewById(R.id.checkBox_section);
        cb_category = findViewById(R.id.checkBox_category);
        cb_item = findViewById(R.id.checkBox_item);
        cb_cust = findViewById(R.id.checkBox_cust);
        cb_doc = findViewById(R.id.checkBox_doc);
        cb_pic = findViewById(R.id.checkBox_pic);

        tvRemark = findViewById(R.id.tvRemark);
        sv = findViewById(R.id.scrollView1);

        // With no extras or no "title", no sync starts and the screen waits for its buttons.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("title") != null) {
            title = extras.getString("title");
            logMsg = "";
            // A title that matches no case also starts nothing. Every case first refreshes the
            // user through remoteSyncUserInBackground, so global_userid and global_location are
            // current before any phase builds its URLs.
            switch (title) {
                // usersync refreshes only the user, salesmen and order number, then returns
                // RESULT_OK when that finishes.
                case "usersync":
                    syncName = "usersync ";
                    syncType.set(0);
                    remoteSyncUserInBackground(false);
                    break;
                // fullsync and quicksync keep whatever checkbox states the layout starts with;
                // they differ only in the syncType value.
                case "fullsync":
                    syncName = "fullsync ";
                    syncType.set(0);
                    remoteSyncUserInBackground(true);
                    break;
                case "quicksync":
                    syncName = "quicksync ";
                    syncType.set(1);
                    remoteSyncUserInBackground(true);
                    break;
                case "itemsync":
                    syncName = "itemsync ";
                    syncType.set(1);
                    // Item sync runs phases 0 to 2 only; phases 3, 4 and 5 fall through because
                    // their boxes are cleared here, before the background user sync calls
                    // autoSync.
                    cb_section.setChecked(true);
                    cb_category.setChecked(true);
                    cb_item.setChecked(true);
                    cb_cust.setChecked(false);
                    cb_doc.setChecked(false);
                    cb_pic.setChecked(false);
                    remoteSyncUserInBackground(true);
                    break;
                case "docsync":
                    syncName = "docsync ";
                    syncType.set(0);
                    // Document sync keeps sections (phase 0) and documents (phase 4) and skips
                    // every other phase.
                    cb_section.setChecked(true);
                    cb_category.setChecked(false);
                    cb_item.setChecked(false);
                    cb_cust.setChecked(false);
                    cb_doc.setChecked(true);
                    cb_pic.setChecked(false);
                    remoteSyncUserInBackground(true);
                    break;
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The check covers both the intent the activity was started with and the new one. A
        // missing "keep" key reads as false and closes the activity.
        if (getIntent().getExtras() == null || intent.getExtras() == null) {
            return;
        }
        // getBoolean with a missing key returns false, so any intent with extras but no "keep"
        // entry closes the screen.
        keep = intent.getExtras().getBoolean("keep");
        if (!keep) {
            finish();
        }
    }

    /**
     * The parameter shadows the field, so this.logMsg is the running on-screen log, while the
     * remote copy receives only this one entry. It is called from worker threads as well as the UI
     * thread.
     */
    public void setLog(String logName, String logMsg) {
        this.logMsg = this.logMsg + " \n" + logName + " " + logMsg;
        MySQLiteHelper.writeRemoteLogInBackground(context, logName, logMsg);
    }

    /**
     * Used as a button handler and also called directly after usersync; the returned intent
     * carries no data, only RESULT_OK.
     */
    public void returnResult(View view) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Resetting syncPhase to -1 means the next autoSync starts again at phase 0.
     */
    public void clearSetup(View view) {
        syncPhase = -1;
        logMsg = "";
        tvRemark.setText("");
        cb_section.setChecked(false);
        cb_category.setChecked(false);
        cb_item.setChecked(false);
        cb_cust.setChecked(false);
        cb_doc.setChecked(false);
        cb_pic.setChecked(false);
    }

    /**
     * Like clearSetup but checks all six boxes, so a following autoSync runs every phase.
     */
    public void selectAll(View view) {
        syncPhase = -1;
        logMsg = "";
        tvRemark.setText("");
        cb_section.setChecked(true);
        cb_category.setChecked(true);
        cb_item.setChecked(true);
        cb_cust.setChecked(true);
        cb_doc.setChecked(true);
        cb_pic.setChecked(true);
    }

    /**
     * Unchecked phases recurse straight into the next phase; checked phases start a step and
     * return, and that step's worker re-enters here later. Example with only items and documents
     * checked: -1 becomes 0, 0 and 1 skip, 2 starts the item thread; it later raises syncPhase to
     * 3, which skips, 4 starts the document copy, and when that finishes 5 skips and 6 ends the
     * chain.
     */
    public void autoSync(View view) {
        this.prevtime_tot = System.currentTimeMillis();
        // The increment turns -1 into 0, so a fresh chain always begins with sections; a value
        // already at 0 or above is a re-entry from a finished step.
        if (this.syncPhase == -1) {
            this.syncPhase++;
        }
        switch (this.syncPhase) {
            case 0:
                if (cb_section.isChecked()) {
                    remoteSyncSection(context, true);
                } else {
                    this.syncPhase++;
                    autoSync(view);
                }
                break;
            case 1:
                if (cb_category.isChecked()) {
                    remoteSyncCategory(context, true);
                } else {
                    this.syncPhase++;
                    autoSync(view);
                }
                break;
            case 2:
                if (cb_item.isChecked()) {
                    remoteSyncItem(context, true);
                } else {
                    this.syncPhase++;
                    autoSync(view);
                }
                break;
            case 3:
                if (cb_cust.isChecked()) {
                    // This static call runs to completion on the calling thread, so salesmen are
                    // stored before the customer step opens its dialog and starts its worker.
                    SyncActivity.remoteSyncSalesman(context);
                    remoteSyncCust(context, true);
                } else {
                    this.syncPhase++;
                    autoSync(view);
                }
                break;
            case 4:
                if (cb_doc.isChecked()) {
                    remoteSyncDoc(context);
                } else {
                    this.syncPhase++;
                    autoSync(view);
                }
                break;
            case 5:
                if (cb_pic.isChecked()) {
                    remoteSyncItemImage(context);
                } else {
                    this.syncPhase++;
                    try {
                        autoSync(view);
                    } catch (Throwable e) {
                        throw e;

                    }
                }
                break;
            case 6:
                // prevtime_tot is set at the start of every call, including this final one.
                this.duration_tot = System.currentTimeMillis() - this.prevtime_tot;
                // The database status is appended to logMsg through setLog before logMsg is shown
                // and cleared.
                setLog("dbstatus", MySQLiteHelper.getDbStatus(context));
                tvRemark.setText(logMsg);
                logMsg = "";
                // Back to -1 so that any later step runs alone without chaining, and so a new
                // autoSync starts at phase 0.
                this.syncPhase = -1;
                syncType.set(1);
                syncName = "sync ";
                // Closing the screen ends the chain; a caller waiting on a result receives none
                // set here.
                finish();
                break;
        }
    }

    /**
     * Pulls the current user's row from st_user and upserts it locally, then refreshes the global
     * variables. Only after that does it sync the order number and salesmen, because those URLs
     * read global_userid and global_location. Everything here runs on the calling thread. onCreate
     * runs it on a worker thread before any sync step starts.
     */
    public static void remoteSyncUser(Context context, boolean manual) {

        Log.i(TAG, "remoteSyncUser(). entering: " + MySQLiteHelper.global_userid);
        MySQLiteHelper helper = new MySQLiteHelper(context);

        URL getUserUrl = null;
        try {
            // The filter picks the st_user row whose stu_userid equals the current global_userid.
            getUserUrl = new URL(MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/st_user?transform=1&filter=stu_userid,eq," + MySQLiteHelper.global_userid);
        } catch (MalformedURLException e) {
            Log.e(TAG, "remoteSyncUser(). URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }


        HttpHandler sh = new HttpHandler();

        // Making a request to url and getting response
        Log.i(TAG, "remoteSyncUser(). url: " + getUserUrl);
        String getUserJsonStr = sh.makeServiceCall("" + getUserUrl);

        Log.i(TAG, "remoteSyncUser(). Response from url: " + getUserJsonStr);
        if (getUserJsonStr != null) {
            try {
                JSONObject getUserJsonObj = new JSONObject(getUserJsonStr);
                JSONArray jsonArray = getUserJsonObj.getJSONArray("st_user");
                // Only the first returned row is used; an empty array makes get(0) throw
                // JSONException, which is caught, so the local user row is left unchanged.
                JSONObject json = (JSONObject) jsonArray.get(0);
                User sourceUser = helper.getUser(json.getString("stu_userid").trim());

                Log.i(TAG, json.getString("stu_userid"));
                // Name, phone and username are cut to 20, 15 and 30 characters; a 25-character
                // name keeps its first 20. JSON nulls become "" for password, comments and
                // customer number, "3" for price code, "1" for location and "C" for user type.
                User remoteUser = new User(json.getString("stu_userid"),
                        json.isNull("stu_password") ? "" : json.getString("stu_password"),
                        json.getString("stu_salescode"),
                        json.getString("stu_salesname").substring(0, json.getString("stu_salesname").length() < 20 ? json.getString("stu_salesname").length() : 20),
                        json.getString("stu_phone").substring(0, json.getString("stu_phone").length() < 15 ? json.getString("stu_phone").length() : 15),
                        json.getString("stu_region"),
                        json.getString("stu_email"),
                        json.isNull("stu_pricecode") ? "3" : json.getString("stu_pricecode"),
                        json.isNull("stu_comments") ? "" : json.getString("stu_comments"),
                        json.isNull("stu_location") ? "1" : json.getString("stu_location"),
                        json.isNull("stu_custno") ? "" : json.getString("stu_custno"),
                        json.getString("stu_username").substring(0, json.getString("stu_username").length() < 30 ? json.getString("stu_username").length() : 30),
                        json.getString("stu_confirmemail"),
                        json.isNull("stu_usertype") ? "C" : json.getString("stu_usertype"));

                // A missing local row, or one with an empty user id, is inserted and flags a
                // restart; an existing row is overwritten, and a restart is flagged only when the
                // returned id differs from global_userid.
                if (sourceUser == null || sourceUser.getStu_userid().equals("")) {
                    helper.addUser(remoteUser);
                    MySQLiteHelper.global_restart_required = true;
                } else {
                    helper.updateUser(remoteUser);
                    if (!MySQLiteHelper.global_userid.equals(json.getString("stu_userid"))) {
                        MySQLiteHelper.global_restart_required = true;
                    }
                }


                Log.i(TAG, "remoteSyncUser(). " + helper.getUser(json.getString("stu_userid")).toString());
            } catch (final JSONException e) {
                e.printStackTrace();
            }


            Log.i(TAG, "remoteSyncUser(). httpGetUser ");
        }
        // Runs even when the request or parsing failed, so the globals are reloaded from whatever
        // the local user table now holds before the next two calls use them.
        helper.initGlobalVariables();

        remoteSyncOrderNo(context);

        // Salesmen for the location are fetched through the generic table routine, which keys them
        // by sales code and location.
        String userUrl = MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/ar_salesman?transform=1&filter=ars_location,eq," + MySQLiteHelper.global_location;
        remoteSyncTable(context, "ar_salesman", userUrl, "ar_salesman");

    }


    /**
     * Sends the larger of the two local last-order numbers to the server, then stores the server's
     * or_number row locally. Returns that row's orn_last_no, or -1 when there is no response, no
     * row or a parse error.
     */
    public static int remoteSyncOrderNo(Context context) {
        int result = -1;
        MySQLiteHelper helper = new MySQLiteHelper(context);

        int lastOrderNoFromOrHeader = helper.getLastOrderNoFromOrHeader();
        Log.i(TAG, "remoteSyncOrderNo(). lastOrderNoFromOrHeader: " + lastOrderNoFromOrHeader);
        int lastOrderNoFromOrNumber = helper.getOrderNoFromOrNumber();
        Log.i(TAG, "remoteSyncOrderNo(). lastOrderNoFromOrNumber: " + lastOrderNoFromOrNumber);
        // Example: headers say 120 and or_number says 115, so 120 is chosen, written to the local
        // or_number row and sent. With 115 and 130, 130 is sent and the local row is left as it
        // is.
        int biggerNumber = Math.max(lastOrderNoFromOrHeader, lastOrderNoFromOrNumber);
        Log.i(TAG, "remoteSyncOrderNo(). biggerNumber: " + biggerNumber);

        if (biggerNumber == lastOrderNoFromOrHeader) {
            OrderNo orderNo = new OrderNo(MySQLiteHelper.global_userid, biggerNumber);
            helper.updateOrderNo(orderNo);
        }

        URL updateOrderNoUrl = null;
        try {
            // The location parameter is always 1 here, while the user id and number come from the
            // globals and the comparison above.
            updateOrderNoUrl = new URL(MySQLiteHelper.WEBSERVER_URL + "updateLastOrderNo.php?location=1&userid=" + MySQLiteHelper.global_userid + "&lastlocalorderno=" + biggerNumber);
            Log.i(TAG, "remoteSyncOrderNo(). updateOrderNoUrl: " + updateOrderNoUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "remoteSyncOrderNo(). URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }

        HttpHandler sh = new HttpHandler();

        // Making a request to url and getting response
        String updateOrderNoJsonStr = sh.makeServiceCall("" + updateOrderNoUrl);
        Log.i(TAG, "remoteSyncOrderNo(). Response from updateOrderNoUrl - updateOrderNoJsonStr: " + updateOrderNoJsonStr);

        // A new handler is used for the second request, which reads back the or_number row after
        // the server has been told the local number.
        sh = new HttpHandler();
        // Making a request to url and getting response
        URL getOrderNoUrl = null;
        try {
            getOrderNoUrl = new URL(MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/or_number?transform=1&filter=orn_userid,eq," + MySQLiteHelper.global_userid);
            Log.i(TAG, "remoteSyncOrderNo(). getOrderNoUrl: " + getOrderNoUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "remoteSyncOrderNo(). URL Connection Error: getOrderNoUrl - " + MySQLiteHelper.WEBSERVER_URL, e);
        }
        String getOrderNoJsonStr = sh.makeServiceCall("" + getOrderNoUrl);
        Log.i(TAG, "Response from getOrderNoUrl - getOrderNoJson:" + getOrderNoJsonStr);

        if (getOrderNoJsonStr != null) {
            try {
                JSONObject getOrderNoJsonObj = new JSONObject(getOrderNoJsonStr);
                Log.i(TAG, "remoteSyncOrderNo(). getOrderNoJsonObj: " + getOrderNoJsonObj.toString());
                JSONArray jsonArray = getOrderNoJsonObj.getJSONArray("or_number");
                Log.i(TAG, "remoteSyncOrderNo(). getOrderNoJsonObj columns: " + jsonArray.toString());
                if (jsonArray.length() > 0) {
                    JSONObject json = (JSONObject) jsonArray.get(0);
                    OrderNo sourceOrderNo = helper.getOrderNo(json.getString("orn_userid").trim());

                    // getString yields the text "null" for a JSON null, so a missing last number
                    // is stored as 100; otherwise the value is read as an int.
                    OrderNo remoteOrderNo = new OrderNo(json.getString("orn_userid"), json.getString("orn_last_no").equals("null") ? 100 : json.getInt("orn_last_no"));
                    Log.i(TAG, "remoteSyncOrderNo(). remoteOrderNo.toString(): " + remoteOrderNo.toString());
                    // As with users, a missing row or one with an empty user id is inserted rather
                    // than updated.
                    if (sourceOrderNo == null || sourceOrderNo.getOrn_userid().equals("")) {
                        helper.addOrderNo(remoteOrderNo);
                        Log.i(TAG, "remoteSyncOrderNo(). helper.addOrderNo done");
                    } else {
                        helper.updateOrderNo(remoteOrderNo);
                        Log.i(TAG, "remoteSyncOrderNo(). helper.updateOrderNo done");
                    }
                    result = remoteOrderNo.getOrn_last_no();
                } else {
                    result = -1;
                }


            } catch (final JSONException e) {
                // The error is only logged; because result is set only after the row is written, a
                // failure here returns -1.
                Log.e(TAG, "remoteSyncOrderNo(). " + e.getMessage());
            }
            Log.i(TAG, "remoteSyncOrderNo(). httpGetOrderNo - result:" + result);
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Fetches every salesman of the current location and upserts each one, keyed by sales code and
     * location. Runs on the calling thread; in phase 3 that is the UI thread.
     */
    public static void remoteSyncSalesman(Context context) {
        MySQLiteHelper helper = new MySQLiteHelper(context);

        URL getSalesmanUrl = null;
        try {
            getSalesmanUrl = new URL(MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/ar_salesman?transform=1&filter=ars_location,eq," + MySQLiteHelper.global_location);
        } catch (MalformedURLException e) {
            Log.e(TAG, "remoteSyncSalesman(). URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }


        HttpHandler sh = new HttpHandler();

        // Making a request to url and getting response
        Log.i(TAG, "remoteSyncSalesman(). url: " + getSalesmanUrl);
        String getSalesmanJsonStr = sh.makeServiceCall("" + getSalesmanUrl);

        Log.i(TAG, "remoteSyncSalesman(). Response from url: " + getSalesmanJsonStr);
        if (getSalesmanJsonStr != null) {

            try {
                JSONObject getSalesmanJsonObj = new JSONObject(getSalesmanJsonStr);

                JSONArray jsonArray = getSalesmanJsonObj.getJSONArray("ar_salesman");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    Salesman remoteSalesman = new Salesman(
                            json.getString("ars_salescode"),
                            json.getString("ars_salesname"),
                            json.isNull("ars_phone") ? "" : json.getString("ars_phone"),
                            json.getString("ars_location"));

                    Salesman sourceSalesman = helper.getSalesman(remoteSalesman.getArs_salescode(), remoteSalesman.getArs_location());
                    // A missing local row, or one with an empty sales code, is inserted; any other
                    // row is overwritten with the remote values.
                    if (sourceSalesman == null || sourceSalesman.getArs_salescode().equals("")) {
                        helper.addSalesman(remoteSalesman);
                        Log.i(TAG, "remoteSyncSalesman(). added " + remoteSalesman.getArs_salescode());
                    } else {
                        helper.updateSalesman(remoteSalesman);
                        Log.i(TAG, "remoteSyncSalesman(). updated " + remoteSalesman.getArs_salescode());
                    }
                }
            } catch (final JSONException e) {
                // A parse error stops the loop, so salesmen handled before the bad row stay saved
                // and later ones are not processed.
                e.printStackTrace();
            }


            Log.i(TAG, "remoteSyncSalesman(). httpGetSalesman ");
        }
    }

    /**
     * Mirroring is on, so local images that are no longer listed remotely are deleted.
     */
    public void remoteSyncItemImage(Context context) {

        String remotePathItemImage = MySQLiteHelper.REMOTE_HTTP_PIC_DIR;
        String localPathItemImage = MySQLiteHelper.sdCardPath(context);
        httpCopyFiles(context, "item image", remotePathItemImage, localPathItemImage, true);
    }

    /**
     * The same HTTP mirror copy as images, using the document directories.
     */
    public void remoteSyncDoc(Context context) {
        Log.i(TAG, "MySQLiteHelper.REMOTE_HTTP_DOC_DIR: " + MySQLiteHelper.REMOTE_HTTP_DOC_DIR);
        String remotePathDoc = MySQLiteHelper.REMOTE_HTTP_DOC_DIR;
        String localPathDoc = MySQLiteHelper.sdCardDocPath(context);
        httpCopyFiles(context, "doc", remotePathDoc, localPathDoc, true);
    }

    /**
     * Lists the remote directory over HTTP, optionally deletes local files that are not in the
     * list, and downloads each listed file that looks newer or differs in size. The dialog is
     * built here on the UI thread; the listing and downloads run on a new thread that reports
     * through progressBarbHandler.
     */
    public void httpCopyFiles(Context ctx, String title, final String remotePath, final String localPath, boolean ismirroring) {
        Log.i(TAG, "rPath: " + remotePath + " | lpath: " + localPath);
        // With no local path the method returns before any thread starts, so nothing raises
        // syncPhase and a running chain does not continue.
        if (localPath == null) {
            return;
        }
        // Stored in fields because the anonymous thread and the posted runnables read them through
        // SyncActivity.this.
        this.title = title;
        this.remotePath = remotePath;
        this.localPath = localPath;

        this.prevTime = System.currentTimeMillis();

        // Only the file counters are reset; newCount and updateCount keep their values from
        // earlier steps.
        skipCount = 0;
        successCount = 0;
        failCount = 0;

        // The dialog cannot be dismissed by touch or the back key while copying; the final posted
        // runnable makes it cancelable.
        progressBar = new ProgressDialog(ctx);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.setMessage("Downloading " + this.title);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.show();
        // A placeholder maximum of 1 until the list size is known and set by a posted runnable.
        progressBar.setMax(1);
        progressBar.setProgress(0);
        progressBarStatus = 0;

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                List sourceFiles = new ArrayList();
                String sourceFileName = "";

                File localFile;
                File[] localFiles = null;
                String[] localFileNames;

                int localFileCount = 0;
                int i;
                // 로컬파일을 가져와서 리스트를 생성한다.
                localFile = new File(SyncActivity.this.localPath);
                // When the directory does not exist, localFileCount stays 0, so the mirroring loop
                // below does not read the null array.
                if (localFile.exists()) {
                    localFiles = localFile.listFiles();
                    localFileCount = localFiles.length;
                }


                progressBarStatus = 0;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Downloading file list from " + MySQLiteHelper.WEBSERVER_URL + ".\n" + "local files count: " + Utils.dirFileCount(SyncActivity.this.localPath));
                    }
                });

                try {
                    // The short sleeps give the UI thread a chance to show the posted message
                    // before the blocking network call.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // A null result marks a failed listing, which is handled differently from an empty
                // one below.
                sourceFiles = Network.httpListFiles(SyncActivity.this.remotePath);
                if (sourceFiles != null && sourceFiles.size() > 0) {
                    Log.i(TAG, "sourceFiles[0]: " + sourceFiles.get(0).toString());
                } else {
                    Log.i(TAG, "sourceFiles is null");
                }
                // A failed listing is treated as an empty list for downloading, but listed stays
                // false so the mirroring step cannot delete every local file because of a network
                // error.
                boolean listed = sourceFiles != null;
                if (!listed) {
                    sourceFiles = new ArrayList();
                }

                // The remote entries are URLs; only their last path element is compared with local
                // names.
                String[] sourceFileBaseNames = new String[sourceFiles.size()];
                for (i = 0; i < sourceFiles.size(); i++) {
                    sourceFileBaseNames[i] = new File(sourceFiles.get(i).toString()).getName();
                }


                // Local files whose names are not in the remote list are deleted and each deletion
                // is logged. Example: local a.png and b.png with remote a.png deletes b.png.
                // Subdirectories are matched by name the same way.
                if (ismirroring && listed) {
                    for (i = localFileCount - 1; i >= 0; i--) {
                        localFileNames = sourceFileBaseNames;
                        if (!Arrays.asList(localFileNames).contains(localFiles[i].getName())) {
                            if (localFiles[i].delete()) {
                                MySQLiteHelper.addLocalLog(ctx, syncName, SyncActivity.this.title + " deleted " + localFiles[i].getName());
                            }
                        }
                    }
                }
                // recordCount is the number of remote entries, not the number that will be
                // downloaded; each one is checked in the loop.
                recordCount = sourceFiles.size();
                //5.디렉토리 동기화 - 리모트에서 추가된 레코드 전송
                progressBarStatus = 0;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("File list downloaded from " + MySQLiteHelper.REMOTE_FTP_IP + ".\n" + "local files count: " + Utils.dirFileCount(SyncActivity.this.localPath) + "\nremote files to download: " + recordCount);
                        progressBar.setMax(recordCount);
                        progressBar.setProgress(0);
                    }
                });

                try {
                    // Two seconds let the list summary stay on screen before per-file updates
                    // replace it.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                for (i = 0; i < recordCount; i++) {
                    // Measured at the start of each pass, so the final elapsed time leaves out the
                    // last file's work.
                    elapsedTime = System.currentTimeMillis() - prevTime;
                    String initialSourceFileName = sourceFiles.get(i).toString(); // 원본 파일의 URL

                    // The last path segment of the URL becomes the local file name, for example
                    // ".../pics/abc.png" becomes abc.png.
                    sourceFileName = Uri.parse(initialSourceFileName).getLastPathSegment(); // 원본 파일의 이름 (예: abc.png)
                    Log.i(TAG, "sourceFileName: " + sourceFileName);

                    sourceFileLength = 0;
                    sourceFileDate = 0;
                    // Opening a connection for each file reads the Content-Length and
                    // Last-Modified headers. A missing length gives -1 and a missing date gives 0;
                    // a connection error leaves both at 0, and a length of 0 or less causes a skip
                    // below.
                    try {
                        // URL에서 파일 정보를 가져오는 URLConnection 생성
                        URL url = new URL(sourceFiles.get(i).toString());
                        URLConnection urlConnection = url.openConnection();
                        urlConnection.connect();

                        sourceFileLength = urlConnection.getContentLength();  // 원본 파일의 길이 (바이트 단위)
                        sourceFileDate = urlConnection.getLastModified(); // 원본 파일의 마지막 수정 날짜 (밀리초 단위)
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File targetFile = new File(SyncActivity.this.localPath + "/" + sourceFileName); // 로컬 경로에 있는 대상 파일 객체
                    // Names that resolve outside the local directory, such as ones containing
                    // "..", are counted as failures and not written.
                    if (!isInsideDir(SyncActivity.this.localPath, targetFile)) {
                        failCount++;
                        continue;
                    }
                    targetFileLength = 0; // 대상 파일의 길이 초기화
                    targetFileDate = 0; // 대상 파일의 날짜 초기화

                    // When no local copy exists, length and date stay 0, which forces a download
                    // as long as the remote file has a length.
                    if (targetFile.exists()) { // 대상 파일이 로컬 경로에 존재하는 경우
                        targetFileLength = targetFile.length(); // 대상 파일의 길이 설정 (바이트 단위)
                        targetFileDate = targetFile.lastModified(); // 대상 파일의 마지막 수정 날짜 설정 (밀리초 단위)

                    }

                    imgFile = sourceFileName; // 현재 처리 중인 파일의 이름 설정
                    progressBarStatus = i; // 진행 막대 상태를 현재 파일의 인덱스로 설정

                    // UI 요소 업데이트를 위한 작업을 진행 막대 핸들러로 게시
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss"); // 날짜 포맷 설정
                            Date sourceDate = new Date(sourceFileDate); // 원본 파일 날짜 객체 생성
                            Date targetDate = new Date(targetFileDate); // 대상 파일 날짜 객체 생성
                            String sourceDateString = sdf.format(sourceDate); // 원본 파일 날짜 포맷 변환

                            // A date of 0 marks no local copy, and the target date is shown empty
                            // instead of the epoch.
                            String targetDateString = (targetFileDate == 0) ? "" : sdf.format(targetDate); // 대상 파일 날짜 포맷 변환

                            progressBar.setProgress(progressBarStatus); // 진행 막대 상태 업데이트
                            progressBar.setMessage("Downloading " + SyncActivity.this.title + " from " + MySQLiteHelper.REMOTE_FTP_IP + "\n"
                                    + "downloaded: " + successCount + "\n"
                                    + "failed: " + failCount + "\n"
                                    + "skipped: " + skipCount + "\n"
                                    + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                    + "file name: " + imgFile + "\n"
                                    + String.format("source length: %,d", sourceFileLength) + "\n"
                                    + String.format("target length: %,d", targetFileLength) + "\n"
                                    + "source date: " + sourceDateString + "\n"
                                    + "target date: " + targetDateString);
                        }
                    });

                    try {
                        Thread.sleep(10); // 파일 다운로드 전 10밀리초 쉬는 시간 설정
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A file is fetched when it has a positive length and either its size differs
                    // from the local copy by more than 100 bytes or the local copy is not at least
                    // a day newer; Thumbs.db is never fetched. Example: remote 5,000 bytes at time
                    // T, local 5,050 bytes dated T plus 2 days gives a skip; local dated T plus 12
                    // hours gives a download, because T minus 12 hours is before T.
                    if (sourceFileLength > 0 && ((Math.abs(targetFileLength - sourceFileLength) > 100)
                            || (targetFileDate - 24 * 3600 * 1000
                            < sourceFileDate)
                    ) && !sourceFileName.equals("Thumbs.db")) {
                        Log.i(TAG, "before httpDownloadFiles() " + sourceFiles.get(i).toString() + " " + targetFile.getPath());
                        // httpDownloadFiles returning 0 counts as success; any other value counts
                        // as failure.
                        if (Network.httpDownloadFiles(sourceFiles.get(i).toString(), targetFile.getPath()) == 0) {
                            successCount++;
                        } else {
                            failCount++;
                        }
                    } else {
                        skipCount++;
                    }
                }
                // The summary goes to logMsg and the remote log, so phase 6 shows one line per
                // file step.
                setLog(syncName, MySQLiteHelper.WEBSERVER_URL + " "
                        + SyncActivity.this.title + " done. "
                        + "downloaded: " + successCount + " "
                        + "failed: " + failCount + " "
                        + "skipped: " + skipCount + " "
                        + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)));

                // 여기서 동기화 작업 종료, 진행 막대 업데이트
                progressBarStatus = recordCount;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressBarStatus);
                        // Once finished the dialog can be closed with back; when the step runs
                        // outside a chain it stays on screen until then.
                        progressBar.setCancelable(true);
                        progressBar.setMessage("Download finished. " + SyncActivity.this.title + "\n"
                                + "downloaded: " + successCount + " "
                                + "failed: " + failCount + " "
                                + "skipped: " + skipCount + " "
                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                + "Press back key to continue.");

                    }
                });

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only inside an autoSync chain does the step close its dialog and move on; the
                // increment must come before the posted autoSync so that it runs the next phase
                // instead of repeating this one.
                if (syncPhase > -1) {
                    progressBar.dismiss();
                    syncPhase++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The content view is passed as the View argument that autoSync takes
                            // as a click handler.
                            autoSync(getWindow().getDecorView().findViewById(android.R.id.content));
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Does the same mirrored copy as httpCopyFiles over FTP: one client lists the remote
     * directory, then a fresh client connects and logs in for every file that needs downloading.
     * Sizes and dates come from the FTP listing instead of per-file HTTP headers.
     */
    public void ftpCopyFiles(Context ctx, String title, final String remotePath, final String localPath, boolean ismirroring) {
        Log.i(TAG, remotePath + " | " + localPath);
        if (localPath == null) {
            return;
        }
        this.title = title;
        this.remotePath = remotePath;
        this.localPath = localPath;

        this.prevTime = System.currentTimeMillis();

        skipCount = 0;
        successCount = 0;
        failCount = 0;

        progressBar = new ProgressDialog(ctx);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.setMessage("Downloading " + this.title);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.show();
        progressBar.setMax(1);
        progressBar.setProgress(0);
        progressBarStatus = 0;

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                List sourceFiles = new ArrayList();

                File localFile;
                File[] localFiles = null;
                String[] localFileNames;

                int localFileCount = 0;
                boolean status;
                int i;
                localFile = new File(SyncActivity.this.localPath);
                if (localFile.exists()) {
                    localFiles = localFile.listFiles();
                    localFileCount = localFiles.length;
                }


                progressBarStatus = 0;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Downloading file list from " + MySQLiteHelper.REMOTE_FTP_IP + ".\n" + "local files count: " + Utils.dirFileCount(SyncActivity.this.localPath));
                    }
                });

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // This client is used only to list files; the finally block disconnects it after
                // the listing and mirroring steps.
                org.apache.commons.net.ftp.FTPClient client_file_list = new org.apache.commons.net.ftp.FTPClient();
                org.apache.commons.net.ftp.FTPFile[] serverfiles = null;
                String[] serverfiles_names = null;
                try {
                    client_file_list.connect(MySQLiteHelper.REMOTE_FTP_IP, MySQLiteHelper.REMOTE_FTP_PORT);
                    // login returns false on rejected credentials instead of throwing; status
                    // decides whether the listing and mirroring run.
                    status = client_file_list.login(MySQLiteHelper.FTP_USERNAME, MySQLiteHelper.FTP_PASSWORD);

                    if (status) {
                        // Passive mode makes the client open the data connection to the server.
                        client_file_list.enterLocalPassiveMode();
                        client_file_list.setBufferSize(bufsize);
                        serverfiles = client_file_list.listFiles(SyncActivity.this.remotePath);
                        serverfiles_names = new String[serverfiles.length];
                        for (i = 0; i < serverfiles.length; i++) {
                            serverfiles_names[i] = serverfiles[i].getName();
                        }
                        // remoteCount is the listing size and is used as the progress maximum
                        // while entries are copied below.
                        remoteCount = serverfiles.length;
                        client_file_list.logout();
                    } else {
                        // After a failed login an empty array replaces the listing so the loops
                        // below run zero times, and the failure is written to the local log.
                        serverfiles = new org.apache.commons.net.ftp.FTPFile[0];
                        MySQLiteHelper.addLocalLog(ctx, syncName, SyncActivity.this.title + " login failed for getting list ");
                        Log.e(TAG, "ftp login: failed " + MySQLiteHelper.REMOTE_FTP_IP + ", " + MySQLiteHelper.REMOTE_FTP_PORT + ", " + MySQLiteHelper.FTP_USERNAME);
                    }

                    // Mirroring requires a successful login, so a refused login cannot delete
                    // local files; the deletion rule matches httpCopyFiles.
                    if (ismirroring && status){
                        for (i = localFileCount - 1; i >= 0; i--) {
                            localFileNames = serverfiles_names;
                            if (!Arrays.asList(localFileNames).contains(localFiles[i].getName())) {
                                if (localFiles[i].delete()) {
                                    MySQLiteHelper.addLocalLog(ctx, syncName, SyncActivity.this.title + " deleted " + localFiles[i].getName());
                                }
                            }
                        }
                    }

                    for (i = 0; i < serverfiles.length; i++) {
                        sourceFiles.add(serverfiles[i]);
                        // The bar is updated only at entries 0, 100, 200 and so on, with a 10 ms
                        // pause each time, to limit posts for long listings.
                        if (i % 100 == 0) {
                            progressBarStatus = i;
                            progressBarbHandler.post(new Runnable() {
                                public void run() {
                                    progressBar.setMax(remoteCount);
                                    progressBar.setProgress(progressBarStatus);
                                }
                            });
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // Here recordCount is the number of FTP entries copied into sourceFiles.
                    recordCount = sourceFiles.size();
                    //5.디렉토리 동기화 - 리모트에서 추가된 레코드 전송
                    progressBarStatus = 0;
                    progressBarbHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("File list downloaded from " + MySQLiteHelper.REMOTE_FTP_IP + ".\n" + "local files count: " + Utils.dirFileCount(SyncActivity.this.localPath) + "\nremote files to download: " + recordCount);
                            progressBar.setMax(recordCount);
                            progressBar.setProgress(0);
                        }
                    });

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // A connection or listing error goes to the on-screen and remote logs; the
                    // download loop still runs with the recordCount value it finds.
                    setLog(syncName, SyncActivity.this.title + " " + e.toString());
                } finally {
                    try {
                        client_file_list.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                for (i = 0; i < recordCount; i++) {
                    elapsedTime = System.currentTimeMillis() - prevTime;
                    File sourceFile = null;
                    // Despite its name this is the local destination, built from the remote
                    // entry's name inside localPath.
                    sourceFile = new File(SyncActivity.this.localPath + "/" + ((org.apache.commons.net.ftp.FTPFile) sourceFiles.get(i)).getName());
                    if (!isInsideDir(SyncActivity.this.localPath, sourceFile)) {
                        failCount++;
                        continue;
                    }
                    // Size and timestamp come from the listing entry, so no extra request is made
                    // to decide whether to download.
                    sourceFileLength = ((org.apache.commons.net.ftp.FTPFile) sourceFiles.get(i)).getSize();
                    sourceFileDate = ((org.apache.commons.net.ftp.FTPFile) sourceFiles.get(i)).getTimestamp().getTime().getTime();

                    targetFileLength = 0;
                    targetFileDate = 0;
                    if (sourceFile.exists()) {
                        targetFileLength = sourceFile.length();
                        targetFileDate = sourceFile.lastModified();
                    }
                    imgFile = ((org.apache.commons.net.ftp.FTPFile) sourceFiles.get(i)).getName();
                    progressBarStatus = i;
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                            Date sdate = new Date(sourceFileDate);
                            Date tdate = new Date(targetFileDate);
                            String strsdate = dateFormat.format(sdate);
                            String strtdate = (targetFileDate == 0) ? "" : dateFormat.format(tdate);
                            progressBar.setProgress(progressBarStatus);
                            progressBar.setMessage("Downloading " + SyncActivity.this.title + " from " + MySQLiteHelper.REMOTE_FTP_IP + "\n"
                                    + "downloaded: " + successCount + "\n"
                                    + "failed: " + failCount + "\n"
                                    + "skipped: " + skipCount + "\n"
                                    + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                    + "file name: " + imgFile + "\n"
                                    + String.format("source length: %,d", sourceFileLength) + "\n"
                                    + String.format("target length: %,d", targetFileLength) + "\n"
                                    + "source date: " + strsdate + "\n"
                                    + "target date: " + strtdate
                            );
                        }
                    });

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The same rule as in httpCopyFiles: a positive length, plus either more than
                    // a 100-byte size difference or a local copy that is not at least a day newer,
                    // and never Thumbs.db.
                    if (sourceFileLength > 0 && ((Math.abs(targetFileLength - sourceFileLength) > 100) || (targetFileDate - 24 * 3600 * 1000 < sourceFileDate)) && !((org.apache.commons.net.ftp.FTPFile) sourceFiles.get(i)).getName().equals("Thumbs.db")) {
                        FileOutputStream fos = null;
                        try {
                            // Opening the stream creates the local file or truncates an existing
                            // one before the transfer begins; if it cannot be opened the file
                            // counts as failed and the loop moves on.
                            fos = new FileOutputStream(sourceFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            failCount++;
                            continue;
                        }

                        // Each download uses its own client, connected, logged in and disconnected
                        // for that one file.
                        FTPClient client_file_download = new FTPClient();
                        try {

                            client_file_download.connect(MySQLiteHelper.REMOTE_FTP_IP, MySQLiteHelper.REMOTE_FTP_PORT);
                            status = client_file_download.login(MySQLiteHelper.FTP_USERNAME, MySQLiteHelper.FTP_PASSWORD);

                            if (status) {
                                client_file_download.enterLocalPassiveMode();
                                // Binary mode sends the bytes without line-ending conversion,
                                // which images and documents need.
                                client_file_download.setFileType(FTPClient.BINARY_FILE_TYPE);
                                client_file_download.setBufferSize(bufsize);
                                // The remote path is remotePath plus "/" plus the entry name;
                                // retrieveFile writes into the open stream and returns whether the
                                // transfer completed.
                                if (client_file_download.retrieveFile(SyncActivity.this.remotePath + "/" + ((org.apache.commons.net.ftp.FTPFile) sourceFiles.get(i)).getName(), fos)) {
                                    successCount++;
                                } else {
                                    failCount++;
                                }
                                client_file_download.logout();
                            } else {
                                // A refused login for one file counts only that file as failed;
                                // the loop tries the next file with a new client.
                                failCount++;
                            }
                        } catch (SocketException e) {
                            failCount++;
                            setLog(syncName, SyncActivity.this.title + " " + imgFile + " " + e.toString());
                        } catch (IOException e) {
                            failCount++;
                            setLog(syncName, SyncActivity.this.title + " " + imgFile + " " + e.toString());
                        } finally {
                            try {
                                client_file_download.disconnect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The stream is closed after the client has disconnected, whatever the
                            // outcome of the transfer.
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    } else {
                        skipCount++;
                    }

                }
                // The summary names the FTP host in place of the web server.
                setLog(syncName, "ftp: " + MySQLiteHelper.REMOTE_FTP_IP + " "
                        + SyncActivity.this.title + " done. "
                        + "downloaded: " + successCount + " "
                        + "failed: " + failCount + " "
                        + "skipped: " + skipCount + " "
                        + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)));

                progressBarStatus = recordCount;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressBarStatus);
                        progressBar.setCancelable(true);
                        progressBar.setMessage("Download finished. " + SyncActivity.this.title + "\n"
                                + "downloaded: " + successCount + " "
                                + "failed: " + failCount + " "
                                + "skipped: " + skipCount + " "
                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                + "Press back key to continue.");

                    }
                });

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The same chain hand-off as the HTTP copy: close, raise the phase, then call
                // autoSync on the UI thread.
                if (syncPhase > -1) {
                    progressBar.dismiss();
                    syncPhase++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoSync(getWindow().getDecorView().findViewById(android.R.id.content));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Downloads the iv_section rows for the current location and adds or updates each one locally.
     * The dialog is built here and the network work runs on a new thread; as in the other table
     * steps, a row found locally is updated and a missing one is inserted.
     */
    public void remoteSyncSection(final Context context, boolean manual) {
        // 시작 시간을 기록합니다.
        this.prevTime = System.currentTimeMillis();
        // 새로운 삽입 횟수를 초기화합니다.
        newCount = 0;
        // 업데이트 횟수를 초기화합니다.
        updateCount = 0;
        // 오류 횟수를 초기화합니다.
        errorCount = 0;

        // 진행 상황을 나타내는 프로그레스 바를 생성합니다.
        progressBar = new ProgressDialog(context);
        // 화면 바깥을 터치해서 닫는 것을 금지합니다.
        progressBar.setCanceledOnTouchOutside(false);
        // 백 버튼을 통한 취소를 금지합니다.
        progressBar.setCancelable(false);
        // 프로그레스 바 메시지 설정
        progressBar.setMessage("Downloading sections ...");
        // 프로그레스 바 스타일 설정
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 프로그레스 바 최대값 설정
        progressBar.setMax(0);
        // 프로그레스 바 초기값 설정
        progressBar.setProgress(0);
        // 프로그레스 바 보이기
        progressBar.show();

        // 서버로부터 section 개수 받아오기
        final Map<String, String> params = new HashMap<String, String>();
        // The key and value become the query string of the count script in remoteGetCount.
        params.put("ivs_location", MySQLiteHelper.global_location);

        // 백그라운드 스레드에서 시작합니다.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count request runs on this worker thread before the rows are fetched.
                // Its result only sizes the progress bar.
                loadRecordCount("getSectionCount", params);
                Log.i(TAG, recordCount + " records found");
                URL url = null;
                try {
                    // The crud API filter limits rows to ivs_location equal to global_location,
                    // matching the count request above.
                    url = new URL(MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/iv_section?transform=1&filter=ivs_location,eq," + MySQLiteHelper.global_location);
                } catch (MalformedURLException e) {
                    Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
                }

                HttpHandler sh = new HttpHandler();

                // URL을 사용하여 데이터를 받아오고 응답을 기다립니다.
                String stringUrl = url.toString();
                Log.i(TAG, "stringUrl: " + stringUrl);
                String jsonStr = sh.makeServiceCall(stringUrl);

                Log.i(TAG, "Response from stringUrl: " + jsonStr);

                // 응답이 존재하면
                if (jsonStr != null) {
                    try {
                        // 받아온 JSON 데이터를 객체로 변환합니다.
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // 각 section에 대한 정보를 처리합니다.
                        JSONArray jsonArray = jsonObj.getJSONArray("iv_section");
                        int count = 0;
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            // 현재 처리 중인 section에 대한 JSON 데이터를 가져옵니다.
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            // 기존 데이터베이스에서 해당 section 정보를 가져옵니다.
                            Section sourceSection = helper.getSection(json.getString("ivs_code").trim(), MySQLiteHelper.global_location);
                            Log.i(TAG, json.getString("ivs_code").trim() + " " + MySQLiteHelper.global_location);
                            Section remoteSection = new Section(json.getString("ivs_code"), json.getString("ivs_name"), json.getString("ivs_shortname"), json.getString("ivs_dp"), json.getString("ivs_location"));
                            // Only a null lookup result means a new row; any row found is
                            // overwritten with the remote values.
                            if (sourceSection == null) {
                                // 만약 해당 section이 데이터베이스에 없으면 새로운 section을 추가합니다.
                                helper.addSection(remoteSection);
                                newCount++;
                            } else {
                                // 만약 해당 section이 데이터베이스에 이미 있으면 원격에서 가져온 정보로 업데이트합니다.
                                helper.updateSection(remoteSection);
                                updateCount++;
                            }
                            Log.i(TAG, "updated " + json.getString("ivs_code"));

                            // 100개의 레코드를 처리할 때마다 프로그레스 바를 업데이트하고 메시지를 표시합니다.
                            count++;
                            // Intermediate updates happen every 100 rows and only when the count
                            // is known; with 250 rows they occur at 100 and 200, and the final
                            // update jumps to recordCount. A count of 0 leaves the bar unchanged
                            // until the end.
                            if (count % 100 == 0 && recordCount != 0) {
                                elapsedTime = System.currentTimeMillis() - prevTime; // 경과 시간 계산
                                progressBarStatus = count; // 진행 상황 업데이트
                                try {
                                    Thread.sleep(10); // 잠시 대기
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // 프로그레스 바 업데이트 및 메시지 표시
                                progressBarbHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.setMessage("Updating sections ...\n"
                                                + "added: " + newCount + " "
                                                + "updated: " + updateCount + " "
                                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000))
                                        );
                                    }
                                });
                            }

                        }

                        Log.i(TAG, "");

                    } catch (final JSONException e) {
                        // A parse error ends the loop; rows already written stay written and the
                        // step still finishes normally below.
                        e.printStackTrace();
                    }
                }

                    // 작업 완료 후 프로그레스 바 업데이트 및 메시지 표시
                    progressBarStatus = recordCount;
                    progressBarbHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBarStatus);
                            progressBar.setCancelable(true);
                            progressBar.setMessage("Data sync finished.\n"
                                    + "added: " + newCount + " "
                                    + "updated: " + updateCount + " "
                                    + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                    + "Press back key to continue."
                            );
                        }
                    });

                    try {
                        Thread.sleep(2000); // 잠시 대기
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 작업이 진행 중이라면 다음 작업을 예약하고 UI 스레드에서 자동 동기화를 실행합니다.
                    if (syncPhase > -1) {
                        // Reached whether or not a section response was received, so the chain
                        // always moves on to the next phase.
                        progressBar.dismiss(); // 프로그레스 바 닫기
                        syncPhase++; // 다음 작업으로 진행
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                autoSync(getWindow().getDecorView().findViewById(android.R.id.content)); // 자동 동기화 실행
                            }
                        });
                    }

            }
        }).start(); // 백그라운드 스레드 시작
    }


    /**
     * Downloads iv_category rows for the current location and upserts each one; it follows the
     * same thread, progress and chain pattern as remoteSyncSection.
     */
    public void remoteSyncCategory(final Context context, boolean manual) {
        prevTime = System.currentTimeMillis();
        newCount = 0;
        updateCount = 0;
        errorCount = 0;

        progressBar = new ProgressDialog(context);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.setMessage("Downloading categories  ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setMax(0);
        progressBar.setProgress(0);
        progressBar.show();

        final Map<String, String> params = new HashMap<String, String>();
        // Sizes the bar through getCategoryCount before the rows are fetched.
        params.put("ivc_location", MySQLiteHelper.global_location);

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRecordCount("getCategoryCount", params);

                Log.i(TAG, "categories " + recordCount + " records found");
                URL url = null;
                try {
                    url = new URL(MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/iv_category?transform=1&filter=ivc_location,eq," + MySQLiteHelper.global_location);
                } catch (MalformedURLException e) {
                    Log.e(TAG, "categories URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
                }


                HttpHandler sh = new HttpHandler();

                // Making a request to url and getting response
                Log.i(TAG, "categories getCategoryUrl: " + url.toString());
                String jsonStr = sh.makeServiceCall(url.toString());

                Log.i(TAG, "categories Response from getCategoryUrl: " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        JSONArray jsonArray = jsonObj.getJSONArray("iv_category");
                        int count = 0;
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            // The local lookup uses the trimmed code and global_location, not the
                            // row's own location field.
                            Category sourceCategory = helper.getCategory(json.getString("ivc_code").trim(), MySQLiteHelper.global_location);
                            Log.i(TAG, "categories " + json.getString("ivc_code").trim() + " " + MySQLiteHelper.global_location);
                            // getString returns the text "null" for JSON nulls, so these checks
                            // map nulls to "" and the location to "1". The sixth argument is
                            // always stored as "".
                            Category remoteCategory = new Category(
                                    json.getString("ivc_code").equals("null") ? "" : json.getString("ivc_code"),
                                    json.getString("ivc_name").equals("null") ? "" : json.getString("ivc_name"),
                                    json.getString("ivc_indexstr").equals("null") ? "" : json.getString("ivc_indexstr"),
                                    json.getString("ivc_filename").equals("null") ? "" : json.getString("ivc_filename"),
                                    json.getString("ivc_dp").equals("null") ? "" : json.getString("ivc_dp"),
                                    "",
                                    json.getString("ivc_section").equals("null") ? "" : json.getString("ivc_section"),
                                    json.getString("ivc_submenu").equals("null") ? "" : json.getString("ivc_submenu"),
                                    json.getString("ivc_location").equals("null") ? "1" : json.getString("ivc_location")
                            );
                            if (sourceCategory == null) {
                                helper.addCategory(remoteCategory);
                                newCount++;
                            } else {
                                helper.updateCategory(remoteCategory);
                                updateCount++;
                            }
                            Log.i(TAG, "categories updated " + json.getString("ivc_code"));
                            count++;
                            // Progress follows the same every-100-rows rule as sections, counting
                            // only rows that reached the upsert.
                            if (count % 100 == 0 && recordCount != 0) {
                                elapsedTime = System.currentTimeMillis() - prevTime;
                                progressBarStatus = count;

                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Update the progress bar
                                progressBarbHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.setMessage("Updating categories  ...\n"
                                                + "added: " + newCount + " "
                                                + "updated: " + updateCount + " "
                                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000))
                                        );

                                    }
                                });
                            }
                        }

                        Log.i(TAG, "");


                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }

                    progressBarStatus = recordCount;
                    progressBarbHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBarStatus);
                            progressBar.setCancelable(true);
                            progressBar.setMessage("Data sync finished.\n"
                                    + "added: " + newCount + " "
                                    + "updated: " + updateCount + " "
                                    + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                    + "Press back key to continue."
                            );

                        }
                    });

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Like sections, the chain advances whether or not a response arrived.
                    if (syncPhase > -1) {
                        progressBar.dismiss();
                        syncPhase++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                autoSync(getWindow().getDecorView().findViewById(android.R.id.content));
                            }
                        });
                    }

            }
        }).start();
    }


    /**
     * Downloads iv_items rows for the current location and upserts each one. Rows that cannot be
     * converted are skipped and counted, while the rest of the batch continues.
     */
    public void remoteSyncItem(final Context context, boolean manual) {
        prevTime = System.currentTimeMillis();
        newCount = 0;
        updateCount = 0;
        // skipCount is reset here because this step counts unconvertible rows in it; errorCount is
        // not used in this step.
        skipCount = 0;

        progressBar = new ProgressDialog(context);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.setMessage("Downloading items  ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setMax(0);
        progressBar.setProgress(0);
        progressBar.show();

        final Map<String, String> params = new HashMap<String, String>();
        params.put("iv_location", MySQLiteHelper.global_location);

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRecordCount("getItemCount", params);
                Log.i(TAG, "items " + recordCount + " records found");
                URL url = null;
                try {
                    url = new URL(MySQLiteHelper.WEBSERVER_URL + "php-crud-api/api.php/iv_items?transform=1&filter=iv_location,eq," + MySQLiteHelper.global_location);
                } catch (MalformedURLException e) {
                    Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
                }


                HttpHandler sh = new HttpHandler();

                // Making a request to url and getting response
                Log.i(TAG, "items getItemsUrl: " + url.toString());
                String jsonStr = sh.makeServiceCall(url.toString());

                Log.i(TAG, "items Response from getItemsUrl: " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        JSONArray jsonArray = jsonObj.getJSONArray("iv_items");
                        int count = 0;
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            // Rows without an item code or location are dropped before any lookup
                            // and are not added to any counter.
                            if (json.getString("iv_item").equals("null") || json.getString("iv_location").equals("null")) {
                                Log.i(TAG, "items continue");
                                continue;
                            }
                            Item sourceItem = helper.getItem(json.getString("iv_item").trim(), MySQLiteHelper.global_location);
                            Item remoteItem;

                            Log.i(TAG, "items " + json.getString("iv_qty"));
                            // Any exception while building the item, such as a missing key or a
                            // non-numeric quantity, skips just this row and adds to skipCount, so
                            // a bad row does not end the batch.
                            try {
                                Log.i(TAG, json.getString("iv_user1").equals("null") ? "iv_user1 is null" : json.getString("iv_user1"));
                                // Null text fields become "", the category "DEFAULT", the dp flag
                                // "False" and the location "1"; null numbers become 0. The ten
                                // prices, list price and cost are read as doubles and narrowed to
                                // float.
                                remoteItem = new Item(
                                        json.getString("iv_item"),
                                        json.getString("iv_desc1").equals("null") ? "" : json.getString("iv_desc1"),
                                        json.getString("iv_desc2").equals("null") ? "" : json.getString("iv_desc2"),
                                        json.getString("iv_img").equals("null") ? "" : json.getString("iv_img"),
                                        json.getString("iv_category").equals("null") ? "DEFAULT" : json.getString("iv_category"),
                                        json.getString("iv_qty").equals("null") ? 0 : json.getInt("iv_qty"),
                                        json.getString("iv_pkgqty").equals("null") ? 0 : json.getInt("iv_pkgqty"),
                                        json.getString("iv_minqty").equals("null") ? 0 : json.getInt("iv_minqty"),
                                        json.getString("iv_price1").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price1"),
                                        json.getString("iv_price2").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price2"),
                                        json.getString("iv_price3").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price3"),
                                        json.getString("iv_price4").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price4"),
                                        json.getString("iv_price5").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price5"),
                                        json.getString("iv_price6").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price6"),
                                        json.getString("iv_price7").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price7"),
                                        json.getString("iv_price8").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price8"),
                                        json.getString("iv_price9").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price9"),
                                        json.getString("iv_price10").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_price10"),
                                        json.getString("iv_upc").equals("null") ? "" : json.getString("iv_upc"),
                                        json.getString("iv_boxupc").equals("null") ? "" : json.getString("iv_boxupc"),
                                        json.getString("iv_mfccode").equals("null") ? "" : json.getString("iv_mfccode"),
                                        json.getString("iv_brandcode").equals("null") ? "" : json.getString("iv_brandcode"),
                                        json.getString("iv_bin").equals("null") ? "" : json.getString("iv_bin"),
                                        json.getString("iv_listprice").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_listprice"),
                                        json.getString("iv_dp").equals("null") ? "False" : json.getString("iv_dp"),
                                        json.getString("iv_status").equals("null") ? "" : json.getString("iv_status"),
                                        json.getString("iv_opendate").equals("null") ? "" : json.getString("iv_opendate"),
                                        json.getString("iv_cost").equals("null") ? (float) 0.0 : (float) json.getDouble("iv_cost"),
                                        json.getString("iv_location").equals("null") ? "1" : json.getString("iv_location"),
                                        json.getString("iv_subcategory").equals("null") ? "" : json.getString("iv_subcategory"),
                                        json.getString("iv_venditem").equals("null") ? "" : json.getString("iv_venditem"),
                                        json.getString("iv_displayorder").equals("null") ? "" : json.getString("iv_displayorder"),
                                        json.getString("iv_user1").equals("null") ? "" : json.getString("iv_user1"),
                                        json.getString("iv_user2").equals("null") ? "" : json.getString("iv_user2"),
                                        json.getString("iv_user3").equals("null") ? "" : json.getString("iv_user3"),
                                        json.getString("iv_user4").equals("null") ? "" : json.getString("iv_user4"),
                                        json.getString("iv_user5").equals("null") ? "" : json.getString("iv_user5")
                                );
                                Log.i(TAG, "items " + remoteItem.toString());
                            } catch (Exception e) {
                                Log.i(TAG, "items " + e.toString());
                                remoteItem = null;
                                skipCount++;
                                continue;
                            }


                            if (sourceItem == null) {
                                helper.addItem(remoteItem);
                                newCount++;
                            } else {
                                helper.updateItem(remoteItem);
                                updateCount++;
                            }
                            Log.i(TAG, "items updated " + json.getString("iv_item"));
                            count++;
                            // count grows only for rows that were written, so skipped rows shift
                            // when the every-100 updates appear.
                            if (count % 100 == 0 && recordCount != 0) {
                                elapsedTime = System.currentTimeMillis() - prevTime;
                                progressBarStatus = count;

                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Update the progress bar
                                progressBarbHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.setMessage("Updating items  ...\n"
                                                + "added: " + newCount + " "
                                                + "updated: " + updateCount + " "
                                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000))
                                        );

                                    }
                                });
                            }
                        }

                        Log.i(TAG, "items httpGetItem " + "");


                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The bar is set to the server count at the end even when rows were dropped or
                // skipped.
                progressBarStatus = recordCount;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressBarStatus);
                        progressBar.setCancelable(true);
                        progressBar.setMessage("Data sync finished.\n"
                                + "added: " + newCount + " "
                                + "updated: " + updateCount + " "
                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                + "Press back key to continue."
                        );

                    }
                });

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                if (syncPhase > -1) {
                    progressBar.dismiss();
                    syncPhase++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoSync(getWindow().getDecorView().findViewById(android.R.id.content));
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Downloads customers and upserts them, first narrowing the local table and the request to
     * what the user's type allows. Uses the same thread, progress and chain pattern as the other
     * table steps.
     */
    public void remoteSyncCust(final Context context, boolean manual) {

        prevTime = System.currentTimeMillis();
        newCount = 0;
        updateCount = 0;
        skipCount = 0;

        progressBar = new ProgressDialog(context);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.setMessage("Downloading accounts  ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setMax(0);
        progressBar.setProgress(0);
        progressBar.show();

        // Reset here so no position left from an earlier step shows before the count arrives.
        progressBarStatus = 0;

        final Map<String, String> params = new HashMap<String, String>();
        // The count request filters on global_location, while the row request below filters on
        // location 1.
        params.put("cuc_location", MySQLiteHelper.global_location);

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRecordCount("getCustomerCount", params);

                Log.i(TAG, "accounts " + recordCount + " records found");
                URL url = null;
                try {
                    // Users of any type other than C or S get every customer of location 1, and no
                    // local rows are deleted.
                    String command = "php-crud-api/api.php/cu_customer?filter[]=cuc_location,eq,1&transform=1";
                    // Type C users receive only their own customer number, and type S users only
                    // customers with their sales code; in both cases local rows that do not match
                    // are deleted before the download.
                    if (MySQLiteHelper.global_usertype.equals("C")) {
                        command = "php-crud-api/api.php/cu_customer?filter[]=cuc_location,eq,1&transform=1" + String.format("&filter[]=cuc_no,eq,%s", MySQLiteHelper.global_usercustno);
                        // 작은따옴표를 이스케이프하여 SQL 문자열 리터럴을 안전하게 만듭니다.
                        helper.runSql("delete from cu_customer where cuc_no <> '" + String.valueOf(MySQLiteHelper.global_usercustno).replace("'", "''") + "'");
                    } else if (MySQLiteHelper.global_usertype.equals("S")) {
                        command = "php-crud-api/api.php/cu_customer?filter[]=cuc_location,eq,1&transform=1" + String.format("&filter[]=cuc_salesman,eq,%s", MySQLiteHelper.global_salescode);
                        helper.runSql("delete from cu_customer where cuc_salesman <> '" + String.valueOf(MySQLiteHelper.global_salescode).replace("'", "''") + "'");
                    }
                    url = new URL(MySQLiteHelper.WEBSERVER_URL + command);

                } catch (MalformedURLException e) {
                    Log.e(TAG, "accounts URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
                }


                HttpHandler sh = new HttpHandler();

                // Making a request to url and getting response
                String stringUrl = url.toString();
                Log.i(TAG, "accounts url: " + stringUrl);
                String jsonStr = sh.makeServiceCall(stringUrl);

                Log.i(TAG, "accounts Response from url: " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        JSONArray jsonArray = jsonObj.getJSONArray("cu_customer");
                        int count = 0;
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            // The lookup runs before conversion; it uses the trimmed number and
                            // global_location.
                            Cust sourceCust = helper.getCust(json.getString("cuc_no").trim(), MySQLiteHelper.global_location);
                            Cust remoteCust;
                            Log.i(TAG, "accounts before update");
                            try {
                                 // Null text becomes "", the location "1", the dp flag "False" and
                                 // amounts 0; the history flag is true for any non-null value,
                                 // including "false" or "0".
                                 remoteCust = new Cust(json.getString("cuc_no"),
                                        json.getString("cuc_location").equals("null") ? "1" : json.getString("cuc_location"),
                                        json.getString("cuc_name").equals("null") ? "" : json.getString("cuc_name"),
                                        json.getString("cuc_addr1").equals("null") ? "" : json.getString("cuc_addr1"),
                                        json.getString("cuc_addr2").equals("null") ? "" : json.getString("cuc_addr2"),
                                        json.getString("cuc_city").equals("null") ? "" : json.getString("cuc_city"),
                                        json.getString("cuc_state").equals("null") ? "" : json.getString("cuc_state"),
                                        json.getString("cuc_zip").equals("null") ? "" : json.getString("cuc_zip"),
                                        json.getString("cuc_phone").equals("null") ? "" : json.getString("cuc_phone"),
                                        json.getString("cuc_fax").equals("null") ? "" : json.getString("cuc_fax"),
                                        json.getString("cuc_contact").equals("null") ? "" : json.getString("cuc_contact"),
                                        json.getString("cuc_salesman").equals("null") ? "" : json.getString("cuc_salesman"),
                                        json.getString("cuc_balance").equals("null") ? (float) 0.0 : (float) json.getDouble("cuc_balance"),
                                        json.getString("cuc_monthsales").equals("null") ? (float) 0.0 : (float) json.getDouble("cuc_monthsales"),
                                        json.getString("cuc_yearsales").equals("null") ? (float) 0.0 : (float) json.getDouble("cuc_yearsales"),
                                        json.getString("cuc_creditlimit").equals("null") ? (float) 0.0 : (float) json.getDouble("cuc_creditlimit"),
                                        json.getString("cuc_pricecode").equals("null") ? "" : json.getString("cuc_pricecode"),
                                        json.getString("cuc_opendate").equals("null") ? "" : json.getString("cuc_opendate"),
                                        json.getString("cuc_lastdate").equals("null") ? "" : json.getString("cuc_lastdate"),
                                        json.getString("cuc_comments").equals("null") ? "" : json.getString("cuc_comments"),
                                        json.getString("cuc_historyupd").equals("null") ? false : true,
                                        json.getString("cuc_email").equals("null") ? "" : json.getString("cuc_email"),
                                        json.getString("cud_docname1").equals("null") ? "" : json.getString("cud_docname1"),
                                        json.getString("cud_docname2").equals("null") ? "" : json.getString("cud_docname2"),
                                        json.getString("cud_docname3").equals("null") ? "" : json.getString("cud_docname3"),
                                        json.getString("cuc_dp").equals("null") ? "False" : json.getString("cuc_dp")
                                );
                                Log.i(TAG, "accounts after making sourceCust");
                            } catch (Exception e) {
                                remoteCust = null;
                                Log.e(TAG, "accounts ", e);
                                skipCount++;
                                continue;
                            }


                            if (sourceCust == null) {
                                helper.addCust(remoteCust);
                                newCount++;
                            } else {
                                helper.updateCust(remoteCust);
                                updateCount++;
                            }
                            Log.i(TAG, "accounts updated " + json.getString("cuc_no"));
                            count++;
                            // The same every-100-written-rows progress rule as the other table
                            // steps.
                            if (count % 100 == 0 && recordCount != 0) {
                                elapsedTime = System.currentTimeMillis() - prevTime;
                                progressBarStatus = count;

                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Update the progress bar
                                progressBarbHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.setMessage("Updating accounts  ...\n"
                                                + "added: " + newCount + " "
                                                + "updated: " + updateCount + " "
                                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000))
                                        );

                                    }
                                });
                            }
                        }

                        Log.d(TAG, "accounts httpGetCust " + "");


                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }

                progressBarStatus = recordCount;
                progressBarbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressBarStatus);
                        progressBar.setCancelable(true);
                        progressBar.setMessage("Data sync finished.\n"
                                + "added: " + newCount + " "
                                + "updated: " + updateCount + " "
                                + "elapsed time: " + String.format("%d min", elapsedTime / (60 * 1000)) + "\n"
                                + "Press back key to continue."
                        );

                    }
                });

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }

                if (syncPhase > -1) {
                    progressBar.dismiss();
                    syncPhase++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoSync(getWindow().getDecorView().findViewById(android.R.id.content));
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Both paths are made canonical, which resolves "." and ".." parts and symbolic links. A
     * separator is appended to the base before the prefix test, so /data/pics2/a.png does not
     * count as inside /data/pics. A path that cannot be resolved returns false.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs remoteSyncUser on a worker thread, then starts autoSync or returns the result on the UI
     * thread.
     */
    private void remoteSyncUserInBackground(final boolean thenAutoSync) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The manual flag is passed as true; remoteSyncUser does not read it in its body.
                SyncActivity.remoteSyncUser(context, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The content view is passed as the View argument that autoSync and
                        // returnResult take as button handlers.
                        View view = getWindow().getDecorView().findViewById(android.R.id.content);
                        if (thenAutoSync) {
                            autoSync(view);
                        } else {
                            returnResult(view);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the record count on the calling worker thread and sizes the dialog on the UI thread.
     */
    private void loadRecordCount(String script, Map<String, String> params) {
        // The count is written to recordCount before the runnable is posted, so the dialog's
        // maximum becomes that count. A failed request gives 0, which leaves the bar at 0 and
        // turns off the every-100-row updates.
        recordCount = remoteGetCount(script, params);
        progressBarbHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(recordCount);
                progressBar.setProgress(0);
            }
        });
    }

    /**
     * Builds WEBSERVER_URL + script + ".php?" followed by key=value pairs joined with "&", with
     * values added as they are. Example: getSectionCount with ivs_location=1 gives
     * ...getSectionCount.php?ivs_location=1. The reply must be a JSON array whose first object has
     * an integer "cnt"; a null reply or parse error returns 0.
     */
    public static int remoteGetCount(String script, Map<String, String> params) {
        URL url = null;
        try {
            url = new URL(MySQLiteHelper.WEBSERVER_URL + script + ".php");
        } catch (MalformedURLException e) {
            Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }
        StringBuilder urlstr = new StringBuilder();
        urlstr.append("");
        // Pairs are joined in the map's iteration order; an empty map leaves the URL ending in
        // "?".
        Iterator<Map.Entry<String, String>> itr = params.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            urlstr.append(entry.getKey());
            urlstr.append('=');
            urlstr.append(entry.getValue());
            if (itr.hasNext())
                urlstr.append('&');
        }

        String jsonStr = "";
        HttpHandler sh = new HttpHandler();

        String stringUrl = url + "?" + urlstr.toString();
        Log.i(TAG, "url: " + stringUrl);
        jsonStr = sh.makeServiceCall(stringUrl);

        Log.i(TAG, "Response from url: " + jsonStr);
        if (jsonStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);

                JSONObject json = (JSONObject) jsonArray.get(0);
                return json.getInt("cnt");

            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }


    /**
     * Fetches a JSON object from the URL and walks the array named by table. Rows are stored only
     * when tag is "ar_salesman": each row is converted by JSONObjectToSalesman and updated if any
     * local row exists for its code and location, or added otherwise. Other tags parse the
     * response but store nothing.
     */
    public static void remoteSyncTable(Context context, String tag, String urlString, String table) {
        MySQLiteHelper helper = new MySQLiteHelper(context);
        Salesman sourceSalesman;
        Salesman remoteSalesman;

        HttpHandler sh = new HttpHandler();

        // Making a request to url and getting response
        Log.i(tag, "url: " + urlString);
        String jsonStr = sh.makeServiceCall(urlString);

        Log.i(tag, "Response from url: " + jsonStr);
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray jsonArray = jsonObj.getJSONArray(table);
                int i;
                for (i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);

                    if (tag.equals("ar_salesman")) {

                        remoteSalesman = helper.JSONObjectToSalesman(json);
                        sourceSalesman = helper.getSalesman(remoteSalesman.getArs_salescode(), remoteSalesman.getArs_location());
                        if (sourceSalesman != null) {
                            helper.updateSalesman(remoteSalesman);
                            Log.i(tag, "updated " + remoteSalesman.getArs_salescode());
                        } else {
                            helper.addSalesman(remoteSalesman);
                            Log.i(tag, "added " + remoteSalesman.getArs_salescode());
                        }
                    }

                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // Logged after any response, including one whose parsing failed part way.
            Log.i(tag, "httpGet" + tag + " ");
        }
    }


}
