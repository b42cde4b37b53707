/*
 * Runs the app's main screen. On first launch it shows a welcome dialog, then gates the rest of
 * startup on the listed runtime permissions and on the overlay permission; each grant restarts the
 * activity in a fresh task so the same chain runs again from the top. Once everything is granted,
 * it loads the stored session into AppState, registers the sync alarm if none is pending, and asks
 * for a login in a dialog that cannot be cancelled. The credentials are checked on a single
 * background executor, and the result is posted back to the UI thread. After login, the menu and
 * the public View-taking methods open other screens, call or text contacts, delete the app's
 * MediaStore folders, rebuild database tables and store the page-limit and night-sync settings.
 * Most shared state lives in AppState's static fields: login writes them, and refreshTvRemark, the
 * role checks and the SMS and call dialogs read them.
 */
package com.valmeno.salesdroid.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.core.session.UserSessionManager;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.AppPreferences;
import com.valmeno.salesdroid.data.local.dao.DbLogDao;
import com.valmeno.salesdroid.data.local.dao.DbSystemDao;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.dao.SalesmanDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.data.local.entity.Salesman;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.domain.admin.DebugService;
import com.valmeno.salesdroid.domain.sync.SyncService;
import com.valmeno.salesdroid.domain.update.AppUpdateService;
import com.valmeno.salesdroid.domain.user.UserProfileService;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.network.ConnectionService;
import com.valmeno.salesdroid.platform.AndroidService;
import com.valmeno.salesdroid.platform.DeviceService;
import com.valmeno.salesdroid.receivers.SyncAlarmReceiver;
import com.valmeno.salesdroid.ui.dialogs.ChangePasswordDialogFragment;
import com.valmeno.salesdroid.utils.AsyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dialog callbacks run after the method that built them has returned, so values they need later
 * are kept in instance fields rather than locals. These include the SMS and call contacts, the
 * EditText of the SMS dialog and the choices in the single-choice dialogs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * A fling counts as a swipe only when the horizontal travel is more than 120 pixels and the
     * horizontal speed is more than 200 pixels per second; both conditions must hold.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Passed as the request code when a catalog page is opened from a long press; onActivityResult
     * uses it to keep the same ad on screen instead of picking a random one.
     */
    private static final int REQUEST_CODE_CATPAGE = 40;
    private static final int REQUEST_SYNCACTIVITY = 41;
    /**
     * The only returning screen that onActivityResult answers with its own dialog, which shows the
     * freshly synced user fields.
     */
    private static final int REQUEST_USERSYNC = 45;
    /**
     * Request code for the system overlay settings page; its return is handled in
     * onActivityResult, not in onRequestPermissionsResult.
     */
    private static final int PERM_REQ_CODE_DRAW_OVERLAYS = 73;
    /**
     * Request code for the batch runtime-permission prompt; onRequestPermissionsResult ignores
     * every other code.
     */
    private static final int PERM_REQ_ALL = 100;
    private static final String TAG = "MainActivity";
    /**
     * Kept so that repeated back presses reuse the visible dialog instead of stacking new ones.
     */
    private AlertDialog exitDialog;
    /**
     * Kept so the Login button can be re-enabled from the executor callback and the dialog
     * dismissed in onDestroy; set to null once login succeeds or the activity is destroyed.
     */
    private AlertDialog loginDialog;
    /**
     * Single thread, so login attempts run one after another in submission order. Created in
     * onCreate and shut down in onDestroy.
     */
    private ExecutorService SYNC_EXECUTOR;
    /**
     * The set checked by requestAllPermissions, allPermissionsGranted and
     * shouldShowPermissionRationale. CALL_PHONE is not in it; performPhoneCall checks that one on
     * its own.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS
    };
    /**
     * Built once, when the class loads, from the configured domain and the download folder path.
     */
    public static final String httpAppPath = "http://"+ AppConfig.WEBSERVER_DOMAIN_NAME+"/downloads/salesdroid/";
    public static final String ftpAppDirPath = "/downloads/salesdroid/";

    private TextView tvRemark;
    private ImageView adsIv1;
    /**
     * Parallel to adsCatNames by index; initializeDisplay replaces both with empty lists.
     */
    private List<File> adsFileList = null; // product image files shown as ads
    private List<String> adsCatNames = null; // catalog page code linked by the product image.
    private GestureDetector mGestureDetector;
    /**
     * Index into adsFileList of the ad on screen; the fling handler wraps it around both ends.
     */
    private int currentAds = 0;
    /**
     * adminNum and adminLoc are filled by performPhoneCall before its dialog is built, and the
     * call listener reads adminNum when the first entry is tapped.
     */
    private String adminNum = "";
    private String adminLoc = "";
    /**
     * Shared by showSms, showTechSms and performPhoneCall. Each one overwrites these before
     * building its dialog, and its callback reads the latest value.
     */
    private String salesPhone = "";
    private String salesName = "";
    /**
     * The text box of the most recently built SMS dialog. The Send listener reads this field, so
     * opening a second SMS dialog replaces the box the first one would read.
     */
    private EditText input;

    /**
     * Holds the result of canDrawOverlays checked on return from the overlay settings page.
     */
    private boolean permCODE_DRAW_OVERLAYS = false;
    /**
     * Set when the login dialog is built and cleared on success; while it is true,
     * checkLoginOrShowDialog does nothing.
     */
    private boolean loginInProgress = false;
    /**
     * Per instance only: restartMainActivity creates a new instance, which starts with false, so
     * the login check runs again there.
     */
    private boolean loginCheckedOnce = false;// Prevents multiple login checks
    /**
     * Shared by the page-limit and night-sync dialogs; each dialog sets it before showing and
     * reads it on OK.
     */
    public int selectedIndex = 0;
    /**
     * -1 means that no table is preselected and that OK does nothing. Once a table is picked, it
     * stays preselected the next time the dialog opens in this instance.
     */
    public int selectedTableIndex = -1;
    public String title = "";

    /**
     * Builds the toolbar and views and routes Back to the exit dialog. It then either shows the
     * welcome dialog or goes straight to the permission check, which may continue into
     * proceedAfterPermissions before onStart runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate() *********************************************************");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Created before anything that can submit login work; onDestroy shuts it down.
        SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

        Toolbar toolbar = findViewById(R.id.toolbar);
        int textColor = ContextCompat.getColor(this, R.color.white); // defined in res.values.colors
        toolbar.setTitleTextColor(textColor);
        setSupportActionBar(toolbar);
        // The title shows the app name followed by " v" and the version name taken from
        // AppDatabaseHelper.
        setTitle(getText(R.string.app_name) + " v" + AppDatabaseHelper.App_VersionName(this));

        tvRemark = findViewById(R.id.tvRemark);
        // Lets the remark text scroll inside its TextView when it is longer than the view.
        tvRemark.setMovementMethod(new ScrollingMovementMethod());

        adsIv1 = findViewById(R.id.imageView1);
        // The logo stays on screen until setAds decodes an ad bitmap.
        adsIv1.setImageResource(R.drawable.logo);

        // The callback is registered as enabled, so Back always asks for confirmation instead of
        // finishing the activity straight away.
        getOnBackPressedDispatcher().addCallback(
            this,
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    showExitDialog();
                }
            }
        );

        // The welcome flag is written only by the dialog's Continue button, so the permission
        // request can come from here on later launches or from that button on the first one.
        if (isWelcomeShown()) {
            Log.i(TAG, "onCreate() Welcome dialog is already shown, so requesting permissions.");
            requestAllPermissions();
        }
        else {
            Log.i(TAG, "onCreate() Welcome dialog is not shown yet, so trying to show.");
            showWelcomePermissionDialog();
        }
        // Runs on every creation, whatever the permission state, to remove image rows left pending
        // in the app's Pic folder.
        deletePendingImages();
    }

    /**
     * Returns early while a previous exit dialog is still showing, so only one exists at a time.
     */
    private void showExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) return;

        exitDialog = new AlertDialog.Builder(this)
            .setTitle("Leave or Stay")
            .setMessage("Do you want to leave?")
            .setPositiveButton("Leave", (dialog, which) -> finish())
            .setNegativeButton("Stay", null)
            .setCancelable(true)
            .create();
        exitDialog.show();
    }

    /**
     * Welcome / onboarding dialog explaining required permissions.
     * Shown once and before requesting runtime permissions.
     */
    private void showWelcomePermissionDialog() {

        // Cannot be cancelled: the user must pick Continue or Exit. Exit finishes without setting
        // the flag, so the dialog appears again on the next launch.
        new AlertDialog.Builder(this)
            .setTitle("Welcome to Salesdroid")
            .setMessage(
                "Before you begin, this app requires the following permissions:\n\n" +
                "• Phone – identify device and user\n" +
                "• Location – location-based access control\n" +
                "• Contacts – customer & sales contact lookup\n" +
                "• Camera – capture images for products & uploads\n" +
                "• SMS – send order and support messages\n" +
                "• Storage – download catalogs, images, and documents\n\n" +
                "These permissions are required for core functionality."
            )
            .setCancelable(false)
            .setPositiveButton("Continue", (d, w) -> {
                d.dismiss();
                // Marks the flag before requesting permissions, so a restart caused by the
                // permission result skips this dialog.
                markWelcomeShown();
                requestAllPermissions();
            })
            .setNegativeButton("Exit", (d, w) -> {
                d.dismiss();
                finish();
            })
            .show();
    }

    /**
     * Checks whether the welcome dialog was already displayed.
     */
    private boolean isWelcomeShown() {
        // Reads the key "welcome_shown" from the private "app_prefs" file and defaults to false,
        // which is the first-launch case; the key must match markWelcomeShown.
        return getSharedPreferences("app_prefs", MODE_PRIVATE)
                .getBoolean("welcome_shown", false);
    }

    /**
     * Marks welcome dialog as shown so it never appears again.
     */
    private void markWelcomeShown() {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so an isWelcomeShown call right after it already sees true.
        getSharedPreferences("app_prefs", MODE_PRIVATE)
                .edit()
                .putBoolean("welcome_shown", true)
                .apply();
    }

    /**
     * Request all runtime permissions.
     */
    private void requestAllPermissions() {

        // Collects the permissions that are not yet granted. For example, if only CAMERA and
        // SEND_SMS are missing, a two-element array is requested; the answer arrives in
        // onRequestPermissionsResult.
        Log.i(TAG, "requestAllPermissions() ");

        List<String> missing = new ArrayList<>();
        for (String perm : REQUIRED_PERMISSIONS)
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) missing.add(perm);

        // With nothing missing, no system prompt is shown and startup continues directly in this
        // call.
        if (missing.isEmpty()) {
            Log.i(TAG, "requestAllPermissions() All permissions admitted.");

            // Continue app
            proceedAfterPermissions();
            return;
        }

        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERM_REQ_ALL);
    }

    /**
     * Settings.canDrawOverlays requires API 23 or higher.
     */
    private boolean overlayGranted() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Called only when ALL permissions are granted.
     */
    private void proceedAfterPermissions() {

        // The overlay check comes first. If the overlay permission is missing, the settings page
        // is opened and nothing else here runs; display, session and alarm setup happen only after
        // the restart that follows the grant.
        Log.i(TAG, "proceedAfterPermissions() ");

        if (!overlayGranted()) {
            requestOverlayPermissionIfNeeded();
            return;
        }

        initializeDisplay(this);

        // initialize the user session from the database
        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            UserSessionManager.init(this, myDb);
        }
        AppState.global_primary_email = AndroidService.getPrimaryEmail(this);
        Log.i(TAG, "proceedAfterPermissions() global_primary_email: "+AppState.global_primary_email);

        // Check to attach alarm
        if (PendingIntent.getBroadcast(this,
                0,
                new Intent(this, SyncAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE + PendingIntent.FLAG_IMMUTABLE
        ) == null) {
            Log.i(TAG, "proceedAfterPermissions() AlarmCheck: Alarm is now activating..");
            new SyncAlarmReceiver().SetAlarm(this);
        }

        // Writes the fixed "DB: 12" text and the app version to both log targets.
        LogManager.log(this, TAG, "proceedAfterPermissions() DB: 12" +
                " App: " + AppDatabaseHelper.App_Version(this), LogTarget.BOTH);
    }

    // -----------------------------------
    // Overlay Permission
    // -----------------------------------
    private void requestOverlayPermissionIfNeeded() {

        // When the overlay permission is already granted, nothing is launched, so no activity
        // result and no restart follow.
        Log.i(TAG, "requestOverlayPermissionIfNeeded() ");

        if (!Settings.canDrawOverlays(this)) {
            // Opens the overlay settings page for this package; the return is handled in
            // onActivityResult under PERM_REQ_CODE_DRAW_OVERLAYS.
            Intent i = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
            );
            startActivityForResult(i, PERM_REQ_CODE_DRAW_OVERLAYS);
        }
    }

    /**
     * Handles user result for all permission requests.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Passes the result to the base class before handling the batch request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERM_REQ_ALL) {
            // Re-checks every permission with checkSelfPermission rather than reading
            // grantResults. On success the activity restarts, so the new instance's onCreate
            // reaches proceedAfterPermissions with everything granted.
            if (allPermissionsGranted())
                restartMainActivity();
            else
                showPermissionRequiredDialog();
        }
    }

    /**
     * Cannot be cancelled: the user either retries or leaves the app.
     */
    private void showPermissionRequiredDialog() {

        new AlertDialog.Builder(this)
                .setTitle("Permissions Required")
                .setMessage(
                        "This app cannot function without the required permissions.\n\n"
                                + "Please grant all requested permissions to continue."
                )
                .setCancelable(false)
                .setPositiveButton("Grant Permissions", (dialog, which) -> {

                    dialog.dismiss();

                    // Chooses between asking again in-app and sending the user to the system
                    // settings page.
                    if (shouldShowPermissionRationale()) {
                        // User denied but did NOT select "Don't ask again"
                        requestAllPermissions();
                    } else {
                        // Permanently denied → open settings
                        openAppSettings();
                    }
                })
                .setNegativeButton("Exit App", (dialog, which) -> {
                    dialog.dismiss();
                    finish(); // close app
                })
                .show();
    }

    /**
     * Returns false as soon as any required permission is both denied and has no rationale to
     * show. Because the permissions have already been requested once at this point, that
     * combination means the user chose not to be asked again. For example, CAMERA denied with
     * rationale true and all others granted gives true, so the prompt is shown again.
     */
    private boolean shouldShowPermissionRationale() {

        for (String p : REQUIRED_PERMISSIONS)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, p) &&
                    ContextCompat.checkSelfPermission(this, p)
                            != PackageManager.PERMISSION_GRANTED)
                // denied + don't ask again
                return false;

        return true;

    }

    private void openAppSettings() {

        // Opens the system details page for this package; no result is awaited.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        // Starts the settings page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean allPermissionsGranted() {

        // Stops at the first permission that is missing and logs it.
        for (String p : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "allPermissionsGranted() "+p+" is still not permitted.");
                return false;
            }
        }

        return true;

    }

    /**
     * Dialog shown when overlay permission is still missing.
     */
    private void showOverlayRequiredDialog() {

        // Cannot be cancelled. Open Settings launches the overlay page again, and returning
        // without the grant brings back this dialog, so the loop lasts until the permission is
        // granted or the user exits.
        new AlertDialog.Builder(this)
                .setTitle("Overlay Permission Required")
                .setMessage("SalesDroid requires overlay permission to function properly.\n\n" +
                        "Please enable it in system settings.")
                .setCancelable(false)
                .setPositiveButton("Open Settings", (d, w) -> {
                    requestOverlayPermissionIfNeeded();
                })
                .setNegativeButton("Exit App", (d, w) -> finish())
                .show();
    }

    /**
     * Runs the login check at most once per instance, and only when all runtime permissions are
     * held. When they already are, onCreate has run proceedAfterPermissions and loaded the session
     * by this point, so AppState reflects the stored login. Before the grant the check is skipped;
     * the restart after the grant runs it in the new instance.
     */
    @Override
    protected void onStart() {

        Log.i(TAG, "onStart() ");

        super.onStart();

        // Login check
        // check all permissions are okay.
        Log.i(TAG, "onStart() loginCheckedOnce: "+loginCheckedOnce);
        if (!loginCheckedOnce && allPermissionsGranted()) {
            Log.i(TAG, "onStart() loginCheckedOnce is false and allPermissionsGranted() is true");
            loginCheckedOnce = true;
            Log.i(TAG, "onStart() loginCheckedOnce is set as true");
            checkLoginOrShowDialog();
        }
    }

    @Override
    protected void onResume() {

        Log.i(TAG, "onResume() ");

        // Refreshes the remark on every return to the screen, so a login or logout done elsewhere
        // shows up here.
        super.onResume();
        Log.i(TAG, "onResume() "+AppState.getAppStateString());
        refreshTvRemark();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult() ");

        super.onActivityResult(requestCode, resultCode, data);

        String text = "";

        // A grant restarts the activity so that startup continues past the overlay check; a
        // refusal shows the blocking overlay dialog.
        if (requestCode == PERM_REQ_CODE_DRAW_OVERLAYS) {
            permCODE_DRAW_OVERLAYS = Settings.canDrawOverlays(this);
            if (permCODE_DRAW_OVERLAYS)
                restartMainActivity();
            else
                showOverlayRequiredDialog();
        }
        else if (requestCode == REQUEST_USERSYNC) {
            // Shown whatever the result code: the text is built from the current AppState user
            // fields.
            text = "User ID: " + AppState.global_user_id
                    +"\nLocation Code: " + AppState.global_location
                    +"\n" + "User Name: " + AppState.global_user_name
                    +"\n" + "E-Mail: " + AppState.global_email
                    +"\n" + "Sales Code: " + AppState.global_sales_code
                    +"\n" + "Confirm E-Mail: " + AppState.global_confirm_email + "\n";
            AlertDialog.Builder infoAlertDialogBuilder = new AlertDialog.Builder(this);
            infoAlertDialogBuilder.setTitle(getString(R.string.title_user_information))
                    .setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog infoAlertDialog = infoAlertDialogBuilder.create();
            infoAlertDialog.show();
        }

        // refresh screen visual
        if (adsFileList != null && adsFileList.size() > 0) {
            if (requestCode != REQUEST_CODE_CATPAGE) { // to show the same one selected by long press, do not refresh
                currentAds = new Random().nextInt(adsFileList.size());
                setAds(currentAds);
            }
        }

        refreshTvRemark();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * One database helper is opened for each selection and closed after the switch. Only the patch
     * and sweep entries use it directly.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Handle presses on the action bar items
        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            switch (item.getItemId()) {
                case R.id.miAbout:// About the app dialog
                    // item.getActionView() is normally null for plain menu items. None of the
                    // handlers called here reads its View argument, so null is passed through
                    // without effect.
                    showAboutAppDialog(item.getActionView());
                    break;
                case R.id.miAccounts:// Account List
                    showCustActivity(item.getActionView());
                    break;
                case R.id.miAutoSync: // Auto-sync time set-up
                    confSyncStartingTime(item.getActionView());
                    break;
                case R.id.miCall: // Call Seller
                    performPhoneCall(item.getActionView());
                    break;
                case R.id.miCategory:
                    showCategoryActivity(item.getActionView());
                    break;
                case R.id.miDeleteAllImage:
                    deleteAllImages(item.getActionView());
                    break;
                case R.id.miDeleteDoc:
                    deleteDoc(item.getActionView());
                    break;
                case R.id.miDeletePic:
                    deletePic(item.getActionView());
                    break;
                case R.id.miGcm: // GCM Register
                    showGcmRegisterActivity(item.getActionView());
                    break;
                case R.id.miGeneral:
                    showGeneralActivity(item.getActionView());
                    break;
                case R.id.miInventory:
                    showItemActivity(item.getActionView());
                    break;
                case R.id.miLastPatch: // last patch
                    myDb.lastPatch();
                    Toast.makeText(this, "Last Patch.", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.miLogs: // DbLog List
                    showDbLogActivity(item.getActionView());
                    break;
                case R.id.miRecreateDB:
                    recreateDB(item.getActionView());
                    break;
                case R.id.miRecreateTable:
                    recreateTable(item.getActionView());
                    break;
                case R.id.miReport: // Sales Report Activity
                    startActivity(new Intent(this, ReportActivity.class));
                    break;
                case R.id.miSendText: // Send Text
                    showSms(item.getActionView());
                    break;
                case R.id.miSetPageDataLimit:
                    setRecordLimitPerPage();
                    break;
                case R.id.miSmsTech: // Send Text to Technical Representative
                    showTechSms(item.getActionView());
                    break;
                case R.id.miStatus: // General status dialog
                    showDbStatusDialog(item.getActionView());
                    break;
                case R.id.miSweepDb:
                    myDb.sweepDB();
                    Toast.makeText(this, "Old data swept.", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.miSystem: // System List
                    showSystemActivity(item.getActionView());
                    break;
                case R.id.miUpdateApp: // Update App
                    // The "Update App." toast appears whether or not the device is online.
                    AppUpdateService appUpdateService = new AppUpdateService(this);
                    // the offline toast needs the main thread; the download runs on its own thread
                    if (NetworkUtils.requireOnline(this)) new Thread(appUpdateService::updateApp).start();
                    Toast.makeText(this, "Update App.", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.miUser: // User List
                    showUserActivity(item.getActionView());
                    break;
                case R.id.miUserInfo: // User Info Update
                    updateUserInfo(item.getActionView());
                    break;
                case R.id.miWebSite: // Open the website in the device default browser
                    showWebSite(item.getActionView());
                    break;
            }
        }

        // Every selection is reported as handled, including ids that match no case.
        return true;
    }

    /**
     * Dismisses a showing login dialog so that its window does not outlive the activity.
     * shutdown() lets a running login task finish but accepts no new ones; that task's UI callback
     * checks isFinishing.
     */
    @Override
    protected void onDestroy() {

        // dismiss dialog when activity is going to destroy
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        SYNC_EXECUTOR.shutdown();

        super.onDestroy();

    }

    //----------------
    // PRIVATE METHOD
    // ---------------

    public void restartMainActivity() {

        Log.i(TAG, "restartMainActivity() ");

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * Shows the login dialog only when AppState says no user is logged in.
     */
    private void checkLoginOrShowDialog() {

        // prevent repeated triggers
        if (loginInProgress) return;

        if (!AppState.global_user_logged_in) {
            showLoginRequiredDialog();
        }
    }

    private void showLoginRequiredDialog() {

        // Returns early while a login dialog is already showing.
        if (loginDialog != null && loginDialog.isShowing()) return;

        loginInProgress = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Login Required");
        // With cancelling disabled, the dialog can only be closed by a successful login or by
        // Exit.
        builder.setCancelable(false); // Cannot cancel the login dialog

        // Inflated without a parent view because the dialog provides its own container.
        View view = getLayoutInflater().inflate(R.layout.dialog_login, null);

        EditText etUserId = view.findViewById(R.id.etUserId);

        // Prefills the previous user id when there is one; global_previous_user_id must be
        // non-null here.
        if (!AppState.global_previous_user_id.isEmpty()) etUserId.setText(AppState.global_previous_user_id);

        EditText etPassword = view.findViewById(R.id.etPassword);
        builder.setView(view);

        // A null listener here, replaced once the dialog is shown, keeps the dialog open after a
        // Login click, so failed or empty input does not close it.
        builder.setPositiveButton("Login", null);
        builder.setNegativeButton("Exit", (d, w) -> finish());

        loginDialog = builder.create();
        // Dialog buttons exist only after show(), so the real click handler is attached in the
        // show listener.
        loginDialog.setOnShowListener(d -> {

            Button btnLogin = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnLogin.setOnClickListener(v -> {

                // Both values are trimmed, so leading and trailing spaces are never sent, not even
                // in the password.
                String userId = etUserId.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                // Empty input is rejected with a toast and no network call; the button stays
                // enabled.
                if (userId.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, "User ID and password required", Toast.LENGTH_SHORT).show();
                    return;
                }

                // disable button to prevent double click
                btnLogin.setEnabled(false);
                performLoginAsync(userId, password);
            });
        });
        loginDialog.show();
    }

    /**
     * Submits the blocking login to the single executor, then posts the outcome back with
     * runOnUiThread so that the dialog and toasts are only touched on the main thread.
     */
    private void performLoginAsync(String userId, String password) {

        Log.i(TAG, "performLoginAsync() ");

        // Move network + DB work to background thread
        SYNC_EXECUTOR.execute(() -> {

            boolean success = performLoginInternal(userId, password);

            // On success, writes the logged-in state again, this time with the location loaded by
            // the session reload inside performLoginInternal.
            if (success) AppState.setUserState(AppState.global_user_id, AppState.global_location, true, this);

            // UI updates back on main thread
            runOnUiThread(() -> {

                // After the activity starts finishing, the result is dropped without touching any
                // view.
                if (isFinishing()) return; // prevent crash

                // loginDialog is null after onDestroy, so a late result then changes nothing on
                // screen.
                if (loginDialog != null) {

                    if (success) {
                        loginDialog.dismiss();
                        loginDialog = null;
                        loginInProgress = false;
                        onLoginSuccess();
                    }
                    else {
                        // On failure the dialog stays open with the typed values, and the button
                        // becomes clickable again.
                        Toast.makeText(this, "Invalid login", Toast.LENGTH_SHORT).show();

                        // re-enable the login button
                        loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            });
        });
    }

    /**
     * Runs on the executor thread and blocks on network calls. The order is: server password
     * check, logged-in state, user sync, session reload, order number sync, salesman sync. It
     * returns false only when the password check or the user sync fails. The order number and
     * salesman syncs do not affect the result.
     */
    private boolean performLoginInternal(String userId, String password) {

        Log.i(TAG, "performLoginInternal() ");

        // The application context is used for the state, database and sync calls below.
        Context context = getApplicationContext();

        // Verify user + password on the server.
        if (!SyncActivity.remoteVerifyUserPassword(userId, password)) {
            // A failed server check returns before any state is written.
            Log.i(TAG, "performLoginInternal() SyncActivity.remoteVerifyUserPassword() failed and returning. "+userId);
            return false;
        }

        Log.i(TAG, "performLoginInternal() Trying AppState.setUser() "+userId);
        // The logged-in state is written before the user sync. A failing user sync resets that
        // state before returning false.
        AppState.setUserState(userId, "1", true, context);

        Log.i(TAG, "performLoginInternal() Trying SyncActivity.remoteSyncUserInternal() "+userId);

        // The same SyncService instance carries out the user, order number and salesman syncs.
        SyncService syncService = new SyncService(this);
        if (!syncService.remoteSyncUserInternal(context, false)) {
            Log.i(TAG, "performLoginInternal() SyncActivity.remoteSyncUserInternal() failed and returning. "+userId);
            // Keeps the id and location that were just written but marks them as logged out.
            AppState.setUserState(AppState.global_user_id, AppState.global_location, false, context);
            return false;
        }
        // Reload user session (the user's own location replaces the "1" set above)
        try (AppDatabaseHelper myDb = new AppDatabaseHelper(context)) {
            UserSessionManager.init(context, myDb);
        }
        // Its outcome is not checked and does not change the login result.
        syncService.remoteSyncOrderNoInternal(context);
        // sync the salesman list of the user's location
        syncService.remoteSyncTableInternal(context, "Salesman",
            AppConfig.WEBSERVER_URL+"php-crud-api/api.php/ar_salesman?transform=1&filter=ars_location,eq,"+AppState.global_location,
            "ar_salesman");

        return true;
    }

    /**
     * Sets both flags so that later onStart calls in this instance never bring back the login
     * dialog.
     */
    private void onLoginSuccess() {

        Log.i(TAG, "onLoginSuccess() ");

        Toast.makeText(this, "Login successful", Toast.LENGTH_SHORT).show();

        loginCheckedOnce = true;
        loginInProgress = false;
        refreshTvRemark();
    }

    // -----------------------------------
    // Logout
    // -----------------------------------
    public void logout(View view) {

        Log.i(TAG, "logout() ");

        Toast.makeText(this, "Logout", Toast.LENGTH_SHORT).show();

        AppState.setUserState(AppState.global_user_id, AppState.global_location, false, this);

        restartMainActivity();
    }

    // -----------------------------------
    // Change Password
    // -----------------------------------
    public void changePasswordRemotely(View view) {

        // Returns without opening the dialog when offline; requireOnline handles the offline
        // notice.
        if (!NetworkUtils.requireOnline(this)) return;
        Log.i(TAG, "changePasswordRemotely() ");

        ChangePasswordDialogFragment dialog = new ChangePasswordDialogFragment();
        dialog.show(getSupportFragmentManager(), "ChangePasswordDialog");
    }

    public void sendMail(View view) {

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.ADMIN_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
        i.putExtra(Intent.EXTRA_TEXT   , "body of email");
        // When no app can take the intent, a toast reports this instead of the exception ending
        // the activity.
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    public void updateUserInfo(View view) {

        // Returns without asking anything when offline.
        if (!NetworkUtils.requireOnline(this)) return;

        String message = getString(R.string.message_user_information_sync);
        AlertDialog.Builder infoAlertDialogBuilder = new AlertDialog.Builder(this);
        infoAlertDialogBuilder.setTitle(getString(R.string.title_user_information_sync));
        // Flow on Yes: a background connection check, then on the callback the user table is
        // rebuilt and SyncActivity opens in "usersync" mode. Its return reaches onActivityResult
        // under REQUEST_USERSYNC, which shows the user information.
        infoAlertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // on yes update user info; the connection check runs off the main thread
                        AsyncUtils.run(ConnectionService::remoteConnectionCheck, connected -> {
                        // Boolean.TRUE.equals treats a null result like false, so nothing is
                        // rebuilt.
                        if (Boolean.TRUE.equals(connected)) { // Check if it is connected
                            // Recreate the user table and sync the user information again
                            try (AppDatabaseHelper myDb = new AppDatabaseHelper(MainActivity.this)) {
                                myDb.onUpgradeTable(myDb.getWritableDatabase(),0,0, "st_user");
                                Log.i(TAG,"recreated User: " + AppState.global_user_id);
                                {
                                    // to set like the mode of syncing user info
                                    Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                                    intent.putExtra("title", "usersync");
                                    // Started for a result so that onActivityResult can show the
                                    // synced user fields.
                                    startActivityForResult(intent, REQUEST_USERSYNC);
                                }

                            }
                        }
                        }, MainActivity.this);
                    }
                })
                .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        // on no do nothing
                    }
                });
        AlertDialog infoAlertDialog = infoAlertDialogBuilder.create();
        infoAlertDialog.show();

    }

    /**
     * Without a stored row for the current user, no dialog appears at all.
     */
    public void showSms(View view) {

        // Read the user from the database.
        User user = null;
        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            UserDao myDbUserDao = new UserDao(myDb);
            user = myDbUserDao.getUser(AppState.global_user_id);
        }

        if (user != null) {
            // The phone and name come from the user's own row, and the dialog text shows them.
            salesPhone = user.getStu_phone();
            salesName = user.getStu_salesname();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.string_sms));
            builder.setMessage(
                    getString(R.string.message_sending_sms) + "\n"
                            + salesName + " " + salesPhone + ". \n"
                            + getString(R.string.message_type_a_message)
            );

            // A new text box is made for each dialog and stored in the shared field that the Send
            // listener reads.
            input = new EditText(this);
            input.setLines(3);
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.string_send), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String userinput = input.getText().toString();
                    // The sender line is built from AppState. For a user id ID, name NAME and
                    // phone PHONE, the text is "From: ID NAME PHONE", a line break, then what was
                    // typed.
                    AndroidService.sendSMS(salesPhone,"From: "
                            + AppState.global_user_id + " " + AppState.global_user_name + " " + AppState.global_phone
                            + "\n" + userinput);
                }
            });

            builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            builder.show();
        }
    }


    /**
     * The stored user row only decides whether the dialog appears; the number texted is always the
     * configured admin number.
     */
    public void showTechSms(View view) {

        // Read the user from the database.
        User user = null;
        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            UserDao myDbUserDao = new UserDao(myDb);
            user = myDbUserDao.getUser(AppState.global_user_id);
        }

        if (user != null) {

            // Overwrites the shared salesPhone field, so a later call dialog starts from this
            // value until it reads the database again.
            salesPhone = AppConfig.ADMIN_PHONE_NUMBER;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.string_smstech));
            builder.setMessage(
                    getString(R.string.message_sending_smstech) + "\n" + salesPhone
                            + ". \n" + getString(R.string.message_type_a_message)
            );

            input = new EditText(this);
            input.setLines(3);
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.string_send), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String userinput = input.getText().toString();
                    // Here the sender line is the full text returned by UserProfileService instead
                    // of the id, name and phone.
                    AndroidService.sendSMS(salesPhone, "From: " + UserProfileService.getUserProfile(MainActivity.this) + "\n" + userinput);
                }
            });

            builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            builder.show();
        }


    }

    public void showNewProducts(View view) {

        Intent intent = new Intent(MainActivity.this, NewCatPageActivity.class);
        // The "title" extra tells NewCatPageActivity which listing to show; the long-press path
        // sends "ByCatalog" instead.
        intent.putExtra("title", "NewItemsOnly"); // New Products Only
        startActivity(intent);

    }

    public void autoSyncTrigger(View view) {

        // Returns without starting the sync screen when offline.
        if (!NetworkUtils.requireOnline(this)) return;

        // Start SyncActivity and refresh the screen when it returns.
        Intent startSync = new Intent(MainActivity.this, SyncActivity.class);
        // No branch in onActivityResult matches this code, so its return only refreshes the ad and
        // the remark.
        startActivityForResult(startSync, REQUEST_SYNCACTIVITY);

    }

    public void showCatalogActivity(View view) {

        Intent intent = new Intent(MainActivity.this, CatalogActivity.class);
        startActivity(intent);

    }

    public void showDbLogActivity(View view) {

        // Only user types "A" and "S" pass. Any other value, null included (since "A".equals(null)
        // is false), gets the toast and no screen.
        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent dbLogActivity = new Intent(MainActivity.this, DbLogActivity.class);
        startActivity(dbLogActivity);

    }

    public void showGeneralActivity(View view) {

        // Same role gate as the other admin screens.
        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent generalActivity = new Intent(MainActivity.this, GeneralActivity.class);
        startActivity(generalActivity);

    }


    public void showItemActivity(View view) {

        // Same role gate as the other admin screens.
        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        // The user row is read only for the log line below; a missing row logs "null", and the
        // screen still opens.
        User user = null;
        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            UserDao myDbUserDao = new UserDao(myDb);
            user = myDbUserDao.getUser(AppState.global_user_id);
        }
        Log.i(TAG,"user.toString(): " + user);

        Intent intent = new Intent(MainActivity.this, ItemActivity.class);
        startActivity(intent);

    }

    public void showCustActivity(View view) {

        // Same role gate as the other admin screens.
        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(MainActivity.this, CustActivity.class);
        startActivity(intent);

    }

    public void showUserActivity(View view) {

        // Same role gate as the other admin screens.
        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(MainActivity.this, UserActivity.class);
        startActivity(intent);

    }

    public void newOrder(View view) {

        Log.i(TAG, "newOrder() ");

        Intent intent = new Intent(MainActivity.this, OrderActivity.class);
        // The "title" extra tells OrderActivity to start a new order; showOrderActivity passes
        // "Last Order" instead.
        intent.putExtra("title", "New Order");
        startActivity(intent);
    }


    public void showOrderActivity(View view) {

        Intent intent = new Intent(MainActivity.this, OrderActivity.class);
        intent.putExtra("title", "Last Order");
        startActivity(intent);

    }


    public void showWebSite(View view) {

        // Hands the configured site address to whichever app handles viewing it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfig.WEBSERVER_URL));
        startActivity(intent);

    }

    public void showPdfCatalog(View view) {

        // Looks the file up through MediaStore instead of a file path; null means no row matched
        // or the query failed.
        Uri uri = findDocumentUri("catalog.pdf");

        if (uri == null) {
            Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("showPdfCatalog()", uri.toString());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Grants the viewer read access to the content URI for this launch.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }

    private Uri findDocumentUri(String fileName) {

        Uri collection = MediaStore.Files.getContentUri("external");

        String[] projection = {MediaStore.Files.FileColumns._ID};

        String selection =
                MediaStore.Files.FileColumns.DISPLAY_NAME + "=? AND " +
                MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";

        String[] selectionArgs = {
                fileName,
                "Documents/Salesdroid/Doc/"
        };

        try (Cursor cursor = getContentResolver().query(collection, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return Uri.withAppendedPath(collection, String.valueOf(id));
            }
        }
        catch (Exception e) {
            Log.e("findDocumentUri", "Error", e);
        }

        return null;
    }

    public void showPdfDealsheet(View view) {

        // Uses the same folder lookup as the catalog.
        Uri uri = findDocumentUri("dealsheet.pdf");

        if (uri == null) {
            Toast.makeText(this, "Dealsheet not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("showPdfDealsheet()", uri.toString());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Always make it a chooser so user gets visible feedback
        startActivity(Intent.createChooser(intent, "Open Dealsheet"));
    }

    public void showSystemActivity(View view) {

        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(MainActivity.this, SystemActivity.class);
        startActivity(intent);

    }


    public void showCategoryActivity(View view) {

        if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent categoryActivity = new Intent(MainActivity.this, CategoryActivity.class);
        startActivity(categoryActivity);

    }

    /**
     * Builds a two-entry call list: the admin entry first, then a sales contact. A Salesman row,
     * when found, overrides the name and phone taken from the user row. When neither row is found,
     * the fields keep their previous values, which start as empty strings.
     */
    public void performPhoneCall(View view) {

        adminNum = AppConfig.ADMIN_PHONE_NUMBER;
        adminLoc = "Admin";

        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            UserDao myDbUserDao = new UserDao(myDb);
            User user = myDbUserDao.getUser(AppState.global_user_id);
            if (user != null) {
                salesPhone = user.getStu_phone();
                salesName = user.getStu_salesname();
                Log.i(TAG, "salesphone, salesname: " + salesPhone + " " + salesName);
            }

            SalesmanDao myDbSalesmanDao = new SalesmanDao(myDb);
            // Matched on both the sales code and the location held in AppState.
            Salesman salesman = myDbSalesmanDao.getSalesman(
                    AppState.global_sales_code,AppState.global_location
            );
            if (salesman != null) {
                salesPhone = salesman.getArs_phone();
                salesName = salesman.getArs_salesname();
                Log.i(TAG, "salesphone, salesname: " + salesPhone + " " + salesName);
            }

        }

        // The list order decides which number is dialled: index 0 is the admin, and any other
        // index is the sales contact.
        final CharSequence[] phonesArray = {adminLoc + " " + adminNum, salesName + " " + salesPhone};
        final CharSequence[] salesArray = {salesName, salesPhone};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_call))
                .setCancelable(true)
                .setItems(phonesArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + (itemIndex == 0 ? adminNum : salesPhone)));

                        // CALL_PHONE is not among the permissions requested at startup. When it is
                        // not granted, a tap only writes a log entry and no call starts.
                        if (ActivityCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // Permission CALL_PHONE is NOT granted.
                            Log.i(TAG, "CALL_PHONE not granted ");
                            return;
                        }

                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog d = builder.create();
        d.show();
    }


    /**
     * Asks for confirmation, then hands the whole database to the helper's onUpgrade on the main
     * thread.
     */
    public void recreateDB(View view) {

        Log.i(TAG, "recreateDB() ");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_confirm));
        builder.setMessage("All data will be deleted. Continue?")
                .setCancelable(false).setPositiveButton(
                        getString(R.string.string_yes),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        try (AppDatabaseHelper myDb = new AppDatabaseHelper(MainActivity.this)) {
                            // The helper is closed as soon as the call returns, and the toast
                            // appears after that.
                            myDb.onUpgrade(myDb.getWritableDatabase(), 4, 3);
                        }
                        Toast.makeText(MainActivity.this.getApplicationContext(), "recreated all tables", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog d = builder.create();
        d.show();

    }


    public void recreateTable(View view) {

        Log.i(TAG, "recreateTable() ");

        // The dialog lists AppDatabaseHelper.tableNames in array order, so a choice index maps
        // straight to a table name.
        String[] mArray = AppDatabaseHelper.tableNames;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recreate_table))
                .setCancelable(true)
                .setSingleChoiceItems(mArray, selectedTableIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        // Tapping an entry only records the choice; nothing changes until OK is
                        // pressed.
                        selectedTableIndex = itemIndex;
                    }
                })
        .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // nothing to recreate when no table was chosen
                if (selectedTableIndex < 0) return;
                try (AppDatabaseHelper myDb = new AppDatabaseHelper(MainActivity.this)) {
                    final SQLiteDatabase db = myDb.getWritableDatabase();
                    Log.i("recreateTable", "recreateTable.tablenames[selectedTableIndex]: " + AppDatabaseHelper.tableNames[selectedTableIndex]);
                    // Passes the chosen name to onUpgradeTable; for example, choosing index 2
                    // rebuilds tableNames[2].
                    myDb.onUpgradeTable(db, 12, 11, AppDatabaseHelper.tableNames[selectedTableIndex]);
                }
                Toast.makeText(MainActivity.this,"recreated "+AppDatabaseHelper.tableNames[selectedTableIndex],Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog d = builder.create();
        d.show();

    }

    /**
     * Clears the four app folders in this order. Each one shows its own count toast, so four
     * toasts queue one after another.
     */
    public void deleteAllImages(View view) {

        Log.i(TAG, "deleteAllImages() ");

        deletePic(view);
        deleteDoc(view);
        deleteCat(view);
        deleteUpload(view);

    }

    /**
     * Deletes every MediaStore entry under the given relative path and returns how many were deleted.
     */
    private int deleteByRelativePath(Uri baseUri, String relativePath) {
        ContentResolver cr = getContentResolver();
        String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = new String[]{relativePath};

        int rowsDeleted = 0;

        // Fetches only the ids, then deletes each row through its own appended URI and counts only
        // deletes that reported a removed row. Any exception, such as a security error for an item
        // this app may not delete, ends the loop, and the count reached so far is returned.
        try (Cursor cursor = cr.query(
                baseUri,
                new String[]{MediaStore.MediaColumns._ID},
                selection,
                selectionArgs,
                null
        )) {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Uri uri = Uri.withAppendedPath(baseUri, String.valueOf(id));

                    int deleted = cr.delete(uri, null, null);
                    if (deleted > 0) {
                        rowsDeleted++;
                    }
                }
            }

        }
        catch (Exception e) {
            Log.e("deleteByRelativePath", "Error", e);
        }

        return rowsDeleted;
    }

    /**
     * Delete app images folder
     * Path: Pictures/Salesdroid/Pic/
     */
    public void deletePic(View view) {

        // Images live in the Images collection, so the Pic folder is searched there.
        int deleted = deleteByRelativePath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "Pictures/Salesdroid/Pic/"
        );

        Log.i("deletePic", "Deleted: " + deleted);
        Toast.makeText(this, "Deleted /Pic: " + deleted + " files", Toast.LENGTH_SHORT).show();

    }

    /**
     * Delete app documents folder
     * Path: Documents/Salesdroid/Doc/
     */
    public void deleteDoc(View view) {

        // Documents are not images, so the general Files collection is searched.
        Uri collection = MediaStore.Files.getContentUri("external");

        int deleted = deleteByRelativePath(
                collection,
                "Documents/Salesdroid/Doc/"
        );

        Toast.makeText(this, "Deleted /Doc: " + deleted + " files", Toast.LENGTH_SHORT).show();

    }

    /**
     * Delete app category images
     * Path: Pictures/Salesdroid/Cat/
     */
    public void deleteCat(View view) {

        // Category images are searched in the Images collection, like the Pic folder.
        int deleted = deleteByRelativePath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "Pictures/Salesdroid/Cat/"
        );

        Toast.makeText(this, "Deleted /Cat: " + deleted + " files", Toast.LENGTH_SHORT).show();

    }

    /**
     * Delete upload
     * Download/Salesdroid/Apk/
     */
    public void deleteUpload(View view) {

        // Files in the Download folder are searched through the general Files collection.
        Uri collection = MediaStore.Files.getContentUri("external");

        int deleted = deleteByRelativePath(
                collection,
                "Download/Salesdroid/Apk/"
        );

        Toast.makeText(this, "Deleted /Upload: " + deleted + " files", Toast.LENGTH_SHORT).show();

    }

    public void deleteAllDbLogs(View view) {

        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            DbLogDao myDbLogDao = new DbLogDao(myDb);
            // Removes every row through DbLogDao; no confirmation is asked.
            myDbLogDao.deleteAllDbLogs();
        }

        Toast.makeText(this.getApplicationContext(), "deleted all logs", Toast.LENGTH_SHORT).show();

    }

    public void deleteAllDbSystems(View view) {

        try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
            DbSystemDao myDbSystemDao = new DbSystemDao(myDb);
            // Removes every row through DbSystemDao; no confirmation is asked.
            myDbSystemDao.deleteAllDbSystems();
        }

        Toast.makeText(this.getApplicationContext(), "deleted all dbsystems", Toast.LENGTH_SHORT).show();

    }

    // does nothing
    public void showGcmRegisterActivity(View view) {
    }

    public void showAboutAppDialog(View view) {

        String message = getString(R.string.message_about);
        AlertDialog.Builder infoAlertDialogBuilder = new AlertDialog.Builder(this);
        infoAlertDialogBuilder.setTitle(getString(R.string.string_about));
        // Cannot be cancelled, so only OK closes it.
        infoAlertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog infoAlertDialog = infoAlertDialogBuilder.create();
        infoAlertDialog.show();

    }

    public void showDbStatusDialog(View view) {

        // The profile text comes first, followed by the database status on a new line.
        String dbStatus = UserProfileService.getUserProfile(this) + "\n" + DebugService.getDbStatus(this);

        AlertDialog.Builder statusAlertDialogBuilder = new AlertDialog.Builder(this);
        statusAlertDialogBuilder.setTitle(getString(R.string.string_status));
        statusAlertDialogBuilder.setMessage(dbStatus).setCancelable(true).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog statusAlertDialog = statusAlertDialogBuilder.create();
        statusAlertDialog.show();

    }

    /**
     * Preselects the current limit: 500 maps to 3, 250 to 2, 100 to 1, and anything else to 0. The
     * indices assume the array lists 50, 100, 250 and 500 in that order. For example, a stored 75
     * preselects 0, and pressing OK without changing it saves 50.
     */
    public void setRecordLimitPerPage() {

        Log.i(TAG, "setRecordLimitPerPage() ");

        String[] pageDataLimitArray = getResources().getStringArray(R.array.strings_pagedatalimit);
        switch (AppState.global_record_limit_per_page) {
            case 500:
                selectedIndex = 3;
                break;
            case 250:
                selectedIndex = 2;
                break;
            case 100:
                selectedIndex = 1;
                break;
            case 50:
            default:
                selectedIndex = 0;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.string_record_limit_per_page))
                .setCancelable(true)
                .setSingleChoiceItems(pageDataLimitArray, selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        // A tap only records the choice; Cancel leaves AppState and the stored
                        // value unchanged.
                        selectedIndex = itemIndex;
                    }
                })
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        switch (selectedIndex) {
                            case 1:
                                AppState.global_record_limit_per_page = 100;
                                break;
                            case 2:
                                AppState.global_record_limit_per_page = 250;
                                break;
                            case 3:
                                AppState.global_record_limit_per_page = 500;
                                break;
                            default:
                                AppState.global_record_limit_per_page = 50;
                        }
                        // Persists the value just put in AppState, so it survives a restart.
                        AppPreferences.savePageLimit(MainActivity.this);
                    }
                }).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Reads the stored night-sync duration from the current user's General row, defaulting to 3
     * when there is no row. It maps the duration to a list position, writes the chosen duration
     * back and then sets or cancels the sync alarm.
     */
    public void confSyncStartingTime(View view) {

        Log.i(TAG, "confSyncStartingTime() ");

        String[] duration = getResources().getStringArray(R.array.strings_night_sync);
        {
            int duration_int = 3;
            General myGeneral = null;
            try (AppDatabaseHelper myDb = new AppDatabaseHelper(this)) {
                GeneralDao myDbGeneralDao = new GeneralDao(myDb);
                myGeneral = myDbGeneralDao.getGeneral(AppState.global_user_id);
            }
            if (myGeneral != null) {
                duration_int = Integer.valueOf(myGeneral.getStg_duration());
            }
            // The mapping is 1 to 0, 2 to 1, 3 to 2 and 7 to 3, and 0 (manual only) goes to 4, the
            // last entry.
            switch (duration_int) {
                case 7:
                    selectedIndex = 3;
                    break;
                case 3:
                    selectedIndex = 2;
                    break;
                case 2:
                    selectedIndex = 1;
                    break;
                case 1:
                    selectedIndex = 0;
                    break;
                case 0:
                    selectedIndex = 4;
                    break;
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.string_night_sync))
                .setCancelable(false)
                .setSingleChoiceItems(duration, selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        selectedIndex = itemIndex;
                    }
                })
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The reverse of the mapping above: the chosen position gives the number
                        // of hours, and 4 gives 0.
                        int new_duration = 0;
                        switch (selectedIndex) {
                            case 0:// 1 hour @ night
                                new_duration = 1;
                                break;
                            case 1:// 2 hours @ night
                                new_duration = 2;
                                break;
                            case 2:// 3 hours @ night
                                new_duration = 3;
                                break;
                            case 3:// 7 hours @ night
                                new_duration = 7;
                                break;
                            case 4:// manually sync only
                                new_duration = 0;
                                break;
                        }
                        try (AppDatabaseHelper myDb = new AppDatabaseHelper(MainActivity.this)) {
                            GeneralDao myDbGeneralDao = new GeneralDao(myDb);
                            General myGeneral = myDbGeneralDao.getGeneral(AppState.global_user_id);
                            if (myGeneral != null) {
                                // Only the duration and device id change; the rest of the row is kept.
                                myGeneral.setStg_duration(""+new_duration);
                                myGeneral.setStg_deviceid(DeviceService.deviceID(MainActivity.this));
                                myDbGeneralDao.updateGeneral(myGeneral);
                            }
                            else {
                                // A new row holds the user id, the duration in the sixth position
                                // and the device id last, with every other field empty.
                                myGeneral = new General(AppState.global_user_id,"","","","", ""+new_duration,"","","", DeviceService.deviceID(MainActivity.this));
                                myDbGeneralDao.addGeneral(myGeneral);
                            }
                        }

                        if (selectedIndex == 4) { // manual sync only: no alarm
                            new SyncAlarmReceiver().CancelAlarm(MainActivity.this.getBaseContext());
                            Toast.makeText(MainActivity.this, "SyncAlarmReceiver.cancel", Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Any duration other than manual registers the alarm through
                            // SyncAlarmReceiver.
                            new SyncAlarmReceiver().SetAlarm(MainActivity.this.getBaseContext());
                            Toast.makeText(MainActivity.this, "SyncAlarmReceiver.set", Toast.LENGTH_LONG).show();
                        }


                    }
                }).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Shows the user id, name and sales code from AppState when logged in, and the authentication
     * message otherwise; both onResume and onActivityResult call it.
     */
    public void refreshTvRemark() {

        Log.i(TAG, "refreshTvRemark() global_user_id: "+ AppState.global_user_id);

        if (AppState.global_user_logged_in)
            tvRemark.setText("User: "+ AppState.global_user_id + " " + AppState.global_user_name + " (SalesCode: " + AppState.global_sales_code + ")");
        else
            tvRemark.setText("Authentication required.");

    }

    // from the advertisement index, view the catalogs
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Right-to-left goes to the next ad and left-to-right to the previous one, wrapping at
         * both ends. With 4 ads, going next from 3 gives 0, and going back from 0 gives 3.
         * Returning false leaves the gesture unconsumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (currentAds < adsFileList.size()-1) currentAds++;
                else currentAds = 0;
                setAds(currentAds);
            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (currentAds > 0) currentAds--;
                else currentAds = adsFileList.size()-1;
                setAds(currentAds);
            }
            return false;
        }

        /**
         * Opens the catalog page linked to the current ad only when the two parallel lists have
         * the same size and the ad has a non-empty page code. REQUEST_CODE_CATPAGE keeps the same
         * ad on screen when that page returns.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            if (adsCatNames != null
                    && adsFileList != null
                    && adsCatNames.size() ==  adsFileList.size()
                    && !adsCatNames.get(currentAds).equals("")
            ) {
                final Intent catIntent = new Intent(MainActivity.this, NewCatPageActivity.class);
                catIntent.putExtra("title", "ByCatalog");
                catIntent.putExtra("cat_page_code", adsCatNames.get(currentAds));
                startActivityForResult(catIntent, REQUEST_CODE_CATPAGE);
            }
        }

    }

    /**
     * The index must be within adsFileList. A file that cannot be decoded gives a null bitmap and
     * leaves the previous image on screen.
     */
    public void setAds(int fileNameIndex) {

        if (adsFileList != null && adsFileList.size() > 0) {
            File f = adsFileList.get(fileNameIndex);
            try {
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (b != null) {
                    adsIv1.setImageBitmap(b);
                }

            }
            catch(Exception e) {
                Log.e("MainActivity setAds: "+fileNameIndex, e.getMessage());
            }
        }

    }

    /**
     * Resets both ad lists to empty, then reads the Pic folder's image URIs from MediaStore and
     * only logs each one.
     */
    private void initializeDisplay(Context context) {

        adsFileList = new ArrayList<>();
        adsCatNames = new ArrayList<>();

        Log.i(TAG, "Loading images from MediaStore...");

        List<Uri> imageUris = loadImageUris(context);

        for (Uri uri : imageUris) {
            Log.i(TAG, "Found image: " + uri.toString());
        }
    }

    /**
     * Returns the content URIs of the images in the Pic folder, newest first by DATE_ADDED. A null
     * cursor or an exception gives an empty or partial list instead of an error.
     */
    private List<Uri> loadImageUris(Context context) {

        List<Uri> images = new ArrayList<>();

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?";
        String[] selectionArgs = { "Pictures/Salesdroid/Pic/" };

        String[] projection = { MediaStore.Images.Media._ID };

        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        try (Cursor cursor = context.getContentResolver()
                .query(collection, projection, selection, selectionArgs, sortOrder)) {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    images.add(
                            Uri.withAppendedPath(collection, String.valueOf(id))
                    );
                }
            }

        }
        catch (Exception e) {
            Log.e(TAG, "loadImageUris error", e);
        }

        return images;
    }

    /**
     * Deletes, in a single call, the rows in the Pic folder whose is_pending flag is still 1,
     * meaning their insert was never marked complete.
     */
    public void deletePendingImages() {

        ContentResolver resolver = getContentResolver();

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String selection =
                MediaStore.Images.Media.RELATIVE_PATH + "=? " +
                        "AND is_pending=1";

        String[] selectionArgs = {
                "Pictures/Salesdroid/Pic/"
        };

        // Returns how many rows matched and were removed; only that count is logged.
        int deleted = resolver.delete(collection, selection, selectionArgs);

        Log.i("Cleanup", "Deleted pending images: " + deleted);
    }

}
