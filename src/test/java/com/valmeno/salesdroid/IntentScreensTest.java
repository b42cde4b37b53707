/*
 * Opens screens that are reached only by an Intent, building each one directly with Robolectric
 * and its extras, and checks what it shows. WebViewActivity is tried with an html extra, with no
 * extra and with an http address. TextActivity shows its text, GridViewTestActivity an image grid
 * sized from the display width, and JSONTestActivity a downloaded contact list; the remaining
 * screens show a toolbar or an empty layout. open pairs its varargs as key then value, and back
 * sends a Back key press so the WebView history can be walked.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valmeno.salesdroid.adapters.GridViewTestAdapter;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.CustHistActivity;
import com.valmeno.salesdroid.ui.activities.GridViewTestActivity;
import com.valmeno.salesdroid.ui.activities.JSONTestActivity;
import com.valmeno.salesdroid.ui.activities.LoadingActivity;
import com.valmeno.salesdroid.ui.activities.MapActivity;
import com.valmeno.salesdroid.ui.activities.TextActivity;
import com.valmeno.salesdroid.ui.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The screens only an Intent opens, each opened with its extras. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest extends AppTest {

    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        // Extras come as key, value pairs, so ("html", "<p>...</p>") puts one extra; an odd count
        // makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup runs create, start, resume and visible, so the returned activity has its views in
        // place.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean back(Activity activity) {
        // Only ACTION_DOWN is sent; the result is whether the activity reported the key as
        // handled.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webViewShowsTheHtmlExtraOrItsOwnPage() {
        WebViewActivity message = open(WebViewActivity.class, "html", "<p>Order 7 sent</p>");
        WebView webView = message.findViewById(R.id.webView1);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("<p>Order 7 sent</p>", shown.data);
        assertEquals("text/html", shown.mimeType);
        assertEquals("Salesdroid Message", message.getTitle().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebView own = open(WebViewActivity.class).findViewById(R.id.webView1);
        assertTrue(shadowOf(own).getLastLoadDataWithBaseURL().data.contains("<h1>Salesdroid Web Browser</h1>"));
        // With no extra, the page is loaded as data and never by URL.
        assertNull(shadowOf(own).getLastLoadedUrl());
    }

    @Test
    public void webViewLoadsTheServerPageAndBackWalksItsHistory() {
        String page = "http://localhost/doc/";
        WebViewActivity browser = open(WebViewActivity.class, "http", page);
        WebView webView = browser.findViewById(R.id.webView1);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals(page, browser.getTitle().toString());
        // A WebViewClient must be set for followed links to load inside the WebView rather than in
        // another app.
        assertTrue(shadowOf(webView).getWebViewClient() != null && shadowOf(webView).getWebChromeClient() != null);

        // the page, then a link followed inside the WebView
        shadowOf(webView).pushEntryToHistory(page);
        shadowOf(webView).pushEntryToHistory(page + "catalog.pdf");
        // The first Back moves to the previous history entry and keeps the screen open; the
        // second, with no history left, finishes it.
        assertTrue(back(browser));
        assertEquals(page, webView.getUrl());
        assertFalse(browser.isFinishing());
        assertTrue(back(browser));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void textShowsTheTextExtra() {
        TextActivity text = open(TextActivity.class, "text", "Line one\nLine two");
        assertEquals("Line one\nLine two", ((TextView) text.findViewById(R.id.textView1)).getText().toString());
        assertToolbarIsTheActionBar(text);
    }

    @Test
    public void gridShowsItsFourteenDrawablesSizedByTheScreen() {
        GridViewTestActivity narrow = open(GridViewTestActivity.class);
        int w = narrow.getResources().getDisplayMetrics().widthPixels;
        int h = narrow.getResources().getDisplayMetrics().heightPixels;
        GridView grid = narrow.findViewById(R.id.gridview);
        assertEquals(String.format("w: %d, h: %d", w, h), ((TextView) narrow.findViewById(R.id.tvRemark)).getText().toString());
        // A normal screen has three columns, each a third of the width less 2, while each cell is
        // a full third; for example, width 320 gives columns of 104 and cells of 106.
        assertEquals(w / 3 - 2, grid.getRequestedColumnWidth());
        GridViewTestAdapter adapter = (GridViewTestAdapter) grid.getAdapter();
        assertEquals(14, adapter.getCount());
        for (int i = 0; i < 14; i++) {
            // The 14 thumbnails must be sample2004_1 to sample2004_14 in order; getIdentifier
            // returns 0 for a missing name, which the next check rejects.
            assertEquals(narrow.getResources().getIdentifier("sample2004_" + (i + 1), "drawable", narrow.getPackageName()),
                    (int) adapter.mThumbIds[i]);
            assertNotEquals(0, (int) adapter.mThumbIds[i]);
        }
        ImageView cell = (ImageView) adapter.getView(13, null, grid);
        assertEquals(w / 3, cell.getLayoutParams().width);
        assertEquals(R.drawable.sample2004_14, shadowOf(cell.getDrawable()).getCreatedFromResId());

        // The xlarge qualifier switches the grid to five columns of width / 5 - 2.
        RuntimeEnvironment.setQualifiers("xlarge");
        GridViewTestActivity wide = open(GridViewTestActivity.class);
        int ww = wide.getResources().getDisplayMetrics().widthPixels;
        GridView wideGrid = wide.findViewById(R.id.gridview);
        assertEquals(ww / 5 - 2, wideGrid.getRequestedColumnWidth());
        assertEquals(ww / 5, wideGrid.getAdapter().getView(0, null, wideGrid).getLayoutParams().width);
    }

    @Test
    public void jsonFetchListsTheContactsItsAddressAnswers() {
        JSONTestActivity json = open(JSONTestActivity.class); // stubs/hosts points its fixed host at the stand-in
        assertTrue(ShadowToast.showedToast("Json Data is downloading"));
        ListView list = json.findViewById(R.id.list);
        // The list is filled only after the download finishes, so wait for its adapter.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Each row is a map keyed by field name; the third contact is checked here.
        Map<?, ?> contact = (Map<?, ?>) list.getAdapter().getItem(2);
        assertEquals("Ines Okafor", contact.get("name"));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("ines.okafor@contacts.test +1 555 0203", ((TextView) row.findViewById(R.id.email)).getText() + " "
                + ((TextView) row.findViewById(R.id.mobile)).getText());
    }

    @Test
    public void custHistMapAndLoadingOpenWithTheirLayouts() {
        CustHistActivity custHist = open(CustHistActivity.class);
        assertToolbarIsTheActionBar(custHist);

        // MapActivity and LoadingActivity each show one empty LinearLayout.
        for (Activity plain : new Activity[]{open(MapActivity.class), open(LoadingActivity.class)}) {
            ViewGroup content = plain.findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof LinearLayout);
            assertEquals(0, ((LinearLayout) content.getChildAt(0)).getChildCount());
        }
    }

    /** setSupportActionBar gives the toolbar the screen's title, shown in white. */
    private static void assertToolbarIsTheActionBar(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getTitle().toString(), toolbar.getTitle().toString());
        // The title is drawn by the toolbar's first child, a TextView.
        assertEquals(Color.WHITE, ((TextView) toolbar.getChildAt(0)).getCurrentTextColor());
    }
}
