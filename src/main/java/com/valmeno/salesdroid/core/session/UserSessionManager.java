package com.valmeno.salesdroid.core.session;

import android.content.Context;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.User;

/**
 * Bridges {@link AppState} "global" variables and the {@code st_user} row.
 *
 * <p>Reads the persisted user record and pushes its fields into the matching {@link AppState}
 * globals.
 */
public final class UserSessionManager {

    private static final String TAG = "UserSessionManager";

    /**
     * Load the st_user row for {@link AppState#global_user_id} and hydrate all user-related
     * AppState globals. No-op if no matching row exists. Triggers a sweep of categories, items
     * and customers for the current location when the user has been found.
     */
    public static void init(Context context, AppDatabaseHelper db) {
        Log.i(TAG, "init() AppState.global_user_id: " + AppState.global_user_id);
        UserDao userDao = new UserDao(db);
        // Returns null when no st_user row matches the current id, including when the id is empty.
        User user = userDao.getUser(AppState.global_user_id);
        if (user != null) {
            hydrateGlobalUserVariables(user);
            // Must run after hydration, because the sweep reads AppState.global_location as set
            // from the user row.
            sweepIfNeeded(db);
        } else {
            Log.i(TAG, "init() user not found.");
        }
    }

    private static void hydrateGlobalUserVariables(User user) {
        Log.i(TAG, "hydrateGlobalUserVariables() " + user.getUserString());
        AppState.global_user_id        = emptyIfNull(user.getStu_userid());
        AppState.global_location       = emptyIfNull(user.getStu_location());
        AppState.global_user_name      = emptyIfNull(user.getStu_username());
        // Missing user type falls back to "C" and a missing price code to "3". Every other field
        // falls back to "".
        AppState.global_user_type      = defaultIfNull(user.getStu_usertype(), AppState.default_user_type);
        AppState.global_sales_code     = emptyIfNull(user.getStu_salescode());
        AppState.global_sales_name     = emptyIfNull(user.getStu_salesname());
        AppState.global_user_cust_no   = emptyIfNull(user.getStu_custno());
        AppState.global_email          = emptyIfNull(user.getStu_email());
        AppState.global_phone          = emptyIfNull(user.getStu_phone());
        AppState.global_confirm_email  = emptyIfNull(user.getStu_confirmemail());
        AppState.global_price_code     = defaultIfNull(user.getStu_pricecode(), AppState.DEFAULT_PRICE_CODE);
        Log.i(TAG, "hydrateGlobalUserVariables() " + AppState.getAppStateString());
    }

    private static void sweepIfNeeded(AppDatabaseHelper db) {
        // One try covers all three sweeps. If the category sweep throws, items and customers are
        // not swept either.
        try {
            CategoryDao categoryDao = new CategoryDao(db);
            categoryDao.sweepCategories(AppState.global_location);
            ItemDao itemDao = new ItemDao(db);
            itemDao.sweepItems(AppState.global_location);
            CustDao custDao = new CustDao(db);
            custDao.sweepCusts(AppState.global_location);
        } catch (Exception ignored) {
            // Sweep failures are ignored.
        }
    }

    private static String emptyIfNull(String s) { return s == null ? "" : s; }
    private static String defaultIfNull(String s, String d) { return s == null ? d : s; }
}
