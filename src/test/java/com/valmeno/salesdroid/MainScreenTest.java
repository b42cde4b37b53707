/*
 * Robolectric tests that log in, drive MainActivity through its options menu and buttons, and then
 * check what each action leaves behind: dialogs, toasts, started intents, sent texts, MediaStore
 * entries and database rows. The static helpers wrap Robolectric's shadows. menu clicks an options
 * item, alert reads the latest dialog as an AlertDialog, sendText answers a text dialog, and
 * lastSms reads the shadow SmsManager. count and exec open a fresh AppDatabaseHelper on each call,
 * so every check reads what the activity has already written. The expected names, numbers and
 * counts come from the data already seeded for the sales1, cust1 and admin users.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.AppPreferences;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.gps.GpsService;
import com.valmeno.salesdroid.data.local.entity.Gps;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The main screen's menu items and buttons: dialogs, calls, texts, intents, upkeep and the app update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * Clicks the options item with that id through the activity's shadow; callers then read the
     * dialog or toast the item produced.
     */
    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        latestDialog();
    }

    /**
     * The cast holds only after an action that showed an AlertDialog; any other kind of dialog
     * throws ClassCastException here.
     */
    static AlertDialog alert() {
        return (AlertDialog) latestDialog();
    }

    /**
     * Re-read on every call, so it reflects only the most recent send through the default
     * SmsManager.
     */
    static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Answers the latest dialog's text field and presses Send. */
    static void sendText(String text) {
        // The dialog's custom view must be the EditText itself; a view wrapped in a layout would
        // fail the cast on the next line.
        AlertDialog d = alert();
        ((EditText) shadowOf(d).getView()).setText(text);
        clickButton(d, "Send");
    }

    /**
     * Expects a query whose first row starts with an integer, such as select count(*); an empty
     * result would make getInt throw. The helper and cursor are both closed by try-with-resources.
     */
    int count(String sql) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(app); Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Runs one write statement with bound arguments on a fresh helper, closed right after, so the
     * activity sees the change on its next read.
     */
    void exec(String sql, Object... args) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            db.getWritableDatabase().execSQL(sql, args);
        }
    }

    /**
     * The Leave or Stay dialog must appear on every back press: Stay keeps the activity alive, and
     * a second back answered with Leave finishes it.
     */
    @Test
    public void backAsksLeaveOrStay() {
        MainActivity main = login("sales1", "sales1-pw");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(dialogText(latestDialog()).startsWith("Leave or Stay\n"));
        clickButton(latestDialog(), "Stay");
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        clickButton(latestDialog(), "Leave");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutAndStatusShowTheirText() {
        // The About dialog must contain the full about string resource.
        MainActivity main = login("sales1", "sales1-pw");
        menu(main, R.id.miAbout);
        assertTrue(dialogText(latestDialog()).contains(app.getString(R.string.message_about)));
        // A GPS row is stored through GpsService before Status opens, so the status text can
        // report gps: 1.
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            new GpsService(db).addGps(new Gps("dev", "2026-01-01 10:00:00.000", "sales1", "1", "2", "3", "4"));
        }
        menu(main, R.id.miStatus);
        String status = dialogText(latestDialog());
        // The status text starts with the user block (id, name) and then gives a per-table count
        // line such as user: 1 and gps: 1.
        assertTrue(status, status.startsWith("Status\n<User> \nuser id: sales1 Kim Park \n"));
        assertTrue(status, status.contains("salesman: S01 ") && status.contains("user: 1 \n") && status.contains("gps: 1 \n"));
    }

    /**
     * List entry 2 stands for 250 rows per page; the choice is stored in preferences and
     * preselected when the dialog opens again.
     */
    @Test
    public void pageDataLimitIsStoredAndPreselected() {
        MainActivity main = login("sales1", "sales1-pw");
        menu(main, R.id.miSetPageDataLimit);
        shadowOf(alert()).clickOnItem(2);
        clickButton(latestDialog(), "OK");
        assertEquals(250, AppState.global_record_limit_per_page);
        // Zeroing the global first proves that 250 comes back from preferences through
        // loadAppState and not from memory.
        AppState.global_record_limit_per_page = 0;
        AppPreferences.loadAppState(app);
        assertEquals(250, AppState.global_record_limit_per_page);
        menu(main, R.id.miSetPageDataLimit);
        assertEquals(2, alert().getListView().getCheckedItemPosition());
    }

    /**
     * For a customer login the call list holds two people, Admin and Kim Park, each with a number;
     * picking index 1 starts ACTION_CALL on a tel: URI built from that number.
     */
    @Test
    public void callDialsTheChosenNumber() {
        MainActivity main = login("cust1", "cust1-pw");
        menu(main, R.id.miCall);
        CharSequence[] items = shadowOf(alert()).getItems();
        assertEquals("Admin 5550100", items[0].toString());
        assertEquals("Kim Park 5550111", items[1].toString());
        shadowOf(alert()).clickOnItem(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550111", call.getData().toString());
    }

    /**
     * Send Text goes to 5550131 with the sender's id and name in front of the typed text; SMS Tech
     * goes to 5550100, the Admin number in the call list, and starts with the user status block.
     */
    @Test
    public void sendTextAndSmsTechGoToTheirNumbers() {
        MainActivity main = login("cust1", "cust1-pw");
        menu(main, R.id.miSendText);
        sendText("need catalog");
        assertEquals("5550131", lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().startsWith("From: cust1 Green Grocer") && lastSms().getText().endsWith("\nneed catalog"));
        menu(main, R.id.miSmsTech);
        sendText("app stuck");
        assertEquals("5550100", lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().startsWith("From: <User> \nuser id: cust1 Green Grocer"));
    }

    @Test
    public void mailWebsiteAndPdfsStartTheirIntents() {
        MainActivity main = login("sales1", "sales1-pw");
        clickButton(main, "Send Mail");
        // Send Mail starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("admin@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        menu(main, R.id.miWebSite);
        assertEquals("https://localhost/", shadowOf(app).getNextStartedActivity().getDataString());

        // Before any sync there is no catalog file, so the button only shows a toast.
        clickButton(main, "Show Pdf Catalog");
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        // Auto Sync is started for a result; the test builds SyncActivity from that intent, checks
        // only the document box, and waits for it to finish itself.
        clickButton(main, "Auto Sync Trigger");
        Intent syncIntent = shadowOf(app).getNextStartedActivityForResult().intent;
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, syncIntent).setup().get();
        ((CheckBox) sync.findViewById(R.id.checkBox_doc)).setChecked(true);
        clickButton(sync, "Auto Sync");
        waitFor(sync::isFinishing);

        clickButton(main, "Show Pdf Catalog");
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // Only the first four bytes are compared, which is the PDF header signature.
        assertEquals("%PDF", head(pdf.getData()));
        clickButton(main, "Show Pdf Dealsheet");
        Intent deal = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", deal.getType());
        assertEquals("%PDF", head(deal.getData()));
    }

    /**
     * Returns the first four bytes of the URI's content as a string; any I/O error becomes an
     * AssertionError so the test fails at this point.
     */
    String head(Uri uri) {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new String(in.readNBytes(4));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts external MediaStore file entries whose RELATIVE_PATH equals the argument exactly,
     * including its trailing slash.
     */
    int files(String relativePath) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{relativePath}, null)) {
            return c.getCount();
        }
    }

    /**
     * Seeds one image, one document and one APK through MediaHelper, a d.jpg inserted straight
     * into a Cat folder, and a second image. Delete Pic then reports 2 files, a.jpg and keep.jpg.
     * Delete All Image shows one toast per folder.
     */
    @Test
    public void deleteAllImagesEmptiesTheAppFolders() {
        MainActivity main = login("admin", "admin-pw1");
        MediaHelper.createMediaUri(app, "a.jpg", MediaHelper.MediaType.IMAGE);
        MediaHelper.createMediaUri(app, "b.pdf", MediaHelper.MediaType.DOCUMENT);
        MediaHelper.createMediaUri(app, "c.apk", MediaHelper.MediaType.APK);
        ContentValues cat = new ContentValues();
        cat.put(MediaStore.MediaColumns.DISPLAY_NAME, "d.jpg");
        cat.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Salesdroid/Cat");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cat);
        MediaHelper.createMediaUri(app, "keep.jpg", MediaHelper.MediaType.IMAGE);
        menu(main, R.id.miDeletePic);
        assertEquals("Deleted /Pic: 2 files", ShadowToast.getTextOfLatestToast());
        // a.jpg is created again so the Pic folder holds one file when Delete All Image runs.
        MediaHelper.createMediaUri(app, "a.jpg", MediaHelper.MediaType.IMAGE);
        menu(main, R.id.miDeleteAllImage);
        assertTrue(ShadowToast.showedToast("Deleted /Pic: 1 files"));
        assertTrue(ShadowToast.showedToast("Deleted /Doc: 1 files"));
        assertTrue(ShadowToast.showedToast("Deleted /Cat: 1 files"));
        assertTrue(ShadowToast.showedToast("Deleted /Upload: 1 files"));
        // Afterwards the app's APK, document and image folders hold no entries at all.
        assertEquals(0, files("Download/Salesdroid/Apk/") + files("Documents/Salesdroid/Doc/") + files("Pictures/Salesdroid/Pic/"));
    }

    @Test
    public void deleteAllDbLogsAndSystems() {
        MainActivity main = login("admin", "admin-pw1");
        // Login already leaves st_log rows, and one st_system row is added, so both delete buttons
        // act on non-empty tables.
        exec("insert into st_system values ('select 1')");
        assertTrue(count("select count(*) from st_log") > 0);
        clickButton(main, "Delete All Db Logs");
        clickButton(main, "Delete All Db Systems");
        assertEquals(0, count("select count(*) from st_log") + count("select count(*) from st_system"));
    }

    /**
     * With logs written now, 29 days old and 31 days old, and GPS rows 6 and 8 days old, the sweep
     * leaves two logs and one GPS row. The log cutoff therefore lies between 29 and 31 days and
     * the GPS cutoff between 6 and 8 days.
     */
    @Test
    public void sweepDbKeepsRecentLogsAndGps() {
        MainActivity main = login("admin", "admin-pw1");
        // The table is emptied first so that only the rows written here are counted.
        exec("delete from st_log");
        LogManager.log(app, "Today", "written now", LogTarget.LOCAL);
        exec("insert into st_log (stl_logtime, stl_logtype, stl_userid) values (datetime('now', '-29 day'), 'x', 'admin'), (datetime('now', '-31 day'), 'old', 'admin')");
        exec("insert into st_gps (stp_deviceid, stp_logtime) values ('d', datetime('now', '-6 day')), ('d', datetime('now', '-8 day'))");
        menu(main, R.id.miSweepDb);
        // LogManager stores the type inside angle brackets, so the row logged as Today matches
        // <Today>.
        assertEquals(1, count("select count(*) from st_log where stl_logtype = '<Today>'"));
        assertEquals(2, count("select count(*) from st_log where stl_logtype <> 'old'"));
        assertEquals(2, count("select count(*) from st_log"));
        assertEquals(1, count("select count(*) from st_gps where stp_logtime > date('now', '-7 day')"));
        assertEquals(1, count("select count(*) from st_gps"));
    }

    /**
     * Recreate Table on ar_salesman empties only that table, while st_user keeps its one row;
     * Recreate DB then leaves every table in tableNames empty.
     */
    @Test
    public void recreateDbAndTableLeaveEmptyTables() {
        MainActivity main = login("admin", "admin-pw1");
        assertTrue(count("select count(*) from ar_salesman") > 0);
        menu(main, R.id.miRecreateTable);
        // The list position is taken from tableNames, so the dialog is expected to list the tables
        // in that same order.
        shadowOf(alert()).clickOnItem(java.util.Arrays.asList(AppDatabaseHelper.tableNames).indexOf("ar_salesman"));
        clickButton(latestDialog(), "OK");
        assertEquals(0, count("select count(*) from ar_salesman"));
        assertEquals(1, count("select count(*) from st_user"));

        menu(main, R.id.miRecreateDB);
        clickButton(latestDialog(), "Yes");
        for (String t : AppDatabaseHelper.tableNames) assertEquals(t, 0, count("select count(*) from " + t));
    }

    /**
     * The patch runs twice so that the second run meets a database the first run already patched;
     * it must still toast and leave the ord_status column in place.
     */
    @Test
    public void lastPatchRunsOnAPatchedDatabase() {
        MainActivity main = login("admin", "admin-pw1");
        menu(main, R.id.miLastPatch);
        menu(main, R.id.miLastPatch);
        assertEquals("Last Patch.", ShadowToast.getTextOfLatestToast());
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertTrue(db.isFieldExist("or_detail", "ord_status"));
        }
    }

    @Test
    public void updateAppDownloadsOffTheMainThreadAndStartsTheInstall() throws Exception {
        MainActivity main = login("sales1", "sales1-pw");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Empty capabilities make the app see no network, so Update App only toasts Offline mode.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        menu(main, R.id.miUpdateApp);
        assertTrue(ShadowToast.showedToast("Offline mode"));
        // With the original capabilities back, the download runs off the main thread, so no
        // activity has started right after the click and the test polls for the install intent.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        menu(main, R.id.miUpdateApp);
        assertNull(shadowOf(app).peekNextStartedActivity());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed content must match the served APK byte for byte, and exactly one APK entry
        // is left in the download folder.
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/seed/files/downloads/salesdroid/salesdroid.apk"));
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertTrue(java.util.Arrays.equals(served, in.readAllBytes()));
        }
        assertEquals(1, files("Download/Salesdroid/Apk/"));
    }
}
