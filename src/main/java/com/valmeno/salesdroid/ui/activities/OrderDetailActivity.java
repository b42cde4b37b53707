/*
 * Adds, edits or deletes one line of a sales order stored in the local database. onCreate reads
 * the intent extras, and the title extra picks the mode: "add" builds a new line from the item
 * record and the customer's price level, while "update" and "duplicated" load a stored line. The
 * quantity and price fields feed calcExtendPrice, which writes quantity times price into the
 * extended-price field. Saving goes through addingOrderDetail, updatingOrderDetail or
 * deletingOrderDetail, each of which appends a marker to AppState.global_updated_list and then
 * recomputes the order header total. Every database step opens and closes its own
 * AppDatabaseHelper, and item images are decoded on a background executor that lives from onCreate
 * to onDestroy.
 */
package com.valmeno.salesdroid.ui.activities;

import static com.valmeno.salesdroid.utils.StringUtils.safe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.gps.GpsService;
import com.valmeno.salesdroid.ui.utils.ImageViewer;
import com.valmeno.salesdroid.utils.DateUtils;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.device.ScreenUtils;
import com.valmeno.salesdroid.utils.intent.IntentUtils;
import com.valmeno.salesdroid.utils.media.SoundUtils;

import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OrderDetailActivity extends AppCompatActivity {
    private static final String TAG = "OrderDetailActivity";
    /**
     * A single worker thread, so image decodes run one after another and off the UI thread; it is
     * created in onCreate and shut down in onDestroy.
     */
    private ExecutorService executor;
    private EditText etOrd_no, etOrd_userid, etOrd_id, etOrd_item, etOrd_desc1, etOrd_upc,
            etOrd_onhand, etOrd_qty, etOrd_pkgqty, etOrd_minqty, etOrd_price, etOrd_extendprice,
            etOrd_comment, etOrd_listprice;
    private TextView tvSaleAds, tvRemark;
    private ImageView iv1;
    /**
     * Starts at 800 only until onCreate sets it to the screen width minus 100 (a 1080 px screen
     * gives 980). showImage uses it as both the largest width and the largest height.
     */
    private int imageSize = 800;
    private Spinner spOrd_status;
    private Dialog numDialog;
    /**
     * title holds the mode ("add", "update" or "duplicated"). returnResult, returnDelete,
     * deletingOrderDetail and showTvRemark call title.equals, so they need it to be set. ord_item
     * is the item code for a new line.
     */
    private String title, ord_item;
    private TableLayout dg1;
    /**
     * orderNo is the order header number and orderId is the line number within that order; in add
     * mode newOrderDetail replaces orderId with a fresh id taken from OrderDetailDao.
     */
    private int orderNo, orderId;
    private Button bOk;
    private String catPageCode;
    /**
     * Starts ItemActivity from showItemActivity. Registration is done in the field initializer, so
     * it happens before onCreate, as the Activity Result API requires registration before the
     * activity is started.
     */
    private final ActivityResultLauncher<Intent> itemLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    result.getData();
                }
            }
    );
    /**
     * Set by setAsTemporaryItem from the item's user3 text; when true, the description field is
     * editable.
     */
    private boolean isTemporaryItem = false;

    /**
     * Wires the fields and listeners first and only then reads the extras, because clearDisplay,
     * newOrderDetail and fillDisplay all write into the views found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Must exist before newOrderDetail or fillDisplay runs, since both call showImage, which
        // submits its work to this executor.
        executor = Executors.newSingleThreadExecutor();
        Toolbar myChildToolbar = findViewById(R.id.toolbar);
        myChildToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(myChildToolbar);

        // Leaves a 100 px margin, so the scaled image fits across the screen with room to spare.
        imageSize = ScreenUtils.screenWidth(this) - 100;
        Log.i(TAG, "imageSize: " + imageSize);

        etOrd_no = findViewById(R.id.etOrd_no);
        etOrd_userid = findViewById(R.id.etOrd_userid);
        etOrd_id = findViewById(R.id.etOrd_id);
        etOrd_item = findViewById(R.id.etOrd_item);
        etOrd_desc1 = findViewById(R.id.etOrd_desc1);
        etOrd_upc = findViewById(R.id.etOrd_upc);
        etOrd_onhand = findViewById(R.id.etOrd_onhand);
        etOrd_pkgqty = findViewById(R.id.etOrd_pkgqty);
        etOrd_minqty = findViewById(R.id.etOrd_minqty);
        etOrd_listprice = findViewById(R.id.etOrd_listprice);

        etOrd_qty = findViewById(R.id.etOrd_qty);
        // Turns focus back on at each tap, so the quantity field can take typed input even if
        // focus was turned off for it.
        etOrd_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set true focusable & focusableintouchmode
                etOrd_qty.setFocusable(true);
                etOrd_qty.setFocusableInTouchMode(true);
                etOrd_qty.requestFocus();
                Log.i(TAG, "onCreate() requestFocus()");
            }
        });

        etOrd_price = findViewById(R.id.etOrd_price);
        // A user of type "C" gets a read-only price. Any other type can edit the price, and the
        // price field starts focused. global_user_type must not be null here.
        if (AppState.global_user_type.equals("C")) {
            etOrd_price.setFocusable(false);                //make etOrd_price readonly if customer
            etOrd_price.setFocusableInTouchMode(false);
        } else {
            // set true focusable & focusableintouchmode
            etOrd_price.setFocusable(true);
            etOrd_price.setFocusableInTouchMode(true);
            etOrd_price.requestFocus();
        }
        etOrd_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the user type again on each tap, so a customer's tap never turns price
                // editing back on.
                if (!AppState.global_user_type.equals("C")) {
                    // set true focusable & focusableintouchmode
                    etOrd_price.setFocusable(true);
                    etOrd_price.setFocusableInTouchMode(true);
                    etOrd_price.requestFocus();
                    Log.i(TAG, "requestFocus()");
                }
            }
        });
        // Runs on both gaining and losing focus, so leaving the price field after an edit
        // refreshes the extended price.
        etOrd_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                calcExtendPrice();  //when etOrd_price focus changes
            }
        });

        etOrd_extendprice = findViewById(R.id.etOrd_extendprice);
        // Tapping the extended-price field recalculates it from the current quantity and price
        // instead of letting the user edit it.
        etOrd_extendprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcExtendPrice();
            }
        });
        etOrd_comment = findViewById(R.id.etOrd_Comment);
        spOrd_status = findViewById(R.id.spOrd_Status);
        // The spinner entries come from status_array. fillDisplay matches the stored status
        // against the same array, so both rely on the resource's order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.status_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrd_status.setAdapter(adapter);
        tvSaleAds = findViewById(R.id.tvSaleAds);
        tvRemark = findViewById(R.id.tvRemark);

        iv1 = findViewById(R.id.imageView1);
        bOk = findViewById(R.id.bOk);
        Button bPickQty = (Button) findViewById(R.id.bPickQty);
        bPickQty.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNumDialog(v);
                    }
                }
        );
        // Keeps the soft keyboard closed when the screen opens; quantity is mostly set with the
        // buttons and the number picker.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.getString("title") != null)
                title = extras.getString("title");
            // Integer.valueOf throws NumberFormatException if ord_no or ord_id is not a whole
            // number, so callers must pass numeric text.
            if (extras.getString("ord_no") != null) {
                orderNo = Integer.valueOf(extras.getString("ord_no"));
            }
            if (extras.getString("ord_id") != null) {
                orderId = Integer.valueOf(extras.getString("ord_id"));
            }
            if (extras.getString("ord_item") != null) {
                ord_item = extras.getString("ord_item");
            }
            if (extras.getString("cat_page_code") != null) {
                catPageCode = extras.getString("cat_page_code");
            }

            if (title != null) {
                // Resets every field first, so each mode starts from zero values, whichever fields
                // it fills afterwards.
                clearDisplay();

                // This helper serves only the update and duplicated branches; newOrderDetail opens
                // its own helper.
                try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
                    OrderDetailDao orderDetailDao = new OrderDetailDao(helper);
                    switch (title) {
                        case "add":
                            Log.i(TAG, "adding order: " + orderNo);
                            // newOrderDetail never reads its View argument; the OK button is
                            // passed only to match the signature.
                            newOrderDetail(bOk);
                            // In auto-save mode this fires whatever click handler the OK button
                            // has, straight after the fields are prefilled, with no user input.
                            if (AppState.global_is_auto_save_mode) {
                                bOk.performClick();
                            }
                            break; // The break statement is crucial to prevent fall-through
                        case "update":
                            fillDisplay(orderDetailDao.getOrderDetail(orderNo, orderId));
                            break;
                        // Shows the existing line and rings. Yes keeps the screen open to edit
                        // that line; No closes with no result. setCancelable(false) forces the
                        // user to choose one of the two.
                        case "duplicated":
                            fillDisplay(orderDetailDao.getOrderDetail(orderNo, orderId));
                            SoundUtils.ringtone(this);
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                            builder2.setTitle(getString(R.string.string_confirm));
                            builder2.setMessage("Duplicated item. Continue?")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.string_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.string_no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    finish();
                                                }
                                            });
                            AlertDialog alert2 = builder2.create();
                            alert2.show();
                            break;
                    }
                }
            }
            // Runs after the switch, so in add mode the remark already shows the fresh line id
            // from newOrderDetail.
            showTvRemark("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued image decodes and interrupts a running one, so that work does
        // not continue after the screen is gone.
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // When GPS tracking is required and location services are off, the screen warns, rings and
        // closes without saving.
        if (AppState.global_gps_tracking && !GpsService.isLocationServiceOn(this)) {
            Toast.makeText(this, getText(R.string.string_locationserviceisturnedoff),
                    Toast.LENGTH_LONG).show();
            SoundUtils.ringtone(this);
            finish();
        }
        // Moves focus to OK on each resume, so neither the quantity field nor the price field is
        // left focused.
        bOk.requestFocus();
    }

    /**
     * The caller gets "result" set to "added", "updated" or "deleted" (see returnDelete), plus
     * "order_id" as text, for example "3".
     */
    public void returnResult(View view) {
        Intent retIntent = new Intent();
        // Any mode other than "add" takes the update path, so OK in duplicated mode overwrites the
        // stored line instead of adding a second one.
        if (title.equals("add")) {
            // An empty quantity adds no line: the screen closes with no result, as returnDelete
            // does in add mode.
            if (etOrd_qty.getText().toString().equals("")) {
                finish();
                return;
            }
            addingOrderDetail(view);
            retIntent.putExtra("result", "added");
            retIntent.putExtra("order_id", "" + orderId);
        } else {
            updatingOrderDetail(view);
            retIntent.putExtra("result", "updated");
            retIntent.putExtra("order_id", "" + orderId);
        }

        // Sets RESULT_OK only after the database write and the header total update have finished,
        // so the caller sees the saved state.
        setResult(RESULT_OK, retIntent);
        finish();  // Must have even if no intents should be used. Otherwise will remain on this
        // screen
    }

    /**
     * Only update and duplicated modes delete anything and set a result. In add mode the screen
     * closes with the default cancelled result and stores nothing.
     */
    public void returnDelete(View view) {
        if (title.equals("update") || title.equals("duplicated")) {
            deletingOrderDetail(view);
            Intent retIntent = new Intent();
            retIntent.putExtra("result", "deleted");
            retIntent.putExtra("order_id", "" + orderId);
            setResult(RESULT_OK, retIntent);
        }
        finish();
    }

    public void returnCancel(View view) {
        finish();
    }

    /**
     * Fills a blank line for orderNo. It takes the next line id, then, if an item code was given,
     * copies the item's data and picks the price for the order's customer.
     */
    public void newOrderDetail(View view) {
        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(helper);
            OrderDetailDao orderDetailDao = new OrderDetailDao(helper);
            // The DAO supplies the id, so the new line does not collide with existing lines of
            // this order.
            orderId = orderDetailDao.newOrderDetailId(orderNo);

            etOrd_no.setText("" + orderNo);
            etOrd_userid.setText(AppState.global_user_id);
            etOrd_id.setText("" + orderId);
            etOrd_item.setText(ord_item);
            // The default of 6 stays unless the item has a price above zero and a minimum quantity
            // above zero, as decided further down.
            etOrd_qty.setText("6");    //default 6qty

            // With no item code, only the order number, user, line id and quantity are filled, and
            // no item lookup or image load happens.
            if (ord_item != null && !ord_item.equals("")) {
                ItemDao itemDao = new ItemDao(helper);
                Item item = itemDao.getItem(ord_item, AppState.global_location);

                // A discontinued flag of "true" or "t", in any letter case, warns with an error
                // sound and a toast but still lets the line be added.
                if (item.getIv_dp().toLowerCase().equals("true") || item.getIv_dp().toLowerCase().equals("t")) {
                    SoundUtils.ringtoneError(this);
                    Toast.makeText(this, "Discontinued Item Found!", Toast.LENGTH_LONG).show();
                }
                tvSaleAds.setText(safe(item.getIv_user1()));
                // Joins the two description parts with nothing between them.
                etOrd_desc1.setText(safe(item.getIv_desc1()) + safe(item.getIv_desc2()));
                etOrd_upc.setText(safe(item.getIv_upc()));
                etOrd_onhand.setText(String.valueOf(item.getIv_qty()));
                etOrd_pkgqty.setText(String.valueOf(item.getIv_pkgqty()));
                etOrd_listprice.setText(StringUtils.formatCurrency(item.getIv_listprice()));

                // Determine customer and price code
                Order order = orderDao.getOrder(orderNo);
                // A missing order header gives an empty customer number, so the customer lookup
                // finds no match and the global price code stays in use.
                String custNo = order == null ? "" : order.getOrh_custno();
                String priceCode = AppState.global_price_code + "";
                CustDao custDao = new CustDao(helper);
                Cust cust = custDao.getCust(custNo, AppState.global_location);
                if (cust != null) {
                    priceCode = cust.getCuc_pricecode();
                }
                Log.i(TAG, "pricecode: " + priceCode);
                // Builds the field name from the price code; for example, code 2 reads
                // "iv_price2". Float.valueOf throws if that value is not a number.
                float price = Float.valueOf(item.Value("iv_price" + priceCode));
                Log.i(TAG, "price: " + price);
                // A zero price for the customer's level falls back to the list price; for example,
                // level price 0 with list price 4.50 gives 4.50.
                if (price == 0) {
                    Log.i(TAG, "price: " + item.getIv_listprice());
                    price = item.getIv_listprice();
                    Log.i(TAG, "price: " + item.getIv_listprice());
                }

                etOrd_price.setText(StringUtils.formatCurrency(price));
                etOrd_minqty.setText(String.valueOf(item.getIv_minqty()));

                // For example, price 2.00 with minimum quantity 12 sets the quantity to 12 and
                // speaks the number. If the price is still 0 after the fallback, a ringtone warns
                // instead.
                if (price > 0 && item.getIv_minqty() > 0) {
                    etOrd_qty.setText(String.valueOf(item.getIv_minqty()));
                    SoundUtils.soundNumber(item.getIv_minqty(), this);
                } else if (price == 0.0) {
                    SoundUtils.ringtone(this);
                }

                calcExtendPrice();

                etOrd_comment.setText(item.getIv_user3());

                // Decides from the item whether the description may be edited.
                setAsTemporaryItem(item);

                // Returns at once; the image arrives later from the executor.
                showImage(ord_item);
            }
        }
    }

    /**
     * Copies the item's user3 text into the comment field. Only text containing "temporary", in
     * any letter case, makes the description editable and focused; for all other items the
     * description field cannot take focus.
     */
    private void setAsTemporaryItem(Item item) {
        etOrd_comment.setText(item.getIv_user3());

        // Throws NullPointerException if the item has no user3 value, so item records need that
        // field set.
        isTemporaryItem = item.getIv_user3().toLowerCase().contains("temporary");

        if (isTemporaryItem) {
            // set true focusable & focusableintouchmode
            etOrd_desc1.setFocusable(true);
            etOrd_desc1.setFocusableInTouchMode(true);
            etOrd_desc1.requestFocus();
            Log.i(TAG, "isTemporaryItem");
        } else {
            // Only focusability is switched off, which is enough to block typing in the
            // description.
            etOrd_desc1.setFocusable(false);
            Log.i(TAG, "is not TemporaryItem");
        }
    }

    /**
     * Saves the screen as a new line. An empty quantity returns before anything is written, and a
     * quantity that is not a whole number (for example "6.5") makes Integer.valueOf throw.
     */
    public void addingOrderDetail(View view) {
        if (etOrd_qty.getText().toString().equals(""))
            return;

        // Recomputes first, so the stored extended price matches the quantity and price being
        // saved.
        calcExtendPrice();

        // make orderdetail object
        OrderDetail orderDetail = new OrderDetail(Integer.valueOf(etOrd_id.getText().toString()),
                Integer.valueOf(etOrd_no.getText().toString()),
                safe(AppState.global_location),
                safe(etOrd_userid.getText().toString()),
                safe(etOrd_item.getText().toString()),
                "",
                safe(etOrd_desc1.getText().toString()),
                Integer.valueOf(etOrd_qty.getText().toString()),
                Float.valueOf(StringUtils.parseCurrency(etOrd_price.getText().toString())),
                Float.valueOf(StringUtils.parseCurrency(etOrd_extendprice.getText().toString())),
                safe(etOrd_comment.getText().toString()),
                DateUtils.formatDateTime(Calendar.getInstance()),
                safe(spOrd_status.getSelectedItem().toString()));

        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(helper);
            OrderDetailDao orderDetailDao = new OrderDetailDao(helper);
            OrderNoDao orderNoDao = new OrderNoDao(helper);

            orderDetailDao.addOrderDetail(orderDetail);
        }
        // Takes the id back from the field, so the result sent by returnResult names the line that
        // was just stored.
        orderId = Integer.valueOf(etOrd_id.getText().toString());
        // Appends a marker such as "7=A". Update adds "=U" and delete adds "=D", so the list
        // records every change in the order it happened.
        AppState.global_updated_list.add(orderId + "=A");
        Log.i(TAG, "global_updatedlist: add: " + AppState.global_updated_list.toString());

        // Must run after the insert, so the header total includes the new line.
        updateOrderTable();
    }

    /**
     * Same as addingOrderDetail, but overwrites the existing line with the current field values
     * and records "=U".
     */
    public void updatingOrderDetail(View view) {
        if (etOrd_qty.getText().toString().equals(""))
            return;

        calcExtendPrice();

        // make orderdetail object
        OrderDetail orderDetail = new OrderDetail(Integer.valueOf(etOrd_id.getText().toString()),
                Integer.valueOf(etOrd_no.getText().toString()),
                safe(AppState.global_location),
                safe(etOrd_userid.getText().toString()),
                safe(etOrd_item.getText().toString()),
                "",
                safe(etOrd_desc1.getText().toString()),
                Integer.valueOf(etOrd_qty.getText().toString()),
                Float.valueOf(StringUtils.parseCurrency(etOrd_price.getText().toString())),
                Float.valueOf(StringUtils.parseCurrency(etOrd_extendprice.getText().toString())),
                safe(etOrd_comment.getText().toString()),
                DateUtils.formatDateTime(Calendar.getInstance()),
                safe(spOrd_status.getSelectedItem().toString()));

        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(helper);
            OrderDetailDao orderDetailDao = new OrderDetailDao(helper);
            OrderNoDao orderNoDao = new OrderNoDao(helper);

            orderDetailDao.updateOrderDetail(orderDetail);
        }
        // Uses the id text shown in the field, which fillDisplay loaded from the stored line.
        AppState.global_updated_list.add(etOrd_id.getText().toString() + "=U");
        Log.i(TAG, "global_updatedlist: update: " + AppState.global_updated_list.toString());


        updateOrderTable();
    }

    /**
     * Removes the line shown on screen. The object is built from the field values, with an empty
     * comment; add mode and an empty quantity return without any change.
     */
    public void deletingOrderDetail(View view) {
        // An unsaved new line has nothing to delete, and the quantity must be present because it
        // is parsed below.
        if (title.equals("add") || etOrd_qty.getText().toString().equals(""))
            return;

        // make orderdetail object
        OrderDetail orderDetail = new OrderDetail(Integer.valueOf(etOrd_id.getText().toString()),
                Integer.valueOf(etOrd_no.getText().toString()),
                safe(AppState.global_location),
                safe(etOrd_userid.getText().toString()),
                safe(etOrd_item.getText().toString()),
                "",
                safe(etOrd_desc1.getText().toString()),
                Integer.valueOf(etOrd_qty.getText().toString()),
                Float.valueOf(StringUtils.parseCurrency(etOrd_price.getText().toString())),
                Float.valueOf(StringUtils.parseCurrency(etOrd_extendprice.getText().toString())),
                "",
                DateUtils.formatDateTime(Calendar.getInstance()),
                safe(spOrd_status.getSelectedItem().toString()));

        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(helper);
            OrderDetailDao orderDetailDao = new OrderDetailDao(helper);
            OrderNoDao orderNoDao = new OrderNoDao(helper);
            orderDetailDao.deleteOrderDetail(orderDetail);
        }
        AppState.global_updated_list.add(etOrd_id.getText().toString() + "=D");
        Log.i(TAG, "global_updatedlist: delete: " + AppState.global_updated_list.toString());

        updateOrderTable();
    }

    /**
     * Takes the DAO's sum of extended prices for orderNo and writes it as the header total; for
     * example, lines of 12.00 and 3.50 give 15.50. If there is no header, nothing is written.
     */
    public void updateOrderTable() {   //when add, update, delete orderdetail, update order table.
        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            OrderDetailDao orderDetailDao = new OrderDetailDao(helper);
            OrderDao orderDao = new OrderDao(helper);
            float extendPrice = orderDetailDao.sumOrd_extendprice(orderNo);
            Log.i(TAG, extendPrice + " is returned as sumOrd_extendprice");

            Order order = orderDao.getOrder(orderNo);
            if (order != null) {
                order.setOrh_totalamount(extendPrice);
                orderDao.updateOrder(order);
            }
        }
    }

    /**
     * Sets the number fields to "0" and the prices to a formatted zero, so calcExtendPrice and the
     * picker always find text they can parse.
     */
    private void clearDisplay() {
        etOrd_no.setText("");
        etOrd_userid.setText("");
        etOrd_id.setText("");
        etOrd_item.setText("");
        etOrd_desc1.setText("");
        etOrd_upc.setText("");
        etOrd_onhand.setText("0");
        etOrd_qty.setText("0");
        etOrd_pkgqty.setText("0");
        etOrd_minqty.setText("0");
        etOrd_listprice.setText(StringUtils.formatCurrency(0.0f));
        etOrd_price.setText(StringUtils.formatCurrency(0.0f));
        etOrd_extendprice.setText(StringUtils.formatCurrency(0.0f));
        tvSaleAds.setText("");
        etOrd_comment.setText("");
        spOrd_status.setSelection(0);
    }

    /**
     * Item facts (UPC, stock, package and minimum quantity, list price, sale note) come from the
     * current item record, while quantity, price, description, comment and status come from the
     * stored line.
     */
    private void fillDisplay(OrderDetail dtl) {
        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            ItemDao itemDao = new ItemDao(helper);
            // Looks the item up by the line's own location rather than the global one, so a line
            // is shown with the stock of the place it was taken for.
            Item item = itemDao.getItem(dtl.getOrd_item(), dtl.getOrd_location());

            String sale_ads = item.getIv_user1().toString();
            tvSaleAds.setText(safe(sale_ads));
            etOrd_no.setText(safe(String.valueOf(dtl.getOrd_no())));
            etOrd_userid.setText(safe(dtl.getOrd_userid()));
            etOrd_id.setText(safe(String.valueOf(dtl.getOrd_id())));
            etOrd_item.setText(safe(dtl.getOrd_item()));
            etOrd_desc1.setText(safe(dtl.getOrd_desc1()));
            setAsTemporaryItem(item);
            // Must follow setAsTemporaryItem, which writes the item's user3 text into the comment
            // field; this line replaces that text with the saved comment.
            etOrd_comment.setText(safe(dtl.getOrd_comment()));

            etOrd_upc.setText(safe(item.getIv_upc()));
            etOrd_onhand.setText(safe(String.valueOf(item.getIv_qty())));
            etOrd_pkgqty.setText(safe(String.valueOf(item.getIv_pkgqty())));
            etOrd_minqty.setText(safe(String.valueOf(item.getIv_minqty())));
            etOrd_listprice.setText(StringUtils.formatCurrency(item.getIv_listprice()));

            etOrd_qty.setText(safe(String.valueOf(dtl.getOrd_qty())));

            // The price comes from the line, not the item, so a hand-edited price is kept when the
            // line is reopened.
            etOrd_price.setText(StringUtils.formatCurrency(dtl.getOrd_price()));
        }

        // If no entry matches the stored status, the spinner keeps its earlier selection, which
        // clearDisplay set to the first entry.
        String[] statusArray = getResources().getStringArray(R.array.status_array);
        for (int i = 0; i < statusArray.length; i++) {
            if (statusArray[i].equals(dtl.getOrd_status())) {
                spOrd_status.setSelection(i);
                break;
            }
        }

        // Recomputes from the shown quantity and price instead of showing a stored extended price.
        calcExtendPrice();
        showImage(dtl.getOrd_item());
    }

    /**
     * Loads "<itemCode>.jpg" through MediaHelper. A blank code clears the image right away;
     * otherwise the work runs on the executor and posts the result back to the UI thread.
     */
    private void showImage(String itemCode) {
        if (itemCode == null || itemCode.trim().isEmpty()) {
            iv1.setImageDrawable(null);
            return;
        }

        // Decoding can be slow and file access must stay off the UI thread; iv1 is touched only
        // inside runOnUiThread.
        executor.execute(() -> {
            try {
                // 1. Locate the file
                String fileName = itemCode + ".jpg";
                Uri imgUri = MediaHelper.findUri(this, fileName, MediaHelper.MediaType.IMAGE);
                if (imgUri == null) {
                    runOnUiThread(() -> iv1.setImageDrawable(null));
                    return;
                }

                // 2. Decode bounds only (no bitmap yet)
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream isBounds = getContentResolver().openInputStream(imgUri)) {
                    BitmapFactory.decodeStream(isBounds, null, bounds);
                }
                // An unreadable header returns and leaves whatever image was already shown.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return;

                // 3. Decode downsampled bitmap
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes a reduced bitmap first, so a large photo is never loaded at full size
                // into memory.
                opts.inSampleSize = calculateInSampleSize(bounds, imageSize, imageSize);
                opts.inJustDecodeBounds = false;
                Bitmap bitmap;
                try (InputStream isDec = getContentResolver().openInputStream(imgUri)) {
                    bitmap = BitmapFactory.decodeStream(isDec, null, opts);
                }
                if (bitmap == null) return;

                // 4. Scale
                double ratio = (double) bitmap.getHeight() / bitmap.getWidth();
                int newWidth = ratio < 1 ? imageSize : (int) (imageSize / ratio);
                int newHeight = ratio < 1 ? (int) (imageSize * ratio) : imageSize;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                // 5. Show on UI
                runOnUiThread(() -> iv1.setImageBitmap(scaled));

            } catch (Exception e) {
                Log.e(TAG, "showImage error", e);
                runOnUiThread(() -> iv1.setImageDrawable(null));
            }
        });
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        // Doubles the sample until both the scaled width and the scaled height fit. For example,
        // 4000x3000 with a limit of 980 tries 1, 2 and 4, then stops at 8 (500x375). An image
        // already within the limit gives 1.
        int height = options.outHeight, width = options.outWidth, sample = 1;
        while ((height / sample) > reqH || (width / sample) > reqW) sample *= 2;
        return sample;
    }

    public void showGallery(View view) {
        ImageViewer.showItemImage(this, etOrd_item.getText().toString());
    }

    /**
     * Only user types "A" and "S" may open the item editor; an empty item code shows a toast
     * instead.
     */
    public void showItemActivity(View view) {

        // Writing the constant first keeps this check from throwing when global_user_type is null.
        if ("A".equals(AppState.global_user_type) || "S".equals(AppState.global_user_type)) {
            // User type is "A" or "S", proceed with editing logic
            String itemCode = etOrd_item.getText().toString().trim();
            if (itemCode.isEmpty()) {
                Toast.makeText(this, "Item code is empty", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(OrderDetailActivity.this, ItemActivity.class);
            intent.putExtra("item_code", itemCode);
            itemLauncher.launch(intent);
        } else {
            // User type is not "A" or "S", show a toast indicating unauthorized access
            Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a network connection and a non-empty item code. It shows a dialog titled with the
     * customer number and item code, using the text returned by getItemHistory.
     */
    public void itemHistory(View v) {
        // requireOnline returns false when the device is offline, and then no dialog opens.
        if (!NetworkUtils.requireOnline(this)) {
            return;
        }

        String itemCode = etOrd_item.getText().toString();
        if (itemCode.equals("")) {
            return;
        }
        itemCode = etOrd_item.getText().toString();

        String custNo = "";

        // The customer comes from the order header; a missing header gives an empty customer
        // number.
        try (AppDatabaseHelper helper = new AppDatabaseHelper(this)) {
            OrderDao orderDao = new OrderDao(helper);
            Order order = orderDao.getOrder(orderNo);
            custNo = order == null ? "" : order.getOrh_custno();
        }

        String msg = getItemHistory(custNo, itemCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(custNo + " | " + itemCode);

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The size is set after show(): the full screen width and a fixed height of 1000 px.
        int width = ScreenUtils.screenWidth(this);
        int height = 1000;
        alertDialog.getWindow().setLayout(width, height);

        // The message view exists only after show(). Monospace at 14 sp keeps column-aligned text
        // lined up.
        TextView messageView = alertDialog.findViewById(android.R.id.message);
        messageView.setTextSize(14);
        messageView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
    }

    private String getItemHistory(String custNo, String itemCode) {
        return "";
    }

    /**
     * For example, title "update" with global_order_no 1205, orderId 3 and s "" shows "Updating,
     * Order #: 1205, Line #: 3, ". The order number shown is the global one, not orderNo.
     */
    private void showTvRemark(String s) {
        String addupd;
        if (title.equals("update")) {
            addupd = "Updating";
        } else if (title.equals("add")) {
            addupd = "Adding";
        } else if (title.equals("duplicated")) {
            addupd = "duplicated";
        } else
            addupd = "";
        // Any other title gives an empty first part; a null s is printed as empty text.
        tvRemark.setText(String.format("%s" + ", " + "Order #: %d" + ", " + "Line #: %d" + ", " + "%s", addupd, AppState.global_order_no, orderId, (s == null) ? "" : s));
    }

    /**
     * Offers quantities up to 100. An empty quantity is set to "0" first, so Integer.valueOf has
     * text to parse.
     */
    public void showNumDialog(View view) {
        if (etOrd_qty.getText().toString().equals("")) {
            etOrd_qty.setText("0");
        }
        numDialog = new Dialog(this);
        numDialog.setTitle("NumberPicker");
        numDialog.setContentView(R.layout.dialog);
        Button okButton = (Button) numDialog.findViewById(R.id.bCamera);
        Button cancelButton = (Button) numDialog.findViewById(R.id.bDealSheet);
        final NumberPicker np = (NumberPicker) numDialog.findViewById(R.id.numberPicker1);
        np.setMaxValue(100);
        // For "Order" type the lowest choice is the item's minimum quantity (for example 12);
        // otherwise it is 1.
        if (AppState.global_order_type.equals("Order")) {
            np.setMinValue(Integer.valueOf(etOrd_minqty.getText().toString()));
        } else {
            np.setMinValue(1);
        }
        // The current quantity becomes the picker's starting value.
        np.setValue(Integer.valueOf(etOrd_qty.getText().toString()));
        np.setWrapSelectorWheel(false);

        // The first of the layout's two buttons copies the chosen value into the quantity field;
        // the second closes the dialog without changing anything.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOrd_qty.setText(String.valueOf(np.getValue()));
                numDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numDialog.dismiss();
            }
        });
        numDialog.show();
    }

    /**
     * Called after every quantity button, on price focus changes, on taps on the extended price
     * and before each save. Empty fields are set to zero first so parsing does not fail.
     */
    private void calcExtendPrice() {
        if (etOrd_qty.getText().toString().equals("")) {
            etOrd_qty.setText("0");
        }
        if (etOrd_price.getText().toString().equals("")) {
            etOrd_price.setText(StringUtils.formatCurrency(0.0f));
        }
        // Parses the quantity as a float, so "6" becomes 6.0. Text that is not a number throws
        // NumberFormatException.
        float a = (Float.valueOf(etOrd_qty.getText().toString()));      //qty
        float b = (Float.valueOf(StringUtils.parseCurrency(etOrd_price.getText().toString()))); //price
        // For example, quantity 6 times price 2.25 gives 13.50, which is then written back in
        // currency format.
        float c = a * b;
        etOrd_extendprice.setText(StringUtils.formatCurrency(c));
    }

    public void setQtyByMinQty(View view) {
        etOrd_qty.setText(etOrd_minqty.getText().toString());
        calcExtendPrice();
    }

    public void setQtyByPkgQty(View view) {
        etOrd_qty.setText(etOrd_pkgqty.getText().toString());
        calcExtendPrice();
    }

    public void threeQty(View view) {
        etOrd_qty.setText("3");
        calcExtendPrice();
    }

    public void sixQty(View view) {
        etOrd_qty.setText("6");
        calcExtendPrice();
    }

    /**
     * Rounds up to the next multiple of 12 and always moves at least one step: 10 becomes 12, 12
     * becomes 24 and 0 becomes 12.
     */
    public void xDzQty(View view) {
        if (etOrd_qty.getText().toString().equals("")) {
            etOrd_qty.setText("0");
        }
        int quantity = Integer.valueOf(etOrd_qty.getText().toString());
        // Integer division drops the remainder; for example, 10 / 12 = 0, and 0 + 1 = 1 dozen.
        quantity = quantity / 12;
        quantity++;
        quantity = quantity * 12;

        etOrd_qty.setText("" + quantity);
        calcExtendPrice();
    }

    public void plusQty(View view) {
        if (etOrd_qty.getText().toString().equals("")) {
            etOrd_qty.setText("0");
        }
        int quantity = Integer.valueOf(etOrd_qty.getText().toString());
        quantity = quantity + 1;
        etOrd_qty.setText("" + quantity);
        calcExtendPrice();
    }

    /**
     * Nothing stops the value at zero: from 0 it gives -1, and calcExtendPrice then yields a
     * negative extended price.
     */
    public void minusQty(View view) {
        if (etOrd_qty.getText().toString().equals("")) {
            etOrd_qty.setText("0");
        }
        int quantity = Integer.valueOf(etOrd_qty.getText().toString());
        quantity = quantity - 1;
        etOrd_qty.setText("" + quantity);
        calcExtendPrice();
    }

    /**
     * Searches using the description text as currently shown, which may be empty.
     */
    public void googleSearch(View view) {
        String itemDesc = etOrd_desc1.getText().toString();
        IntentUtils.searchItemInGoogle(this, itemDesc);
    }

}
