/*
 * Exercises the catalog screens after logging in as admin and syncing: the section list and
 * category grid, the category page with paging, sort order and picture style, the new-items list,
 * search and sign buttons, scanning, and the item image screen. Static helpers read views back as
 * strings. texts flattens a container, codes picks item codes from a page once its progress
 * overlay is gone, and block finds the tappable view for a code. FindTest imports texts, so its
 * row format is shared. Tests open screens through catalog() or loginAndSync and follow each
 * started intent with started.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CatalogActivity;
import com.valmeno.salesdroid.ui.activities.CategoryActivity;
import com.valmeno.salesdroid.ui.activities.ImageActivity;
import com.valmeno.salesdroid.ui.activities.ItemActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.NewCatPageActivity;
import com.valmeno.salesdroid.ui.activities.OrderDetailActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The catalog without an order: sections, categories, a category's item pages, new items, item images. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends AppTest {

    /** Installs a stand-in app on the device for that action (and MIME type), as a camera or a gallery. */
    static void installAppFor(String action, String mimeType) throws Exception {
        // The component name embeds the action, so calls for two actions register two distinct
        // activities, and addActivityIfNotPresent skips a component already added.
        ComponentName handler = new ComponentName("com.example.device", "com.example.device." + action);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Android adds CATEGORY_DEFAULT to implicit intents passed to startActivity, so a filter
        // without it would never match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null mimeType leaves the filter without a data type, which suits actions that carry no
        // typed data.
        if (mimeType != null) filter.addDataType(mimeType);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** Picks an entry of the single-choice dialog on top and presses OK. */
    static void choose(int index) {
        // The cast assumes the top dialog is an AlertDialog; clickOnItem selects the entry at
        // index before OK confirms it.
        AlertDialog dialog = (AlertDialog) latestDialog();
        shadowOf(dialog).clickOnItem(index);
        clickButton(dialog, "OK");
    }

    /** Texts of a container's views, a row's texts joined by "|". */
    static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        // A nested group adds one entry, its own texts joined by "|"; a TextView (and subclasses
        // such as EditText and Button) adds its text; any other view, such as an ImageView, adds
        // nothing. Example: a row with TextViews "A" and "" yields "A|".
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) out.add(String.join("|", texts((ViewGroup) v)));
            else if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static ViewGroup blocks(NewCatPageActivity page) {
        // The scroll view's first child is the container the page fills with item blocks.
        return (ViewGroup) ((ScrollView) page.findViewById(R.id.scrollView1)).getChildAt(0);
    }

    /** The item codes the page shows, in order, once its load has finished. */
    static List<String> codes(NewCatPageActivity page) {
        // Reading before the overlay is GONE could see a half-filled page.
        waitFor(() -> page.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        List<String> out = new ArrayList<>();
        // The first line of an entry counts as a code only if it is one capital letter and four
        // digits. Example: "A1005\nSponge" gives "A1005", while a description or price line gives
        // nothing.
        for (String s : texts(blocks(page))) if (s.split("\n")[0].matches("[A-Z]\\d{4}")) out.add(s.split("\n")[0]);
        return out;
    }

    /** The block of that item that answers taps (its picture, or its text in the list style). */
    static View block(NewCatPageActivity page, String code) {
        // A view is returned only if its id equals the code's position in codes() and it has a
        // click listener, so views with the same id that do not answer taps are passed over.
        int index = codes(page).indexOf(code);
        for (int i = 0; i < blocks(page).getChildCount(); i++) {
            View v = blocks(page).getChildAt(i);
            if (v.getId() == index && v.hasOnClickListeners()) return v;
        }
        throw new AssertionError("no " + code);
    }

    private static String remark(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvRemark)).getText().toString();
    }

    /** The catalog's category grid for the section at that position. */
    private static TableLayout section(CatalogActivity catalog, int position) {
        ((ListView) catalog.findViewById(R.id.SectionListView)).performItemClick(null, position, position);
        TableLayout grid = catalog.findViewById(R.id.dataGrid);
        // The grid is fetched before the wait and returned after it, so callers read it once the
        // load has filled it.
        waitFor(() -> catalog.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        return grid;
    }

    private CatalogActivity catalog() {
        // Every test that uses catalog() runs as admin.
        clickButton(loginAndSync("admin", "admin-pw1"), "Show Catalog Activity");
        return started(CatalogActivity.class);
    }

    @Test
    public void browsesSectionsCategoriesAndTheirItems() {
        CatalogActivity catalog = catalog();
        assertEquals(List.of("GROCERY", "HOUSE"), texts(catalog.findViewById(R.id.SectionListView)));
        assertEquals(List.of("Snacks|", "Canned Goods|"), texts(section(catalog, 0)));
        // The letter index holds one text per letter, joined here without separators.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", String.join("", texts(catalog.findViewById(R.id.LinearLayoutIndex))));
        TableLayout grid = section(catalog, 1);
        assertEquals(List.of("Cleaning|"), texts(grid));
        // A long press on a category opens CategoryActivity, while a plain press, below, opens
        // that category's item page.
        grid.getChildAt(0).performLongClick();
        CategoryActivity category = started(CategoryActivity.class);
        assertEquals("Cleaning", ((TextView) category.findViewById(R.id.etIvc_name)).getText().toString());

        grid.getChildAt(0).performClick();
        NewCatPageActivity page = started(NewCatPageActivity.class);
        assertEquals("Category Page - ByCatalog - Cleaning", page.getTitle().toString());
        assertEquals(List.of("A1005", "A1006"), codes(page));
        // Two items fit on page 1 of 1 under the default per-page limit.
        assertTrue(remark(page), remark(page).contains("rec: 2, page: 1/1, order#: 0"));

        // A tap on an item block opens its image screen; a long press, below, opens the item
        // editor.
        block(page, "A1006").performClick();
        ImageActivity image = started(ImageActivity.class);
        assertEquals("A1006", image.getTitle().toString());
        assertTrue(remark(image), remark(image).startsWith("Paper Towels 6pk Two-ply\n"));
        assertTrue(remark(image), remark(image).contains("SalePrice: $8.06 ListPrice: $9.60"));

        block(page, "A1005").performLongClick();
        ItemActivity item = started(ItemActivity.class);
        assertEquals("A1005", ((TextView) item.findViewById(R.id.etIv_item)).getText().toString());
    }

    @Test
    public void pagesFirstPrevNextAndLast() {
        CatalogActivity catalog = catalog();
        // Set after the catalog opens but before the page loads, so the page holds one record: two
        // items make pages 1/2 and 2/2.
        AppState.global_record_limit_per_page = 1;
        section(catalog, 1).getChildAt(0).performClick();
        NewCatPageActivity page = started(NewCatPageActivity.class);
        assertEquals(List.of("A1005"), codes(page));
        clickButton(page, "Next");
        assertEquals(List.of("A1006"), codes(page));
        assertTrue(remark(page), remark(page).contains("page: 2/2"));
        clickButton(page, "Next");
        // Next on the last page stays put and only shows a toast, as Prev does on the first page.
        assertEquals("Last Page", ShadowToast.getTextOfLatestToast());
        clickButton(page, "First");
        assertEquals(List.of("A1005"), codes(page));
        clickButton(page, "Prev");
        assertEquals("First Page", ShadowToast.getTextOfLatestToast());
        clickButton(page, "Last");
        assertEquals(List.of("A1006"), codes(page));
    }

    @Test
    public void itemOrderAndPictureStyleMenus() {
        CatalogActivity catalog = catalog();
        section(catalog, 0).getChildAt(0).performClick();
        NewCatPageActivity page = started(NewCatPageActivity.class);
        assertEquals(List.of("A1002", "A1001"), codes(page)); // by description: Corn, Potato

        shadowOf(page).clickMenuItem(R.id.miItemOrder);
        // Entry 2 is display order; pressing OK starts the reload.
        choose(2); // display order
        waitFor(() -> codes(page).indexOf("A1001") == 0); // the page reloads in the background
        assertEquals(List.of("A1001", "A1002"), codes(page));

        shadowOf(page).clickMenuItem(R.id.miPicStyle);
        choose(0); // list: code, then description and the user's price (admin: price 1)
        // In list style each item gives two entries, its code and then its description with price,
        // so two items give four.
        waitFor(() -> texts(blocks(page)).size() == 4);
        assertEquals(List.of("A1001", "Potato Chips 8oz Sea salt$3.78", "A1002", "Corn Chips 10oz Lime$4.41"), texts(blocks(page)));
    }

    @Test
    public void newItemsListOnlyTheNewItems() {
        // New Products from the main screen and New items from the catalog must list the same
        // items.
        MainActivity main = loginAndSync("admin", "admin-pw1");
        clickButton(main, "Show New Products");
        NewCatPageActivity page = started(NewCatPageActivity.class);
        assertEquals("Category Page - NewItemsOnly - New Products", page.getTitle().toString());
        assertEquals(List.of("A1002", "A1005"), codes(page));

        clickButton(main, "Show Catalog Activity");
        clickButton(started(CatalogActivity.class), "New items");
        assertEquals(List.of("A1002", "A1005"), codes(started(NewCatPageActivity.class)));
    }

    @Test
    public void signButtonsAndSearchOpenTheOrderLineOrTheResultPage() {
        CatalogActivity catalog = catalog();
        EditText search = catalog.findViewById(R.id.etSearch);
        search.setText("AB");
        search.setSelection(1);
        clickButton(catalog, "*");
        clickButton(catalog, "/");
        search.setSelection(search.length());
        clickButton(catalog, "%");
        clickButton(catalog, "-");
        assertEquals("A*/B%-", search.getText().toString());

        search.setText("Chips");
        // Several matches open a result page titled with the search mode and text, and the search
        // field is cleared.
        clickButton(catalog, "Search");
        NewCatPageActivity page = started(NewCatPageActivity.class);
        assertEquals("Category Page - ItemByDesc1 - Chips", page.getTitle().toString());
        assertEquals(List.of("A1002", "A1001"), codes(page));
        assertEquals("", search.getText().toString());

        search.setText("Soup");
        // A single match skips the result page and starts OrderDetailActivity to add that item,
        // here with order number "0".
        clickButton(catalog, "Search");
        Intent line = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("add", line.getStringExtra("title"));
        assertEquals("A1003", line.getStringExtra("ord_item"));
        assertEquals("0", line.getStringExtra("ord_no"));

        search.setText("Gum");
        clickButton(catalog, "Search");
        // With no match the screen stays and a toast names the searched text.
        assertEquals("Item not found: Gum", ShadowToast.getTextOfLatestToast());

        // a scanned code is matched on the item code, UPC or box UPC
        clickButton(catalog, "Scan");
        // Scan starts an activity for a result, and the code is returned to the catalog in the
        // SCAN_RESULT extra.
        Intent scan = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(catalog).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "112345000055"));
        assertEquals("A1005", shadowOf(app).getNextStartedActivity().getStringExtra("ord_item"));
    }

    @Test
    public void imageScreenShowsThePictureOrPlaceholderSearchesGoogleAndOpensTheGallery() throws Exception {
        CatalogActivity catalog = catalog();
        section(catalog, 0).getChildAt(1).performClick();
        NewCatPageActivity page = started(NewCatPageActivity.class);
        assertEquals(List.of("A1003"), codes(page));
        // The discontinued menu item followed by Reload brings A1004 into the list, where it was
        // absent before.
        shadowOf(page).clickMenuItem(R.id.miDiscontinued);
        clickButton(page, "Reload");
        assertEquals(List.of("A1004", "A1003"), codes(page));

        block(page, "A1003").performClick();
        ImageActivity image = started(ImageActivity.class);
        ImageView picture = image.findViewById(R.id.imageView1);
        // The picture loads in the background, so wait for a bitmap that was not made from the
        // noimage placeholder.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.noimage);
        clickButton(image, "Google");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("Tomato Soup 10oz", web.getStringExtra(SearchManager.QUERY));

        clickButton(image, "Gallery");
        // When no activity resolves ACTION_VIEW for images, the app shows a toast instead of
        // starting anything.
        assertEquals("No image viewer installed", ShadowToast.getTextOfLatestToast());
        installAppFor(Intent.ACTION_VIEW, "image/*");
        clickButton(image, "Gallery");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The gallery intent's data is the URI MediaHelper finds for the item's file name, its
        // code plus ".jpg".
        assertEquals(MediaHelper.findUri(app, "A1003.jpg", MediaHelper.MediaType.IMAGE), view.getData());

        block(page, "A1004").performClick();
        ImageActivity none = started(ImageActivity.class);
        Drawable placeholder = ((ImageView) none.findViewById(R.id.imageView1)).getDrawable();
        assertEquals(R.drawable.noimage, shadowOf(placeholder).getCreatedFromResId());
        clickButton(none, "Gallery");
        // A1004 has no picture: the placeholder is shown, and Gallery answers with a toast.
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
    }
}
