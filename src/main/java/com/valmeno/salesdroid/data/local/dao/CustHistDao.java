/*
 * Reads and writes rows of the ar_custhist table, where each row pairs a customer number and an
 * item with an invoice number, a date and a quantity. Each method takes a database from the shared
 * helper on every call. Readers close their cursors in finally blocks, and the database itself
 * stays open. Lookups, updates and deletes all match on the arx_custno plus arx_item pair. Read
 * failures are logged and come back as null, a partial list or zero rather than being thrown.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.CustHist;

import java.util.LinkedList;
import java.util.List;

public class CustHistDao {

    public static final int CUSTHIST_SEARCH_BY_CUSTNO  = 0;

    private static final String TAG = CustHistDao.class.getSimpleName();

    /**
     * Supplies readable or writable database handles; no method in this class closes the database
     * it gets.
     */
    private final AppDatabaseHelper dbHelper;

    public CustHistDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // ***** CUST HIST ***** //

    public CustHist getCustHist(String custno, String item) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        CustHist custhist = null;
        Cursor cursor = null;
        try {
            // Columns are read back by position 0 to 4, so the mapping relies on CustHist.COLUMNS
            // listing custno, item, invoice number, date and quantity in that order.
            cursor = db.query("ar_custhist", CustHist.COLUMNS,
                    "arx_custno = ? and arx_item = ?",
                    new String[]{custno, item}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is used; further rows with the same custno and item
                // are ignored.
                cursor.moveToFirst();

                custhist = new CustHist();

                String arx_custno = cursor.getString(0);
                custhist.setArx_custno(arx_custno);

                String arx_item = cursor.getString(1);
                custhist.setArx_item(arx_item);

                String arx_invno = cursor.getString(2);
                custhist.setArx_invoiceno(arx_invno);

                String arx_date = cursor.getString(3);
                custhist.setArx_date(arx_date);

                // Quantity is read as text and parsed. A NULL or non-numeric value throws
                // NumberFormatException, which the generic catch logs, and the object already
                // created is returned with its first four fields set but no quantity set.
                int arx_qty = Integer.valueOf(cursor.getString(4));
                custhist.setArx_qty(arx_qty);

            } else {
                Log.i("getCustHist", "null");
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e("CursorIndexOutOfBounds", "getCustHist() " + e.toString());
        } catch (Exception e) {
            Log.e("getCustHist()", e.toString());
        } finally {

            if (cursor != null)
                cursor.close();
        }
        return custhist;
    }

    public List<CustHist> getCustHists(String custno) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List CustHists = new LinkedList();
        Cursor cursor = null;
        try {
            cursor = db.query("ar_custhist", CustHist.COLUMNS,
                    "arx_custno = ?", new String[]{custno}, null, null, "arx_item", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    CustHist custHist = new CustHist();

                    String arx_custno = cursor.getString(0);
                    custHist.setArx_custno(arx_custno);

                    String arx_item = cursor.getString(1);
                    custHist.setArx_item(arx_item);

                    String arx_invno = cursor.getString(2);
                    custHist.setArx_invoiceno(arx_invno);

                    String arx_date = cursor.getString(3);
                    custHist.setArx_date(arx_date);

                    // A parse failure here ends the loop through the catch. The list keeps the
                    // rows read before the bad one and drops that row and all later ones.
                    int arx_qty = Integer.valueOf(cursor.getString(4));
                    custHist.setArx_qty(arx_qty);

                    CustHists.add(custHist);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("getCustHists()", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return CustHists;
    }

    public int getHistoryQty(String custno, String item) {

        int qty = 0;

        String query = "SELECT arx_qty" + " FROM ar_custhist where arx_custno = ?" + " and arx_item = ?";

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // String.valueOf turns a null argument into the text "null", so a null custno or item
        // searches for that literal. The method returns 0 when no row matches; with several
        // matches, the first row's quantity is returned.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(custno), String.valueOf(item)});

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                qty = cursor.getInt(0);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return qty;
    }

    public void addCustHist(CustHist custHist) {
        if (custHist != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Every string field is trimmed, so custno, item, invoice number and date must all be
            // non-null or trim() throws. insert reports failure by returning -1, which is ignored
            // here, so the caller cannot tell whether the row was written.
            cv.put("arx_custno", custHist.getArx_custno().trim());
            cv.put("arx_item", custHist.getArx_item().trim());
            cv.put("arx_invoiceno", custHist.getArx_invoiceno().trim());
            cv.put("arx_date", custHist.getArx_date().trim());
            cv.put("arx_qty", custHist.getArx_qty());

            db.insert("ar_custhist", null, cv);
        } else {
            Log.i("not added custhist", String.valueOf(custHist));
        }
    }

    public int updateCustHist(CustHist custHist) {
        if (custHist != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("arx_custno", custHist.getArx_custno().trim());
            cv.put("arx_item", custHist.getArx_item().trim());
            cv.put("arx_invoiceno", custHist.getArx_invoiceno().trim());
            cv.put("arx_date", custHist.getArx_date().trim());
            cv.put("arx_qty", custHist.getArx_qty());

            // The key columns are rewritten with trimmed values, while the match uses the
            // untrimmed getters. For example, custno "C1 " finds only a row stored as "C1 ", not
            // the "C1" that addCustHist stores. The return value is the number of rows matched.
            int i = db.update("ar_custhist",
                    cv,
                    "arx_custno = ? and arx_item = ?",
                    new String[]{custHist.getArx_custno(), custHist.getArx_item()});

            Log.i("updated custhist", i + " " + custHist.toString());

            return i;
        } else
            return 0;
    }

    public void deleteCustHist(CustHist custHist) {
        if (custHist != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("ar_custhist", "arx_custno = ? and arx_item = ?", new String[]{custHist.getArx_custno(), custHist.getArx_item()});
        } else {
            Log.i("not deleted custhist", String.valueOf(custHist));
        }
    }

    public void deleteAllCustHists() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes rows whose arx_custno compares greater than or equal to the bound; rows with a
        // NULL arx_custno fail the comparison and stay.
        db.delete("ar_custhist", "arx_custno >= ?", new String[]{""});
    }

    public int countCustHists() {
        int i = 0;
        // count(*) always yields one row, so the getCount check only matters for a null cursor.
        String query = "SELECT count(*) FROM ar_custhist";

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                i = cursor.getInt(0);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return i;
    }

}
