/*
 * Shows one order line for viewing, adding or editing, and writes it back to the local SQLite
 * store through MySQLiteHelper. onCreate reads string extras from the Intent: title, ord_no,
 * ord_id, ord_item and cat_page_code. It then either loads the saved line (update, duplicated) or
 * builds a new one from the item and customer price tables (add). Quantity buttons, the number
 * picker and price edits all feed calExtendPrice, which keeps the extended price equal to qty ×
 * price. Saving or deleting goes through the helper, appends an "id=A/U/D" entry to the static
 * global_updatedlist, recomputes the order header total and returns the line id to the caller.
 * Behaviour also depends on static MySQLiteHelper settings such as user type, location, price
 * code, order type, auto-save and GPS tracking.
 */
package com.valmeno.salesdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Cust;
import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.utils.Utils;

import java.io.File;
import java.util.Locale;

public class OrderDetailActivity extends AppCompatActivity {
    private static final int DIALOG_QTY = 300;
    private Context context=this;
    /**
     * onCreate switches on this value, as do returnResult (add versus update), returnDelete and
     * tvShow.
     */
    private String title; //update, add or duplicated
    private String catPageCode;
    /**
     * Order header number; used to look up the Order for its customer and to sum its line totals.
     */
    private int orderNo;
    /**
     * Line id within the order; for "add" it is replaced by the id that helper.newOrderDetailId
     * allocates, and it is returned to the caller as "order_id".
     */
    private int orderId;
    private TextView tvSaleAds;
    private EditText etOrd_no, etOrd_userid,etOrd_id, etOrd_item, etOrd_desc1, etOrd_upc,
    etOrd_onhand, etOrd_qty, etOrd_pkgqty, etOrd_minqty, etOrd_listprice,
    etOrd_price, etOrd_extendprice, etOrd_comment;
    private Spinner spOrd_status;
    private TableLayout dg1;
    private MySQLiteHelper helper;
    private Button bOk;
    private ImageView iv1;
    private Dialog numDialog;
    private String ord_item;
    private final String TAG=OrderDetailActivity.class.getSimpleName() ;
    /**
     * Longer side, in pixels, of the scaled item image; onCreate resets it to the screen width
     * minus 100 (e.g. a 1080 px screen gives 980).
     */
    private int imageSize=800;
    private TextView tvRemark;
    /**
     * Set by setAsTemporaryItem; when true the description field is made editable.
     */
    private boolean isTemporaryItem=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((Toolbar) toolbar).setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

        // Must be set before any call to showImage, which sizes the bitmap from it.
        imageSize = Utils.screenWidth(this) - 100;

        // get all the fields by id
        etOrd_no = (EditText) findViewById(R.id.etOrd_no);
        etOrd_userid = (EditText) findViewById(R.id.etOrd_userid);
        etOrd_id = (EditText) findViewById(R.id.etOrd_id);
        etOrd_item = (EditText) findViewById(R.id.etOrd_item);
        etOrd_desc1 = (EditText) findViewById(R.id.etOrd_desc1);
        etOrd_upc = (EditText) findViewById(R.id.etOrd_upc);
        etOrd_onhand = (EditText) findViewById(R.id.etOrd_onhand);
        etOrd_pkgqty = (EditText) findViewById(R.id.etOrd_pkgqty);
        etOrd_minqty = (EditText) findViewById(R.id.etOrd_minqty);
        etOrd_listprice = (EditText) findViewById(R.id.etOrd_listprice);

        // The click listener below captures this final local rather than the field.
        final EditText etOrd_qty = (EditText) findViewById(R.id.etOrd_qty);
        this.etOrd_qty=etOrd_qty;
        this.etOrd_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOrd_qty.setFocusable(true);
                etOrd_qty.setFocusableInTouchMode(true);
                etOrd_qty.requestFocus();
                Log.d(TAG, "requestFocus()");
            }
        });

        this.etOrd_price = (EditText) findViewById(R.id.etOrd_price);
        // Users of type "C" cannot focus the price field, so they cannot type a price; other users
        // start with focus on it.
        boolean isCustomerType=MySQLiteHelper.global_usertype.equals("C");

        if (isCustomerType){
            etOrd_price.setFocusable(false);//disable return key
            etOrd_price.setFocusableInTouchMode(false);
        }else {
            etOrd_price.setFocusable(true);//enable return key
            etOrd_price.setFocusableInTouchMode(true);
            etOrd_price.requestFocus();
        }
        etOrd_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecked on every click, so the current global user type decides whether the
                // field takes focus.
                boolean isCustomerType=MySQLiteHelper.global_usertype.equals("C");
                if (!isCustomerType) {
                    etOrd_price.setFocusable(true);
                    etOrd_price.setFocusableInTouchMode(true);
                    etOrd_price.requestFocus();
                    Log.d(TAG, "requestFocus()");
                }
            }
        });

        // Recomputes the extended price each time the price field gains or loses focus, so a typed
        // price shows in the total when the user moves on.
        etOrd_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                calExtendPrice();
            }
        });
        this.etOrd_extendprice = (EditText) findViewById(R.id.etOrd_extendprice);
        etOrd_extendprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calExtendPrice();
            }
        });
        this.etOrd_comment = (EditText) findViewById(R.id.etOrd_Comment);
        this.spOrd_status = (Spinner) findViewById(R.id.spOrd_Status);
        // Spinner choices come from R.array.status_array; fillDisplay matches the saved status
        // against the same array by position, so both must use it.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.status_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spOrd_status.setAdapter(adapter);

        tvSaleAds=(TextView) findViewById(R.id.tvSaleAds);
        tvRemark=(TextView) findViewById(R.id.tvRemark);
        iv1=(ImageView) findViewById(R.id.imageView1);
        bOk=(Button) findViewById(R.id.bOk);

        Button bPickQty=(Button)findViewById(R.id.bPickQty);
        bPickQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumDialog(v);
            }
        });

        helper= new MySQLiteHelper(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // All extras arrive as strings; ord_no and ord_id are parsed with Integer.valueOf, which
        // throws NumberFormatException on non-numeric text.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.getString("title")!=null)
                title = extras.getString("title");
            if(extras.getString("ord_no")!=null)
                orderNo = Integer.valueOf(extras.getString("ord_no"));
            if(extras.getString("ord_id")!=null)
                orderId = Integer.valueOf(extras.getString("ord_id"));
            if(extras.getString("ord_item")!=null)
                ord_item = extras.getString("ord_item");
            if(extras.getString("cat_page_code")!=null)
                catPageCode = extras.getString("cat_page_code");
            if (title!=null) {
                switch (title) {
                    case "update":
                        // Existing line: fields are filled from the saved OrderDetail plus its
                        // Item row.
                        fillDisplay(helper.getOrderDetail(orderNo, orderId));
                        break;
                    case "add":
                        Log.i (TAG, "adding order: "+orderNo);
                        // Fills the form first, because performClick runs the OK button's click
                        // handler on the values already in the fields.
                        newOrderDetail(bOk);
                        if (MySQLiteHelper.global_isautosavemode)
                            bOk.performClick();
                        break;
                    case "duplicated":
                        // Same load as "update"; the dialog then lets the user keep editing the
                        // existing line (Yes) or close without setting a result (No).
                        fillDisplay(helper.getOrderDetail(orderNo, orderId));
                        Utils.ringtone(context);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle(getString(R.string.string_confirm));
                        builder.setMessage("Duplicated item. Continue?")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        builder.create().show();
                        break;
                }

            }


            // The argument is not used; tvShow builds its text from title and orderId.
            tvShow("");
        }
    }

    /**
     * Any title other than "add" takes the update path; the "order_id" extra tells the caller
     * which line changed.
     */
    public void returnResult(View view) {
        // Prepare data intent
        Intent data = new Intent();

        if (title.equals("add")) {
            addingOrderDetail(view);
            data.putExtra("result", "added");
            data.putExtra("order_id", orderId + "");

        } else {
            updatingOrderDetail(view);
            data.putExtra("result", "updated");
            data.putExtra("order_id", orderId + "");
        }
        // Activity finished ok, return the data
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Only existing lines (update or duplicated) are deleted and reported; for "add" the screen
     * simply closes with no result set.
     */
    public void returnDelete(View view) {
        // Prepare data intent
        if (title.equals("update")||title.equals("duplicated")) {
            deletingOrderDetail(view);
            Intent data = new Intent();
            data.putExtra("result", "deleted");
            data.putExtra("order_id", orderId + "");
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    public void returnCancel(View view) {

        finish();
    }

    /**
     * Allocates the next line id for the order, defaults the quantity to 6, then fills the rest
     * from the item when an item code was passed.
     */
    public void newOrderDetail(View view) {
        orderId=helper.newOrderDetailId(orderNo);
        etOrd_no.setText(""+orderNo);
        etOrd_userid.setText(MySQLiteHelper.global_userid);
        etOrd_id.setText(""+orderId);
        etOrd_item.setText(ord_item);
        etOrd_qty.setText("6");

        if (ord_item!=null && !ord_item.equals("")) {
            Item item = helper.getItem(ord_item, MySQLiteHelper.global_location);
            // The discontinued flag is text; "true" or "t" in any letter case counts as set.
            if (item.getIv_dp().toLowerCase().equals("true") || item.getIv_dp().toLowerCase().equals("t")) { //TRUE
                Utils.ringtoneError(context);
                Toast.makeText(context,"Discontinued Item Found!",Toast.LENGTH_LONG).show();
            }

            tvSaleAds.setText(item.getIv_user1().toString());
            etOrd_desc1.setText(item.getIv_desc1() + " " + item.getIv_desc2());
            etOrd_upc.setText(item.getIv_upc());
            etOrd_onhand.setText(String.valueOf(item.getIv_qty()));
            etOrd_pkgqty.setText(String.valueOf(item.getIv_pkgqty()));
            etOrd_listprice.setText(String.format(Locale.US, "%.2f",item.getIv_listprice()));

            Order order = helper.getOrder(orderNo);
            String custNo = "";
            if (order != null) {
                custNo = order.getOrh_custno();
            }

            // Starts from the global price code and uses the customer's code when the order and
            // its customer are found; an order with no header leaves custNo empty.
            String pricecode = "" + MySQLiteHelper.global_pricecode; //use customer's code
            Cust cust = helper.getCust(custNo, MySQLiteHelper.global_location);
            if (cust != null) {
                pricecode = cust.getCuc_pricecode();
            }
            Log.i (TAG, "pricecode: "+pricecode);
            // The code picks the item column by name, e.g. code "3" reads "iv_price3";
            // Float.valueOf throws if that value is not numeric.
            float price2 = Float.valueOf(item.Value("iv_price" + pricecode)); //use item price code
            Log.i (TAG, "price: "+price2);
            // A zero customer price falls back to the list price.
            if (price2 == 0) {
                Log.i (TAG, "price: "+item.getIv_listprice());
                price2 = item.getIv_listprice();
                Log.i (TAG, "price: "+item.getIv_listprice());
            }
            etOrd_price.setText(String.format(Locale.US, "%.2f",price2));
            etOrd_minqty.setText(String.valueOf(item.getIv_minqty()));

            // E.g. price 2.50 with min qty 12 sets qty to 12 (spoken aloud) and later an extended
            // price of 30.00; if both prices are 0 a tone plays and qty stays 6.
            if (price2 > 0 && item.getIv_minqty() > 0) {
                etOrd_qty.setText(String.valueOf(item.getIv_minqty()));
                Utils.soundNumber(item.getIv_minqty(), context);
            } else {
                if (price2 == 0) {
                    Utils.ringtone(context);
                }
            }


            calExtendPrice();


            // instructions to sales
            etOrd_comment.setText(item.getIv_user3());
            setAsTemporaryItem(item);
            showImage(ord_item);
        }
    }

    /**
     * An item counts as temporary when its iv_user3 text contains "temporary" in any case; only
     * then can the description be edited and it takes focus.
     */
    private void setAsTemporaryItem(Item item){
        etOrd_comment.setText(item.getIv_user3());

        isTemporaryItem  = (item.getIv_user3().toLowerCase().contains("temporary"));
        if (isTemporaryItem){
            etOrd_desc1.setFocusable(true);
            etOrd_desc1.setFocusableInTouchMode(true);
            etOrd_desc1.requestFocus();
            Log.i(TAG, "isTemporaryItem");
        }
        else {
            etOrd_desc1.setFocusable(false);
            Log.i(TAG,"is not TemporaryItem");
        }
    }
    public void addingOrderDetail(View view) {
        // An empty quantity saves nothing; non-numeric id, qty or price text makes valueOf throw.
        if (etOrd_qty.getText().toString().equals("")) return; //No qty should not save
        // Recomputes first so the stored extended price matches the current qty and price even if
        // the picker changed qty.
        calExtendPrice();
        OrderDetail orderDetail = new OrderDetail(
                Integer.valueOf(etOrd_id.getText().toString()),
                Integer.valueOf(etOrd_no.getText().toString()),
                MySQLiteHelper.global_location, //do not get from UI
                etOrd_userid.getText().toString(),
                etOrd_item.getText().toString(),
                "",//getOrd_desc2
                etOrd_desc1.getText().toString(),
                Integer.valueOf(etOrd_qty.getText().toString()),
                Float.valueOf(etOrd_price.getText().toString()),
                Float.valueOf(etOrd_extendprice.getText().toString()),
                etOrd_comment.getText().toString(),
                Utils.nowSQLiteTime(),
                spOrd_status.getSelectedItem().toString());
        helper.addOrderDetail(orderDetail);
        // Re-read from the field so returnResult sends back the id that was stored.
        orderId=Integer.valueOf(etOrd_id.getText().toString());//Get it ready to return
        MySQLiteHelper.global_updatedlist.add(orderId + "=" + "A");
        Log.i(TAG,"global_updatedlist: add: "+MySQLiteHelper.global_updatedlist.toString());
        // after edit or add line, return the order table total amount field
        updateOrderTable();
    }

    /**
     * Same field mapping and guard as addingOrderDetail, but it overwrites the existing row.
     */
    public void updatingOrderDetail(View view) {
        if (etOrd_qty.getText().toString().equals("")) return; //No qty should not save
        calExtendPrice();
        OrderDetail orderDetail = new OrderDetail(
                Integer.valueOf(etOrd_id.getText().toString()),
                Integer.valueOf(etOrd_no.getText().toString()),
                MySQLiteHelper.global_location, //do not get from UI
                etOrd_userid.getText().toString(),
                etOrd_item.getText().toString(),
                "",//getOrd_desc2
                etOrd_desc1.getText().toString(),
                Integer.valueOf(etOrd_qty.getText().toString()),
                Float.valueOf(etOrd_price.getText().toString()),
                Float.valueOf(etOrd_extendprice.getText().toString()),
                etOrd_comment.getText().toString(),
                Utils.nowSQLiteTime(),
                spOrd_status.getSelectedItem().toString());
        helper.updateOrderDetail(orderDetail);
        //return it in field
        MySQLiteHelper.global_updatedlist.add(etOrd_id.getText().toString() + "=" + "U");
        Log.i(TAG,"global_updatedlist: update: "+MySQLiteHelper.global_updatedlist.toString());
        updateOrderTable();
    }

    /**
     * Skipped for a line that was never saved ("add") and for an empty quantity; the comment is
     * blanked in the record passed to the helper.
     */
    public void deletingOrderDetail(View view) {
        if (title.equals("add") ||
                etOrd_qty.getText().toString().equals("")) return; //No qty should not save
        OrderDetail orderDetail = new OrderDetail(
                Integer.valueOf(etOrd_id.getText().toString()),
                Integer.valueOf(etOrd_no.getText().toString()),
                MySQLiteHelper.global_location, //do not get from UI
                etOrd_userid.getText().toString(),
                etOrd_item.getText().toString(),
                "",//getOrd_desc2
                etOrd_desc1.getText().toString(),
                Integer.valueOf(etOrd_qty.getText().toString()),
                Float.valueOf(etOrd_price.getText().toString()),
                Float.valueOf(etOrd_extendprice.getText().toString()),
                "",//don't save any comments
                Utils.nowSQLiteTime(),
                spOrd_status.getSelectedItem().toString());
        helper.deleteOrderDetail(orderDetail);
        //return it in field
        MySQLiteHelper.global_updatedlist.add(etOrd_id.getText().toString() + "=" + "D");
        Log.i(TAG,"global_updatedlist: delete: "+MySQLiteHelper.global_updatedlist.toString());
        updateOrderTable();
    }
    /**
     * Stores the sum of the line extended prices as the order's total amount.
     */
    public void updateOrderTable(){
        // get Order table
        float sumOrd_extendprice=helper.sumOrd_extendprice(orderNo);
        Log.i(TAG,sumOrd_extendprice+" is returned as sumOrd_extendprice");
        Order order=helper.getOrder(orderNo);
        if (order!=null){
            order.setOrh_totalamount(sumOrd_extendprice);
            helper.updateOrder(order);
        }
    }
    /**
     * Resets all fields to blanks or "0" and the status to its first choice.
     */
    private void clearDisplay() {
        this.etOrd_no.setText("");
        this.etOrd_userid.setText("");
        this.etOrd_id.setText("");
        this.etOrd_item.setText("");
        this.etOrd_desc1.setText("");
        this.etOrd_upc.setText("");
        this.etOrd_onhand.setText("0");
        this.etOrd_qty.setText("0");
        this.etOrd_pkgqty.setText("0");
        this.etOrd_minqty.setText("0");
        this.etOrd_listprice.setText("0");
        this.etOrd_price.setText("0");
        this.etOrd_extendprice.setText("0");
        this.tvSaleAds.setText("");
        this.etOrd_comment.setText("");
        this.spOrd_status.setSelection(0);

    }

    /**
     * Fixed item data (UPC, on-hand, package and minimum qty, list price, sale text) come from the
     * Item row for the line's own location, while description, qty, price, comment and status come
     * from the saved line.
     */
    private void fillDisplay(OrderDetail obj) {
        Item item=helper.getItem(obj.getOrd_item(),obj.getOrd_location());
        String sa="";
        sa=item.getIv_user1().toString();

        String saleAds=sa;
        tvSaleAds.setText(saleAds);

        this.etOrd_no.setText(String.valueOf(obj.getOrd_no()));
        this.etOrd_userid.setText(obj.getOrd_userid());
        this.etOrd_id.setText(String.valueOf(obj.getOrd_id()));
        this.etOrd_item.setText(obj.getOrd_item());
        this.etOrd_desc1.setText(obj.getOrd_desc1());
        // Writes the item's iv_user3 into the comment; the next step then replaces it with the
        // line's saved comment, so this order matters.
        setAsTemporaryItem(item);

        etOrd_comment.setText(obj.getOrd_comment());  // customer note

        this.etOrd_upc.setText(item.getIv_upc());
        this.etOrd_onhand.setText(String.valueOf(item.getIv_qty()));
        this.etOrd_pkgqty.setText(String.valueOf(item.getIv_pkgqty()));
        this.etOrd_minqty.setText(String.valueOf(item.getIv_minqty()));

        this.etOrd_listprice.setText(String.format(Locale.US, "%.2f", item.getIv_listprice()));
        this.etOrd_qty.setText(String.valueOf(obj.getOrd_qty()));
        this.etOrd_price.setText(String.format(Locale.US, "%.2f", obj.getOrd_price()));

        // Selects the first status that matches exactly; an unmatched status leaves the spinner on
        // its current choice.
        String[] sarray = getResources().getStringArray(R.array.status_array);

        for (int i = 0; i < sarray.length; i++) {
            if (sarray[i].equals(obj.getOrd_status())) {
                this.spOrd_status.setSelection(i);
                break;
            }
        }
        calExtendPrice();
        showImage(obj.getOrd_item());

    }

    /**
     * When item code is available, show the item's image scaled to the screen width.
     * @param item_code
     */
    private void showImage(String item_code) {
        // The image is looked up by the global location, not by the line's saved location.
        MySQLiteHelper db = helper;
        Item item=db.getItem(item_code,MySQLiteHelper.global_location);
        String filePath=db.getItemImageFilePath(item);
        // An empty path means no image and leaves the view unchanged.
        if (!filePath.equals("")){
            File file_full_path = new File(filePath);

            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds set, this decode only fills outWidth and outHeight
                // without building a bitmap.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file_full_path.getAbsolutePath(), bmOptions);
                int photoHeight = bmOptions.outHeight;
                int photoWidth = bmOptions.outWidth;

                Bitmap bitmap = BitmapFactory.decodeFile(file_full_path.getAbsolutePath());

                if (bitmap == null) {
                    return;
                }

                // E.g. a 1200×800 photo gives ratio 0.667, so width is 980 and height 653; an
                // 800×1200 photo gives 1.5, so height is 980 and width 653.
                double ratio_h_w = (double) photoHeight / photoWidth;

                int new_width;
                int new_height;

                if (ratio_h_w < 1) {
                    new_width = imageSize;
                    new_height = (int) (new_width * ratio_h_w);
                } else {
                    new_height = imageSize;
                    new_width = (int) (new_height / ratio_h_w);
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
                iv1.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } //end if
    } //end method

    public void showGallery(View v){
        MySQLiteHelper.showItemImage(context,etOrd_item.getText().toString());
    }

    /**
     * Opens the item screen for the code in the field; does nothing when it is empty.
     */
    public void showItemActivity(View view){
        if (!etOrd_item.getText().toString().equals("")) {
            Intent intent = new Intent(this, ItemActivity.class);
            intent.putExtra("item_code", etOrd_item.getText().toString());
            startActivityForResult(intent, 111);
        }
    }

    /**
     * When GPS tracking is on and the device location service is off, the screen warns and closes,
     * each time it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //check is location service
        if (MySQLiteHelper.global_gpstracking) {
            if (!MySQLiteHelper.isLocationServiceOn(context)) {
                Toast.makeText(context, getText(R.string.string_locationserviceisturnedoff), Toast.LENGTH_LONG).show();
                Utils.ringtone(context);
                finish();
            }
        }

        // Focus goes to OK so the price or qty field is not left focused when the screen returns.
        bOk.requestFocus();
    }



    /**
     * Shows the customer's history for this item in a dialog titled "customer | item"; with no
     * order header the customer part is empty.
     */
    public void itemHistory(View view){
        String item=etOrd_item.getText().toString();
        String custNo="";
        if (item.equals("")) return;
        item=etOrd_item.getText().toString();
        Order order=helper.getOrder(orderNo);
        if (order!=null){
            custNo=order.getOrh_custno();
        }

        String message = getItemHistory(custNo, item);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(custNo + " | " + item);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        int width = Utils.screenWidth(context);
        int height = 1000;
        // The window is resized after show(), sized to the full screen width and 1000 px high.
        alert.getWindow().setLayout(width, height);

        // Get the alert message text view by finding its ID
        TextView alertTextView = (TextView) alert.findViewById(android.R.id.message);


        alertTextView.setTextSize(14);

        // Monospace at 14 sp makes each character the same width.
        alertTextView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);


    }

    /**
     * Sales history of an item for a customer.
     *
     * @param custNo
     * @param itemCode
     * @return always empty
     */
    private String getItemHistory(String custNo,String itemCode){
        return "";
    }
    /**
     * show operation (updating, adding or duplicated) along with order number and orderdetail ID line #
     * @param string
     */
    private void tvShow(String string) {
        // An unknown title leaves the verb blank; the order number shown is the global one, not
        // orderNo.
        String message = "";

        if (title.equals("update")) {
            message = "Updating";
        } else if (title.equals("add")) {
            message = "Adding";
        } else if (title.equals("duplicated")) {
            message = "duplicated";
        }


        tvRemark.setText(message + " " + getString(R.string.string_orderno)+": " + MySQLiteHelper.global_orderno+" line #: " + orderId);
    }

    /**
     * Opens a picker from R.layout.dialog seeded with the current qty; an empty qty is first set
     * to "0".
     */
    public void showNumDialog(View v) {

        if (etOrd_qty.getText().toString().equals("")) {
            etOrd_qty.setText("0");
        }

        numDialog = new Dialog(this);
        numDialog.setTitle("NumberPicker");
        numDialog.setContentView(R.layout.dialog);

        Button bCamera = (Button) numDialog.findViewById(R.id.bCamera);
        Button bDealSheet = (Button) numDialog.findViewById(R.id.bDealSheet);
        final NumberPicker np = (NumberPicker) numDialog.findViewById(R.id.numberPicker1);
        // Range is up to 100; for order type "Order" the minimum is the item's min qty, otherwise
        // 1.
        np.setMaxValue(100); // max value 100
        if ( MySQLiteHelper.global_ordertype.equals("Order")) {
            np.setMinValue(Integer.valueOf(etOrd_minqty.getText().toString()));   // min value for order type
        }
        else{
            np.setMinValue(1);
        }
        np.setValue(Integer.valueOf(etOrd_qty.getText().toString()));
        np.setWrapSelectorWheel(false);


        // bCamera commits the picked value to qty; the extended price is not recomputed here, but
        // saving recomputes it.
        bCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOrd_qty.setText(String.valueOf(np.getValue()));
                numDialog.dismiss();
            }
        });
        // bDealSheet closes the picker without changing qty.
        bDealSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numDialog.dismiss();
            }
        });
        numDialog.show();

    }

    /**
     * Blank qty or price fields are written back as "0" before parsing, so the parse below sees a
     * number instead of empty text.
     */
    private void calExtendPrice() {
        if (String.valueOf(etOrd_qty.getText()).equals("")) {
            etOrd_qty.setText("0");
        }
        if (String.valueOf(etOrd_price.getText()).equals("")) {
            etOrd_price.setText("0");
        }
        float qty = Float.valueOf(etOrd_qty.getText().toString());
        float price = Float.valueOf(etOrd_price.getText().toString());

        // Locale.US keeps a dot as decimal separator, which Float.valueOf needs when the value is
        // read back on save; e.g. 12 × 2.50 gives "30.00".
        etOrd_extendprice.setText(String.format(Locale.US, "%.2f", qty * price));
    }

    /**
     * Copies the min qty text into qty, then updates the extended price.
     */
    public void setQtyByMinQty(View view) {
        etOrd_qty.setText(etOrd_minqty.getText().toString());
        calExtendPrice();
    }

    public void setQtyByPkgQty(View view) {
        etOrd_qty.setText(etOrd_pkgqty.getText().toString());
        calExtendPrice();
    }

    public void threeQty(View view) {
        etOrd_qty.setText("3");
        calExtendPrice();
    }
    public void sixQty(View view) {
        etOrd_qty.setText("6");
        calExtendPrice();
    }
    /**
     * Moves to the next multiple of 12 and always adds a dozen: 0 → 12, 10 → 12, 12 → 24, 30 → 36.
     */
    public void xDzQty(View view) {
        if (String.valueOf (etOrd_qty.getText()).equals("")) {
            etOrd_qty.setText("0");
        }
        int xdz=Integer.valueOf(etOrd_qty.getText().toString())/12;
        xdz=xdz+1;
        etOrd_qty.setText(""+(xdz*12));
        calExtendPrice();

    }
    /**
     * Adds one to qty and updates the extended price; blank counts as 0.
     */
    public void plusQty(View view){
        if (String.valueOf(etOrd_qty.getText()).equals("")) {
            etOrd_qty.setText("0");
        }
        int qty=Integer.valueOf(etOrd_qty.getText().toString());
        qty +=1;
        etOrd_qty.setText(""+qty);
        calExtendPrice();
    }
    /**
     * Subtracts one with no lower bound in this method, so 0 becomes -1.
     */
    public void minusQty(View view){
        if (String.valueOf(etOrd_qty.getText()).equals("")) {
            etOrd_qty.setText("0");
        }
        int qty=Integer.valueOf(etOrd_qty.getText().toString());
        qty -=1;
        etOrd_qty.setText(""+qty);
        calExtendPrice();
    }
    /**
     * Searches the web for the current description text.
     */
    public void googleSearch(View v){
        Utils.searchItemInGoogle(context, etOrd_desc1.getText().toString());
    }


}
