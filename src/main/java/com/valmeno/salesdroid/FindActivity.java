/*
 * Lets the user pick one record (a customer, item, user, order, category or salesman) from the
 * local database and hands its key back to the activity that started it. The "title" extra picks
 * the record kind, and with it the spinner's search options and the search method that onCreate
 * and searchDB call. Each search method queries the helper, stores the full result size in
 * recordCount and draws one page of rows starting at _currOffset, using the shared
 * global_recordlimitperpage as the page size. The paging handlers move _currOffset and rerun
 * searchDB. Tapping a row copies its key into formResult and finishes through returnResult with
 * RESULT_OK.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Category;
import com.valmeno.salesdroid.models.Cust;
import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.Salesman;
import com.valmeno.salesdroid.models.User;
import com.valmeno.salesdroid.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FindActivity extends AppCompatActivity {
    private final int REQUEST_CODE_CATPAGE = 1114;
    private final int REQUEST_CODE_CATEGORY = 1115;
    /**
     * The activity itself, kept in a field so the anonymous listeners and Toast calls can reach
     * it.
     */
    private Context context = this;
    /**
     * Record kind from the "title" extra. onCreate and searchDB both switch on it. A switch on a
     * null String throws NullPointerException, so searchDB needs the extra to have been present.
     */
    private String title = null;
    /**
     * Key of the row the user tapped, read from the first cell's hint and sent back as the
     * "result" extra. It stays null until a row is tapped.
     */
    private String formResult;
    /**
     * Customer number passed in for the "CustFromOrder" kind. It is placed in the search box
     * before the first search.
     */
    private String cuc_no = null;
    /**
     * Size of the full result list from the last search, not just the page on screen. The paging
     * handlers compare _currOffset against it.
     */
    private int recordCount = 0;
    private long prevTime = 0;
    private final String TAG = "FindActivity";
    /**
     * _currOffset is the list index of the first row shown, and paging keeps it a multiple of the
     * page size. _currDir is set to -1 by the backward handlers and 1 by the forward ones.
     */
    public int _currOffset = 0, _currDir = 1, selectedIndex = 0;

    private MySQLiteHelper helper;
    private Spinner sn1;
    private EditText ets;
    private Button btn1;
    private TextView tvRemark;
    private TableLayout tableLayout1;

    /**
     * Last result list for each record kind. Each search method sets its own list to null before
     * querying again.
     */
    List<Cust> custList = null;
    List<User> userList = null;
    List<Category> categoryList = null;
    List<Salesman> salesmanList = null;
    List<Order> orderList = null;
    List<Item> itemList = null;

    /**
     * Sets up the toolbar and the Enter-key shortcut, fills the spinner from the string array for
     * the title, then runs a first search for most kinds. The adapter and any setSelection call
     * must come before that search, because every search method reads sn1.getSelectedItemId().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        // Stays 0 when the title matches no case below; getStringArray(0) would then throw
        // Resources.NotFoundException. So the title must be one of the listed kinds.
        int stringArrayId = 0;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

        helper = new MySQLiteHelper(this);
        tvRemark = findViewById(R.id.tvRemark);
        sn1 = findViewById(R.id.snSearchOption);
        btn1 = findViewById(R.id.bSearch);

        ets = findViewById(R.id.etSearch);
        // Pressing Enter fires the search button's click, so typing a keyword and pressing Enter
        // runs the same handler as tapping the button. Only ACTION_DOWN is handled, so the
        // matching key-up does not search a second time. Returning true consumes the key; other
        // keys return false and are processed normally.
        ets.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            btn1.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        tableLayout1 = findViewById(R.id.dataGrid);
        // Starts with an empty grid; if there is no title extra, it stays empty.
        tableLayout1.removeAllViews();
        List<Item> subList = new ArrayList<>();
        Bundle b = getIntent().getExtras();
        // Without a "title" extra no spinner options are loaded and no search runs.
        if (b != null && b.getString("title") != null) {
            title = b.getString("title");
            setTitle("Select " + title);

            switch (title) {
                case "CustFromOrder":
                case "Cust":
                    stringArrayId = R.array.strings_search_option_cust;
                    break;
                case "Item":
                    stringArrayId = R.array.strings_search_option_item;
                    break;
                case "User":
                    stringArrayId = R.array.strings_search_option_user;
                    break;
                case "Order":
                    stringArrayId = R.array.strings_search_option_order;
                    break;
                case "Category":
                    stringArrayId = R.array.strings_search_option_category;
                    break;
                case "Salesman":
                    stringArrayId = R.array.strings_search_option_salesman;
                    break;
            }

            List<String> items = Arrays.asList(getResources().getStringArray(stringArrayId));
            ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sn1.setAdapter(adp2);

            // First search for each kind. searchItem and searchUser return at once on an empty
            // keyword, so those kinds open with an empty grid. Order only lists anything when a
            // saved order exists.
            switch (title) {
                case "CustFromOrder":
                    if (b.getString("cuc_no") != null) {
                        cuc_no = b.getString("cuc_no");
                        // Pattern.quote makes ";" a literal separator. If the first entry is
                        // non-empty, option 2 is chosen (searchCust then uses CUST_SEARCH_ALL);
                        // otherwise option 1. Example: "C1;C2" splits to ["C1","C2"], giving
                        // option 2. An empty string splits to [""], length 1, so the second check
                        // picks option 1.
                        String[] custnoArr = MySQLiteHelper.global_usercustno.split(Pattern.quote(";"));
                        if (custnoArr.length > 0 && !custnoArr[0].equals("")) {
                            sn1.setSelection(2);
                        } else {
                            sn1.setSelection(1);
                        }
                        // The passed customer number becomes the keyword, so the first list shows
                        // matches for it.
                        ets.setText(cuc_no);
                        searchCust(ets);
                    }
                    break;
                case "Cust":
                    searchCust(ets);
                    break;
                case "Order":
                    // If a saved order exists, list orders when the activity starts
                    int lastOrderNo = helper.getLastOrderNoFromOrHeader();
                    Log.i(TAG, "getLastOrderNo: " + lastOrderNo);
                    if (lastOrderNo > 0) {
                        // Option 0 is the order-number search. searchOrder turns this empty
                        // keyword into "0" before querying.
                        sn1.setSelection(0);
                        ets.setText("");
                        searchOrder(ets);
                    }
                    break;
                case "Salesman":
                    searchSalesman(ets);
                    break;
                case "Category":
                    searchCategory(ets);
                    break;
                case "Item":
                    searchItem(ets);
                    break;
                case "User":
                    searchUser(ets);
                    break;
            }
        }

        // Keeps the soft keyboard closed when the screen opens, even though the search box holds
        // the focus.
        Utils.hideKeyboard(this, ets);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Puts formResult in the "result" extra and closes with RESULT_OK, so the caller reads the
     * chosen key in its activity-result callback. Every row tap in this class ends here.
     */
    public void returnResult(View v) {
        Intent intent = new Intent();
        intent.putExtra("result", formResult);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Closes with RESULT_CANCELED and an intent with no extras, so the caller receives no key.
     */
    public void cancelResult(View v) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Moves back one page and searches again. Example with page size 20: offset 40 becomes 20. At
     * offset 0 it stays at 0 and only shows a "First Page" toast.
     */
    public void bringDataPrev(View view) {
        _currDir = -1;
        if (_currOffset > 0) {
            _currOffset -= MySQLiteHelper.global_recordlimitperpage;
            searchDB(view);
        } else {
            _currOffset = 0;
            Toast.makeText(context, "First Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves forward only while another page starts inside the result. Example with 45 records and
     * page size 20: offset 0 goes to 20 because 0 < 25, and 20 goes to 40. At 40 the test 40 < 25
     * fails and the else branch runs.
     */
    public void bringDataNext(View view) {
        Log.d(TAG, "bringDataNext _currOffset " + _currOffset + " recordCount " + recordCount);
        _currDir = 1;
        if (_currOffset < recordCount - MySQLiteHelper.global_recordlimitperpage) {
            _currOffset += MySQLiteHelper.global_recordlimitperpage;
            searchDB(view);
        } else {
            // Puts the offset on the start of the last page without searching again: (45 - 1) / 20
            // * 20 = 40. Math.max keeps it at 0 when there are no records.
            _currOffset = Math.max(0, ((recordCount - 1) / MySQLiteHelper.global_recordlimitperpage) * MySQLiteHelper.global_recordlimitperpage);
            Toast.makeText(context, "Last Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Jumps to offset 0 and searches again, unless the first page is already showing.
     */
    public void bringDataFirst(View view) {
        _currDir = -1;
        if (_currOffset == 0) {
            Toast.makeText(context, "First Page", Toast.LENGTH_SHORT).show();
        } else {
            _currOffset = 0;
            searchDB(view);
        }
    }

    /**
     * Jumps to the first index of the last page and searches again. Example with 45 records and
     * page size 20: (44 / 20) * 20 = 40. If no later page exists, the offset is clamped the same
     * way and only a "Last Page" toast is shown.
     */
    public void bringDataLast(View view) {
        _currDir = 1;
        if (_currOffset < recordCount - MySQLiteHelper.global_recordlimitperpage) {
            _currOffset = ((recordCount - 1) / MySQLiteHelper.global_recordlimitperpage) * MySQLiteHelper.global_recordlimitperpage;
            searchDB(view);
        } else {
            _currOffset = Math.max(0, ((recordCount - 1) / MySQLiteHelper.global_recordlimitperpage) * MySQLiteHelper.global_recordlimitperpage);
            Toast.makeText(context, "Last Page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reruns the search for the current title. It reads the current keyword, spinner option and
     * _currOffset, so it serves both the search button and the paging handlers. It hides the
     * keyboard afterwards.
     */
    public void searchDB(View view) {
        Log.d(TAG, " searchDB " + _currOffset + " title " + title);
        switch (title) {
            case "CustFromOrder":
            case "Cust":
                searchCust(view);
                break;
            case "Order":
                searchOrder(view);
                break;
            case "Category":
                searchCategory(view);
                break;
            case "Item":
                searchItem(view);
                break;
            case "User":
                searchUser(view);
                break;
            case "Salesman":
                searchSalesman(view);
                break;
        }
        Utils.hideKeyboard(this, ets);
    }

    /**
     * Customer search. Unlike the item and user searches, an empty keyword still queries. Spinner
     * option 0 passes mode 0, option 1 passes mode 1, and any other option passes CUST_SEARCH_ALL.
     */
    private void searchCust(View view) {
        String keyword = ets.getText().toString();
        prevTime = System.currentTimeMillis();
        tableLayout1.removeAllViews();

        custList = null;
        // The static global_custorder is shared with other code: 0 for option 0, 1 for any other
        // option.
        if (sn1.getSelectedItemId() == 0) {
            MySQLiteHelper.global_custorder = 0;
        } else {
            MySQLiteHelper.global_custorder = 1;
        }

        if (sn1.getSelectedItemId() == 1) {
            custList = helper.getCusts(keyword, MySQLiteHelper.global_location, 1);
        } else if (sn1.getSelectedItemId() == 0) {
            custList = helper.getCusts(keyword, MySQLiteHelper.global_location, 0);
        } else {
            custList = helper.getCusts(keyword, MySQLiteHelper.global_location, MySQLiteHelper.CUST_SEARCH_ALL);
        }

        recordCount = custList.size();
        // Goes back to the first page when a new result is shorter than the current offset.
        // Example: offset 40 and a new keyword returning 12 rows gives offset 0.
        if (_currOffset >= recordCount) _currOffset = 0;
        Log.d(TAG, " searchcust _currOffset " + _currOffset);
        // Draws at most one page: indexes _currOffset up to _currOffset + page size - 1, stopping
        // at recordCount.
        for (int i = _currOffset; i < _currOffset + MySQLiteHelper.global_recordlimitperpage && i < recordCount; i++) {
            final TableRow row = new TableRow(this);

            // The row id is the row's index in the full list, not its position on the page.
            row.setId(i);
            row.setPadding(5, 5, 5, 5);
            row.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.setClickable(true);
            // Clears the highlight on every row, then highlights the tapped one and returns the
            // hint of its first cell. The cast of each child to TableRow relies on the grid
            // holding only rows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableLayout tl = (TableLayout) v.getParent();
                    TableRow tr;
                    TextView tv;
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        tr = (TableRow) tl.getChildAt(i);
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }

                    tr = (TableRow) v;
                    tr.setBackgroundColor(Color.LTGRAY);

                    tv = (TextView) tr.getChildAt(0);
                    formResult = tv.getHint().toString();
                    returnResult(v);
                }
            });

            TextView t1 = new TextView(this);
            t1.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            t1.setText(custList.get(i).getCuc_no());
            // The hint carries the key that the row click returns as the result.
            t1.setHint(custList.get(i).getCuc_no());
            t1.setPadding(5, 0, 5, 0);
            // A width of 0 with weights lets the four cells (0.2, 0.5, 0.2, 0.1) share the row
            // width in proportion.
            t1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
            row.addView(t1);

            TextView t2 = new TextView(this);
            t2.setTextSize(16);
            t2.setMinLines(5);
            String custcolumn = custList.get(i).getCuc_name()
                    + " " + custList.get(i).getCuc_addr1()
                    + ", " + custList.get(i).getCuc_city()
                    + ", " + custList.get(i).getCuc_state();
            t2.setText(custcolumn);
            t2.setPadding(5, 0, 5, 0);
            t2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            row.addView(t2);

            String cuc_lastdate = custList.get(i).getCuc_lastdate();

            TextView t3 = new TextView(this);
            t3.setTextSize(16);
            // The balance gets grouping and two decimals, for example 1234.5 becomes "$1,234.50".
            // The last date goes on the next line.
            t3.setText(String.format("$%,.2f", custList.get(i).getCuc_balance()) + "\n" + cuc_lastdate);
            t3.setPadding(5, 0, 5, 0);
            t3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
            row.addView(t3);

            Button t4 = new Button(this);
            t4.setTextSize(10);
            t4.setText("Map");
            t4.setPadding(5, 0, 5, 0);
            t4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f));
            // Looks the customer up again by the number shown in the first cell and opens a map
            // search on the street, city, state and zip. Nothing happens when the lookup returns
            // null. With the package fixed on the intent, only that maps app can receive it.
            t4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableRow tr = (TableRow) v.getParent();
                    TextView tv = (TextView) tr.getChildAt(0);
                    // The Map button takes the click itself, so tapping it does not select the row
                    // or close the screen.
                    Cust cust = helper.getCust(tv.getText().toString(), MySQLiteHelper.global_location);

                    if (cust != null) {
                        String geoUri = "geo:0,0?q=";
                        geoUri += cust.getCuc_addr1() + ", " + cust.getCuc_city() + ", " + cust.getCuc_state()
                                + " " + cust.getCuc_zip();
                        Uri gmmIntentUri = Uri.parse(geoUri);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            });
            row.addView(t4);

            tableLayout1.addView(row);
        }
        // The page number is offset / page size + 1, and the total is the record count divided by
        // the page size, rounded up. Example: 45 records, page size 20, offset 20 gives "page:
        // 2/3". With no records it reads "page: 1/0".
        tvRemark.setText("records: " + recordCount + ", page: " + ((int) (_currOffset / MySQLiteHelper.global_recordlimitperpage) + 1) + "/" + (int) Math.ceil((double) recordCount / (double) MySQLiteHelper.global_recordlimitperpage));
    }

    /**
     * Item search. An empty keyword returns at once, leaving the grid, recordCount and the item
     * globals as they were. Option 1 searches mode 1 with "iv_desc1", option 0 mode 0 with
     * "iv_item". Unlike searchCust, it does not reset an offset that is past the result.
     */
    private void searchItem(View view) {
        if (ets.getText().toString().equals("")) return;
        prevTime = System.currentTimeMillis();
        tableLayout1.removeAllViews();

        itemList = null;
        if (sn1.getSelectedItemId() == 1) {
            itemList = helper.getItems(ets.getText().toString(), MySQLiteHelper.global_location, 1, "iv_desc1");
        } else if (sn1.getSelectedItemId() == 0) {
            itemList = helper.getItems(ets.getText().toString(), MySQLiteHelper.global_location, 0, "iv_item");
        }
        recordCount = itemList.size();
        // Publishes the whole result list and a start index of 0 through static fields, so other
        // code can step through the same items.
        MySQLiteHelper.global_itemlist = itemList;
        MySQLiteHelper.global_itemindex = 0;

        for (int i = _currOffset; i < _currOffset + MySQLiteHelper.global_recordlimitperpage && i < recordCount; i++) {
            final TableRow row = new TableRow(this);

            row.setId(i);
            row.setPadding(5, 5, 5, 5);
            row.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the row id, which is the item's index in global_itemlist, before
                    // returning the item number.
                    MySQLiteHelper.global_itemindex = v.getId();
                    TableLayout tl = (TableLayout) v.getParent();
                    TableRow tr;
                    TextView tv;
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        tr = (TableRow) tl.getChildAt(i);
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }

                    tr = (TableRow) v;
                    tr.setBackgroundColor(Color.LTGRAY);

                    tv = (TextView) tr.getChildAt(0);
                    formResult = tv.getHint().toString();
                    returnResult(v);
                }
            });

            TextView t1 = new TextView(this);
            t1.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            t1.setText(itemList.get(i).getIv_item());
            t1.setHint(itemList.get(i).getIv_item());
            t1.setPadding(5, 0, 5, 0);
            t1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
            row.addView(t1);

            TextView t2 = new TextView(this);
            t2.setTextSize(16);
            t2.setMinLines(5);
            double price = 0.00;
            // The price shown depends on global_pricecode: "Price4" uses price 4, "Price7" uses
            // price 7, and any other value uses price 5. Example: 3.5 is shown as " @3.50" after
            // the two descriptions.
            if (MySQLiteHelper.global_pricecode.equals("Price4")) {
                price = itemList.get(i).getIv_price4();
            } else if (MySQLiteHelper.global_pricecode.equals("Price7")) {
                price = itemList.get(i).getIv_price7();
            } else {
                price = itemList.get(i).getIv_price5();
            }
            String itemcolumn = itemList.get(i).getIv_desc1()
                    + " " + itemList.get(i).getIv_desc2()
                    + String.format(" @%.2f", price);
            t2.setText(itemcolumn);
            t2.setPadding(5, 0, 5, 0);
            t2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.6f));
            row.addView(t2);

            TextView t3 = new TextView(this);
            t3.setTextSize(16);
            t3.setMinLines(5);
            t3.setText(itemList.get(i).getIv_user1());
            t3.setPadding(5, 0, 5, 0);
            t3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
            row.addView(t3);

            tableLayout1.addView(row);
        }
        tvRemark.setText("rec: " + recordCount
                + ", page: " + ((int) (_currOffset / MySQLiteHelper.global_recordlimitperpage) + 1)
                + "/" + (int) Math.ceil((double) recordCount / (double) MySQLiteHelper.global_recordlimitperpage));
    }

    /**
     * User search. An empty keyword returns at once and leaves the previous grid. Options 0 and 1
     * pass their own number as the mode; any other option passes 2.
     */
    private void searchUser(View view) {
        if (ets.getText().toString().equals("")) return;
        prevTime = System.currentTimeMillis();
        tableLayout1.removeAllViews();

        userList = null;

        if (sn1.getSelectedItemId() == 0) {
            userList = helper.getUsers(ets.getText().toString(), 0);
        } else if (sn1.getSelectedItemId() == 1) {
            userList = helper.getUsers(ets.getText().toString(), 1);
        } else {
            userList = helper.getUsers(ets.getText().toString(), 2);
        }
        recordCount = userList.size();

        for (int i = _currOffset; i < _currOffset + MySQLiteHelper.global_recordlimitperpage && i < recordCount; i++) {
            final TableRow row = new TableRow(this);

            row.setId(i);
            row.setPadding(5, 5, 5, 5);
            row.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableLayout tl = (TableLayout) v.getParent();
                    TableRow tr;
                    TextView tv;
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        tr = (TableRow) tl.getChildAt(i);
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }

                    tr = (TableRow) v;
                    tr.setBackgroundColor(Color.LTGRAY);

                    tv = (TextView) tr.getChildAt(0);
                    formResult = tv.getHint().toString();
                    returnResult(v);
                }
            });

            TextView t1 = new TextView(this);
            t1.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            // The user id is both the bold first cell and its hint, so a tap returns the user id.
            t1.setText(userList.get(i).getStu_userid());
            t1.setHint(userList.get(i).getStu_userid());
            t1.setPadding(5, 0, 5, 0);
            t1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
            row.addView(t1);

            TextView t2 = new TextView(this);
            t2.setTextSize(16);
            // Three lines: id, name, location and region; then the sales code and name; then the
            // comments.
            t2.setText(userList.get(i).getStu_userid()
                    + " " + userList.get(i).getStu_username()
                    + " (" + userList.get(i).getStu_location()
                    + ", " + userList.get(i).getStu_region() + ")\n"
                    + userList.get(i).getStu_salescode()
                    + " " + userList.get(i).getStu_salesname() + "\n"
                    + userList.get(i).getStu_comments());
            t2.setPadding(5, 0, 5, 0);
            t2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            row.addView(t2);

            tableLayout1.addView(row);
        }
        tvRemark.setText("rec: " + recordCount
                + ", page: " + ((int) (_currOffset / MySQLiteHelper.global_recordlimitperpage) + 1)
                + "/" + (int) Math.ceil((double) recordCount / (double) MySQLiteHelper.global_recordlimitperpage));
    }

    /**
     * Order search. The keyword's meaning depends on the spinner: an order number, a date, or
     * (option 2) a value passed as the third argument. In the date and option 2 lookups, -1 is
     * passed in place of an order number.
     */
    private void searchOrder(View view) {
        String keyword = ets.getText().toString();
        prevTime = System.currentTimeMillis();
        tableLayout1.removeAllViews();

        orderList = null;
        Log.d(TAG, "searchOrder(). sn1.getSelectedItemId(): " + sn1.getSelectedItemId());
        // 0 for order no, 1 for order date
        if (sn1.getSelectedItemId() == 1) {
            // An empty date keyword becomes "2000-01-01", which mdyToYmd then converts, so an
            // empty search still runs a date query.
            if (keyword.equals("")) keyword = "2000-01-01";
            String orderdate = Utils.mdyToYmd(keyword);
            orderList = helper.getOrders(-1, orderdate, "", 1);
        } else if (sn1.getSelectedItemId() == 2) {
            if (keyword.equals("")) keyword = "";
            orderList = helper.getOrders(-1, "", keyword, 2);
        } else {
            // An empty order-number keyword becomes "0". A keyword that is not a whole number
            // gives an empty list.
            if (keyword.equals("")) keyword = "0";
            try {
                orderList = helper.getOrders(Integer.valueOf(keyword), "", "", 0);
            } catch (NumberFormatException e) {
                orderList = new ArrayList<>();
            }
        }
        recordCount = orderList.size();
        Log.i(TAG, "searchOrder(). recordCount: " + recordCount);

        if (orderList == null) return;

        for (int i = _currOffset; i < _currOffset + MySQLiteHelper.global_recordlimitperpage && i < recordCount; i++) {
            final TableRow row = new TableRow(this);

            row.setId(i);
            row.setPadding(5, 5, 5, 5);
            row.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableLayout tl = (TableLayout) v.getParent();
                    TableRow tr;
                    TextView tv;
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        tr = (TableRow) tl.getChildAt(i);
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }

                    tr = (TableRow) v;
                    tr.setBackgroundColor(Color.LTGRAY);

                    tv = (TextView) tr.getChildAt(0);
                    formResult = tv.getHint().toString();
                    returnResult(v);
                }
            });

            TextView t1 = new TextView(this);
            t1.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            // The numeric order number is turned into text by string concatenation, both for
            // display and as the key returned on tap.
            t1.setText("" + orderList.get(i).getOrh_no());
            t1.setHint("" + orderList.get(i).getOrh_no());
            t1.setPadding(5, 0, 5, 0);
            t1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f));
            row.addView(t1);

            TextView t2 = new TextView(this);
            t2.setTextSize(16);
            // The order date is shortened by Utils.mdyToShort; the customer number goes on the
            // second line.
            String orderdate = Utils.mdyToShort(orderList.get(i).getOrh_date());
            String ordercolumn = orderdate + "\n" + orderList.get(i).getOrh_custno();
            t2.setText(ordercolumn);
            t2.setPadding(5, 0, 5, 0);
            t2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
            row.addView(t2);

            TextView t3 = new TextView(this);
            t3.setTextSize(16);
            ordercolumn = orderList.get(i).getOrh_custname()
                    + "\n" + orderList.get(i).getOrh_shipaddr1()
                    + ", " + orderList.get(i).getOrh_shipcity()
                    + ", " + orderList.get(i).getOrh_shipstate();
            t3.setText(ordercolumn);
            t3.setPadding(5, 0, 5, 0);
            t3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            row.addView(t3);

            TextView t4 = new TextView(this);
            t4.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            // Unlike the customer balance, the total has no thousands grouping: 1234.5 becomes
            // "$1234.50".
            ordercolumn = String.format("$%.2f", orderList.get(i).getOrh_totalamount());
            t4.setText(ordercolumn);
            t4.setPadding(5, 0, 5, 0);
            t4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
            row.addView(t4);

            Log.i(TAG, "searchOrder(). orh_no: " + orderList.get(i).getOrh_no()
                    + ", date " + orderList.get(i).getOrh_date()
                    + ", amount: " + String.format("$%.2f", orderList.get(i).getOrh_totalamount()));

            tableLayout1.addView(row);
        }
        tvRemark.setText("rec: " + recordCount + ", page: " + ((int) (_currOffset / MySQLiteHelper.global_recordlimitperpage) + 1) + "/" + (int) Math.ceil((double) recordCount / (double) MySQLiteHelper.global_recordlimitperpage));
    }

    /**
     * Category search. An empty keyword still queries. Spinner option 0 passes mode 0, and any
     * other option passes 1.
     */
    private void searchCategory(View view) {
        prevTime = System.currentTimeMillis();
        tableLayout1.removeAllViews();

        categoryList = null;
        if (sn1.getSelectedItemId() == 0) {
            categoryList = helper.getCategories(ets.getText().toString(), MySQLiteHelper.global_location, 0);
        } else {
            categoryList = helper.getCategories(ets.getText().toString(), MySQLiteHelper.global_location, 1);
        }
        recordCount = categoryList.size();

        tvRemark.setText(recordCount + " records");

        for (int i = _currOffset; i < _currOffset + MySQLiteHelper.global_recordlimitperpage && i < recordCount; i++) {
            final TableRow row = new TableRow(this);

            row.setId(i);
            row.setPadding(5, 5, 5, 5);
            row.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableLayout tl = (TableLayout) v.getParent();
                    TableRow tr;
                    TextView tv;
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        tr = (TableRow) tl.getChildAt(i);
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }

                    tr = (TableRow) v;
                    tr.setBackgroundColor(Color.LTGRAY);

                    tv = (TextView) tr.getChildAt(0);
                    formResult = tv.getHint().toString();
                    returnResult(v);
                }
            });

            TextView t1 = new TextView(this);
            t1.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            t1.setText(categoryList.get(i).getIvc_code());
            t1.setHint(categoryList.get(i).getIvc_code());
            t1.setPadding(5, 0, 5, 0);
            t1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
            row.addView(t1);

            TextView t2 = new TextView(this);
            t2.setTextSize(16);
            String categorycolumn = categoryList.get(i).getIvc_name()
                    + "\n" + categoryList.get(i).getIvc_indexstr()
                    + "\n" + (categoryList.get(i).getIvc_filename() == null ? "" : categoryList.get(i).getIvc_filename());
            t2.setText(categorycolumn);
            t2.setPadding(5, 0, 5, 0);
            t2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            row.addView(t2);

            tableLayout1.addView(row);
        }
        tvRemark.setText("records: " + recordCount
                + ", page: " + ((int) (_currOffset / MySQLiteHelper.global_recordlimitperpage) + 1)
                + "/" + (int) Math.ceil((double) recordCount / (double) MySQLiteHelper.global_recordlimitperpage));
    }

    /**
     * Salesman search ignores the keyword and the spinner, and lists every salesman for
     * global_location.
     */
    private void searchSalesman(View view) {
        prevTime = System.currentTimeMillis();
        tableLayout1.removeAllViews();

        salesmanList = null;
        salesmanList = helper.getSalesmen(MySQLiteHelper.global_location);
        recordCount = salesmanList.size();

        tvRemark.setText(recordCount + " records");

        for (int i = _currOffset; i < _currOffset + MySQLiteHelper.global_recordlimitperpage && i < recordCount; i++) {
            final TableRow row = new TableRow(this);

            row.setId(i);
            row.setPadding(5, 5, 5, 5);
            row.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableLayout tl = (TableLayout) v.getParent();
                    TableRow tr;
                    TextView tv;
                    for (int i = 0; i < tl.getChildCount(); i++) {
                        tr = (TableRow) tl.getChildAt(i);
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }

                    tr = (TableRow) v;
                    tr.setBackgroundColor(Color.LTGRAY);

                    tv = (TextView) tr.getChildAt(0);
                    formResult = tv.getHint().toString();
                    returnResult(v);
                }
            });

            TextView t1 = new TextView(this);
            t1.setTextSize(16);
            t1.setTypeface(null, Typeface.BOLD);
            t1.setText(salesmanList.get(i).getArs_salescode());
            // The sales code is the hint, so tapping a row returns the sales code.
            t1.setHint(salesmanList.get(i).getArs_salescode());
            t1.setPadding(5, 0, 5, 0);
            t1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
            row.addView(t1);

            TextView t2 = new TextView(this);
            t2.setTextSize(16);
            // The name and phone sit on separate lines, and the trailing newline adds an empty
            // third line.
            String salescolumn = salesmanList.get(i).getArs_salesname()
                    + "\n" + salesmanList.get(i).getArs_phone()
                    + "\n";
            t2.setText(salescolumn);
            t2.setPadding(5, 0, 5, 0);
            t2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            row.addView(t2);

            tableLayout1.addView(row);
        }
        tvRemark.setText("records: " + recordCount
                + ", page: " + ((int) (_currOffset / MySQLiteHelper.global_recordlimitperpage) + 1)
                + "/" + (int) Math.ceil((double) recordCount / (double) MySQLiteHelper.global_recordlimitperpage));
    }

}
