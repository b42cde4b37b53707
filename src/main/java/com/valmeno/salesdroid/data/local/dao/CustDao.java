/*
 * Reads and writes customer rows in cu_customer through a shared AppDatabaseHelper, and most
 * lookups and edits are scoped to a location value. It covers lookups by key, list searches,
 * neighbour stepping, counts and key-based insert, update and delete, each on its own database
 * handle. Several bulk deletes prune the table, either by location or by an allowed list of
 * customer numbers. Row mapping in both directions is delegated to CustMapper.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.mapper.CustMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CustDao {
    /**
     * Search modes: getCusts treats any value other than 0 or 1 as list-all, while getNextCust
     * queries only for 0 and 1.
     */
    public static final int CUST_SEARCH_BY_NO = 0;
    public static final int CUST_SEARCH_BY_NAME = 1;
    public static final int CUST_SEARCH_ALL = 2;

    private static final String TAG = "CustDao";
    private final AppDatabaseHelper dbHelper;

    public CustDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the customer with this number and location, or null when nothing matches or when a
     * cursor or other exception is caught and logged.
     */
    public Cust getCust(String cuc_no, String global_location) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Cust customer = null;
        try {
            cursor = db.query("cu_customer",
                    Cust.COLUMNS,
                    "cuc_no = ? and cuc_location = ?",
                    new String[] { cuc_no, global_location },
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                customer = new Cust();
                CustMapper.fromCursor(customer, cursor);
            } else {
                Log.d(this.TAG, "getCust() cursor is null");
            }
            return customer;
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(this.TAG, "getCust() CursorIndexOutOfBoundsException: " + e.toString());
        } catch (Exception e) {
            Log.e(this.TAG, "getCust() Exception" + e.toString());
        } finally {
            if(cursor != null) cursor.close();
        }
        return customer;
    }

    /**
     * Steps to the neighbouring customer. Direction 1 takes the smallest key strictly greater than
     * cuc_no, and any other value takes the largest key strictly smaller. The key is the number in
     * number mode and the name in name mode, where cuc_no must then hold a name: names Adams,
     * Baker, Clark with 'Baker' give Clark forward and Adams backward. For any other mode no query
     * runs, the cursor stays null and null is returned.
     */
    public Cust getNextCust(String cuc_no, String global_location, int cust_search_by, int cust_direction) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Cust customer = null;

        try {
            if (cust_search_by == CustDao.CUST_SEARCH_BY_NO) {
                cursor = db.query("cu_customer",
                        Cust.COLUMNS,
                        cust_direction == 1 ?
                                "cuc_no > ? and cuc_location = ?" :
                                "cuc_no < ? and cuc_location = ?",
                        new String[]{cuc_no, global_location},
                        null,
                        null,
                        cust_direction == 1 ? "cuc_no" : "cuc_no desc",
                        null);
            } else if (cust_search_by == CustDao.CUST_SEARCH_BY_NAME) {
                cursor = db.query("cu_customer",
                        Cust.COLUMNS,
                        cust_direction == 1 ?
                                "cuc_name > ? and cuc_location = ?" :
                                "cuc_name < ? and cuc_location = ?",
                        new String[]{cuc_no, global_location},
                        null,
                        null,
                        cust_direction == 1 ? "cuc_name" : "cuc_name desc",
                        null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                customer = new Cust();
                CustMapper.fromCursor(customer, cursor);
            }
            return customer;
        } catch (Exception e) {
            Log.e("getNextCust()", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return customer;
    }

    /**
     * Keeps only rows whose cuc_dp is 'False', whatever AppState.global_discontinued says. On a
     * mapping error the list built so far is returned.
     */
    public List<Cust> getCusts(String findWhat, String global_location, int cust_search_by) {
        Log.i(this.TAG, "getCusts() ");

        List<Cust> customers = new ArrayList<>();

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String selection;
        String[] selectionArgs;
        String orderBy;

        if (cust_search_by == CUST_SEARCH_BY_NO) {
            // Search by customer number
            selection = "cuc_location = ? AND cuc_dp = 'False' AND cuc_no LIKE ?";
            // Prefix match on the number: findWhat '10' matches '100' and '1050' but not '210'.
            selectionArgs = new String[]{global_location, findWhat + "%"};
            orderBy = "cuc_no";
        } else if (cust_search_by == CUST_SEARCH_BY_NAME) {
            // Search by name (and number)
            selection = "cuc_location = ? AND cuc_dp = 'False' AND (cuc_name LIKE ? OR cuc_no LIKE ?)";
            // Substring match on either name or number: findWhat '10' matches number '210' as well
            // as any name containing '10'; the same pattern is bound twice, once per placeholder.
            selectionArgs = new String[]{global_location, "%" + findWhat + "%", "%" + findWhat + "%"};
            orderBy = "cuc_name";
        } else {
            // Search from all
            selection = "cuc_location = ? AND cuc_dp = 'False'";
            selectionArgs = new String[]{global_location};
            orderBy = "cuc_name";
        }

        // The query runs before the try block, so an exception thrown here reaches the caller
        // instead of being logged.
        Cursor cursor = db.query(
                "cu_customer",
                Cust.COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
        );

        try {
            if (cursor.moveToFirst()) {
                do {
                    Cust customer = new Cust();
                    CustMapper.fromCursor(customer, cursor);
                    customers.add(customer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(this.TAG, "getCusts() ", e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return customers;
    }

    /**
     * Returns the first column of every customer row across all locations, in no specified order;
     * because SELECT * is used, which value that is depends on the table's column order.
     */
    public List<String> getAllCustCodeList() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM cu_customer", null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * A null customer is ignored; the insert result is discarded.
     */
    public void addCust(Cust cust) {
        if (cust == null) return;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        CustMapper.toContentValues(values, cust);
        db.insert("cu_customer", null, values);
    }


    /**
     * Returns the number of rows updated, matched on the customer's number and location; 0 for a
     * null customer or no match.
     */
    public int updateCust(Cust cust) {
        int number = 0;
        if (cust == null) {
            Log.i("not updated cust", String.valueOf(cust));
        } else {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            CustMapper.toContentValues(values, cust);

            number = db.update("cu_customer",
                    values,
                    "cuc_no = ? and cuc_location = ?",
                    new String[] {cust.getCuc_no(), cust.getCuc_location()});
            Log.i("updated cust", number + " " + cust.toString());
        }
        return number;
    }

    public void deleteCust(Cust cust) {
        if (cust == null) {
            Log.i("not deleted cust", String.valueOf(cust));
        } else {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.delete("cu_customer",
                    "cuc_no = ? and cuc_location = ?",
                    new String[] {cust.getCuc_no(), cust.getCuc_location()});
        }

    }

    /**
     * Deletes customers belonging to any location other than the given one.
     */
    public void sweepCusts(String global_location) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("cu_customer",
                "cuc_location <> ?",
                new String[] {global_location});
    }

    /**
     * Rows with a NULL cuc_location are not removed, since an SQL comparison with NULL is never
     * true.
     */
    public void deleteAllCusts() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("cu_customer",
                "cuc_location <> ?",
                new String[] {""});
        Log.i("deleted all customers", "");
    }


    /**
     * Deletes every customer, across all locations, whose number is not in the semicolon-separated
     * list. Each number gets its own bound placeholder, so 'C1;C2' yields 'cuc_no not in (?,?)'
     * with arguments C1 and C2. String.split drops trailing empty pieces, so 'C1;C2;' behaves the
     * same.
     */
    public void sweepCustsForCustUser(String global_valid_custlist) {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String temp_list = "";
        List<String> args = new ArrayList<>();
        if(global_valid_custlist != null && !global_valid_custlist.equals("")) {
            String cust_nos[] = global_valid_custlist.split(Pattern.quote(";"));
            // If the first piece is empty, as for a list starting with ';', no placeholders are
            // built at all.
            if (cust_nos.length > 0 && !cust_nos[0].equals("")) {
                for (int i = 0; i < cust_nos.length; i++) {
                    // one bound placeholder per customer number
                    temp_list = temp_list + "?";
                    args.add(cust_nos[i]);
                    if (i < cust_nos.length - 1) {
                        temp_list += ",";
                    }
                }
            }
        }
        db.delete("cu_customer",
                "cuc_no not in (" + temp_list + ")",
                args.toArray(new String[0]));

    }

    /**
     * Counts customers for the location held in AppState.global_location rather than a parameter;
     * returns 0 if no row comes back.
     */
    public int countCusts() {
        //Open connection to read only
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String countQuery = "SELECT count(*) FROM cu_customer where cuc_location = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[] {String.valueOf(AppState.global_location)});
        int count = 0;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return count;
    }
}
