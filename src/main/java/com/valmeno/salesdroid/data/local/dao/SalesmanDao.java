/*
 * Stores and reads salesman rows in the ar_salesman table, where a row is identified by its
 * salescode together with its location. Records come in either as JSON, turned into Salesman
 * objects by JSONObjectToSalesman, or as entities that insert and update write with every text
 * field trimmed. The two getters rebuild entities by reading cursor columns by position, so they
 * depend on the order of Salesman.COLUMNS. Query failures are logged and swallowed, giving null or
 * an empty list. countSalesmen instead reads AppState.global_location at call time and lets errors
 * propagate.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Salesman;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanDao {

    /**
     * The only state the DAO holds, so instances can share one helper and open connections through
     * it on each call.
     */
    private final AppDatabaseHelper dbHelper;

    private final String TAG = "SalesmanDao";
    public SalesmanDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * getString throws JSONException when salescode, salesname or location is missing. The phone
     * uses isNull, which is true both for an absent key and for a JSON null, so either case yields
     * an empty string instead of an error.
     */
    public Salesman JSONObjectToSalesman(JSONObject jsonObject) throws JSONException {

        return new Salesman(
                jsonObject.getString("ars_salescode"),
                jsonObject.getString("ars_salesname"),
                jsonObject.isNull("ars_phone") ? "" : jsonObject.getString("ars_phone"),
                jsonObject.getString("ars_location")
        );

    }

    /**
     * Returns the first row matching both code and location, or null when nothing matches or the
     * query throws; arguments are bound as given, untrimmed.
     */
    public Salesman getSalesman(String salescode, String location) {

        Log.i(TAG, "getSalesman() ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Salesman salesman = null;

        try {
            cursor = db.query(
                    "ar_salesman",
                    Salesman.COLUMNS,
                    "ars_salescode = ? and ars_location = ?",
                    new String[]{salescode, location},
                    null, null, null, null);

            // The count check guards moveToFirst, so an empty result leaves salesman null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                salesman = new Salesman();
                // Indexes 0 to 3 are taken as code, name, phone and location, the order the query
                // asks for through Salesman.COLUMNS.
                salesman.setArs_salescode(cursor.getString(0));
                salesman.setArs_salesname(cursor.getString(1));
                salesman.setArs_phone(cursor.getString(2));
                salesman.setArs_location(cursor.getString(3));
            }

        } catch (Exception ex) {
            Log.e(TAG, "getSalesman() " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return salesman;

    }

    /**
     * Lists every salesman of one location sorted by ars_salescode; the result is never null, only
     * empty when there are no rows or the query fails.
     */
    public List<Salesman> getSalesmen(String location) {
        Log.i(TAG, "getSalesmen() ");
        List<Salesman> salesmen = new LinkedList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "ar_salesman",
                    Salesman.COLUMNS,
                    "ars_location = ?",
                    new String[]{location},
                    null,
                    null,
                    "ars_salescode",
                    null
            );

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // A do-while is used because moveToFirst already placed the cursor on the first
                // row; moveToNext returning false ends the loop after the last row.
                do {

                    Salesman salesman = new Salesman();

                    salesman.setArs_salescode(cursor.getString(0));
                    salesman.setArs_salesname(cursor.getString(1));
                    salesman.setArs_phone(cursor.getString(2));
                    salesman.setArs_location(cursor.getString(3));

                    salesmen.add(salesman);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {
            Log.e("SalesmanDao", "getSalesmen() " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return salesmen;

    }

    /**
     * A null salesman is ignored without error, and the insert result is not checked. Each field
     * is trimmed only when non-null, so " S01 " is stored as "S01" while a null stays NULL.
     */
    public void insert(Salesman salesman) {
        Log.i(TAG, "insert() ");
        if (salesman != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("ars_salescode", salesman.getArs_salescode() == null ? null : salesman.getArs_salescode().trim());
            v.put("ars_salesname", salesman.getArs_salesname() == null ? null : salesman.getArs_salesname().trim());
            v.put("ars_phone", salesman.getArs_phone() == null ? null : salesman.getArs_phone().trim());
            v.put("ars_location", salesman.getArs_location() == null ? null : salesman.getArs_location().trim());
            db.insert("ar_salesman", null, v);
        }
    }

    /**
     * Returns the number of changed rows, 0 for a null argument. Because the SET values for code
     * and location equal the trimmed WHERE values, the key columns keep their value and only name
     * and phone change in effect.
     */
    public int update(Salesman salesman) {
        int iRow = 0;
        if (salesman != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("ars_salescode", salesman.getArs_salescode() == null ? null : salesman.getArs_salescode().trim());
            v.put("ars_salesname", salesman.getArs_salesname() == null ? null : salesman.getArs_salesname().trim());
            v.put("ars_phone", salesman.getArs_phone() == null ? null : salesman.getArs_phone().trim());
            v.put("ars_location", salesman.getArs_location() == null ? null : salesman.getArs_location().trim());

            iRow = db.update("ar_salesman",
                    v,
                    "ars_salescode = ? and ars_location = ?",
                    new String[]{salesman.getArs_salescode().trim(), salesman.getArs_location().trim()});
        }
        return iRow;
    }

    /**
     * Matches on the trimmed code and location, the same form insert writes, so padded values from
     * a caller still hit the stored row.
     */
    public void delete(Salesman salesman) {
        if (salesman != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("ar_salesman", "ars_salescode = ? and ars_location = ?",
                    new String[]{salesman.getArs_salescode().trim(), salesman.getArs_location().trim()}
            );
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQL "<> ''" is false for an empty location and unknown for NULL, so rows with an empty
        // or NULL location are kept and all others removed.
        db.delete("ar_salesman", "ars_location <> ?", new String[]{""});
    }

    public int countSalesmen() {
        Log.i(TAG, "countSalesmen() ");
        int count = 0;
        // Counts only rows of the current global location; the query has no try/catch around it,
        // so failures reach the caller.
        String getCount = "SELECT count(*) FROM ar_salesman where ars_location = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(getCount, new String[]{String.valueOf(AppState.global_location)});

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

}
