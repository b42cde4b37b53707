/*
 * Creates, upgrades and maintains the app's local SQLite database through SQLiteOpenHelper.
 * tableNames and createTableSqls are parallel lists: entry i of one matches entry i of the other,
 * and onCreate, onUpgrade, onCreateTable and checkIfTableExists all map a table name to its index
 * and run the statements stored there. The constructor fills createTableSqls, so it must run
 * before any of these. Further helpers check whether a column exists, purge old log and GPS rows,
 * add one column, read the app's version info and turn query results into JSON.
 */
package com.valmeno.salesdroid.data.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.entity.CustHist;
import com.valmeno.salesdroid.data.local.entity.DbLog;
import com.valmeno.salesdroid.data.local.entity.DbSystem;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.data.local.entity.Gps;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.ItemRank;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.local.entity.OrderNo;
import com.valmeno.salesdroid.data.local.entity.Salesman;
import com.valmeno.salesdroid.data.local.entity.Section;
import com.valmeno.salesdroid.data.local.entity.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDatabaseHelper extends SQLiteOpenHelper implements java.lang.AutoCloseable {

    private static final String TAG = "AppDatabaseHelper";

    /**
     * Not final, and the constructor passes its current value to super, so a change affects only
     * helpers built after it.
     */
    public static String DATABASE_NAME = "salesdroid";
    /**
     * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade,
     * which rebuilds every table.
     */
    public static final int DB_VERSION = 12;
    public static final int OLD_DB_VERSION = 11;

    /**
     * ORDER BY fragments for item queries: each sorts by iv_desc1, either alone or after status
     * (descending) or display order.
     */
    public static String ITEM_ORDER_BY_0 = "iv_desc1";
    public static String ITEM_ORDER_BY_1 = "iv_status desc, iv_desc1";
    public static String ITEM_ORDER_BY_2 = "iv_displayorder, iv_desc1";

    public static final String TABLE_USER = "st_user";
    public static final String TABLE_GENERAL = "st_general";
    public static final String TABLE_DBLOG = "st_log";
    public static final String TABLE_GPS = "st_gps";
    public static final String TABLE_DBSYSTEM = "st_system";

    public static final String TABLE_SALESMAN = "ar_salesman";

    public static final String TABLE_SECTION = "iv_section";
    public static final String TABLE_CATEGORY = "iv_category";
    public static final String TABLE_ITEM = "iv_items";
    public static final String TABLE_ITEMRANK = "iv_itemrank";
    public static final String TABLE_CUST = "cu_customer";
    public static final String TABLE_CUSTHIST = "ar_custhist";

    public static final String TABLE_ORDERNO = "or_number";
    public static final String TABLE_ORDER = "or_header";
    public static final String TABLE_ORDERDETAIL = "or_detail";

    /**
     * Position matters: entry i here must match entry i of createTableSqls, and onCreate builds
     * the tables in this order.
     */
    public static final String[] tableNames = {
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
     * Static, but every constructor call resets and refills it with one String[] of statements per
     * table.
     */
    public static ArrayList<String[]> createTableSqls = new ArrayList<>();

    private Context context;
    private Activity activity;

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.context = context;

        // The add calls below must keep the order of tableNames, or createTableByIndex would run
        // another table's statements for a given name.
        createTableSqls = new ArrayList<>();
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

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The framework calls this once, when no database file exists yet, and every table is
        // created.
        Log.i(TAG, "onCreate() ");
        for (int i = 0; i < tableNames.length; i++) {
            onCreateTable(db, tableNames[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and recreated whatever oldVersion and newVersion are, so all
        // stored rows are lost on an upgrade.
        Log.i(TAG, "onUpgrade() ");
        for (String tableName : tableNames) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreateTable(db, tableName);
        }
    }

    /**
     * Does the same drop and recreate for a single table; the version arguments are not used.
     */
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion, String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreateTable(database, tableName);
    }

    public boolean isFieldExist(String tableName, String fieldName) {
        boolean isExist = false;
        SQLiteDatabase database = getWritableDatabase();
        Cursor res = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (res.moveToFirst()) {
            do {
                String currentColumn = res.getString(1);
                if (currentColumn.equals(fieldName)) {
                    isExist = true;
                    break;
                }
            } while (res.moveToNext());
        }
        res.close();
        if (!isExist) Log.i(TAG, "isFieldExist: not found " + tableName + " " + fieldName);
        return isExist;
    }

    /**
     * Looks the name up linearly in tableNames; an unknown name creates nothing and raises no
     * error.
     */
    public void onCreateTable(SQLiteDatabase database, String tableName) {
        Log.i(TAG, "onCreateTable() " + tableName);
        for (int i = 0; i < tableNames.length; i++) {
            if (tableNames[i].equals(tableName)) {
                createTableByIndex(database, i);
                break;
            }
        }
    }

    /**
     * Runs each statement of the table's array in order; an index outside createTableSqls throws
     * IndexOutOfBoundsException.
     */
    public void createTableByIndex(SQLiteDatabase db, int tableIndex) {
        Log.i(TAG, "createTableByIndex() " + tableIndex);
        for (String sql : createTableSqls.get(tableIndex)) {
            db.execSQL(sql);
        }
    }

    /**
     * For each name, looks for a matching entry of type 'table' in sqlite_master. A table is
     * created only when none is found, so existing tables keep their rows.
     */
    public void checkIfTableExists() {
        Log.i(TAG, "checkIfTableExists() ");
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < tableNames.length; i++) {
            Cursor cursor = null;
            try {
                cursor = db.query(
                    "sqlite_master",
                    new String[]{"name"},
                    "type = 'table' AND name = '" + tableNames[i] + "'",
                    null, null, null, null);

                if (cursor == null || cursor.getCount() == 0) {
                    createTableByIndex(db, i);
                }
            } catch (Exception e) {
                Log.e(TAG, "checkIfTableExists() " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads versionCode for this app's own package through PackageManager, with no extra flags.
     */
    public static int App_Version(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo.versionCode;
    }

    /**
     * Same lookup as App_Version, but returns the display version name.
     */
    public static String App_VersionName(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo.versionName;
    }

    /**
     * Keeps 30 days of log rows and 7 days of GPS rows. date('now', '-30 day') gives a date
     * without a time, 30 days before today in UTC, and every row whose logtime is less than or
     * equal to it is deleted.
     */
    public void sweepDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_DBLOG + " where stl_logtime <= date('now', '-30 day') ");
        db.execSQL("delete from " + TABLE_GPS + " where stp_logtime <= date('now', '-7 day') ");
    }

    /**
     * ALTER TABLE ADD COLUMN fails if ord_status already exists, so it runs only when
     * isFieldExist says the column is missing.
     */
    public void lastPatch() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!isFieldExist("or_detail", "ord_status")) db.execSQL("alter table or_detail add column ord_status varchar(10) ");
    }

    /**
     * Runs the raw SQL and returns one JSONObject per row, keyed by column name. Every value is
     * read as a string and SQL NULL becomes "", so numeric columns arrive as text; an empty result
     * gives an empty array.
     */
    public JSONArray getJsonResults(String tableName, String sql) {
        JSONArray resultSet = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    if (cursor.getColumnName(i) != null) {
                        try {
                            if (cursor.getString(i) != null) {
                                Log.i("getJsonResults()", cursor.getString(i) + "");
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
        } finally {
            if (cursor != null) cursor.close();
        }
        Log.i("getJsonResults()", resultSet.toString());
        return resultSet;
    }
}
