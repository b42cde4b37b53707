/*
 * Maintains st_system, whose rows hold a single text column, sts_sql, that serves as both the
 * value and the key. Lookups match it exactly or by substring, and writes trim it first. The two
 * readers log errors and return null or an empty list. Each method gets its own database handle
 * from the helper and closes only its cursors.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.DbSystem;

import java.util.LinkedList;
import java.util.List;

public class DbSystemDao {

    private static final String TAG = DbSystemDao.class.getSimpleName();

    private final AppDatabaseHelper dbHelper;

    public DbSystemDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // ***** DB SYSTEM ***** //

    public DbSystem getDbSystem(String sql) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DbSystem dbsystem = null;

        Cursor cursor = null;
        try {
            // Exact, case-sensitive match on sts_sql. If several rows are equal, only the first is
            // returned, and only column 0 is read.
            cursor = db.query(
                    "st_system",
                    DbSystem.COLUMNS,
                    "sts_sql = ?",
                    new String[]{sql}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                dbsystem = new DbSystem();
                String sts_sql = cursor.getString(0);
                dbsystem.setSts_sql(sts_sql);
                Log.i("getDbSystem(" + sql + ")", dbsystem.toString());
            } else {
                Log.i("getDbSystem", "null");
            }
        } catch (Exception e) {
            Log.e("getDbSystem()", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbsystem;
    }

    public List<DbSystem> getDbSystems(String sql) {
        List<DbSystem> dbSystems = new LinkedList<DbSystem>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // sql is wrapped in % on both sides, so any row containing it matches; % and _ inside
            // sql also act as wildcards. If an error occurs, the list keeps the rows read before
            // it.
            cursor = db.query("st_system", DbSystem.COLUMNS,
                    "sts_sql like '%' || ? || '%'",
                    new String[]{sql}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DbSystem dbsystem = new DbSystem();
                    String sts_sql = cursor.getString(0);
                    dbsystem.setSts_sql(sts_sql);

                    dbSystems.add(dbsystem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("getDbSystems()", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The whole list is logged on every call, including when it is empty.
        Log.i("getDbSystems()", dbSystems.toString());

        return dbSystems;
    }

    public void addDbSystem(DbSystem dbSystem) {
        if (dbSystem != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            // trim() requires a non-null sts_sql. The stored value has no surrounding spaces, so
            // getDbSystem must be given the trimmed text to find it.
            cv.put("sts_sql", dbSystem.getSts_sql().trim());

            db.insert("st_system", null, cv);

        } else
            Log.i("DbSystemDao", "not added dbsystem");
    }

    public int updateDbSystem(DbSystem dbSystem) {
        int i = 0;
        if (dbSystem != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("sts_sql", dbSystem.getSts_sql().trim());

            // The new value and the match key are the same trimmed text, so matching rows keep
            // their content. The returned count shows how many such rows exist.
            i = db.update("st_system",
                    cv,
                    "sts_sql = ?",
                    new String[]{dbSystem.getSts_sql().trim()});

            Log.i("DbSystemDao", "updated dbsystem: " + dbSystem.getSts_sql());

        } else
            Log.i("DbSystemDao", "not updated dbsystem");

        return i;
    }

    public void deleteDbSystem(DbSystem dbSystem) {
        if (dbSystem != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Matches the untrimmed value, so a key with surrounding spaces finds no row written
            // by addDbSystem.
            db.delete("st_system", "sts_sql = ?", new String[]{dbSystem.getSts_sql()});
        } else
            Log.i("DbSystemDao", "not deleted dbsystem");
    }

    public void deleteAllDbSystems() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows whose sts_sql sorts below the single-space bound, or is NULL, don't match and stay.
        db.delete("st_system", "sts_sql >= ?", new String[]{" "});

        Log.i("DbSystemDao", "deleted all dbsystems");
    }

    public int countDbSystems() {

        int i = 0;

        String query = "SELECT count(*) FROM st_system";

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
