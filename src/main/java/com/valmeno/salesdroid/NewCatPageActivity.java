/*
 * Shows a paged catalog of items from the local SQLite store, laid out either as a picture grid or
 * as a two-column text list, and lets the user open an item's image, open its detail page, or add
 * it to an order. onCreate reads the launch extras: "title" picks which item query runs, and an
 * "ord_no" above zero puts the screen in order-entry mode. bringDataNew runs that query on a
 * worker thread and then, on the UI thread, builds absolutely placed views inside a fresh
 * FrameLayout, using the sizes that setCatalogStyle derives from global_picstyle. Paging moves
 * _curroffset in steps of global_recordlimitperpage and then rebuilds. Static settings and the
 * loaded list are shared through MySQLiteHelper fields, and each clickable item view's id is its
 * index into itemList.
 */
package com.valmeno.salesdroid;

import static com.valmeno.salesdroid.MySQLiteHelper.global_discontinued;
import static com.valmeno.salesdroid.MySQLiteHelper.global_isautosavemode;
import static com.valmeno.salesdroid.MySQLiteHelper.global_itemindex;
import static com.valmeno.salesdroid.MySQLiteHelper.global_itemlist;
import static com.valmeno.salesdroid.MySQLiteHelper.global_itemorder;
import static com.valmeno.salesdroid.MySQLiteHelper.global_location;
import static com.valmeno.salesdroid.MySQLiteHelper.global_picstyle;
import static com.valmeno.salesdroid.MySQLiteHelper.global_pricecode;
import static com.valmeno.salesdroid.MySQLiteHelper.global_recordlimitperpage;
import static com.valmeno.salesdroid.MySQLiteHelper.global_userid;
import static com.valmeno.salesdroid.utils.Utils.is_sound_active;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Category;
import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.utils.Utils;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Screen that lists catalog items and routes taps, long presses, searches and barcode scans to the
 * order-detail, image and item screens.
 */
public class NewCatPageActivity extends AppCompatActivity {
    /**
     * Holds every item view of the current page; bringDataNew empties it, replaces it with a new
     * instance and hangs that instance in the ScrollView.
     */
    private FrameLayout fl1 = null;
    /**
     * The activity itself, kept so that anonymous listeners and dialogs can build intents and
     * dialogs without NewCatPageActivity.this.
     */
    private Context context = this;
    private MySQLiteHelper helper;
    /**
     * Mode taken from the launch extras; "ByCatalog", "NewItemsOnly", "ItemByCode" and
     * "ItemByDesc1" each choose a different query in bringDataNew, and any other value loads
     * nothing.
     */
    private String title = "";
    /**
     * Value that returnResult sends back to the caller under the "result" key.
     */
    private String formResult = "";
    private String iv_desc1 = "";
    private boolean newItemsOnly = false;

    /**
     * Item code of the view the user last tapped or long-pressed; setOrderDetail and showItem read
     * it, so the listeners must set it before calling either one.
     */
    private String iv_item = null;

    /**
     * Category page code from the extras; it is used to look up the page name, to query its items,
     * and is passed on to child screens.
     */
    private String catPageCode = "";
    /**
     * Prefix text stripped from the front of each description before it is shown; it stays empty
     * unless a "ByCatalog" launch supplies it.
     */
    private String catIndexStr = "";
    private String catName = "";
    private String[] catIndexes = null;
    private String catIndex = "";

    private Button btn1;
    private EditText ets;
    private ScrollView sv;
    /**
     * Order being edited; a value above zero makes taps open order-detail screens and makes the
     * status line show a running total.
     */
    private int orderNo = 0;
    /**
     * Sum of the order's extended prices, refreshed after each order-detail screen returns and on
     * every page build.
     */
    private float nOrderTotal = 0.0f;
    /**
     * Request codes for the order-detail screen; onActivityResult handles both the same way by
     * recomputing the order total.
     */
    private static final int REQUEST_ORDERDETAIL_UPD = 0;
    private static final int REQUEST_ORDERDETAIL_ADD = 1;
    public static final int REQUEST_CODE_IMAGE = 21;
    private static final int REQUEST_NO_ITEM = 19;
    /**
     * True after a successful barcode scan and false after a cancelled one; searchItem uses it to
     * choose which item lookup runs.
     */
    private boolean lastCamera = false;
    /**
     * Last typed (non-scan) search text, stored by searchItem.
     */
    private String lastDesc = "";

    private ProgressDialog progressBar;

    /**
     * Usable width in pixels, which is the screen width minus the left and right activity margins;
     * it is set by setCatalogStyle.
     */
    private int screenWidth = 0;
    /**
     * Columns per row for the current picture style; it is only used to work out picWidth.
     */
    private int colCount = 1;
    /**
     * Text size in raw pixels, taken from a dimension resource that matches the column count.
     */
    private float catalogTextPx = 36.0f;
    /**
     * Cell sizes worked out by setCatalogStyle. In grid styles the picture is a square picWidth
     * wide with a label of the same size below it; in list style picHeight is 0 and the row height
     * is txt1Height.
     */
    private int picWidth = 320;
    private int picHeight = 320;
    private int txt1Height = 320;
    private int txt2Height = 320;
    private int txt1Width = 320;
    private int txt2Width = 320;
    /**
     * Gaps in pixels between rows and between columns; colMargin also pads the left and right
     * edges of the grid.
     */
    private int rowMargin = 10;
    private int colMargin = 10;

    /**
     * Start time of the latest load, used to show how long it took in the status line.
     */
    private long prevTime = 0;
    private long duration = 0;
    private TextView tvRemark;

    /**
     * Items returned by the latest query; a view id of ii refers to itemList.get(ii).
     */
    private List<Item> itemList = null;

    /**
     * Index of the first item on the current page; it is always moved in multiples of
     * global_recordlimitperpage, and reloads keep it, so changing the sort order or the picture
     * style keeps the same page number.
     */
    public int _curroffset = 0;
    public int _currdir = 1;
    public int selectedIndex = 0;
    /**
     * Default cell background; click handlers restore it on every item except the one selected.
     */
    private int catalogBgColor = 0;
    /**
     * Sort clause passed to the catalog query; it is re-derived from global_itemorder on every
     * load.
     */
    private String itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_2;
    /**
     * Choices made in the sort and picture-style dialogs; they are held here until OK copies them
     * into the shared globals.
     */
    private int itemOrder = 0;
    private int picStyle = 0;

    private final String TAG = "NewCatPageActicity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the toolbar, the search box and the scroll area, reads the launch extras, and
        // ends by loading the first page.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cat_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));

        setSupportActionBar(toolbar);

        helper = new MySQLiteHelper(this);
        btn1 = (Button) findViewById(R.id.bSearch);
        ets = (EditText) findViewById(R.id.etSearch);
        // Pressing Enter in the search box clicks the search button, so the keyboard and the
        // button run the same search; returning true stops the key from also going into the field.
        ets.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    btn1.performClick();
                    return true;
                }
                return false;
            }
        });

        sv = (ScrollView) findViewById(R.id.scrollView1);
        // Sizes must be known before any item views are built; bringDataNew calls this again
        // before laying out each page.
        setCatalogStyle();
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        // Clears the views declared in the layout for the scroll area, so that only the
        // FrameLayout built in code lives there.
        sv.removeAllViews();

        // Keeps the soft keyboard hidden when the screen opens, even though the search box can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This overwrites the size that setCatalogStyle just set; the size actually used comes
        // from the setCatalogStyle call made when a page is built.
        catalogTextPx = getResources().getDimension(R.dimen.catalog_font_sp_3col);
        catalogBgColor = getResources().getColor(R.color.catalog_background);


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.getString("title") != null)
                title = extras.getString("title");

            if (extras.getString("ord_no") != null) {
                // Integer.valueOf throws NumberFormatException if "ord_no" is not numeric; the
                // total is only read for real order numbers above zero.
                orderNo = Integer.valueOf(extras.getString("ord_no"));
                if (orderNo > 0) {
                    nOrderTotal = helper.sumOrd_extendprice(orderNo);
                }
            }

            // In catalog mode the toolbar shows the category name looked up by page code and
            // location; if the lookup returns null, the title is left as it was.
            if (title.equals("ByCatalog")) {
                Log.i(TAG, "cat_page_code: " + extras.getString("cat_page_code"));
                if (extras.getString("cat_page_code") != null) {
                    catPageCode = extras.getString("cat_page_code");
                    if (catPageCode != null && !catPageCode.equals("")) {
                        Category cat = helper.getCategory(catPageCode, global_location);
                        if (cat != null) {
                            catName = cat.getIvc_name();
                            setTitle(catName);
                        }
                    }
                }
                if (extras.getString("cat_index_str") != null)
                    catIndexStr = extras.getString("cat_index_str");
            } else if (title.equals("NewItemsOnly")) {
                // The new-products mode needs no key, because bringDataNew calls getNewItems
                // without arguments.
                catName = "New Products";
                setTitle(catName);
            } else if (title.equals("ItemByDesc1") || title.equals("ItemByCode")) {
                // The two search modes share the same search text, iv_desc1, which becomes the
                // toolbar title; bringDataNew then runs a different query for each mode.
                if (extras.getString("iv_desc1") != null) {
                    iv_desc1 = extras.getString("iv_desc1");
                    if (iv_desc1 != null && !iv_desc1.equals("")) {
                        setTitle(iv_desc1);
                    }
                }
            }
        }

        // Loads and draws the first page, using the default offset of 0.
        bringDataNew(btn1);
    }

    /**
     * Works out the column count, text size and cell sizes from global_picstyle and the screen
     * width; bringDataNew and the layout code read these fields.
     */
    private void setCatalogStyle() {

        int leftPadding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int rightPadding = leftPadding;
        boolean isTablet = Utils.isWideScreen(this);
        screenWidth = Utils.screenWidth(this) - (leftPadding + rightPadding);
        Log.i(TAG, "screenWidth(this): " + Utils.screenWidth(this));

        // Tablets get one more column in every grid style; a style value outside 0 to 3 leaves the
        // earlier column count and text size in place.
        switch (global_picstyle) {
            case 0: //1col
                colCount = 1;
                catalogTextPx = getResources().getDimension(R.dimen.catalog_font_sp_3col);
                break;
            case 1: //3col
                colCount = isTablet ? 4 : 3;
                catalogTextPx = getResources().getDimension(R.dimen.catalog_font_sp_3col);
                break;
            case 2: //5col
                colCount = isTablet ? 6 : 5;
                catalogTextPx = getResources().getDimension(R.dimen.catalog_font_sp_5col);
                break;
            case 3: //7col
                colCount = isTablet ? 8 : 7;
                catalogTextPx = getResources().getDimension(R.dimen.catalog_font_sp_7col);
                break;
        }
        // Each column's share of the width once all gaps are taken out. With a screenWidth of 1048
        // and 3 columns: (1048 - 10*4) / 3 = 336.
        picWidth = (screenWidth - (colMargin * (colCount + 1))) / colCount;
        if (global_picstyle == 0) {
            picHeight = 0;
            // In list style, the float is cast to int before the multiply, so 36.7px gives 36*3 =
            // 108. The row is split into a code column one quarter wide and a text column three
            // quarters wide, so 1048 gives 262 and 786.
            txt1Height = (int) (catalogTextPx) * 3;
            txt2Height = txt1Height;
            txt1Width = (int) (screenWidth / 4L);
            txt2Width = (int) (screenWidth * 3L / 4L);
        } else {
            // In grid styles each cell is a square picture with a square label of the same width
            // below it; there is no second text column.
            picHeight = picWidth;
            txt1Height = picWidth;
            txt1Width = picWidth;
            txt2Height = 0;
            txt2Width = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_cat_page, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so each checkmark mirrors the current value of its static
        // flag, including after onOptionsItemSelected has toggled it.
        super.onPrepareOptionsMenu(menu);

        MenuItem menuitem;

        menuitem = menu.findItem(R.id.miAuto);
        menuitem.setChecked(global_isautosavemode);

        menuitem = menu.findItem(R.id.miDiscontinued);
        menuitem.setChecked(global_discontinued);

        menuitem = menu.findItem(R.id.miIsSoundActive);
        menuitem.setChecked(is_sound_active);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checkable entries only flip a static flag, and the next onPrepareOptionsMenu
        // redraws the checkmark. The two dialog entries change settings and reload the page. Every
        // item is reported as handled.
        switch (item.getItemId()) {
            case R.id.miAuto:
                global_isautosavemode = !global_isautosavemode;
                break;
            case R.id.miDiscontinued:
                global_discontinued = !global_discontinued;
                break;
            case R.id.miIsSoundActive:
                is_sound_active = !is_sound_active;
                break;
            case R.id.miItemOrder:
                setItemOrder();
                break;
            case R.id.miPicStyle:
                setPicStyle();
                break;
        }
        return true;
    }

    public void setItemOrder() {
        // Shows a single-choice dialog of sort orders, with the current global_itemorder
        // pre-selected.
        String[] strItemOrders = context.getResources().getStringArray(R.array.strings_item_order);

        final int checkedItem = global_itemorder;
        itemOrder = checkedItem;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.string_item_order)).setCancelable(true)
                .setSingleChoiceItems(strItemOrders, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only remembers the choice; nothing changes until OK is pressed, and
                        // Cancel throws the choice away.
                        itemOrder = which;
                   }
                })
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Commits the choice, maps 0, 1 or 2 to its ORDER_BY constant, and
                        // reloads; any other value keeps the previous itemOrderBy.
                        global_itemorder = itemOrder;
                        switch (global_itemorder) {
                            case 0:
                                itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_0;
                                break;
                            case 1:
                                itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_1;
                                break;
                            case 2:
                                itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_2;
                                break;
                        }
                        bringDataNew(btn1);
                    }
                })
                .setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void setPicStyle() {
        // Same dialog pattern as setItemOrder, but for the layout style, where 0 is the list and 1
        // to 3 are grids of increasing density.
        String[] strPicStyle = context.getResources().getStringArray(R.array.strings_pic_style);
        final int checkedItem = global_picstyle;
        picStyle = checkedItem;

        Log.i(TAG, "global_picstyle: " + global_picstyle);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.string_pic_style)).setCancelable(true)
                .setSingleChoiceItems(strPicStyle, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        picStyle = which;
                    }
                })
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The new style must be committed before setCatalogStyle recomputes sizes,
                        // and before the reload draws with them.
                        global_picstyle = picStyle;
                        setCatalogStyle();
                        bringDataNew(btn1);
                    }
                })
                .setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the order-detail request codes and the scan request code are handled here; results
        // for any other request code change nothing.
        float total = 0.0f;
        switch (requestCode) {
            case REQUEST_ORDERDETAIL_UPD:
            case REQUEST_ORDERDETAIL_ADD:
                // After a saved change, recomputes the order's total from its detail lines and
                // writes it into the order header; if the order row is missing, the total is only
                // logged.
                if (resultCode == RESULT_OK) {

                    total = helper.sumOrd_extendprice(orderNo);
                    Order o = helper.getOrder(orderNo);

                    if (o != null) {
                        o.setOrh_totalamount(total);
                        Log.i(TAG, "orderNo: " + orderNo + " total: " + o.getOrh_totalamount());
                        helper.updateOrder(o);
                    } else {
                        Log.i(TAG, "orderNo: " + orderNo);
                    }

                }
                // The status line is refreshed even when the detail screen was cancelled. For
                // example, a total of 12.5 shows as "$12.50".
                nOrderTotal = helper.sumOrd_extendprice(orderNo);
                tvRemark.setText("order#: " + orderNo + ", total: " + String.format("$%.2f", nOrderTotal));

                break;
            // 1919 is the request code that cameraScan uses. The scanned text goes into the search
            // box, and searchItem then runs with lastCamera already true.
            case 1919:
                if (resultCode == RESULT_OK) {
                    lastCamera = true;

                    String contents = intent.getStringExtra("SCAN_RESULT");
                    ets.setText(contents);
                    searchItem(ets);
                } else if (resultCode == RESULT_CANCELED) {
                    lastCamera = false;
                }
                break;
        }
    }

    /**
     * Ends the screen with RESULT_OK and formResult under "result".
     */
    public void returnResult(View view) {
        Intent intent = new Intent();

        intent.putExtra("result", formResult);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Ends the screen with RESULT_CANCELED and no result data.
     */
    public void cancelResult(View view) {
        Intent intent = new Intent();

        setResult(RESULT_CANCELED, intent);

        finish();
    }

    /**
     * Tap handler shared by the image and text views of every item; it relies on each view's id
     * being its item's index in itemList.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Publishes the tapped index in the shared global before any child screen starts.
            global_itemindex = v.getId();

            iv_item = itemList.get(v.getId()).getIv_item();

            // Highlights every TextView whose id matches the tapped one (both columns in list
            // style) and resets the others. ImageViews fail the exact-class check, and the "user1"
            // overlay labels are skipped so that they keep their white background.
            for (int ii = 0; ii < fl1.getChildCount(); ii++) {
                if (fl1.getChildAt(ii).getClass() == TextView.class) {
                    TextView tv = (TextView) fl1.getChildAt(ii);
                    if (tv.getTag() != null && tv.getTag().equals("user1")) {
                        continue;
                    }
                    if (tv.getId() == v.getId()) {
                        tv.setBackgroundColor(Color.LTGRAY);
                    } else {
                        tv.setBackgroundColor(catalogBgColor);
                    }
                }
            }



            // In order mode a tap adds or edits an order line, but only when a user id is set;
            // with no order it opens the item's image instead.
            if (orderNo > 0) {
                if (global_userid != null && !global_userid.equals("")) {
                    setOrderDetail(v);
                }
            } else {
                Intent intent = new Intent(NewCatPageActivity.this, ImageActivity.class);
                intent.putExtra("item_code", iv_item);
                intent.putExtra("cat_page_code", catPageCode);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }
    };

    /**
     * Long-press handler: it needs a signed-in user, highlights the item in the same way as a tap,
     * plays a sound and opens the item detail screen.
     */
    private View.OnLongClickListener myOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (global_userid == null || global_userid.equals("")) {
                // Returning true consumes the long press even when nothing is done, so no ordinary
                // click fires afterwards.
                return true;
            }
            global_itemindex = v.getId();
            for (int ii = 0; ii < fl1.getChildCount(); ii++) {
                if (fl1.getChildAt(ii).getClass() == TextView.class) {
                    TextView tv = (TextView) fl1.getChildAt(ii);
                    if (tv.getTag() != null && tv.getTag().equals("user1")) {
                        continue;
                    }
                    if (tv.getId() == v.getId()) {
                        tv.setBackgroundColor(Color.LTGRAY);
                    } else {
                        tv.setBackgroundColor(catalogBgColor);
                    }
                }
            }

            Utils.ringtone(context);

            iv_item = itemList.get(v.getId()).getIv_item();

            showItem(v);

            return true;
        }
    };

    /**
     * Opens the item screen for iv_item in "ItemByCode" mode; onActivityResult has no case for
     * REQUEST_NO_ITEM, so its return changes nothing here.
     */
    public void showItem(View v) {
        if (iv_item == null || iv_item.equals("")) return;

        Intent intent = new Intent(context, ItemActivity.class);
        intent.putExtra("title", "ItemByCode");
        intent.putExtra("item_code", iv_item);
        intent.putExtra("cat_page_code", catPageCode);
startActivityForResult(intent, REQUEST_NO_ITEM);
    }

    /**
     * If the order already holds exactly one line for this item, that line is opened for update;
     * with none, or with several, a new line is added. Either result comes back to
     * onActivityResult.
     */
    public void setOrderDetail(View v) {
        List<OrderDetail> details = helper.getOrderDetails(orderNo, iv_item, 34, 0);
        Intent intent;
        if (details != null && details.size() == 1) {
            intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("title", "duplicated");
            intent.putExtra("ord_no", "" + orderNo);
            intent.putExtra("ord_id", "" + details.get(0).getOrd_id());
            intent.putExtra("cat_page_code", catPageCode);
            startActivityForResult(intent, REQUEST_ORDERDETAIL_UPD);
        } else {
            intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("title", "add");
            intent.putExtra("ord_no", "" + orderNo);
            intent.putExtra("ord_item", iv_item);
            intent.putExtra("cat_page_code", catPageCode);
startActivityForResult(intent, REQUEST_ORDERDETAIL_ADD );
        }

    }

    /**
     * Moves back one page. If the offset is already 0, it stays there and a toast shows, with no
     * reload.
     */
    public void bringDataPrev(View view) {
        _currdir = -1;
        if (_curroffset > 0) {
            _curroffset -= global_recordlimitperpage;
            bringDataNew(view);
        } else {
            _curroffset = 0;
            Toast.makeText(context, "First Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves forward only when a full page remains past the current one; otherwise it pins to the
     * last page's start. With 45 items and 20 per page, the offset goes 0 to 20 to 40, and at 40
     * the check 40 < 25 fails, so it stays at (44/20)*20 = 40.
     */
    public void bringDataNext(View view) {
        _currdir = 1;
        if (_curroffset < itemList.size() - global_recordlimitperpage) {
            _curroffset += global_recordlimitperpage;
            bringDataNew(view);
        } else {
            _curroffset = ((itemList.size() - 1) / global_recordlimitperpage) * global_recordlimitperpage;
            Toast.makeText(context, "Last Page", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Jumps to offset 0, and reloads only if not already there.
     */
    public void bringDataFirst(View view) {
        _currdir = -1;
        if (_curroffset == 0) {
            Toast.makeText(context, "First Page", Toast.LENGTH_SHORT).show();
        } else {
            _curroffset = 0;
            bringDataNew(view);
        }
    }

    /**
     * Reloads at the last page's start, (size-1)/limit*limit, unless the current page already
     * reaches it, in which case it shows a toast. With 45 items and 20 per page this gives 40 from
     * either 0 or 20.
     */
    public void bringDataLast(View view) {
        _currdir = 1;
        if (_curroffset < itemList.size() - global_recordlimitperpage) {
            _curroffset = ((itemList.size() - 1) / global_recordlimitperpage) * global_recordlimitperpage;
            bringDataNew(view);
        } else {
            _curroffset = ((itemList.size() - 1) / global_recordlimitperpage) * global_recordlimitperpage;
            Toast.makeText(context, "Last Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the current page. It runs the query on a worker thread, then builds the views on
     * the UI thread, and the progress dialog stays up until that build ends.
     */
    public void bringDataNew(final View view) {
        prevTime = System.currentTimeMillis();

        // Old views are dropped and a fresh FrameLayout is added at once, so the screen is blank
        // while the worker thread loads.
        if (fl1 != null) {
            fl1.removeAllViews();
        }
        sv.removeAllViews();

        fl1 = new FrameLayout(this);
        FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fl1.setLayoutParams(flp2);
        sv.addView(fl1);

        // A non-cancelable progress dialog, which stops the user from acting until the UI-thread
        // block dismisses it.
        progressBar = ProgressDialog.show(NewCatPageActivity.this, "Loading...", "Loading data, please wait...", false, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-derives the sort clause from the shared setting on each load, so a change
                    // made elsewhere is picked up.
                    switch (global_itemorder) {
                        case 0:
                            itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_0;
                            break;
                        case 1:
                            itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_1;
                            break;
                        case 2:
                            itemOrderBy = MySQLiteHelper.ITEM_ORDER_BY_2;
                            break;
                    }

                    // Only the branch that matches the mode assigns itemList. If the key it needs
                    // is empty, or the mode is unknown, itemList keeps whatever it held before
                    // (null at first).
                    if (title.equals("ByCatalog")) {
                        if (!catPageCode.equals("")) {
                            //fetch necessary data from 'item' table.
                            itemList = helper.getItems(catPageCode, global_location, 2, itemOrderBy);
                        }
                    } else if (title.equals("ItemByCode")) {
                        if (!iv_desc1.equals("")) {
                            //fetch necessary data from 'item' table.
                            itemList = helper.getItems(iv_desc1, global_location, 0, "iv_item");
                        }
                    } else if (title.equals("ItemByDesc1")) {
                        if (!iv_desc1.equals("")) {
                            //fetch necessary data from 'item' table.
                            itemList = helper.getItems(iv_desc1, global_location, 1, "iv_desc1");
                        }
                    } else if (title.equals("NewItemsOnly")) {
                        //fetch necessary data from 'item' table.
                        itemList = helper.getNewItems();
                    }
                    // Shares the loaded list in the static field and resets the shared selection
                    // to the first item.
                    global_itemlist = itemList;
                    global_itemindex = 0;
                } catch (Exception e) {
                    Log.e(TAG, "bringFirst() " + e.toString());
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        int topMargin = 0;
                        int leftMargin = colMargin;
                        FrameLayout.LayoutParams flp;
                        TextView tv;

                        // Recomputes the sizes on the UI thread just before drawing, so that a
                        // style change or a changed screen width takes effect.
                        setCatalogStyle();

                        if (itemList != null) {

                            // Draws items from _curroffset up to, but not including, whichever
                            // comes first: _curroffset plus the page size, or the list end. For 45
                            // items from offset 40, that is items 40 to 44.
                            for (int ii = _curroffset; ii < (_curroffset + global_recordlimitperpage) && ii < itemList.size(); ii++) {
                                // displays image for each item in the list
                                int picwidth = 1;
                                int picheight = 1;

                                // Grid styles place a picture for each item; in list style (0)
                                // this block is skipped and no image view is created.
                                if (global_picstyle > 0) {
                                    final ImageView iv = new ImageView(NewCatPageActivity.this);
                                    iv.setId(ii);

                                    String fn = helper.getItemImageFilePath(itemList.get(ii));

                                    if (!fn.equals("")) {
                                        Bitmap bitmap1 = null;
                                        Bitmap bitmap2 = null;
                                        File imgFile = new File(fn);
                                        picwidth = 0;
                                        picheight = 0;
                                        try {
                                            // The first decode loads the full bitmap. The
                                            // bounds-only decode then reads its width and height
                                            // without allocating pixels, which the aspect-ratio
                                            // math needs.
                                            bitmap1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inJustDecodeBounds = true;
                                            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                                            int imageHeight = options.outHeight;
                                            int imageWidth = options.outWidth;

                                            // The longer side is fitted to picWidth. A 600x400
                                            // image (ratio 0.667) becomes 336x224; a 400x800 image
                                            // (ratio 2) becomes 168x336.
                                            Double aspectRatio = (double) imageHeight / imageWidth;

                                            if (aspectRatio < 1) {
                                                picwidth = picWidth;
                                                picheight = (int) (picwidth * aspectRatio);
                                            } else {
                                                picheight = picWidth;
                                                picwidth = (int) (picheight / aspectRatio);
                                            }
                                            bitmap2 = Bitmap.createScaledBitmap(bitmap1, picwidth, picheight, true);
                                            if (bitmap2 != null) {
                                                iv.setImageBitmap(bitmap2);
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "img " + fn + " " + e.toString());
                                        }
                                    } else {
                                        // Items with no image file get the bundled placeholder,
                                        // scaled to fill the whole square cell.
                                        Bitmap bitmap1 = null;
                                        Bitmap bitmap2 = null;
                                        //Set default icon image
                                        bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
                                        picwidth = picWidth;
                                        picheight = picWidth;
                                        bitmap2 = Bitmap.createScaledBitmap(bitmap1, picwidth, picheight, true);
                                        if (bitmap2 != null) {
                                            iv.setImageBitmap(bitmap2);
                                        }
                                    }


                                    flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                                    // Centers the scaled picture within its square cell. A
                                    // 224px-tall image inside a 336px cell gets (336-224)/2 = 56
                                    // added to its top margin.
                                    flp.leftMargin = leftMargin + (picWidth - picwidth) / 2;
                                    flp.topMargin = topMargin + (picWidth - picheight) / 2;

                                    iv.setLayoutParams(flp);
                                    iv.setAdjustViewBounds(true);
                                    iv.setMinimumWidth(248);
                                    iv.setClickable(true);
                                    iv.setOnClickListener(myOnClickListener);
                                    iv.setOnLongClickListener(myOnLongClickListener);
                                    iv.setBackgroundColor(catalogBgColor);

                                    // The image is added before the overlay label, so the label
                                    // draws on top of the picture.
                                    fl1.addView(iv);

                                    // The label overlay shows iv_user1 at the cell's top-left
                                    // corner. Its "user1" tag keeps the click highlight from
                                    // repainting it, and it has no id and no listeners.
                                    tv = new TextView(NewCatPageActivity.this);
                                    tv.setTag("user1");

                                    String iv_user1 = itemList.get(ii).getIv_user1();

                                    tv.setTypeface(null, Typeface.BOLD);
                                    tv.setMaxLines(1);
                                    tv.setText(iv_user1);
                                    tv.setTextColor(Color.DKGRAY);
                                    tv.setBackgroundColor(Color.WHITE);
                                    tv.setPadding(2, 2, 2, 2);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, catalogTextPx);

                                    flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                    flp.leftMargin = leftMargin;
                                    flp.topMargin = topMargin;
                                    tv.setLayoutParams(flp);
                                    // measure(0, 0) measures the label without limits; if it is as
                                    // wide as the cell or wider, it is clamped to the cell width
                                    // and, being a single line, it is cut off.
                                    tv.measure(0, 0);
                                    if (tv.getMeasuredWidth() >= txt1Width)
                                        tv.setWidth(txt1Width);

                                    fl1.addView(tv);



                                }



                                // The main text view carries the item index as its id, so it works
                                // with the shared click handlers. It sits under the picture at
                                // topMargin + picHeight, and in list style picHeight is 0.
                                tv = new TextView(NewCatPageActivity.this);
                                tv.setId(ii);

                                String tvText = "";

                                if (global_picstyle > 0) {

                                    String iv_desc2 = itemList.get(ii).getIv_desc2();

                                    // Grid text is the item code, then a newline, then description
                                    // 1 and description 2. Pattern.quote makes replaceFirst match
                                    // catIndexStr literally instead of as a regex; for example, a
                                    // prefix "AB" turns "AB Red Cup" into "Red Cup".
                                    if (!catIndexStr.equals("")) {
                                        tvText = itemList.get(ii).getIv_item() + "\n" +
                                                itemList.get(ii).getIv_desc1().replaceFirst(Pattern.quote(catIndexStr) + " ", "") +
                                                " " + iv_desc2;
                                    } else {
                                        tvText = itemList.get(ii).getIv_item() + "\n" +
                                                itemList.get(ii).getIv_desc1() +
                                                " " + iv_desc2;
                                    }
                                    tvText = tvText.trim();
                                } else {
                                    // List style shows only the bold item code in the narrow first
                                    // column; the minimum of four lines keeps rows the same
                                    // height.
                                    tvText = itemList.get(ii).getIv_item();
                                    tv.setTypeface(null, Typeface.BOLD);
                                    tv.setMinLines(4);

                                }
                                tv.setText(tvText);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, catalogTextPx);

                                tv.setHeight(txt1Height);
                                tv.setWidth(txt1Width);
                                flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                flp.leftMargin = leftMargin;
                                flp.topMargin = topMargin + picHeight;
                                tv.setLayoutParams(flp);
                                tv.setBackgroundColor(catalogBgColor);
                                tv.setClickable(true);
                                tv.setOnClickListener(myOnClickListener);
                                tv.setOnLongClickListener(myOnLongClickListener);

                                fl1.addView(tv);

                                // List style adds a second column to the right of the code column.
                                // It holds the descriptions, the price and iv_user1.
                                if (global_picstyle == 0) {

                                    tv = new TextView(NewCatPageActivity.this);
                                    tv.setId(ii);

                                    double dPrice;
                                    // The price column comes from global_pricecode: "Price4" and
                                    // "Price7" choose those fields, and any other code shows
                                    // price5. For example, 3.5 prints as " @3.50".
                                    if (global_pricecode.equals("Price4")) {
                                        dPrice = itemList.get(ii).getIv_price4();
                                    } else if (global_pricecode.equals("Price7")) {
                                        dPrice = itemList.get(ii).getIv_price7();
                                    } else {
                                        dPrice = itemList.get(ii).getIv_price5();
                                    }
                                    if (!catIndexStr.equals("")) {
                                        tvText = itemList.get(ii).getIv_desc1().replaceFirst(Pattern.quote(catIndexStr) + " ", "").trim() +
                                                " " + itemList.get(ii).getIv_desc2() + String.format(" @%.2f", dPrice);
                                    } else {
                                        tvText = itemList.get(ii).getIv_desc1().trim() +
                                                " " + itemList.get(ii).getIv_desc2() + String.format(" @%.2f", dPrice);
                                    }

                                    tvText  += " " + itemList.get(ii).getIv_user1();
                                    tvText = tvText.trim();
                                    tv.setText(tvText);

                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, catalogTextPx);
                                    tv.setHeight(txt2Height);
                                    tv.setWidth(txt2Width);
                                    tv.setMinLines(4);
                                    flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                    flp.leftMargin = txt1Width + leftMargin;
                                    flp.topMargin = topMargin;
                                    tv.setLayoutParams(flp);
                                    tv.setBackgroundColor(catalogBgColor);
                                    tv.setClickable(true);
                                    tv.setOnClickListener(myOnClickListener);
                                    tv.setOnLongClickListener(myOnLongClickListener);

                                    if (global_picstyle > 0)
                                        tv.setVisibility(View.VISIBLE);

                                    fl1.addView(tv);
                                }
                                //Set leftMargin and topMargin to display next item
                                if (leftMargin > screenWidth - picWidth * 2) {
                                    topMargin += (picHeight + txt1Height + rowMargin);
                                    leftMargin = colMargin;
                                } else {
                                    leftMargin += (picWidth + colMargin);
                                }

                            }

                            // Status line showing load time, record count, page, order number and
                            // total. For example, 1234ms with 45 items at offset 40 shows "1.2s,
                            // rec: 45, page: 3/3".
                            nOrderTotal = helper.sumOrd_extendprice(orderNo);
                            duration = System.currentTimeMillis() - prevTime;
                            tvRemark.setText(String.format("%.1fs", duration / 1000.0f) + ", rec: " + itemList.size() +
                                    ", page: " + (_curroffset / global_recordlimitperpage + 1) + "/" +
                                    (int) Math.ceil((double) itemList.size() / global_recordlimitperpage) +
                                    ", order#: " + orderNo +
                                    ", total: " + String.format("$%.2f", nOrderTotal));

                        } else {
                            tvRemark.setText("Data not found.");
                        }

                        // Dismissed on both the found path and the not-found path, which lifts the
                        // block on input.
                        progressBar.dismiss();
                    }
                });
            }
        }).start();

    }

    /**
     * Needs a signed-in user. It launches the ZXing capture screen, and its result arrives in
     * onActivityResult under request code 1919.
     */
    public void cameraScan(View v) {
        if (global_userid == null || global_userid.equals("")) {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "SCAN_MODE");
        startActivityForResult(intent, 1919);
    }

    /**
     * Looks up the text in the search box (typed or scanned) and acts on the number of matches:
     * one match opens the order-detail screen, several ask whether to return the text to the
     * caller, and none shows a toast.
     */
    public void searchItem(View v) {
        if (global_userid == null || global_userid.equals("")) {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
            return;
        }


        List<Item> itemlist = null;

        AlertDialog.Builder builder;
        AlertDialog alert;
        tvRemark.setText("Last scanned: " + ets.getText().toString());

        Log.d(TAG, lastCamera ? "lastCamera" : "other");
        // After a scan, the lookup uses the same call that the "ItemByCode" mode uses; otherwise
        // it uses the "ItemByDesc1" call, and the typed text is kept in lastDesc.
        if (lastCamera) {
            itemlist = helper.getItems(ets.getText().toString(), global_location, 0, "iv_item");
        } else {
            lastDesc = ets.getText().toString();
            itemlist = helper.getItems(ets.getText().toString(), global_location, 1, "iv_desc1");
        }
        int n = 0;
        if (itemlist != null)
            n = itemlist.size();

        if (n == 1) {
            Intent intent;
            // Same rule as setOrderDetail: exactly one existing line for the item is updated, and
            // any other count adds a new line. Unlike setOrderDetail, no catalog page code is
            // passed on.
            List<OrderDetail> details = helper.getOrderDetails(orderNo, itemlist.get(0).getIv_item(), 34, 0);
            int ord_id;
            if (details != null && details.size() == 1) {
                ord_id = details.get(0).getOrd_id();

                intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("title", "duplicated");
                intent.putExtra("ord_no", "" + orderNo);
                intent.putExtra("ord_id", "" + ord_id);
                startActivityForResult(intent, REQUEST_ORDERDETAIL_UPD);
            } else {
                intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("title", "add");
                intent.putExtra("ord_no", "" + orderNo);
                intent.putExtra("ord_item", itemlist.get(0).getIv_item());
                startActivityForResult(intent, REQUEST_ORDERDETAIL_ADD);
            }
        } else if (n > 1) {
            Utils.ringtone(context);

            // The text is copied now because the search box is cleared at the end of this method,
            // before the dialog can be answered.
            final String val = ets.getText().toString();

            builder = new AlertDialog.Builder(context);

            builder.setTitle(getString(R.string.string_confirm));
            builder.setMessage(
                    "More than one item found: " + ets.getText().toString() + ". New search result wanted?")
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            // On Yes, the screen finishes and returns the search text under the
                            // same "result" key that returnResult uses.
                            Intent intent = new Intent();

                            intent.putExtra("result", val);
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert = builder.create();
            alert.show();
        } else if (n == 0) {
            Utils.ringtone(context);
            Toast.makeText(getApplicationContext(), "Item not found: " + ets.getText().toString(), Toast.LENGTH_LONG).show();
        }
        // Clears the box on every path that reaches this point, ready for the next scan or entry.
        ets.setText("");
    }

}
