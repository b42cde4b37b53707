/*
 * Tests the admin screens the main menu opens, and the user-type gate in front of them. The open
 * helper checks that the chosen menu item started the expected activity and builds it from the
 * started Intent. Results from FindActivity and SyncActivity are handed back to the calling screen
 * by hand with receiveResult. Checks read the screen text, the latest toast or dialog, and the
 * local rows through the DAOs.
 */
package com.valmeno.salesdroid;

import static com.valmeno.salesdroid.MainScreenTest.alert;
import static com.valmeno.salesdroid.MainScreenTest.lastSms;
import static com.valmeno.salesdroid.MainScreenTest.menu;
import static com.valmeno.salesdroid.MainScreenTest.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.DbLogDao;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.DbLogActivity;
import com.valmeno.salesdroid.ui.activities.FindActivity;
import com.valmeno.salesdroid.ui.activities.GeneralActivity;
import com.valmeno.salesdroid.ui.activities.ItemActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;
import com.valmeno.salesdroid.ui.activities.SystemActivity;
import com.valmeno.salesdroid.ui.activities.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The admin screens the main menu opens: users, system (SQL), logs and general settings, and their user-type gate. */
@RunWith(RobolectricTestRunner.class)
public class MainAdminScreensTest extends AppTest {

    /** Chooses the menu item and starts the screen from the Intent the app started. */
    <T extends Activity> T open(MainActivity main, int menuId, Class<T> type) {
        // The menu click is a static helper of MainScreenTest. The component check fails the test
        // early when the click opened another screen.
        menu(main, menuId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }



    /**
     * Opens a DAO on the caller's helper, so the caller owns the database and closes it. The
     * result is null for an unknown id.
     */
    static User user(AppDatabaseHelper db, String id) {
        return new UserDao(db).getUser(id);
    }

    @Test
    public void userScreenFindsSavesDeletesAndKeepsTheType() {
        MainActivity main = login("admin", "admin-pw1");
        UserActivity users = open(main, R.id.miUser, UserActivity.class);
        assertEquals("admin", text(users, R.id.etStu_userid));
        type(users, R.id.etStu_phone, "5550999");
        clickButton(users, "Save");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertEquals("5550999", user(db, "admin").getStu_phone());
            assertEquals("A", user(db, "admin").getStu_usertype());
        }

        clickButton(users, "New");
        type(users, R.id.etStu_userid, "rep9");
        type(users, R.id.etStu_password, "pw");
        type(users, R.id.etStu_salescode, "S09");
        type(users, R.id.etStu_phone, "5550900");
        type(users, R.id.etStu_confirm_new_password, "1");
        clickButton(users, "Save");
        // The second Save after the insert updates rep9 instead of adding it twice.
        type(users, R.id.etStu_phone, "5550909"); // a correction after the first save updates the new user
        clickButton(users, "Save");

        clickButton(users, "Find");
        Intent findIntent = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("User", findIntent.getStringExtra("title"));
        FindActivity find = Robolectric.buildActivity(FindActivity.class, findIntent).setup().get();
        type(find, R.id.etSearch, "rep");
        clickButton(find, "Search");
        ViewGroup grid = find.findViewById(R.id.dataGrid);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // The Find result is handed back by hand, because each activity here is built separately.
        shadowOf(users).receiveResult(findIntent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertEquals("5550909", text(users, R.id.etStu_phone));

        clickButton(users, "Delete");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertNull(user(db, "rep9"));
            // This test logs in without a sync, so after deleting rep9 the admin is the only user
            // left locally.
            assertEquals(1, new UserDao(db).countUsers());
        }
    }

    @Test
    public void userScreenCallsMailsTextsAndSyncs() {
        MainActivity main = login("sales1", "sales1-pw");
        UserActivity users = open(main, R.id.miUser, UserActivity.class);
        clickButton(users, "Call");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550111", call.getAction() + " " + call.getDataString());
        clickButton(users, "Send email");
        // The email intent is wrapped in a chooser, so the mail intent itself sits in
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales1@salesdroid.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        clickButton(users, "SMS");
        sendText("see you");
        assertEquals("5550111", lastSms().getDestinationAddress());
        // The SMS body starts with the sender's name and phone, followed by the typed text.
        assertEquals("From: Kim Park 5550111\nsee you", lastSms().getText());

        clickButton(users, "Sync user");
        Intent syncIntent = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("usersync", syncIntent.getStringExtra("title"));
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, syncIntent).setup().get();
        waitFor(sync::isFinishing);
        shadowOf(users).receiveResult(syncIntent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
        // After the user sync, the screen reports one record and toasts "Sync done.".
        assertEquals("1 records", text(users, R.id.tvRemark));
        assertEquals("Sync done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemScreenRunsAndRereadsSqlAndListsDocs() {
        MainActivity main = login("admin", "admin-pw1");
        SystemActivity system = open(main, R.id.miSystem, SystemActivity.class);
        type(system, R.id.editText1, "select stu_userid, stu_usertype from st_user");
        clickButton(system, "Run SQL");
        waitFor(() -> text(system, R.id.textView1).contains("total"));
        // A query prints each row's columns joined by " | ", including a trailing separator, and
        // then a total line.
        assertEquals("sql: select stu_userid, stu_usertype from st_user\n\nadmin | A | \n\ntotal: 1 records\n\n", text(system, R.id.textView1));
        type(system, R.id.editText1, "delete from st_log");
        clickButton(system, "Run SQL");
        // A statement that returns no rows reports "- done" instead. The log count of 0 confirms
        // the delete ran.
        waitFor(() -> text(system, R.id.textView1).endsWith(" - done"));
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertEquals(0, new DbLogDao(db).countDbLogs());
        }

        clickButton(system, "Clear");
        assertEquals("", text(system, R.id.editText1));
        type(system, R.id.editText1, "select");
        clickButton(system, "Read SQL");
        // With "select" in the field, Read SQL offers one saved statement, the earlier query.
        // Choosing it and pressing Ok puts it back in the editor.
        assertEquals(1, shadowOf(alert()).getItems().length);
        shadowOf(alert()).clickOnItem(0);
        clickButton(latestDialog(), "Ok");
        assertEquals("select stu_userid, stu_usertype from st_user", text(system, R.id.editText1));

        // Creates one document under the app's document folder, so the listing shows exactly
        // catalog.pdf and a total of 1.
        MediaHelper.createMediaUri(app, "catalog.pdf", MediaHelper.MediaType.DOCUMENT);
        clickButton(system, "Show dir list");
        assertEquals("dir list: Documents/Salesdroid/Doc/\ncatalog.pdf\n\n total 1", text(system, R.id.textView1));
        File dir = new File(app.getFilesDir(), "made/sub");
        type(system, R.id.editText1, dir.getPath());
        clickButton(system, "Make dir");
        // Make dir creates the nested path typed in the field, parent folders included.
        assertTrue(dir.isDirectory());
    }

    @Test
    public void logScreenShowsTheLastLinesOfItsTitle() {
        MainActivity main = login("sales1", "sales1-pw");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            // The row inserted a day back and the line logged now both carry the item screen's
            // tag. This lets the test tell the full log from the last line only.
            db.getWritableDatabase().execSQL("insert into st_log (stl_logtime, stl_logtype, stl_userid, stl_logtxt)"
                    + " values (datetime('now', '-1 day'), '<ItemActiv>', 'sales1', 'yesterday')");
        }
        LogManager.log(app, "ItemActivity", "just now", LogTarget.LOCAL);
        DbLogActivity logs = open(main, R.id.miLogs, DbLogActivity.class);
        assertTrue(text(logs, R.id.tvRemark).contains(" <ItemActiv> just now\n\n"));

        clickButton(main, "Show Item Activity");
        ItemActivity items = Robolectric.buildActivity(ItemActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        clickButton(items, "Log");
        Intent logIntent = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("ItemAct", logIntent.getStringExtra("title"));
        DbLogActivity itemLogs = Robolectric.buildActivity(DbLogActivity.class, logIntent).setup().get();
        String shown = text(itemLogs, R.id.tvRemark);
        // The item screen's Log opens the log filtered by "ItemAct", so both item lines appear and
        // no main-screen line does.
        assertTrue(shown, shown.contains("yesterday") && shown.contains("just now") && !shown.contains("<MainActiv>"));
        // Asking for one line keeps only the newest entry, so "yesterday" drops out.
        type(itemLogs, R.id.etLine, "1");
        clickButton(itemLogs, "Show log");
        shown = text(itemLogs, R.id.tvRemark);
        assertTrue(shown, shown.contains(" <ItemActiv> just now\n\n") && !shown.contains("yesterday"));
    }

    @Test
    public void generalScreenBrowsesAndEditsRows() {
        MainActivity main = login("admin", "admin-pw1");
        GeneralActivity general = open(main, R.id.miGeneral, GeneralActivity.class);
        // Inserts g1 and then g2 through the form.
        for (String id : new String[]{"g1", "g2"}) {
            clickButton(general, "New");
            type(general, R.id.etStg_userid, id);
            type(general, R.id.etStg_license, "LIC-" + id);
            type(general, R.id.etStg_expiredate, "2020-01-01");
            clickButton(general, "Save");
        }
        clickButton(general, "New"); // then a stored row: Save updates it
        clickButton(general, "Next");
        type(general, R.id.etStg_pricelevel, "5");
        clickButton(general, "Save");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            // The price level edited on the stored row g1 is saved into that row.
            assertEquals("5", new GeneralDao(db).getGeneral("g1").getStg_pricelevel());
        }
        clickButton(general, "Prev");
        assertEquals("g1", text(general, R.id.etStg_userid));
        clickButton(general, "Next");
        assertEquals("LIC-g2", text(general, R.id.etStg_license));
        type(general, R.id.etStg_licensetype, "T");
        clickButton(general, "Save");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            General g2 = new GeneralDao(db).getGeneral("g2");
            // Saving the license type on g2 kept the expiry date typed when the row was inserted.
            assertEquals("T 2020-01-01", g2.getStg_licensetype() + " " + g2.getStg_expiredate());
        }
        clickButton(general, "Delete");
        // Delete removes the shown g2 and reports it, leaving one row.
        assertEquals("deleted g2", text(general, R.id.tvRemark));
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertNull(new GeneralDao(db).getGeneral("g2"));
            assertEquals(1, new GeneralDao(db).countGenerals());
        }
    }

    @Test
    public void generalScreenFindsARowAndShowsIt() {
        MainActivity main = login("admin2", "admin2-pw");
        GeneralActivity general = open(main, R.id.miGeneral, GeneralActivity.class);
        for (String id : new String[]{"ga1", "gb2"}) {
            clickButton(general, "New");
            type(general, R.id.etStg_userid, id);
            type(general, R.id.etStg_license, "LIC-" + id);
            clickButton(general, "Save");
        }
        clickButton(general, "Find");
        Intent findIntent = shadowOf(app).getNextStartedActivityForResult().intent;
        FindActivity find = Robolectric.buildActivity(FindActivity.class, findIntent).setup().get();
        ((Spinner) find.findViewById(R.id.snSearchOption)).setSelection(1); // id prefix
        type(find, R.id.etSearch, "gz");
        clickButton(find, "Search");
        waitFor(() -> text(find, R.id.tvRemark).equals("No records"));
        type(find, R.id.etSearch, "ga");
        clickButton(find, "Search");
        ViewGroup grid = find.findViewById(R.id.dataGrid);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // The single found row is handed back, and the screen then shows that row's id and
        // license.
        shadowOf(general).receiveResult(findIntent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertEquals("ga1 LIC-ga1", text(general, R.id.etStg_userid) + " " + text(general, R.id.etStg_license));
    }

    @Test
    public void otherUserTypesAreUnauthorized() {
        MainActivity main = login("cust1", "cust1-pw");
        // Each admin menu item refused to the customer toasts "Unauthorized!" and starts no
        // activity.
        for (int id : new int[]{R.id.miUser, R.id.miSystem, R.id.miLogs, R.id.miGeneral}) {
            menu(main, id);
            assertEquals("Unauthorized!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
            // Resetting the toasts keeps the next loop pass from passing on the toast left by this
            // one.
            ShadowToast.reset();
        }
    }
}
