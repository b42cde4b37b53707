/*
 * Holds the app's local SQLite store together with a set of device, file and network helpers
 * around it. As an SQLiteOpenHelper it builds each table from the statement arrays that the
 * constructor registers, matched to tablenames by index. The per-table get/add/update/delete/count
 * methods each open the database, run one statement and close it again. Static global_* fields
 * carry the signed-in user's session (user id, location, price code, GPS schedule), and many
 * queries read them as filters; until initGlobalVariables or other code sets them, queries see the
 * defaults, such as location "1" and an empty user id. Static helpers resolve storage folders
 * under the app's external files directory, write local and remote logs, report GPS schedule
 * state, and launch image viewers or the barcode scanner.
 */
package com.valmeno.salesdroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.valmeno.salesdroid.models.Category;
import com.valmeno.salesdroid.models.Cust;
import com.valmeno.salesdroid.models.CustHist;
import com.valmeno.salesdroid.models.DbLog;
import com.valmeno.salesdroid.models.DbSystem;
import com.valmeno.salesdroid.models.General;
import com.valmeno.salesdroid.models.Gps;
import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.ItemRank;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.models.OrderNo;
import com.valmeno.salesdroid.models.Salesman;
import com.valmeno.salesdroid.models.Section;
import com.valmeno.salesdroid.models.User;
import com.valmeno.salesdroid.utils.HttpHandler;
import com.valmeno.salesdroid.utils.Utils;
import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most instance methods call getReadableDatabase or getWritableDatabase and close that handle
 * before they return. Closing it releases the helper's shared connection, so the next call opens a
 * fresh one instead of reusing a connection across calls.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TAG = "MySQLiteHelper";

    /**
     * Fallback values. initGlobalVariables uses default_usertype, default_pricecode and
     * default_location when no stored user is found or when a user's own value is null, and
     * default_recordlimitperpage seeds global_recordlimitperpage.
     */
    public static final String default_usertype = "C";
    public static final String default_section = "10";
    public static final String default_pricecode = "3";
    public static final String default_category = "DEFAULT";
    public static final int default_recordlimitperpage = 200;
    public static final int default_picstyle = 1;
    public static final int default_orderqty = 6;
    public static final String default_ordertype = "Order";
    public static final String default_location = "1";

    /**
     * Picks which client's server settings the static fields below take. Java runs static
     * initialisers once, in declaration order, so this field must stay declared above them.
     * Reassigning it at run time does not recompute the values already derived from it.
     */
    public static MySQLiteHelper.Client ClientId = MySQLiteHelper.Client.ONEBEAUTY;

    public static String ADMIN_EMAIL = (MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? "admin@client-a.example" : "admin@client-b.example");
    public static String ADMIN_USERID = (MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? "1114" : "777");
    public static String ADMIN_PHONENUMBER = "15555550100";


    /**
     * Every per-client setting below is a two-way choice on ClientId. A constant other than the
     * first one always lands in the second branch of each choice.
     */
    public enum Client { ONEBEAUTY, CLEONY; }

    /**
     * Passed to the SQLiteOpenHelper constructor. Raising it makes the framework call onUpgrade on
     * existing installs, and onUpgrade drops and rebuilds every table.
     */
    public static final int DB_VERSION = 10;
    public static final int OLD_DB_VERSION = 9;

    /**
     * FTP host, port and login for the selected client, fixed when the class loads, together with
     * the remote upload and document folders below.
     */
    public static String REMOTE_FTP_IP = (MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? "www.client-a.example" : "www.client-b.example");
    public static int REMOTE_FTP_PORT = (MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? 21 : 21000);
    public static String FTP_USERNAME = (MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? "ftpuser_a" : "ftpuser_b");
    public static String FTP_PASSWORD = (MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? "<FTP_PASSWORD_A>" : "<FTP_PASSWORD_B>");

    public static String REMOTE_FTP_UPLOAD_DIR = "/salesdroid/salesdroid1.0/exe/upload";
    public static String REMOTE_FTP_DOC_DIR = "/salesdroid/salesdroid1.0/exe/doc";
    public static String WEBSERVER_DOMAINNAME = (!MySQLiteHelper.ClientId.equals(Client.ONEBEAUTY) ? "www.client-b.example" + ":8000" : "www.client-a.example");

    /**
     * The remote calls in this class (insertLog.php, insertGpsLog.php, getConnectionCheck.php) are
     * built by appending a script name to this root. The root is derived from WEBSERVER_DOMAINNAME
     * once at class load, so changing the domain afterwards does not update it or the two HTTP
     * folder paths.
     */
    public static String WEBSERVER_URL = "http://" + WEBSERVER_DOMAINNAME + "/"; //root path
    public static String REMOTE_HTTP_PIC_DIR = "http://" + WEBSERVER_DOMAINNAME + "/images";
    public static String REMOTE_HTTP_DOC_DIR = "http://" + WEBSERVER_DOMAINNAME + "/doc";

    public static final String TABLE_USER = "st_user";
    public static final String TABLE_DBSYSTEM = "st_system";
    public static final String TABLE_GENERAL = "st_general";
    public static final String TABLE_DBLOG = "st_log";
    public static final String TABLE_GPS = "st_gps";

    public static final String TABLE_SALESMAN = "ar_salesman";
    public static final String TABLE_CUST = "cu_customer";
    public static final String TABLE_CUSTHIST = "ar_custhist";

    public static final String TABLE_ORDERNO = "or_number";
    public static final String TABLE_ORDER = "or_header";
    public static final String TABLE_ORDERDETAIL = "or_detail";

    public static final String TABLE_ITEM = "iv_items";
    public static final String TABLE_ITEMRANK = "iv_itemrank";
    public static final String TABLE_SECTION = "iv_section";
    public static final String TABLE_CATEGORY = "iv_category";



    //table names, in the same order as createTableSqls.
    public static final String[] tablenames = new String[] {
            TABLE_USER,
            TABLE_GENERAL,
            TABLE_DBLOG,
            TABLE_GPS,
            TABLE_DBSYSTEM,
            TABLE_SALESMAN,
            TABLE_SECTION,
            TABLE_CATEGORY,
            TABLE_ITEM,
            TABLE_ITEMRANK,
            TABLE_CUST,
            TABLE_CUSTHIST,
            TABLE_ORDERNO,
            TABLE_ORDER,
            TABLE_ORDERDETAIL
    };

    /**
     * Filled in the constructor with one statement array per table. createTableByIndex picks an
     * entry by the same index as tablenames, so the two must stay aligned: index 8 is TABLE_ITEM
     * and must hold Item.sqls. The list is static and is rebuilt by every constructor call.
     */
    public static ArrayList<String[]> createTableSqls = new ArrayList<String[]>();

    public static String DATABASE_NAME = "salesdroid";

    /**
     * Sort clauses passed as the orderby argument of getItems. ITEM_ORDER_BY_1 sorts by iv_status
     * descending and then by name, and ITEM_ORDER_BY_2 by display order and then by name.
     */
    public static String ITEM_ORDER_BY_0 = "iv_desc1"; //by item name
    public static String ITEM_ORDER_BY_1 = "iv_status desc, iv_desc1";
    public static String ITEM_ORDER_BY_2 = "iv_displayorder, iv_desc1";
    /**
     * Search modes for getItems. Any value not matched there, including ITEM_SEARCH_BY_CODE, falls
     * to the code and barcode match. getNextItem treats every mode except ITEM_SEARCH_BY_DESC as
     * ordering by code.
     */
    public static final int ITEM_SEARCH_BY_CODE = 0;
    public static final int ITEM_SEARCH_BY_DESC = 1;
    public static final int ITEM_SEARCH_BY_CAT = 2;
    public static final int ITEM_SEARCH_BY_NEW = 3;
    public static final int ITEM_SEARCH_BY_BIN = 4;
    public static final int ITEM_SEARCH_BY_DESC2 = 5;

    /**
     * Modes for getCategories. CATEGORY_SEARCH_ALL and any other unmatched value list every
     * category of the location by name. getNextCategory only distinguishes CATEGORY_SEARCH_BY_NAME
     * from the rest.
     */
    public static final int CATEGORY_SEARCH_BY_CODE = 0;
    public static final int CATEGORY_SEARCH_BY_NAME = 1;
    public static final int CATEGORY_SEARCH_BY_SECTION = 2;
    public static final int CATEGORY_SEARCH_ALL = 9;

    /**
     * Modes for getCusts and getNextCust. getCusts gives a full list for CUST_SEARCH_ALL and for
     * any unknown value, while getNextCust handles only the first two.
     */
    public static final int CUST_SEARCH_BY_NO = 0;
    public static final int CUST_SEARCH_BY_NAME = 1;
    public static final int CUST_SEARCH_ALL = 2;

    /**
     * Modes for getOrders. Anything other than BY_NO or BY_DATE searches by customer number.
     */
    public static final int ORDER_SEARCH_BY_NO = 0;
    public static final int ORDER_SEARCH_BY_DATE = 1;
    public static final int ORDER_SEARCH_BY_CUST = 2;

    public static final int CUSTHIST_SEARCH_BY_CUSTNO = 0;
    public static final int ITEMRANK_SEARCH_BY_ITEM = 0;

    /**
     * Modes for getOrderDetails. ORDERDETAIL_ALL and any other value return every detail line of
     * the current user.
     */
    public static final int ORDERDETAIL_SEARCH_BY_NO = 33;
    public static final int ORDERDETAIL_SEARCH_BY_ITEM = 34;
    public static final int ORDERDETAIL_ALL = 341;

    /**
     * Set by the constructor. initGlobalVariables uses it to read shared preferences, and
     * getItemImageFilePath uses it to reach the picture folder.
     */
    private Context context;
    private Activity activity;

    /* user info */
    public static String global_deviceid = "";
    /**
     * Session state shared by every instance and by other classes. global_location scopes the
     * item, category, customer, section, salesman and item-rank queries and counts. global_userid
     * scopes the order header, detail and order-number queries.
     */
    public static String global_userid = "";
    public static String global_location = "1";

    public static String global_usertype = "C";
    public static String global_salescode = "";
    public static String global_username = "";
    public static String global_salesname = "";
    public static String global_usercustno = "";
    public static String global_email = "";
    public static String global_phone = "";
    public static String global_confirmemail = "";

    public static String global_ordertype = "Order";
    /**
     * Gates writeGps, isGpsLoggingTime and checkLocationServiceStatus. While false, none of them
     * report or request a position.
     */
    public static boolean global_gpstracking = false;
    /**
     * Weekly GPS logging window as seven start/end hour pairs, Sunday first. Index
     * (DAY_OF_WEEK-1)*2 holds the start hour and the next index the end hour, which is excluded.
     * With all zeros no hour qualifies.
     */
    public static int[] global_gpsdays = new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public static String global_gpsstatus = "";
    public static int global_itemorder = 0;
    public static int global_picstyle = 1;
    public static int global_custorder = 0;
    public static int global_detaillist_line_order_option = 0;
    public static int global_detaillist_pic_option = 0;
    public static boolean global_isautosavemode = false;
    /**
     * _itemAds compares this against "Price4", "Price5" and "Price7". The default "3" matches none
     * of them, so with it no promotion mark is shown.
     */
    public static String global_pricecode = "3";
    public static boolean global_restart_required = false;
    /**
     * When false, item, bin and category lookups add a filter. Items are hidden when iv_dp is
     * 'True', and categories are kept only when ivc_dp is 'False'.
     */
    public static boolean global_discontinued = false;

    public static String global_primaryemail = "";
    public static String global_phonenumber = "";

    public static List<Item> global_itemlist = new LinkedList<Item>();
    public static int global_itemindex = 0;

    //application info
    public static int global_lastappversion = 0;
    /**
     * Page size, read from shared preferences at the end of initGlobalVariables. It starts at
     * default_recordlimitperpage, which is 200.
     */
    public static int global_recordlimitperpage = default_recordlimitperpage;

    public static int global_orderno = 0;

    public static ArrayList<String> global_updatedlist = new ArrayList<String>();

    public static boolean is_sound_active = true;
    /**
     * Request code for the scanner that executeCameraScanner launches. The calling activity's
     * onActivityResult receives the scan under this code.
     */
    public static final int REQUEST_CAMERA = 1919;
    /**
     * Loads the stored user for global_userid and copies its fields into the global_* session
     * fields, putting empty strings or default_* constants in place of nulls. With no matching
     * user the session becomes an unregistered guest with the default location and price code.
     * With a user, categories, items and customers of other locations are deleted so that only the
     * user's location stays on the device; a failure there is logged and ignored. It relies on the
     * context stored by the constructor.
     */
    public void initGlobalVariables(){

        /* this function only reads global variables. UI data are refreshed based on global variables. */
        if (global_userid == null || global_userid.equals("")) {
            MySharedPreferences.getPrefGlobal_userid(context);
        }
        Log.i("setGlobals()"  , "global_userid: " + global_userid);
        User user = getUser(global_userid);
        // A row whose user id is an empty string is treated like no row, which resets the session
        // to a guest.
        if (user==null || user.getStu_userid().equals("")) {
            Log.i("setGlobals()"  , "user is null");
            global_userid = "";
            global_location = default_location;
            global_username = "unregistered user";
            global_usertype = default_usertype;
            global_salescode = "";
            global_salesname = "";
            global_usercustno = "";
            global_email = "";
            global_phone = "";
            global_confirmemail = "";
            global_pricecode = default_pricecode;

            global_restart_required = false;

        } else {

            global_userid = user.getStu_userid();
            global_location = user.getStu_location();
            global_username = (user.getStu_username()==null ? "" : user.getStu_username());
            global_usertype = (user.getStu_usertype()!=null ? user.getStu_usertype() : default_usertype);
            global_salescode = (user.getStu_salescode()==null ? "" : user.getStu_salescode());
            global_salesname = (user.getStu_salesname()==null ? "" : user.getStu_salesname());
            global_usercustno = (user.getStu_custno()==null ? "" : user.getStu_custno());
            global_email = (user.getStu_email()==null ? "" : user.getStu_email());
            global_phone = (user.getStu_phone()==null ? "" : user.getStu_phone());
            global_confirmemail = (user.getStu_confirmemail()!=null ? user.getStu_confirmemail() : "");
            global_pricecode = (user.getStu_pricecode()!=null ? user.getStu_pricecode() : default_pricecode);

            global_restart_required = false;

            //keep only the categories, items and customers that match the location.
            try {
                // Each sweep runs its own delete and closes the database, so their order does not
                // matter. For location "2", every category, item and customer stored under another
                // location is removed. Rows with a NULL location are kept, because "<> ?" is not
                // true for NULL.
                sweepCategories(global_location); //delete all categories that do not match with the location
                sweepItems(global_location); //delete all items that do not match with the location
                sweepCusts(global_location);
            } catch (Exception e) {
                Log.i("setGlobals()"  , e.toString());
            }
        }

        // Runs in both branches, so the page size is refreshed for guests as well as for
        // registered users.
        global_recordlimitperpage = MySharedPreferences.getPrefPageDataLimit(context);

    }

    /**
     * Registers each model's create statements in the same order as tablenames. onCreate and
     * createTableByIndex look them up by that index, so an entry added here needs a matching
     * position there.
     */
    public MySQLiteHelper(Context context){
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.context = context;

        // Replaced rather than appended to, because the list is static and every new helper would
        // otherwise add a second copy of each entry after the first fifteen.
        createTableSqls = new ArrayList<String[]>();
        createTableSqls.add(User.sqls);
        createTableSqls.add(General.sqls);
        createTableSqls.add(DbLog.sqls);
        createTableSqls.add(Gps.sqls);
        createTableSqls.add(DbSystem.sqls);
        createTableSqls.add(Salesman.sqls);
        createTableSqls.add(Section.sqls);
        createTableSqls.add(Category.sqls);
        createTableSqls.add(Item.sqls);
        createTableSqls.add(ItemRank.sqls);
        createTableSqls.add(Cust.sqls);
        createTableSqls.add(CustHist.sqls);
        createTableSqls.add(OrderNo.sqls);
        createTableSqls.add(Order.sqls);
        createTableSqls.add(OrderDetail.sqls);
    }

    /**
     * Called by the framework when the database file is first created. Builds every table in
     * tablenames order, each one through onCreateTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        int i = 0;
        while(i < tablenames.length) {
            onCreateTable(db, tablenames[i]);
            i++;
        }

    }

    /**
     * Drops and recreates each table, so all local rows (users, orders, logs, catalogue) are lost
     * on any version change and nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //delete exist table and re-create
        for (String tablename : tablenames) {
            db.execSQL("DROP TABLE IF EXISTS " + tablename);
            onCreateTable(db, tablename);
        }

    }

    /**
     * Rebuilds one table from its registered statements and loses its rows. A name missing from
     * tablenames is still dropped if it exists, but it is not recreated.
     */
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, String tablename) {
        db.execSQL("DROP TABLE IF EXISTS " + tablename);
        onCreateTable(db, tablename);
    }

    public boolean isFieldExist(String sTableName, String sFieldName) {
        SQLiteDatabase db = getWritableDatabase();

        boolean blnFieldExist = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + sTableName + ")", null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(sFieldName)) {
                    blnFieldExist = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (!blnFieldExist) {
            Log.i(TAG, "isFieldExist: not found " + sTableName + " " + sFieldName);
        }

        return blnFieldExist;
    }

    /**
     * Finds the table's index in tablenames by linear search, then creates the table from
     * createTableSqls at that index.
     */
    public void onCreateTable(SQLiteDatabase db, String tablename) {

        int index = 0;
        while(index < tablenames.length) {
            if (tablenames[index].equals(tablename)) {
                break;
            }
            index++;
        }

        //unknown table name: nothing to create
        if (index >= tablenames.length) {
            return;
        }

        createTableByIndex(db, index);

    }

    /**
     * Runs every statement in the table's array in order, for example a CREATE TABLE followed by
     * any index statements the model lists. An index beyond the list throws
     * IndexOutOfBoundsException.
     */
    public void createTableByIndex(SQLiteDatabase db, int tableIndex){

        String[] sqls = createTableSqls.get(tableIndex);

        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    /**
     * Creates each table from tablenames that sqlite_master does not list, without touching tables
     * that already exist, so this keeps existing data, unlike onUpgrade. Each table is checked in
     * its own try block, so one failure is logged and the loop goes on. The database is closed
     * once at the end.
     */
    public void checkIfTableExists() {
        Log.i("MySQLiteHelper", "checkIfTableExists");

        SQLiteDatabase db = this.getWritableDatabase();

        int idx = 0;
        while(idx < tablenames.length) {
            Cursor cursor = null;
            try {
                // The table name is placed into the filter inside quotes, so it must not contain a
                // quote character.
                cursor = db.query("sqlite_master", new String[]{"name"}, "type = 'table' AND name = '" + tablenames[idx] + "'", null, null, null, null);
                if(cursor == null || cursor.getCount() == 0) {
                    createTableByIndex(db, idx);
                }

                cursor.close();
            } catch (Exception e) {
                Log.e("checkIfTableExists", e.toString());
            }

            idx++;
        }

        db.close();

    }

    /**
     * Reads the installed package's versionCode from PackageManager. App_VersionName below does
     * the same for versionName.
     */
    public static int App_Version(Context context){
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    public static String App_VersionName(Context context){
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Prunes old rows: log entries from 30 days back or earlier, and GPS entries from 7 days back
     * or earlier. date('now', ...) yields 'YYYY-MM-DD' text and the comparison is textual, so it
     * fits times stored as ISO-style text. A time on the cutoff day itself sorts after the bare
     * date and is kept.
     */
    public void sweepDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_DBLOG + " where " + "stl_logtime <= date('now', '-30 day') "); //db log only.
        db.execSQL("delete from " + TABLE_GPS + " where " + "stp_logtime <= date('now', '-7 day') "); //gps log only.
        db.close();
    }

    /**
     * Adds ord_status to or_detail for a table created before that column existed. SQLite raises
     * an error when the column is already present, so this must run only against such an older
     * table.
     */
    public void lastPatch() {
        //patch for compatibility of lower versions
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("alter table " + TABLE_ORDERDETAIL + " add column " + "ord_status" + " varchar(10) ");
        db.close();
    }


    /**
     * Builds a multi-line diagnostic report: DB and app versions, the data path, row counts per
     * table and file counts of the Pic and Doc folders. Items, customers, sections, categories,
     * salesmen and item ranks are counted for global_location, and orders for global_userid; the
     * other counts cover whole tables. Each count opens and closes the database in turn.
     */
    public static String getDbStatus(Context context) {
        MySQLiteHelper db = new MySQLiteHelper(context);

        return "<General>\n" +
                "DB Version: " + DB_VERSION + " " + "\n" +
                "App Version: " + "" + App_Version(context) + " " + "\n" +
                "Data Path: " + MySQLiteHelper.getDataRootPath(context) + " " + "\n" +
                " " + "\n" +
                "<Tables> " + "\n" +
                "item: " + db.countItems() + " " + "\n" +
                "cust: " + db.countCusts() + " " + "\n" +
                "section: " + db.countSections() + " " + "\n" +
                "category: " + db.countCategories() + " " + "\n" +
                "orderno: " + db.countOrderNos() + " " + "\n" +
                "order: " + db.countOrders() + " " + "\n" +
                "orderdetail: " + db.countOrderDetails() + " " + "\n" +
                "itemrank: " + db.countItemRanks() + " " + "\n" +
                "user: " + db.countUsers() + " " + "\n" +
                "general: " + db.countGenerals() + " " + "\n" +
                "gps: " + db.countGpses() + " " + "\n" +
                "dblog: " + db.countDbLogs() + " " + "\n" +
                "dbsystem: " + db.countDbSystems() + " " + "\n" +
                "salesman: " + db.countSalesmen() + " " + "\n" +
                " " + "\n" +
                "<Images & Files> " + "\n" +
                "/Pic: " + ( sdCardPath(context)==null ? "Error" : Utils.dirFileCount(MySQLiteHelper.sdCardPath(context)) ) + " " + "\n" +
                "/Doc: " + ( sdCardDocPath(context)==null ? "Error" : Utils.dirFileCount(MySQLiteHelper.sdCardDocPath(context)) ) + " " + "\n"
                ;
    }

    /**
     * Formats the session globals, the device's primary account email and the screen size and
     * density names into a text block for display.
     */
    public static String getUserProfile(Context context) {

        return "<User> " + "\n" +
                "user id: " + global_userid + " " + global_username + " " + "\n" +
                "primary email: " + getPrimaryEmail(context) + " " + "\n" +
                "salesman: " + global_salescode + " " + global_salesname + " " + "\n" +
                "location: " + global_location + " " +  "\n" +
                "ScreenSize: " + Utils.getScreenSizeName(context) + "\n" + "ScreenDensity: " + Utils.getScreenDensityName(context) + "\n";

    }


    public static String getPrimaryEmail(Context context) {
        String email = "";

        //get primary google account from device
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Without GET_ACCOUNTS granted the account list is not read and the result stays empty.
        // Otherwise the first account of type com.google is returned.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] list = accountManager.getAccounts();
            for (Account account : list) {
                if (account.type.equalsIgnoreCase("com.google")) {
                    email = account.name;
                    break;
                }
            }
        }

        return email;
    }

    /**
     * Sends one text message through the default SmsManager without sent or delivery callbacks. It
     * needs the SEND_SMS permission, and the text is not divided into parts here.
     */
    public static void sendSMS(String phoneNum, String message) {

        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNum, null, message, null, null);

    }

    /**
     * Resolves the app-specific external files directory and creates it if it is missing. Returns
     * null when external storage is unavailable or the folder cannot be made. The sdCard*Path
     * helpers build their subfolders on top of this path.
     */
    public static String getDataRootPath(Context context) {

        String dirName = (context.getExternalFilesDir(null) == null ? null : context.getExternalFilesDir(null).getAbsolutePath());
        if (dirName == null) {
            Log.i("getDataRootPath", "getDataRootPath is null");
            return null;
        }
        File file = new File(dirName);

        if (!file.exists()) {
            if (file.mkdirs()) {
                return file.getPath();
            } else {
                return null;
            }
        } else {
            return file.getPath();
        }

    }

    /**
     * A fixed absolute folder on a removable card, created on demand. Returns null when it cannot
     * be created, which depends on the device having that mount point and write access to it.
     */
    public static String localImageBackupDir(){

        String dirName = "/storage/extSdCard/Backup";

        File file = new File(dirName);

        if (!file.exists()) {
            if (file.mkdirs()) {
                return file.getPath();
            } else {
                return null;
            }
        } else {
            return file.getPath();
        }
    }

    /**
     * Picture folder <data root>/Pic, created on demand. getItemImageFilePath looks for item
     * images here and getDbStatus counts its files. Returns null when either the root or the
     * folder is unavailable.
     */
    public static String sdCardPath(Context context){

        String dirName = MySQLiteHelper.getDataRootPath(context);
        if (dirName != null){

            Log.i("sdCardPath ", dirName);
            dirName = dirName + "/Pic";

            File file = new File(dirName);

            if (!file.exists()) {
                if (file.mkdirs()) {
                    return file.getPath();
                } else {
                    return null;
                }
            } else {
                return file.getPath();
            }

        } else {
            Log.i("sdCardPath", "sdCardPath is null");
            return null;
        }
    }

    /**
     * Document folder <data root>/Doc, created and checked the same way as the picture folder.
     */
    public static String sdCardDocPath(Context context){

        String dirName = MySQLiteHelper.getDataRootPath(context);
        if (dirName != null){
            dirName = dirName + "/Doc";
            Log.i(TAG, "db.sdCardDocPath(): " + dirName);

            File file = new File(dirName);

            if (!file.exists()) {
                if (file.mkdirs()) {
                    return file.getPath();
                } else {
                    return null;
                }
            } else {
                return file.getPath();
            }

        } else {
            return null;
        }
    }

    /**
     * Category folder <data root>/Cat, created and checked the same way as the picture folder.
     */
    public static String sdCardCatPath(Context context){

        String dirName = MySQLiteHelper.getDataRootPath(context);
        if (dirName != null){
            dirName = dirName + "/Cat";

            File file = new File(dirName);

            if (!file.exists()) {
                if (file.mkdirs()) {
                    return file.getPath();
                } else {
                    return null;
                }
            } else {
                return file.getPath();
            }

        } else {
            return null;
        }
    }

    /**
     * Upload folder <data root>/Upload, created and checked the same way as the picture folder.
     */
    public static String sdCardUploadPath(Context context){
        String dirName = MySQLiteHelper.getDataRootPath(context);
        if (dirName != null) {
            dirName = dirName + "/Upload";

            File file = new File(dirName);

            if (!file.exists()) {
                if (file.mkdirs()) {
                    return file.getPath();
                } else {
                    return null;
                }
            } else {
                return file.getPath();
            }
        } else {
            return null;
        }
    }


    /**
     * Runs any statement and returns a text transcript for display. Text containing "SELECT " (any
     * case, trailing space required) runs as a query: each row is printed as its column values
     * joined by " | ", then a total line. Anything else goes to execSQL, and the transcript ends
     * with " - done". Example: "select 1, 2" gives "sql: select 1, 2", a blank line, "1 | 2 | ",
     * then "total: 1 records". An empty string returns only the header.
     */
    public String runSql(String sql) {

        if ("".equals(sql)){
            return "sql: " + sql + "\n\n";
        }

        String queryResult = "";
        queryResult = "sql: " + sql + "\n\n";

        SQLiteDatabase db = this.getWritableDatabase();

        if (sql.toUpperCase().contains("SELECT ")){ //only sql scripts containing "SELECT " show a query result.

            try {

                // A query error is logged and the transcript built so far is returned. Errors from
                // execSQL in the other branch reach the caller.
                Cursor cursor = db.rawQuery(sql, new String[]{});

                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            queryResult = queryResult + cursor.getString(i) + " | ";
                        }


                        queryResult = queryResult + "\n\n";

                    } while (cursor.moveToNext());
                }
                queryResult = queryResult + "total: " + cursor.getCount() + " records\n\n";

                cursor.close();

            } catch (Exception e) {
                Log.e("MySQLiteHelper", "runSql() "+e.toString());
            } finally {
                db.close();
            }

        } else {

            db.execSQL(sql);
            queryResult = queryResult + " - " + "done";

        }

        return queryResult;
    }


    /**
     * Runs a parameterised query and returns the first column of every row as strings, in cursor
     * order; other columns are ignored. An empty result gives an empty list.
     */
    public ArrayList<String> runSql(String sql, String[] selectionArgs){


        Cursor cursor = this.getWritableDatabase().rawQuery(sql, selectionArgs);

        ArrayList<String> logArray = new ArrayList<String>();

        cursor.moveToFirst();
        int cnt = 0;
        while (!cursor.isAfterLast()) {
            logArray.add(cnt, cursor.getString(0));
            cnt++;
            cursor.moveToNext();
        }
        cursor.close();


        return logArray;
    }

    /**
     * Runs a parameterised query, logs its text, and converts the rows through cursorToJson.
     */
    public JSONArray runSqlJson(String sql, String[] selectionArgs){
        JSONArray jsonArray = null;

        Cursor cursor = this.getWritableDatabase().rawQuery(sql, selectionArgs);

        Log.i(TAG, "runSqlJson " + sql);

        if (cursor != null) {
            jsonArray = cursorToJson(cursor);
        } else { //cursor is null
            jsonArray = new JSONArray();
        }


        return jsonArray;
    }

    /**
     * Turns each cursor row into a JSONObject keyed by column name, reading every value as a
     * string, and closes the cursor. A NULL column is put as null, which org.json treats as
     * removing the key, so that column is absent from that row's object. An empty cursor gives [].
     * Compare getJsonResults, which writes "" instead.
     */
    public JSONArray cursorToJson(Cursor cursor){

        JSONArray resultSet	= new JSONArray();

        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        cursor.close();

        Log.i(TAG, "resultSet.toString(): " + resultSet.toString());

        return resultSet;
    }

    /**
     * Returns the cached device id, or reads the wlan0 MAC address file, upper-cases it and caches
     * it when it is non-empty. Lines are joined without separators, and a read error keeps
     * whatever was read before it. When the file is missing or empty an empty string is returned
     * and nothing is cached, so the next call tries again.
     */
    public static String deviceID(Context context) {

        if (global_deviceid == null || global_deviceid.equals("")){

            String deviceId = "";

            //the wlan0 MAC address is used as the device id.
            File mac = new File("/sys/class/net/wlan0/address");

            if (mac.exists()){

                StringBuilder text = new StringBuilder();
                BufferedReader br = null;

                try {
                    br = new BufferedReader(new FileReader(mac));

                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }
                    br.close();
                }
                catch (IOException e) { }

                deviceId = text.toString();
                deviceId = deviceId.toUpperCase();
            } else {
                Log.i(TAG, mac.getAbsolutePath() + " not exists");
            }

            if (deviceId != null && !deviceId.equals("")){
                global_deviceid = deviceId;
            }

            return deviceId;

        } else {
            return global_deviceid;
        }

    }

    /**
     * Records the entry locally first, synchronously on the caller's thread. It then sends the
     * entry to insertLog.php from a new background thread. The server response is only logged.
     */
    public static void writeRemoteLogInBackground(final Context context, final String logtype, final String logtxt){

        addLocalLog(context, logtype, logtxt);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                URL php = null;
                try {
                    // logtype and logtxt are URL-encoded as UTF-8. global_userid is appended as it
                    // is, so it must already be safe to use in a URL.
                    php = new URL(WEBSERVER_URL +"insertLog.php?stl_userid=" + global_userid + "&stl_logtype=" + URLEncoder.encode(logtype, "utf-8") + "&stl_logtxt=" + URLEncoder.encode(logtxt, "utf-8"));
                } catch (MalformedURLException e) {
                    Log.e(TAG, "URL Connection Error: " + php, e);
                    php = null;
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage());
                    php = null;
                }

                HttpHandler sh = new HttpHandler();
                Log.i(TAG, "url: " + php);
                String result = sh.makeServiceCall(php.toString());
                Log.i(TAG, "Response from url: " + result);


            }
        });
        t.start();
    }

    /**
     * Writes one st_log row stamped with Utils.nowSQLiteTime and the current global_userid. A type
     * longer than 10 characters is cut to its first 9 and then wrapped in angle brackets, so
     * "MySQLiteHelper" is stored as "<MySQLiteH>". getLastDbLogs matches by substring, so a search
     * without the brackets still finds such rows.
     */
    public static void addLocalLog(Context context, String logtype, String logtxt){
        MySQLiteHelper db = new MySQLiteHelper(context);
        int logid = 0;
        Log.i(logtype, logtxt);

        if (logtype.length() > 10){
            logtype = logtype.substring(0, 9);
        }

        DbLog log;

        log = new DbLog(logid, Utils.nowSQLiteTime(), "<" + logtype + ">", global_userid, logtxt);

        db.addDbLog(log);
    }




    /**
     * Describes the GPS settings on one line, for example "gpstracking=Yes | gpsstatus=... | "
     * followed by the hour table as Utils.intArrayToString formats it.
     */
    public static String getGpsStatus(){

        return ("gpstracking=" + (global_gpstracking ? "Yes" : "No") + " | " + "gpsstatus=" + global_gpsstatus + " | " + Utils.intArrayToString(global_gpsdays));

    }

    /**
     * True when tracking is on and the current hour lies in today's window from global_gpsdays.
     * Example: on Monday DAY_OF_WEEK is 2, so indices 2 and 3 are read; with 8 and 17 there, hours
     * 8 through 16 qualify and 17 does not. Equal start and end hours give an empty window.
     */
    public static boolean isGpsLoggingTime(){
        boolean retVal = false;

        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); //1: sunday, 2: monday, 3: tuesday, 4: wednesday, 5: thursday, 6: friday, 7: saturday

        if (global_gpstracking) {

            if ((currentHour >= global_gpsdays[((currentDay-1)*2)] && currentHour < global_gpsdays[((currentDay-1) * 2) + 1])) {
                retVal = true;
            }

        }


        return retVal;

    }

    /**
     * When tracking is on, sends the position to insertGpsLog.php on an AsyncTask thread, and
     * nothing is stored locally. With tracking off the method does nothing.
     */
    public static void writeGps(Context context, String latitude, String longitude, String accuracy){

        Log.i(TAG, "writeGps");
        new MySQLiteHelper(context);

        if (global_gpstracking) {

            final String finalLatitude = latitude;
            final String finalLongitude = longitude;
            final String finalAccuracy = accuracy;


        new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... arg0) {
                    URL php = null;
                    try {
                        // Latitude, longitude and accuracy go into the query string as given,
                        // without URL encoding, and the response is only logged.
                        php = new URL(WEBSERVER_URL +"insertGpsLog.php?stp_userid=" + global_userid + "&stp_longitude=" + finalLongitude + "&stp_latitude=" + finalLatitude + "&stp_accuracy=" + finalAccuracy);
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "URL Connection Error: " + php, e);
                        php = null;
                    }

                    HttpHandler sh = new HttpHandler();

                    Log.i(TAG, "url: " + php);
                    String result = sh.makeServiceCall(php.toString());
                    Log.i(TAG, "Response from url: " + result);

                    return "";

                }

                @Override
                protected void onPostExecute(final String msg) {
                }

            }.execute(null, null, null);

        }
    }

    /**
     * With tracking on, opens the system location settings when the GPS provider is off during a
     * logging hour. The result comes back to attachedActivity under request code 46. In both
     * branches a local log line records the tracking flag.
     */
    public static void checkLocationServiceStatus(Context context, Activity attachedActivity){

        if (global_gpstracking){
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //ask to turn on the location service when gps is off during logging time.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && MySQLiteHelper.isGpsLoggingTime()) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                attachedActivity.startActivityForResult(intent, 46);
            }

            addLocalLog(context, "MySQLiteHelper", "checkLocationServiceStatus() global_gpstracking=true");
        } else {
            addLocalLog(context, "MySQLiteHelper", "checkLocationServiceStatus() global_gpstracking=false");
        }

    }

    /**
     * True only when the GPS provider is enabled; network-based location alone does not count.
     */
    public static boolean isLocationServiceOn(Context context){
        boolean retVal = false;

        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Scans the services that ActivityManager.getRunningServices reports for one whose class name
     * equals serviceclass's name. On recent Android versions that list holds only the caller's own
     * services.
     */
    public static boolean isServiceRunning(Class<?> serviceclass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceclass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the hidden getMobileDataEnabled method through reflection. Any failure, such as the
     * method being absent, leaves the answer false, so false means either disabled or unknown.
     */
    public static boolean checkMobileDataAvailable(Context context){

        ConnectivityManager dataManager;
        boolean mobileDataEnabled = false; // Assume disabled

        dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> dataManagerClass = Class.forName(dataManager.getClass().getName());
            Method dataMtd = dataManagerClass.getDeclaredMethod("getMobileDataEnabled");
            dataMtd.setAccessible(true);
            mobileDataEnabled = (Boolean)dataMtd.invoke(dataManager);
        } catch (Exception e) {
            // Some problem accessible private API
        }

        return mobileDataEnabled;
    }


    /* ROUTINGS BEGIN */

    public Salesman JSONObjectToSalesman(JSONObject jobj) throws JSONException {
        // Maps a server JSON row to a Salesman. ars_salescode, ars_salesname and ars_location must
        // be present, or getString throws JSONException; a missing or null ars_phone becomes "".
        Salesman salesman = new Salesman(
                jobj.getString("ars_salescode"),
                jobj.getString("ars_salesname"),
                (jobj.isNull("ars_phone") ? "" : jobj.getString("ars_phone")),
                jobj.getString("ars_location")
        );

        return salesman;
    }
    /**
     * Looks up one salesman by code and location, reading positions 0 to 3 in Salesman.COLUMNS
     * order. Returns null when no row matches or on a query error, which is only logged.
     */
    public Salesman getSalesman(String salescode, String location){

        Salesman salesman = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String filter = "ars_salescode = ? and ars_location = ?";

            Cursor cursor = db.query(
                    TABLE_SALESMAN,
                    Salesman.COLUMNS,
                    filter,
                    new String[] { salescode, location },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                salesman = new Salesman();

                salesman.setArs_salescode(cursor.getString(0));
                salesman.setArs_salesname(cursor.getString(1));
                salesman.setArs_phone(cursor.getString(2));
                salesman.setArs_location(cursor.getString(3));

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getSalesman()", e.toString());
        } finally {
            db.close();
        }

        return salesman;
    }
    /**
     * All salesmen of one location, ordered by code. Returns an empty list when there are none or
     * on a query error.
     */
    public List<Salesman> getSalesmen(String location){

        List<Salesman> salesmen = new LinkedList<Salesman>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(TABLE_SALESMAN,
                    Salesman.COLUMNS,
                    "ars_location = ?",
                    new String[] { location },
                    null,
                    null,
                    "ars_salescode",
                    null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                Salesman salesman = null;

                do {
                    salesman = new Salesman();

                    salesman.setArs_salescode(cursor.getString(0));
                    salesman.setArs_salesname(cursor.getString(1));
                    salesman.setArs_phone(cursor.getString(2));
                    salesman.setArs_location(cursor.getString(3));

                    salesmen.add(salesman);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getSalesmen()", e.toString());
        } finally {
            db.close();
        }

        return salesmen;
    }

    /**
     * Inserts the salesman with each text value trimmed; null fields stay NULL instead of throwing
     * on trim. db.insert reports a failure such as a constraint conflict through its -1 return,
     * which is ignored here.
     */
    public void addSalesman(Salesman salesman) {

        if (salesman != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("ars_salescode", (salesman.getArs_salescode()==null ? null : salesman.getArs_salescode().trim()));
            values.put("ars_salesname", (salesman.getArs_salesname()==null ? null : salesman.getArs_salesname().trim()));
            values.put("ars_phone", (salesman.getArs_phone()==null ? null : salesman.getArs_phone().trim()));
            values.put("ars_location", (salesman.getArs_location()==null ? null : salesman.getArs_location().trim()));

            db.insert(TABLE_SALESMAN, null, values);
            db.close();

        }

    }

    /**
     * Updates the row found by trimmed code and location and returns the number of affected rows,
     * which is 0 when nothing matches or salesman is null. Code and location must be non-null
     * because the key trims them.
     */
    public int updateSalesman(Salesman salesman) {

        int i = 0;

        if (salesman != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ars_salescode", (salesman.getArs_salescode()==null ? null : salesman.getArs_salescode().trim()));
            values.put("ars_salesname", (salesman.getArs_salesname()==null ? null : salesman.getArs_salesname().trim()));
            values.put("ars_phone", (salesman.getArs_phone()==null ? null : salesman.getArs_phone().trim()));
            values.put("ars_location", (salesman.getArs_location()==null ? null : salesman.getArs_location().trim()));

            i = db.update(
                    TABLE_SALESMAN,
                    values,
                    "ars_salescode = ? and ars_location = ?",
                    new String[] { salesman.getArs_salescode().trim(), salesman.getArs_location().trim() });

            db.close();

        }

        return i;
    }

    /**
     * Deletes the row found by trimmed code and location; a null salesman is ignored.
     */
    public void deleteSalesman(Salesman salesman) {

        if (salesman != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_SALESMAN,
                    "ars_salescode = ? and ars_location = ?",
                    new String[] { salesman.getArs_salescode().trim(), salesman.getArs_location().trim() });

            db.close();
        }

    }

    /**
     * Clears the table except rows whose location is empty or NULL, because "<> ''" is not true
     * for either of them. The other deleteAll methods that test a location column follow the same
     * rule.
     */
    public void deleteAllSalesmen() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_SALESMAN,
                "ars_location" + " <> ?",
                new String[] { "" }
        );

        db.close();

    }

    /**
     * Counts the salesmen of global_location. count(*) without GROUP BY returns one row, so an
     * empty table gives 0.
     */
    public int countSalesmen() {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_SALESMAN + " where ars_location = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_location) });

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        cursor.close();

        db.close();

        return count;
    }


    /**
     * Looks up one section by code and location, with columns read by position in Section.COLUMNS
     * order; returns null when absent or on error.
     */
    public Section getSection(String code, String location){

        Section section = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String filter = "ivs_code = ? and ivs_location = ?";

            Cursor cursor = db.query(
                    TABLE_SECTION,
                    Section.COLUMNS,
                    filter,
                    new String[] { code, location },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                section = new Section();

                section.setIvs_code(cursor.getString(0));
                section.setIvs_name(cursor.getString(1));
                section.setIvs_shortname(cursor.getString(2));
                section.setIvs_dp(cursor.getString(3));
                section.setIvs_location(cursor.getString(4));

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getSection()", e.toString());
        } finally {
            db.close();
        }

        return section;
    }
    /**
     * Lists a location's sections ordered by code, limited to rows whose ivs_dp is exactly the
     * text 'False'. Other values, including NULL and 'false', are left out.
     */
    public List<Section> getSections(String location){

        List<Section> sections = new LinkedList<Section>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(TABLE_SECTION,
                    Section.COLUMNS,
                    "ivs_location = ? and ivs_dp = 'False'",
                    new String[] { location },
                    null,
                    null,
                    "ivs_code",
                    null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                Section section = null;

                do {
                    section = new Section();

                    section.setIvs_code(cursor.getString(0));
                    section.setIvs_name(cursor.getString(1));
                    section.setIvs_shortname(cursor.getString(2));
                    section.setIvs_dp(cursor.getString(3));
                    section.setIvs_location(cursor.getString(4));

                    sections.add(section);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getSections()", e.toString());
        } finally {
            db.close();
        }

        return sections;
    }
    /**
     * Inserts the section with trimmed values; null fields stay NULL.
     */
    public void addSection(Section section) {

        if (section != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("ivs_code", (section.getIvs_code()==null ? null : section.getIvs_code().trim()));
            values.put("ivs_name", (section.getIvs_name()==null ? null : section.getIvs_name().trim()));
            values.put("ivs_shortname", (section.getIvs_shortname()==null ? null : section.getIvs_shortname().trim()));
            values.put("ivs_dp", (section.getIvs_dp()==null ? null : section.getIvs_dp().trim()));
            values.put("ivs_location", (section.getIvs_location()==null ? null : section.getIvs_location().trim()));

            db.insert(TABLE_SECTION, null, values);
            db.close();

        }

    }

    /**
     * Updates the row found by trimmed code and location and returns the number of affected rows.
     */
    public int updateSection(Section section) {

        int i = 0;

        if (section != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("ivs_code", (section.getIvs_code()==null ? null : section.getIvs_code().trim()));
            values.put("ivs_name", (section.getIvs_name()==null ? null : section.getIvs_name().trim()));
            values.put("ivs_shortname", (section.getIvs_shortname()==null ? null : section.getIvs_shortname().trim()));
            values.put("ivs_dp", (section.getIvs_dp()==null ? null : section.getIvs_dp().trim()));
            values.put("ivs_location", (section.getIvs_location()==null ? null : section.getIvs_location().trim()));

            i = db.update(TABLE_SECTION, values, "ivs_code = ? and ivs_location = ?", new String[] { section.getIvs_code().trim(), section.getIvs_location().trim() });

            db.close();

        }

        return i;
    }

    /**
     * Deletes by trimmed code and location; code and location must be non-null.
     */
    public void deleteSection(Section section) {

        if (section != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_SECTION,
                    "ivs_code = ? and ivs_location = ?",
                    new String[] { section.getIvs_code().trim(), section.getIvs_location().trim() });

            db.close();
        }

    }

    /**
     * Rows with an empty or NULL location survive this delete.
     */
    public void deleteAllSections() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_SECTION,
                "ivs_location" + " <> ?",
                new String[] { "" }
        );

        db.close();

    }

    /**
     * Counts the sections of global_location.
     */
    public int countSections() {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_SECTION + " where ivs_location = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_location) });

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        cursor.close();

        db.close();

        return count;
    }


    ////////////////////////////////////////////////////////////////////////////TABLE_CATEGORY

    public Category getCategory(String code, String location){

        // Loads one category by code and location through setCursorToCategory; returns null when
        // absent or on error.
        Category category = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String filter = "ivc_code = ? and ivc_location = ?";

            Cursor cursor = db.query(
                    TABLE_CATEGORY,
                    Category.COLUMNS,
                    filter,
                    new String[] { code, location },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                category = new Category();

                setCursorToCategory(category, cursor);

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getCategory()", e.toString());
        } finally {
            db.close();
        }

        return category;
    }
    /**
     * Searches a location's categories by exact code, name prefix or section, or lists them all.
     * Code and section results sort by code; name and full lists sort by name. Example: value "Ha"
     * with CATEGORY_SEARCH_BY_NAME matches "Hair" and "Hand" but not "Shampoo"; SQLite's LIKE
     * ignores ASCII case, so "ha" matches them too.
     */
    public List<Category> getCategories(String value, String location, int option){

        // Unless global_discontinued is set, this clause keeps only categories whose ivc_dp is
        // 'False'. Each branch appends it to its own filter.
        String view_discontinued = "";
        //if not view discontinued items, add filter.
        if (!global_discontinued){ view_discontinued = " and ivc_dp = 'False' "; }

        List<Category> categories = new LinkedList<Category>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = null;

            if (option == CATEGORY_SEARCH_BY_CODE){
                String filter = "ivc_code = ? and ivc_location = ? ";
                filter = filter.concat(view_discontinued);
                cursor = db.query(TABLE_CATEGORY,
                        Category.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        "ivc_code",
                        null);

            } else if (option == CATEGORY_SEARCH_BY_NAME) {
                // || binds tighter than LIKE, so the pattern is the value followed by '%', which
                // makes this a prefix match.
                String filter = "ivc_name like ? || '%' and ivc_location = ? ";
                filter = filter.concat(view_discontinued);
                cursor = db.query(TABLE_CATEGORY,
                        Category.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        "ivc_name",
                        null);

            } else if (option == CATEGORY_SEARCH_BY_SECTION) {
                String filter = "ivc_section = ? and ivc_location = ? ";
                filter = filter.concat(view_discontinued);
                cursor = db.query(TABLE_CATEGORY,
                        Category.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        "ivc_code",
                        null);

            } else {
                String filter = "ivc_location = ? ";
                filter = filter.concat(view_discontinued);
                cursor = db.query(TABLE_CATEGORY,
                        Category.COLUMNS,
                        filter,
                        new String[] { location },
                        null,
                        null,
                        "ivc_name",
                        null);
            }

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                Category category = null;

                do {
                    category = new Category();

                    setCursorToCategory(category, cursor);

                    categories.add(category);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getCategories()", e.toString());
        } finally {
            db.close();
        }

        return categories;
    }
    /**
     * Every category of the location, sorted by code, without the ivc_dp filter that getCategories
     * applies.
     */
    public List<Category> getAllCategories(String location){

        List<Category> categories = new LinkedList<Category>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(TABLE_CATEGORY,
                    Category.COLUMNS,
                    "ivc_location = ? ",
                    new String[] { location },
                    null,
                    null,
                    "ivc_code",
                    null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                Category category = null;

                do {
                    category = new Category();

                    setCursorToCategory(category, cursor);

                    categories.add(category);
                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("MySQLiteHelper", "getAllCategories(): " + e.toString());
        } finally {
            db.close();
        }

        return categories;
    }
    /**
     * Steps to the neighbouring category by name for CATEGORY_SEARCH_BY_NAME, otherwise by code.
     * Direction 1 takes the smallest value greater than value; any other direction takes the
     * largest smaller one. Example: codes A, B and C with value "B" give C for 1 and A for -1, and
     * stepping past either end returns null. Discontinued rows are not filtered here.
     */
    public Category getNextCategory(String value, String location, int option, int direction){

        Category category = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = null;

            if (option == CATEGORY_SEARCH_BY_NAME){

                String filter = ( direction==1 ? "ivc_name > ? and ivc_location = ?" : "ivc_name < ? and ivc_location = ?");

                cursor = db.query(TABLE_CATEGORY,
                        Category.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        (direction==1 ? "ivc_name" : "ivc_name desc"),
                        null);

            } else {

                String filter = ( direction==1 ? "ivc_code > ? and ivc_location = ?" : "ivc_code < ? and ivc_location = ?");

                cursor = db.query(TABLE_CATEGORY,
                        Category.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        (direction==1 ? "ivc_code" : "ivc_code desc"),
                        null);
            }

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                category = new Category();

                setCursorToCategory(category, cursor);

            }

            cursor.close();
        } catch (IllegalStateException e)  {
            Log.e("getNextCategory()", e.toString());
        } catch (Exception e) {
            Log.e("getNextCategory()", e.toString());
        } finally {
            db.close();
        }

        return category;
    }

    /**
     * Codes of all categories in every location, in table order.
     */
    public List<String> getAllCategoryCodeList(){
        List<String> codelist = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT ivc_code FROM " + TABLE_CATEGORY, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                codelist.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return codelist;

    }
    /**
     * Inserts the category through setContentValuesToCategory, so every field must be non-null.
     */
    public void addCategory(Category category){

        if (category != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToCategory(values, category);

            db.insert(TABLE_CATEGORY, null, values);
            db.close();

        }

    }
    /**
     * The key uses the untrimmed code and location while the stored values are trimmed, so the
     * object's code and location must already be trimmed for the row to be found.
     */
    public int updateCategory(Category category){

        int i = 0;

        if (category != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToCategory(values, category);

            i = db.update(TABLE_CATEGORY, values, "ivc_code = ? and ivc_location = ?", new String[] { category.getIvc_code(), category.getIvc_location() });

            db.close();

        }

        return i;
    }
    /**
     * Deletes by untrimmed code and location.
     */
    public void deleteCategory(Category category){

        if (category != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_CATEGORY,
                    "ivc_code = ? and ivc_location = ?",
                    new String[] { category.getIvc_code(), category.getIvc_location() });

            db.close();
        }

    }
    /**
     * Removes the categories of every other location. initGlobalVariables calls it for the user's
     * location.
     */
    public void sweepCategories(String location){

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_CATEGORY,
                "ivc_location <> ?",
                new String[] { location }
        );

        db.close();

    }
    /**
     * Rows with an empty or NULL ivc_location survive this delete.
     */
    public void deleteAllCategories(){

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_CATEGORY,
                "ivc_location <> ?",
                new String[] { "" }
        );

        db.close();

    }
    /**
     * Counts the categories of global_location.
     */
    public int countCategories(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_CATEGORY + " where ivc_location = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_location) });

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        cursor.close();

        db.close();

        return count;
    }
    /**
     * Reads columns by position, so this order must match Category.COLUMNS, which every category
     * query here selects.
     */
    private void setCursorToCategory(Category category, Cursor cursor){
        category.setIvc_code(cursor.getString(0));
        category.setIvc_name(cursor.getString(1));
        category.setIvc_indexstr(cursor.getString(2));
        category.setIvc_filename(cursor.getString(3));
        category.setIvc_dp(cursor.getString(4));
        category.setIvc_logo(cursor.getString(5));
        category.setIvc_section(cursor.getString(6));
        category.setIvc_submenu(cursor.getString(7));
        category.setIvc_location(cursor.getString(8));
    }
    /**
     * Every field is trimmed, so a null field throws NullPointerException; callers must fill all
     * of them.
     */
    private void setContentValuesToCategory(ContentValues values, Category category) {
        values.put("ivc_code", category.getIvc_code().trim());
        values.put("ivc_name", category.getIvc_name().trim());
        values.put("ivc_indexstr", category.getIvc_indexstr().trim());
        values.put("ivc_filename", category.getIvc_filename().trim());
        values.put("ivc_dp", category.getIvc_dp().trim());
        values.put("ivc_logo", category.getIvc_logo().trim());
        values.put("ivc_section", category.getIvc_section().trim());
        values.put("ivc_submenu", category.getIvc_submenu().trim());
        values.put("ivc_location", category.getIvc_location().trim());
    }


    /////////////////////////////////////////////////////////////////////////////TABLE_ITEM

    //checks the check digit of a 12 digit UPC or a 13 digit EAN code.
    public static boolean isUpc(String text){
        // Only text of 12 or 13 characters that matches the numeric pattern goes on to the
        // checksum. Any other length returns false without further checks.
        boolean retVal=false;

        if (text.matches("-?\\d+(\\.\\d+)?")
                && (text.length() == 12 || text.length() == 13) ) {

            //ex) 721000428777, 4066600298756
            int sum=0;
            // Weights each digit before the check digit. With 12 digits the even indices (first,
            // third, ...) count three times; with 13 digits the odd indices do. Example
            // 123456789012: 3*(1+3+5+7+9+1)=78 plus 2+4+6+8+0=20 gives 98. Rounding up to 100
            // leaves 2, which matches the last digit, so the code is accepted.
            for (int i = 0; i < text.length()-1; i++) {
                if (text.length() == 12) {
                    sum = (i % 2 == 0) ? sum + (Integer.valueOf(text.substring(i, i + 1)) * 3) : sum + (Integer.valueOf(text.substring(i, i + 1)) * 1); //weights 3 and 1 for upc
                } else if (text.length() == 13) { //ean uses the opposite weights.
                    sum = (i % 2 != 0) ? sum + (Integer.valueOf(text.substring(i, i + 1)) * 3) : sum + (Integer.valueOf(text.substring(i, i + 1)) * 1);
                }
            }
            Log.i("MySQLiteHelper", "sum " + sum);

            //round up to the nearest ten.
            float f = (float)sum;
            // When the sum is already a multiple of ten the difference is 0, so the check digit
            // must then be 0; a sum of 60 needs a final 0.
            int ceiled = (int)Math.ceil(f/10.0) * 10;

            Log.i("MySQLiteHelper", "ceiled " + ceiled);
            int checkDig = Integer.valueOf(text.substring(text.length()-1, text.length()));
            Log.i("MySQLiteHelper", "checkDig " + checkDig);
            if ((ceiled - sum) == Integer.valueOf(text.substring(text.length()-1, text.length()))){
                retVal=true;
            }

        }

        return retVal;
    }
    /**
     * Loads one item by code and location through setCursorToItem; returns null when absent or on
     * error.
     */
    public Item getItem(String code, String location){

        Item item = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String filter = "iv_item = ? and iv_location = ?";

            Cursor cursor = db.query(
                    TABLE_ITEM,
                    Item.COLUMNS,
                    filter,
                    new String[] { code, location },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                item = new Item();

                setCursorToItem(item, cursor);

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getItem()", e.toString());
        } finally {
            db.close();
        }

        return item;
    }
    /**
     * Steps to the neighbouring item of the location: by description when option is
     * ITEM_SEARCH_BY_DESC, otherwise by item code. Direction 1 goes up and any other value goes
     * down. Items whose iv_dp is 'True' are skipped unless global_discontinued is set.
     */
    public Item getNextItem(String value, String location, int option, int direction){

        String view_discontinued = "";
        //if not view discontinued items, add filter.
        if (!global_discontinued){ view_discontinued = " and iv_dp <> 'True' "; }

        Item item = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = null;

            if (option != ITEM_SEARCH_BY_DESC){
                String filter = (direction==1 ? "iv_item > ? and iv_location = ?" : "iv_item < ? and iv_location = ?");
                filter = filter.concat(view_discontinued);
                cursor = db.query(
                        TABLE_ITEM,
                        Item.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        (direction==1 ? "iv_item" : "iv_item desc"),
                        null
                );

            } else {

                String filter = (direction==1 ? "iv_desc1 > ? and iv_location = ?" : "iv_desc1 < ? and iv_location = ?");
                filter = filter.concat(view_discontinued);
                cursor = db.query(
                        TABLE_ITEM,
                        Item.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        (direction==1 ? "iv_desc1" : "iv_desc1 desc"),
                        null
                );
            }

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                item = new Item();

                setCursorToItem(item, cursor);

            }

            cursor.close();
        } catch (IllegalStateException e)  {
            Log.e("getNextItem()", e.toString());
        } catch (Exception e) {
            Log.e("getNextItem()", e.toString());
        } finally {
            db.close();
        }

        return item;
    }
    /**
     * Item search that returns a list, or null when value is empty. The exception is bin search,
     * where an empty value matches items with an empty bin. Every branch filters by location, and
     * every branch except new items hides rows whose iv_dp is 'True' unless global_discontinued is
     * set. orderby is placed straight into the ORDER BY clause, for example one of
     * ITEM_ORDER_BY_*.
     */
    public List<Item> getItems(String value, String location, int option, String orderby){

        if (option == ITEM_SEARCH_BY_BIN){
        } else if (value.equals("")){ //an empty search value gives no result.
            return null;
        }

        Log.i(TAG, "getItems: " + value + " option:" + option);

        String view_discontinued = "";
        //if not view discontinued items, add filter.
        if (!global_discontinued){ view_discontinued = " and iv_dp <> 'True' "; }

        List<Item> items = new LinkedList<Item>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = null;

            /* 1~ item name + (upc code) + udf1~2 */
            if (option == ITEM_SEARCH_BY_DESC) {
                // Exact match on code, UPC, the two user fields, box UPC or vendor item, or the
                // value appearing anywhere in desc1, with ASCII case ignored.
                Log.i(TAG, "getItems: " + value + " option:1");
                String filter = "(iv_item = ? or iv_upc = ? or iv_user1 = ? or iv_user2 = ? or iv_boxupc = ? or iv_venditem = ? or iv_desc1 like '%' || ? || '%' ) and iv_location = ? ";
                filter = filter.concat(view_discontinued);
                cursor = db.query(
                        TABLE_ITEM,
                        Item.COLUMNS,
                        filter,
                        new String[]{value, value, value, value, value, value, value, location},
                        null,
                        null,
                        orderby,
                        null
                );
            /* 5~ item name + (upc code), where a scanned upc is reduced to its middle digits */
            } else if (option == ITEM_SEARCH_BY_DESC2) {

                // Numeric input is cut to ten middle digits before it is matched against iv_upc
                // and iv_boxupc; code, user fields and description still use the raw value.
                // Example: 123456789012 passes isUpc and becomes 2345678901, losing its first and
                // last digit. An 11-digit scan loses only its first digit, and a 13-digit value
                // keeps characters 3 to 12. Numbers shorter than 11 digits stay unchanged.
                String searchCode1 = value;

                if (value.matches("-?\\d+(\\.\\d+)?")) { //= if value is numeric.

                    //a upc without its header digit and check digit.
                    //ex) 703528000103 -> 0352800010

                    if (isUpc(value)) {
                        Log.i(TAG, "getItems: " + value + " isUpc:true");
                        searchCode1 = value.substring(value.length() - 11, value.length()-1);
                    } else {
                        Log.i(TAG, "getItems: " + value + " isUpc:false");
                        //a scanned value may miss one digit, such as 70352800010 (11 digits)
                        if (value.length() == 11) {
                            searchCode1 = value.substring(1, 11);
                        } else if (value.length() >= 11) {
                            searchCode1 = value.substring(value.length() - 11, value.length() - 1);
                        }

                    }

                }

                String filter = "(iv_item = ? or  iv_upc = ?  or iv_user1 = ? or iv_user2 = ? or iv_boxupc = ? or  iv_desc1 like '%' || ? || '%' ) and iv_location = ?";

                filter = filter.concat(view_discontinued);

                cursor = db.query(
                        TABLE_ITEM,
                        Item.COLUMNS,
                        filter,
                        new String[]{ value, searchCode1, value, value, searchCode1, value, location },
                        null,
                        null,
                        orderby,
                        null
                );

            /* 2~ item group/category */
            } else if (option == ITEM_SEARCH_BY_CAT) {

                // Exact category match within the location, ordered by the caller's orderby.
                if (value != null) {
                    String filter = "iv_category = ? and iv_location = ?";
                    filter = filter.concat(view_discontinued);
                    cursor = db.query(TABLE_ITEM,
                            Item.COLUMNS,
                            filter,
                            new String[]{value, location},
                            null,
                            null,
                            orderby,
                            null);
                }

            /* 3~ new items */
            } else if (option == ITEM_SEARCH_BY_NEW) {

                // Items whose iv_status is '9', and this branch adds no iv_dp filter. getNewItems
                // uses a different marker, iv_user4 = 'New'.
                cursor = db.query(TABLE_ITEM,
                        Item.COLUMNS,
                        "iv_status = '9' and iv_location = ?",
                        new String[] { location },
                        null,
                        null,
                        orderby,
                        null);

            } else if (option == ITEM_SEARCH_BY_BIN) {

                // Items in exactly this bin, with the iv_dp filter added directly to the clause.
                cursor = db.query(TABLE_ITEM,
                        Item.COLUMNS,
                        "iv_bin = ? and iv_location = ?" + view_discontinued,
                        new String[]{value, location},
                        null,
                        null,
                        orderby,
                        null);

            /* 0~ itemcode: add bar-scan code */
            } else {
                // Default for ITEM_SEARCH_BY_CODE and any unknown option: an exact match on code,
                // UPC, box UPC or vendor item, so a scanned barcode finds its item.
                String filter = "(iv_item = ? or iv_upc = ? or iv_boxupc = ? or iv_venditem = ?) and iv_location = ?";
                filter = filter.concat(view_discontinued);
                cursor = db.query(
                        TABLE_ITEM,
                        Item.COLUMNS,
                        filter,
                        new String[] {value, value, value, value, location},
                        null,
                        null,
                        orderby,
                        null
                );
            }

            // Rows are mapped by position through setCursorToItem. A query error is logged, and
            // the items read so far are returned.
            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                Item item = null;

                do {
                    item = new Item();

                    setCursorToItem(item, cursor);

                    items.add(item);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (IllegalStateException e) {
            Log.e("MySQLiteHelper", "getItems() " + value + " " + e.toString());
        } catch (Exception e) {
            Log.e("MySQLiteHelper", "getItems() " + value + " " + e.toString());
        } finally {
            db.close();
        }

        return items;
    }
    /**
     * All items in all locations. SELECT * returns columns in table order, so that order must
     * match setCursorToItem's positions.
     */
    public List<Item> getAllItems(){

        List<Item> items = new LinkedList<Item>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ITEM, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Item item = null;

            do {
                item = new Item();

                setCursorToItem(item, cursor);

                items.add(item);

            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return items;
    }
    /**
     * Items of any location whose iv_user4 is 'New', mapped by table column order like
     * getAllItems.
     */
    public List<Item> getNewItems(){

        List<Item> items = new LinkedList<Item>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ITEM + " where iv_user4 = 'New'", null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Item item = null;

            do {
                item = new Item();

                setCursorToItem(item, cursor);

                items.add(item);

            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return items;
    }


    /**
     * Reads positions 0 to 36 in Item.COLUMNS order. Adding a column means updating COLUMNS, this
     * method and setContentValuesToItem together.
     */
    private void setCursorToItem(Item item, Cursor cursor){

        item.setIv_item(cursor.getString(0));
        item.setIv_desc1(cursor.getString(1));
        item.setIv_desc2(cursor.getString(2));
        item.setIv_img(cursor.getString(3));
        item.setIv_category(cursor.getString(4));
        item.setIv_qty(cursor.getInt(5));
        item.setIv_pkgqty(cursor.getInt(6));
        item.setIv_minqty(cursor.getInt(7));
        item.setIv_price1(cursor.getFloat(8));
        item.setIv_price2(cursor.getFloat(9));
        item.setIv_price3(cursor.getFloat(10));
        item.setIv_price4(cursor.getFloat(11));
        item.setIv_price5(cursor.getFloat(12));
        item.setIv_price6(cursor.getFloat(13));
        item.setIv_price7(cursor.getFloat(14));
        item.setIv_price8(cursor.getFloat(15));
        item.setIv_price9(cursor.getFloat(16));
        item.setIv_price10(cursor.getFloat(17));
        item.setIv_upc(cursor.getString(18));
        item.setIv_boxupc(cursor.getString(19));
        item.setIv_mfccode(cursor.getString(20));
        item.setIv_brandcode(cursor.getString(21));
        item.setIv_bin(cursor.getString(22));
        item.setIv_listprice(cursor.getFloat(23));
        item.setIv_dp(cursor.getString(24));
        item.setIv_status(cursor.getString(25));
        item.setIv_opendate(cursor.getString(26));
        item.setIv_cost(cursor.getFloat(27));
        item.setIv_location(cursor.getString(28));
        item.setIv_subcategory(cursor.getString(29));
        item.setIv_venditem(cursor.getString(30));
        item.setIv_displayorder(cursor.getString(31));
        item.setIv_user1(cursor.getString(32));
        item.setIv_user2(cursor.getString(33));
        item.setIv_user3(cursor.getString(34));
        item.setIv_user4(cursor.getString(35));
        item.setIv_user5(cursor.getString(36));

    }
    /**
     * Every string field is trimmed (iv_user1 goes through toString), so each one must be
     * non-null. Numeric fields are stored unchanged.
     */
    private void setContentValuesToItem(ContentValues values, Item item){

        values.put("iv_item", item.getIv_item().trim());
        values.put("iv_desc1", item.getIv_desc1().trim());
        values.put("iv_desc2", item.getIv_desc2().trim());
        values.put("iv_img", item.getIv_img().trim());
        values.put("iv_category", item.getIv_category().trim());
        values.put("iv_qty", item.getIv_qty());
        values.put("iv_pkgqty", item.getIv_pkgqty());
        values.put("iv_minqty", item.getIv_minqty());
        values.put("iv_price1", item.getIv_price1());
        values.put("iv_price2", item.getIv_price2());
        values.put("iv_price3", item.getIv_price3());
        values.put("iv_price4", item.getIv_price4());
        values.put("iv_price5", item.getIv_price5());
        values.put("iv_price6", item.getIv_price6());
        values.put("iv_price7", item.getIv_price7());
        values.put("iv_price8", item.getIv_price8());
        values.put("iv_price9", item.getIv_price9());
        values.put("iv_price10", item.getIv_price10());
        values.put("iv_upc", item.getIv_upc().trim());
        values.put("iv_boxupc", item.getIv_boxupc().trim());
        values.put("iv_mfccode", item.getIv_mfccode().trim());
        values.put("iv_brandcode", item.getIv_brandcode().trim());
        values.put("iv_bin", item.getIv_bin().trim());
        values.put("iv_listprice", item.getIv_listprice());
        values.put("iv_dp", item.getIv_dp().trim());
        values.put("iv_status", item.getIv_status().trim());
        values.put("iv_opendate", item.getIv_opendate().trim());
        values.put("iv_cost", item.getIv_cost());
        values.put("iv_location", item.getIv_location().trim());
        values.put("iv_subcategory", item.getIv_subcategory().trim());
        values.put("iv_venditem", item.getIv_venditem().trim());
        values.put("iv_displayorder", item.getIv_displayorder().trim());
        values.put("iv_user1", item.getIv_user1().toString());
        values.put("iv_user2", item.getIv_user2().trim());
        values.put("iv_user3", item.getIv_user3().trim());
        values.put("iv_user4", item.getIv_user4().trim());
        values.put("iv_user5", item.getIv_user5().trim());
    }

    /**
     * The first table column of every item row, in any location, in table order.
     */
    public List<String> getAllItemCodeList(){
        List<String> codelist = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ITEM, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                codelist.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return codelist;
    }

    //bins starting from the given bin, at most limit of them.
    public ArrayList<String> getBins(String bin, int limit){

        // Groups items by bin and returns the bins from the given one onward in ascending text
        // order, at most limit of them, across all locations. Items whose iv_dp is 'True' are left
        // out unless global_discontinued is set, so a bin holding only such items does not appear.
        // Example: bins A1, A2 and B1 with bin "A2" and limit 2 give [A2, B1]. Only the bin column
        // is returned.
        String query = "SELECT iv_bin, count(iv_item) FROM " + TABLE_ITEM + " WHERE iv_bin >= ?" + (!global_discontinued ? " and iv_dp <> 'True' " : "") + " GROUP BY iv_bin ORDER BY 1 limit " + limit;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bin) });

        ArrayList<String> bins = new ArrayList<String>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                bins.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return bins;
    }
    /**
     * Inserts through setContentValuesToItem; the insert's -1 failure result is ignored.
     */
    public void addItem(Item item){

        if (item != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToItem(values, item);

            db.insert(TABLE_ITEM, null, values);
            db.close();

        }

    }
    /**
     * Updates the row found by trimmed code and location and returns the number of affected rows.
     */
    public int updateItem(Item item){

        int i = 0;

        if (item != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToItem(values, item);

            i = db.update(TABLE_ITEM, values, "iv_item = ? and iv_location = ?", new String[] { item.getIv_item().trim(), item.getIv_location().trim() });

            db.close();

        }

        return i;
    }
    /**
     * Deletes by untrimmed code and location.
     */
    public void deleteItem(Item item){

        if (item != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_ITEM,
                    "iv_item = ? and iv_location = ?",
                    new String[] { item.getIv_item(), item.getIv_location() });

            db.close();
        }

    }

    /**
     * Removes items of every other location; rows with a NULL location are kept.
     */
    public void sweepItems(String location){

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_ITEM,
                "iv_location <> ?",
                new String[] { location }
        );

        db.close();

    }

    /**
     * Rows with an empty or NULL iv_location survive this delete.
     */
    public void deleteAllItems(){

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_ITEM,
                "iv_location <> ?",
                new String[] { "" }
        );

        db.close();

    }
    /**
     * Counts the items of global_location.
     */
    public int countItems(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_ITEM + " where iv_location = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_location) });

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);
        }

        cursor.close();

        db.close();

        return count;
    }

    /**
     * Builds a short badge text for an item list row. It adds a star when iv_status parses to a
     * number above 0, and a check mark when the price code is Price4 or Price7 and price5 exceeds
     * that price. It then adds "New" for status '9', a skull for iv_dp 'True', and last the
     * quantity. Example: status "9", price code "Price4", price5 10 and price4 8, iv_dp "False",
     * quantity 12 give the star, check mark, "New" and "12", separated by spaces. A non-numeric
     * status throws NumberFormatException.
     */
    public static String _itemAds(Item item){

        String strItem1="";

            if (item != null) {

                if (item.getIv_status()!=null && !item.getIv_status().equals("")) {
                    int cnt = Integer.valueOf(item.getIv_status());
                    if (cnt > 0) {
                        strItem1 = "\u2605";
                    }
                }

                double dProm = 0;
                // Price5 is the base for the comparison, so that price code never gets a promotion
                // mark.
                if (!global_pricecode.equals("Price5")) {

                    if (global_pricecode.equals("Price4")){
                        dProm = item.getIv_price5() - item.getIv_price4();
                    } else if (global_pricecode.equals("Price7")){
                        dProm = item.getIv_price5() - item.getIv_price7();
                    }

                    if (dProm > 0) {
                        strItem1 = strItem1 + " \u2714";
                    }
                }

                if ((item.getIv_status() != null && item.getIv_status().equals("9"))) {
                    strItem1 = strItem1 + " " + "New";
                }

                if (item.getIv_dp() != null && item.getIv_dp().equals("True")) {
                    strItem1 = strItem1 + " " + "\u2620";
                }

                int iv_qty = item.getIv_qty();
                item.getIv_minqty();
                strItem1 = strItem1 + " " + iv_qty;

                strItem1 = strItem1.trim();
            }


        return strItem1;
    }

    /**
     * Looks for <item code>.jpg in the picture folder and returns its path, or "" when the file is
     * absent; item must be non-null. Backslashes become slashes and only the last path segment is
     * kept, so the item code "AB/12" looks for 12.jpg.
     */
    public String getItemImageFilePath(Item item){

        String iv_img = ("" + item.getIv_item()) + ".jpg";

        String fullPath = "";
        if (iv_img != null && !iv_img.equals("")) {
            Log.d(TAG, iv_img);

            iv_img = iv_img.replace("\\", "/");
            File file = new File(iv_img); //if local file
            Uri uri = Uri.fromFile (file);

            String fileName = uri.getLastPathSegment();
            String newFullPath = "" + sdCardPath(context) + "/" + fileName;

            File newFile = new File(newFullPath);
            if (newFile.exists()) {
                fullPath = newFullPath;
            }

        } else {
            Log.i(TAG, "iv_img is null");
        }

        return fullPath;
    }

    ///////////////////////////////////////////////////////////////////////////TABLE_CUSTHIST

    public CustHist getCustHist(String custno, String item){

        // Loads one purchase-history row for a customer and item. arx_qty is read as text and
        // parsed, so a non-numeric value is logged and the method returns null.
        CustHist custhist = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_CUSTHIST,
                    CustHist.COLUMNS,
                    "arx_custno = ? and arx_item = ?",
                    new String[] { custno, item },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                custhist = new CustHist();

                custhist.setArx_custno(cursor.getString(0));
                custhist.setArx_item(cursor.getString(1));
                custhist.setArx_invoiceno(cursor.getString(2));
                custhist.setArx_date(cursor.getString(3));
                custhist.setArx_qty(Integer.valueOf(cursor.getString(4)));

            } else {
                Log.i("getCustHist", "null");
            }

            if (cursor!=null){
                cursor.close();
            }
        } catch(CursorIndexOutOfBoundsException e){

            Log.e("CursorIndexOutOfBounds", "getCustHist() " + e.toString());

        } catch (Exception e) {
            Log.e("getCustHist()", e.toString());
        }

        db.close();

        return custhist;
    }

    /**
     * A customer's history ordered by item. If a quantity fails to parse, the error is logged and
     * the rows gathered before it are returned.
     */
    public List<CustHist> getCustHists(String custno){

        List<CustHist> custhists = new LinkedList<CustHist>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(TABLE_CUSTHIST,
                    CustHist.COLUMNS,
                    "arx_custno = ?",
                    new String[] { custno },
                    null,
                    null,
                    "arx_item",
                    null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                CustHist custhist = null;

                do {
                    custhist = new CustHist();

                    custhist.setArx_custno(cursor.getString(0));
                    custhist.setArx_item(cursor.getString(1));
                    custhist.setArx_invoiceno(cursor.getString(2));
                    custhist.setArx_date(cursor.getString(3));
                    custhist.setArx_qty(Integer.valueOf(cursor.getString(4)));

                    custhists.add(custhist);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getCustHists()", e.toString());
        }

        db.close();

        return custhists;
    }

    /**
     * Quantity from the first matching history row, or 0 when there is none. getInt converts
     * stored text, and text that is not a number reads as 0.
     */
    public int getHistoryQty(String custno, String item){
        int qty = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT arx_qty FROM " + TABLE_CUSTHIST + " where arx_custno = ? and arx_item = ?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(custno), String.valueOf(item) });

        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            qty = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        db.close();

        return qty;
    }

    /**
     * Inserts with every text field trimmed, so custno, item, invoice number and date must be
     * non-null.
     */
    public void addCustHist(CustHist custhist) {

        if (custhist != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("arx_custno", custhist.getArx_custno().trim());
            values.put("arx_item", custhist.getArx_item().trim());
            values.put("arx_invoiceno", custhist.getArx_invoiceno().trim());
            values.put("arx_date", custhist.getArx_date().trim());
            values.put("arx_qty", custhist.getArx_qty());

            db.insert(TABLE_CUSTHIST, null, values);
            db.close();

        } else {
            Log.d("not added custhist", custhist.getArx_custno());
        }

    }

    /**
     * Keyed by the untrimmed customer number and item; returns the number of affected rows.
     */
    public int updateCustHist(CustHist custhist) {

        int i = 0;

        if (custhist != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("arx_custno", custhist.getArx_custno().trim());
            values.put("arx_item", custhist.getArx_item().trim());
            values.put("arx_invoiceno", custhist.getArx_invoiceno().trim());
            values.put("arx_date", custhist.getArx_date().trim());
            values.put("arx_qty", custhist.getArx_qty());

            i = db.update(TABLE_CUSTHIST, values, "arx_custno = ? and arx_item = ?", new String[] { custhist.getArx_custno(), custhist.getArx_item() });

            Log.d("updated custhist", i + " " + custhist.toString());

            db.close();

        }

        return i;
    }

    /**
     * Deletes by untrimmed customer number and item.
     */
    public void deleteCustHist(CustHist custhist) {

        if (custhist != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_CUSTHIST,
                    "arx_custno = ? and arx_item = ?",
                    new String[] { custhist.getArx_custno(), custhist.getArx_item() });

            db.close();
        } else {
            Log.d("not deleted custhist", custhist.toString());
        }

    }

    /**
     * arx_custno >= '' holds for every text value, since all strings sort at or after the empty
     * string, so every row with a text customer number is removed.
     */
    public void deleteAllCustHists() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_CUSTHIST,
                "arx_custno >= ?",
                new String[] { "" }
        );

        db.close();

    }

    /**
     * Counts the whole history table, not only the current location.
     */
    public int countCustHists() {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_CUSTHIST;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        cursor.close();

        db.close();

        return count;
    }





    ///////////////////////////////////////////////////////////////////////////TABLE_ITEMRANK

    public ItemRank getItemRank(String item, String location){

        // Loads one rank row by item and location, reading amount, quantity and rank by position;
        // returns null when absent or on error.
        ItemRank itemrank = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_ITEMRANK,
                    ItemRank.COLUMNS,
                    "ivr_item = ? and ivr_location = ?",
                    new String[] { item, location },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                itemrank = new ItemRank();

                itemrank.setIvr_item(cursor.getString(0));
                itemrank.setIvr_location(cursor.getString(1));
                itemrank.setIvr_amount(cursor.getFloat(2));
                itemrank.setIvr_qty(cursor.getInt(3));
                itemrank.setIvr_rank(cursor.getInt(4));

            } else {
                Log.d("getItemRank", "null");
            }

            cursor.close();
        } catch(CursorIndexOutOfBoundsException e){

            Log.e("CursorIndexOutOfBounds", "getItemRank() " + e.toString());

        } catch (Exception e) {
            Log.e("getItemRank()", e.toString());
        }

        db.close();

        return itemrank;
    }

    /**
     * Rank rows for an item and location, with item and location trimmed as they are read.
     */
    public List<ItemRank> getItemRanks(String item, String location){

        List<ItemRank> itemranks = new LinkedList<ItemRank>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(TABLE_ITEMRANK,
                    ItemRank.COLUMNS,
                    "ivr_item = ? and ivr_location = ?",
                    new String[] { item, location },
                    null,
                    null,
                    "ivr_item",
                    null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                ItemRank itemrank = null;

                do {
                    itemrank = new ItemRank();

                    itemrank.setIvr_item(cursor.getString(0).trim());
                    itemrank.setIvr_location(cursor.getString(1).trim());
                    itemrank.setIvr_amount(cursor.getFloat(2));
                    itemrank.setIvr_qty(cursor.getInt(3));
                    itemrank.setIvr_rank(cursor.getInt(4));

                    itemranks.add(itemrank);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getItemRanks()", e.toString());
        }

        db.close();

        return itemranks;
    }

    /**
     * Inserts with item and location trimmed; amount, quantity and rank are stored as given.
     */
    public void addItemRank(ItemRank itemrank) {

        if (itemrank != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("ivr_item", itemrank.getIvr_item().trim());
            values.put("ivr_location", itemrank.getIvr_location().trim());
            values.put("ivr_amount", itemrank.getIvr_amount());
            values.put("ivr_qty", itemrank.getIvr_qty());
            values.put("ivr_rank", itemrank.getIvr_rank());

            db.insert(TABLE_ITEMRANK, null, values);
            db.close();

        } else {
            Log.d("not added itemrank", itemrank.getIvr_item());
        }

    }

    /**
     * Keyed by the untrimmed item and location; returns the number of affected rows.
     */
    public int updateItemRank(ItemRank itemrank) {

        int i = 0;

        if (itemrank != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ivr_item", itemrank.getIvr_item().trim());
            values.put("ivr_location", itemrank.getIvr_location().trim());
            values.put("ivr_amount", itemrank.getIvr_amount());
            values.put("ivr_qty", itemrank.getIvr_qty());
            values.put("ivr_rank", itemrank.getIvr_rank());

            i = db.update(TABLE_ITEMRANK, values, "ivr_item = ? and ivr_location = ?", new String[] { itemrank.getIvr_item(), itemrank.getIvr_location() });

            Log.d("updated itemrank", i + " " + itemrank.toString());

            db.close();

        }

        return i;
    }

    public void deleteItemRank(ItemRank itemrank) {

        if (itemrank != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_ITEMRANK,
                    "ivr_item = ? and ivr_location = ?",
                    new String[] { itemrank.getIvr_item(), itemrank.getIvr_location() });

            db.close();
        } else {
            Log.d("not deleted itemrank", itemrank.toString());
        }

    }

    /**
     * Clears the ranks of the current global_location only; other locations keep theirs.
     */
    public void deleteAllItemRanks() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_ITEMRANK,
                "ivr_item >= ? and ivr_location = ?",
                new String[] { "", global_location }
        );

        db.close();

    }

    /**
     * Counts the rank rows of global_location.
     */
    public int countItemRanks() {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_ITEMRANK + " Where ivr_location = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_location) });

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        db.close();

        return count;
    }


    ////////////////////////////////////////////////////////////////////////////TABLE_CUST
    private void setCursorToCust(Cust cust, Cursor cursor){

        // Positions follow Cust.COLUMNS. cuc_historyupd is written from a boolean, which
        // ContentValues stores as 1 or 0, so reading it back compares the short value with 1.
        cust.setCuc_no(cursor.getString(0));
        cust.setCuc_location(cursor.getString(1));
        cust.setCuc_name(cursor.getString(2));
        cust.setCuc_addr1(cursor.getString(3));
        cust.setCuc_addr2(cursor.getString(4));
        cust.setCuc_city(cursor.getString(5));
        cust.setCuc_state(cursor.getString(6));
        cust.setCuc_zip(cursor.getString(7));
        cust.setCuc_phone(cursor.getString(8));
        cust.setCuc_fax(cursor.getString(9));
        cust.setCuc_contact(cursor.getString(10));
        cust.setCuc_salesman(cursor.getString(11));
        cust.setCuc_balance(cursor.getFloat(12));
        cust.setCuc_monthsales(cursor.getFloat(13));
        cust.setCuc_yearsales(cursor.getFloat(14));
        cust.setCuc_creditlimit(cursor.getFloat(15));
        cust.setCuc_pricecode(cursor.getString(16));
        cust.setCuc_opendate(cursor.getString(17));
        cust.setCuc_lastdate(cursor.getString(18));
        cust.setCuc_comments(cursor.getString(19));
        cust.setCuc_historyupd(cursor.getShort(20)==1);
        cust.setCuc_email(cursor.getString(21));
        cust.setCud_docname1(cursor.getString(22));
        cust.setCud_docname2(cursor.getString(23));
        cust.setCud_docname3(cursor.getString(24));
        cust.setCuc_dp(cursor.getString(25));

    }
    /**
     * Every text field is trimmed, so each one must be non-null; balances and sales figures are
     * stored as given.
     */
    private void setContentValuesToCust(ContentValues values, Cust cust) {
        values.put("cuc_no", cust.getCuc_no().trim());
        values.put("cuc_location", cust.getCuc_location().trim());
        values.put("cuc_name", cust.getCuc_name().trim());
        values.put("cuc_addr1", cust.getCuc_addr1().trim());
        values.put("cuc_addr2", cust.getCuc_addr2().trim());
        values.put("cuc_city", cust.getCuc_city().trim());
        values.put("cuc_state", cust.getCuc_state().trim());
        values.put("cuc_zip", cust.getCuc_zip().trim());
        values.put("cuc_phone", cust.getCuc_phone().trim());
        values.put("cuc_fax", cust.getCuc_fax().trim());
        values.put("cuc_contact", cust.getCuc_contact().trim());
        values.put("cuc_salesman", cust.getCuc_salesman().trim());
        values.put("cuc_balance", cust.getCuc_balance());
        values.put("cuc_monthsales", cust.getCuc_monthsales());
        values.put("cuc_yearsales", cust.getCuc_yearsales());
        values.put("cuc_creditlimit", cust.getCuc_creditlimit());
        values.put("cuc_pricecode", cust.getCuc_pricecode().trim());
        values.put("cuc_opendate", cust.getCuc_opendate().trim());
        values.put("cuc_lastdate", cust.getCuc_lastdate().trim());
        values.put("cuc_comments", cust.getCuc_comments().trim());
        values.put("cuc_historyupd", cust.isCuc_historyupd());
        values.put("cuc_email", cust.getCuc_email().trim());
        values.put("cud_docname1", cust.getCud_docname1().trim());
        values.put("cud_docname2", cust.getCud_docname2().trim());
        values.put("cud_docname3", cust.getCud_docname3().trim());
        values.put("cuc_dp", cust.getCuc_dp().trim());
    }

    /**
     * Loads one customer by number and location; returns null when absent or on error.
     */
    public Cust getCust(String custno, String location){

        Cust customer = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_CUST,
                    Cust.COLUMNS,
                    "cuc_no = ? and cuc_location = ?",
                    new String[] { custno, location },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                customer = new Cust();

                setCursorToCust(customer, cursor);

            } else {
                Log.d("MySQLiteHelper", "getCust(). cursor is null");
            }

            cursor.close();
        } catch(CursorIndexOutOfBoundsException e){
            Log.e("MySQLiteHelper", "getCust(). CursorIndexOutOfBoundsException: " + e.toString());
        } catch (Exception e) {
            Log.e("MySQLiteHelper", "getCust(). Exception" + e.toString());
        }

        db.close();

        return customer;
    }

    /**
     * Finds the neighbouring customer by number or by name within the location; direction 1 gives
     * the next one and any other value the previous one. Any other option runs no query, and the
     * method returns null. Unlike getCusts, this does not filter on cuc_dp.
     */
    public Cust getNextCust(String value, String location, int option, int direction){

        Cust customer = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = null;

            if (option == CUST_SEARCH_BY_NO){

                String filter = (direction==1 ? "cuc_no > ? and cuc_location = ?" : "cuc_no < ? and cuc_location = ?");
                cursor = db.query(
                        TABLE_CUST,
                        Cust.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        (direction==1 ? "cuc_no" : "cuc_no desc"),
                        null
                );

            } else if (option == CUST_SEARCH_BY_NAME){

                String filter = (direction==1 ? "cuc_name > ? and cuc_location = ?" : "cuc_name < ? and cuc_location = ?");
                cursor = db.query(
                        TABLE_CUST,
                        Cust.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        (direction==1 ? "cuc_name" : "cuc_name desc"),
                        null
                );
            }

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                customer = new Cust();

                setCursorToCust(customer, cursor);
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getNextCust()", e.toString());
        }

        db.close();

        return customer;
    }

    /**
     * Customers of the location whose cuc_dp is 'False', found by number prefix, by a substring of
     * name or number, or listed in full. Number search sorts by number and the others by name.
     * Example: value "12" by number finds "120" and "1234"; by name it also finds "A12" and any
     * name containing "12".
     */
    public List<Cust> getCusts(String value, String location, int option){

        List<Cust> customers = new LinkedList<Cust>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor;

            if (option == CUST_SEARCH_BY_NO) {

                String filter = "cuc_no like ? || '%' and cuc_location = ? and cuc_dp = 'False' ";

                cursor = db.query(TABLE_CUST,
                        Cust.COLUMNS,
                        filter,
                        new String[] { value, location },
                        null,
                        null,
                        "cuc_no",
                        null);

            } else if (option == CUST_SEARCH_BY_NAME) {

                // The same value is bound twice, once for the name pattern and once for the number
                // pattern.
                String filter = "(cuc_name like '%' || ? || '%' or cuc_no like '%' || ? || '%') and cuc_location = ? and cuc_dp = 'False' ";

                cursor = db.query(TABLE_CUST,
                        Cust.COLUMNS,
                        filter,
                        new String[] { value, value, location },
                        null,
                        null,
                        "cuc_name",
                        null);

            } else {
                cursor = db.query(TABLE_CUST,
                        Cust.COLUMNS,
                        "cuc_location = ? and cuc_dp = 'False' ",
                        new String[] { location },
                        null,
                        null,
                        "cuc_name",
                        null);
            }

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                Cust customer = null;

                do {
                    customer = new Cust();

                    setCursorToCust(customer, cursor);

                    customers.add(customer);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getCusts()", e.toString());
        }

        db.close();

        return customers;
    }

    /**
     * The first table column of every customer row, in any location.
     */
    public List<String> getAllCustCodeList(){
        List<String> codelist = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CUST, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                codelist.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return codelist;
    }
    /**
     * Inserts through setContentValuesToCust; the insert's -1 failure result is ignored.
     */
    public void addCust(Cust cust) {

        if (cust != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToCust(values, cust);

            db.insert(TABLE_CUST, null, values);
            db.close();

        }

    }

    /**
     * Keyed by the untrimmed number and location; returns the number of affected rows.
     */
    public int updateCust(Cust cust) {

        int i = 0;

        if (cust == null) {
            Log.d("not updated cust", cust.getCuc_no());

        } else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToCust(values, cust);

            i = db.update(TABLE_CUST, values, "cuc_no = ? and cuc_location = ?", new String[] { cust.getCuc_no(), cust.getCuc_location() });

            Log.d("updated cust", i + " " + cust.toString());

            db.close();

        }

        return i;
    }

    /**
     * Deletes by untrimmed number and location.
     */
    public void deleteCust(Cust cust) {

        if (cust != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_CUST,
                    "cuc_no = ? and cuc_location = ?",
                    new String[] { cust.getCuc_no(), cust.getCuc_location() });

            db.close();

        } else {
            Log.d("not deleted cust", cust.toString());
        }

    }

    /**
     * Removes customers of every other location; rows with a NULL location are kept.
     */
    public void sweepCusts(String location){

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_CUST,
                "cuc_location <> ?",
                new String[] { location }
        );

        db.close();

    }

    /**
     * Rows with an empty or NULL cuc_location survive this delete.
     */
    public void deleteAllCusts(){

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_CUST,
                "cuc_location <> ?",
                new String[] { "" }
        );

        db.close();

        Log.d("deleted all customers", "");

    }

    //deletes every customer whose number is not in the ';'-separated list.
    public void sweepCustsForCustUser(String custnos){

        // Deletes customers in every location whose number is missing from the list. With a null
        // or empty list the clause becomes "not in ()". SQLite treats that as true for every row,
        // so all customers are deleted.
        SQLiteDatabase db = this.getWritableDatabase();

        String questionMarks = "";

        if (custnos!=null && !custnos.equals("")) {

            String[] arrnos = custnos.split(Pattern.quote(";"));

            if (arrnos.length > 0 && !arrnos[0].equals("")) {


                for (int i = 0; i < arrnos.length; i++) {

                    // Each number is quoted as an SQL literal, with single quotes doubled.
                    // Example: "A01;B'2" becomes 'A01','B''2'. Trailing empty parts are dropped by
                    // split, while an empty part in the middle becomes ''.
                    questionMarks = String.format("%s'%s'", questionMarks, arrnos[i].replace("'", "''"));

                    if (i < arrnos.length - 1) {

                        questionMarks = questionMarks + ",";

                    }

                }

            }

        }

        db.delete(
                TABLE_CUST,
                "cuc_no not in ("+questionMarks+")",
               null
        );

        db.close();

    }


    /**
     * Counts the customers of global_location.
     */
    public int countCusts(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_CUST + " where cuc_location = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_location) });

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);
        }

        if (cursor!=null){
            cursor.close();
        }

        db.close();

        return count;
    }

    ///////////////////////////////////////////////////////////////////////////TABLE_GENERAL
    private void setCursorToGeneral(General general, Cursor cursor){

        // Positions follow General.COLUMNS; the setters below write the same fields back.
        general.setStg_userid(cursor.getString(0));
        general.setStg_pricelevel(cursor.getString(1));
        general.setStg_warnbalance(cursor.getString(2));
        general.setStg_license(cursor.getString(3));
        general.setStg_licensetype(cursor.getString(4));
        general.setStg_duration(cursor.getString(5));
        general.setStg_imgpath(cursor.getString(6));
        general.setStg_thumbpath(cursor.getString(7));
        general.setStg_expiredate(cursor.getString(8));
        general.setStg_deviceid(cursor.getString(9));
    }
    /**
     * Every field is trimmed, so each one must be non-null.
     */
    private void setContentValuesToGeneral(ContentValues values, General general) {
        values.put("stg_userid", general.getStg_userid().trim());
        values.put("stg_pricelevel", general.getStg_pricelevel().trim());
        values.put("stg_warnbalance", general.getStg_warnbalance().trim());
        values.put("stg_license", general.getStg_license().trim());
        values.put("stg_licensetype", general.getStg_licensetype().trim());
        values.put("stg_duration", general.getStg_duration().trim());
        values.put("stg_imgpath", general.getStg_imgpath().trim());
        values.put("stg_thumbpath", general.getStg_thumbpath().trim());
        values.put("stg_expiredate", general.getStg_expiredate().trim());
        values.put("stg_deviceid", general.getStg_deviceid().trim());
    }


    /**
     * Loads the settings row of one user id; returns null when absent or on error.
     */
    public General getGeneral(String userid){

        General general = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_GENERAL,
                    General.COLUMNS,
                    "stg_userid = ?",
                    new String[] { userid },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                general = new General();

                setCursorToGeneral(general, cursor);
            } else {
                Log.i("getGeneral", "null");
            }

            if (cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("getGeneral", e.toString());
        }

        db.close();

        return general;
    }

    /**
     * Inserts through setContentValuesToGeneral; a null argument is only logged.
     */
    public void addGeneral(General general) {

        if (general != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToGeneral(values, general);

            db.insert(TABLE_GENERAL, null, values);
            db.close();

        } else {
            Log.d("MySQLiteHelper", "not added general");
        }

    }

    /**
     * Keyed by the trimmed user id; returns the number of affected rows.
     */
    public int updateGeneral(General general) {

        int i = 0;

        if (general == null) {
            Log.d("MySQLiteHelper", "not updated general");

        } else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToGeneral(values, general);

            i = db.update(TABLE_GENERAL, values, "stg_userid = ?", new String[] { general.getStg_userid().trim() });

            db.close();

        }

        return i;
    }

    /**
     * Deletes by the untrimmed user id.
     */
    public void deleteGeneral(General general) {

        if (general != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_GENERAL,
                    "stg_userid = ?",
                    new String[] { general.getStg_userid() });

            db.close();
        } else {
            Log.d("MySQLiteHelper", "not deleted general");
        }

    }

    /**
     * Finds the neighbouring settings row by user id: direction 1 gives the next id and any other
     * value the previous one. Returns null past either end.
     */
    public General getNextGeneral(String value, int direction) {

        General general = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = null;

            String filter = (direction==1 ? "stg_userid > ?" : "stg_userid < ?");
            cursor = db.query(
                    TABLE_GENERAL,
                    General.COLUMNS,
                    filter,
                    new String[] { value },
                    null,
                    null,
                    (direction==1 ? "stg_userid" : "stg_userid desc"),
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                general = new General();

                setCursorToGeneral(general, cursor);
            }

            if (cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("getNextGeneral()", e.toString());
        }

        db.close();

        return general;

    }

    /**
     * Counts the whole settings table.
     */
    public int countGenerals(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_GENERAL;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        if (cursor!=null){
            cursor.close();
        }

        db.close();

        return count;
    }

    ///////////////////////////////////////////////////////////////////////////TABLE_DBLOG
    private void setCursorToDbLog(DbLog dblog, Cursor cursor){

        // Positions follow the log table's column order, the same order that
        // setContentValuesToDbLog writes.
        dblog.setStl_logid(cursor.getInt(0));
        dblog.setStl_logtime(cursor.getString(1));
        dblog.setStl_logtype(cursor.getString(2));
        dblog.setStl_userid(cursor.getString(3));
        dblog.setStl_logtxt(cursor.getString(4));

    }
    private void setContentValuesToDbLog(ContentValues values, DbLog dblog) {
        // The id is stored as given; addLocalLog always passes 0, so the id alone does not tell
        // its rows apart.
        values.put("stl_logid", dblog.getStl_logid());
        values.put("stl_logtime", dblog.getStl_logtime().trim());
        values.put("stl_logtype", dblog.getStl_logtype().trim());
        values.put("stl_userid", dblog.getStl_userid().trim());

        //deal with string length, max 200 allowed.
        String txt = dblog.getStl_logtxt().trim();
        // A trimmed text over 200 characters is cut to its first 199, so a 250-character text is
        // stored as 199 characters.
        if (txt.length() > 200){
            txt = txt.substring(0, 199);
        }

        values.put("stl_logtxt", txt);
    }

    /**
     * Insert errors are logged rather than thrown, and the finally block closes the database in
     * both cases.
     */
    public void addDbLog(DbLog dblog) {

        if (dblog != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            try {

                ContentValues values = new ContentValues();
                setContentValuesToDbLog(values, dblog);

                db.insert(TABLE_DBLOG, null, values);
            } catch (Exception e) {
                Log.e(TAG, "addDbLog() " + e.toString());
            } finally {
                db.close();
            }

        }

    }

    /**
     * Returns the newest numlogs entries by stl_logtime text order. A non-empty logtype keeps
     * entries whose type contains it, so "Sync" finds types stored as "<Sync>". numlogs is written
     * into LIMIT, and SQLite treats a negative limit as no limit.
     */
    public List<DbLog> getLastDbLogs(int numlogs, String logtype){

        List<DbLog> dblogs = new LinkedList<DbLog>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query;
        String[] selectionArgs = null;

        if (logtype.equals("")){
            query = "SELECT * FROM " + TABLE_DBLOG + " ORDER BY stl_logtime desc" + " LIMIT " + numlogs;

        } else {
            query = "SELECT * FROM " + TABLE_DBLOG + " WHERE stl_logtype like '%' || ? || '%' " + " ORDER BY stl_logtime desc" + " LIMIT " + numlogs;
            selectionArgs = new String[] { logtype };
        }

        Cursor cursor = db.rawQuery(query, selectionArgs);

        try {
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                DbLog dblog = null;

                do {
                    dblog = new DbLog();

                    setCursorToDbLog(dblog, cursor);

                    dblogs.add(dblog);

                } while (cursor.moveToNext());

            }

            if (cursor!=null){
                cursor.close();
            }
        } finally {
            db.close();
        }

        return dblogs;
    }

    /**
     * Matches id, time and type together. Ids written by addLocalLog are all 0, so time and type
     * pick out the row.
     */
    public void deleteDbLog(DbLog dblog) {

        if (dblog != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_DBLOG,
                    "stl_logid = ? and stl_logtime = ? and stl_logtype = ?",
                    new String[] { dblog.getStl_logid() + "", dblog.getStl_logtime(), dblog.getStl_logtype() });

            db.close();

        }

    }

    public void deleteAllDbLogs() {

        SQLiteDatabase db = this.getWritableDatabase();

        try {

            // Removes the rows whose stl_logid compares at or above "0"; the finally block closes
            // the database whether the delete succeeds or throws.
            db.delete(
                    TABLE_DBLOG,
                    "stl_logid >= ?",
                    new String[] { "0" }
            );

            db.close();

        } finally {
            db.close();
        }

    }

    /**
     * Counts the whole log table.
     */
    public int countDbLogs(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = "SELECT count(*) FROM " + TABLE_DBLOG;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                count = cursor.getInt(0);

            }

            if (cursor!=null){
                cursor.close();
            }

        } finally {
            db.close();
        }

        return count;
    }

    ///////////////////////////////////////////////////////////////////////////TABLE_GPS
    private void setContentValuesToGps(ContentValues values, Gps gps) {
        // Null fields stay NULL and the others are trimmed.
        values.put("stp_deviceid", (gps.getStp_deviceid()==null ? null : gps.getStp_deviceid().trim()));
        values.put("stp_logtime", (gps.getStp_logtime()==null ? null : gps.getStp_logtime().trim()));
        values.put("stp_userid", (gps.getStp_userid()==null ? null : gps.getStp_userid().trim()));
        values.put("stp_latitude", (gps.getStp_latitude()==null ? null : gps.getStp_latitude().trim()));
        values.put("stp_longitude", (gps.getStp_longitude()==null ? null : gps.getStp_longitude().trim()));
        values.put("stp_altitude", (gps.getStp_altitude()==null ? null : gps.getStp_altitude().trim()));
        values.put("stp_accuracy", (gps.getStp_accuracy()==null ? null : gps.getStp_accuracy().trim()));
    }

    /**
     * Insert errors are logged rather than thrown.
     */
    public void addGps(Gps gps) {

        if (gps != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();

                setContentValuesToGps(values, gps);

                db.insert(TABLE_GPS, null, values);
            } catch (Exception e) {
                Log.e("addGps()", e.toString());
            } finally {
                db.close();
            }

        }

    }

    /**
     * Keyed by device id and log time; returns the number of affected rows, or 0 when the update
     * throws.
     */
    public int updateGps(Gps gps) {

        int i = 0;

        if (gps == null) {
            Log.d("not updated gps", gps.getStp_deviceid());

        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                setContentValuesToGps(values, gps);
                String filter = "stp_deviceid = ? and stp_logtime = ?";
                i = db.update(TABLE_GPS, values, filter, new String[] { gps.getStp_deviceid(), gps.getStp_logtime() });
            } catch (Exception e) {
                Log.e("updateGps()", e.toString());
            } finally {
                db.close();
            }
        }

        return i;
    }

    public void deleteAllGpses() {

        SQLiteDatabase db = this.getWritableDatabase();

        try {

            // Removes every row with a text device id; rows with a NULL device id are kept.
            db.delete(
                    TABLE_GPS,
                    "stp_deviceid >= ?",
                    new String[]{""}
            );

            db.close();

        } finally {
            db.close();
        }

    }

    /**
     * Counts the whole GPS table.
     */
    public int countGpses(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String query = "SELECT count(*) FROM " + TABLE_GPS;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                count = cursor.getInt(0);

            }

            if (cursor!=null){
                cursor.close();
            }
        } finally {
            db.close();
        }

        return count;
    }

    ////////////////////////////////////////////////////////////////////////////TABLE_USER
    private void setCursorToUser(User user, Cursor cursor){

        // Positions follow User.COLUMNS.
        user.setStu_userid(cursor.getString(0));
        user.setStu_password(cursor.getString(1));
        user.setStu_salescode(cursor.getString(2));
        user.setStu_salesname(cursor.getString(3));
        user.setStu_phone(cursor.getString(4));
        user.setStu_region(cursor.getString(5));
        user.setStu_email(cursor.getString(6));
        user.setStu_pricecode(cursor.getString(7));
        user.setStu_comments(cursor.getString(8));
        user.setStu_location(cursor.getString(9));
        user.setStu_custno(cursor.getString(10));
        user.setStu_username(cursor.getString(11));
        user.setStu_confirmemail(cursor.getString(12));
        user.setStu_usertype(cursor.getString(13));

    }


    /**
     * Every field is trimmed, so each one must be non-null.
     */
    private void setContentValuesToUser(ContentValues values, User user) {
        values.put("stu_userid", user.getStu_userid().trim());
        values.put("stu_password", user.getStu_password().trim());
        values.put("stu_salescode", user.getStu_salescode().trim());
        values.put("stu_salesname", user.getStu_salesname().trim());
        values.put("stu_phone", user.getStu_phone().trim());
        values.put("stu_region", user.getStu_region().trim());
        values.put("stu_email", user.getStu_email().trim());
        values.put("stu_pricecode", user.getStu_pricecode().trim());
        values.put("stu_comments", user.getStu_comments().trim());
        values.put("stu_location", user.getStu_location().trim());
        values.put("stu_custno", user.getStu_custno().trim());
        values.put("stu_username", user.getStu_username().trim());
        values.put("stu_confirmemail", user.getStu_confirmemail().trim());
        values.put("stu_usertype", user.getStu_usertype().trim());
    }


    /**
     * Loads one user by id; returns null when absent or on error. initGlobalVariables builds the
     * session from this result.
     */
    public User getUser(String userid) {

        User user = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_USER,
                    User.COLUMNS,
                    "stu_userid = ?",
                    new String[] { userid },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                user = new User();

                setCursorToUser(user, cursor);
            } else {
                Log.i("getUser()", "cursor is null");
            }

            if (cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("getUser()", e.toString());
        } finally {
            db.close();
        }



        return user;
    }

    /**
     * Option 1 matches ids that start with value: "11" finds "110" and "1114". Option 0 returns
     * ids at or after value in text order. Any other option matches value anywhere in the user
     * name. No ORDER BY is given.
     */
    public List<User> getUsers(String value, int option) {

        List<User> users = new LinkedList<User>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = null;

            if (option == 1) {

                cursor = db.query(
                        TABLE_USER,
                        User.COLUMNS,
                        "stu_userid like ? ",
                        new String[] { value + "%" },
                        null,
                        null,
                        null,
                        null
                );

            } else if (option == 0) {

                cursor = db.query(
                        TABLE_USER,
                        User.COLUMNS,
                        "stu_userid >= ?",
                        new String[] { value },
                        null,
                        null,
                        null,
                        null
                );

            } else {
                cursor = db.query(
                        TABLE_USER,
                        User.COLUMNS,
                        "stu_username like ? ",
                        new String[] { "%" + value + "%" },
                        null,
                        null,
                        null,
                        null
                );
            }

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                User user = null;

                do {
                    user = new User();

                    setCursorToUser(user, cursor);

                    users.add(user);

                } while (cursor.moveToNext());

            }

            if (cursor!=null){   cursor.close();  }

        } catch (Exception e) {
            Log.e("getUsers()", e.toString());
        } finally {
            db.close();
        }

        return users;
    }

    /**
     * Every user row in table order, mapped through setCursorToUser.
     */
    public List<User> getAllUsers(){
        List<User> users = new LinkedList<User>();

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                User user = null;

                do {
                    user = new User();

                    setCursorToUser(user, cursor);

                    users.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } finally {
            db.close();
        }

        Log.d("getAllUsers()", users.toString());

        return users;
    }
    /**
     * Inserts through setContentValuesToUser; the database is closed even when that throws.
     */
    public void addUser(User user){

        if (user != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();

                setContentValuesToUser(values, user);

                db.insert(TABLE_USER, null, values);
            } finally {
                db.close();
            }

        } else {
            Log.d("not added user", "user is null");
        }

    }

    /**
     * Keyed by the trimmed user id; returns the number of affected rows.
     */
    public int updateUser(User user) {

        int i = 0;

        if (user != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();

                setContentValuesToUser(values, user);

                i = db.update(TABLE_USER, values, "stu_userid = ?", new String[]{user.getStu_userid().trim()});

            } finally {
                db.close();
            }
        }

        return i;
    }
    /**
     * Skips users whose id is empty; user must not be null.
     */
    public void deleteUser(User user){
        if (!user.getStu_userid().equals("")) {

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.delete(TABLE_USER,
                        "stu_userid = ?",
                        new String[]{user.getStu_userid()});

            } finally {
                db.close();
            }
        }

    }

    /**
     * Deletes every user except the one with except_userid.
     */
    public void deleteAllUsers(String except_userid) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete(
                    TABLE_USER,
                    "stu_userid <> ?",
                    new String[]{except_userid}
            );

        } finally {
            db.close();
        }

    }

    /**
     * Counts the whole user table.
     */
    public int countUsers(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = "SELECT count(*) FROM " + TABLE_USER;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                count = cursor.getInt(0);

            }

            if (cursor!=null){
                cursor.close();
            }
        } finally {
            db.close();
        }

        return count;
    }

    /**
     * Runs the same query as getUser and differs only in its logging.
     */
    public User getUserByUserid(String userid) {

        User user = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_USER,
                    User.COLUMNS,
                    "stu_userid = ?",
                    new String[] { userid },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                user = new User();

                setCursorToUser(user, cursor);

            }

            if (cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("getUserByUserid()", e.toString());
        } finally {
            db.close();
        }

        return user;
    }
///////////////////////////////////////////////////////////////////////////TABLE_ORDERNO
    private void setContentValuesToOrderNo(ContentValues values, OrderNo orderno) {
        Log.i(TAG, "setContentValuesToOrderNo: " + orderno.getOrn_userid() == null ? "is null" : orderno.getOrn_userid().trim());
        // orn_last_no holds the last order number handed out to the user.
        values.put("orn_userid", (orderno.getOrn_userid()==null ? null : orderno.getOrn_userid().trim()));
        values.put("orn_last_no", orderno.getOrn_last_no());
    }

    private void setCursorToOrderNo(OrderNo orderno, Cursor cursor){

        orderno.setOrn_userid(cursor.getString(0));
        orderno.setOrn_last_no(cursor.getInt(1));

    }

    /**
     * Loads the counter row of one user; returns null when absent or on error.
     */
    public OrderNo getOrderNo(String userid) {

        OrderNo orderno = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_ORDERNO,
                    OrderNo.COLUMNS,
                    "orn_userid = ?",
                    new String[] { userid },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                orderno = new OrderNo();

                setCursorToOrderNo(orderno, cursor);

            } else {
                Log.i("MySQLiteHelper", "getOrderNo(). cursor is null");
            }

            if (cursor!=null){
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("MySQLiteHelper", "getOrderNo(). Exception " + e);
        }

        db.close();

        return orderno;
    }

    /**
     * Hands out the next order number for a user and stores it. The first call for a user stores
     * and returns 100; later calls return the stored last number plus one, so 104 becomes 105. The
     * read and the write run in separate database sessions.
     */
    public int newOrderNo(String userid){

        OrderNo orderno = getOrderNo(userid);

        int last_orderno=0;
        boolean orderno_exists = false;
        if (orderno != null) {

            // A returned row with an empty user id counts as missing, so a new counter row
            // starting at 100 is inserted.
            if (!orderno.getOrn_userid().equals("")) {
                orderno_exists = true;
            }
        }

        if (orderno_exists){

            Log.i("MySQLiteHelper", "newOrderNo(). orderNo.getOrn_last_no(): " + orderno.getOrn_last_no());

            last_orderno = orderno.getOrn_last_no()+1;

            OrderNo orderno_param = new OrderNo(userid, last_orderno);

            updateOrderNo(orderno_param);
            Log.i("MySQLiteHelper", "newOrderNo(). orderno updated as: " + last_orderno);

        } else {
            Log.i("MySQLiteHelper", "newOrderNo(). orderno is null");
            OrderNo orderno_param = new OrderNo(userid, 100);
            addOrderNo(orderno_param);
            Log.i("MySQLiteHelper", "newOrderNo(). orderno added as: " + 100);
            last_orderno = 100;

        }

        return last_orderno;
    }

    /**
     * Insert errors are logged and not thrown.
     */
    public void addOrderNo(OrderNo orderno) {

        if (orderno != null) {

            Log.i("param addorderNo", orderno.toString());

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();

                setContentValuesToOrderNo(values, orderno);

                db.insert(TABLE_ORDERNO, null, values);
            } catch (Exception e) {
                Log.e("addOrderNo()", e.toString());
            } finally {
                db.close();
            }
        }

    }

    /**
     * Keyed by user id; returns the number of affected rows.
     */
    public int updateOrderNo(OrderNo orderno) {

        int affectedRows = 0;

        Log.i("MySQLiteHelper", "updateOrderNo(). orderNo.getOrn_last_no(): " + orderno.getOrn_last_no());

        if (orderno == null) {
            Log.i("MySQLiteHelper", "updateOrderNo(). orderno is null, so not updated");

        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();

                setContentValuesToOrderNo(values, orderno);

                affectedRows = db.update(TABLE_ORDERNO, values, "orn_userid = ?", new String[]{orderno.getOrn_userid()});

                Log.i("MySQLiteHelper", "updateOrderNo(). success");

            } catch (Exception e) {
                Log.e("MySQLiteHelper", "updateOrderNo(). Exception: " + e.toString());
            } finally {
                db.close();
            }

        }

        return affectedRows;
    }

    /**
     * Counts the whole counter table.
     */
    public int countOrderNos() {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String query = "SELECT count(*) FROM " + TABLE_ORDERNO;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                count = cursor.getInt(0);

            }

            if (cursor!=null){
                cursor.close();
            }
        } finally {
            db.close();
        }

        return count;
    }
    /**
     * Highest stored last number for global_userid. max over no rows is NULL, which getInt reads
     * as 0.
     */
    public int getOrderNoFromOrNumber() {

        int result=0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT max(orn_last_no) FROM " + TABLE_ORDERNO + " where orn_userid = ?";
        String[] selectionArgs = new String[] { global_userid };

        Cursor cursor = db.rawQuery(query, selectionArgs);

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            result = cursor.getInt(0);

            Log.i("MySQLiteHelper", "getOrderNoFromOrNumber(). max(orn_last_no): " + result + ", userid: " + global_userid);
        }

        if (cursor!=null){
            cursor.close();
        }

        db.close();

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////TABLE_ORDER
    private void setCursorToOrder(Order order, Cursor cursor){

        // Positions follow Order.COLUMNS; orh_dp is stored from a boolean as 1 or 0 and read back
        // by comparing with 1.
        order.setOrh_no(cursor.getInt(0));
        order.setOrh_location(cursor.getString(1));
        order.setOrh_userid(cursor.getString(2));
        order.setOrh_type(cursor.getString(3));
        order.setOrh_custno(cursor.getString(4));
        order.setOrh_custname(cursor.getString(5));
        order.setOrh_date(cursor.getString(6));
        order.setOrh_shipdate(cursor.getString(7));
        order.setOrh_shipaddr1(cursor.getString(8));
        order.setOrh_shipaddr2(cursor.getString(9));
        order.setOrh_shipcity(cursor.getString(10));
        order.setOrh_shipstate(cursor.getString(11));
        order.setOrh_shipzip(cursor.getString(12));
        order.setOrh_totalamount(cursor.getFloat(13));
        order.setOrh_comments(cursor.getString(14));
        order.setOrh_status(cursor.getString(15));
        order.setOrh_rcvlastname(cursor.getString(16));
        order.setOrh_rcvfirstname(cursor.getString(17));
        order.setOrh_dp(cursor.getShort(18)==1);
        order.setOrh_salescode(cursor.getString(19));
        order.setOrh_signature(cursor.getString(20));
        order.setOrh_updatedtime(cursor.getString(21));
    }

    /**
     * Every text field is trimmed, so each one must be non-null.
     */
    private void setContentValuesToOrder(ContentValues values, Order order) {
        values.put("orh_no", order.getOrh_no());
        values.put("orh_location", order.getOrh_location().trim());
        values.put("orh_userid", order.getOrh_userid().trim());
        values.put("orh_type", order.getOrh_type().trim());
        values.put("orh_custno", order.getOrh_custno().trim());
        values.put("orh_custname",  order.getOrh_custname().trim());
        values.put("orh_date", order.getOrh_date().trim());
        values.put("orh_shipdate", order.getOrh_shipdate().trim());
        values.put("orh_shipaddr1", order.getOrh_shipaddr1().trim());
        values.put("orh_shipaddr2", order.getOrh_shipaddr2().trim());
        values.put("orh_shipcity", order.getOrh_shipcity().trim());
        values.put("orh_shipstate", order.getOrh_shipstate().trim());
        values.put("orh_shipzip", order.getOrh_shipzip().trim());
        values.put("orh_totalamount", order.getOrh_totalamount());
        values.put("orh_comments", order.getOrh_comments().trim());
        values.put("orh_status", order.getOrh_status().trim());
        values.put("orh_rcvlastname", order.getOrh_rcvlastname().trim());
        values.put("orh_rcvfirstname", order.getOrh_rcvfirstname().trim());
        values.put("orh_dp", order.isOrh_dp());
        values.put("orh_salescode", order.getOrh_salescode().trim());
        values.put("orh_signature", order.getOrh_signature().trim());
        values.put("orh_updatedtime", order.getOrh_updatedtime().trim());
    }

    /**
     * Loads one order header for the current global_userid, so an order with the same number under
     * another user is not returned.
     */
    public Order getOrder(int orderno) {

        Order order = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String filter = "orh_no = ? and orh_userid = ?";

            Cursor cursor = db.query(
                    TABLE_ORDER,
                    Order.COLUMNS,
                    filter,
                    new String[] { orderno + "", global_userid },
                    null,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                order = new Order();

                setCursorToOrder(order, cursor);

            } else {
                Log.i("MySQLiteHelper", "getOrder(). cursor is null");
            }

            if (cursor!=null){
                cursor.close();
            }

        } catch (Exception e){
            Log.e("MySQLiteHelper", "getOrder(). Exception: " + e);
        }

        db.close();

        return order;
    }

    /**
     * Largest header number stored for global_userid, or 0 when the user has no orders.
     */
    public int getLastOrderNoFromOrHeader() {

        int result=0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT max(orh_no) FROM " + TABLE_ORDER + " where orh_userid = ?";
        String[] selectionArgs = new String[] { global_userid };

        Cursor cursor = db.rawQuery(query, selectionArgs);

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            result = cursor.getInt(0);

            Log.i("MySQLiteHelper", "getLastOrderNoFromOrHeader(). max(orh_no) FROM or_header: " + result + ", userid: " + global_userid);

        }

        if (cursor!=null){
            cursor.close();
        }

        db.close();

        return result;
    }


    /**
     * Lists the current user's orders: numbers from no upward sorted by number, dates from date
     * upward sorted by date, or all orders of one customer sorted by number. Example: no 105 with
     * ORDER_SEARCH_BY_NO gives 105, 106 and so on.
     */
    public List<Order> getOrders(int no, String date, String custno, int option){

        List<Order> orders = new LinkedList<Order>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor;

            if (option == ORDER_SEARCH_BY_NO) {

                cursor = db.query(TABLE_ORDER,
                        Order.COLUMNS,
                        "orh_no >= ? and orh_userid = ?",
                        new String[] { no + "", global_userid },
                        null,
                        null,
                        "orh_no",
                        null);

            } else if (option == ORDER_SEARCH_BY_DATE) {

                // orh_date is compared as text, so all dates must share one sortable format for >=
                // to mean later.
                cursor = db.query(TABLE_ORDER,
                        Order.COLUMNS,
                        "orh_date >= ? and orh_userid = ?",
                        new String[] { date, global_userid },
                        null,
                        null,
                        "orh_date",
                        null);

            } else {
                cursor = db.query(TABLE_ORDER,
                        Order.COLUMNS,
                        "orh_custno = ? and orh_userid = ?",
                        new String[] { custno + "", global_userid },
                        null,
                        null,
                        "orh_no",
                        null);
            }

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                Order order = null;

                do {
                    order = new Order();

                    setCursorToOrder(order, cursor);

                    orders.add(order);

                } while (cursor.moveToNext());

            }

            if (cursor!=null){

                cursor.close();
            }

        } catch (Exception e){
            Log.e("MySQLiteHelper", "getOrders(): OnSearch " + e.toString());
        }

        db.close();

        return orders;
    }

    /**
     * Skips orders numbered 0; the insert's -1 failure result is ignored.
     */
    public void addOrder(Order order) {

        Log.i("MySQLiteHelper", "addOrder()");

        if (order == null || order.getOrh_no()==0) { //not added order.
            Log.d("MySQLiteHelper", "addOrder(). order not added. order.getOrh_no(): " + order.getOrh_no());
        } else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToOrder(values, order);

            db.insert(TABLE_ORDER, null, values);
            db.close();

            Log.d("MySQLiteHelper", "addOrder(). order added. order.getOrh_no(): " + order.getOrh_no());

        }

    }

    /**
     * Keyed by number and the order's own user id, not global_userid; returns the number of
     * affected rows.
     */
    public int updateOrder(Order order) {

        Log.i("MySQLiteHelper", "updateOrder()");

        int affectedRows = 0;

        if (order == null || order.getOrh_no()==0) { //order not updated.

            Log.i("MySQLiteHelper", "order not updated. order.getOrh_no(): " + order.getOrh_no());

        } else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToOrder(values, order);

            String filter = "orh_no = ? and orh_userid = ?";

            affectedRows = db.update(TABLE_ORDER, values, filter, new String[] { order.getOrh_no() +"", order.getOrh_userid() });

            Log.i("MySQLiteHelper", "updateOrder(). success. affected rows: " + affectedRows);

            db.close();

        }

        return affectedRows;
    }

    /**
     * Deletes the order's detail lines first, then the header. The details are found through
     * getOrderDetails, which filters by global_userid, while the header delete uses the order's
     * own user id; the two agree when the order belongs to the current user.
     */
    public void deleteOrder(Order order) {

        if (order == null || order.getOrh_no()==0) {
            Log.d("MySQLiteHelper", "order not deleted. " + order.toString());
        } else {

            /* remove all the order details that belong to the order. */
            List<OrderDetail> orderdetails;
            // Details go first so that no lines stay behind under a deleted order number.
            orderdetails = getOrderDetails(order.getOrh_no(), "", ORDERDETAIL_SEARCH_BY_NO, 1);

            for(int i=0; i<orderdetails.size(); i++) {
                deleteOrderDetail(orderdetails.get(i));
            }

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_ORDER,
                    "orh_no = ? and orh_userid = ?",
                    new String[] { Integer.toString(order.getOrh_no()), order.getOrh_userid() });

            db.close();
            Log.d("MySQLiteHelper", "order deleted successfully. " + order.toString());
        }

    }

    /**
     * Removes the detail lines and then the headers of every user except except_userid.
     */
    public void deleteAllOrders(String except_userid) {

        deleteAllOrderDetails(except_userid);

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_ORDER,
                "orh_userid <> ?",
                new String[] { except_userid }
        );

        db.close();

        Log.d("MySQLiteHelper", "all orders deleted.");

    }

    /**
     * Counts the orders of global_userid.
     */
    public int countOrders(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_ORDER + " where orh_userid = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_userid) });

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        if (cursor!=null){
            cursor.close();
        }

        db.close();

        return count;
    }


    ///////////////////////////////////////////////////////////////////////////TABLE_ORDERDETAIL
    private void setCursorToOrderDetail(OrderDetail orderdetail, Cursor cursor){

        // Positions follow OrderDetail.COLUMNS.
        orderdetail.setOrd_id(cursor.getInt(0));
        orderdetail.setOrd_no(cursor.getInt(1));
        orderdetail.setOrd_location(cursor.getString(2));
        orderdetail.setOrd_userid(cursor.getString(3));
        orderdetail.setOrd_item(cursor.getString(4));
        orderdetail.setOrd_type(cursor.getString(5));
        orderdetail.setOrd_desc1(cursor.getString(6));
        orderdetail.setOrd_qty(cursor.getInt(7));
        orderdetail.setOrd_price(cursor.getFloat(8));
        orderdetail.setOrd_extendprice(cursor.getFloat(9));
        orderdetail.setOrd_comment(cursor.getString(10));
        orderdetail.setOrd_updatedtime(cursor.getString(11));
        orderdetail.setOrd_status(cursor.getString(12));
    }
    /**
     * Every text field is trimmed, so each one must be non-null.
     */
    private void setContentValuesToOrderDetail(ContentValues values, OrderDetail orderdetail) {
        values.put("ord_id", orderdetail.getOrd_id());
        values.put("ord_no", orderdetail.getOrd_no());
        values.put("ord_location", orderdetail.getOrd_location().trim());
        values.put("ord_userid", orderdetail.getOrd_userid().trim());
        values.put("ord_item", orderdetail.getOrd_item().trim());
        values.put("ord_type", orderdetail.getOrd_type().trim());
        values.put("ord_desc1", orderdetail.getOrd_desc1().trim());
        values.put("ord_qty", orderdetail.getOrd_qty());
        values.put("ord_price",  orderdetail.getOrd_price());
        values.put("ord_extendprice", orderdetail.getOrd_extendprice());
        values.put("ord_comment", orderdetail.getOrd_comment().trim());
        values.put("ord_updatedtime", orderdetail.getOrd_updatedtime().trim());
        values.put("ord_status", orderdetail.getOrd_status().trim());
    }

    /**
     * Next detail id: one more than the largest ord_id in the whole table, across all orders and
     * users. An empty table gives 1, and a largest id of 57 gives 58.
     */
    public int newOrderDetailId(int orderno){
        SQLiteDatabase db = this.getReadableDatabase();

        int newid = 0;

        try {

            String filter = "";

            Cursor cursor = db.query(
                    TABLE_ORDERDETAIL,
                    new String[] { "max(ord_id)" },
                    filter,
                    new String[] { },
                    null,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                // max over an empty table is NULL, which getInt reads as 0, so the first id handed
                // out is 1.
                newid = cursor.getInt(0);
                Log.d("newOrderDetailId", "" + newid);

            }

            if (cursor!=null){
                cursor.close();
            }

        } catch (Exception e){
            Log.e("newOrderDetailId()", e.toString());
        }

        db.close();

        return newid+1;
    }

    /**
     * Loads one detail line by order number and id for the current user and location; returns null
     * when absent or on error.
     */
    public OrderDetail getOrderDetail(Integer orderno, Integer id) {

        OrderDetail orderdetail = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String filter = "ord_no = ? and ord_userid = ? and ord_location = ? and ord_id = ?";

            Cursor cursor = db.query(
                    TABLE_ORDERDETAIL,
                    OrderDetail.COLUMNS,
                    filter,
                    new String[] { orderno + "", global_userid, global_location, id + "" },
                    null,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                orderdetail = new OrderDetail();

                setCursorToOrderDetail(orderdetail, cursor);

            } else {
                Log.d("getOrderDetail", "null");
            }

            if (cursor!=null){
                cursor.close();
            }

        } catch (Exception e){
            Log.e("getOrderDetail()", e.toString());
        }

        db.close();

        return orderdetail;
    }

    /**
     * orderby 1 sorts by item, 2 by description, and any other value by id. The options select one
     * order's lines, the lines of one item in an order, or every line of the current user.
     */
    public List<OrderDetail> getOrderDetails(Integer orderno, String value, int option, int orderby) {

        String _orderby = "ord_id";

        if (orderby == 1){
            _orderby = "ord_item";
        } else if (orderby == 2) {
            _orderby = "ord_desc1";
        }

        List<OrderDetail> orderdetails = new LinkedList<OrderDetail>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor;

            if (option == ORDERDETAIL_SEARCH_BY_NO) {

                cursor = db.query(
                        TABLE_ORDERDETAIL,
                        OrderDetail.COLUMNS,
                        "ord_no = ? and ord_userid = ?",
                        new String[]{ Integer.toString(orderno), global_userid },
                        null,
                        null,
                        _orderby,
                        null);

            } else if (option == ORDERDETAIL_SEARCH_BY_ITEM) {

                cursor = db.query(
                        TABLE_ORDERDETAIL,
                        OrderDetail.COLUMNS,
                        "ord_no = ? and ord_userid = ? and ord_item = ?",
                        new String[] { Integer.toString(orderno), global_userid, value },
                        null,
                        null,
                        _orderby,
                        null);

            } else {
                cursor = db.query(
                        TABLE_ORDERDETAIL,
                        OrderDetail.COLUMNS,
                        "ord_no >= ? and ord_userid = ?",
                        new String[] { "0", global_userid },
                        null,
                        null,
                        _orderby,
                        null);
            }

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                OrderDetail orderdetail = null;

                do {
                    orderdetail = new OrderDetail();

                    setCursorToOrderDetail(orderdetail, cursor);

                    orderdetails.add(orderdetail);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e){
            Log.e("MySQLiteHelper", "getOrderDetails() " + e.toString());
        }

        db.close();

        return orderdetails;
    }

    /**
     * Skips lines whose order number or id is 0; the insert's -1 failure result is ignored.
     */
    public void addOrderDetail(OrderDetail orderdetail) {

        if (orderdetail.getOrd_no()==0 || orderdetail.getOrd_id()==0) {
            Log.d("MySQLiteHelper", "not added orderdetail " + orderdetail.getOrd_no() + "/ " + orderdetail.getOrd_id() + "/ " + orderdetail.getOrd_userid());

        } else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToOrderDetail(values, orderdetail);

            db.insert(TABLE_ORDERDETAIL, null, values);
            db.close();

        }

    }
    /**
     * Keyed by order number, trimmed user id and line id; returns the number of affected rows.
     */
    public int updateOrderDetail(OrderDetail orderdetail) {

        int affectedRows = 0;

        if (orderdetail == null || (orderdetail.getOrd_no()==0 || orderdetail.getOrd_id()==0)) {

            Log.d("MySQLiteHelper", "not updated orderdetail " + orderdetail.getOrd_no() + " " + orderdetail.getOrd_id() + "/ " + orderdetail.getOrd_userid());

        } else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            setContentValuesToOrderDetail(values, orderdetail);

            String filter = "ord_no = ? and ord_userid = ? and ord_id = ?";

            affectedRows = db.update(
                    TABLE_ORDERDETAIL,
                    values,
                    filter,
                    new String[] { orderdetail.getOrd_no() +"",  orderdetail.getOrd_userid().trim(), orderdetail.getOrd_id() +""});

            Log.d("MySQLiteHelper", "added orderdetail " + orderdetail.getOrd_no() + "/ " + orderdetail.getOrd_id() + "/ " + orderdetail.getOrd_userid());

            db.close();

        }

        return affectedRows;
    }


    /**
     * Deletes by order number, user id and line id; lines numbered 0 are skipped.
     */
    public void deleteOrderDetail(OrderDetail orderdetail) {

        if (orderdetail == null || (orderdetail.getOrd_no()==0 || orderdetail.getOrd_id()==0)) {
            Log.d("MySQLiteHelper", "not deleted orderdetail " + orderdetail.toString());
        } else {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_ORDERDETAIL,
                    "ord_no = ? and ord_userid = ? and ord_id = ?",
                    new String[] { Integer.toString(orderdetail.getOrd_no()), orderdetail.getOrd_userid(), Integer.toString(orderdetail.getOrd_id()) });

            db.close();

        }

    }

    /**
     * Removes the detail lines of every user except except_userid.
     */
    public void deleteAllOrderDetails(String except_userid) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_ORDERDETAIL,
                "ord_userid <> ?",
                new String[] { except_userid }
        );

        db.close();

        Log.d("MySQLiteHelper", "deleted all orderdetails");

    }

    /**
     * Counts one order's lines for global_userid. An order number of 0 or less returns 0 without a
     * query. The number is an int, so concatenating it into the SQL cannot add other text.
     */
    public int countOrderDetails(int orderno){
        int count = 0;

        if (orderno > 0) {

            String query = "SELECT count(*) FROM " + TABLE_ORDERDETAIL + " where ord_no = " + orderno + " and ord_userid = ?";

            SQLiteDatabase db = this.getReadableDatabase();

            try {
                Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_userid) });

                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    count = cursor.getInt(0);

                }

                cursor.close();
            } catch (Exception e) {
                Log.e("MySQLiteHelper", "countOrderDetails() " + e.toString());
            } finally {
                db.close();
            }
        }

        return count;
    }

    /**
     * Counts the whole detail table across users.
     */
    public int countOrderDetails(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            String query = "SELECT count(*) FROM " + TABLE_ORDERDETAIL;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e){
            Log.e("MySQLiteHelper", "countOrderDetails() " + e.toString());
        } finally {
            db.close();
        }

        return count;
    }

    /**
     * Sum of extended prices for one order of the current user. SUM over no rows is NULL, which
     * getFloat reads as 0.
     */
    public float sumOrd_extendprice(int orderno) {
        float qty=0;

        String query = "SELECT sum(ord_extendprice) FROM " + TABLE_ORDERDETAIL + " where ord_no = " + orderno + " and ord_userid = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(global_userid) });

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                qty = cursor.getFloat(0);

            }

            if (cursor!=null){
                cursor.close();
            }

        } catch (Exception e){
            Log.e("MySQLiteHelper", "sumOrd_extendprice() " + e.toString());
        } finally {
            db.close();
        }

        return qty;
    }


///////////////////////////////////////////////////////////////////////////TABLE_DBSYSTEM
    public DbSystem getDbSystem(String key) {

        // sts_sql is both the only column read and the lookup key; returns null when absent or on
        // error.
        DbSystem dbsystem = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.query(
                    TABLE_DBSYSTEM,
                    DbSystem.COLUMNS,
                    "sts_sql = ?",
                    new String[] { key },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                dbsystem = new DbSystem();

                dbsystem.setSts_sql(cursor.getString(0));

                Log.d("getDbSystem(" + key + ")", dbsystem.toString());
            } else {
                Log.d("getDbSystem", "null");
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getDbSystem()", e.toString());
        }

        db.close();

        return dbsystem;
    }

    /**
     * Rows whose sts_sql contains value; an empty value matches every non-null row.
     */
    public List<DbSystem> getDbSystems(String value){

        List<DbSystem> dbsystems = new LinkedList<DbSystem>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor;

            cursor = db.query(TABLE_DBSYSTEM,
                    DbSystem.COLUMNS,
                    "sts_sql like '%' || ? || '%'",
                    new String[] { value },
                    null,
                    null,
                    null,
                    null);


            if (cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();

                DbSystem dbsystem = null;

                do {
                    dbsystem = new DbSystem();

                    dbsystem.setSts_sql(cursor.getString(0));

                    dbsystems.add(dbsystem);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getDbSystems()", e.toString());
        }

        db.close();

        Log.d("getDbSystems()", dbsystems.toString());

        return dbsystems;
    }
    /**
     * Inserts the trimmed text; a null argument is only logged.
     */
    public void addDbSystem(DbSystem dbsystem) {

        if (dbsystem != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("sts_sql", dbsystem.getSts_sql().trim());

            db.insert(TABLE_DBSYSTEM, null, values);
            db.close();

        } else {
            Log.d("MySQLiteHelper", "not added dbsystem");
        }

    }

    /**
     * Sets sts_sql to its own trimmed value on rows matching that trimmed value, and returns how
     * many rows matched.
     */
    public int updateDbSystem(DbSystem dbsystem) {

        int i = 0;

        if (dbsystem == null) {
            Log.d("MySQLiteHelper", "not updated dbsystem");

        } else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("sts_sql", dbsystem.getSts_sql().trim());

            i = db.update(TABLE_DBSYSTEM, values, "sts_sql = ?", new String[] { dbsystem.getSts_sql().trim() });

            Log.d("MySQLiteHelper", "updated dbsystem: " + dbsystem.getSts_sql());

            db.close();

        }

        return i;
    }

    /**
     * Deletes by the untrimmed text.
     */
    public void deleteDbSystem(DbSystem dbsystem) {

        if (dbsystem != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_DBSYSTEM,
                    "sts_sql = ?",
                    new String[] { dbsystem.getSts_sql() });

            db.close();
        } else {
            Log.d("MySQLiteHelper", "not deleted dbsystem");
        }

    }

    /**
     * Rows whose text sorts below a single space, such as an empty string, are kept.
     */
    public void deleteAllDbSystems() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                TABLE_DBSYSTEM,
                "sts_sql >= ?",
                new String[] { " " }
        );

        db.close();

        Log.d("MySQLiteHelper", "deleted all dbsystems");

    }

    /**
     * Counts the whole st_system table.
     */
    public int countDbSystems(){
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT count(*) FROM " + TABLE_DBSYSTEM;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            count = cursor.getInt(0);

        }

        cursor.close();

        db.close();

        return count;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////MISC
    public static boolean remoteConnectionCheck(){

        // Blocking HTTP request to getConnectionCheck.php; returns true when the response contains
        // "ok" anywhere. Android forbids network calls on the main thread, so this must run on a
        // background thread.
        URL php = null;
        try {
            php = new URL(WEBSERVER_URL + "getConnectionCheck.php");
        } catch (MalformedURLException e) {
            Log.e(TAG, "URL Connection Error: " + WEBSERVER_URL, e);
            php = null;
        }

        HttpHandler sh = new HttpHandler();

        String res = sh.makeServiceCall(php+"");

        return (res.contains("ok") ? true : false);

    }

    /**
     * Runs sql without parameters and returns the rows as JSON in the same way as cursorToJson,
     * except that NULL columns become "", so every row carries every key.
     */
    public JSONArray getJsonResults(String value, String sql) {

        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);

        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {
                            Log.d("getJsonResults()", cursor.getString(i));
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            rowObject.put(cursor.getColumnName(i), "");
                        }
                    } catch (Exception e) {
                        Log.i("getJsonResults()", e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        cursor.close();

        Log.i("getJsonResults()", resultSet.toString());

        return resultSet;
    }

    /**
     * Opens the item's picture, looked up in global_location, in an external viewer. The file is
     * shared through the app's FileProvider authority <package>.provider with read permission
     * granted, and FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
     * Nothing happens when the item has no picture file.
     */
    public static void showItemImage(Context context, String item){
        MySQLiteHelper db = new MySQLiteHelper(context);

        Item fromitem = db.getItem(item, MySQLiteHelper.global_location);

        String fullPath = db.getItemImageFilePath(fromitem);
        if (!fullPath.equals("")) {

            File outputFile = new File(fullPath);
            if (outputFile.exists()) {

                Uri photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", outputFile);

                Log.i("showImage()", photoUri.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(photoUri, "image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);

            }
        }
    }

    //thumbnail
    public static void showPhotoImage(Context context, String fullPath){

            // Opens any existing image file in the same way as showItemImage; a missing file does
            // nothing.
            File outputFile = new File(fullPath);
            if (outputFile.exists()) {

                Uri photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", outputFile);

                Log.i("showPhotoImage()", photoUri.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(photoUri, "image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);

            }
    }

    /**
     * Starts the barcode capture activity for a result. context must be an Activity because of the
     * cast, and the scan returns to its onActivityResult under REQUEST_CAMERA.
     */
    public static void executeCameraScanner(Context context)    {
        Intent intent2 = new Intent(context, CaptureActivity.class);
        intent2.setAction("com.google.zxing.client.android.SCAN");
        intent2.putExtra("SCAN_MODE", "SCAN_MODE");
        ((Activity) context).startActivityForResult(intent2, REQUEST_CAMERA);
    }

}
