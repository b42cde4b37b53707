/*
 * Stores and loads order headers in the or_header table, converting rows and entities through
 * OrderMapper. Most lookups and the count are limited to the user in AppState.global_user_id,
 * while update and single delete take the user id from the order itself. Deleting an order first
 * removes its detail rows through a new OrderDetailDao, then the header. An order number of 0 is
 * refused, so such orders are never added, updated or deleted.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.local.mapper.OrderMapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderDao {
    private static final String TAG = "OrderDao";
    public static final int ORDER_SEARCH_BY_NO = 0;
    public static final int ORDER_SEARCH_BY_DATE = 1;
    public static final int ORDER_SEARCH_BY_CUST = 2;
    public static final int ORDER_SEARCH_ALL = 3;

    private final AppDatabaseHelper dbHelper;

    public OrderDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Looks up one header by number for the current user and fills it with OrderMapper. It returns
     * null when no row matches or the query throws.
     */
    public Order getOrder(int orderNo) {
        Log.i(TAG, "getOrder() ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Order order = null;
        try {
            cursor = db.query(
                    "or_header",
                    Order.COLUMNS,
                    "orh_no = ? and orh_userid = ?",
                    new String[]{(orderNo + ""), AppState.global_user_id},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                order = new Order();
                OrderMapper.fromCursor(order, cursor);
            } else {
                Log.i(TAG, "getOrder() cursor is null");
            }

        } catch (Exception e) {
            Log.e(TAG, "getOrder() Exception: " + e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    /**
     * Returns the highest order number stored for the current user. An aggregate without GROUP BY
     * yields exactly one row even when the user has no orders, so the block below runs in that
     * case too.
     */
    public int getLastOrderNoFromOrHeader() {
        Log.i(TAG, "getLastOrderNoFromOrHeader() ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String cnt = "SELECT max(orh_no) FROM or_header"
                + " where orh_userid = ?";
        int max = 0;
        Cursor cursor = db.rawQuery(cnt, new String[]{AppState.global_user_id});

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                max = cursor.getInt(0);
                Log.i(TAG, "getLastOrderNoFromOrHeader() max(orh_no) FROM "
                        + "or_header" + ": " + max + ", userid: " + AppState.global_user_id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return max;
    }

    /**
     * Chooses the filter from searchBy. ORDER_SEARCH_BY_NO returns orders numbered iNo or higher,
     * sorted by number. ORDER_SEARCH_BY_DATE returns orders dated iDate or later, sorted by date.
     * Any other value, including ORDER_SEARCH_BY_CUST and ORDER_SEARCH_ALL, matches the customer
     * iCust exactly, sorted by number. For example, searchBy 3 with iCust "C01" returns only C01's
     * orders for the current user. The list is empty, not null, when nothing matches or an error
     * occurs.
     */
    public List<Order> getOrders(int iNo, String iDate, String iCust, int searchBy) {
        Log.i(TAG, "getOrders() ");
        List<Order> orders = new LinkedList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;

        try {
            if (searchBy == ORDER_SEARCH_BY_NO) {
                cursor = db.query(
                        "or_header",
                        Order.COLUMNS,
                        "orh_no >= ? and orh_userid = ?",
                        new String[]{(iNo + ""), AppState.global_user_id},
                        null, null, "orh_no", null);

            } else if (searchBy == ORDER_SEARCH_BY_DATE) {
                cursor = db.query(
                        "or_header",
                        Order.COLUMNS,
                        "orh_date >= ? and orh_userid = ?",
                        new String[]{iDate, AppState.global_user_id},
                        null, null, "orh_date", null);

            } else {
                // iCust + "" turns a null customer into the text "null", so a null iCust matches
                // only a customer stored as that text.
                cursor = db.query(
                        "or_header",
                        Order.COLUMNS,
                        "orh_custno = ? and orh_userid = ?",
                        new String[]{(iCust + ""), AppState.global_user_id},
                        null, null, "orh_no", null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                Order order;
                cursor.moveToFirst();
                do {
                    order = new Order();
                    OrderMapper.fromCursor(order, cursor);
                    orders.add(order);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "getOrders() OnSearch " + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return orders;
    }

    /**
     * Returns up to limit headers by descending orh_no: the five highest numbers when limit is 5,
     * or fewer when the table holds fewer. Unlike the other readers it selects every column for
     * every user, and query errors are not caught here.
     */
    public List<Order> getRecentOrders(int limit) {
        List<Order> orderList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        String query = "SELECT * FROM or_header"
                + " ORDER BY orh_no DESC LIMIT ?";
        
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(limit)});
        
        try {
            if (cursor.moveToFirst()) {
                do {
                    Order order = new Order();
                    OrderMapper.fromCursor(order, cursor);
                    orderList.add(order);
                } while (cursor.moveToNext());
            }
        } finally {
            // 리소스 누수 방지를 위해 항상 cursor 닫기
            cursor.close();
        }
        
        return orderList;
    }

    /**
     * Inserts the header only when the order exists and its number is nonzero; otherwise it only
     * logs.
     */
    public void addOrder(Order order) {
        Log.i(TAG, "addOrder() ");

        if (order != null && order.getOrh_no() != 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            OrderMapper.toContentValues(values, order);

            String table = "or_header";
            db.insert(table, null, values);
            Log.i(TAG, "addOrder() order added. order.getOrh_no(): " + order.getOrh_no());
        } else {
            Log.i(TAG, "addOrder() order has not been added. order.getOrh_no(): "
                    + (order != null ? String.valueOf(order.getOrh_no()) : "null"));
        }
    }

    /**
     * Rewrites the header matching the order's own number and user id, not
     * AppState.global_user_id, and returns the number of rows changed. A null order or number 0
     * returns 0 without touching the database.
     */
    public int updateOrder(Order order) {
        Log.i(TAG, "updateOrder() ");

        if (order != null && order.getOrh_no() != 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            OrderMapper.toContentValues(values, order);

            String table = "or_header";
            int i = db.update(table, values, "orh_no = ? and orh_userid = ?",
                    new String[]{order.getOrh_no() + "", order.getOrh_userid()});

            Log.i(TAG, "updateOrder() success. affected rows: " + i);
            return i;

        } else {
            Log.i(TAG, "updateOrder() order not updated. order.getOrh_no(): "
                    + (order != null ? String.valueOf(order.getOrh_no()) : "null"));
            return 0;
        }
    }

    /**
     * Removes an order and its detail rows. A null order or number 0 is only logged.
     */
    public void deleteOrder(Order order) {
        Log.i(TAG, "deleteOrder() ");
        OrderDetailDao orderDetailDao = new OrderDetailDao(dbHelper);
        // 1. check if order is not null
        if (order != null && order.getOrh_no() != 0) {
            // 2. delete order
            List<OrderDetail> orderDetails = orderDetailDao.getOrderDetails(order.getOrh_no(), "", OrderDetailDao.ORDERDETAIL_SEARCH_BY_NO, 1);
            // Details go before the header so that no detail rows are left for a removed order.
            // The header is then matched on the order's own user id.
            for (int i = 0; i < orderDetails.size(); i++) {
                orderDetailDao.deleteOrderDetail(orderDetails.get(i));
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("or_header", "orh_no = ? and orh_userid = ?",
                    new String[]{Integer.toString(order.getOrh_no()), order.getOrh_userid()});

            Log.i(TAG, "deleteOrder() order deleted successfully. " + order.toString());

        } else {
            Log.i(TAG, "deleteOrder() order has not been deleted. " + String.valueOf(order));
        }
    }

    /**
     * Detail rows go first through OrderDetailDao with the same user id. Then header rows whose
     * orh_userid differs from userid are deleted, so the given user's headers stay in place.
     */
    public void deleteAllOrders(String userid) {
        OrderDetailDao orderDetailDao = new OrderDetailDao(dbHelper);
        orderDetailDao.deleteAllOrderDetails(userid);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("or_header", "orh_userid <> ?", new String[]{userid});
        Log.i(TAG, "all orders deleted.");
    }

    /**
     * Counts headers of AppState.global_user_id. count(*) gives one row, so an empty result still
     * yields 0. Query errors are not caught.
     */
    public int countOrders() {
        Log.i(TAG, "countOrders() ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;

        String cnt = "SELECT count(*) FROM or_header" + " where orh_userid = ?";
        Cursor cursor = db.rawQuery(cnt, new String[]{String.valueOf(AppState.global_user_id)});

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }
}
