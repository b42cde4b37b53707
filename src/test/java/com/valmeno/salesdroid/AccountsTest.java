/*
 * Drives the Accounts screen (CustActivity) and the report screens under Robolectric, then checks
 * the results in the local database through CustDao and in the server's state through serverGet. A
 * typical test logs in with loginAndSyncCustomers, opens CustActivity with openAccounts, clicks
 * buttons, and runs sub-screens opened for a result through forResult, which hands their result
 * back to the caller. Report output is read with table(). The login, waitFor, text, type,
 * clickButton, latestDialog, dialogText, serverGet and app members come from AppTest. Every test
 * depends on the seeded customers 10001 to 10004.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.valmeno.salesdroid.core.field.FieldDefs;
import com.valmeno.salesdroid.core.report.ReportDefinition;
import com.valmeno.salesdroid.core.report.ReportRegistry;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.domain.sync.SyncService;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CustActivity;
import com.valmeno.salesdroid.ui.activities.FindActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.OrderActivity;
import com.valmeno.salesdroid.ui.activities.PictureActivity;
import com.valmeno.salesdroid.ui.activities.ReportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.HashMap;

/** Customers (Accounts), their documents and the account reports, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {

    // ---------------------------------------------------------------- helpers

    /** Logs in and syncs the customers of the user's location as SyncActivity's Customer box does. */
    private MainActivity loginAndSyncCustomers(String user, String password) {
        // Customers have to be in the local tables before openAccounts runs, because CustActivity
        // opens on the first stored customer, 10001.
        MainActivity main = login(user, password);
        SyncService sync = new SyncService(main);
        sync.remoteSyncSalesmanInternal(main);
        sync.remoteSyncCustInternal(main, true);
        return main;
    }

    private CustActivity openAccounts(MainActivity main) {
        // The menu click only records the start intent. getNextStartedActivity consumes that
        // intent, and setup() then runs the activity through create, start and resume.
        shadowOf(main).clickMenuItem(R.id.miAccounts);
        return Robolectric.buildActivity(CustActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Builds the activity the app started last (waiting for a background start). */
    private <T extends Activity> T nextStarted(Class<T> type) {
        // peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
        // below still receives it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails right away when some other screen was started, rather than building the wrong
        // activity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Starts the screen opened for a result, lets pick() work it, and hands its result back to the caller. */
    private <T extends Activity> void forResult(Activity caller, Class<T> type, java.util.function.Consumer<T> pick) {
        // Consumes the recorded startActivityForResult call. Its intent is reused below, so the
        // caller receives the result for the same request.
        IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        pick.accept(screen);
        // The picked screen must have finished; only then would the real app deliver a result to
        // the caller.
        assertTrue(screen.isFinishing());
        // Passes the screen's stored result code and data to the caller's onActivityResult, as the
        // system would after finish().
        shadowOf(caller).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Clicks the FindActivity row whose key is shown first. */
    private static void pickRow(FindActivity find, String key) {
        TableLayout grid = find.findViewById(R.id.dataGrid);
        // Rows can appear after setup returns, so this waits for at least one before searching.
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            // getText returns a CharSequence, so contentEquals is used here instead of equals.
            if (key.contentEquals(((TextView) row.getChildAt(0)).getText())) {
                row.performClick();
                return;
            }
        }
        // A missing key fails the test here, so no unrelated row gets clicked.
        throw new AssertionError("no row " + key);
    }

    /** The file behind the camera's EXTRA_OUTPUT entry, as the camera app creates it. */
    private static java.io.File cameraFile(android.database.Cursor entry) {
        // The MediaStore entry behind EXTRA_OUTPUT holds the file path in its first column.
        assertTrue(entry.moveToFirst());
        java.io.File f = new java.io.File(entry.getString(0));
        // No real camera runs, so the directories are created here before the test writes the JPEG
        // itself.
        f.getParentFile().mkdirs();
        return f;
    }



    /** The report's rows, cells joined by "|", then the remark. */
    private static String table(ReportActivity report) {
        StringBuilder sb = new StringBuilder();
        TableLayout t = report.findViewById(R.id.main_table);
        for (int i = 0; i < t.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) t.getChildAt(i);
            // Cells are joined in view order; the header row comes first and any summary row comes
            // last, e.g. "PERIOD|BALANCE".
            for (int k = 0; k < row.getChildCount(); k++) sb.append(k > 0 ? "|" : "").append(((TextView) row.getChildAt(k)).getText());
            sb.append('\n');
        }
        // The remark follows the last row's newline directly, which is why the expected strings
        // end in "\nN records found.".
        return sb + text(report, R.id.tvRemark);
    }

    private static Cust localCust(Activity a, String no) {
        // A separate helper is opened and closed for each lookup, so the read sees what the screen
        // has already committed.
        try (AppDatabaseHelper db = new AppDatabaseHelper(a)) {
            // Returns null when the customer no longer exists, which the delete test asserts.
            return new CustDao(db).getCust(no, "1");
        }
    }

    private static JSONObject serverCust(String no) throws Exception {
        // The state endpoint returns every cu_customer row as a JSON array, which is scanned
        // linearly on cuc_no.
        JSONArray rows = new JSONArray(serverGet("stub/state?table=cu_customer"));
        for (int i = 0; i < rows.length(); i++) {
            if (no.equals(rows.getJSONObject(i).getString("cuc_no"))) return rows.getJSONObject(i);
        }
        // Null means the server has no such customer.
        return null;
    }

    // ---------------------------------------------------------------- accounts

    @Test
    public void accountsOpenOnFirstCustomerWalkFindAndStartMapAndCall() {
        // Accounts opens in VIEW mode on the first customer. The stored month sales of 1000 are
        // shown as "$1,000.00".
        CustActivity cust = openAccounts(loginAndSyncCustomers("admin", "admin-pw1"));
        assertTrue(cust.findViewById(R.id.MapView1) instanceof MapView);
        assertEquals("Accounts > VIEW > 10001", cust.getTitle().toString());
        assertEquals("Corner Market", text(cust, R.id.etCuc_name));
        assertEquals("$1,000.00", text(cust, R.id.etCuc_monthsales));
        clickButton(cust, "Next");
        assertEquals("10002", text(cust, R.id.etCuc_no));
        clickButton(cust, "Prev");
        assertEquals("10001", text(cust, R.id.etCuc_no));

        // Find runs FindActivity for a result; picking 10003 loads that customer's fields into the
        // screen.
        clickButton(cust, "Find");
        forResult(cust, FindActivity.class, find -> pickRow(find, "10003"));
        assertEquals("Green Grocer", text(cust, R.id.etCuc_name));
        clickButton(cust, "Find salesman");
        forResult(cust, FindActivity.class, find -> pickRow(find, "S02"));
        assertEquals("S02", text(cust, R.id.etCuc_salesman));
        // A second CustActivity, built without an intent, checks that an edit which was never
        // saved survives a trip to FindActivity.
        ActivityController<CustActivity> screen = Robolectric.buildActivity(CustActivity.class).setup();
        type(screen.get(), R.id.etCuc_phone, "5550999"); // an unsaved edit stays while a salesman is picked
        clickButton(screen.get(), "Find salesman");
        // Pausing, stopping and restarting imitates the screen going to the background while
        // FindActivity is in front. The result is delivered before resume, in the order Android
        // uses.
        screen.pause().stop().restart();
        forResult(screen.get(), FindActivity.class, find -> pickRow(find, "S02"));
        screen.resume();
        assertEquals("5550999 S02", text(screen.get(), R.id.etCuc_phone) + " " + text(screen.get(), R.id.etCuc_salesman));

        // IntentUtils builds "address, city, state zip" and Uri.encode turns spaces into %20 and
        // commas into %2C. "03 Main St, Shelbyville, IL 62565" therefore becomes the query below.
        clickButton(cust, "Show map");
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo:0,0?q=03%20Main%20St%2C%20Shelbyville%2C%20IL%2062565", map.getData().toString());
        // callPhone starts nothing without CALL_PHONE, so this intent appears only because the
        // permission is granted in the test setup.
        clickButton(cust, "Call");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550003", call.getData().toString());
    }

    @Test
    public void newCustomerIsSavedLocallyAndOnServerWithShownAmountsAndCanBeFound() throws Exception {
        CustActivity cust = openAccounts(loginAndSyncCustomers("admin", "admin-pw1"));
        // The dialog shows the highest existing customer number, 10004, before a new one is added.
        clickButton(cust, "Check new cust no");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(dialogText(latestDialog()).contains("Last Customer #: 10004\nLocation: 1\nName: Hill Pantry"));
        clickButton(latestDialog(), "OK");

        // New switches the title to NEW and fills the defaults: salesman S00 and credit limit
        // $0.00.
        clickButton(cust, "New");
        assertEquals("Accounts > NEW > ", cust.getTitle().toString());
        assertEquals("S00", text(cust, R.id.etCuc_salesman));
        assertEquals("$0.00", text(cust, R.id.etCuc_creditlimit));
        type(cust, R.id.etCuc_no, "10005");
        type(cust, R.id.etCuc_name, "Test Shop");
        // Amounts are typed in their display form and parsed when saved: "$2,500.00" is stored as
        // 2500 and "$1,234.50" as 1234.5.
        type(cust, R.id.etCuc_creditlimit, "$2,500.00");
        type(cust, R.id.etCuc_monthsales, "$1,234.50");
        clickButton(cust, "Save");
        // The save reaches the server in the background, so the test waits for the toast before
        // checking either store.
        waitFor(() -> "Customer 10005 inserted at location 1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Accounts > VIEW > 10005", cust.getTitle().toString());
        Cust saved = localCust(cust, "10005");
        assertEquals(1234.5f, saved.getCuc_monthsales(), 0.001);
        assertEquals(2500f, saved.getCuc_creditlimit(), 0.001);
        JSONObject remote = serverCust("10005");
        assertEquals("Test Shop", remote.getString("cuc_name"));
        assertEquals(2500.0, remote.getDouble("cuc_creditlimit"), 0.001);

        // After the save, the last customer number moves from 10004 to 10005.
        clickButton(cust, "Check new cust no");
        waitFor(() -> dialogText(latestDialog()).contains("Last Customer #: 10005"));
        clickButton(latestDialog(), "OK");
        // Moving off 10005 first means Find has to load it again, rather than the screen still
        // showing it.
        clickButton(cust, "Prev"); // away from it, then find it
        clickButton(cust, "Find");
        forResult(cust, FindActivity.class, find -> pickRow(find, "10005"));
        assertEquals("Test Shop", text(cust, R.id.etCuc_name));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCustomer() {
        CustActivity cust = openAccounts(loginAndSyncCustomers("admin", "admin-pw1"));
        clickButton(cust, "Prev"); // none before the first: it stays the one deleted
        clickButton(cust, "Delete");
        assertTrue(dialogText(latestDialog()).contains("Delete 10001?"));
        clickButton(latestDialog(), "No");
        // Answering No keeps the record on screen and in the database.
        assertEquals("10001", text(cust, R.id.etCuc_no));

        clickButton(cust, "Delete");
        clickButton(latestDialog(), "Yes");
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        assertNull(localCust(cust, "10001"));
        // After a delete, the screen moves on to the next customer, 10002.
        assertEquals("10002", text(cust, R.id.etCuc_no));

        // Delete on a NEW record only offers to cancel the insert, and Yes returns to the customer
        // shown before New, 10002.
        clickButton(cust, "New");
        clickButton(cust, "Delete");
        assertTrue(dialogText(latestDialog()).contains("Cancel inserting new one?"));
        clickButton(latestDialog(), "Yes");
        assertEquals("Accounts > VIEW > 10002", cust.getTitle().toString());
    }

    @Test
    public void onlyAdminsChangeCustomersAndCustomerUsersCannotOpenAccounts() throws Exception {
        // sales1 can view customers but is refused on Save and Delete.
        MainActivity main = loginAndSyncCustomers("sales1", "sales1-pw");
        CustActivity cust = openAccounts(main);
        assertEquals("Corner Market", text(cust, R.id.etCuc_name));
        assertEquals("$76.80", text(cust, R.id.etCuc_balance));
        type(cust, R.id.etCuc_name, "Renamed");
        clickButton(cust, "Save");
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast());
        // Neither the local row nor the server row takes the typed name.
        assertEquals("Corner Market", localCust(cust, "10001").getCuc_name());
        assertEquals("Corner Market", serverCust("10001").getString("cuc_name"));
        // Without the reset, the earlier "unauthorized" toast would satisfy the next assertion
        // even if Delete showed nothing.
        ShadowToast.reset();
        clickButton(cust, "Delete");
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast());
        assertTrue(localCust(cust, "10001") != null);

        clickButton(main, "Logout");
        // Consumes the intent started by Logout, so the assertNull below only sees what the menu
        // click starts.
        shadowOf(app).getNextStartedActivity();
        main = login("cust1", "cust1-pw");
        assertEquals("C", com.valmeno.salesdroid.core.AppState.global_user_type);
        shadowOf(main).clickMenuItem(R.id.miAccounts);
        // A user of type "C" gets a toast from the Accounts menu item and no screen is started.
        assertEquals("Unauthorized!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- documents

    @Test
    public void documentPictureIsSavedToTheCustomerUploadedAndViewed() throws Exception {
        CustActivity cust = openAccounts(loginAndSyncCustomers("admin", "admin-pw1"));
        // Doc 2 opens PictureActivity for a result; everything inside the lambda imitates the
        // camera round trip.
        clickButton(cust, "Doc 2");
        forResult(cust, PictureActivity.class, picture -> {
            clickButton(picture, "Take picture");
            IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (android.database.Cursor c = app.getContentResolver().query(output, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                 OutputStream out = new java.io.FileOutputStream(cameraFile(c))) {
                // A 40×30 JPEG written to the EXTRA_OUTPUT file stands in for the photo, before
                // RESULT_OK is fed back to PictureActivity.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(picture).receiveResult(camera.intent, Activity.RESULT_OK, null);
            clickButton(picture, "Save");
        });
        // The stored name combines customer number 10001 with document slot 2.
        assertEquals("10001-2.jpg", text(cust, R.id.etCud_docname2));
        // Saving the document must leave the customer's other values unchanged: balance $76.80,
        // month sales 1000 and credit limit 5000.
        assertEquals("$76.80", text(cust, R.id.etCuc_balance));
        Cust saved = localCust(cust, "10001");
        assertEquals("10001-2.jpg", saved.getCud_docname2());
        assertEquals(1000f, saved.getCuc_monthsales(), 0.001);
        assertEquals(5000f, saved.getCuc_creditlimit(), 0.001);
        // The upload runs in the background; its toast shows that the file is on the server. The
        // file appears in the server's document listing between the markup's angle brackets.
        waitFor(() -> "Upload succeeded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverGet("doc/").contains(">10001-2.jpg<"));
        assertEquals("10001-2.jpg", serverCust("10001").getString("cud_docname2"));

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Viewer");
        pm.addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, images);
        clickButton(cust, "Doc 2");
        // With a document already stored, Doc 2 shows it, with the customer name and file name as
        // its remark.
        PictureActivity shown = Robolectric.buildActivity(PictureActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Corner Market\n10001-2.jpg", text(shown, R.id.tvRemark));
        clickButton(shown, "Gallery");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The gallery intent's URI resolves to an entry whose display name is the stored file
        // name.
        try (android.database.Cursor c = app.getContentResolver().query(view.getData(), new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("10001-2.jpg", c.getString(0));
        }
    }

    // ---------------------------------------------------------------- reports

    /** Accounts as sales1, walked to Green Grocer (10003), who has four invoices and three payments. */
    private CustActivity greenGrocer() {
        // Green Grocer, 10003, is the third customer, two Next clicks away from 10001.
        CustActivity cust = openAccounts(loginAndSyncCustomers("sales1", "sales1-pw"));
        clickButton(cust, "Next");
        clickButton(cust, "Next");
        assertEquals("Green Grocer", text(cust, R.id.etCuc_name));
        return cust;
    }

    @Test
    public void arAgingReportShowsTheBucketsWithCountAndSum() {
        clickButton(greenGrocer(), "AR aging report");
        ReportActivity report = nextStarted(ReportActivity.class);
        assertEquals("AR Aging > Green Grocer", report.getTitle().toString());
        // The four buckets add up to the total: 102.00 + 21.60 + 68.40 + 84.80 = 276.80, and the
        // leading 4 is the row count.
        assertEquals("PERIOD|BALANCE\nCurrent (0-30)|$102.00\n31-60 days|$21.60\n61-90 days|$68.40\nOver 90 days|$84.80\n"
                + "4|$276.80\n4 records found.", table(report));
    }

    @Test
    public void arHistoryReportListsMovesAndAnInvoiceTapOpensTheInvoice() {
        clickButton(greenGrocer(), "AR history report");
        ReportActivity history = nextStarted(ReportActivity.class);
        assertEquals("AR History > Green Grocer", history.getTitle().toString());
        String shown = table(history);
        assertTrue(shown, shown.startsWith("DATE|TYPE|INVOICE|INV AMT|AMOUNT|BALANCE\n"));
        assertTrue(shown, shown.contains("|INV|70002|$81.60|$0.00|$234.80\n"));
        // The last row holds the count of 7 and the sums of the INV AMT, AMOUNT and BALANCE
        // columns.
        assertTrue(shown, shown.endsWith("\n7|||$466.80|$190.00|$1,292.40\n7 records found."));

        TableLayout rows = history.findViewById(R.id.main_table);
        View invoiceCell = null;
        // Index 0 is the header and the last row is the summary, so only data rows are searched.
        // Column 2 is INVOICE, and the first row that matches is used.
        for (int i = 1; i < rows.getChildCount() - 1; i++) {
            TextView cell = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(2);
            if ("70002".contentEquals(cell.getText()) && invoiceCell == null) invoiceCell = cell;
        }
        invoiceCell.performClick();
        ReportActivity invoice = nextStarted(ReportActivity.class);
        assertEquals("Invoice > ", invoice.getTitle().toString());
        // The single line, 48 × $1.70 = $81.60, matches the INV AMT that invoice 70002 has in the
        // history.
        assertEquals("LINE|ITEM|DESC1|QTY|PRICE|EXTENDED\n3|A1003|Tomato Soup 10oz|48|$1.70|$81.60\n1|||48||$81.60\n1 records found.",
                table(invoice));
    }

    @Test
    public void statementOnAnOrderShowsTheCustomersHistory() {
        MainActivity main = loginAndSyncCustomers("sales1", "sales1-pw");
        clickButton(main, "New Order");
        OrderActivity order = nextStarted(OrderActivity.class);
        EditText custNo = order.findViewById(R.id.etOrh_custno);
        custNo.setText("10003");
        // Enter on the customer number field looks the customer up and fills in the name.
        custNo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Green Grocer", text(order, R.id.etOrh_custname));
        clickButton(order, "Statement");
        ReportActivity report = nextStarted(ReportActivity.class);
        assertEquals("AR History > Green Grocer", report.getTitle().toString());
        assertTrue(table(report).endsWith("\n7 records found."));
    }

    @Test
    public void reportScreenShowsNoDataServerErrorAndOpensFromTheMenu() {
        // An empty answer shows "No data", and an HTML page shows the server error. In both cases
        // the table stays empty.
        for (String[] answer : new String[][]{{"", "No data"}, {"<html><body>500</body></html>", "Server error. Please try again."}}) {
            Intent intent = new Intent(app, ReportActivity.class).putExtra("title", "AR Aging > X")
                    .putExtra("report_name", "AR_AGING").putExtra("json", answer[0]);
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
            assertEquals(answer[1], text(report, R.id.tvRemark));
            assertEquals(0, ((TableLayout) report.findViewById(R.id.main_table)).getChildCount());
        }
        MainActivity main = login("sales1", "sales1-pw");
        shadowOf(main).clickMenuItem(R.id.miReport);
        ReportActivity empty = nextStarted(ReportActivity.class);
        // Opened from the menu with no report data, the screen still stays open.
        assertTrue(!empty.isFinishing());
    }

    @Test
    public void summaryRowCountsSumsAndAveragesAsLabelled() {
        String[] cols = {"name", "qty", "price"};
        // Registers a report whose summary row counts the name column, sums qty and averages
        // price, using the formats "0" and "$0.00".
        ReportRegistry.register(new ReportDefinition("AVG_TEST", "Avg", "ar.php", new FieldDefs(cols, cols,
                new String[]{"L", "R", "R"}, new String[]{"10", "5", "5"}, new String[]{"", "0", "$0.00"},
                new String[]{"#FFFFFF", "#FFFFFF", "#FFFFFF"}, new String[]{"#000000", "#000000", "#000000"},
                new String[]{"count", "sum", "avg"}, new String[]{"T", "T", "T"}), new HashMap<>()));
        Intent intent = new Intent(app, ReportActivity.class).putExtra("title", "Avg").putExtra("report_name", "AVG_TEST")
                .putExtra("json", "[{\"name\":\"a\",\"qty\":\"2\",\"price\":\"1.50\"},{\"name\":\"b\",\"qty\":\"3\",\"price\":\"2.50\"},"
                        + "{\"name\":\"c\",\"qty\":\"5\",\"price\":\"5.00\"}]");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // Three rows; qty 2 + 3 + 5 = 10; price (1.50 + 2.50 + 5.00) / 3 = 3.00.
        assertTrue(table(report), table(report).endsWith("\n3|10|$3.00\n3 records found."));
    }
}
