/*
 * Holds process-wide session and display settings as mutable static fields, with constants that
 * give their starting values. Any code can read or write the fields directly. setUserState is the
 * only member here that also persists a change: it updates the user id, location and login flag,
 * then calls AppPreferences.saveLoginStatus. getAppStateString renders part of this state as text.
 */
package com.valmeno.salesdroid.core;

import android.content.Context;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppPreferences;
import com.valmeno.salesdroid.data.local.entity.Item;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class AppState {

    private static final String TAG = "AppState";

    // Prevent instantiation
    private AppState() {
    }

    public static final int DEFAULT_PIC_STYLE = 1; // 1: pic w50 h50 | 2: pic w690 h690 | others: no pic

    public static final String DEFAULT_CATEGORY = "DEFAULT";

    /**
     * These are starting values for the matching global fields; global_location and
     * global_price_code are initialized from DEFAULT_LOCATION and DEFAULT_PRICE_CODE.
     */
    public static final String DEFAULT_SECTION = "10";
    public static final String DEFAULT_PRICE_CODE = "3";
    public static final String DEFAULT_LOCATION = "1";
    public static final String default_user_type = "C";
    public static final String default_order_type = "Order";
    public static final int default_order_qty = 6;
    public static final int default_record_limit_per_page = 200;

    // Global state variables
    public static String global_device_id = "";
    public static String global_user_id = "";
    public static String global_previous_user_id = "";
    public static String global_user_name = "";
    public static String global_user_cust_no = "";
    public static String global_location = DEFAULT_LOCATION;
    public static boolean global_user_logged_in = false;
    public static String global_user_type = default_user_type; // C: Customer, S: Sales, A: Admin
    public static String global_sales_code = "";
    public static String global_sales_name = "";
    public static String global_order_type = default_order_type;

    /**
     * Holds fourteen entries, all starting at zero; this class never resizes or reads them.
     */
    public static int[] global_gps_days = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static String global_gps_status = "";
    public static boolean global_gps_tracking = false;
    public static String global_email = "";
    public static String global_confirm_email = "";
    public static String global_phone = "";
    public static int global_item_order = 0; // 0: code, 1: desc
    public static int global_pic_style = DEFAULT_PIC_STYLE;
    public static int global_cust_order = 0; // 0: key, 1: name, 2: sales person
    public static int global_detail_list_line_order_option = 0; //0: default order field 1 (number), 1: order field 3 (level)
    public static int global_detail_list_pic_option = 0; // 0: default, 1: show text instead of picture.

    public static boolean global_is_auto_save_mode = false; // false - auto save mode | true - save upon check.

    public static String global_price_code = DEFAULT_PRICE_CODE;

    public static boolean global_discontinued = false; // false - not discontinued | true - discontinued
    public static String global_primary_email = "";
    public static String global_phone_number = "";
    /**
     * Starts as an empty LinkedList, and no code here ties global_item_index to the list.
     */
    public static List<Item> global_item_list = new LinkedList<>();
    public static int global_item_index = 0;

    public static int global_record_limit_per_page = default_record_limit_per_page; // 200: per pages, 9999: all

    public static int global_order_no = 0;
    /**
     * Being static, this shared mutable list lives as long as the process does.
     */
    public static ArrayList<String> global_updated_list = new ArrayList<>();

    // Returns the current state as a readable multi-line string
    public static String getAppStateString() {
        // Covers thirteen of the fields, one per line, joined by CRLF with no trailing separator;
        // the GPS, display-order and email fields are left out.
        return "global_device_id: " + global_device_id +
                "\r\nglobal_user_id: " + global_user_id +
                "\r\nglobal_location: " + global_location +
                "\r\nglobal_user_logged_in: " + global_user_logged_in +
                "\r\nglobal_previous_user_id: " + global_previous_user_id +
                "\r\nglobal_user_type: " + global_user_type +
                "\r\nglobal_sales_code: " + global_sales_code +
                "\r\nglobal_sales_name: " + global_sales_name +
                "\r\nglobal_user_cust_no: " + global_user_cust_no +
                "\r\nglobal_order_type: " + global_order_type +
                "\r\nglobal_price_code: " + global_price_code +
                "\r\nglobal_order_no: " + global_order_no +
                "\r\nglobal_record_limit_per_page: " + global_record_limit_per_page;
    }

    /**
     * Locks on the AppState class, so two calls cannot interleave their three writes and the save,
     * but direct field writes elsewhere are not covered by the lock. A null logged_in throws
     * NullPointerException when it is unboxed into the boolean field.
     */
    public static synchronized void setUserState(String user_id, String location, Boolean logged_in, Context context) {
        Log.i(TAG, "setUserState() ");

        AppState.global_user_id = user_id;
        AppState.global_location = location;
        AppState.global_user_logged_in = logged_in;
        Log.i(TAG, "setUserState() global_user_id is set as " + user_id);

        // Persistence happens last, after the in-memory fields already hold the new values.
        AppPreferences.saveLoginStatus(context);
    }
}
