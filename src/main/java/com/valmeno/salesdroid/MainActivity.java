/*
 * Runs the app's main screen. Start-up is gated on eight runtime permission flags. When all are
 * granted, it prepares the local database through MySQLiteHelper and sets the sync alarm if none
 * exists. Menu items and buttons then open other screens, change settings, send SMS, place calls,
 * clear storage folders or look for a newer APK. A granted permission restarts the activity
 * through restartMainActivity, so onCreate runs checkPermissions again with fresh flags. Most
 * screens open only when userCheck finds a non-empty global user id. Dialogs and their click
 * listeners share state through fields such as selectedindex, salesphone and input, while user
 * data is held in MySQLiteHelper statics.
 */
package com.valmeno.salesdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valmeno.salesdroid.models.General;
import com.valmeno.salesdroid.models.Salesman;
import com.valmeno.salesdroid.models.User;
import com.valmeno.salesdroid.receivers.SyncAlarmReceiver;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MainActivity extends AppCompatActivity {
	public static final String TAG = "MainActivity";

	/**
	 * These request codes are passed to startActivityForResult. onActivityResult acts only on
	 * REQUEST_ITEM, REQUEST_REG, REQUEST_LOGIN and REQUEST_USERSYNC, and it compares against
	 * REQUEST_CODE_CATPAGE to skip the ad rotation. Results for any other code fall through its
	 * switch and reach only the shared ad and userCheck steps at its end.
	 */
	public static final int REQUEST_NEWCATPAGE = 28;
	public static final int REQUEST_LOGIN = 29;
	public static final int REQUEST_JSONTEST = 30;
	public static final int REQUEST_CUST = 31;
	public static final int REQUEST_ITEM = 32;
	public static final int REQUEST_USER = 33;
	public static final int REQUEST_SYSTEM = 34;
	public static final int REQUEST_DBLOG = 37;
	public static final int REQUEST_ORDER = 36;
	public static final int REQUEST_CATALOG = 39;
	public static final int REQUEST_CATEGORY = 38;
	public static final int REQUEST_CODE_CATPAGE = 40;
	public static final int REQUEST_SYNC = 41;
	public static final int REQUEST_REG = 42;
	public static final int REQUEST_GCM = 43;
	public static final int REQUEST_GCMREGISTER = 44;
	public static final int REQUEST_USERSYNC = 45;
	public static final int REQUEST_LOCATION = 46;
	public static final int REQUEST_GENERAL = 48;
	public static final int REQUEST_CHANGE_PASSWORD = 49;

	/**
	 * newOrder uses this code. REQUEST_ORDER (36) opens the same OrderActivity, but with the "Last
	 * Order" title instead of "New Order".
	 */
	public static final int REQUEST_NEW_ORDER = 361;

	/**
	 * checkPermissions sends each single-permission request with one of these codes, and
	 * onRequestPermissionsResult matches them. PERM_REQ_CODE_DRAW_OVERLAYS serves twice: for the
	 * overlay settings screen started for a result, and for the SYSTEM_ALERT_WINDOW permission
	 * request.
	 */
	public static final int PERM_REQ_READ_PHONE_STATE = 66;
	public static final int PERM_REQ_ACCESS_FINE_LOCATION = 67;
	public static final int PERM_REQ_ACCESS_CAMERA = 68;
	public static final int PERM_REQ_SEND_SMS = 69;
	public static final int PERM_REQ_READ_CONTACTS = 71;
	public static final int PERM_REQ_WRITE_EXTERNAL_STORAGE = 72;
	public static final int PERM_REQ_CODE_DRAW_OVERLAYS = 73;
	public static final int PERM_REQ_READ_EXTERNAL_STORAGE = 74;

	public String docpath= "";
	
	private GestureDetector mGestureDetector;
	/**
	 * GestureListener.onFling needs both thresholds exceeded before a swipe changes the ad:
	 * horizontal travel in pixels between the down and up events, and horizontal speed in pixels
	 * per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Counts how often onResume has offered the first sync. Once it reaches 1, this instance does
	 * not offer again. restartMainActivity and recreate create a new instance, which starts again
	 * at 0.
	 */
	private int asksyncdesire = 0;

	/**
	 * Holds the activity itself. It is used for dialogs and toasts, and for the (Activity) casts
	 * in checkPermissions and restartMainActivity.
	 */
	private Context context = this;

	private TextView userInfoText;

	/**
	 * Keeps the EditText of the latest SMS dialog so the send listener can still read its text
	 * after showSms or showTechSms has returned.
	 */
	private EditText input;
	private MySQLiteHelper helper;
	/**
	 * setPageDataLimit and confBeginHour share this single-choice index. Each dialog sets it
	 * before showing, its item listener overwrites it on every tap, and its OK listener reads
	 * whatever value was chosen last.
	 */
	public int selectedindex = 0;
	/**
	 * Holds the last table picked in recreateTable. At -1 the list opens with no row selected and
	 * OK does nothing. A choice stays stored, so the next opening preselects the same table.
	 */
	public int selectedTableIndex = -1;
	public String title = "";
	private ImageView adsImageView;
	/**
	 * adsFileList and adsCatNames are parallel lists indexed by currentAds: one holds an ad image
	 * file, the other the catalog page code opened on a long press. They stay null unless
	 * initializeDisplay runs, which sets both to empty lists.
	 */
	private List<File> adsFileList = null;
	private List<String> adsCatNames = null;
	private int currentAds = 0;

	/**
	 * showCall, showSms and showTechSms fill these call and SMS targets, and the dialog click
	 * listeners read them later. Each method writes them before building its dialog, so one
	 * dialog's values do not carry into the next, except where a lookup finds no row.
	 */
	private String adminNum = "";
	private String adminLoc = "";
	private String salesphone = "";
	private String salesname = "";
	public ProgressDialog progressBar;

	// FTP
	public static final String appFile = "app-release.apk";
	/**
	 * updateApp lists this FTP directory to find appFile's timestamp. It then downloads the APK
	 * from httpAppPath over HTTP.
	 */
	public static final String ftpAppDirPath = "/downloads/salesdroid/";
	public static final String httpAppPath = "http://" + MySQLiteHelper.WEBSERVER_DOMAINNAME + "/downloads/salesdroid/";


	// runtime permission boolean flags
	private boolean
			permREAD_PHONE_STATE = false,
			permACCESS_FINE_LOCATION = false,
			permREAD_CONTACTS = false,
			permCAMERA = false,
			permSEND_SMS = false,
			permWRITE_EXTERNAL_STORAGE = false,
			permREAD_EXTERNAL_STORAGE = false,
			permSYSTEM_ALERT_WINDOW = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_main);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
		setSupportActionBar(myToolbar);

		// permitAll removes every thread-policy check, so disk or network work done on the UI
		// thread by this screen is not flagged. The VM policy comes from an empty builder and
		// enables no VM checks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// The title becomes the app name, two spaces, "v" and the version name from
		// MySQLiteHelper.App_VersionName.
		setTitle(getText(R.string.app_name) + "  v" + MySQLiteHelper.App_VersionName(context));
		userInfoText = (TextView) findViewById(R.id.tvRemark);
		userInfoText.setMovementMethod(new ScrollingMovementMethod());
		
		adsImageView = (ImageView) findViewById(R.id.imageView1);

		// Picks one logo drawable when MySQLiteHelper.ClientId equals Client.ONEBEAUTY and the
		// other drawable otherwise. The logo stays until setAds replaces it with a decoded ad
		// bitmap.
		if (MySQLiteHelper.ClientId.equals(MySQLiteHelper.Client.ONEBEAUTY)) {
			adsImageView.setImageResource(R.drawable.logo_onebeauty);
		} else {
			adsImageView.setImageResource(R.drawable.logo_cleo);
		}

		// checkPermissions is the only place the flags become true, so it must run before the gate
		// below. If the overlay grant is missing, it returns before checking anything else and all
		// eight flags stay false.
		checkPermissions();

		// helper is made before this gate, so the menu's database actions work either way. Its
		// setup, the ad lists and the sync alarm only run when all eight flags came back true
		// from checkPermissions on this run. If any flag is false, the activity still shows its
		// layout.
		helper = new MySQLiteHelper(this);
		if (permREAD_PHONE_STATE && permACCESS_FINE_LOCATION && permREAD_CONTACTS && permCAMERA
				&& permSEND_SMS && permWRITE_EXTERNAL_STORAGE && permREAD_EXTERNAL_STORAGE
				&& permSYSTEM_ALERT_WINDOW) {

			// Resets the ad lists before the helper's own setup steps run.
			initializeDisplay(context);

			helper.initGlobalVariables();
			helper.checkIfTableExists();
			helper.sweepDB();

			// Reads the primary e-mail into a MySQLiteHelper static after the helper setup, and
			// logs it.
			MySQLiteHelper.global_primaryemail = MySQLiteHelper.getPrimaryEmail(context);
			Log.i(TAG, "global_primaryemail: " + MySQLiteHelper.global_primaryemail);

			// With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent
			// when none matches. alarmUp is therefore true only if a broadcast PendingIntent for
			// SyncAlarmReceiver with request code 0 already exists. Only when it is false does
			// SetAlarm run, so repeated starts do not schedule the alarm again.
			boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
					new Intent(this,
							com.valmeno.salesdroid.receivers.SyncAlarmReceiver.class),
					PendingIntent.FLAG_NO_CREATE) != null);

			if (!alarmUp) {
				Log.i(TAG, "AlarmCheck: Alarm is now activating..");
				com.valmeno.salesdroid.receivers.SyncAlarmReceiver alarm = new com.valmeno.salesdroid.receivers.SyncAlarmReceiver();
				alarm.SetAlarm(context);

			}

			// Sends a remote log entry that carries the fixed text "DB: 10" and the version from
			// App_Version.
			MySQLiteHelper.writeRemoteLogInBackground(context, TAG, "onCreate  DB: 10 App: "
					+ MySQLiteHelper.App_Version(context));
		}

	}

	private void checkPermissions() {

		// On Android 6.0 and later, if this package cannot draw overlays, the system overlay
		// settings page opens for this package with a result request. The method then returns at
		// once, so no other permission is checked or flagged on this pass. Below 6.0 this step is
		// skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, PERM_REQ_CODE_DRAW_OVERLAYS);
				return;
			}
		}

		// Each block below follows the same pattern. A granted permission sets its flag. A missing
		// one is requested alone with its own code, unless shouldShowRequestPermissionRationale is
		// true; then only a debug line is logged and nothing is requested, so that flag stays
		// false on this run.
		int permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.READ_PHONE_STATE)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						PERM_REQ_READ_PHONE_STATE);
			}
		} else {
			permREAD_PHONE_STATE = true;
		}

		permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						PERM_REQ_ACCESS_FINE_LOCATION);
			}
		} else {
			permACCESS_FINE_LOCATION = true;
		}

		permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.READ_CONTACTS)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.READ_CONTACTS},
						PERM_REQ_READ_CONTACTS);
			}
		} else {
			permREAD_CONTACTS = true;
		}

		permissionResult = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					android.Manifest.permission.CAMERA)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{android.Manifest.permission.CAMERA},
						PERM_REQ_ACCESS_CAMERA);
			}
		} else {
			permCAMERA = true;
		}

		permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.SEND_SMS)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.SEND_SMS},
						PERM_REQ_SEND_SMS);
			}
		} else {
			permSEND_SMS = true;
		}

		permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						PERM_REQ_WRITE_EXTERNAL_STORAGE);
			}
		} else {
			permWRITE_EXTERNAL_STORAGE = true;
		}

		// the result of this check is not kept; the WRITE_EXTERNAL_STORAGE result decides below
		ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);

		// On this branch the SYSTEM_ALERT_WINDOW request goes out under
		// PERM_REQ_CODE_DRAW_OVERLAYS, the same code used for the overlay settings screen above.
		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.SYSTEM_ALERT_WINDOW)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
						PERM_REQ_CODE_DRAW_OVERLAYS);
			}
		} else {
			permSYSTEM_ALERT_WINDOW = true;
		}

		permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
				Log.d(TAG, "Should show rationale");
			} else {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						PERM_REQ_READ_EXTERNAL_STORAGE);
			}
		} else {
			permREAD_EXTERNAL_STORAGE = true;
		}
	}

	/**
	 * Asks before leaving. Only "Leave" calls the default back handling, which finishes the
	 * activity. "Discard" just closes the dialog and the screen stays.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Leave Or Stay");
		adb.setMessage("Do you want to leave?");
		adb.setPositiveButton("Leave", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.super.onBackPressed();
			}
		});
		adb.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		adb.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This path string is only logged. The checks below use the flags that checkPermissions
		// set during this instance's onCreate.
		String path = context.getExternalFilesDir(null).getAbsolutePath()
				+ "/Android/data/"
				+ context.getPackageName();
		Log.i(TAG, "getExternalFilesDir(null): " + path);
		Log.i(TAG, "getDataRootPath(null).getAbsolutePath(): " + context.getExternalFilesDir(null).getAbsolutePath());
		if (permREAD_PHONE_STATE && permACCESS_FINE_LOCATION && permREAD_CONTACTS && permCAMERA
				&& permSEND_SMS && permWRITE_EXTERNAL_STORAGE && permREAD_EXTERNAL_STORAGE
				&& permSYSTEM_ALERT_WINDOW) {

			// recreate does not end this method, so the sync prompt check below still runs in this
			// call.
			if (MySQLiteHelper.global_restart_required) {
				Toast.makeText(this, "System is restarting.", Toast.LENGTH_SHORT).show();
				recreate();
			}

			// Offers a sync only when countItems reports zero items and this instance has not
			// asked yet. Answering Yes starts SyncActivity with the "quicksync" title in a new,
			// cleared task, which drops the current task's activities, this screen included.
			if (helper.countItems() == 0) {
				if (asksyncdesire == 0) {
					asksyncdesire = asksyncdesire + 1;
					Log.i(TAG, "from reg usercheck true");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("");
					builder.setMessage("Begin data sync now?").setCancelable(false)
							.setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
							.setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent intent = new Intent(context, SyncActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("title", "quicksync");
									startActivity(intent);
								}
							});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * A handled code restarts the activity only when the first result is granted. A denial, or an
	 * empty result from a cancelled request, returns without a restart, so the flag stays false
	 * and onCreate's setup stays skipped until the next start. Codes not listed fall out of the
	 * switch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i(TAG, "onRequestPermissionsResult");
		switch (requestCode) {
			case PERM_REQ_READ_PHONE_STATE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult deviceid: " + MySQLiteHelper.deviceID(context));
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_ACCESS_FINE_LOCATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult gps: ok");
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_READ_CONTACTS: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult READ_CONTACTS: ok");
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_ACCESS_CAMERA: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult camera: ok");
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_SEND_SMS: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult SEND_SMS: ok");
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_WRITE_EXTERNAL_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult WRITE_EXTERNAL_STORAGE: ok");
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_CODE_DRAW_OVERLAYS: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult PERM_REQ_CODE_DRAW_OVERLAYS: ok");
					restartMainActivity(context);
				}
				return;
			}
			case PERM_REQ_READ_EXTERNAL_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult READ_EXTERNAL_STORAGE: ok");
					restartMainActivity(context);
				}
				return;
			}
		}
	}

	/**
	 * The switch handles each request code first. After it, every result moves the ad to a random
	 * one, unless it is returning from the catalog page, and userCheck then refreshes the user
	 * line.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult");
		switch (requestCode) {
			case REQUEST_ITEM:
				if (resultCode == RESULT_OK) {
					// Extras are read only on RESULT_OK. The "result" string is the item code
					// passed on to ItemActivity, and a null result opens nothing.
					String result = data.getStringExtra("result");
					if (result != null) {
						Intent detailIntent = new Intent(this, ItemActivity.class);
						detailIntent.putExtra("itemCode", result);
						startActivity(detailIntent);
					}
				}
				break;
			case REQUEST_REG:
				Log.i(TAG, "from reg");
				// userCheck decides whether registration produced a non-empty global user id, and
				// it also writes the user line.
				if (userCheck()) {
					Log.i(TAG, "from reg usercheck true");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("")
							.setMessage("Do you want to begin data sync now?")
							.setCancelable(false)
							.setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
							.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent intent = new Intent(context, SyncActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("title", "quicksync");
									startActivity(intent);
								}
							});
					builder.create().show();
				} else {
					Log.i(TAG, "from reg usercheck false");
				}
				break;
			case REQUEST_LOGIN:
				// Rebuilds the activity after login, so onCreate and checkPermissions run again.
				recreate();

				break;
			case REQUEST_USERSYNC:
				// Shows the MySQLiteHelper globals as they stand when the user sync screen
				// returns. updateUserInfo starts that sync right after rebuilding the st_user
				// table.
				String message = "User ID: " + MySQLiteHelper.global_userid + "\n"
						+ "Location Code: " + MySQLiteHelper.global_location + "\n"
						+ "User Name: " + MySQLiteHelper.global_username + "\n"
						+ "E-Mail: " + MySQLiteHelper.global_email + "\n"
						+ "Sales Code: " + MySQLiteHelper.global_salescode + "\n"
						+ "Confirm E-Mail: " + MySQLiteHelper.global_confirmemail + "\n";


				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.title_user_information))
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
		}
		// For example, with three ad files nextInt(3) picks 0, 1 or 2. Returning from
		// REQUEST_CODE_CATPAGE keeps the ad the user long-pressed. When the list is null or empty,
		// nothing changes.
		if (adsFileList != null && adsFileList.size() > 0 && requestCode != REQUEST_CODE_CATPAGE) {
			Random r = new Random();
			currentAds = r.nextInt(adsFileList.size());
			setAds(currentAds);
		}	
		// Runs for every result, so the user line picks up globals changed by the returning
		// screen.
		userCheck();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item passes its action view, which is null when none is set; none of the handlers
		// here read their View argument. The method returns true for every id, including ids not
		// listed.
		switch (item.getItemId()) {
			case R.id.miReport:
				Intent intent = new Intent(context, ReportActivity.class);
				startActivity(intent);
				break;
			case R.id.miSweepDb:
				helper.sweepDB();
				Toast.makeText(context, "Old data swept.", Toast.LENGTH_SHORT).show();
				break;
			case R.id.miLastPatch:
				helper.lastPatch();
				Toast.makeText(context, "Last Patch.", Toast.LENGTH_SHORT).show();
				break;
			case R.id.miInventory:
				showItemActivity(item.getActionView());
				break;
			case R.id.miSystem:
				showSystemActivity(item.getActionView());
				break;
			case R.id.miAccounts:
				showCustActivity(item.getActionView());
				break;
			case R.id.miUser:
				showUserActivity(item.getActionView());
				break;
			case R.id.miCategory:
				showCategoryActivity(item.getActionView());
				break;
			case R.id.miLogs:
				showDbLogActivity(item.getActionView());
				break;
			case R.id.miRecreateTable:
				recreateTable(item.getActionView());
				break;
			case R.id.miRecreateDB:
				recreateDB(item.getActionView());
				break;
			case R.id.miDeleteAllImage:
				deleteAllImages(item.getActionView());
				break;
			case R.id.miDeletePic:
				deletePic(item.getActionView());
				break;
			case R.id.miDeleteDoc:
				deleteDoc(item.getActionView());
				break;
			case R.id.miAbout:
				about(item.getActionView());
				break;
			case R.id.miStatus:
				status(item.getActionView());
				break;
			case R.id.miCall:
				showCall(item.getActionView());
				break;
			case R.id.miWebSite:
				showWebSite(item.getActionView());
				break;
			case R.id.miUpdateApp:
				// the FTP check and the download request run on their own thread
				new Thread(new Runnable() {
					public void run() {
						updateApp(context);
					}
				}).start();
				Toast.makeText(context, "Update App.", Toast.LENGTH_SHORT).show();
				break;
			case R.id.miSendText:
				showSms(item.getActionView());
				break;
			case R.id.miSmsTech:
				showTechSms(item.getActionView());
				break;
			case R.id.miUserInfo:
				updateUserInfo(item.getActionView());
				break;
		case R.id.miGeneral:
			showGeneralActivity(item.getActionView());
			break;
		case R.id.miAutoSync:
			confBeginHour(item.getActionView());
			break;
		case R.id.miSetPageDataLimit:
			setPageDataLimit();
			break;
		case R.id.miGcm:
			showGcmRegisterActivity(item.getActionView());
			break;
		}
		return true;
	}
	
	/**
	 * Casts the context to Activity, so callers must pass an Activity. It finishes that activity
	 * and starts its original intent again. The new instance runs onCreate with every permission
	 * flag and asksyncdesire back at their defaults.
	 */
	public static void restartMainActivity(Context context) {
		Activity activity = (Activity) context;
	    Intent intent = activity.getIntent();
	    activity.finish();
	    activity.startActivity(intent);
	}

	/**
	 * Opens registration for a result. The REQUEST_REG branch of onActivityResult then offers the
	 * first sync.
	 */
	public void userReg() {
		Intent intent = new Intent(this, RegActivity.class);
		startActivityForResult(intent, REQUEST_REG);
	}

	/**
	 * Returns false for a null or empty global user id and leaves the text untouched. Otherwise it
	 * writes "User: id name (salescode salesname)" into the remark view and returns true. Callers
	 * use it both as a gate and as a refresh.
	 */
	public boolean userCheck() {
		Log.i(TAG, "userCheck: " + MySQLiteHelper.global_userid);
		if (MySQLiteHelper.global_userid == null || MySQLiteHelper.global_userid.equals("")) {
			return false;		
		} else {
			userInfoText
					.setText("User: " + MySQLiteHelper.global_userid + " " + MySQLiteHelper.global_username + " (" + MySQLiteHelper.global_salescode + " " + MySQLiteHelper.global_salesname + ")");

			return true;
		}
	}

	/**
	 * Builds a send intent of type message/rfc822 with fixed subject and body, addressed to
	 * ADMIN_EMAIL, and shows a chooser. If no app can handle it, the ActivityNotFoundException is
	 * caught and a toast appears instead.
	 */
	public void sendMail(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { MySQLiteHelper.ADMIN_EMAIL });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "body of email");
		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * On Yes, nothing further happens unless remoteConnectionCheck returns true; that check runs
	 * on the UI thread inside the click listener. When it passes, st_user is rebuilt through
	 * onUpgradeTable with both versions 0. Then SyncActivity starts in "usersync" mode, and its
	 * return is shown by the REQUEST_USERSYNC branch.
	 */
	public void updateUserInfo(View view) {
		String message = getString(R.string.message_user_information_sync);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.title_user_information_sync))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (MySQLiteHelper.remoteConnectionCheck()) {
							SQLiteDatabase db = helper.getWritableDatabase();
							helper.onUpgradeTable(db, 0, 0, "st_user");
							Log.i(TAG, "recreated User: " + MySQLiteHelper.global_userid);
							Intent intent = new Intent(context, SyncActivity.class);
							intent.putExtra("title", "usersync");
							startActivityForResult(intent, REQUEST_USERSYNC);
						}
					}
				})
				.setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();	
	}

	public void showSms(View view) {

		// Shows nothing when no user row matches global_userid. The phone and sales name come from
		// that row and are kept in fields so the send listener can use them.
		User user = helper.getUserByUserid(MySQLiteHelper.global_userid);

		if (user != null) {
			salesphone = user.getStu_phone();
			salesname = user.getStu_salesname();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.string_sms));
			alert.setMessage(getString(R.string.message_sending_sms) + "\n" + salesname + " " + salesphone + ". \n" + getString(R.string.message_type_a_message));

			// Set an EditText view to get user input
			input = new EditText(this);
			input.setLines(3);
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.string_send), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					String message = input.getText().toString();

					// The SMS body is "From: " plus user id, user name and phone, a newline, then
					// the typed text. It goes to the salesphone set above.
					MySQLiteHelper.sendSMS(salesphone, "From: " + MySQLiteHelper.global_userid + " " + MySQLiteHelper.global_username + " " + MySQLiteHelper.global_phone + "\n" + message);
				}
			});

			alert.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();
		}
	}

	public void showTechSms(View view) {

		// A matching user row is required even though only the admin number is used. salesphone is
		// overwritten with ADMIN_PHONENUMBER, and the sender line comes from getUserProfile.
		User user = helper.getUserByUserid(MySQLiteHelper.global_userid);

		if (user != null) {
			salesphone = MySQLiteHelper.ADMIN_PHONENUMBER;

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.string_smstech));
			alert.setMessage(getString(R.string.message_sending_smstech) + "\n" + salesphone + ". \n" + getString(R.string.message_type_a_message));

			// Set an EditText view to get user input
			input = new EditText(this);
			input.setLines(3);
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.string_send), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					String message = input.getText().toString();

					MySQLiteHelper.sendSMS(salesphone, "From: " + MySQLiteHelper.getUserProfile(context) + "\n" + message);
				}
			});

			alert.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();

		}
	}

	/**
	 * Opens the catalog page screen in its "NewItemsOnly" mode. Unlike most openers here, it does
	 * not call userCheck.
	 */
	public void showNewProducts(View view) {

		Intent intent = new Intent(context, NewCatPageActivity.class);
		intent.putExtra("title", "NewItemsOnly");
		startActivityForResult(intent, REQUEST_NEWCATPAGE);
	}

	/**
	 * Starts SyncActivity without a title extra, unlike the "quicksync" and "usersync" launches
	 * elsewhere. With no user it does nothing and shows no toast.
	 */
	public void autoSyncTrigger(View view) {
		if (userCheck()) {
			Intent intent = new Intent(this, SyncActivity.class);
			startActivityForResult(intent, REQUEST_SYNC);
		}
	}

	/**
	 * With no user it does nothing and shows no toast, unlike the screens below that show
	 * "unauthorized".
	 */
	public void showCatalogActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(this, CatalogActivity.class);
			startActivityForResult(intent, REQUEST_CATALOG);
		}
	}

	public void showDbLogActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(context, DbLogActivity.class);
			startActivityForResult(intent, REQUEST_DBLOG);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showGeneralActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(context, GeneralActivity.class);
			startActivityForResult(intent, REQUEST_GENERAL);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The log line runs before userCheck, so getUser is queried with the global id even when that
	 * id is empty.
	 */
	public void showItemActivity(View view) {
		Log.i(TAG, "user.toString(): " + helper.getUser(MySQLiteHelper.global_userid).toString());
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, ItemActivity.class);
			startActivityForResult(intent, REQUEST_ITEM);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showLoginActivity(View view) {
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	public void showCustActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, CustActivity.class);
			startActivityForResult(intent, REQUEST_CUST);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showUserActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, UserActivity.class);
			startActivityForResult(intent, REQUEST_USER);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens OrderActivity with the title "New Order" under REQUEST_NEW_ORDER. showOrderActivity
	 * opens the same screen titled "Last Order".
	 */
	public void newOrder(View view) {
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, OrderActivity.class);
			intent.putExtra("title", "New Order");
			startActivityForResult(intent, REQUEST_NEW_ORDER);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showOrderActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, OrderActivity.class);
			intent.putExtra("title", "Last Order");
			startActivityForResult(intent, REQUEST_ORDER);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showWebSite(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(MySQLiteHelper.WEBSERVER_URL));
		startActivity(browserIntent);
	}

	/**
	 * Serves catalog.pdf through the FileProvider authority "com.valmeno.salesdroid.provider" with
	 * a read grant, so an outside viewer can open it. A missing file does nothing. No toast
	 * appears when userCheck fails, unlike showPdfDealsheet.
	 */
	public void showPdfCatalog(View view) {
		if (userCheck()) {
			File pdfFile = new File(MySQLiteHelper.sdCardDocPath(context) + "/catalog.pdf");
			if (pdfFile.exists()) {
				Uri pdfUri = FileProvider.getUriForFile(context, "com.valmeno.salesdroid.provider", pdfFile);

				Log.i("showPdfCatalog()", pdfUri.getPath());

				//Start Intent of Android to Read Pdf file
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(pdfUri, "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(pdfIntent);
			}
		}
	}

	/**
	 * Follows the same steps as showPdfCatalog for dealsheet.pdf. It shows "unauthorized" when no
	 * user is set.
	 */
	public void showPdfDealsheet(View view) {
		if (userCheck()) {
			File pdfFile = new File(MySQLiteHelper.sdCardDocPath(context) + "/dealsheet.pdf");
			if (pdfFile.exists()) {
				Uri pdfUri = FileProvider.getUriForFile(context, "com.valmeno.salesdroid.provider", pdfFile);

				Log.i("showPdfDealsheet()", pdfUri.getPath());

				//Start Intent of Android to Read Pdf file
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(pdfUri, "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(pdfIntent);
			}
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showSystemActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, SystemActivity.class);
			startActivityForResult(intent, REQUEST_SYSTEM);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void showCategoryActivity(View view) {
		if (userCheck()) {
			Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
			startActivityForResult(intent, REQUEST_CATEGORY);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the sales contact from the user row first. A salesman row found for the global sales
	 * code and location then overrides it. If neither row exists, salesname and salesphone keep
	 * what they last held, which is empty at first.
	 */
	public void showCall(View view) {
		adminNum = MySQLiteHelper.ADMIN_PHONENUMBER;
		adminLoc = "Admin";

		User user = helper.getUserByUserid(MySQLiteHelper.global_userid);

		if (user != null) {
			salesphone = user.getStu_phone();
			salesname = user.getStu_salesname();
			Log.i(TAG, "salesphone, salesname: " + salesphone + " " + salesname);
		}
		Salesman man = helper.getSalesman(MySQLiteHelper.global_salescode, MySQLiteHelper.global_location);

		if (man != null) {
			salesphone = man.getArs_phone();
			salesname = man.getArs_salesname();
			Log.i(TAG, "salesphone, salesname: " + salesphone + " " + salesname);
		}

		// Row 0 dials adminNum and row 1 dials salesphone, through ACTION_CALL.
		final CharSequence[] items = { adminLoc + " " + adminNum, salesname + " " + salesphone };
		final CharSequence[] salesContacts = { salesname, salesphone };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_call)).setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + (item == 0 ? adminNum : salesphone)));
				// CALL_PHONE is checked here, but checkPermissions never requests it. Without that
				// grant a tap only writes a log line and places no call.
				if (ActivityCompat.checkSelfPermission(context,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "CALL_PHONE not granted ");
					return;
				}
				context.startActivity(intent);
			}
		}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * After confirmation, helper.onUpgrade runs on the writable database with old version 4 and
	 * new version 3. What gets rebuilt is decided inside MySQLiteHelper.onUpgrade; the toast just
	 * reports all tables.
	 */
	public void recreateDB(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_confirm)).setMessage("All data will be deleted. Continue?").setCancelable(false).setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				SQLiteDatabase db = helper.getWritableDatabase();
				helper.onUpgrade(db, 4, 3);
				Toast.makeText(getApplicationContext(), "recreated all tables", Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void recreateTable(View view) {
		final CharSequence[] tablenamesitems = MySQLiteHelper.tablenames;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The single-choice list shows MySQLiteHelper.tablenames, and selectedTableIndex
		// preselects the last table chosen.
		builder.setTitle(getString(R.string.recreate_table)).setCancelable(true).setSingleChoiceItems(tablenamesitems, selectedTableIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				selectedTableIndex = item;
			}
		}).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// no table chosen yet
				if (selectedTableIndex < 0) {
					return;
				}
				SQLiteDatabase db = helper.getWritableDatabase();

				Log.i("recreateTable", "MySQLiteHelper.tablenames[selectedTableIndex]: " + MySQLiteHelper.tablenames[selectedTableIndex]);
				// onUpgradeTable is called with versions 10 and 9 and the chosen table name. The
				// same index is used again for the log line and the toast.
				helper.onUpgradeTable(db, 10, 9, MySQLiteHelper.tablenames[selectedTableIndex]);
				Toast.makeText(context, "recreated " + MySQLiteHelper.tablenames[selectedTableIndex], Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Clears the picture, document, catalog and upload folders in that order. Each step shows its
	 * own toast.
	 */
	public void deleteAllImages(View view) {
		deletePic(view);
		deleteDoc(view);
		deleteCat(view);
		deleteUpload(view);
	}

	/**
	 * Deletes each entry directly inside the folder, then the folder itself. A subfolder that
	 * still has content fails to delete, so the folder stays and the toast adds "not deleted".
	 * Path and count are joined with no separator: a folder "p/" holding 5 files gives "p/5".
	 */
	public void deletePic(View view) {
		String error = "";
		String path = MySQLiteHelper.sdCardPath(context) + "/";
		File myDir = new File(path);
		if (myDir.isDirectory()) {
			error += path;
			error += myDir.listFiles().length;
			for (File f : myDir.listFiles()) {
				f.delete();
			}
			if (!myDir.delete())
				error += myDir.getAbsolutePath() + " not deleted";
		} else
			error += myDir.getAbsolutePath() + " not directory";
		Toast.makeText(getApplicationContext(), "deleted /Pic " + error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Follows deletePic's steps, but skips everything, the toast included, when sdCardDocPath
	 * returns null. It reports a single error text with no file count.
	 */
	public void deleteDoc(View view) {
		String error = "";

		String path = MySQLiteHelper.sdCardDocPath(context);
		if (path != null) {
			File myDir = new File(path + "/");
			if (myDir.isDirectory()) {
				File[] list = myDir.listFiles();
				for (File f : list) {
					f.delete();
				}

				if (!myDir.delete())
					error = myDir.getAbsolutePath() + " not deleted";
			} else
				error = myDir.getAbsolutePath() + " not directory";
			Toast.makeText(getApplicationContext(), "deleted /Doc " + error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows deleteDoc's steps for the catalog folder from sdCardCatPath.
	 */
	public void deleteCat(View view) {
		String error = "";

		String path = MySQLiteHelper.sdCardCatPath(context);
		if (path != null) {
			File myDir = new File(path + "/");
			if (myDir.isDirectory()) {
				File[] list = myDir.listFiles();
				for (File f : list) {
					f.delete();
				}

				if (!myDir.delete())
					error = myDir.getAbsolutePath() + " not deleted";
			} else
				error = myDir.getAbsolutePath() + " not directory";
			Toast.makeText(getApplicationContext(), "deleted /Cat " + error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows deleteDoc's steps for the upload folder from sdCardUploadPath.
	 */
	public void deleteUpload(View view) {
		String error = "";

		String path = MySQLiteHelper.sdCardUploadPath(context);
		if (path != null) {
			File myDir = new File(path + "/");
			if (myDir.isDirectory()) {
				File[] list = myDir.listFiles();
				for (File f : list) {
					f.delete();
				}

				if (!myDir.delete())
					error = myDir.getAbsolutePath() + " not deleted";
			} else
				error = myDir.getAbsolutePath() + " not directory";
			Toast.makeText(getApplicationContext(), "deleted /Upload " + error, Toast.LENGTH_SHORT).show();
		}
	}

	public void deleteAllDbLogs(View view) {
		helper.deleteAllDbLogs();
		Toast.makeText(getApplicationContext(), "deleted all logs", Toast.LENGTH_SHORT).show();
	}

	public void deleteAllDbSystems(View view) {
		helper.deleteAllDbSystems();
		Toast.makeText(getApplicationContext(), "deleted all dbsystems", Toast.LENGTH_SHORT).show();
	}

	public void about(View view) {
		String message = getString(R.string.message_about);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_about)).setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows the user profile, a newline, then the database status. Unlike the about dialog, this
	 * one can be dismissed by tapping outside.
	 */
	public void status(View view) {
		String message = MySQLiteHelper.getUserProfile(context) + "\n" + MySQLiteHelper.getDbStatus(context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_status)).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void setPageDataLimit() {
		final CharSequence[] items = getResources().getStringArray(R.array.strings_pagedatalimit);
		// Maps the stored limit to a list row: 50→0, 100→1, 250→2, 500→3, and any other value to
		// row 0, so a limit of 250 preselects row 2. This mapping and the one on OK assume
		// strings_pagedatalimit lists the four limits in this order.
		switch (MySQLiteHelper.global_recordlimitperpage) {
			case 50:
				selectedindex	= 0;
				break;
			case 100:
				selectedindex	= 1;
				break;
			case 250:
				selectedindex	= 2;
				break;
			case 500:
				selectedindex	= 3;
				break;
			default:
				selectedindex	= 0;
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_record_limit_per_page))
				.setCancelable(true)
				.setSingleChoiceItems(items, selectedindex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedindex = item;
					}
				}).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				int limit;
				// Reverses the mapping, so picking row 3 stores 500. The global is assigned before
				// setPrefPageDataLimit, which receives only the context.
				switch (selectedindex) {
					case 0:
						limit = 50;
						break;
					case 1:
						limit = 100;
						break;
					case 2:
						limit = 250;
						break;
					case 3:
						limit = 500;
						break;
					default:
						limit = 50;
						break;
				}
				MySQLiteHelper.global_recordlimitperpage	= limit;
				MySharedPreferences.setPrefPageDataLimit(context);

			}

		}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	public void confBeginHour(View view) {
		if (userCheck()) {
			final CharSequence[] items = getResources().getStringArray(R.array.strings_night_sync);
			// With no General row for the user, the default duration 3 preselects row 2.
			int current = 3;
			General result = helper.getGeneral(MySQLiteHelper.global_userid);

			if (result != null) {
				// Integer.valueOf throws NumberFormatException for a null or non-numeric duration,
				// and nothing here catches it.
				current = Integer.valueOf(result.getStg_duration());
			}

			// Stored durations 1, 2, 3 and 7 map to rows 0 to 3, and 0 maps to row 4. Any other
			// value leaves selectedindex wherever the previous dialog left it.
			switch (current) {
				case 0:
					selectedindex = 4;
					break;
				case 1:
					selectedindex = 0;
					break;
				case 2:
					selectedindex = 1;
					break;
				case 3:
					selectedindex = 2;
					break;
				case 7:
					selectedindex = 3;
					break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getString(R.string.string_night_sync)).setCancelable(false).setSingleChoiceItems(items, selectedindex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					 selectedindex = item;
				}
			}).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();

					int hour = 0;
					// Rows 0 to 3 give hours 1, 2, 3 and 7. Row 4 keeps hour 0, so choosing it
					// stores "0", which cancels the alarm below and preselects row 4 the next
					// time.
					switch (selectedindex) {
						case 0:
							hour = 1;
							break;
						case 1:
							hour = 2;
							break;
						case 2:
							hour = 3;
							break;
						case 3:
							hour = 7;
							break;
					}

					// Updates the user's existing General row, or inserts one when there is none.
					// Either way the row carries the hour as text in the sixth field and the
					// device id last, with the other fields empty.
					if (helper.getGeneral(MySQLiteHelper.global_userid) != null) {
						helper.updateGeneral(new General(MySQLiteHelper.global_userid, "", "", "", "",
								hour + "", "", "", "", MySQLiteHelper.deviceID(context)));
					} else {// insert
						General general = new General(MySQLiteHelper.global_userid, "", "", "", "",
								hour + "", "", "", "", MySQLiteHelper.deviceID(context));
						helper.addGeneral(general);
					}
					// Row 4 cancels the sync alarm and every other row sets it, both through the
					// base context.
					if (selectedindex == 4) {
						com.valmeno.salesdroid.receivers.SyncAlarmReceiver alarm
								= new com.valmeno.salesdroid.receivers.SyncAlarmReceiver();
						alarm.CancelAlarm(getBaseContext());
						Toast.makeText(context, "SyncAlarmReceiver.cancel", Toast.LENGTH_LONG).show();
					} else {
						com.valmeno.salesdroid.receivers.SyncAlarmReceiver alarm
								= new com.valmeno.salesdroid.receivers.SyncAlarmReceiver();
						alarm.SetAlarm(getBaseContext());
						Toast.makeText(context, "SyncAlarmReceiver.set", Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	public void gcm(View view) {
		}

	public void showGcmRegisterActivity(View view) {
	}
	
	/**
	 * The index must lie within adsFileList. decodeFile returns null for a missing or undecodable
	 * file, and the current image then stays. Any exception is logged with the index in the tag.
	 */
	public void setAds(int index) {
		if (adsFileList != null && adsFileList.size() > 0) {
			File adsFile = adsFileList.get(index);
			
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(adsFile.getAbsolutePath());
				if (bitmap != null) {
					adsImageView.setImageBitmap(bitmap);
				}
			} catch (Exception ex) {
				Log.e(TAG + " setAds: " + index, ex.getMessage());
			}
		}
	}

	/**
	 * Resets both ad lists to new empty lists and logs the picture path. Nothing here adds
	 * entries, so the ad rotation and the long-press check find no ads after this runs.
	 */
	private void initializeDisplay(Context context) {
		MySQLiteHelper dbh = new MySQLiteHelper(context);

		adsFileList = new ArrayList<File>();
		adsCatNames = new ArrayList<String>();

		String path = MySQLiteHelper.sdCardPath(context);
		Log.i(TAG, path == null ? "path is null" : path);
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent e) {	

			// Opens the catalog page paired with the current ad, but only when both lists are
			// present, have equal sizes, and the paired name is not empty. Using
			// REQUEST_CODE_CATPAGE makes onActivityResult keep the same ad on return.
			if (adsCatNames != null && adsFileList != null && adsCatNames.size() == adsFileList.size() && !adsCatNames.get(currentAds).equals("")) {
				Intent intent = new Intent(context, NewCatPageActivity.class);
				intent.putExtra("title", "ByCatalog");
				intent.putExtra("cat_page_code", adsCatNames.get(currentAds));
				startActivityForResult(intent, REQUEST_CODE_CATPAGE);
			}			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			// A left swipe needs the start x to exceed the end x by more than 120 pixels at more
			// than 200 pixels per second. It advances and wraps, so with 3 ads index 2 goes to 0.
			// A right swipe mirrors this, and index 0 goes to 2.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (currentAds < adsFileList.size() -1) {
					currentAds = currentAds + 1;
				} else
					currentAds = 0;
				
				setAds(currentAds);
				
			} else  if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				
				if (currentAds > 0) {
					currentAds = currentAds - 1;
				} else
					currentAds = adsFileList.size() - 1;
				
				setAds(currentAds);
			}
			// Returns false, so the fling is reported as not consumed.
			return false;
		}
	}

	/**
	 * This runs on a worker thread started from the menu. It reads the APK's server timestamp over
	 * FTP, then decides whether to download. When the download completes, the receiver offers
	 * installation only if the file is signed like this app.
	 */
	public void updateApp(Context context) {
		Uri downloadUri = Uri.parse(httpAppPath + "/" + appFile);
		String filePath = MySQLiteHelper.getDataRootPath(context)+ "/" + appFile;
		final File file = new File(filePath);
		final Uri localUri = Uri.parse("file://" + filePath);

		// serverFileTime stays -1 when the connect or login fails, an I/O error occurs, or appFile
		// is not in the listing. The method then returns before any download.
		long serverFileTime = -1; // negative means failed
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(MySQLiteHelper.REMOTE_FTP_IP,MySQLiteHelper.REMOTE_FTP_PORT);
			if (ftpClient.login(MySQLiteHelper.FTP_USERNAME, MySQLiteHelper.FTP_PASSWORD)) {
				ftpClient.enterLocalPassiveMode();
				FTPFile[] ftpFiles = ftpClient.listFiles(ftpAppDirPath);
				Log.i("updateApp", "" + ftpFiles.length);
				for (int i = 0; i < ftpFiles.length; i++) {
					if (ftpFiles[i].getName().equals(appFile)) {
						// Converts the listing's Calendar timestamp to epoch milliseconds so it
						// can be compared with File.lastModified.
						serverFileTime = ftpFiles[i].getTimestamp().getTime().getTime();
						Log.i("updateApp", "" + serverFileTime);
						break;
					}
				}
				ftpClient.logout();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnects whenever the client is still connected, including after a failed login
			// or an exception. An error while disconnecting is only printed.
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (serverFileTime < 0) {
			return;
		}

		// The local APK is replaced only when the server copy is newer. For example, server 5000
		// ms against local 3000 ms deletes the file and downloads again, while equal or older
		// times return. With no local file, the download always starts.
		if (file.exists()) {
			long localFileTime = file.lastModified();
			if (serverFileTime > localFileTime) {
				file.delete();
			} else {
				return;
			}
		}
		Log.i("updateApp", "delete");

		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		request.setTitle("Salesdroid");
		request.setDescription("Downloading");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		// The download goes to the same file path checked above, so the next call compares against
		// this copy's modification time.
		request.setDestinationUri(localUri);

		final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		final long downloadId = downloadManager.enqueue(request);

		// The receiver handles the first download-complete broadcast it gets. Whichever branch
		// runs, it then unregisters itself and finishes this activity.
		BroadcastReceiver onComplete = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Opens the installer view with the MIME type DownloadManager reports for this
				// download id. If the signature check fails, the file is deleted instead.
				if (isSignedLikeInstalledApp(file)) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(localUri, downloadManager.getMimeTypeForDownloadedFile(downloadId));
					startActivity(installIntent);
				} else {
					Log.e("updateApp", "downloaded package does not match installed app signature");
					file.delete();
				}
				unregisterReceiver(this);
				finish();
			}
		};
		registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Returns true only when the archive parses, has this app's package name and carries
	 * signatures, and the installed package's signature array equals it element by element, in the
	 * same order and count. Any mismatch, or a failed package lookup, gives false.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
