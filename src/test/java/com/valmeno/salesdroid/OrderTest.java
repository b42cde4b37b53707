/*
 * Robolectric tests of order taking and sending that move through the app's real screens, from
 * MainActivity into OrderActivity and on to the find, detail list, line, catalog page, image and
 * scanner activities. Robolectric does not launch the activities the app starts, so next builds
 * each one from the app's own Intent. back then hands the child's result code and data to the
 * caller, which means the two helpers are used in pairs. Much of the work runs on background
 * threads, so the helpers poll with waitFor for a field, toast or dialog before reading it.
 * Results are checked on screen, in the local tables through the DAOs, and in the server's tables
 * read back as JSON.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.local.entity.OrderNo;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CatalogActivity;
import com.valmeno.salesdroid.ui.activities.DetailListActivity;
import com.valmeno.salesdroid.ui.activities.FindActivity;
import com.valmeno.salesdroid.ui.activities.ImageActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.NewCatPageActivity;
import com.valmeno.salesdroid.ui.activities.OrderActivity;
import com.valmeno.salesdroid.ui.activities.OrderDetailActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;
import com.valmeno.salesdroid.utils.media.SoundUtils;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Taking an order (header, lines by search, catalog and scan) and sending it, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {
    /**
     * Counts MediaPlayer creations and stands for the number of sounds played; tests reset it
     * before checking silence.
     */
    private final AtomicInteger soundsPlayed = new AtomicInteger();

    /** The device plays the app's raw sounds: Robolectric's MediaPlayer is told each one is playable. */
    @Before
    public void playableSounds() {
        // Robolectric's MediaPlayer needs media info for each data source before it will play one,
        // so every source is given an empty MediaInfo and each creation is counted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> soundsPlayed.incrementAndGet());
        // Forced on so each test starts with sound active; detailListMenuOptionsTakeEffect later
        // turns it off through the menu.
        SoundUtils.is_sound_active = true;
    }

    // ------------------------------------------------------------------ set-up and screen helpers

    /** The main screen's button opens OrderActivity, which shows an order number once it has one. */
    private OrderActivity openOrder(MainActivity main, String label) {
        // The order number is filled in after the screen opens, so an empty number field means the
        // screen is not ready to use yet.
        clickButton(main, label);
        OrderActivity order = next(OrderActivity.class);
        waitFor(() -> !text(order, R.id.etOrh_no).isEmpty());
        return order;
    }

    /** Save, waiting until the screen shows the saved order again. */
    private static void save(OrderActivity order) {
        // The toast count taken before the click lets the wait notice a new toast even when its
        // text repeats an earlier one.
        int toasts = ShadowToast.shownToastCount();
        clickButton(order, "Save");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Order Saved.", ShadowToast.getTextOfLatestToast());
    }

    /** A new order for that customer (typed, Enter), with its detail list open. */
    private DetailListActivity newOrderLines(MainActivity main, String custNo) {
        // Typing the customer number and pressing Enter loads the customer before Detail List
        // opens.
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, custNo);
        clickButton(order, "Detail List");
        return next(DetailListActivity.class);
    }

    /** Builds the next activity of that class that the app started, with the app's own Intent. */
    private <T extends Activity> T next(Class<T> cls) {
        // Drains the started-activity queue until an Intent targets cls. Intents for other classes
        // that come before it are thrown away, so a test cannot fetch them later.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                // setup runs the full create, start and resume sequence with the Intent's own
                // extras.
                return Robolectric.buildActivity(cls, i).setup().get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The child closes (back, unless it finished itself) and its result goes to the caller. */
    private static void back(Activity caller, Activity child) {
        // An activity that has already called finish is not sent back again. Its result is then
        // passed to the caller's onActivityResult through the shadow, and the main looper is idled
        // so updates posted by the result run.
        if (!child.isFinishing()) child.onBackPressed();
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Types into the field and presses Enter. */
    private static void typeAndEnter(Activity a, int id, String s) {
        // Only a key-down Enter is sent; the idle runs whatever the key listener posted.
        EditText field = a.findViewById(id);
        field.setText(s);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches the detail list and answers the line screen it opens with OK. */
    private void addLine(DetailListActivity list, String search, String qtyButton) {
        // A search that matches exactly one item opens the line screen. A null qtyButton keeps the
        // default quantity.
        typeAndEnter(list, R.id.etSearch, search);
        OrderDetailActivity line = next(OrderDetailActivity.class);
        if (qtyButton != null) clickButton(line, qtyButton);
        clickButton(line, "OK");
        back(list, line);
    }

    /** The detail list's rows as "item:qty". */
    private static String rows(DetailListActivity list) {
        // the list loads behind a progress dialog that the loading thread's post dismisses
        waitFor(() -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
        // Column 3 holds the item code as its hint and column 1 shows the quantity, so each row
        // reads like A1001:6, and the list prints as [A1001:6, A1003:1].
        TableLayout grid = list.findViewById(R.id.dataGrid);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TableRow row = (TableRow) grid.getChildAt(i);
            rows.add(((TextView) row.getChildAt(3)).getHint() + ":" + ((TextView) row.getChildAt(1)).getText());
        }
        return rows.toString();
    }

    /**
     * Reads the row at that index of the grid; callers click it to open that line for editing.
     */
    private static TableRow row(DetailListActivity list, int index) {
        return (TableRow) ((TableLayout) list.findViewById(R.id.dataGrid)).getChildAt(index);
    }

    /** The clickable view (a text or its row) showing text that starts with that text. */
    private static View find(View v, String start) {
        // Hidden subtrees are skipped.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Buttons and edit fields are left out so that a label or typed text cannot match. From a
        // match the search climbs to the nearest clickable ancestor, which must exist, or the loop
        // runs into a non-View parent and fails.
        if (v instanceof TextView && !(v instanceof Button) && !(v instanceof EditText)
                && ((TextView) v).getText().toString().startsWith(start)) {
            while (!v.isClickable()) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = find(((ViewGroup) v).getChildAt(i), start);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void tap(Activity a, String start) {
        // Lists fill in asynchronously, so the text is awaited first and then searched for again
        // before the click.
        waitFor(() -> find(a.findViewById(android.R.id.content), start) != null);
        find(a.findViewById(android.R.id.content), start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and waits for the dialog it shows (background threads may show it later). */
    private static Dialog dialogAfter(Activity a, String label) {
        // The earlier dialog is kept by identity, so the wait ignores a dialog that was already
        // showing.
        Dialog before = latestDialog();
        clickButton(a, label);
        waitFor(() -> latestDialog() != before && latestDialog().isShowing());
        return latestDialog();
    }

    /** Picks an entry of the latest single-choice dialog, then its button. */
    private static void choose(int entry, String button) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListView items = dialog.getListView();
        // Passing a null view with position and id both set to entry selects that entry of the
        // single-choice list without touching a row view.
        items.performItemClick(null, entry, entry);
        clickButton(dialog, button);
    }

    private Order stored(int orderNo) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            // Returns null when no header is stored under that number, which tests use to show
            // that an order was dropped or deleted.
            return new OrderDao(db).getOrder(orderNo);
        }
    }

    private List<OrderDetail> storedLines(int orderNo) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            // Reads every stored line of the order through the by-number search with an empty
            // search text.
            return new OrderDetailDao(db).getOrderDetails(orderNo, "", OrderDetailDao.ORDERDETAIL_SEARCH_BY_NO, 0);
        }
    }

    /** The stand-in's rows of that table for that order. */
    private static List<JSONObject> serverRows(String table, String noColumn, int orderNo) throws Exception {
        // Fetches the whole table from the server's state endpoint as a JSON array and keeps, in
        // server order, the rows whose number column equals orderNo.
        JSONArray all = new JSONArray(serverGet("stub/state?table=" + table));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt(noColumn) == orderNo) rows.add(all.getJSONObject(i));
        }
        return rows;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void newOrderTakesNumberCustomerDatesAndTypeAndLastOrderReopensIt() {
        // After the sync, sales1's next order number is 121, and a fresh order shows NEW.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        assertEquals("121", text(order, R.id.etOrh_no));
        assertEquals("NEW", text(order, R.id.tvStatus));

        // customer through the search screen, then by its number and Enter
        clickButton(order, "Search Cust");
        // The customer search screen is opened with the title CustFromOrder; tapping 10001 fills
        // in Corner Market.
        FindActivity find = next(FindActivity.class);
        assertEquals("CustFromOrder", find.getIntent().getStringExtra("title"));
        tap(find, "10001");
        back(order, find);
        assertEquals("Corner Market", text(order, R.id.etOrh_custname));
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        assertEquals("Bay Deli", text(order, R.id.etOrh_custname));
        assertEquals("IL", text(order, R.id.etOrh_shipstate));

        // DatePicker months are zero-based, so month 2 is March: the order date shows 03/05/2027
        // and the ship date is stored as 2027-03-09.
        clickButton(order, "Pick Date");
        ((DatePickerDialog) latestDialog()).updateDate(2027, 2, 5);
        clickButton(latestDialog(), "OK");
        clickButton(order, "Pick Ship Date");
        ((DatePickerDialog) latestDialog()).updateDate(2027, 2, 9);
        clickButton(latestDialog(), "OK");
        assertEquals("03/05/2027", text(order, R.id.etOrh_date));
        // The Order button sets the global order type to RMA, and the save then stores it on the
        // header.
        clickButton(order, "Order");
        assertEquals("RMA", AppState.global_order_type);
        save(order);

        Order saved = stored(121);
        assertEquals("10002", saved.getOrh_custno());
        assertEquals("2027-03-09", saved.getOrh_shipdate());
        assertEquals("RMA", saved.getOrh_type());
        assertEquals("SAVED", saved.getOrh_status());

        // Show Order Activity reopens the last saved order and refills its header fields, type
        // included.
        OrderActivity last = openOrder(main, "Show Order Activity");
        assertEquals("121", text(last, R.id.etOrh_no));
        assertEquals("Bay Deli", text(last, R.id.etOrh_custname));
        assertEquals("IL", text(last, R.id.etOrh_shipstate));
        assertEquals("03/05/2027", text(last, R.id.etOrh_date));
        assertEquals("RMA", text(last, R.id.tbOrh_type));
    }

    @Test
    public void anEmptyOrderLeftByBackIsDroppedAndTheNextOpenStartsAnother() {
        // An order left by back with nothing entered stores no header under 121, and the next New
        // Order starts fresh with status NEW.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity empty = openOrder(main, "New Order");
        empty.onBackPressed();
        waitFor(empty::isFinishing);
        assertNull(stored(121));
        assertEquals("NEW", text(openOrder(main, "New Order"), R.id.tvStatus));
    }

    @Test
    public void saveStoresTheHeaderAgainAfterTheFirstSave() {
        // A second save updates the same header: the new comment and the name loaded for 10004
        // replace the earlier values, and the status stays SAVED.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10001");
        save(order);
        assertEquals("Corner Market", stored(121).getOrh_custname());

        ((EditText) order.findViewById(R.id.etOrh_comments)).setText("leave at the back door");
        typeAndEnter(order, R.id.etOrh_custno, "10004");
        save(order);
        Order saved = stored(121);
        assertEquals("leave at the back door", saved.getOrh_comments());
        assertEquals("Hill Pantry", saved.getOrh_custname());
        assertEquals("SAVED", saved.getOrh_status());
    }

    @Test
    public void detailListAddsUpdatesDeletesAndAsksFirstOnADuplicate() {
        // Customer 10002's price code decides the prices here: $3.42 for A1001 and $2.05 for
        // A1003.
        DetailListActivity list = newOrderLines(loginAndSync("sales1", "sales1-pw"), "10002");

        // one match by code (Enter) and one by description (Search): price code 4 is the customer's
        typeAndEnter(list, R.id.etSearch, "A1001");
        OrderDetailActivity line = next(OrderDetailActivity.class);
        assertEquals("add", line.getIntent().getStringExtra("title"));
        assertEquals("$3.42", text(line, R.id.etOrd_price));
        // The 6 button sets the quantity to 6; status index 3 comes back later as Cancel.
        clickButton(line, "6");
        type(line, R.id.etOrd_Comment, "ring first");
        ((Spinner) line.findViewById(R.id.spOrd_Status)).setSelection(3);
        clickButton(line, "OK");
        back(list, line);
        ((EditText) list.findViewById(R.id.etSearch)).setText("Tomato");
        // Tomato matches one item by description, A1003, so a single line screen opens.
        clickButton(list, "Search");
        OrderDetailActivity soup = next(OrderDetailActivity.class);
        assertEquals("$2.05", text(soup, R.id.etOrd_price));
        clickButton(soup, "OK");
        back(list, soup);
        typeAndEnter(list, R.id.etSearch, "A1002"); // a new line left without a quantity adds nothing
        OrderDetailActivity noQty = next(OrderDetailActivity.class);
        type(noQty, R.id.etOrd_qty, "");
        clickButton(noQty, "OK");
        back(list, noQty);
        // Only the two lines that have a quantity are listed, in the order they were entered.
        assertEquals("[A1001:6, A1003:1]", rows(list));

        // a row click edits the line; Delete removes one, Cancel leaves one
        row(list, 0).performClick();
        // A row click opens the line screen titled update.
        OrderDetailActivity edit = next(OrderDetailActivity.class);
        assertEquals("update", edit.getIntent().getStringExtra("title"));
        // the line's own comment and last status come back, so saving keeps them
        assertEquals("ring first Cancel", text(edit, R.id.etOrd_Comment) + " " + ((Spinner) edit.findViewById(R.id.spOrd_Status)).getSelectedItem());
        // +1 takes the quantity from 6 to 7.
        clickButton(edit, "+1");
        clickButton(edit, "OK");
        back(list, edit);
        row(list, 1).performClick();
        OrderDetailActivity delete = next(OrderDetailActivity.class);
        // Delete removes the A1003 line at row 1.
        clickButton(delete, "Delete");
        back(list, delete);
        row(list, 0).performClick();
        OrderDetailActivity cancel = next(OrderDetailActivity.class);
        // -1 followed by Cancel discards the change, so the line keeps 7.
        clickButton(cancel, "-1");
        clickButton(cancel, "Cancel");
        back(list, cancel);
        assertEquals("[A1001:7]", rows(list));

        // the same item again asks first, then updates its line
        typeAndEnter(list, R.id.etSearch, "A1001");
        OrderDetailActivity dup = next(OrderDetailActivity.class);
        assertEquals("duplicated", dup.getIntent().getStringExtra("title"));
        assertTrue(dialogText(latestDialog()).contains("Duplicated item. Continue?"));
        clickButton(latestDialog(), "Yes");
        clickButton(dup, "+1");
        clickButton(dup, "OK");
        back(list, dup);
        assertEquals("[A1001:8]", rows(list));

        // An unknown code only toasts. The stored data then shows a single line with status Cancel
        // and a header total of 8 x 3.42 = 27.36.
        typeAndEnter(list, R.id.etSearch, "zzz");
        assertEquals("Item not found: zzz", ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedLines(121).size());
        assertEquals("Cancel", storedLines(121).get(0).getOrd_status());
        assertEquals(8 * 3.42f, stored(121).getOrh_totalamount(), 0.001);
    }

    @Test
    public void severalMatchesArePickedOnTheItemPage() {
        // Chips matches several items by description, so an item page titled ItemByDesc1 opens
        // instead of a line screen.
        DetailListActivity list = newOrderLines(loginAndSync("sales1", "sales1-pw"), "10002");
        typeAndEnter(list, R.id.etSearch, "Chips");
        NewCatPageActivity page = next(NewCatPageActivity.class);
        assertEquals("ItemByDesc1", page.getIntent().getStringExtra("title"));

        // a tap adds the item through the line screen; back replays it on the list
        tap(page, "A1002");
        // A tap on the page opens the line screen for that item; its result goes to the page, and
        // the page's result goes to the list.
        OrderDetailActivity line = next(OrderDetailActivity.class);
        assertEquals("A1002", text(line, R.id.etOrd_item));
        clickButton(line, "OK");
        back(page, line);
        back(list, page);
        assertEquals("[A1002:1]", rows(list));

        // Return hands the tapped item back, which the list then searches
        typeAndEnter(list, R.id.etSearch, "Chips");
        NewCatPageActivity again = next(NewCatPageActivity.class);
        tap(again, "A1001");
        clickButton(next(OrderDetailActivity.class), "Cancel");
        // The A1001 line is cancelled; Return then closes the page with A1001 as its result, and
        // the list opens an add line for it.
        clickButton(again, "Return");
        back(list, again);
        OrderDetailActivity picked = next(OrderDetailActivity.class);
        assertEquals("add", picked.getIntent().getStringExtra("title"));
        assertEquals("A1001", picked.getIntent().getStringExtra("ord_item"));
    }

    @Test
    public void quantityHelpersSetQuantityAndPriceFollowsTheUsersCodeWithoutCustomerRow() {
        // Customer 99999 has no customer row, so A1001 is priced by the user's own price code at
        // $3.54 instead of $3.42.
        DetailListActivity list = newOrderLines(loginAndSync("sales1", "sales1-pw"), "99999");
        typeAndEnter(list, R.id.etSearch, "A1001");
        OrderDetailActivity line = next(OrderDetailActivity.class);
        assertEquals("$3.54", text(line, R.id.etOrd_price));

        clickButton(line, "Pick Qty");
        Dialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(15);
        // The number picker's value 15 is copied into the quantity field on OK.
        clickButton(picker, "OK");
        assertEquals("15", text(line, R.id.etOrd_qty));
        // Each pair is a button and the quantity it must leave. The package quantity is 12 and the
        // minimum is 1, 3 and 6 set their own values, Next Dozen rounds up to the next multiple of
        // 12 (6 to 12, then 12 to 24), and +1 and -1 step from 24 to 25 and back.
        String[][] steps = {{"Pkg Qty", "12"}, {"Min Qty", "1"}, {"3", "3"}, {"6", "6"}, {"Next Dozen", "12"},
                {"Next Dozen", "24"}, {"+1", "25"}, {"-1", "24"}};
        for (String[] step : steps) {
            clickButton(line, step[0]);
            assertEquals(step[0], step[1], text(line, R.id.etOrd_qty));
        }
        // 24 x $3.54 = $84.96.
        assertEquals("$84.96", text(line, R.id.etOrd_extendprice));
        clickButton(line, "OK");
        back(list, line);
        assertEquals(24, storedLines(121).get(0).getOrd_qty());
    }

    @Test
    public void detailListMenuOptionsTakeEffect() {
        // A1004 is discontinued, so it stays hidden until the Discontinued option is turned on,
        // and adding it plays at least one sound.
        DetailListActivity list = newOrderLines(loginAndSync("sales1", "sales1-pw"), "10002");

        // discontinued items are found only with the option on
        typeAndEnter(list, R.id.etSearch, "A1004");
        assertEquals("Item not found: A1004", ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickMenuItem(R.id.miDiscontinued);
        addLine(list, "A1004", null);
        assertTrue(soundsPlayed.get() > 0);

        // sound off: adding a line plays no quantity; auto save: the line screen saves by itself
        shadowOf(list).clickMenuItem(R.id.miIsSoundActive);
        shadowOf(list).clickMenuItem(R.id.miAuto);
        soundsPlayed.set(0);
        typeAndEnter(list, R.id.etSearch, "A1003");
        OrderDetailActivity auto = next(OrderDetailActivity.class);
        // With auto save on, the line screen finishes by itself right after it is built, so back
        // does not press back on it.
        assertTrue(auto.isFinishing());
        back(list, auto);
        assertEquals(0, soundsPlayed.get());
        assertEquals("[A1004:1, A1003:1]", rows(list));

        // line order by item, then pictures
        shadowOf(list).clickMenuItem(R.id.miDetailListLineOrderOption);
        // Choice 1 orders the lines by item code, which puts A1003 before A1004.
        choose(1, "OK");
        assertEquals("[A1003:1, A1004:1]", rows(list));
        shadowOf(list).clickMenuItem(R.id.miDetailListPicOption);
        // Choice 1 loads a picture into each row's first column, and the picture arrives
        // asynchronously.
        choose(1, "OK");
        waitFor(() -> ((ImageView) row(list, 0).getChildAt(0)).getDrawable() != null);
        assertEquals(1, AppState.global_detail_list_pic_option);

        // a list opened later keeps both options when their dialogs are answered OK without a choice
        DetailListActivity again = Robolectric.buildActivity(DetailListActivity.class, list.getIntent()).setup().get();
        shadowOf(again).clickMenuItem(R.id.miDetailListLineOrderOption);
        clickButton(latestDialog(), "OK");
        shadowOf(again).clickMenuItem(R.id.miDetailListPicOption);
        clickButton(latestDialog(), "OK");
        assertEquals("[A1003:1, A1004:1]", rows(again));
        assertEquals(1, AppState.global_detail_list_pic_option);
    }

    @Test
    public void catalogAddsAnItemFromSectionCategoryAndItemPage() {
        // Catalog starts the detail list and then the catalog, so both are taken from the started
        // queue in that order.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        clickButton(order, "Catalog");
        DetailListActivity list = next(DetailListActivity.class);
        CatalogActivity catalog = next(CatalogActivity.class);

        ListView sections = catalog.findViewById(R.id.SectionListView);
        // Section 1 is HOUSE; its Cleaning category opens an item page with code 201.
        assertEquals("HOUSE", sections.getAdapter().getItem(1));
        sections.performItemClick(null, 1, 1);
        tap(catalog, "Cleaning");
        NewCatPageActivity page = next(NewCatPageActivity.class);
        assertEquals("201", page.getIntent().getStringExtra("cat_page_code"));
        tap(page, "A1006");
        OrderDetailActivity line = next(OrderDetailActivity.class);
        assertEquals("$7.30", text(line, R.id.etOrd_price));
        clickButton(line, "OK");
        back(page, line);
        // The page's remark reports the running total of the lines added from it.
        assertTrue(text(page, R.id.tvRemark).endsWith("total: $7.30"));

        // Each screen is closed in turn down to the order, whose total then matches the single
        // $7.30 line.
        back(catalog, page);
        back(list, catalog);
        assertEquals("[A1006:1]", rows(list));
        back(order, list);
        assertEquals("$7.30", text(order, R.id.etOrh_totalamount));
    }

    @Test
    public void scanResultIsSearchedAsACodeAndTheScannerReopens() {
        // Camera Scan starts the zxing CaptureActivity with its SCAN action.
        DetailListActivity list = newOrderLines(loginAndSync("sales1", "sales1-pw"), "10002");
        clickButton(list, "Camera Scan");
        CaptureActivity scanner = next(CaptureActivity.class);
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getIntent().getAction());

        // the stand-in scans nothing; then a scan of A1002's UPC comes back
        back(list, scanner);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // A result with A1002's UPC in SCAN_RESULT is searched as an item code and opens that
        // item's line.
        shadowOf(list).receiveResult(scanner.getIntent(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "012345000027"));
        OrderDetailActivity line = next(OrderDetailActivity.class);
        assertEquals("A1002", text(line, R.id.etOrd_item));
        clickButton(line, "OK");
        back(list, line);
        assertEquals("[A1002:1]", rows(list));
        // After the line is added, the list starts the scanner again for the next scan.
        assertNotNull(next(CaptureActivity.class));
    }

    @Test
    public void findGoToLastAndDeleteOrders() {
        // Two orders are saved, 121 and 122. Find brings back 121, Last Order returns to 122, and
        // Delete removes 122 only after Yes, which leaves 121 on screen.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10001");
        save(order);
        clickButton(order, "New");
        // New gets the next number in the background, so the test waits until the field shows 122.
        waitFor(() -> "122".equals(text(order, R.id.etOrh_no)));
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        save(order);

        clickButton(order, "Find");
        FindActivity find = next(FindActivity.class);
        assertEquals("Order", find.getIntent().getStringExtra("title"));
        tap(find, "121");
        back(order, find);
        assertEquals("121", text(order, R.id.etOrh_no));
        assertEquals("10001", text(order, R.id.etOrh_custno));
        clickButton(order, "Last Order");
        assertEquals("122", text(order, R.id.etOrh_no));

        clickButton(order, "Delete");
        clickButton(latestDialog(), "No");
        assertNotNull(stored(122));
        clickButton(order, "Delete");
        clickButton(latestDialog(), "Yes");
        waitFor(() -> "121".equals(text(order, R.id.etOrh_no)));
        assertNull(stored(122));
    }

    @Test
    public void sendPutsHeaderAndLinesOnTheServerAndIsNotRepeated() throws Exception {
        // Two lines for customer 10002 give a total of 6 x 3.42 + 3 x 2.05 = 20.52 + 6.15 = 26.67.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        clickButton(order, "Detail List");
        DetailListActivity list = next(DetailListActivity.class);
        addLine(list, "A1001", "6");
        addLine(list, "A1003", "3");
        back(order, list);
        assertEquals("$26.67", text(order, R.id.etOrh_totalamount));

        // The confirm dialog may appear after the click, so dialogAfter waits for it.
        Dialog confirm = dialogAfter(order, "Send Order");
        assertTrue(dialogText(confirm).contains(app.getString(R.string.string_send_order_to_datacenter)));
        clickButton(confirm, "Yes");
        // The send runs in the background; the test waits until the Sent box is checked and the
        // success dialog is showing.
        waitFor(() -> ((CheckBox) order.findViewById(R.id.cbOrh_dp)).isChecked());
        assertTrue(dialogText(latestDialog()).contains(app.getString(R.string.string_order_sent_successfully)));

        // The server now holds the header as SENT with the local header's values, and both lines
        // in the order they were entered.
        JSONObject header = serverRows("or_header", "orh_no", 121).get(0);
        assertEquals("SENT", header.getString("orh_status"));
        assertEquals("Bay Deli", header.getString("orh_custname"));
        assertEquals("IL", header.getString("orh_shipstate"));
        assertEquals(26.67, header.getDouble("orh_totalamount"), 0.001);
        List<JSONObject> lines = serverRows("or_detail", "ord_no", 121);
        assertEquals(2, lines.size());
        assertEquals("A1001", lines.get(0).getString("ord_item"));
        assertEquals(6, lines.get(0).getInt("ord_qty"));
        assertEquals(3.42, lines.get(0).getDouble("ord_price"), 0.001);
        assertEquals(6.15, lines.get(1).getDouble("ord_extendprice"), 0.001);
        assertTrue(stored(121).isOrh_dp());

        // A second send is refused by a toast while the Sent box stays checked.
        clickButton(order, "Send Order");
        assertEquals("Order already sent. Uncheck 'Sent' to continue.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsOfOrdersTheServerClosedOrPrintedAreRefused() throws Exception {
        // Setting sales1's order counter to 117 makes the next two new orders fall on numbers the
        // server already holds as CLOSED and then PRINTED.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            new OrderNoDao(db).updateOrderNo(new OrderNo("sales1", 117));
        }
        OrderActivity order = openOrder(main, "New Order");
        for (String status : new String[]{"CLOSED", "PRINTED"}) {
            String no = text(order, R.id.etOrh_no);
            typeAndEnter(order, R.id.etOrh_custno, "10001");
            // Each send is refused with a dialog naming the server's status; the server row keeps
            // that status and the Sent box stays unchecked.
            Dialog refused = dialogAfter(order, "Send Order");
            assertTrue(dialogText(refused).contains("This order has been " + status + " in the data center. Cannot continue."));
            clickButton(refused, "OK");
            assertEquals(status, serverRows("or_header", "orh_no", Integer.parseInt(no)).get(0).getString("orh_status"));
            assertFalse(((CheckBox) order.findViewById(R.id.cbOrh_dp)).isChecked());
            // New moves on to the next number, which is awaited before the next pass of the loop.
            clickButton(order, "New");
            waitFor(() -> !no.equals(text(order, R.id.etOrh_no)));
        }
    }

    @Test
    public void emailWritesTheOrderFileInBothFormatsAndOffersIt() throws Exception {
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        clickButton(order, "Detail List");
        DetailListActivity list = next(DetailListActivity.class);
        addLine(list, "A1001", "6");
        back(order, list);

        // Expected starts of the file: format 0 is a comma-separated line led by the item and
        // quantity, and format 1 is pipe-separated and led by the customer number and name.
        String[] starts = {"A1001, 6, 10002, sales1, EA, EA, 1, ", "10002 | Bay Deli | "};
        for (int format = 0; format < 2; format++) {
            clickButton(order, "Email Order");
            // The chosen index picks the format. Yes writes the file and starts a chooser that
            // wraps ACTION_SEND, with the file as EXTRA_STREAM.
            choose(format, "Yes");
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = app.getContentResolver().openInputStream(file)) {
                String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(content, content.startsWith(starts[format]));
            }
        }
        // The file ends up in the documents collection as Order-sales1-121.txt.
        assertNotNull(MediaHelper.findUri(app, "Order-sales1-121.txt", MediaHelper.MediaType.DOCUMENT));
    }

    @Test
    public void mapAndCallUseTheCustomersAddressAndPhone() {
        // Map and Call use the address and phone of customer 10002.
        OrderActivity order = openOrder(loginAndSync("sales1", "sales1-pw"), "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        clickButton(order, "Map");
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address is URL-encoded into a geo query: spaces become %20 and commas %2C.
        assertEquals("geo:0,0?q=02%20Main%20St%2C%20Springfield%2C%20IL%2062702", map.getData().toString());
        clickButton(order, "Call");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550002", call.getData().toString());
    }

    @Test
    public void imageScreenAddsTheItemToTheLastOrderUnlessSent() {
        // Order 121 is saved first so that the image screen has a last order to add to.
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        OrderActivity order = openOrder(main, "New Order");
        typeAndEnter(order, R.id.etOrh_custno, "10002");
        save(order);

        clickButton(main, "Show Catalog Activity");
        CatalogActivity catalog = next(CatalogActivity.class);
        tap(catalog, "Snacks");
        NewCatPageActivity page = next(NewCatPageActivity.class);
        tap(page, "A1002");
        ImageActivity image = next(ImageActivity.class);
        // Adds A1002 to the last order and stores its price; a second add of the same item is
        // refused.
        clickButton(image, "Add to last order");
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        OrderDetail line = storedLines(121).get(0);
        assertEquals("A1002", line.getOrd_item());
        assertTrue(text(image, R.id.tvRemark).contains(String.format("SalePrice: $%.2f", line.getOrd_price())));
        clickButton(image, "Add to last order");
        assertEquals("Already ordered item.", ShadowToast.getTextOfLatestToast());

        // the order screen still shows no total; Save stores the sum of the lines
        clickButton(order, "Sent");
        save(order);
        assertEquals(line.getOrd_extendprice(), stored(121).getOrh_totalamount(), 0.001);
        clickButton(image, "Add to last order");
        assertEquals("Failed for closed last order.", ShadowToast.getTextOfLatestToast());
    }
}
