/*
 * Shows one item, chosen by the "item_code" intent extra, with its image and details, and can
 * append that item to the last order. onCreate reads the code, then loadItem looks up the item at
 * AppState.global_location and fills the title, image and remark. The shared AppState also selects
 * the price column through getPrice, which both the display and addToLast use. addToLast updates
 * the order lines and the order total together, then closes the screen only after a successful
 * add.
 */
package com.valmeno.salesdroid.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.ui.utils.ImageViewer;
import com.valmeno.salesdroid.utils.DateUtils;
import com.valmeno.salesdroid.utils.intent.IntentUtils;

import java.util.Calendar;
import java.util.List;

public class ImageActivity extends AppCompatActivity {
    private final String TAG = "ImageActivity";
    private ImageView imageView;
    private TextView remarkView;

    private String itemCode = null;
    private String itemDesc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        setupToolbar();
        bindViews();
        readIntent();

        // Without the extra, nothing is loaded: the title, image and remark keep their layout
        // defaults, and itemDesc stays null.
        if (itemCode != null) {
            loadItem();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(
                ContextCompat.getColor(this, R.color.white)
        );
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        imageView = findViewById(R.id.imageView1);
        remarkView = findViewById(R.id.tvRemark);
    }

    private void readIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemCode = extras.getString("item_code");
        }
    }

    private void loadItem() {
        try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
            ItemDao dao = new ItemDao(dbHandler);
            Item item = dao.getItem(itemCode, AppState.global_location);
            // An item missing at this location returns before the title is set, so the screen
            // stays blank.
            if (item == null) return;

            setTitle(itemCode);
            itemDesc = item.getIv_desc1();

            loadImage(item);
            bindItemInfo(item);
        }
    }

    private void loadImage(Item item) {
        // The image is looked up by file name, the item code plus ".jpg", for example A100.jpg for
        // item A100.
        Uri uri = MediaHelper.findUri(this, item.getIv_item() + ".jpg", MediaHelper.MediaType.IMAGE);
        if (uri != null) {
            // Glide limits the decoded size to 1000 pixels and shows the noimage drawable while
            // loading and on failure.
            Glide.with(this)
                    .load(uri)
                    .override(1000)
                    .placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.noimage);
        }
    }

    private void bindItemInfo(Item item) {
        float price = getPrice(item);

        // A null user1 shows as an empty status instead of the text "null".
        String status = item.getIv_user1() != null ? item.getIv_user1() : "";

        remarkView.setText(
                item.getIv_desc1() + " " + item.getIv_desc2() +
                        "\nUPC: " + item.getIv_upc() +
                        " Box UPC: " + item.getIv_boxupc() +
                        "\nCategory: " + item.getIv_category() +
                        "\nSalePrice: " + String.format("$%.2f", price) +
                        " ListPrice: " + String.format("$%.2f", item.getIv_listprice()) +
                        "\nStatus: " + status
        );
    }

    private float getPrice(Item item) {
        // Price codes "1" to "10" pick the matching price column; any other code falls back to the
        // list price.
        switch (AppState.global_price_code) {
            case "1": return item.getIv_price1();
            case "2": return item.getIv_price2();
            case "3": return item.getIv_price3();
            case "4": return item.getIv_price4();
            case "5": return item.getIv_price5();
            case "6": return item.getIv_price6();
            case "7": return item.getIv_price7();
            case "8": return item.getIv_price8();
            case "9": return item.getIv_price9();
            case "10": return item.getIv_price10();
            default: return item.getIv_listprice();
        }
    }

    public void addToLast(View view) {
        try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
            OrderDao orddao = new OrderDao(dbHandler);
            OrderDetailDao orddetdao = new OrderDetailDao(dbHandler);

            int ord_no = orddao.getLastOrderNoFromOrHeader();
            // A value of zero or less means there is no last order; the method returns and finish
            // is not reached, so the screen stays open.
            if (ord_no <= 0) return;

            Order ord = orddao.getOrder(ord_no);
            // A true isOrh_dp blocks the add, and the toast reports it as a closed order.
            if (ord.isOrh_dp()) {
                Toast.makeText(this, "Failed for closed last order.", Toast.LENGTH_SHORT).show();
                return;
            }

            ItemDao dao = new ItemDao(dbHandler);
            Item item = dao.getItem(itemCode, AppState.global_location);
            if (item == null) return;

            List<OrderDetail> els = orddetdao.getOrderDetails(ord.getOrh_no(), itemCode, OrderDetailDao.ORDERDETAIL_SEARCH_BY_ITEM, 0);
            // Finding exactly one existing line for this item in the order counts as already
            // ordered.
            if (els != null && els.size() == 1) {
                Toast.makeText(this, "Already ordered item.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The new line number is taken per order before the detail is built.
            int el_no = orddetdao.newOrderDetailId(ord.getOrh_no());
            // The new line uses the item's minimum quantity at the sale price shown. For example,
            // minqty 12 at 2.50 gives an extended price of 30.00.
            OrderDetail el = new OrderDetail(
                    el_no, ord.getOrh_no(), AppState.global_location, AppState.global_user_id,
                    itemCode, "", item.getIv_desc1(),
                    item.getIv_minqty(), getPrice(item),
                    item.getIv_minqty() * getPrice(item),
                    "", DateUtils.toSQLiteDateTime(Calendar.getInstance()), ""
            );
            orddetdao.addOrderDetail(el);

            // The header total is recomputed from the sum of all line extended prices after the
            // insert, so it includes the new line.
            ord.setOrh_totalamount(orddetdao.sumOrd_extendprice(ord.getOrh_no()));
            orddao.updateOrder(ord);

            Toast.makeText(this, "Saved.", Toast.LENGTH_SHORT).show();
        }

        // The returns inside the try skip this, so the screen closes only after a saved line.
        finish();
    }

    public void googleSearch(View view){
        // itemDesc is null when no item was loaded.
        IntentUtils.searchItemInGoogle(this, itemDesc);
    }

    public void showGallery(View view){
        if (itemCode != null)
            ImageViewer.showItemImage(this, itemCode);
    }

}
