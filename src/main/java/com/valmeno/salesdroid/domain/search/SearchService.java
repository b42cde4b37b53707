/*
 * Turns a query string and a radio-button option into the matching DAO lookup for customers,
 * items, users, general settings, orders, categories or salesmen. Each method opens its own
 * AppDatabaseHelper in try-with-resources, so the helper is closed whether the list is returned or
 * an exception leaves the method. Customer, item, category and salesman lookups are scoped by
 * AppState.global_location; user, general and order lookups are not.
 */
package com.valmeno.salesdroid.domain.search;

import android.content.Context;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.SalesmanDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.Salesman;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchService {
    private final static String TAG = "SearchService";

    public List<Cust> searchCustomers(Context context, String query, int radioOption) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            CustDao custDao = new CustDao(dbHelper);
            // Any option other than 1 becomes 0, so the DAO only ever sees 0 or 1; for example,
            // option 2 is treated as 0.
            int inputRadio = (radioOption == 1) ? 1 : 0;
            return custDao.getCusts(query, AppState.global_location, inputRadio);
        }
    }

    public List<Item> searchItems(Context context, String query, int radioOption) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            ItemDao itemDao = new ItemDao(dbHelper);
            int inputRadio = (radioOption == 1) ? 1 : 0;
            // Option 1 sorts by iv_desc1 and any other option sorts by iv_item, paired with the
            // same 0/1 mode as above.
            String sortColumn = (radioOption == 1) ? "iv_desc1" : "iv_item";
            return itemDao.getItems(query, AppState.global_location, inputRadio, sortColumn);
        }
    }

    public List<User> searchUsers(Context context, String query, int radioOption) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            UserDao userDao = new UserDao(dbHelper);
            // The option is passed through unchanged, with no mapping to 0 or 1.
            return userDao.getUsers(query, radioOption);
        }
    }

    public List<General> searchGenerals(Context context, String query, int radioOption) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            GeneralDao generalDao = new GeneralDao(dbHelper);
            return generalDao.getGenerals(query, radioOption);
        }
    }

    public List<Order> searchOrders(Context context, String query, int radioOption) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            OrderDao orderDao = new OrderDao(dbHelper);

            // The query must not be null, since isEmpty is called before any check; an empty query
            // lists the 50 most recent orders instead of searching.
            if (query.isEmpty()) {
                return orderDao.getRecentOrders(50);
            }

            switch (radioOption) {
                case 1: // Date
                    // The typed date is converted by DateUtils.toSQLiteDate before matching. The
                    // -1 order number and the empty strings fill the arguments that the chosen
                    // search mode does not use.
                    String sqlDate = DateUtils.toSQLiteDate(query);
                    return orderDao.getOrders(-1, sqlDate, "", OrderDao.ORDER_SEARCH_BY_DATE);
                case 2: // Name
                    return orderDao.getOrders(-1, "", query, OrderDao.ORDER_SEARCH_BY_CUST);
                default: // Order No; text that is not a number finds no order
                    // Example: " 42 " trims to 42 and searches order 42, while "A12" yields null
                    // and returns an empty list.
                    Integer orderNo = tryParseInt(query);
                    return orderNo == null ? new ArrayList<>() : orderDao.getOrders(orderNo, "", "", OrderDao.ORDER_SEARCH_BY_NO);
            }
        }
    }

    public List<Category> searchCategories(Context context, String query, int radioOption) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            CategoryDao categoryDao = new CategoryDao(dbHelper);
            // This mapping is the reverse of the one above: 0 stays 0, and every other option,
            // including 2 or -1, becomes 1.
            int inputRadio = (radioOption == 0) ? 0 : 1;
            return categoryDao.getCategories(query, AppState.global_location, inputRadio);
        }
    }

    /**
     * Takes no query and returns the salesmen for the current location.
     */
    public List<Salesman> searchSalesmen(Context context) {
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(context)) {
            SalesmanDao salesmanDao = new SalesmanDao(dbHelper);
            return salesmanDao.getSalesmen(AppState.global_location);
        }
    }


    /**
     * Returns null for null, blank or non-numeric input, and for numbers outside the int range,
     * because parseInt throws NumberFormatException for those.
     */
    private Integer tryParseInt(String value) {
        try {
            if (value == null || value.trim().isEmpty()) return null;
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null; // 파싱 실패 시 null 리턴
        }
    }
}
