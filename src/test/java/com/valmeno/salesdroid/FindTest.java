/*
 * Covers FindActivity as opened from the item, customer, order and user screens. Each test logs
 * in, opens a screen, presses one of its find buttons, and then drives the FindActivity that
 * starts. search sets the option spinner and text and presses Search. keys reads the first cell of
 * each row after the progress overlay is gone, and pick taps a row and reads the result extra the
 * finishing screen returns. Paging tests lower the global per-page limit to 2.
 */
package com.valmeno.salesdroid;

import static com.valmeno.salesdroid.CatalogTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CustActivity;
import com.valmeno.salesdroid.ui.activities.FindActivity;
import com.valmeno.salesdroid.ui.activities.ItemActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.OrderActivity;
import com.valmeno.salesdroid.ui.activities.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** FindActivity for each title the app starts it with: its search options, paging and the key a row returns. */
@RunWith(RobolectricTestRunner.class)
public class FindTest extends AppTest {

    /** The keys of the rows shown, once the search has finished. */
    private static List<String> keys(FindActivity find) {
        // The overlay is GONE once the search has filled dataGrid; reading earlier could return
        // the previous rows.
        waitFor(() -> find.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        List<String> keys = new ArrayList<>();
        // texts joins a row's cells with "|", so the text before the first "|" is the row's key;
        // for example "A1005|..." gives "A1005".
        for (String row : texts(find.findViewById(R.id.dataGrid))) keys.add(row.split("\\|")[0]);
        return keys;
    }

    /**
     * option is a spinner position, and what it searches depends on the screen that opened the
     * finder, as the call sites note.
     */
    private static List<String> search(FindActivity find, int option, String text) {
        ((Spinner) find.findViewById(R.id.snSearchOption)).setSelection(option);
        ((EditText) find.findViewById(R.id.etSearch)).setText(text);
        clickButton(find, "Search");
        return keys(find);
    }

    private static String remark(FindActivity find) {
        return ((TextView) find.findViewById(R.id.tvRemark)).getText().toString();
    }

    /** Taps the row with that key; the screen closes and returns the key. */
    private static String pick(FindActivity find, String key) {
        ((ViewGroup) find.findViewById(R.id.dataGrid)).getChildAt(keys(find).indexOf(key)).performClick();
        // A tapped row finishes the screen at once and hands back its key in the "result" extra.
        assertTrue(find.isFinishing());
        return shadowOf(find).getResultIntent().getStringExtra("result");
    }


    @Test
    public void itemScreenFindsAnItemByCodeOrDescriptionPageByPageAndACategory() {
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        // With two rows per page, the five items matching "o" span pages 1/3 to 3/3.
        AppState.global_record_limit_per_page = 2;
        shadowOf(main).clickMenuItem(R.id.miInventory);
        ItemActivity items = started(ItemActivity.class);
        clickButton(items, "Find");
        FindActivity find = started(FindActivity.class);
        assertEquals("Select Item", find.getTitle().toString());
        assertEquals(List.of("A1005"), search(find, 0, "012345000058")); // code, UPC or box UPC
        assertEquals(List.of("A1002", "A1005"), search(find, 1, "o")); // in the description, by description
        assertEquals("rec: 5, page: 1/3", remark(find));
        clickButton(find, "Next");
        assertEquals(List.of("A1006", "A1001"), keys(find));
        clickButton(find, "Last");
        assertEquals(List.of("A1003"), keys(find));
        assertEquals("rec: 5, page: 3/3", remark(find));
        // Next on the last page, and Prev on the first, only show a toast.
        clickButton(find, "Next");
        assertEquals("Last Page", ShadowToast.getTextOfLatestToast());
        clickButton(find, "First");
        assertEquals(List.of("A1002", "A1005"), keys(find));
        clickButton(find, "Prev");
        assertEquals("First Page", ShadowToast.getTextOfLatestToast());
        assertEquals("A1005", pick(find, "A1005"));
        returnTo(items, find);
        // After returnTo, the item screen's field holds the picked code.
        assertEquals("A1005", text(items, R.id.etIv_item));

        clickButton(items, "Category");
        FindActivity categories = started(FindActivity.class);
        // For categories, option 0 matches the number and option 1 a name prefix.
        assertEquals(List.of("201"), search(categories, 0, "201"));
        assertEquals(List.of("102"), search(categories, 1, "Ca")); // name starts with
        assertEquals("102", pick(categories, "102"));
        returnTo(items, categories);
        assertEquals("102", text(items, R.id.etIv_category));
    }

    @Test
    public void custScreenFindsCustomersByNumberOrNameAndSalesmenPageByPage() {
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        AppState.global_record_limit_per_page = 2;
        clickButton(main, "Show Cust Activity");
        CustActivity cust = started(CustActivity.class);
        clickButton(cust, "Find");
        FindActivity find = started(FindActivity.class);
        assertEquals(List.of("10003"), search(find, 0, "10003"));
        assertEquals(List.of("10002"), search(find, 1, "deli"));
        assertEquals(List.of(), search(find, 1, "Zebra")); // no match clears the rows
        assertEquals("No records", remark(find));
        // Option 0 on "100" matches all four customers, shown two per page.
        assertEquals(List.of("10001", "10002"), search(find, 0, "100"));
        clickButton(find, "Next");
        assertEquals(List.of("10003", "10004"), keys(find));
        clickButton(find, "Next"); // already the last page
        clickButton(find, "Prev");
        assertEquals(List.of("10001", "10002"), keys(find));
        clickButton(find, "Last");
        assertEquals(List.of("10002"), search(find, 1, "deli")); // a new search shows its first page
        // The number search is run again so that Last can reach 10004 on its second page.
        search(find, 0, "100");
        clickButton(find, "Last");
        assertEquals("10004", pick(find, "10004"));

        clickButton(cust, "Find salesman");
        FindActivity salesmen = started(FindActivity.class);
        // The salesman finder lists at once with no text: three records in pages of two.
        assertEquals(List.of("S00", "S01"), keys(salesmen));
        clickButton(salesmen, "Next");
        assertEquals(List.of("S02"), keys(salesmen));
        assertEquals("rec: 3, page: 2/2", remark(salesmen));
        assertEquals("S02", pick(salesmen, "S02"));
    }

    @Test
    public void orderScreenFindsOrdersByNumberDateOrCustomerAndItsCustomerByNumber() {
        MainActivity main = loginAndSync("sales1", "sales1-pw");
        clickButton(main, "New Order");
        OrderActivity order = started(OrderActivity.class); // no order yet: it starts a new one
        // The new order's number is filled in after the screen opens, so wait until it is
        // non-empty.
        waitFor(() -> !text(order, R.id.etOrh_no).isEmpty());
        String orderNo = text(order, R.id.etOrh_no);
        ((EditText) order.findViewById(R.id.etOrh_custno)).setText("10004");
        // Saving with customer 10004 makes the order findable by number, date and customer below.
        clickButton(order, "Save");

        clickButton(order, "Find");
        FindActivity find = started(FindActivity.class);
        assertEquals(List.of(orderNo), keys(find)); // no text: the latest orders
        assertEquals(List.of(orderNo), search(find, 0, orderNo));
        assertEquals(List.of(), search(find, 0, "abc"));
        assertEquals("No records", remark(find));
        // Option 1 matches the order date in the form the order screen shows it.
        assertEquals(List.of(orderNo), search(find, 1, text(order, R.id.etOrh_date)));
        assertEquals(List.of(orderNo), search(find, 2, "10004"));
        assertEquals(orderNo, pick(find, orderNo));
        returnTo(order, find);

        clickButton(order, "Search Cust");
        FindActivity cust = started(FindActivity.class);
        // Search Cust fills the finder's text from the order's customer number and lists that
        // customer right away.
        assertEquals("10004", text(cust, R.id.etSearch));
        assertEquals(List.of("10004"), keys(cust));
        assertEquals(List.of("10002"), search(cust, 1, "deli")); // later searches take the typed text
        assertEquals(List.of("10004"), search(cust, 0, "10004"));
        assertEquals("10004", pick(cust, "10004"));
    }

    @Test
    public void userScreenFindsUsersFromAnIdByIdOrByName() {
        MainActivity main = login("sales1", "sales1-pw");
        clickButton(main, "Show User Activity");
        clickButton(started(UserActivity.class), "Find");
        FindActivity find = started(FindActivity.class);
        // Options 0 and 1 both match from the start of the text: "s" and "sal" find sales1, while
        // "t" and "ales" find nothing. Option 2 matches on a name.
        assertEquals(List.of("sales1"), search(find, 0, "s"));
        assertEquals(List.of(), search(find, 0, "t"));
        assertEquals(List.of("sales1"), search(find, 1, "sal"));
        assertEquals(List.of(), search(find, 1, "ales"));
        assertEquals(List.of("sales1"), search(find, 2, "Park"));
        assertEquals("sales1", pick(find, "sales1"));
    }
}
