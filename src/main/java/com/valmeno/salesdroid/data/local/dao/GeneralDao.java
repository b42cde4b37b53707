/*
 * Reads and writes rows of st_general keyed by stg_userid, and GeneralMapper converts between rows
 * and General objects. Besides single lookup and prefix or range search, getNextGeneral steps to
 * the neighbouring userid in sort order, which allows browsing one record at a time. Readers log
 * exceptions and return null or an empty list. Writers act only on non-null objects and log a
 * skipped call.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.data.local.mapper.GeneralMapper;

import java.util.LinkedList;
import java.util.List;

public class GeneralDao {

    private static final String TAG = GeneralDao.class.getSimpleName();

    private final AppDatabaseHelper dbHelper;

    public GeneralDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // ***** GENERAL SETTINGS ***** //

    public General getGeneral(String userid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        General general = null;

        Cursor cursor = null;
        try {
            // Exact match on stg_userid; if several rows share the id, only the first is mapped.
            cursor = db.query(
                    "st_general",
                    General.COLUMNS,
                    "stg_userid = ?",
                    new String[]{userid}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                general = new General();

                GeneralMapper.fromCursor(general, cursor);
            } else {
                Log.i("getGeneral", "null");
            }

        } catch (Exception e) {
            Log.e("getGeneral", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return general;
    }

    /**
     * searchType 1 binds a prefix pattern, e.g. "ab" becomes "ab%"; any other value returns the
     * userids sorting at or after searchValue. The list is empty, never null, on no match or error.
     */
    public List<General> getGenerals(String searchValue, int searchType) {
        List<General> generals = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (searchType == 1) {
                cursor = db.query("st_general", General.COLUMNS, "stg_userid like ?",
                        new String[]{searchValue + "%"}, null, null, null, null);
            } else {
                cursor = db.query("st_general", General.COLUMNS, "stg_userid >= ?",
                        new String[]{searchValue}, null, null, null, null);
            }

            // A fresh cursor sits before the first row, so moveToNext both starts and advances the
            // walk, and an empty result skips the loop without a getCount check.
            while (cursor != null && cursor.moveToNext()) {
                General general = new General();
                GeneralMapper.fromCursor(general, cursor);
                generals.add(general);
            }
        } catch (Exception e) {
            // Passing the exception logs its stack trace; rows mapped before the failure stay in
            // the returned list.
            Log.e(TAG, "getGenerals() ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return generals;
    }

    public void addGeneral(General general) {

        if (general != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            GeneralMapper.toContentValues(cv, general);

            db.insert("st_general", null, cv);

        } else {
            Log.i("GeneralDao", "not added general");
        }

    }

    public int updateGeneral(General general) {

        int i = 0;

        if (general != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            GeneralMapper.toContentValues(cv, general);

            // The match key is the trimmed userid, so getStg_userid must be non-null. Which
            // columns get rewritten is decided by GeneralMapper.toContentValues. The result is the
            // number of rows changed, and 0 when general is null or no row matches.
            i = db.update("st_general",
                    cv,
                    "stg_userid = ?",
                    new String[]{general.getStg_userid().trim()});

        } else
            Log.i(TAG, "not updated general");

        return i;
    }

    public void deleteGeneral(General general) {
        if (general != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Unlike updateGeneral, the userid is matched untrimmed.
            db.delete("st_general", "stg_userid = ?", new String[]{general.getStg_userid()});
        } else
            Log.i(TAG, "not deleted general");
    }

    public General getNextGeneral(String userid, int direction) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        General general = null;

        String dir = "";
        // Any direction other than 1 means backwards. With userids A, B and C: direction 1 from B
        // sorts ascending and yields C; direction 0 from B sorts descending and yields A;
        // direction 1 from C finds no row and returns null.
        if (direction == 1) {
            dir = "stg_userid > ?";
        } else {
            dir = "stg_userid < ?";
        }

        try {
            cursor = db.query("st_general", General.COLUMNS,
                    dir, new String[]{userid}, null, null,
                    direction == 1 ? "stg_userid" : "stg_userid desc", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                general = new General();
                GeneralMapper.fromCursor(general, cursor);
            }

        } catch (Exception e) {
            Log.e("getNextGeneral()", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return general;
    }

    public int countGenerals() {

        int i = 0;

        String query = "SELECT count(*) FROM st_general";

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // count(*) yields exactly one row, holding the total.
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
