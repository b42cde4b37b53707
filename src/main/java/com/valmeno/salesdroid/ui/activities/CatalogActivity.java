/*
 * Screen for browsing a catalog while building an order. A list of sections fills a table of
 * categories for the selected section, and an A–Z strip scrolls that table to the first name at or
 * after a letter. Category loading runs on a single background thread and is drawn back on the UI
 * thread, while every other database read here runs on the UI thread. A search box, filled by
 * typing, by a barcode scan or by a result from NewCatPageActivity, resolves to one item and opens
 * OrderDetailActivity, or opens a result list when several items match. The shared fields
 * selectedSectionCode, lastCamera and orderNo carry state between these handlers and the results
 * of launched activities.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valmeno.salesdroid.data.local.dao.SectionDao;
import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.local.entity.Section;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.device.ScreenUtils;
import com.valmeno.salesdroid.utils.media.SoundUtils;
import com.valmeno.salesdroid.utils.ui.KeyboardUtils;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatalogActivity extends AppCompatActivity {


    private final String TAG = "CatalogActivity";
    /**
     * These request codes tell onActivityResult which launched screen is returning;
     * REQUEST_CODE_CATEGORY has no branch of its own, so for it only the remark refresh and
     * keyboard hide run.
     */
    private static final int REQUEST_CODE_CATEGORY = 15;
    /**
     * The section at this position in the loaded list supplies the initial selectedSectionCode, so
     * the first section's categories are shown on open.
     */
    private static final int INDEX_OF_CODE = 0;

    private static final int REQUEST_ORDERDETAIL_UPD = 10;
    private static final int REQUEST_CAMERA = 19;
    private static final int REQUEST_ORDERDETAIL_ADD = 20;
    private static final int REQUEST_NEWCATPAGE = 31;

    /**
     * Shows either the order summary from showRemark or the last searched text set by searchItem,
     * whichever was written most recently.
     */
    public TextView tvRemark;
    private ExecutorService executor;
    private View progressOverlay;


    private Button btnSearch;
    private EditText etSearch;

    /**
     * Loaded once in onCreate; its order matches sectionList and the adapter, so a list position
     * indexes straight into it.
     */
    public List<Section> sections;
    private ArrayList<String> sectionList;
    private String formResult;
    private LinearLayout linearLayout1;
    private TableLayout dataGrid1;
    private ScrollView scrollView1;

    private ListView secListView;
    private ArrayAdapter<String> secListAdapter;

    private List<Category> list = null;
    /**
     * Starts as a section code, but a tap on a category row overwrites it with that category's
     * code. After that, the show*Activity methods look it up as a category code. An empty value
     * makes them do nothing.
     */
    private String selectedSectionCode = "";
    private String title = "";
    private String lastDesc="";
    /**
     * A value of 0 means no order is attached: showRemark then writes nothing, and the value is
     * still forwarded as "0" to launched screens.
     */
    private int orderNo=0;

    /**
     * Chooses whether searchItem matches by item code (true) or by description (false). It also
     * makes a successful order-line result reopen the scanner, giving a scan-add-scan loop.
     */
    private boolean lastCamera=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        this.progressOverlay = findViewById(R.id.progressOverlay);
        // A single thread runs category loads one at a time in the order they were queued, so a
        // later section tap is always drawn after earlier ones.
        this.executor = Executors.newSingleThreadExecutor();

        // TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        sectionList = new ArrayList<>();
        // try-with-resources closes the helper as soon as the sections are read; the read itself
        // happens on the UI thread.
        try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this);) {
            SectionDao sectionDao = new SectionDao(databaseHelper);
            sections = sectionDao.getSections(AppState.global_location);
        }

        // With an empty section list, selectedSectionCode stays "" and the first showData call
        // asks for categories of an empty code.
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            sectionList.add(section.getIvs_shortname());
            if (i == INDEX_OF_CODE) selectedSectionCode = section.getIvs_code();
        }
        secListAdapter = new ArrayAdapter<>(this, R.layout.simplerow, sectionList);
        secListView = findViewById(R.id.SectionListView);
        secListView.setAdapter(secListAdapter);
        secListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into sections because the adapter was built from
                // sectionList in the same order.
                Section section = sections.get(position);
                selectedSectionCode = section.getIvs_code();
                showData();
            }
        });

        tvRemark = findViewById(R.id.tvRemark);
        this.linearLayout1 = findViewById(R.id.LinearLayoutIndex);
        this.dataGrid1 =  findViewById(R.id.dataGrid);
        this.scrollView1 =findViewById(R.id.scrollView1);
        btnSearch = findViewById(R.id.bSearch);
        etSearch = findViewById(R.id.etSearch);
        // Pressing Enter in the search box runs whatever click handler btnSearch has; returning
        // true consumes the key so it is not also inserted as text.
        etSearch.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    btnSearch.performClick();
                    return true;
                }
                return false;
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A value of "0" gives 0, and any other value is parsed, so "125" gives 125; a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            if (extras.getString("ord_no")!=null) {
                if (extras.getString("ord_no").equals("0")) {
                    orderNo=0;
                } else {
                    orderNo = Integer.valueOf(extras.getString("ord_no"));
                }
            }
            if (extras.getString("title") != null) {
                title= extras.getString("title");
            }
        }
        // For example, a title extra of "ByX" gives "Catalog Index - ByX"; without the extra the
        // title ends in "- ".
        setTitle(String.format("%s - %s", "Catalog Index", title));
        this.linearLayout1.removeAllViews();
        this.linearLayout1.setBackgroundColor(Color.GRAY);
        // (char)(65+i) produces 'A' through 'Z' for i from 0 to 25. When isWideScreen is true, odd
        // indices are skipped, leaving 13 letters: A, C, E through Y.
        for (int i=0;i<26;i++){
            // Skip Letters based on the Screen-size
            if (ScreenUtils.isWideScreen(this) && (i%2==1)) {

            } else {
                TextView tv = new TextView(this);
                // Each letter view's id is its index 0–25, which stays clear of the resource ids
                // used by clickSignButton.
                tv.setId(i);
                tv.setText("" + String.valueOf((char) (65+i)));
                tv.setBackgroundColor(Color.GRAY);
                tv.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.05f);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(3, 3, 3, 3);
                tv.setClickable(true);
                tv.setLayoutParams(lp);
                tv.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tv = (TextView) view;
                        // The handler walks the rows top to bottom and scrolls to the first one
                        // whose name compares at or after the letter. With letter "C" and rows
                        // "Apples", "Beans", "Cab", it stops at "Cab". If no row qualifies,
                        // nothing scrolls. String.compareTo is case-sensitive, so a name starting
                        // with a lowercase letter counts as after every capital.
                        for (int i=0;i<dataGrid1.getChildCount();i++) {
                            TableRow row = (TableRow) dataGrid1.getChildAt(i);
                            // Child 0 is the name view, because showData adds nameView before the
                            // logo view in every row.
                            TextView tv2 = (TextView) row.getChildAt(0);  //ivc_name
                            String letter = tv.getText().toString();
                            if (tv2.getText().toString().compareTo(letter)>=0){
                              scrollView1.scrollTo(0,row.getTop());
                              break;
                            }
                        }
                    }
                });
                this.linearLayout1.addView(tv);
            }
        }
        showRemark();
        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned string becomes the new search text and is searched right away, using
        // whatever mode lastCamera is currently in.
        if (requestCode == REQUEST_NEWCATPAGE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                etSearch.setText(result);
                searchItem(etSearch);
            }
        }else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // A scan result makes searchItem match on item code instead of description. A
                // cancelled scan or order line clears the flag.
                lastCamera=true;
                String result = data.getStringExtra("SCAN_RESULT");
                etSearch.setText(result);
                searchItem(etSearch);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Handle cancel
                lastCamera=false;
            }
        }else if (requestCode == REQUEST_ORDERDETAIL_ADD || requestCode == REQUEST_ORDERDETAIL_UPD) {
            if (resultCode == Activity.RESULT_OK) {
                // After an order line is saved from a scan, the scanner reopens for the next item;
                // a cancelled line ends the loop by clearing lastCamera.
                if (lastCamera) cameraScan(etSearch);
            } else {
                lastCamera=false;
            }
        }
        // This runs for every returning request, so the order total and line count reflect any
        // lines just added or changed.
        showRemark();
        KeyboardUtils.hideKeyboard(this, etSearch);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running load and discards queued ones, so their UI updates are
        // never posted after the activity is gone.
        if (executor != null) executor.shutdownNow();
    }

    private void showProgress() {
        // Posting through runOnUiThread lets the background task call this; both paths of showData
        // end with hideProgress.
        runOnUiThread(() -> progressOverlay.setVisibility(View.VISIBLE));
    }

    private void hideProgress() {
        runOnUiThread(() -> progressOverlay.setVisibility(View.GONE));
    }

    /**
     * Writes a line like "Order #: 42, <formatted subtotal>, 3 lines". It does nothing when
     * orderNo is 0 or the order is not found, leaving the previous remark in place.
     */
    private void showRemark() {
        if (orderNo > 0) {
            try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this);) {
                OrderDao orderDao = new OrderDao(databaseHelper);
                OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
                Order order = orderDao.getOrder(orderNo);
                if (order != null) {
                    float subtotal = order.getOrh_totalamount();
                    // Sum the detail lines instead of using the stored order total
                    subtotal = orderDetailDao.sumOrd_extendprice(orderNo);
                    int totalCount = orderDetailDao.countOrderDetails(orderNo);
                    tvRemark.setText("Order #: " + orderNo + ", " +
                            StringUtils.formatCurrency(subtotal) + ", " + totalCount + " lines");
                }
            }
        }
    }
    //------------------------
    public void showData() {
        // Queues a category load for the current section code on the executor, then rebuilds the
        // grid on the UI thread. The grid is cleared even when the result is empty, so a section
        // with no categories shows an empty table.
        showProgress();
        // selectedSectionCode is read when the task is queued, not when it runs.
        final String sectionCode = selectedSectionCode;
        executor.execute(() -> {
            // Run in background
                List<Category> list = null;
                try(AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)){
                    CategoryDao categoryDao = new CategoryDao(databaseHelper);
                    list = categoryDao.getCategories(sectionCode, AppState.global_location, CategoryDao.CATEGORY_SEARCH_BY_SECTION);
                }
                Log.i(TAG, "showData() " + "category listing of " + sectionCode);
                // Show data in UI
                List<Category> finalList = list;
                runOnUiThread(() -> {
                   // UI
                    dataGrid1.removeAllViews();
                    if (finalList != null && !finalList.isEmpty()) {
                        for (Category category : finalList) {
                            TableRow row = new TableRow(this);

                            row.setPadding(5, 5, 5, 5);
                            row.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
                            // This converts 48dp to pixels and rounds to nearest; for example, at
                            // density 2.0 it gives (int)(96 + 0.5) = 96.
                            row.setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density + 0.5f)); // Ensure row height
                            row.setClickable(true);

                            // A tap highlights only this row, stores its category code and opens
                            // the category's page. A long press, below, does the same but first
                            // plays a sound and opens CategoryActivity instead.
                            row.setOnClickListener(v->{
                                    clearRowSelection();
                                    v.setBackgroundColor(Color.LTGRAY);
                                    selectedSectionCode=category.getIvc_code();
                                    showNewCatPageActivity(v);
                            });
                            row.setOnLongClickListener(v -> {
                                // Handle the long click action here
                                SoundUtils.ringtone(this);
                                clearRowSelection();
                                v.setBackgroundColor(Color.LTGRAY);
                                selectedSectionCode=category.getIvc_code();
                                showCategoryActivity(v);
                                return true; // Return true if the long click is consumed
                            });
                            // Name
                            TextView nameView = new TextView(this);
                            nameView.setTextSize(16);
                            nameView.setText(category.getIvc_name());
                            // The hint is shown only when the text is empty, so a category without
                            // a name displays its code.
                            nameView.setHint(category.getIvc_code());
                            nameView.setPadding(5, 5, 5, 5);
                            nameView.setMaxLines(2); // Allow up to 2 lines
                            // With a width of 0, the 0.8 and 0.2 weights split the row width 80/20
                            // between the name and the logo.
                            TableRow.LayoutParams nameParams = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT, 0.8f);
                            nameView.setLayoutParams(nameParams);
                            row.addView(nameView);
                            // Logo
                            TextView nameLogo = new TextView(this);
                            nameLogo.setTextSize(16);
                            nameLogo.setText(StringUtils.safe(category.getIvc_logo()));
                            nameLogo.setPadding(5, 5, 5, 5);
                            nameLogo.setMaxLines(2); // Allow up to 2 lines
                            TableRow.LayoutParams logoParams = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT, 0.2f);
                            nameLogo.setLayoutParams(logoParams);
                            row.addView(nameLogo);
                            dataGrid1.addView(row);
                        }
                        hideProgress();
                    } else {
                        hideProgress();
                    }
                });
        });
    }
    /**
     * Resets every row's background so that, after a tap, only the newly tapped row stays
     * highlighted.
     */
    private void clearRowSelection() {
        // code to loop through rows and remove background color
        for (int i = 0; i < dataGrid1.getChildCount(); i++) {
            View child = dataGrid1.getChildAt(i);
            child.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    //------------------------
    public void clickSignButton(View view) {
        String sign="";
        switch (view.getId()) {
            case R.id.bStar:
                sign="*";
                break;
            case R.id.bSlash:
                sign="/";
                break;
            case R.id.bPercent:
                sign="%";
                break;
            case R.id.bDash:
                sign="-";
                break;
        }
        int position = etSearch.getSelectionEnd(); //Current Cursor Position
        Editable editable = etSearch.getText();
        int last = editable.length();
        if (position >= 0 && position < last) {
            editable = editable.insert(position, sign);
            position = position + 1;
            Selection.setSelection(editable, position);
        } else {
            editable = editable.append(sign);
            Selection.setSelection(editable, etSearch.length());
        }
    }
    //------------------------
    public void returnResult(View view) {
        Intent data = new Intent();
        data.putExtra("result", formResult);
        setResult(Activity.RESULT_OK, data);
        // Send it back to the caller
        this.finish();
    }

    //------------------------
    //Category Activity
    private Category selectedCategory=null;
    public void showNewCatPageActivity(View view) {
        // This runs only after a category row has set a code. The lookup happens on the UI thread,
        // and a null result launches nothing.
        if (!selectedSectionCode.equals("")) {
        // read the category
            try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this);) {
                CategoryDao categoryDao = new CategoryDao(databaseHelper);
                selectedCategory = categoryDao.getCategory(selectedSectionCode, AppState.global_location);
            }
        Log.i(TAG, "showNewCatPageActivity() " + "selectedCategory: " + selectedCategory);
        if (selectedCategory !=null) {
            //Send over the ivc_code.
            //Based on the ivc_code get the ivc_indexstr
            Intent mainIntent = new Intent(this, NewCatPageActivity.class);
            mainIntent.putExtra("title", "ByCatalog");
            mainIntent.putExtra("cat_page_code", selectedCategory.getIvc_code());
            mainIntent.putExtra("cat_index_str", selectedCategory.getIvc_indexstr());
            // orderNo is sent as a string because this screen reads ord_no with getString, and
            // NewCatPageActivity receives it the same way.
            mainIntent.putExtra("ord_no","" + orderNo);
            startActivityForResult(mainIntent, REQUEST_NEWCATPAGE);
        }
        }
    }
    //------------------------
    public void showNew(View view) {
            Intent mainIntent = new Intent(this, NewCatPageActivity.class);
            mainIntent.putExtra("title", "NewItemsOnly");
            mainIntent.putExtra("ord_no","" + orderNo);
            startActivityForResult(mainIntent, REQUEST_NEWCATPAGE);
    }
    /**
     * Looks up the category by selectedSectionCode and opens CategoryActivity for its code. Its
     * result gets no special handling in onActivityResult.
     */
    public void showCategoryActivity(View view){
        if (!selectedSectionCode.equals("")) {
            try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this);) {
                CategoryDao categoryDao = new CategoryDao(databaseHelper);
                Category category = categoryDao.getCategory(selectedSectionCode, AppState.global_location);
                if (category != null) {
                    //Send over the ivc_code.
                    Intent mainIntent = new Intent(this, CategoryActivity.class);
                    mainIntent.putExtra("title", "CategoryByCode");
                    mainIntent.putExtra("ivc_code", category.getIvc_code());
                    startActivityForResult(mainIntent, REQUEST_CODE_CATEGORY);
                }
            }
        }
    }
    //------------------------
    public void cameraScan(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "SCAN_MODE");
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    // Search item by code (camera) or by description
    public void searchItem(View view){
        Intent mainIntent;
        try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this);) {
            ItemDao itemDao= new ItemDao(databaseHelper);
            tvRemark.setText("Last scanned: " + etSearch.getText().toString());
            List<Item> items=null;
            // Scanned text is matched on iv_item, typed text on iv_desc1. lastCamera stays true
            // after a scan until a scan or an order line is cancelled, so a typed search in that
            // state is also matched on iv_item.
            if (lastCamera) {
                items = itemDao.getItems(etSearch.getText().toString(), AppState.global_location, ItemDao.ITEM_SEARCH_BY_CODE, "iv_item");
            } else {
                this.lastDesc = etSearch.getText().toString();
                items = itemDao.getItems(etSearch.getText().toString(), AppState.global_location, ItemDao.ITEM_SEARCH_BY_DESC, "iv_desc1");
            }
            int count = 0;
            if (items != null) {
                count = items.size();
            }
            // A single match goes to OrderDetailActivity. It opens the existing line in update
            // mode when the order already has exactly one line for that item, and otherwise opens
            // add mode for the item.
            if (count == 1) {
                // check if it is in the orderDetail
                OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
                List<OrderDetail> orderDetails = orderDetailDao.getOrderDetails(orderNo, items.get(0).getIv_item(), OrderDetailDao.ORDERDETAIL_SEARCH_BY_ITEM, 0);
                // Two or more lines for the same item fall through to add mode, just like no line
                // at all.
                if (orderDetails != null && orderDetails.size() == 1) {
                    int ord_id = orderDetails.get(0).getOrd_id();
                    mainIntent = new Intent(this, OrderDetailActivity.class);
                    mainIntent.putExtra("title", "duplicated");
                    mainIntent.putExtra("ord_no", "" + orderNo);
                    mainIntent.putExtra("ord_id", "" + ord_id);
                    startActivityForResult(mainIntent, REQUEST_ORDERDETAIL_UPD);
                } else {
                    mainIntent = new Intent(this, OrderDetailActivity.class);
                    mainIntent.putExtra("title", "add");
                    mainIntent.putExtra("ord_no", "" + orderNo);
                    mainIntent.putExtra("ord_item", items.get(0).getIv_item());
                    startActivityForResult(mainIntent, REQUEST_ORDERDETAIL_ADD);
                }
            } else if (count > 1) {
                mainIntent = new Intent(this, NewCatPageActivity.class);
                if (lastCamera) {
                    mainIntent.putExtra("title", "ItemByCode");
                } else {
                    mainIntent.putExtra("title", "ItemByDesc1");
                }
                mainIntent.putExtra("ord_no", "" + orderNo);
                mainIntent.putExtra("iv_desc1", etSearch.getText().toString());
                startActivityForResult(mainIntent, REQUEST_NEWCATPAGE);
            } else if (count == 0) {
                SoundUtils.ringtone(this);
                Toast.makeText(getApplicationContext(),"Item not found: " + etSearch.getText().toString(), Toast.LENGTH_LONG).show();
            }
            etSearch.setText("");
        }
    }

}
