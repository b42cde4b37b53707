/*
 * Shows one item, chosen by the "item_code" extra, with its image and a text summary, and lets the
 * user add it to the last order, search its description on Google or open its gallery. onCreate
 * reads the image's dimensions first, then decodes it fully and scales it to a fixed size. It then
 * loads the item and picks a sale price from MySQLiteHelper.global_pricecode. That price, kept in
 * salePrice, is what addToLast writes into the new order line, and itemDesc feeds googleSearch.
 * Item lookups use MySQLiteHelper.global_location.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.utils.Utils;

import java.io.File;
import java.util.List;

public class ImageActivity extends AppCompatActivity {
    private Context context = this;
    private ImageView imageView;
    private TextView tv1;
    private MySQLiteHelper helper;
    /**
     * Stays null when the extra is missing; onCreate then shows nothing and showGallery does
     * nothing.
     */
    private String itemCode = null;
    private String itemDesc = null;
    private String catPageCode;
    /**
     * Set in onCreate from the chosen price tier and reused by addToLast as the unit price.
     */
    private float salePrice;
    private final String TAG = ImageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
        setSupportActionBar(myToolbar);

        imageView = (ImageView) findViewById(R.id.imageView1);
        tv1 = (TextView) findViewById(R.id.tvRemark);
        helper = new MySQLiteHelper(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("item_code") != null) {
                itemCode = extras.getString("item_code");
            }
            if (extras.getString("cat_page_code") != null) {
                catPageCode = extras.getString("cat_page_code");
            }
        }
        if (itemCode != null) {
            String imagePath = helper.getItemImageFilePath(helper.getItem(itemCode, MySQLiteHelper.global_location));
            File fn = new File(imagePath);
            int inWidth ;
            int inHeight;
            // A missing file or any decode error leaves the image view as the layout set it;
            // exceptions are only printed.
            if (fn.exists()) {
                try{
                    // Read only the dimensions of the image first
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fn.getAbsolutePath(),options);
                    inHeight = options.outHeight;
                    inWidth = options.outWidth;
                    Log.d(TAG, "fn: " + imagePath + " w: " + inWidth + " h: " + inHeight);
                    Bitmap myBitmap = BitmapFactory.decodeFile(fn.getAbsolutePath());
                    if (myBitmap != null) {
                        // Scale so that the longer side is 1000 pixels, keeping the aspect ratio
                        double ratio = inHeight / (double) inWidth;
                        int width = (int)(1000 / ratio);
                        int height = (int)(1000 * ratio);
                        // Example: 800 wide by 600 high gives ratio 0.75, so 1000 by 750. 600 wide
                        // by 1200 high gives ratio 2, so 500 by 1000. A square image takes the
                        // else branch and becomes 1000 by 1000.
                        if (ratio < 1) {
                            width = 1000;
                            height = (int)(1000 * ratio);
                        } else {
                            width = (int)(1000 / ratio);
                            height = 1000;
                        }
                        Bitmap scaled = Bitmap.createScaledBitmap(myBitmap, width, height, true);
                        imageView.setImageBitmap(scaled);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setTitle(itemCode);

            Item item = helper.getItem(itemCode, MySQLiteHelper.global_location);
            // Kept for googleSearch, which searches on this description.
            itemDesc = item.getIv_desc1();

            String userLevel = item.getIv_user1().toString();
            float priceDbl;

            // global_pricecode picks one of ten price tiers by its text "1" to "10"; any other
            // text uses the list price.
            switch (MySQLiteHelper.global_pricecode) {
                case "1":
                    priceDbl = item.getIv_price1();
                    break;
                case "2":
                    priceDbl = item.getIv_price2();
                    break;
                case "3":
                    priceDbl = item.getIv_price3();
                    break;
                case "4":
                    priceDbl = item.getIv_price4();
                    break;
                case "5":
                    priceDbl = item.getIv_price5();
                    break;
                case "6":
                    priceDbl = item.getIv_price6();
                    break;
                case "7":
                    priceDbl = item.getIv_price7();
                    break;
                case "8":
                    priceDbl = item.getIv_price8();
                    break;
                case "9":
                    priceDbl = item.getIv_price9();
                    break;
                case "10":
                    priceDbl = item.getIv_price10();
                    break;
                default:
                    priceDbl = item.getIv_listprice();
                    break;
            }
            salePrice = priceDbl;
            // Prices are formatted to two decimals, so 12.5 shows as "$12.50".
            tv1.setText(item.getIv_desc1() +  " " + item.getIv_desc2() +
                    "\nUPC: " + item.getIv_upc() + " Box UPC: " + item.getIv_boxupc() +
                    "\nCategory: " + item.getIv_category() +
                    "\nSalePrice: " + String.format("$%.2f", priceDbl) + " ListPrice: " + String.format("$%.2f", item.getIv_listprice()) +
                    "\nStatus: " + userLevel);
        }
    }

    /**
     * Adds this item to the most recent order unless that order is closed or already holds it,
     * then closes the screen on every path. When the last order number is 0 or less, nothing is
     * added.
     */
    public void addToLast(View view) {
        int lastOrderNoFromOrHeader = helper.getLastOrderNoFromOrHeader();
        if (lastOrderNoFromOrHeader > 0) {
            Order order = helper.getOrder(lastOrderNoFromOrHeader);
            if (!order.isOrh_dp()) {
                int ordNo = helper.newOrderDetailId(order.getOrh_no());
                Item item = helper.getItem(itemCode, MySQLiteHelper.global_location);
                // Exactly one matching detail is taken to mean the item is already on the order.
                List<OrderDetail> orderDetails = helper.getOrderDetails(order.getOrh_no(), itemCode, 34, 0);
                if (orderDetails != null && orderDetails.size() == 1) {
                    Toast.makeText(view.getContext(), "Already ordered item.", Toast.LENGTH_SHORT).show();
                } else {
                    // The line uses the item's minimum quantity and salePrice. Example: a minimum
                    // of 6 at 2.50 gives an extended price of 15.00.
                    helper.addOrderDetail(new OrderDetail(
                            ordNo,
                            order.getOrh_no(),
                            MySQLiteHelper.global_location,
                            MySQLiteHelper.global_userid,
                            itemCode, // iv_itemcode
                            "", // iv_locationcode
                            item.getIv_desc1(),
                            item.getIv_minqty(),
                            salePrice,
                            item.getIv_minqty() * salePrice, // ext price
                            "",
                            Utils.nowTime(),
                            ""
                    ));
                    // The total is recomputed as the sum of all extended prices on the order
                    // rather than incremented, then saved with updateOrder.
                    order.setOrh_totalamount(helper.sumOrd_extendprice(order.getOrh_no()));
                    helper.updateOrder(order);
                    Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Failed for closed last order.", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    public void googleSearch(View view) {
        Utils.searchItemInGoogle(context, itemDesc);
    }

    /**
     * Opens the item's images through MySQLiteHelper.showItemImage, only when an item code was
     * passed.
     */
    public void showGallery(View view) {
        if (itemCode != null) {
            MySQLiteHelper.showItemImage(context, itemCode);
        }
    }
}
