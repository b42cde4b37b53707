/*
 * Robolectric tests that log in, run SyncActivity against the stub server and check what landed in
 * the local tables, in MediaHelper's stored images and documents, and on the catalog, customer and
 * find screens. The static rows helper turns a query into one comparable string and is shared with
 * SyncScheduleTest. openSync and autoSync start a sync as a user would and wait for the screen to
 * finish. Robolectric never launches a started activity, so next and the inline buildActivity
 * calls build each screen from the intent the previous one captured. The last test skips the
 * buttons and starts SyncActivity directly with each title extra.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.data.remote.MediaHelper.MediaType;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CatalogActivity;
import com.valmeno.salesdroid.ui.activities.CustActivity;
import com.valmeno.salesdroid.ui.activities.FindActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Syncing the server's data and files by hand (SyncActivity) and in the modes other code starts it with. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTest {

    /** The rows a query gives, each row's columns joined by ':', rows by ','. */
    static String rows(String sql) {
        // Example: rows (10, 2) and (30, 2) give "10:2,30:2"; a query with no rows gives the empty
        // string.
        StringBuilder sb = new StringBuilder();
        // Uses the global application so static callers need no instance; the helper and the
        // cursor both close when the block ends.
        try (AppDatabaseHelper db = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
             Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // The comma goes only before the second and later rows, so there is no leading or
                // trailing separator.
                if (sb.length() > 0) sb.append(',');
                // getString reads every column as text, and a null column appears as "null"
                // because StringBuilder.append writes it that way.
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? ":" : "").append(c.getString(i));
            }
        }
        return sb.toString();
    }

    /** Opens the sync screen from the main screen's Auto Sync Trigger, as a user would. */
    SyncActivity openSync(MainActivity main) {
        clickButton(main, "Auto Sync Trigger");
        // The trigger starts SyncActivity for a result, so its intent is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        return Robolectric.buildActivity(SyncActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
    }

    static void autoSync(SyncActivity sync) {
        clickButton(sync, "Auto Sync");
        // The screen finishing is what these tests treat as the end of the sync.
        waitFor(sync::isFinishing);
    }

    private <T extends Activity> T next(Class<T> type) {
        // Consumes the next plain started intent, so each call moves on to the screen started
        // after the last one taken.
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private byte[] stored(String name, MediaType type) throws Exception {
        // Reads the stored copy through the content resolver at the Uri MediaHelper finds for that
        // name and type, so it can be compared byte for byte with a seed file.
        try (InputStream in = app.getContentResolver().openInputStream(MediaHelper.findUri(app, name, type))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void syncByHandCopiesTheLocationsDataAndFilesAndTheScreensShowThem() throws Exception {
        MainActivity main = login("sales2", "sales2-pw");
        SyncActivity sync = openSync(main);
        // Select All ticks every box, so this one sync copies sections, categories, items,
        // customers, salesmen and files.
        clickButton(sync, "Select All");
        autoSync(sync);

        // Every location-bound table holds only location 2 rows after sales2's sync.
        assertEquals("10:2,30:2", rows("select ivs_code, ivs_location from iv_section order by 1"));
        assertEquals("101:10:2,301:30:2", rows("select ivc_code, ivc_section, ivc_location from iv_category order by 1"));
        assertEquals("A1001:2,B2001:2,B2002:2,B2003:2", rows("select iv_item, iv_location from iv_items order by 1"));
        assertEquals("20001:2,20002:2,20003:2", rows("select cuc_no, cuc_location from cu_customer order by 1"));
        assertEquals("S20,S21,S22", rows("select ars_salescode from ar_salesman order by 1"));
        // Seven images and two documents are stored; one of each is then compared with the stub
        // server's seed file.
        assertEquals(7, MediaHelper.count(app, MediaType.IMAGE));
        assertEquals(2, MediaHelper.count(app, MediaType.DOCUMENT));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/files/images/B2001.jpg")), stored("B2001.jpg", MediaType.IMAGE));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/files/doc/catalog.pdf")), stored("catalog.pdf", MediaType.DOCUMENT));

        clickButton(main, "Show Catalog Activity");
        CatalogActivity catalog = next(CatalogActivity.class);
        ListView sections = catalog.findViewById(R.id.SectionListView);
        // The catalog lists the synced sections by name, GROCERY first.
        assertEquals("GROCERY", sections.getAdapter().getItem(0));
        assertEquals("DRINKS", sections.getAdapter().getItem(1));
        TableLayout categories = catalog.findViewById(R.id.dataGrid);
        // The category grid fills later than the section list, so the test waits for its single
        // row.
        waitFor(() -> categories.getChildCount() == 1);
        assertEquals("Snacks", ((TextView) ((TableRow) categories.getChildAt(0)).getChildAt(0)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.miAccounts);
        CustActivity accounts = next(CustActivity.class);
        // The customer screen reports the three synced customers and shows the first one's name.
        assertEquals("3 records", ((TextView) accounts.findViewById(R.id.tvRemark)).getText().toString());
        assertEquals("Harbor Foods", ((TextView) accounts.findViewById(R.id.etCuc_name)).getText().toString());
        clickButton(accounts, "Find");
        FindActivity find = Robolectric.buildActivity(FindActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        TextView remark = find.findViewById(R.id.tvRemark);
        // The find screen's remark fills later; the test waits until it starts with the same count
        // of three.
        waitFor(() -> remark.getText().toString().startsWith("records: 3,"));
    }

    @Test
    public void onlyTheChosenBoxesAreCopiedAndACustomerUserKeepsOnlyItsOwnCustomer() {
        MainActivity main = login("sales1", "sales1-pw");
        SyncActivity sync = openSync(main);
        clickButton(sync, "Select All");
        // Select All followed by Clear Setup leaves every box clear, so only the customer box
        // ticked next is synced.
        clickButton(sync, "Clear Setup");
        ((CheckBox) sync.findViewById(R.id.checkBox_cust)).performClick();
        autoSync(sync);
        // sales1 gets four customers and no sections, categories, items or files.
        assertEquals("10001,10002,10003,10004", rows("select cuc_no from cu_customer order by 1"));
        assertEquals("0:0:0", rows("select (select count(*) from iv_section), (select count(*) from iv_category), (select count(*) from iv_items)"));
        assertEquals(0, MediaHelper.count(app, MediaType.IMAGE) + MediaHelper.count(app, MediaType.DOCUMENT));

        sync = openSync(main);
        // Return Result finishes the screen with RESULT_OK without syncing anything.
        clickButton(sync, "Return Result");
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertTrue(sync.isFinishing());
        // Delivers that result to the main screen by hand, since Robolectric does not route it
        // back.
        shadowOf(main).receiveResult(sync.getIntent(), Activity.RESULT_OK, shadowOf(sync).getResultIntent());

        clickButton(main, "Logout");
        main = login("cust1", "cust1-pw");
        sync = openSync(main);
        ((CheckBox) sync.findViewById(R.id.checkBox_cust)).performClick();
        autoSync(sync);
        // After logging out, the customer user cust1 syncing customers keeps only its own record,
        // 10003.
        assertEquals("10003:Green Grocer", rows("select cuc_no, cuc_name from cu_customer"));
    }

    @Test
    public void filesAlreadyCopiedAreNotFetchedAgain() throws Exception {
        MainActivity main = login("sales1", "sales1-pw");
        // Two image-only syncs: the first downloads all seven images, the second finds all seven
        // already stored.
        for (int i = 0; i < 2; i++) {
            SyncActivity sync = openSync(main);
            ((CheckBox) sync.findViewById(R.id.checkBox_pic)).performClick();
            autoSync(sync);
        }
        assertEquals(7, MediaHelper.count(app, MediaType.IMAGE));
        // The two log rows, in id order, show downloaded=7 and then skipped=7, so nothing was
        // fetched twice.
        assertEquals("ItemImage done. downloaded=7, failed=0, skipped=0,ItemImage done. downloaded=0, failed=0, skipped=7",
                rows("select stl_logtxt from st_log where stl_logtype = '<ItemImage>' order by stl_logid"));
        // The image is compared with its seed file after both syncs, so the copy kept from the
        // first sync still matches.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/files/images/A1005.jpg")), stored("A1005.jpg", MediaType.IMAGE));
    }

    @Test
    public void eachModeSyncsWhatItsCodeSetsUp() {
        login("sales2", "sales2-pw");
        // One row of five counts: sections, categories, items, customers and '<dbstatus>' log
        // rows.
        String counts = "select (select count(*) from iv_section), (select count(*) from iv_category), (select count(*) from iv_items),"
                + " (select count(*) from cu_customer), (select count(*) from st_log where stl_logtype = '<dbstatus>')";
        // Each entry holds a title, the counts expected after that mode and the image:document
        // counts. Counts build up because tables and files carry over between modes. For example,
        // docsync brings sections to 2 and documents to 2, itemsync then adds 2 categories and 4
        // items, and each mode after usersync adds one dbstatus row, ending at 4.
        String[][] modes = {{"usersync", "0:0:0:0:0", "0:0"}, {"fullsync", "0:0:0:0:1", "0:0"}, {"quicksync", "0:0:0:0:2", "0:0"},
                {"docsync", "2:0:0:0:3", "0:2"}, {"itemsync", "2:2:4:0:4", "0:2"}};
        for (String[] mode : modes) {
            // Starting SyncActivity with just a title extra runs that mode without any clicks; the
            // test only waits for it to finish.
            SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent(app, SyncActivity.class).putExtra("title", mode[0])).setup().get();
            waitFor(sync::isFinishing);
            // The title is the assertion message, so a failure names the mode.
            assertEquals(mode[0], mode[1], rows(counts));
            assertEquals(mode[0], mode[2], MediaHelper.count(app, MediaType.IMAGE) + ":" + MediaHelper.count(app, MediaType.DOCUMENT));
        }
    }
}
