/*
 * Lets the user pull server data into the app, either by ticking checkboxes and starting the run
 * or automatically, driven by the "title" extra passed when the screen opens. Every server job
 * goes through one shared single-thread queue, so user, order-number, salesman and table syncs run
 * one at a time in the order they were queued. A separate startup thread queues the user sync,
 * waits for it, and then starts the table sync for the requested mode. A finished run shows the
 * collected log and closes the screen; a failure leaves the screen open behind an error dialog.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.remote.HttpHandler;
import com.valmeno.salesdroid.domain.admin.DebugService;
import com.valmeno.salesdroid.domain.sync.SyncService;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncActivity extends AppCompatActivity {
    /**
     * Set to 1 by the "quicksync" and "itemsync" modes and to 0 by the others. It goes back to 1
     * when a run completes or the user dismisses the error dialog.
     */
    public final AtomicInteger syncType = new AtomicInteger(1);
    private CheckBox cb_section;
    private CheckBox cb_category;
    private CheckBox cb_item;
    private CheckBox cb_cust;
    private CheckBox cb_doc;
    private CheckBox cb_pic;
    public String title = "";

    public ProgressDialog progressBar;
    private TextView tvRemark;
    private ScrollView sv;
    private static final String TAG = "SyncActivity";
    /**
     * Single worker thread, shared by all instances because it is static. Queued jobs therefore
     * never overlap: a table sync queued after remoteSyncUser starts only once the user sync job
     * has returned.
     */
    private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();
    // Runs the startup task apart from SYNC_EXECUTOR so it can wait on the sync jobs queued there.
    private static final ExecutorService STARTUP_EXECUTOR = Executors.newSingleThreadExecutor();
    private String syncName = "sync";
    /**
     * Text gathered by setLog during a run. It is shown in tvRemark when the run ends and then
     * emptied, so one run's text does not carry into the next.
     */
    private String logMsg = "";
    private boolean keep = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        cb_section = findViewById(R.id.checkBox_section);
        cb_category = findViewById(R.id.checkBox_category);
        cb_item = findViewById(R.id.checkBox_item);
        cb_cust = findViewById(R.id.checkBox_cust);
        cb_doc = findViewById(R.id.checkBox_doc);
        cb_pic = findViewById(R.id.checkBox_pic);
        tvRemark = findViewById(R.id.tvRemark);
        sv = findViewById(R.id.scrollView1);
        Bundle extras = getIntent().getExtras();
        // Without a "title" extra nothing starts on its own, and the screen waits for the user to
        // press the sync buttons.
        if (extras != null && extras.getString("title") != null) {
            title = extras.getString("title");
            logMsg = "";
            View view = this.getWindow().getDecorView().findViewById(android.R.id.content);
            // The work runs here because each case blocks on Future.get() until the queued user
            // sync finishes. An unknown title matches no case and returns true without doing any
            // syncing.
            STARTUP_EXECUTOR.submit(() -> {
                try {
                    switch (title) {
                        case "quicksync":
                            syncName = "quicksync ";
                            syncType.set(1);
                            // The Boolean result is discarded. Only an exception thrown inside the
                            // job reaches the catch, wrapped in an ExecutionException.
                            remoteSyncUser(this,true).get();
                            // Runs on the startup thread and leaves the checkboxes untouched, so
                            // whatever boxes are ticked at that moment decide which tables sync.
                            autoSync(view);
                            break;
                        case "fullsync":
                            syncName = "fullsync ";
                            syncType.set(0);
                            remoteSyncUser(this,true).get();
                            autoSync(view);
                            break;
                        case "docsync":
                            syncName = "docsync ";
                            syncType.set(0);
                            remoteSyncUser(this,true).get();
                            // The checkboxes are set on the UI thread, and autoSync is called
                            // after them so that the queued job sees this selection: section and
                            // doc only.
                            runOnUiThread(() -> {
                                cb_section.setChecked(true);
                                cb_category.setChecked(false);
                                cb_item.setChecked(false);
                                cb_cust.setChecked(false);
                                cb_doc.setChecked(true);
                                cb_pic.setChecked(false);
                                autoSync(view);
                            });
                            break;
                        case "usersync":
                            syncName = "usersync ";
                            syncType.set(0);

                            remoteSyncUser(this,true).get();
                            // User-only mode: no table sync runs, and the screen closes with
                            // RESULT_OK as soon as the user sync returns.
                            returnResult(view);
                            break;
                        case "itemsync":
                            syncName = "itemsync ";
                            syncType.set(1);

                            remoteSyncUser(this,true).get();
                            // Selects section, category and item. Customers, docs and pictures are
                            // left out.
                            runOnUiThread(() -> {
                                cb_section.setChecked(true);
                                cb_category.setChecked(true);
                                cb_item.setChecked(true);
                                cb_cust.setChecked(false);
                                cb_doc.setChecked(false);
                                cb_pic.setChecked(false);
                                autoSync(view);
                            });
                            break;
                    }
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "onCreate() startup sync failed", e);
                    // The dialog has to be built on the UI thread. showSyncError unwraps one level
                    // of cause, which catches an IOException wrapped by Future.get().
                    runOnUiThread(() -> showSyncError(e));
                    return false;
                }
            });


        }//bundle
        // With no title extra the title is just "Data Sync " followed by an empty string.
        setTitle(String.format("%s %s", "Data Sync", title));
    }//onCreate

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // Bundle.getBoolean returns false when the key is missing. Any new intent that carries
            // extras but no "keep" flag therefore closes the screen.
            keep = intent.getExtras().getBoolean("keep");
            if (!keep)
                finish();
        }
    }


    /**
     * Each entry goes on its own line of logMsg as "key value", and it is also sent to LogManager
     * for both targets.
     */
    private void setLog(String key, String value) {
        logMsg += " \n" + key + " " + value;
        LogManager.log(this, key, value, LogTarget.BOTH);
    }

    /**
     * Returns RESULT_OK with an empty Intent, so the caller learns only that the screen finished,
     * not what was synced.
     */
    public void returnResult(View v) {

        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * Also empties the log panel, so the next run starts with no earlier text.
     */
    public void clearSetup(View v) {
        logMsg = "";
        tvRemark.setText("");
        cb_section.setChecked(false);
        cb_category.setChecked(false);
        cb_item.setChecked(false);
        cb_cust.setChecked(false);
        cb_doc.setChecked(false);
        cb_pic.setChecked(false);
    }
    public void selectAll(View v) {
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
     * Builds the SyncService on the calling thread and queues a single job that syncs each ticked
     * group in a fixed order: section, category, item, salesman then customer, doc, images.
     * Because the checkboxes are read when the job runs, the job uses the selection at that
     * moment, not the one at call time. The first exception skips all remaining groups and the
     * finishing steps, so the screen stays open.
     */
    public void autoSync(View v) {

        Log.i(TAG, "autoSync() ");
        SyncService syncService = new SyncService(this);
        long startedAt = System.currentTimeMillis();
        SYNC_EXECUTOR.execute(() -> {
            try {
                if (cb_section.isChecked()) {
                    // Toasts are posted to the main looper because this code runs on the sync
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Section Sync starting", Toast.LENGTH_SHORT).show());
                    syncService.remoteSyncSectionInternal(this,true);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Section Sync finished", Toast.LENGTH_SHORT).show());
                }
                if (cb_category.isChecked()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Category Sync starting", Toast.LENGTH_SHORT).show());
                    syncService.remoteSyncCategoryInternal(this,true);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Category Sync finished", Toast.LENGTH_SHORT).show());
                }
                if (cb_item.isChecked()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Item Sync starting", Toast.LENGTH_SHORT).show());
                    syncService.remoteSyncItemInternal(this,true);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Item Sync finished", Toast.LENGTH_SHORT).show());
                }
                // The customer box covers two syncs: salesmen first, then customers.
                if (cb_cust.isChecked()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Salesman Sync starting", Toast.LENGTH_SHORT).show());
                    syncService.remoteSyncSalesmanInternal(this);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Salesman Sync finished", Toast.LENGTH_SHORT).show());
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Customer Sync starting", Toast.LENGTH_SHORT).show());
                    syncService.remoteSyncCustInternal(this,true);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Customer Sync finished", Toast.LENGTH_SHORT).show());
                }
                if (cb_doc.isChecked()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Doc Sync starting", Toast.LENGTH_SHORT).show());
                    syncService.remoteSyncDocInternal(this);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Doc Sync finished", Toast.LENGTH_SHORT).show());
                }
                if (cb_pic.isChecked()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Item Image Sync starting", Toast.LENGTH_SHORT).show());

                    syncService.remoteSyncItemImageInternal(this);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Item Image Sync finished", Toast.LENGTH_SHORT).show());
                }
                long finishedAt = System.currentTimeMillis();
                runOnUiThread(() -> {
                    // The database status is logged last so that it reflects every table synced
                    // above.
                    setLog("dbstatus", DebugService.getDbStatus(this));
                    tvRemark.setText(logMsg);
                    logMsg = "";
                    syncType.set(1);
                    syncName = "sync ";
                    // Because the screen closes right after the log is written, tvRemark shows it
                    // only briefly. The lasting copy is the one sent to LogManager.
                    finish(); // finish close the Activity completed
                });
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SyncActivity.this, "Data Sync finished", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                Log.e(TAG, "autoSync() Data Sync failed", e);
                runOnUiThread(() -> showSyncError(e));
            }
        });
    }

    private void showSyncError(Exception e) {
        // Nothing is shown while the activity is finishing, because a dialog cannot be attached to
        // a window that is going away.
        if (isFinishing()) {
            return;
        }
        String message;
        // Chooses the message by type. For example, an ExecutionException whose cause is an
        // IOException gets the network message, and any other exception shows its own message, or
        // "Unknown error" when it has none.
        if (e instanceof TimeoutException) {
            message = "Sync timed out. Please check your network and try again.";
        } else if (e instanceof IOException || (e.getCause() instanceof IOException)) {
            message = "Network error occurred during sync.";
        } else {
            message = "Sync failed: " + (e.getMessage() != null ? e.getMessage() : "Unknown error");
        }
        Log.e(TAG, "showSyncError() Sync error", e);
        new AlertDialog.Builder(this)
                .setTitle("Sync Error")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    syncType.set(1);
                    dismissProgressDialog();
                })
                .show();
    }

    private void dismissProgressDialog() {
        // Posted to the UI thread so it can be called from any thread. The checks skip a dialog
        // that was never created, is already hidden, or belongs to a closing screen.
        runOnUiThread(() -> {
            if (progressBar != null && progressBar.isShowing() && !isFinishing()) {
                progressBar.dismiss();
            }
        });
    }

    /**
     * Queues the user, order-number and salesman syncs as one job on the shared executor. All
     * three always run, and the Future yields true only if every one of them reports success. The
     * salesman rows are filtered by the current global location.
     */
    public static Future<Boolean> remoteSyncUser(Context context, boolean clean_flag) {
        Log.i(TAG, "remoteSyncUser() ");
        return SYNC_EXECUTOR.submit(() -> {
            SyncService syncService = new SyncService(context);
            Boolean ok_user = syncService.remoteSyncUserInternal(context, clean_flag);
            Boolean ok_orderNo = syncService.remoteSyncOrderNoInternal(context);
            Boolean ok_salesman = syncService.remoteSyncTableInternal(context, "Salesman",
                    AppConfig.WEBSERVER_URL + "php-crud-api/api.php/ar_salesman?transform=1&filter=ars_location,eq," + AppState.global_location,
                    "ar_salesman");
            Log.i(TAG, "remoteSyncUser() User, OrderNo and Salesman sync completed");
            return ok_user && ok_orderNo && ok_salesman;
        });
    }

    /**
     * Makes the request on the calling thread and expects a JSON array of user records. Only the
     * first record's "stu_password" is used, trimmed, and compared exactly with the input, which
     * is not trimmed. An empty reply, an empty array or any exception returns false.
     */
    public static Boolean remoteVerifyUserPassword(String username, String inputPassword) {
        Log.i("remoteGetUserPassword() ", "remoteGetUserPassword() ");
        try {
            // The user id is URL-encoded so that spaces or "&" in it cannot break the query
            // string.
            String pullUrl = AppConfig.WEBSERVER_URL + "getUser.php?stu_userid=" + URLEncoder.encode(username, "UTF-8");
            HttpHandler httpHandler = new HttpHandler();
            String pullData = httpHandler.makeServiceCall(pullUrl);
            if (pullData == null || pullData.trim().isEmpty()) {
                Log.w(TAG, "remoteGetUserPassword() Empty response from pullUrl");
                return false;
            }
            JSONArray array = new JSONArray(pullData);
            if (array.length() == 0) {
                Log.w(TAG, "User not found");
                return false;
            }
            JSONObject obj = array.getJSONObject(0);
            String remotePassword = obj.optString("stu_password", "").trim();
            Boolean ok = remotePassword.equals(inputPassword);
            Log.i(TAG, "remoteGetUserPassword() password.equals(password)=" + ok.toString());
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "remoteGetUserPassword() ", e);
            return false;
        }
    }

    /**
     * Uses the same queue as the other syncs, so it waits for any sync job that is already running
     * or queued ahead of it.
     */
    public static Future<Boolean> remoteSyncOrderNo(Context context) {

        Log.i("remoteSyncOrderNo() ", "remoteSyncOrderNo() ");
        return SYNC_EXECUTOR.submit(() -> {
            SyncService syncService = new SyncService(context);
            return syncService.remoteSyncOrderNoInternal(context);
        });
    }

}
