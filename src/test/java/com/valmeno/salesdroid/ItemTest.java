/*
 * Drives the inventory item screen and the category screen end to end under Robolectric. Each test
 * logs in, opens a screen from the main menu, then works its buttons and fields. It checks the
 * outcome in three places: text on the screen or in the latest toast or dialog, the row read back
 * from the local database through the DAOs, and the server's table state fetched with serverGet.
 * The two helpers must run after login. items() also syncs, so the local item table is filled
 * before the screen opens.
 */
package com.valmeno.salesdroid;

import static com.valmeno.salesdroid.CatalogTest.installAppFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CategoryActivity;
import com.valmeno.salesdroid.ui.activities.DbLogActivity;
import com.valmeno.salesdroid.ui.activities.FindActivity;
import com.valmeno.salesdroid.ui.activities.ItemActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;

/** The item screen (miInventory) and the category screen (miCategory). */
@RunWith(RobolectricTestRunner.class)
public class ItemTest extends AppTest {

    /**
     * Logs in with a sync so the six items of location 1 exist locally. It then clicks the
     * inventory menu item and returns the ItemActivity that the click started. The tests expect
     * this screen to open on A1002, not on the first record.
     */
    private ItemActivity items(String user, String password) {
        MainActivity main = loginAndSync(user, password);
        shadowOf(main).clickMenuItem(R.id.miInventory);
        return started(ItemActivity.class);
    }



    /**
     * Reads one item of location "1" by code through a fresh database helper, which
     * try-with-resources closes. It returns null when no such row exists, and the delete and
     * authorization tests assert exactly that.
     */
    private Item local(String code) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            return new ItemDao(db).getItem(code, "1");
        }
    }

    /**
     * The remark after one Prev reports index 0 for A1001, so the screen opened at index 1. A
     * second Prev cannot go lower and only toasts "First record".
     */
    @Test
    public void browsesPrevNextListsTheItemsAndOpensTheirPictureAndLog() throws Exception {
        ItemActivity items = items("admin", "admin-pw1");
        assertEquals("A1002", text(items, R.id.etIv_item));
        assertEquals("$4.41", text(items, R.id.etIv_price1));
        clickButton(items, "Prev");
        assertEquals("A1001", text(items, R.id.etIv_item));
        assertEquals("6 records found in 6 total, index: 0", text(items, R.id.tvRemark));
        clickButton(items, "Prev");
        assertEquals("First record", ShadowToast.getTextOfLatestToast());
        // From index 0, five Next clicks reach A1006 at index 5. The sixth click stays there and
        // toasts "Last record", so the loop also proves Next stops at the end.
        for (int i = 0; i < 6; i++) clickButton(items, "Next");
        assertEquals("A1006", text(items, R.id.etIv_item));
        assertEquals("Last record", ShadowToast.getTextOfLatestToast());

        clickButton(items, "List");
        String list = text(items, R.id.tvRemark);
        // List writes one line per record into the remark, with fields joined by "; ". Six lines
        // match the six records counted above.
        assertEquals(6, list.split("\n").length);
        assertTrue(list, list.startsWith("A1001; Potato Chips 8oz; Sea salt; A1001.jpg; 101; 120; 12; 1; 3.78; "));

        // Registers a handler for viewing images so the Gallery intent resolves. Gallery then
        // opens the picture of the item shown now, which is A1006 after the Next loop.
        installAppFor(Intent.ACTION_VIEW, "image/*");
        clickButton(items, "Gallery");
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals(MediaHelper.findUri(app, "A1006.jpg", MediaHelper.MediaType.IMAGE), gallery.getData());

        clickButton(items, "Log");
        DbLogActivity log = started(DbLogActivity.class);
        // The title extra is what DbLogActivity filters its log lines by.
        assertEquals("ItemAct", log.getIntent().getStringExtra("title"));
        assertTrue(text(log, R.id.tvRemark).endsWith(" records"));
    }

    @Test
    public void saveUpdatesTheShownItemOrInsertsANewOneLocallyAndOnTheServer() throws Exception {
        ItemActivity items = items("admin", "admin-pw1");
        type(items, R.id.etIv_desc2, "Lime XL");
        clickButton(items, "Save");
        // The toast is awaited rather than asserted at once, because it reports the server's
        // answer, which arrives after the click returns.
        waitFor(() -> "ok: item A1002 updated at location 1".equals(ShadowToast.getTextOfLatestToast()));
        Item saved = local("A1002");
        assertEquals("Lime XL", saved.getIv_desc2());
        assertEquals(4.41f, saved.getIv_price1(), 0.001);
        assertEquals(5.25f, saved.getIv_listprice(), 0.001);
        assertEquals(2.1f, saved.getIv_cost(), 0.001);
        String server = serverGet("stub/state?table=iv_items");
        // The "[^}]*" keeps each match inside one JSON object, so the field checked belongs to
        // A1002's record. The "[,}]" after 4.41 stops a longer number such as 4.415 from matching.
        assertTrue(server, server.matches("(?s).*\"iv_item\":\"A1002\"[^}]*\"iv_desc2\":\"Lime XL\".*"));
        assertTrue(server, server.matches("(?s).*\"iv_item\":\"A1002\"[^}]*\"iv_price1\":4.41[,}].*"));
        clickButton(items, "Next");
        clickButton(items, "Next"); // A1004 is discontinued, and a save keeps it so
        clickButton(items, "Save");
        assertEquals("True", local("A1004").getIv_dp());

        // New clears the item code but prefills location 1, so a typed item is stored at the
        // admin's location.
        clickButton(items, "New");
        assertEquals("", text(items, R.id.etIv_item));
        assertEquals("1", text(items, R.id.etIv_location));
        type(items, R.id.etIv_item, "C3001");
        type(items, R.id.etIv_desc1, "Iced Tea 6pk");
        type(items, R.id.etIv_category, "101");
        // The price fields accept currency text: "$1,234.50" is stored as 1234.5 and "$2.75" as
        // 2.75, as the asserts below show.
        type(items, R.id.etIv_listprice, "$1,234.50");
        type(items, R.id.etIv_price1, "$2.75");
        clickButton(items, "Save");
        waitFor(() -> "ok: item C3001 inserted at location 1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2.75f, local("C3001").getIv_price1(), 0.001);
        assertEquals(1234.5f, local("C3001").getIv_listprice(), 0.001);
        type(items, R.id.etIv_price1, "$4.25"); // a correction after the first save updates the new item
        clickButton(items, "Save");
        waitFor(() -> "ok: item C3001 updated at location 1".equals(ShadowToast.getTextOfLatestToast()));
        // The screen keeps C3001 after the insert, so the second Save is reported as an update and
        // adds no second row.
        assertEquals("updated VIEW C3001/ 1", text(items, R.id.tvRemark));
        assertEquals(4.25f, local("C3001").getIv_price1(), 0.001);
        server = serverGet("stub/state?table=iv_items");
        assertTrue(server, server.matches("(?s).*\"iv_item\":\"C3001\"[^}]*\"iv_listprice\":1234.5[,}].*"));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheItem() {
        ItemActivity items = items("admin", "admin-pw1");
        clickButton(items, "Delete");
        assertTrue(dialogText(latestDialog()).contains("Delete A1002?"));
        clickButton(latestDialog(), "No");
        assertEquals("A1002", local("A1002").getIv_item());
        clickButton(items, "Delete");
        clickButton(latestDialog(), "Yes");
        assertNull(local("A1002"));
        assertEquals("A1003", text(items, R.id.etIv_item));
    }

    @Test
    public void onlyTypeASavesOrDeletesAndTypeCMayNotOpenItems() {
        MainActivity main = login("sales1", "sales1-pw");
        shadowOf(main).clickMenuItem(R.id.miInventory);
        ItemActivity items = started(ItemActivity.class);
        type(items, R.id.etIv_item, "A1001");
        type(items, R.id.etIv_location, "1");
        clickButton(items, "Save");
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast());
        clickButton(items, "Delete");
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast());
        assertNull(local("A1001"));

        clickButton(main, "Logout");
        // Logout queued a restart of the main screen. Dropping it here makes the last null check
        // see only what the menu click started.
        shadowOf(app).clearNextStartedActivities();
        main = login("cust1", "cust1-pw");
        shadowOf(main).clickMenuItem(R.id.miInventory);
        assertEquals("Unauthorized!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void remoteSearchAndCheckNewShowWhatTheServerHolds() {
        ItemActivity items = items("admin", "admin-pw1");
        clickButton(items, "Remote search");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // The dialog lists the list price, then the ten price levels in two lines of five. The
        // final "OK" is the dialog's button text.
        assertEquals("A1002\nCorn Chips 10oz\nList Pr: 5.25\nPr1: 4.41,Pr2: 4.27,Pr3: 4.13,Pr4: 3.99,Pr5: 3.85\n"
                + "Pr6: 3.71,Pr7: 3.57,Pr8: 3.43,Pr9: 3.29,Pr10: 3.15\n\nOK\n", dialogText(latestDialog()));
        clickButton(latestDialog(), "OK");

        type(items, R.id.etIv_item, "B2001"); // an item of location 2
        clickButton(items, "Check new");
        waitFor(() -> latestDialog().isShowing());
        // B2001 belongs to location 2, while the admin works at location 1, so the server's answer
        // for it is an empty JSON array.
        assertEquals("B2001\n[]\nOK\n", dialogText(latestDialog()));
        clickButton(latestDialog(), "OK");

        type(items, R.id.etIv_item, "A1003");
        clickButton(items, "Check new");
        waitFor(() -> latestDialog().isShowing());
        assertTrue(dialogText(latestDialog()).contains("\"iv_item\":\"A1003\""));
        clickButton(latestDialog(), "OK");

        type(items, R.id.etIv_item, "A10"); // shorter than 4: not searched
        clickButton(items, "Remote search");
        // Idling the main looper lets any posted work run. The dialog from the earlier OK staying
        // dismissed shows that the short code started no search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void photoIsCroppedSavedAsTheItemImageAndUploadedByFtp() throws Exception {
        ItemActivity items = items("admin", "admin-pw1");
        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE, null);

        clickButton(items, "Photo");
        // The capture intent carries an EXTRA_OUTPUT uri. The test writes a 1200 by 800 JPEG there
        // in place of a camera, then returns RESULT_OK.
        Intent capture = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(items).receiveResult(capture, Activity.RESULT_OK, null);

        // After the result, the image name "u" plus the item code plus ".jpg" is stored both in
        // the local row and in the image field.
        assertEquals("uA1002.jpg", local("A1002").getIv_img());
        assertEquals("uA1002.jpg", text(items, R.id.etIv_img));
        try (InputStream in = app.getContentResolver().openInputStream(output)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // The 1200 by 800 photo is cropped to a 600 by 600 square and written back to the same
            // uri.
            assertEquals(600, photo.getWidth());
            assertEquals(600, photo.getHeight());
        }
        assertEquals("Upload?\nOK\n", dialogText(latestDialog()));
        clickButton(latestDialog(), "OK");
        waitFor(() -> "Upload succeeded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverGet("doc/").contains("uA1002.jpg"));

        clickButton(items, "Photo"); // offline, the confirmed upload says so
        capture = shadowOf(app).getNextStartedActivityForResult().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(items).receiveResult(capture, Activity.RESULT_OK, null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Connectivity is set to empty network capabilities after the photo result but before OK.
        // The confirmed upload therefore finds no network and toasts "Offline mode" instead of
        // uploading.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        clickButton(latestDialog(), "OK");
        assertEquals("Offline mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theItemPassedByCodeAndATypedNewItemStayWhenTheScreenComesBack() {
        ItemActivity items = items("admin", "admin-pw1");
        assertEquals("A1002", text(items, R.id.etIv_item));
        // An "item_code" extra makes the screen open on that item instead of the default A1002.
        ItemActivity byCode = Robolectric.buildActivity(ItemActivity.class,
                new Intent(app, ItemActivity.class).putExtra("item_code", "A1005")).setup().get();
        assertEquals("A1005", text(byCode, R.id.etIv_item));

        ActivityController<ItemActivity> screen = Robolectric.buildActivity(ItemActivity.class).setup();
        clickButton(screen.get(), "New");
        type(screen.get(), R.id.etIv_item, "C3002");
        clickButton(screen.get(), "Category");
        FindActivity find = started(FindActivity.class);
        // Pausing and stopping the screen before the search copies what happens when FindActivity
        // covers it. The restart, then returnTo, then resume order delivers the chosen category
        // before the screen resumes. The test then proves that the typed new code C3002 survived
        // the trip.
        screen.pause().stop();
        type(find, R.id.etSearch, "201");
        clickButton(find, "Search");
        waitFor(() -> ((TableLayout) find.findViewById(R.id.dataGrid)).getChildCount() == 1);
        ((TableLayout) find.findViewById(R.id.dataGrid)).getChildAt(0).performClick();
        screen.restart();
        returnTo(screen.get(), find);
        screen.resume();
        assertEquals("C3002 201", text(screen.get(), R.id.etIv_item) + " " + text(screen.get(), R.id.etIv_category));
    }

    @Test
    public void categoryScreenStepsFindsInsertsUpdatesAndDeletes() {
        MainActivity main = loginAndSync("admin", "admin-pw1");
        shadowOf(main).clickMenuItem(R.id.miCategory);
        CategoryActivity categories = started(CategoryActivity.class);
        // The category screen opens on Snacks. Two Next clicks reach code 201, and Prev from there
        // shows Canned Goods.
        assertEquals("Snacks", text(categories, R.id.etIvc_name));
        clickButton(categories, "Next");
        clickButton(categories, "Next");
        assertEquals("201", text(categories, R.id.etIvc_code));
        clickButton(categories, "Prev");
        assertEquals("Canned Goods", text(categories, R.id.etIvc_name));

        clickButton(categories, "Find");
        FindActivity find = started(FindActivity.class);
        type(find, R.id.etSearch, "201");
        clickButton(find, "Search");
        waitFor(() -> ((TableLayout) find.findViewById(R.id.dataGrid)).getChildCount() == 1);
        ((TableLayout) find.findViewById(R.id.dataGrid)).getChildAt(0).performClick();
        returnTo(categories, find);
        // Searching 201 and picking the single row returns code 201, shown as Cleaning, even
        // though a different category was on screen before Find.
        assertEquals("Cleaning", text(categories, R.id.etIvc_name));

        clickButton(categories, "New");
        type(categories, R.id.etIvc_code, "103");
        type(categories, R.id.etIvc_name, "Frozen");
        type(categories, R.id.etIvc_dp, "False");
        type(categories, R.id.etIvc_section, "10");
        type(categories, R.id.etIvc_location, "1");
        clickButton(categories, "Save");
        // The first Save of a new category inserts it and reports "updated NEW 103".
        assertEquals("updated NEW 103", text(categories, R.id.tvRemark));
        type(categories, R.id.etIvc_name, "Frozen Foods");
        clickButton(categories, "Save");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertEquals("Frozen Foods", new CategoryDao(db).getCategory("103", "1").getIvc_name());
            // The second Save changed the name of the same row. A count of 4 at location 1
            // confirms no duplicate was inserted.
            assertEquals(4, new CategoryDao(db).countCategories("1"));
            // One DAO session stays open across these clicks, so each count reflects what the
            // screen has just written.
            clickButton(categories, "Delete");
            assertNull(new CategoryDao(db).getCategory("103", "1"));
            assertEquals(3, new CategoryDao(db).countCategories("1"));
            clickButton(categories, "Next");
            clickButton(categories, "New"); // Delete on a new form leaves the category shown before
            clickButton(categories, "Delete");
            assertEquals(3, new CategoryDao(db).countCategories("1"));
        }
    }

    @Test
    public void onlyTheConfiguredAdminUserSavesOrDeletesCategories() {
        MainActivity main = loginAndSync("admin2", "admin2-pw");
        shadowOf(main).clickMenuItem(R.id.miCategory);
        CategoryActivity categories = started(CategoryActivity.class);
        clickButton(categories, "Delete");
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast());
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertEquals(2, new CategoryDao(db).countCategories("2"));
        }
        clickButton(categories, "New");
        type(categories, R.id.etIvc_code, "901");
        type(categories, R.id.etIvc_name, "Misc");
        type(categories, R.id.etIvc_location, "2");
        clickButton(categories, "Save");
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast());
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertNull(new CategoryDao(db).getCategory("901", "2"));
        }
    }
}
