/*
 * Shows one page of catalog items for a browse mode (a category, a part-code or description
 * search, or new items) and routes taps either to an image viewer or to the order-line editor of
 * the current order. bringData first clears the scroll container on the UI thread. It then loads
 * the full item list on a single background executor and renders the slice starting at currOffset
 * back on the UI thread. The paging methods only move currOffset and call bringData again.
 * setCatalogStyle supplies the sizes used for bitmap scaling and block placement, and each view's
 * id is its item's index in itemList so click handlers can find the tapped item.
 */
package com.valmeno.salesdroid.ui.activities;

import static com.valmeno.salesdroid.core.AppState.global_discontinued;
import static com.valmeno.salesdroid.core.AppState.global_is_auto_save_mode;
import static com.valmeno.salesdroid.core.AppState.global_item_index;
import static com.valmeno.salesdroid.core.AppState.global_item_list;
import static com.valmeno.salesdroid.core.AppState.global_item_order;
import static com.valmeno.salesdroid.core.AppState.global_location;
import static com.valmeno.salesdroid.core.AppState.global_pic_style;
import static com.valmeno.salesdroid.core.AppState.global_price_code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.device.ScreenUtils;
import com.valmeno.salesdroid.utils.media.SoundUtils;
import com.google.zxing.client.android.CaptureActivity;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewCatPageActivity extends AppCompatActivity {

    /**
     * Request code for the ImageActivity launch; onActivityResult does not act on this code, so
     * nothing is done with that screen's result.
     */
    public static final int REQUEST_CODE_IMAGE = 21;

    private static final String TAG = "NewCatPageActivity";
    private static final String pageTitle = "Category Page";
    /**
     * Request codes for the order-detail screen. onActivityResult recomputes the order total for
     * either one and writes it to the order header only when the child returns RESULT_OK.
     */
    private static final int REQUEST_ORDERDETAIL_UPD = 0;
    private static final int REQUEST_ORDERDETAIL_ADD = 1;
    /**
     * Used when a long press opens ItemActivity; onActivityResult has no branch for this code.
     */
    private static final int REQUEST_NO_ITEM = 19;

    /**
     * Browse mode from the launching intent. onCreate and loadItems compare it exactly against
     * "ByCatalog", "NewItemsOnly", "ItemByDesc1" and "ItemByCode", and any other value loads no
     * items.
     */
    private String title = "";
    /**
     * Part code of the last tapped item, handed back by returnResult under the "result" extra; it
     * stays empty if nothing was tapped.
     */
    private String formResult = "";
    private String iv_desc1 = "";
    /**
     * lastCamera is set true only when the scanner returns RESULT_OK. The next searchItem consumes
     * it and resets it, so a later typed search uses description matching again.
     */
    private boolean newItemsOnly = false, lastCamera = false;
    /**
     * categoryIndexStr is a prefix that the description and price blocks strip from desc1 before
     * display; an empty value means nothing is stripped.
     */
    private String iv_item, categoryPageCode = "", categoryIndexStr = "", categoryName = "", catIndex = "";
    private String lastDesc = "";
    /**
     * Zero means browsing without an order, in which case a tap opens ImageActivity instead of the
     * order-line editor. A positive value comes from the "ord_no" extra.
     */
    private int orderNo = 0;
    private float orderTotal = 0;
    /**
     * Held in pixels, because Resources.getDimension returns px, which is why every setTextSize
     * call uses COMPLEX_UNIT_PX.
     */
    private float catalogTextPixelSize = 36;

    private EditText etSearch;
    private Button btnSearch;
    private FrameLayout frameLayout1;
    private ScrollView sv;
    /**
     * Block sizes in pixels. setCatalogStyle recomputes them from the screen width and the picture
     * style before each render.
     */
    private int picWidth = 320;
    private int picHeight = 320;
    private int txt1Height = 320;
    private int txt2Height = 320;
    private int txt1Width = 320;
    private int txt2Width = 320;
    /**
     * Gaps in pixels between columns and between rows of the grid; renderItems also uses colMargin
     * as the left edge of the first column.
     */
    private int rowMargin=10, colMargin=10;
    private int screenWidth = 0;
    private int colCount = 1;
    private TextView tvRemark;
    /**
     * prevTime is stamped when bringData starts, and duration is computed in updateFooter, so the
     * footer shows load plus render time.
     */
    private long prevTime=0,duration=0;
    /**
     * Whole result set for the current mode, not just the visible page; renderItems slices it by
     * currOffset. It is written on the executor thread and read on the UI thread only after the
     * load finishes.
     */
    private List<Item> itemList = null;
    private int catalogBgColor = 0;
    /**
     * Pending choice in the sort dialog. It reaches global_item_order only when OK is pressed, so
     * Cancel leaves the shared setting alone.
     */
    private int itemOrder=0;
    private int picStyle=0;
    /**
     * currOffset is the itemList index of the first item on the page and moves in steps of
     * global_record_limit_per_page. currDir records the last paging direction (-1 back, 1
     * forward).
     */
    private int currOffset=0,currDir=1;
    private int selectedIndex=0;
    /**
     * Starting sort expression; resolveItemOrder overwrites it from global_item_order before each
     * load.
     */
    private String itemOrderBy= AppDatabaseHelper.ITEM_ORDER_BY_2;
    private View progressOverlay;

    private ActivityResultLauncher<Intent> cameraLauncher;

    /**
     * A single thread, so loads queued by quick repeated paging run one after another in
     * submission order and never overlap on itemList.
     */
    private ExecutorService executor;

    /**
     * View ids equal the item's index in itemList (see the add*Block methods), so the id recovers
     * the tapped item no matter which of its blocks was tapped.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i(TAG,"myOnClickListener.onClick()");
            // Published in shared state so other screens can see which item is selected.
            AppState.global_item_index = view.getId();
            iv_item =itemList.get(view.getId()).getIv_item();
            formResult = iv_item;

            // Highlights the tapped item. The exact-class test skips ImageViews, and views tagged
            // "user1" are skipped so the tag overlay keeps its own background. Both the
            // description and the price TextViews carry the item's id, so in list mode the whole
            // row turns light grey and every other row is reset.
            for (int i=0;i<frameLayout1.getChildCount();i++) {
                if (frameLayout1.getChildAt(i).getClass() == TextView.class ) {
                    TextView textview = (TextView) frameLayout1.getChildAt(i);
                    if (textview.getTag()==null || !textview.getTag().equals("user1")) {
                        if (textview.getId() == view.getId()) {
                            textview.setBackgroundColor(Color.LTGRAY);
                        } else {
                            textview.setBackgroundColor(catalogBgColor);
                        }
                    }
                }
            }

            // With an open order a tap adds or edits an order line; without one it opens the
            // item's image.
            if (orderNo>0) {
                setOrderDetail(view);
            } else {
                Intent intent = new Intent(NewCatPageActivity.this, ImageActivity.class);
                intent.putExtra("item_code", iv_item);
                intent.putExtra("cat_page_code", categoryPageCode);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }

        }
    };

    private View.OnLongClickListener myOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Same selection and highlight pass as a normal click, but it ends in ItemActivity
            // instead of the order or image path.
            AppState.global_item_index = view.getId();

            for (int i=0;i<frameLayout1.getChildCount();i++) {
                if (frameLayout1.getChildAt(i).getClass() == TextView.class ) {
                    TextView textview = (TextView) frameLayout1.getChildAt(i);
                    if (textview.getTag()==null || !textview.getTag().equals("user1")) {
                        if (textview.getId() == view.getId()) {
                            textview.setBackgroundColor(Color.LTGRAY);
                        } else {
                            textview.setBackgroundColor(catalogBgColor);
                        }
                    }
                }
            }

            SoundUtils.ringtone(NewCatPageActivity.this);
            iv_item =itemList.get(view.getId()).getIv_item();

            // showItemActivity ignores its view argument and works from the iv_item set just
            // above, so that assignment must come first.
            showItemActivity(view);

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_cat_page);
        progressOverlay = findViewById(R.id.progressOverlay);

        // registerForActivityResult must be called before the activity is started, which is why
        // the scanner launcher is registered here in onCreate rather than inside cameraScan.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // On a successful scan the decoded text goes into the search box and
                    // searchItem runs at once; because lastCamera is true, that search matches by
                    // part code.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        lastCamera = true;
                        Intent intent = result.getData();
                        if (intent != null) {
                            String myResult = intent.getStringExtra("SCAN_RESULT");
                            etSearch.setText(myResult);
                            searchItem(etSearch);
                        }
                    } else {
                        lastCamera = false;
                    }
                }
        );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        setSupportActionBar(toolbar);

        // Created before the bringData call at the end of onCreate, which submits the first load
        // to it.
        executor = Executors.newSingleThreadExecutor();

        // Wire up search button and input from layout.
        btnSearch = (Button) findViewById(R.id.bSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // Enter triggers the search button's click handler, so Enter and tapping behave the same.
        // Returning true consumes the key down so the EditText does not get a newline; the key-up
        // event still falls through.
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    btnSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        sv = (ScrollView) findViewById(R.id.scrollView1);
        // Called before anything is drawn so screenWidth and the block sizes are set; renderItems
        // calls it again before each render.
        setCatalogStyle();

        tvRemark = findViewById(R.id.tvRemark);
        // Clear any previous catalog rows before rebuilding.
        sv.removeAllViews();

        // Keeps the soft keyboard closed when the screen opens, so the catalog is not covered
        // until the user taps the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This overrides the font that setCatalogStyle just chose. renderItems runs
        // setCatalogStyle again before drawing, so the size that matches the picture style is what
        // ends up on screen.
        catalogTextPixelSize = getResources().getDimension(R.dimen.catalog_font_sp_3col);

        catalogBgColor=getResources().getColor(R.color.catalog_background);

        // Read navigation context passed from previous screens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title") != null) {
                title = extras.getString("title");
            }

            if (extras.getString("ord_no") != null) {
                // Integer.valueOf throws NumberFormatException on non-numeric text, which would
                // end onCreate here.
                orderNo = Integer.valueOf(extras.getString("ord_no"));
                if (orderNo > 0) {
                    // try-with-resources closes the helper as soon as the total is read; each
                    // database use in this class opens its own short-lived helper this way.
                    try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
                        // 現在の注文合計を取得して表示に利用する。
                        OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
                        orderTotal = orderDetailDao.sumOrd_extendprice(orderNo);
                    }
                }
            }

            // Each mode sets the window title and the key that loadItems will query by; for a
            // category the title reads "Category Page - ByCatalog - " followed by the category
            // name.
            if (title.equals("ByCatalog")) {
                Log.i(TAG,"onCreate" + extras.getString("cat_page_code"));
                if (extras.getString("cat_page_code") != null) {
                    categoryPageCode = extras.getString("cat_page_code");
                    if (!(categoryPageCode==null || categoryPageCode.equals(""))) {
                        try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
                            CategoryDao categoryDao = new CategoryDao(databaseHelper);
                            // Resolve display name for the current category code.
                            Category category = categoryDao.getCategory(categoryPageCode, global_location);
                            // An unknown category code leaves categoryName empty and keeps the
                            // default window title, but loadItems still queries by the code.
                            if (category != null) {
                                categoryName = category.getIvc_name();
                                this.setTitle(String.format("%s - %s - %s", pageTitle, title, categoryName));
                            }
                        }
                    }
                }
                if (extras.getString("cat_index_str") != null) {
                    categoryIndexStr = extras.getString("cat_index_str");
                }
            } else if (title.equals("NewItemsOnly")) {
                categoryName = "New Products";
                this.setTitle(String.format("%s - %s - %s", pageTitle, title, categoryName));
            } else if (title.equals("ItemByDesc1") || title.equals("ItemByCode")) {
                if (extras.getString("iv_desc1") != null) {
                    iv_desc1 = extras.getString("iv_desc1");
                    if (!(iv_desc1 == null || iv_desc1.equals(""))) {
                        this.setTitle(String.format("%s - %s - %s", pageTitle, title, iv_desc1));
                    }
                }
            }
        }

        // Load the first page once Activity and state flags are ready.
        bringData(btnSearch);

    }

    /**
     * Derives column count, font size and block sizes from the picture style. Style 0 is a
     * one-column list with no picture, a part-code column a quarter wide and a description column
     * three quarters wide. Styles 1 to 3 are square-picture grids with one more column on wide
     * screens. A style outside 0 to 3 keeps the colCount and font from the previous call.
     */
    private void setCatalogStyle() {
        int horizontal_margin = (int) this.getResources().getDimension(R.dimen.activity_horizontal_margin);
        boolean is_wide_screen = ScreenUtils.isWideScreen(this);
        // Compute usable screen width for responsive item grids.
        screenWidth = ScreenUtils.screenWidth(this) - horizontal_margin * 2;
        Log.i(TAG, "setCatalogStyle() screenWidth: " + ScreenUtils.screenWidth(this));
        switch(global_pic_style) {
            case 0:
                colCount = 1;
                catalogTextPixelSize = getResources().getDimension(R.dimen.catalog_font_sp_3col);
                break;
            case 1:
                colCount = is_wide_screen ? 4 : 3;
                catalogTextPixelSize = getResources().getDimension(R.dimen.catalog_font_sp_3col);
                break;
            case 2:
                colCount = is_wide_screen ? 6 : 5;
                catalogTextPixelSize = getResources().getDimension(R.dimen.catalog_font_sp_5col);
                break;
            case 3:
                colCount = is_wide_screen ? 8 : 7;
                catalogTextPixelSize = getResources().getDimension(R.dimen.catalog_font_sp_7col);
                break;
        }

        // Worked example: a 1040 px usable width in style 1 on a narrow screen gives 3 columns and
        // (1040 − 10 × 4) / 3 = 333 px per block, with integer division dropping the remainder.
        picWidth = (screenWidth - colMargin * (colCount + 1)) / colCount;
        if (global_pic_style==0) {
            // With no picture, picHeight 0 makes each row just the text height, three times the
            // font size, so about three lines fit.
            picHeight = 0;
            txt2Height = txt1Height = (int)catalogTextPixelSize * 3;
            txt2Width = screenWidth * 3 / 4;
            txt1Width = screenWidth / 4;
        } else {
            // In grid mode the description block is one block-width tall and sits under a square
            // picture, so each grid row is two block heights plus rowMargin.
            picHeight = picWidth;
            txt1Height = picWidth;
            txt2Height = 0;
            txt1Width = picWidth;
            txt2Width = 0;
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"onResume() ");
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate((R.menu.new_cat_page), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Sync menu checkbox states with the current app settings.
        menu.findItem(R.id.miAuto).setChecked(global_is_auto_save_mode);
        menu.findItem(R.id.miDiscontinued).setChecked(global_discontinued);
        menu.findItem(R.id.miIsSoundActive).setChecked(SoundUtils.is_sound_active);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar actions and toggle the matching settings.
        switch (item.getItemId()) {
            case R.id.miAuto:
                // The toggles only flip the shared flags; the current page is not reloaded here.
                global_is_auto_save_mode = !global_is_auto_save_mode;
                break;
            case R.id.miDiscontinued:
                global_discontinued = !global_discontinued;
                break;
            case R.id.miIsSoundActive:
                SoundUtils.is_sound_active = !SoundUtils.is_sound_active;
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

    private void showProgress() {
        runOnUiThread(() -> progressOverlay.setVisibility(View.VISIBLE));
    }

    private void hideProgress() {
        runOnUiThread(() -> progressOverlay.setVisibility(View.GONE));
    }

    /**
     * Sort dialog. The current choice is preselected, and only OK commits it and reloads the list.
     */
    public void setItemOrder() {
        final String[] options = getResources().getStringArray(R.array.strings_item_order);
        final int current = global_item_order;
        itemOrder = current;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_item_order))
                .setCancelable(true)
                .setSingleChoiceItems(options, current, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int alertDialogIndex) {
                        // Records the tap only; the dialog stays open until OK or Cancel.
                        itemOrder=alertDialogIndex;
                    }
                })
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int alertDialogIndex)
                    {
                        // The user has hit ok, so close the dialog
                        dialog.cancel();
                        // Map the selected sort option to a DAO-friendly ORDER BY expression.
                        global_item_order = itemOrder;
                        // Same mapping as resolveItemOrder, which bringData runs again anyway, so
                        // the global value is what counts.
                        switch (global_item_order) {
                            case 0 :
                                itemOrderBy = AppDatabaseHelper.ITEM_ORDER_BY_0;
                                break;
                            case 1 :
                                itemOrderBy = AppDatabaseHelper.ITEM_ORDER_BY_1;
                                break;
                            case 2 :
                                itemOrderBy = AppDatabaseHelper.ITEM_ORDER_BY_2;
                                break;
                        }
                        // currOffset is not reset, so the same page position is shown under the
                        // new sort order.
                        bringData(btnSearch);
                    }
                })
                .setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int alertDialogIndex)
                    {
                        // The user has hit Cancel, do nothing
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picture-style dialog. Like the sort dialog, the choice is staged in picStyle and applied
     * only on OK.
     */
    public void setPicStyle() {
        final String[] options = getResources().getStringArray(R.array.strings_pic_style);
        final int current = global_pic_style;
        picStyle = current;
        Log.i(TAG, "setPicStyle() global_picstyle: " + current);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_pic_style))
                .setCancelable(true)
                .setSingleChoiceItems(options, current, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int alertDialogIndex) {
                        picStyle=alertDialogIndex;
                    }
                })
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int alertDialogIndex)
                    {
                        // The user has hit ok, so change the global variable
                        dialog.cancel();
                        global_pic_style = picStyle;

                        // Recomputes the sizes before the reload. currOffset stays the same, so
                        // the page keeps its position even though the number of items per screen
                        // row changes.
                        setCatalogStyle();
                        // Rebuild the page after layout settings are updated.
                        bringData(btnSearch);
                    }
                })
                .setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int alertDialogIndex)
                    {
                        // The user has hit Cancel, do nothing
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handle results returned from the order-detail child activity.
        super.onActivityResult(requestCode, resultCode, intent);

        // Both order-detail request codes land here. The order header's total is refreshed from
        // the sum of its lines only on RESULT_OK, but the footer total is re-read in every case.
        if (requestCode == REQUEST_ORDERDETAIL_UPD || requestCode == REQUEST_ORDERDETAIL_ADD) {

            try (AppDatabaseHelper orderManager = new AppDatabaseHelper(this)) {
                OrderDao orderDao = new OrderDao(orderManager);
                OrderDetailDao orderDetailDao = new OrderDetailDao(orderManager);
                if (resultCode == Activity.RESULT_OK) {
                    // The total is the sum of the extended prices of all lines in the order,
                    // written back onto the header so the two agree.
                    float total = orderDetailDao.sumOrd_extendprice(orderNo);
                    Order order = orderDao.getOrder(orderNo);
                    if (order != null) {
                        order.setOrh_totalamount(total);
                        Log.i(TAG, "onActivityResult() orderNo: " + orderNo + " total: " + order.getOrh_totalamount());
                        orderDao.updateOrder(order);
                    } else {
                        Log.i(TAG, "onActivityResult() orderNo: " + orderNo);
                    }
                }
                // Read again after any possible update, so the footer shows what is stored in the
                // database.
                orderTotal = orderDetailDao.sumOrd_extendprice(orderNo);

                // This replaces the whole footer, so the timing and page information stay hidden
                // until the next render.
                tvRemark.setText("order#: " + orderNo + ", total: " + String.format("$%.2f", orderTotal));
            }
        }
    }

    /**
     * Hands the last tapped part code back to the caller and closes; if nothing was tapped, the
     * result is an empty string.
     */
    public void returnResult(View v) {
        Log.i(TAG,"returnResult() ");
        Intent i = new Intent();
        i.putExtra("result", formResult);
        setResult(RESULT_OK, i);
        finish();
    }

    public void cancelResult(View v) {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * Does nothing when no item has been picked yet, so an empty code never reaches ItemActivity.
     */
    public void showItemActivity(View v) {
        if (!(iv_item == null || iv_item.equals(""))) {
            Intent intent = new Intent(NewCatPageActivity.this, ItemActivity.class);
            intent.putExtra("title", "ItemByCode");
            intent.putExtra("item_code", iv_item);
            intent.putExtra("cat_page_code", categoryPageCode);
            startActivityForResult(intent, REQUEST_NO_ITEM);
        }
    }

    /**
     * Looks up the lines that already hold this item in the current order. Exactly one match opens
     * that line for editing; zero matches, or more than one, open a form that adds a new line.
     */
    public void setOrderDetail(View v) {
        // 注文中の行詳細を開くか、重複時に既存の注文行へ遷移する。

        Log.i(TAG,"setOrderDetail()");

        try (AppDatabaseHelper orderManager = new AppDatabaseHelper(this)) {
            int size = 0;

            OrderDetailDao orderDetailDao = new OrderDetailDao(orderManager);
            OrderDao orderDao = new OrderDao(orderManager);
            OrderNoDao orderNoDao = new OrderNoDao(orderManager);

            List<OrderDetail> orderDetailList = orderDetailDao.getOrderDetails(orderNo, iv_item, OrderDetailDao.ORDERDETAIL_SEARCH_BY_ITEM, 0);
            if (!(orderDetailList == null)) {
                size = orderDetailList.size();
            }
            boolean duplicated = size == 1 ? true : false;
            Log.i(TAG, "setOrderDetail()");

            if (duplicated) {
                //if duplicated then go to modify the orderDetail

                // Reopen the existing order line for editing.
                Intent intent = new Intent(NewCatPageActivity.this, OrderDetailActivity.class);
                intent.putExtra("title", "duplicated");
                intent.putExtra("ord_no","" + orderNo);
                // Ids travel as strings; OrderDetailActivity receives both the order number and
                // the line id that way.
                intent.putExtra("ord_id","" +  orderDetailList.get(0).getOrd_id());
                intent.putExtra("cat_page_code", categoryPageCode);
                startActivityForResult(intent, REQUEST_ORDERDETAIL_UPD);
            } else {
                //if not duplicated then go to add the orderDetail

                // Open a new order-line form for the tapped item.
                Intent intent = new Intent(NewCatPageActivity.this, OrderDetailActivity.class);
                intent.putExtra("title", "add");
                intent.putExtra("ord_no","" +  orderNo);
                intent.putExtra("ord_item", iv_item);
                intent.putExtra("cat_page_code", categoryPageCode);
                startActivityForResult(intent, REQUEST_ORDERDETAIL_ADD);
            }
        }
    }

    /**
     * Steps back one page, for example from offset 40 to 20 at 20 per page. At offset 0 it only
     * shows a toast and does not reload.
     */
    public void bringPrevPage(View v) {
        currDir = -1;
        if (currOffset > 0) {
            currOffset = currOffset - AppState.global_record_limit_per_page;
            bringData(v);
        } else {
            currOffset=0;
            Toast.makeText(this, "First Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Advances only while items remain past the next page boundary. With 95 items at 20 per page,
     * offsets 0, 20, 40 and 60 advance; at 80 the test 80 < 75 fails and the last-page branch
     * runs. A null list, before the first load finishes, is ignored.
     */
    public void bringNextPage(View v) {
        currDir = 1;
        if (itemList == null) {
            return;
        }
        if (currOffset < itemList.size() - AppState.global_record_limit_per_page) {
            currOffset = currOffset + AppState.global_record_limit_per_page;
            bringData(v);
        } else {
            // Snaps currOffset to the start of the last page without reloading, so the visible
            // page and the offset stay in step.
            currOffset = ((itemList.size() - 1) / AppState.global_record_limit_per_page * AppState.global_record_limit_per_page);
            Toast.makeText(this, "Last Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Jumps to offset 0 and reloads, unless the first page is already showing.
     */
    public void bringFirstPage(View v) {
        currDir = -1;
        if (currOffset == 0) {
            Toast.makeText(this, "First Page", Toast.LENGTH_SHORT).show();
        } else {
            currOffset = 0;
            bringData(v);
        }
    }

    /**
     * A null list means no load has finished yet, so there is nothing to page through.
     */
    public void bringLastPage(View v) {
        currDir = 1;
        if (itemList == null) {
            return;
        }
        if (currOffset < itemList.size() - AppState.global_record_limit_per_page) {
            // Rounds down to the page boundary that holds the last item. Example: 95 items at 20 per
            // page gives offset 80, which is page 5 of 5; exactly 40 items give 20.
            currOffset = ((itemList.size() - 1) / AppState.global_record_limit_per_page * AppState.global_record_limit_per_page);
            bringData(v);
        } else {
            // Already on or past the last page: the offset is snapped to the same boundary and no
            // reload happens.
            currOffset = ((itemList.size() - 1) / AppState.global_record_limit_per_page * AppState.global_record_limit_per_page);
            Toast.makeText(this, "Last Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads and redraws the current page; the view argument is ignored. The container is swapped
     * and the overlay shown on the UI thread first, and the query runs on the executor. If the
     * load throws, the error is logged and renderItems still runs with whatever itemList held
     * before, or shows "Data not found" if it is null.
     */
    public void bringData(View v) {
        prevTime = System.currentTimeMillis();
        prepareContainer();
        showProgress();
        executor.execute(() -> {
            try {
                // 重い処理はすべてバックグラウンドで実行し、完了後に UI を再構築する。
                resolveItemOrder();
                loadItems();
                // Publishes the full list to shared state and resets the shared selection to the
                // first item, so the selection from before the reload does not carry over.
                global_item_list = itemList;
                global_item_index = 0;
            } catch (Exception e) {
                Log.e(TAG, "bringData() background error", e);
            }
            // renderItems creates views, so it must run on the UI thread; hideProgress comes after
            // it so the overlay stays up while blocks are built.
            runOnUiThread(() -> {
                renderItems();
                hideProgress();
            });
        });
    }

    /**
     * Builds a fresh FrameLayout for each render. The old one is emptied and removed first,
     * because a ScrollView holds a single direct child.
     */
    private void prepareContainer() {
        if (frameLayout1 != null) {
            frameLayout1.removeAllViews();
        }
        sv.removeAllViews();

        frameLayout1 = new FrameLayout(this);
        ViewGroup.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout1.setLayoutParams(frameParams);
        sv.addView(frameLayout1);
    }

    /**
     * Values other than 0 to 2 keep the previous itemOrderBy.
     */
    private void resolveItemOrder() {
        // Resolve which ORDER BY expression should be used by the DAO query.
        switch (global_item_order) {
            case 0:
                itemOrderBy = AppDatabaseHelper.ITEM_ORDER_BY_0;
                break;
            case 1:
                itemOrderBy = AppDatabaseHelper.ITEM_ORDER_BY_1;
                break;
            case 2:
                itemOrderBy = AppDatabaseHelper.ITEM_ORDER_BY_2;
                break;
        }
    }

    /**
     * Only the ByCatalog mode uses the chosen sort; the part-code and description searches use
     * fixed sort columns, and new items use the DAO's own query. If no branch matches, for example
     * an empty search key, itemList keeps its previous value, which on the first load is null.
     */
    private void loadItems() {
        // Fetch items from SQLite based on the selected page mode.
        try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
            ItemDao itemDao = new ItemDao(databaseHelper);
            if ("ByCatalog".equals(title) && !categoryPageCode.isEmpty()) {
                itemList = itemDao.getItems(categoryPageCode, global_location, ItemDao.ITEM_SEARCH_BY_CAT, itemOrderBy);
            } else if ("ItemByCode".equals(title) && !iv_desc1.isEmpty()) {
                itemList = itemDao.getItems(iv_desc1, global_location, ItemDao.ITEM_SEARCH_BY_CODE, "iv_item");
            } else if ("ItemByDesc1".equals(title) && !iv_desc1.isEmpty()) {
                itemList = itemDao.getItems(iv_desc1, global_location, ItemDao.ITEM_SEARCH_BY_DESC, "iv_desc1");
            } else if ("NewItemsOnly".equals(title)) {
                itemList = itemDao.getNewItems();
            }
        }
    }

    /**
     * Blocks are placed absolutely inside the FrameLayout with left and top margins, so col and
     * row are pixel offsets, not grid indexes.
     */
    private void renderItems() {
        // Rebuild the visible catalog block for the current page.
        int col = colMargin;
        int row = 0;

        // Recomputed here because the picture style may have changed since the last render.
        setCatalogStyle();

        if (itemList == null) {
            tvRemark.setText("Data not found.");
            return;
        } else {
            int index = currOffset;
            // Draws at most one page: the items from currOffset up to the page limit or the end of
            // the list, whichever comes first.
            while (index < currOffset + AppState.global_record_limit_per_page && index < itemList.size()) {
                if (AppState.global_pic_style>0) {
                    // The image is added before the tag, and a FrameLayout draws later children on
                    // top, so the tag text sits over the picture's top-left corner.
                    addImageBlock(index, col, row);
                    addTagBlock(index, col, row);
                }

                addDescriptionBlock(index, col, row);

                if (AppState.global_pic_style==0) {
                    addPriceBlock(index, col, row);
                }

                // Wrap to the next row once the last column has been placed.
                if (col > screenWidth - picWidth * 2 ) {
                    col = colMargin;
                    // Advances by one full block height (picture plus text) and the row gap; in
                    // list mode picHeight is 0.
                    row = row + picHeight + txt1Height + rowMargin;
                } else {
                    col = col + picWidth + colMargin;
                }
                index = index + 1;
            }
        }

        // Only reached with a non-null itemList, which updateFooter needs for its counts.
        updateFooter();
    }

    /**
     * Overlay showing the item's user1 field in bold blue. The "user1" tag keeps the highlight
     * loop from recolouring it, and it has no click listeners.
     */
    private void addTagBlock(int pos, int col, int row) {
        TextView textView1 = new TextView(this);

        textView1.setId(pos);
        String str1 = StringUtils.safe(itemList.get(pos).getIv_user1());

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = col;
        params1.topMargin = row;
        textView1.setText(str1);
        textView1.setTypeface(null, Typeface.BOLD);
        textView1.setTextColor(Color.BLUE);
        textView1.setTag("user1");
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, catalogTextPixelSize);
        textView1.setLayoutParams(params1);
        textView1.setBackgroundColor(catalogBgColor);
        frameLayout1.addView(textView1);
    }

    /**
     * Picture block for the grid styles. The bitmap is decoded here, on the UI thread, while the
     * page is being built.
     */
    private void addImageBlock(int pos, int col, int row) {
        // Show image preview.
        ImageView imageView = new ImageView(this);
        imageView.setId(pos);
        Bitmap scaledBitmap = loadScaledBitmap(itemList.get(pos));
        if (scaledBitmap != null) {
            imageView.setImageBitmap(scaledBitmap);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = col;
        params.topMargin = row;
        imageView.setLayoutParams(params);
        imageView.setClickable(true);
        imageView.setOnClickListener(myOnClickListener);
        imageView.setOnLongClickListener(myOnLongClickListener);
        imageView.setBackgroundColor(catalogBgColor);
        frameLayout1.addView(imageView);
    }

    /**
     * In grid mode the text sits under the picture and shows part code, description and the
     * optional second description. In list mode it shows only the bold part code in the left
     * column.
     */
    private void addDescriptionBlock(int pos, int col, int row) {
        TextView textView1;
        String str1;
        FrameLayout.LayoutParams params1;

        textView1 = new TextView(this);
        textView1.setId(pos);
        Item item = itemList.get(pos);

        if (AppState.global_pic_style>0) {
            String partcode = StringUtils.safe(item.getIv_item());
            String desc1 = StringUtils.safe(item.getIv_desc1());
            String desc2 = StringUtils.safe(item.getIv_desc2());
            if (!desc2.equals("")) {
                // A second description gets a dash prefix and its own line; when it is empty
                // nothing is added.
                desc2 = " - " + desc2 + "\n";
            }

            // Category pages strip the category prefix from the description.
            if (categoryIndexStr.isEmpty()) {
                str1 = partcode + "\n" + desc1 + "\n" + desc2;
            } else {
                // Pattern.quote makes the prefix match literally, and replaceFirst removes its
                // first occurrence followed by a space. For example, prefix "A1" turns "A1 Red
                // cup" into "Red cup".
                str1 = partcode + "\n" + desc1.replaceFirst(java.util.regex.Pattern.quote(categoryIndexStr) + " ", "") + "\n" + desc2;
            }
            // Trimming drops the trailing newline left when there is no second description.
            str1 = str1.trim();
        } else {
            textView1.setTypeface(null, Typeface.BOLD);
            str1 = StringUtils.safe(item.getIv_item());
            textView1.setMinLines(4);
        }
        textView1.setText(str1);

        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, catalogTextPixelSize);
        textView1.setHeight(txt1Height);
        textView1.setWidth(txt1Width);
        params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = col;
        params1.topMargin = row + picHeight;

        textView1.setLayoutParams(params1);
        textView1.setBackgroundColor(catalogBgColor);
        textView1.setClickable(true);
        textView1.setOnClickListener(myOnClickListener);
        textView1.setOnLongClickListener(myOnLongClickListener);
        frameLayout1.addView(textView1);
    }

    /**
     * List-mode text beside the part code: description, second description, the price for the
     * current price code, then the user1 field.
     */
    private void addPriceBlock(int pos, int col, int row) {
        FrameLayout.LayoutParams params2;
        String str2;
        TextView textView2;

        textView2 = new TextView(this);
        textView2.setId(pos);
        Item item = itemList.get(pos);

        int price_code = 0;
        // A price code that is not a number, including null, throws NumberFormatException, so it
        // falls back to 0 and the list price. Codes 1 to 10 pick the matching price column, and
        // any other number also gets the list price.
        try {
            price_code = Integer.parseInt(global_price_code);
        } catch (NumberFormatException e) {
            price_code = 0;
        }
        double price;
        switch (price_code) {
            case 1: price = item.getIv_price1(); break;
            case 2: price = item.getIv_price2(); break;
            case 3: price = item.getIv_price3(); break;
            case 4: price = item.getIv_price4(); break;
            case 5: price = item.getIv_price5(); break;
            case 6: price = item.getIv_price6(); break;
            case 7: price = item.getIv_price7(); break;
            case 8: price = item.getIv_price8(); break;
            case 9: price = item.getIv_price9(); break;
            case 10: price = item.getIv_price10(); break;
            default: price = item.getIv_listprice(); break;
        }

        if (categoryIndexStr.isEmpty()) {
            // desc2 is followed directly by the formatted price, with no separator between them.
            str2 = StringUtils.safe(item.getIv_desc1()).trim() + " " + StringUtils.safe(item.getIv_desc2()) + StringUtils.formatCurrency(price);
        } else {
            //商品カタログ分類はDesc１の最初に付いている
            str2 = StringUtils.safe(item.getIv_desc1()).replaceFirst(java.util.regex.Pattern.quote(categoryIndexStr) + " ", "").trim() + " " + StringUtils.safe(item.getIv_desc2()) + StringUtils.formatCurrency(price);
        }
        str2 = str2 + " " + StringUtils.safe(item.getIv_user1());
        str2 = str2.trim();
        textView2.setText(str2);

        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, catalogTextPixelSize);
        textView2.setHeight(txt2Height);
        textView2.setWidth(txt2Width);
        textView2.setMinLines(4);
        params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed to the right of the part-code column, at the same top edge as it.
        params2.leftMargin = col+txt1Width;
        params2.topMargin = row;
        textView2.setLayoutParams(params2);
        textView2.setBackgroundColor(catalogBgColor);

        textView2.setClickable(true);
        textView2.setOnClickListener(myOnClickListener);
        textView2.setOnLongClickListener(myOnLongClickListener);
        frameLayout1.addView(textView2);
    }

    /**
     * Decodes the item's picture in two passes: bounds only first, then the full image, which is
     * scaled to fit a square of picWidth while keeping its aspect ratio. Any missing item, missing
     * file, unreadable size, failed decode or exception returns the unscaled noimage resource.
     */
    private Bitmap loadScaledBitmap(Item item) {
        // Load the product image as a Bitmap.
        if (item == null || item.getIv_item() == null) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
        }

        try {
            // The file is looked up by the part code plus ".jpg" through MediaHelper, which
            // returns null when no match exists.
            String imagename = item.getIv_item() + ".jpg";
            Uri imageUri = MediaHelper.findUri(this, imagename, MediaHelper.MediaType.IMAGE);
            if (imageUri == null) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is reopened for the second pass because the bounds pass has already
            // consumed the first one.
            try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            }

            int orgWidth = options.outWidth;
            int orgHeight = options.outHeight;
            if (orgWidth <= 0 || orgHeight <= 0) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
            }

            double ratio = (double) orgHeight / (double) orgWidth;
            // Landscape 800×600 gives ratio 0.75, so the image becomes 333×249 at block width 333;
            // portrait 600×800 gives ratio 1.33 and becomes 249×333.
            int goalWidth = ratio < 1 ? picWidth : (int) ((double) picWidth / ratio);
            int goalHeight = ratio < 1 ? (int) ((double) picWidth * ratio) : picWidth;

            Bitmap originalBitmap;
            try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                originalBitmap = BitmapFactory.decodeStream(inputStream);
            }

            if (originalBitmap == null) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
            }

            return Bitmap.createScaledBitmap(originalBitmap, goalWidth, goalHeight, true);
        } catch (Exception e) {
            Log.e(TAG, "Bitmap load error", e);
            return BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
        }
    }

    /**
     * The order total is re-read from the database each time. Page count example: 95 items at 20
     * per page on offset 80 shows "page: 5/5"; an empty list shows "page: 1/0".
     */
    private void updateFooter() {
        try (AppDatabaseHelper orderManager = new AppDatabaseHelper(this)) {
            OrderDetailDao orderDetailDao = new OrderDetailDao(orderManager);
            orderTotal = orderDetailDao.sumOrd_extendprice(orderNo);
        }

        duration = System.currentTimeMillis() - prevTime;
        tvRemark.setText(
                String.format("%.1fs", duration / 1000.0f)
                        + ", rec: " + itemList.size()
                        + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) itemList.size() / (double) AppState.global_record_limit_per_page)
                        + ", order#: " + orderNo
                        + ", total: " + String.format("$%.2f", orderTotal)
        );
    }

    /**
     * The decoded text comes back through cameraLauncher, whose callback fills the search box and
     * runs searchItem.
     */
    public void cameraScan(View view) {
        Intent intent = new Intent(NewCatPageActivity.this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "SCAN_MODE");
        cameraLauncher.launch(intent);
    }

    /**
     * Searches without changing the grid: the local itemList hides the field, so the displayed
     * page stays as it is. One match goes to the order-line editor, several matches ask whether to
     * hand the text back to the caller, and none shows a toast.
     */
    public void searchItem(View view) {
        try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
            int row_cnt=0;

            // Show which scanned value is currently being processed.
            tvRemark.setText("Last scanned: " + etSearch.getText().toString());

            Log.i(TAG, (lastCamera) ? "lastCamera" : "other");

            OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
            OrderDao orderDao = new OrderDao(databaseHelper);
            OrderNoDao orderNoDao = new OrderNoDao(databaseHelper);

            ItemDao itemDao = new ItemDao(databaseHelper);
            List<Item> itemList;

            // Prefer part-code matching for barcode scans and description matching for manual text search.
            if (lastCamera) {
                // カメラ読み取り時は型式名照合を使う。
                itemList = itemDao.getItems(etSearch.getText().toString(), global_location, ItemDao.ITEM_SEARCH_BY_CODE, "iv_item");
                // Reset right away so only the scan that set it gets part-code matching.
                lastCamera = false;
            } else {
                // Only typed searches are remembered in lastDesc.
                lastDesc = etSearch.getText().toString();
                itemList = itemDao.getItems(etSearch.getText().toString(), global_location, ItemDao.ITEM_SEARCH_BY_DESC, "iv_desc1");
            }

            if (!(itemList == null)) {
                row_cnt = itemList.size();
            }

            // Single exact match goes straight to order-line handling; multiple matches require user confirmation.
            if (row_cnt == 1) {
                List<OrderDetail> orderDetailList = orderDetailDao.getOrderDetails(orderNo, itemList.get(0).getIv_item(), OrderDetailDao.ORDERDETAIL_SEARCH_BY_ITEM, 0);
                // Exactly one existing line for the item means it is opened for editing; otherwise
                // a new line is added. Unlike setOrderDetail, no category code is passed on.
                boolean duplicated = (orderDetailList != null && orderDetailList.size() == 1) ? true : false;
                if (duplicated) {
                    int orderId = orderDetailList.get(0).getOrd_id();
                    Intent intent = new Intent(NewCatPageActivity.this, OrderDetailActivity.class);
                    intent.putExtra("title", "duplicated");
                    intent.putExtra("ord_no", "" + orderNo);
                    intent.putExtra("ord_id", "" + orderId);
                    startActivityForResult(intent, REQUEST_ORDERDETAIL_UPD);

                } else {
                    //set the selected item to the detail
                    Intent intent = new Intent(NewCatPageActivity.this, OrderDetailActivity.class);
                    intent.putExtra("title", "add");
                    intent.putExtra("ord_no", "" + orderNo);
                    intent.putExtra("ord_item", itemList.get(0).getIv_item());
                    startActivityForResult(intent, REQUEST_ORDERDETAIL_ADD);
                }
            } else if (row_cnt > 1) {
                // Yes returns the typed text to the calling screen under "result" and closes this
                // one; No just closes the dialog. val is captured now because the box is cleared
                // below before the user answers.
                SoundUtils.ringtone(this);
                final String val = etSearch.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.string_confirm));
                builder.setMessage("More than one item found: " + etSearch.getText().toString() + ". New search result wanted?")
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int alertDialogIndex) {
                                // The user has hit yes, so close the dialog
                                dialog.cancel();
                                Intent i = new Intent();
                                i.putExtra("result", val);
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int alertDialogIndex) {
                                // The user has hit no, so just close the dialog
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (row_cnt == 0) {
                SoundUtils.ringtone(this);
                Toast toast = Toast.makeText(getApplicationContext(), "Item not found: " + etSearch.getText().toString(), Toast.LENGTH_LONG);
                toast.show();
            }

            // Cleared after every search, whatever the outcome, so the next scan or typed entry
            // starts empty.
            etSearch.setText("");
        }
    }

}
