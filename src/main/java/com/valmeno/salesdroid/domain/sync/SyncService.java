/*
 * Pulls reference and user data from the web server as JSON over HTTP and mirrors it into the
 * local SQLite database, one table per public method. Each sync method builds a request URL from
 * AppConfig.WEBSERVER_URL and shared AppState globals (user id, location, user type, customer
 * number), parses the reply with org.json, and writes each row through a DAO as update-if-found,
 * else insert. Each one that writes opens its own AppDatabaseHelper in try-with-resources and
 * reports a Boolean, with false for a bad context, an empty reply or a caught exception. The
 * section, category, item and customer syncs first call remoteGetCountInternal for a row count
 * used only in their elapsed-time checkpoints. The methods block the calling thread on network
 * calls and Thread.sleep, and the item sync posts its progress Toasts to the main looper.
 */
package com.valmeno.salesdroid.domain.sync;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.dao.RawQueryDao;
import com.valmeno.salesdroid.data.local.dao.SalesmanDao;
import com.valmeno.salesdroid.data.local.dao.SectionDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.OrderNo;
import com.valmeno.salesdroid.data.local.entity.Salesman;
import com.valmeno.salesdroid.data.local.entity.Section;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.data.remote.HttpHandler;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.platform.FileSyncService;
import com.valmeno.salesdroid.utils.StringUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService {

    private final Context context;

    public SyncService(Context context) {
        this.context = context;
    }

    private static final String TAG = "SyncService";

    /**
     * Fetches the record for AppState.global_user_id from getUser.php and reads only the first
     * element of the returned array. The local User is keyed by AppState.global_user_id, not by
     * the server's stu_userid. It returns false for a null context, a blank reply, an empty array,
     * a JSON error or any other exception, and true only after the local write and the completion
     * log.
     */
    public Boolean remoteSyncUserInternal(Context context, boolean isShowProgressBar) {
        Log.i(TAG, "remoteSyncUserInternal() ");

        if (context == null) {
            Log.e(TAG, "remoteSyncUserInternal() Invalid context");
            return false;
        }

        Log.i(TAG, "remoteSyncUserInternal() Starting sync for global_user_id: " + AppState.global_user_id);

        try {
            final String url = AppConfig.WEBSERVER_URL + "getUser.php?stu_userid=" + AppState.global_user_id;
            HttpHandler http = new HttpHandler();

            try {
                final String jsonStr = http.makeServiceCall(url);

                // A null reply, or one that is only whitespace such as "  \n", stops here before
                // the database is opened.
                if (jsonStr == null || jsonStr.trim().isEmpty()) {
                    Log.w(TAG, "remoteSyncUserInternal() Empty response from server");
                    return false;
                }

                Context appContext = context.getApplicationContext();
                // Try-with-resources closes the helper however the block is left, including the
                // return false for an empty array just below.
                try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext)) {

                    // The reply must be a JSON array; a top-level object such as {"error":"x"}
                    // makes this constructor throw JSONException, which the inner catch turns into
                    // false.
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    if (jsonArray.length() == 0) {
                        Log.w(TAG, "remoteSyncUserInternal() No user data returned.");
                        return false;
                    }

                    JSONObject obj = jsonArray.getJSONObject(0);

                    String remoteUserId = obj.optString("stu_userid", "").trim();
                    // Keys missing from the reply fall back to the optString defaults: price code
                    // "3", location "1", user type "C", and "" for the rest. Name, phone and
                    // username pass through StringUtils.safeSubstring with the limits 20, 15 and
                    // 30.
                    User user = new User(
                            AppState.global_user_id,
                            obj.optString("stu_password", ""),
                            obj.optString("stu_salescode", ""),
                            StringUtils.safeSubstring(obj.optString("stu_salesname", ""), 20),
                            StringUtils.safeSubstring(obj.optString("stu_phone", ""), 15),
                            obj.optString("stu_region", ""),
                            obj.optString("stu_email", ""),
                            obj.optString("stu_pricecode", "3"),
                            obj.optString("stu_comments", ""),
                            obj.optString("stu_location", "1"),
                            obj.optString("stu_custno", ""),
                            StringUtils.safeSubstring(obj.optString("stu_username", ""), 30),
                            obj.optString("stu_confirmemail", ""),
                            obj.optString("stu_usertype", "C")
                    );


                    // Always sync local DB to match server
                    UserDao userDao = new UserDao(dbHelper);

                    // delete all local DB user except AppState.global_user_id
                    userDao.deleteAllUsers(AppState.global_user_id);

                    // update/insert global_user_id
                    if (userDao.getUser(AppState.global_user_id) != null) {
                        userDao.updateUser(user);
                        Log.i(TAG, "remoteSyncUserInternal() User updated: " + AppState.global_user_id);
                    } else {
                        // If the user doesnt exist
                        userDao.addUser(user);
                        Log.i(TAG, "remoteSyncUserInternal() User added: " + AppState.global_user_id);
                    }

                }

                Log.i(TAG, "remoteSyncUserInternal() after UserSessionManager() global_user_id: " + AppState.global_user_id);

            } catch (JSONException e) {
                // Only JSONException lands here; a network or DAO exception falls through to the
                // outer catch. Both paths return false, so the completion log below is written
                // only after a successful local write.
                Log.e(TAG, "remoteSyncUserInternal() JSON parse error", e);
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "remoteSyncUserInternal() makeServiceCall failed: ", e);
            return false;
        }

        // Reached only when the database block has finished and the helper is already closed.
        LogManager.log(context, TAG, "remoteSyncUserInternal() User sync completed", LogTarget.BOTH);

        return true;
    }


    //***********************************************************************************************
    //
    // Upload/pull logic to sync OrderNo table
    //
    //***********************************************************************************************
    public Boolean remoteSyncOrderNoInternal(Context context) {
        // Reconciles the last used order number: it takes the highest local value, uploads it to
        // updateLastOrderNo.php, then pulls the server's or_number row and stores that locally.
        // The pull decides the outcome, so the local OrNumber row ends up holding the server's
        // value.
        Log.i("remoteSyncOrderNoInternal() ", "remoteSyncOrderNoInternal() ");

        if (context == null) {
            Log.e("remoteSyncOrderNoInternal() ", "remoteSyncOrderNoInternal() Invalid context");
            return false;
        }

        // A user who is not logged in gets false before any database or network work starts.
        if (!AppState.global_user_logged_in) {
            Log.e(TAG, "remoteSyncOrderNoInternal() global_user_logged_in is false.");
            return false;
        }

        try {
            Context appContext = context.getApplicationContext();
            // One helper serves the OrderDao and OrderNoDao below for the whole exchange and is
            // closed before the outer catch runs.
            try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext)) {
                OrderDao orderDao = new OrderDao(dbHelper);
                new OrderDetailDao(dbHelper);
                OrderNoDao orderNoDao = new OrderNoDao(dbHelper);
                HttpHandler http = new HttpHandler();

                // ---------- 1. Gather local order data ----------
                int lastOrderNoFromOrderHeader = orderDao.getLastOrderNoFromOrHeader();
                int lastOrderNoFromOrderNo = orderNoDao.getOrderNoFromOrNumber();

                Log.i(TAG, "remoteSyncOrderNoInternal() lastOrderNoFromOrHeader=" + lastOrderNoFromOrderHeader);
                Log.i(TAG, "remoteSyncOrderNoInternal() lastOrderNoFromOrNumber=" + lastOrderNoFromOrderNo);


                // ---------- 3. Determine local(maximum) order number ----------
                // return the local order number that is higher
                int localLastOrderNo = Math.max(lastOrderNoFromOrderHeader, lastOrderNoFromOrderNo);
                // Example: header 105 and OrNumber table 110 give localLastOrderNo 110.
                Log.i(TAG, "remoteSyncOrderNoInternal() localMax=" + localLastOrderNo);

                // ---------- 4. Update local order number table ----------

                // update local OrderNo table when the order header holds the highest number
                if (localLastOrderNo == lastOrderNoFromOrderHeader) {
                    // This runs when the header holds the maximum, ties included. With header 112
                    // and table 110 it writes 112 into the OrNumber table before the upload. With
                    // header 105 and table 110 it skips, because the table already holds the
                    // higher number.
                    OrderNo updatedOrderNo = new OrderNo(AppState.global_user_id, localLastOrderNo);
                    orderNoDao.updateOrderNo(updatedOrderNo);
                }


                // ---------- 5. Upload local order number ----------
                final String updateUrl = AppConfig.WEBSERVER_URL +
                        "updateLastOrderNo.php?location=1&userid=" +
                        AppState.global_user_id +
                        "&lastlocalorderno=" +
                        localLastOrderNo;
                // This reply is replaced by the pull's reply below, so whether the sync succeeds
                // depends only on the pull step.
                String jsonStr = http.makeServiceCall(updateUrl);


                // ---------- 6. Pull remote order number ----------

                final String pullUrl = AppConfig.WEBSERVER_URL +
                        "php-crud-api/api.php/or_number?transform=1&filter=orn_userid,eq," +
                        AppState.global_user_id;
                Log.i(TAG, "remoteSyncOrderNoInternal() pullUrl=" + pullUrl);
                // The pull expects a JSON object whose "or_number" key holds an array of rows for
                // this user.
                jsonStr = http.makeServiceCall(pullUrl);

                if (jsonStr == null || jsonStr.trim().isEmpty()) {
                    Log.w("SyncService", "remoteSyncOrderNoInternal() Empty response from pullUrl");
                    return false;
                }

                JSONObject root = new JSONObject(jsonStr);
                JSONArray jsonArray = root.optJSONArray("or_number");

                if (jsonArray == null || jsonArray.length() == 0) {
                    Log.w(TAG, "remoteSyncOrderNoInternal() No or_number records returned");
                    return false;
                }

                // Only the first returned row is used; any further rows are ignored.
                JSONObject obj = jsonArray.getJSONObject(0);


                // Convert JSON → OrderNo object
                String userId = obj.optString("orn_userid", "").trim();
                // isNull is true both for a missing key and for a JSON null, and either case
                // yields 100. Otherwise getInt needs a numeric value, and a non-numeric one throws
                // JSONException, which the outer catch turns into false.
                int remoteLastOrderNo = obj.isNull("orn_last_no") ? 100 : obj.getInt("orn_last_no");

                // The row is keyed by the server's trimmed orn_userid rather than by
                // AppState.global_user_id.
                OrderNo onlineOrderNo = new OrderNo(userId, remoteLastOrderNo);

                // ---------- 7. Insert/Update local SQLite NO data ----------

                OrderNo localOrderNo = orderNoDao.getOrderNo(userId);
                // A missing row, or one with an empty user id, is inserted; anything else is
                // overwritten. Example: local max 112 uploaded and server replying 115 leaves the
                // local row at 115.
                if (localOrderNo == null || localOrderNo.getOrn_userid().isEmpty()) {

                    orderNoDao.addOrderNo(onlineOrderNo);

                    Log.i(TAG, "remoteSyncOrderNoInternal() Inserted local OrderNo: " + onlineOrderNo);

                } else {

                    orderNoDao.updateOrderNo(onlineOrderNo);

                    Log.i(TAG, "remoteSyncOrderNoInternal() Updated local OrderNo: " + onlineOrderNo);
                }

                LogManager.log(context, TAG, "remoteSyncOrderNoInternal() " + " Sync completed. RemoteLastOrderNo: " + remoteLastOrderNo, LogTarget.BOTH);
            }

        } catch (Exception e) {
            // Network, JSON and DAO exceptions all end here as false. Writes made before the
            // failure, such as the header-driven update, are not undone by this method.
            Log.e(TAG, "remoteSyncOrderNoInternal() Sync failed", e);
            return false;
        }

        return true;
    }


    //***********************************************************************************************
    //
    // Salesman table Sync Logic
    //
    //***********************************************************************************************
    public Boolean remoteSyncSalesmanInternal(Context context) {
        // Needs a non-empty AppState.global_location. It fetches ar_salesman rows for that
        // location and upserts each one keyed by salescode plus location.
        Log.i(TAG, "remoteSyncSalesmanInternal() ");

        if (context == null || AppState.global_location == null || AppState.global_location.isEmpty()) {
            Log.e(TAG, "remoteSyncSalesmanInternal() Invalid context or global_location");
            return false;
        }

        try {
            final String url = AppConfig.WEBSERVER_URL +
                    "php-crud-api/api.php/ar_salesman?transform=1&filter=ars_location,eq,"
                    + AppState.global_location;

            String jsonStr = new HttpHandler().makeServiceCall(url);

            if (jsonStr == null || jsonStr.trim().isEmpty()) {
                Log.w(TAG, "remoteSyncSalesmanInternal() Empty response");
                return false;
            }

            JSONObject root = new JSONObject(jsonStr);
            JSONArray jsonArray = root.optJSONArray("ar_salesman");

            // An empty or absent array counts as failure here, unlike the section sync, which
            // returns true for an empty list.
            if (jsonArray == null || jsonArray.length() == 0) {
                Log.i(TAG, "remoteSyncSalesmanInternal() No salesman record returned");
                return false;
            }

            Context appContext = context.getApplicationContext();
            // The database is opened only after the reply has been validated, so a bad reply never
            // opens it.
            try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext)) {

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);

                    // Code and name are trimmed. The isNull check maps both a missing and a
                    // JSON-null phone to "". A missing location falls back to the current global
                    // location.
                    Salesman s = new Salesman(
                            obj.optString("ars_salescode", "").trim(),
                            obj.optString("ars_salesname", "").trim(),
                            obj.isNull("ars_phone") ? "" : obj.optString("ars_phone"),
                            obj.optString("ars_location", AppState.global_location)
                    );

                    // Rows with a blank salescode are skipped and logged with their index, but
                    // they still count in the total logged at the end.
                    if (s.getArs_salescode().isEmpty()) {
                        Log.w(TAG, "remoteSyncSalesmanInternal() Skipped empty salescode at index " + i);
                        continue;
                    }

                    // A fresh DAO is built for each row, but all of them share the one helper.
                    SalesmanDao dao = new SalesmanDao(dbHelper);
                    Salesman existing = dao.getSalesman(s.getArs_salescode(), s.getArs_location());

                    // A found row whose salescode is empty is treated as absent, so the incoming
                    // row is inserted.
                    if (existing != null && !existing.getArs_salescode().isEmpty()) {

                        dao.update(s);
                        Log.d(TAG, "remoteSyncSalesmanInternal() updated " + s.getArs_salescode());

                    } else {
                        dao.insert(s);
                        Log.d(TAG, "remoteSyncSalesmanInternal() added " + s.getArs_salescode());
                    }
                }
            }

            // The count is the raw array length. Ten rows with two blank codes log count=10 even
            // though only eight were written.
            LogManager.log(context, TAG, "remoteSyncSalesmanInternal() Salesman sync completed. count=" + jsonArray.length(), LogTarget.BOTH);

            return true;

        } catch (Exception e) {
            Log.e(TAG, "remoteSyncSalesmanInternal() Salesman sync failed", e);
            return false;
        }
    }


    //***********************************************************************************************
    //
    // Item_Image table Sync Logic
    //
    //***********************************************************************************************

    public Boolean remoteSyncItemImageInternal(Context context) {
        Log.i("SyncService", "remoteSyncItemImageInternal() ");
        // Delegates to FileSyncService.syncFiles with the label "ItemImage", the remote picture
        // directory and the IMAGE media type. Completion is logged only when that call reports
        // true; false is passed back without a log here.
        boolean ret = new FileSyncService(context).syncFiles(
                context,
                "ItemImage",
                AppConfig.REMOTE_HTTP_PIC_DIR,
                MediaHelper.MediaType.IMAGE
        );

        if (ret) {
            LogManager.log(context, TAG, "remoteSyncItemImageInternal()  Sync completed", LogTarget.BOTH);
        }

        return ret;
    }

    public Boolean remoteSyncDocInternal(Context context) {
        Log.i("SyncService", "remoteSyncDocInternal() REMOTE_HTTP_DOC_DIR: " + AppConfig.REMOTE_HTTP_DOC_DIR);

        // Same delegation as the image sync, here with the label "Document", the remote document
        // directory and the DOCUMENT media type.
        boolean ret = new FileSyncService(context).syncFiles(
                context,
                "Document",
                AppConfig.REMOTE_HTTP_DOC_DIR,
                MediaHelper.MediaType.DOCUMENT
        );

        if (ret) {
            LogManager.log(context, TAG, "remoteSyncDocInternal()  Doc sync completed", LogTarget.BOTH);
        }

        return ret;
    }


    //***********************************************************************************************
    //
    // IV_Section table Sync Logic
    //
    //***********************************************************************************************
    public Boolean remoteSyncSectionInternal(Context context, boolean isShowProgressBar) {
        // Fetches iv_section rows for the current location and upserts each one keyed by section
        // code and current location. It logs added and updated counts with elapsed minutes. The
        // getSectionCount result only tunes when elapsed time is sampled.
        Log.i(TAG, "remoteSyncSectionInternal() ");

        Log.i(TAG, "remoteSyncSectionInternal() SYNC_EXECUTOR.submit()");

        long startTime = System.currentTimeMillis();
        int addedCount = 0;
        int updatedCount = 0;
        long elapsed = 0;

        //*** retrieve count
        Map<String, String> params = new HashMap<>();
        params.put("ivs_location", AppState.global_location);

        // A failed count yields 0; the sync still runs, and then only every 50th row takes an
        // elapsed-time sample.
        int recordCount = remoteGetCountInternal("getSectionCount", params);
        Log.i(TAG, "remoteSyncSectionInternal() " + String.format("recordCount: %d", recordCount));
        try {
            final URL url = new URL(AppConfig.WEBSERVER_URL +
                    "php-crud-api/api.php/iv_section?transform=1&filter=ivs_location,eq," + AppState.global_location);
            final String jsonStr = new HttpHandler().makeServiceCall(url.toString());

            // Only null is rejected here; an empty string makes the JSONObject constructor throw,
            // which the catch turns into false.
            if (jsonStr == null) {
                return false;
            }

            Log.i(TAG, "remoteSyncSectionInternal() " + String.format("jsonStr: %s", jsonStr));
            final JSONObject jsonResponse = new JSONObject(jsonStr);
            // A missing "iv_section" key throws and returns false. An empty array passes, so the
            // method logs added 0 and updated 0 and returns true.
            final JSONArray jsonArray = jsonResponse.getJSONArray("iv_section");

            {
                Context appContext = context.getApplicationContext();
                // The helper closes when the loop ends, before the summary log and the sleep.
                try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext)) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString needs all five keys. One missing key throws, which aborts the
                        // remaining rows and returns false, while the rows before it have already
                        // gone to the DAO.
                        Section section = new Section(
                                jsonObject.getString("ivs_code"),
                                jsonObject.getString("ivs_name"),
                                jsonObject.getString("ivs_shortname"),
                                jsonObject.getString("ivs_dp"),
                                jsonObject.getString("ivs_location")

                        );

                        SectionDao sectionDao = new SectionDao(dbHelper);
                        // The lookup uses AppState.global_location rather than the row's own
                        // ivs_location, so a row is matched on code plus current location.
                        if (sectionDao.getSection(section.getIvs_code(), AppState.global_location) != null) {
                            sectionDao.update(section);
                            updatedCount++;
                        } else {
                            sectionDao.insert(section);
                            addedCount++;
                        }

                        Log.d(TAG, "remoteSyncSectionInternal() " + String.format("index: %d", i));

                        // Example: with 120 rows and recordCount 120, elapsed is sampled after
                        // rows 0, 50, 100 and 119.
                        if (i % 50 == 0 || i == recordCount - 1) {
                            elapsed = System.currentTimeMillis() - startTime;
                        }


                    } // for (int i

                }

                // Elapsed time is shown in whole minutes by integer division: 95000 ms shows 1
                // min, and anything under 60000 ms shows 0.
                String msg = "Data sync finished.\n" +
                        "added: " + addedCount +
                        " updated: " + updatedCount + "\n" +
                        "elapsed: " + (elapsed / 60000) + " min";

                LogManager.log(context, TAG, "remoteSyncSectionInternal()  " + msg, LogTarget.BOTH);
                // Blocks the calling thread for 1.2 s after the summary. An interrupt here throws
                // InterruptedException, which returns false even though every row was written.
                Thread.sleep(1200);

            }

        } catch (Exception e) {
            // Log the exception for debugging remoteSyncSection failures
            Log.e(TAG, "remoteSyncSectionInternal() remoteSyncSection failed", e);
            return false;
        }

        return true;

    }


    //***********************************************************************************************
    //
    // IV_Category table Sync Logic
    //
    //***********************************************************************************************
    public Boolean remoteSyncCategoryInternal(Context context, boolean isShowProgressBar) {
        // Same shape as the section sync for iv_category. It reads every field with optString
        // defaults, so missing keys become "" (location "1") instead of aborting the loop.
        Log.i(TAG, "remoteSyncCategoryInternal() ");

        long startTime = System.currentTimeMillis();
        int addedCount = 0;
        int updatedCount = 0;
        long elapsed = 0;

        //*** retrieve count
        Map<String, String> params = new HashMap<>();
        params.put("ivc_location", AppState.global_location);

        // The count comes from getCategoryCount filtered by ivc_location and is used only for the
        // elapsed samples.
        int recordCount = remoteGetCountInternal("getCategoryCount", params);

        try {
            final URL url = new URL(AppConfig.WEBSERVER_URL +
                    "php-crud-api/api.php/iv_category?transform=1&filter=ivc_location,eq," + AppState.global_location);
            final String jsonStr = new HttpHandler().makeServiceCall(url.toString());

            if (jsonStr == null) {
                return false;
            }

            Log.i(TAG, "remoteSyncCategoryInternal() response: " + jsonStr);
            final JSONObject jsonResponse = new JSONObject(jsonStr);
            // A reply without the "iv_category" key throws here and ends as false.
            final JSONArray jsonArrayEx = jsonResponse.getJSONArray("iv_category");

            {
                Context appContext = context.getApplicationContext();
                try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext)) {
                    for (int i = 0; i < jsonArrayEx.length(); i++) {
                        final JSONObject jsonObjectEx = jsonArrayEx.getJSONObject(i);
                        // The sixth constructor argument is passed as an empty string for every
                        // row, whatever the reply holds.
                        final Category category = new Category(
                                jsonObjectEx.optString("ivc_code", ""),
                                jsonObjectEx.optString("ivc_name", ""),
                                jsonObjectEx.optString("ivc_indexstr", ""),
                                jsonObjectEx.optString("ivc_filename", ""),
                                jsonObjectEx.optString("ivc_dp", ""),
                                "",
                                jsonObjectEx.optString("ivc_section", ""),
                                jsonObjectEx.optString("ivc_submenu", ""),
                                jsonObjectEx.optString("ivc_location", "1")
                        );

                        CategoryDao categoryDao = new CategoryDao(dbHelper);
                        // Matched on category code plus AppState.global_location, not the row's
                        // ivc_location.
                        if (categoryDao.getCategory(category.getIvc_code(), AppState.global_location) != null) {
                            categoryDao.update(category);
                            updatedCount++;
                        } else {
                            categoryDao.insert(category);
                            addedCount++;
                        }

                        // Same sampling rule as the section sync: every 50th row and the row at
                        // index recordCount - 1.
                        if (i % 50 == 0 || i == recordCount - 1) {
                            elapsed = System.currentTimeMillis() - startTime;
                        }

                    } // for (int i
                }

                String msg = "Data sync finished.\n" +
                        "added: " + addedCount +
                        " updated: " + updatedCount + "\n" +
                        "elapsed: " + (elapsed / 60000) + " min";

                LogManager.log(context, TAG, "remoteSyncCategoryInternal()  " + msg, LogTarget.BOTH);
                Thread.sleep(1200);

            }

        } catch (Exception e) {
            // Log the exception for debugging remoteSyncCategory failures
            Log.e(TAG, "remoteSyncCategoryInternal() remoteSyncCategory failed", e);
            return false;

        }

        return true;

    }


    //***********************************************************************************************
    //
    // IV_Item table Sync Logic
    //
    //***********************************************************************************************
    public Boolean remoteSyncItemInternal(Context context, boolean isShowProgressBar) {
        // Fetches iv_items for the current location and upserts each one keyed by item code plus
        // current location. Rows without an item code or location are skipped. Integer fields
        // default to 0 via optInt, and prices and costs come from optDouble narrowed to float. A
        // progress Toast appears every 500 rows.
        Log.i(TAG, "remoteSyncItemInternal() ");

        long startTime = System.currentTimeMillis();
        int addedCount = 0;
        int updatedCount = 0;
        long elapsed = 0;

        Map<String, String> params = new HashMap<>();
        params.put("iv_location", AppState.global_location);

        int recordCount = remoteGetCountInternal("getItemCount", params);

        try {
            final URL url = new URL(AppConfig.WEBSERVER_URL +
                    "php-crud-api/api.php/iv_items?transform=1&filter=iv_location,eq," + AppState.global_location);
            final String jsonStr = new HttpHandler().makeServiceCall(url.toString());

            // A null reply returns false; the finally block below still logs "done".
            if (jsonStr == null) {
                return false;
            }

            final JSONObject jsonResponse = new JSONObject(jsonStr);
            final JSONArray jsonArrayEx = jsonResponse.getJSONArray("iv_items");

            {
                Context appContext = context.getApplicationContext();
                try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext);
                ) {

                    for (int i = 0; i < jsonArrayEx.length(); i++) {
                        final JSONObject jsonObjectEx = jsonArrayEx.getJSONObject(i);
                        // isNull covers both a missing key and a JSON null, so either one skips
                        // the row without counting it.
                        if (jsonObjectEx.isNull("iv_item") || jsonObjectEx.isNull("iv_location")) {
                            continue;
                        }

                        // optString without a fallback gives "" for missing keys; category falls
                        // back to "DEFAULT" and iv_dp to "False". The location fallback of "1"
                        // cannot take effect, because rows without iv_location were skipped above.
                        Item item = new Item(
                                jsonObjectEx.optString("iv_item"),
                                jsonObjectEx.optString("iv_desc1"),
                                jsonObjectEx.optString("iv_desc2"),
                                jsonObjectEx.optString("iv_img"),
                                jsonObjectEx.optString("iv_category", "DEFAULT"),
                                jsonObjectEx.optInt("iv_qty", 0),
                                jsonObjectEx.optInt("iv_pkgqty", 0),
                                jsonObjectEx.optInt("iv_minqty", 0),
                                (float) jsonObjectEx.optDouble("iv_price1", 0),
                                (float) jsonObjectEx.optDouble("iv_price2", 0),
                                (float) jsonObjectEx.optDouble("iv_price3", 0),
                                (float) jsonObjectEx.optDouble("iv_price4", 0),
                                (float) jsonObjectEx.optDouble("iv_price5", 0),
                                (float) jsonObjectEx.optDouble("iv_price6", 0),
                                (float) jsonObjectEx.optDouble("iv_price7", 0),
                                (float) jsonObjectEx.optDouble("iv_price8", 0),
                                (float) jsonObjectEx.optDouble("iv_price9", 0),
                                (float) jsonObjectEx.optDouble("iv_price10", 0),
                                jsonObjectEx.optString("iv_upc"),
                                jsonObjectEx.optString("iv_boxupc"),
                                jsonObjectEx.optString("iv_mfccode"),
                                jsonObjectEx.optString("iv_brandcode"),
                                jsonObjectEx.optString("iv_bin"),
                                (float) jsonObjectEx.optDouble("iv_listprice", 0),
                                jsonObjectEx.optString("iv_dp", "False"),
                                jsonObjectEx.optString("iv_status"),
                                jsonObjectEx.optString("iv_opendate"),
                                (float) jsonObjectEx.optDouble("iv_cost", 0),
                                jsonObjectEx.optString("iv_location", "1"),
                                jsonObjectEx.optString("iv_subcategory"),
                                jsonObjectEx.optString("iv_venditem"),
                                jsonObjectEx.optString("iv_displayorder"),
                                jsonObjectEx.optString("iv_user1"),
                                jsonObjectEx.optString("iv_user2"),
                                jsonObjectEx.optString("iv_user3"),
                                jsonObjectEx.optString("iv_user4"),
                                jsonObjectEx.optString("iv_user5")
                        );

                        ItemDao itemDao = new ItemDao(dbHelper);
                        // Matched on item code plus AppState.global_location.
                        if (itemDao.getItem(item.getIv_item(), AppState.global_location) != null) {
                            itemDao.update(item);
                            updatedCount++;
                        } else {
                            itemDao.insert(item);
                            addedCount++;
                        }

                        // Elapsed is sampled only at rows 0, 500, 1000 and so on. With 1234 rows
                        // the final summary uses the time taken at row 1000.
                        if (i % 500 == 0) {
                            elapsed = System.currentTimeMillis() - startTime;
                            long min = elapsed / 60000;
                            // Example: at i = 1000 after 125000 ms this gives "Updated: 1000, 2
                            // min, " followed by that row's item code. logMsg is effectively
                            // final, so the lambda below can capture it. Posting to the main
                            // looper shows the Toast from the main thread whatever thread runs
                            // this loop.
                            String logMsg = String.format("Updated: %d, %d min, %s", i, min, item.getIv_item());

                            // Show a Toast with the current progress and elapsed time
                            new Handler(Looper.getMainLooper()).post(() ->
                                    Toast.makeText(context, logMsg, Toast.LENGTH_SHORT).show()
                            );
                        }


                    } // for (int i
                }

                String msg = "Data sync finished.\n" +
                        "added: " + addedCount +
                        " updated: " + updatedCount + "\n" +
                        "elapsed: " + (elapsed / 60000) + " min";

                LogManager.log(context, TAG, "remoteSyncItemInternal()  " + msg, LogTarget.BOTH);
                // Same 1.2 s pause as the other table syncs; an interrupt here returns false after
                // all rows were written.
                Thread.sleep(1200);

            }

        } catch (Exception e) {
            // Log the exception for debugging remoteSyncItem failures

            Log.e(TAG, "remoteSyncItemInternal() remoteSyncItem failed", e);
            return false;

        } finally {
            // Runs on every exit from the try, including the early null return and the catch path.
            Log.i(TAG, "remoteSyncItemInternal() remoteSyncItem done");
        }

        return true;
    }


    //***********************************************************************************************
    //
    // CU_Customer table Sync Logic
    //
    //***********************************************************************************************
    public Boolean remoteSyncCustInternal(Context context, boolean isShowProgressBar) {
        // Fetches cu_customer rows for the current location and upserts each one keyed by customer
        // number plus current location. For user type "C" it adds a second server filter on the
        // user's own customer number and first deletes every local customer row with a different
        // number.
        Log.i(TAG, "remoteSyncCustInternal() ");

        long startTime = System.currentTimeMillis();
        int addedCount = 0;
        int updatedCount = 0;
        long elapsed = 0;

        //*** retrieve count
        Map<String, String> params = new HashMap<>();
        params.put("cuc_location", AppState.global_location);

        int recordCount = remoteGetCountInternal("getCustomerCount", params);

        Context appContext = context.getApplicationContext();
        // Unlike the other table syncs, the helper is opened before the request and spans the
        // local delete, the fetch and the writes.
        try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext)) {

            RawQueryDao dao = new RawQueryDao(dbHelper);

            // ---------------- BASE URL ----------------
            String urlString = "php-crud-api/api.php/cu_customer?transform=1&filter[]=cuc_location,eq,"
                    + AppState.global_location;

            // =====================================================
            // ONLY filter & cleanup when role is "C"
            // =====================================================
            if ("C".equals(AppState.global_user_type)) {

                // strict server-side filter
                urlString += "&filter[]=cuc_no,eq," + AppState.global_user_cust_no;

                // delete local records that are NOT owned by this C user
                dao.runSql(
                        "DELETE FROM cu_customer WHERE cuc_no <> '"
                                + String.valueOf(AppState.global_user_cust_no).replace("'", "''") + "'"
                );
            }

            // ---------------- Execute ----------------
            final URL url = new URL(AppConfig.WEBSERVER_URL + urlString);
            // The request goes out after the delete above, so for a "C" user the local delete
            // stands even if this request or the parsing fails.
            final String jsonStr = new HttpHandler().makeServiceCall(url.toString());

            // An early return inside try-with-resources still closes the helper.
            if (jsonStr == null) {
                return false;
            }

            final JSONObject jsonResponse = new JSONObject(jsonStr);
            final JSONArray jsonArrayEx = jsonResponse.getJSONArray("cu_customer");

            for (int i = 0; i < jsonArrayEx.length(); i++) {

                final JSONObject jsonObjectEx = jsonArrayEx.getJSONObject(i);
                // optString returns "" for a missing cuc_no, and such rows are skipped without
                // being counted.
                String cucNo = jsonObjectEx.optString("cuc_no");

                if (cucNo.isEmpty()) continue;

                // Location falls back to the current global location; balance, sales and credit
                // limit are narrowed to float; cuc_historyupd defaults to false and cuc_dp to
                // "False".
                Cust cust = new Cust(
                        cucNo,
                        jsonObjectEx.optString("cuc_location", AppState.global_location),
                        jsonObjectEx.optString("cuc_name"),
                        jsonObjectEx.optString("cuc_addr1"),
                        jsonObjectEx.optString("cuc_addr2"),
                        jsonObjectEx.optString("cuc_city"),
                        jsonObjectEx.optString("cuc_state"),
                        jsonObjectEx.optString("cuc_zip"),
                        jsonObjectEx.optString("cuc_phone"),
                        jsonObjectEx.optString("cuc_fax"),
                        jsonObjectEx.optString("cuc_contact"),
                        jsonObjectEx.optString("cuc_salesman"),
                        (float) jsonObjectEx.optDouble("cuc_balance", 0),
                        (float) jsonObjectEx.optDouble("cuc_monthsales", 0),
                        (float) jsonObjectEx.optDouble("cuc_yearsales", 0),
                        (float) jsonObjectEx.optDouble("cuc_creditlimit", 0),
                        jsonObjectEx.optString("cuc_pricecode"),
                        jsonObjectEx.optString("cuc_opendate"),
                        jsonObjectEx.optString("cuc_lastdate"),
                        jsonObjectEx.optString("cuc_comments"),
                        jsonObjectEx.optBoolean("cuc_historyupd", false),
                        jsonObjectEx.optString("cuc_email"),
                        jsonObjectEx.optString("cud_docname1"),
                        jsonObjectEx.optString("cud_docname2"),
                        jsonObjectEx.optString("cud_docname3"),
                        jsonObjectEx.optString("cuc_dp", "False")
                );

                CustDao custDao = new CustDao(dbHelper);

                // Matched on customer number plus AppState.global_location, whatever location the
                // row itself carries.
                if (custDao.getCust(cucNo, AppState.global_location) != null) {
                    custDao.updateCust(cust);
                    updatedCount++;
                } else {
                    custDao.addCust(cust);
                    addedCount++;
                }

                if (i % 50 == 0 || i == recordCount - 1) {
                    elapsed = System.currentTimeMillis() - startTime;
                }
            }

            String msg = "Data sync finished.\n" +
                    "added: " + addedCount +
                    " updated: " + updatedCount + "\n" +
                    "elapsed: " + (elapsed / 60000) + " min";

            LogManager.log(context, TAG, "remoteSyncCustInternal()  " + msg, LogTarget.BOTH);
            // This sleep sits inside the try-with-resources block, so the helper stays open during
            // the 1.2 s pause.
            Thread.sleep(1200);

        } catch (Exception e) {
            Log.e(TAG, "remoteSyncCustInternal() remoteSyncCust failed", e);
            return false;

        }

        return true;
    }


    //***********************************************************************************************
    //
    // Get Countlogic
    //
    //***********************************************************************************************
    public Integer remoteGetCountInternal(String countQueryName, Map<String, String> params) {
        // Asks the server-side count script named countQueryName for a row count. Every failure
        // (blank name, network error, empty reply, malformed JSON, empty array) yields 0, so
        // callers cannot tell an empty table from an error.
        Log.i(TAG, "remoteGetCountInternal() ");

        // A null or blank name returns 0 before any URL is built.
        if (countQueryName == null || countQueryName.trim().isEmpty()) {
            Log.e(TAG, "remoteGetCountInternal() countQueryName: invalid query name");
            return 0;
        }
        // Uri.Builder percent-encodes each appended key and value.
        Uri.Builder urlBuilder =
                Uri.parse(AppConfig.WEBSERVER_URL + countQueryName + ".php")
                        .buildUpon();

        // Add query parameters
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs with a null key or value are left out. A null global location therefore sends
            // the request with no location filter at all.
            if (entry.getKey() != null && entry.getValue() != null) {
                urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // Example: "getItemCount" with {iv_location=1} builds WEBSERVER_URL +
        // "getItemCount.php?iv_location=1".
        final String url = urlBuilder.build().toString();
        final HttpHandler http = new HttpHandler();

        final String response;
        try {
            response = http.makeServiceCall(url);
        } catch (Exception e) {
            Log.e(TAG, "remoteGetCountInternal() network error", e);
            return 0;
        }

        if (response == null || response.trim().isEmpty()) {
            Log.w(TAG, "remoteGetCountInternal() empty response");
            return 0;
        }

        try {
            // The reply must be a JSON array whose first object carries "cnt". [{"cnt":"42"}]
            // gives 42, because optInt converts numeric strings; a missing or non-numeric cnt
            // gives 0.
            final JSONArray array = new JSONArray(response);
            if (array.length() == 0) {
                return 0;
            }

            return array.getJSONObject(0).optInt("cnt", 0);

        } catch (JSONException e) {
            Log.e(TAG, "remoteGetCountInternal() JSON parse error: " + response, e);
            return 0;
        }
    }


    //***********************************************************************************************
    //
    // Generic table sync method; needs modify to support more table
    //
    //***********************************************************************************************
    public Boolean remoteSyncTableInternal(
            Context context,
            String countQueryName,
            String url,
            String tableName
    ) {
        // Generic fetch-and-upsert in which the reply must be an object keyed by tableName; only
        // "ar_salesman" rows are written. The url is used as given, with nothing prefixed.
        String tag = "remoteSyncTableInternal()[" + tableName + "]";
        Log.i(TAG, tag);

        // Any of these three being null returns false before any network call.
        if (context == null || url == null || tableName == null) {
            Log.e(TAG, tag + "remoteSyncTable: invalid arguments");
            return false;
        }

        HttpHandler http = new HttpHandler();
        String jsonStr = null;

        // -------- 1. HTTP GET --------
        try {
            jsonStr = http.makeServiceCall(url);
        } catch (Exception e) {
            Log.e(TAG, tag + "Network error", e);
            return false;
        }

        // -------- 2. Validate response --------
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            Log.w(TAG, tag + "Empty response");
            return false;
        }

        Log.i(TAG, tag + "Response length: " + jsonStr.length());

        try {
            JSONObject root = new JSONObject(jsonStr);

            // -------- 3. Validate table key --------
            if (!root.has(tableName)) {
                // A reply without the table's key counts as failure rather than as an empty sync.
                Log.w(TAG, tag + "Table not found in response: " + tableName);
                return false;
            }

            JSONArray jsonArray = root.getJSONArray(tableName);

            // An empty array also returns false, as in the salesman sync.
            if (jsonArray.length() == 0) {
                Log.i(TAG, tag + "No row returned");
                return false;
            }

            int addedCount = 0;
            int updatedCount = 0;


            Context appContext = context.getApplicationContext();
            try (AppDatabaseHelper dbHelper = new AppDatabaseHelper(appContext);
            ) {

                // One SalesmanDao is used whatever tableName is.
                SalesmanDao dao = new SalesmanDao(dbHelper);

                // ---- 4. Only ar_salesman rows are handled ----
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.optJSONObject(i);
                    // Elements that are not objects are skipped. For any table name other than
                    // "ar_salesman" every row is skipped, so the method logs 0 added and 0 updated
                    // and returns true.
                    if (obj == null || !"ar_salesman".equals(tableName)) continue;

                    // The DAO does the JSON-to-entity conversion here, and a null result skips the
                    // row.
                    Salesman row = dao.JSONObjectToSalesman(obj);
                    if (row == null) continue;

                    // Unlike the section, category, item and customer syncs, the match uses the
                    // row's own location, not the global one.
                    if (dao.getSalesman(row.getArs_salescode(), row.getArs_location()) != null) {
                        dao.update(row);
                        updatedCount++;
                    } else {
                        dao.insert(row);
                        addedCount++;
                    }
                }

            }

            // total is the raw array length, so skipped rows are included in it.
            String msg = " Sync completed.\n" +
                    "added: " + addedCount +
                    " updated: " + updatedCount + ", " +
                    "total=" + jsonArray.length();

            LogManager.log(context, TAG, tag + " " + msg, LogTarget.BOTH);
        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception thrown inside this try leaves
            // the method uncaught.
            Log.e(TAG, tag + "JSON parse error", e);
            return false;
        }

        return true;
    }

}
