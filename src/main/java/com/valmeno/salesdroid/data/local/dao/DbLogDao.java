/*
 * Stores and reads entries of the st_log table, and DbLogMapper handles the column mapping in both
 * directions. Inserts swallow and log exceptions. Reads return the newest entries first,
 * optionally filtered by log type. Deletion matches an entry on its id, time and type together.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.DbLog;
import com.valmeno.salesdroid.data.local.mapper.DbLogMapper;

import java.util.LinkedList;
import java.util.List;

public class DbLogDao {

    private static final String TAG = DbLogDao.class.getSimpleName();

    private final AppDatabaseHelper dbHelper;

    public DbLogDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // ***** DB LOG ***** //

    public void addDbLog(DbLog dbLog) {
        if (dbLog != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                // Mapping and insert share one try, so a mapper or database exception is logged
                // and the entry is dropped without reaching the caller.
                DbLogMapper.toContentValues(cv, dbLog);
                db.insert("st_log", null, cv);
            } catch (Exception e) {
                Log.e("DbLogDao", "addDbLog() " + e.toString());
            }
        }
    }

    public List<DbLog> getLastDbLogs(int maxDbLogs, String dbLogType) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List dbLogs = new LinkedList();

        String query = "";
        String[] args = null;

        // dbLogType must be non-null. An empty type returns the newest maxDbLogs rows of any type.
        // Any other type is bound into a substring LIKE: with maxDbLogs 20 and type "SYNC", the
        // result is the 20 newest rows whose stl_logtype contains SYNC, ignoring ASCII case. The
        // limit is concatenated into the SQL text, not bound.
        if (dbLogType.equals(""))
            query = "SELECT * FROM st_log ORDER BY stl_logtime desc " + "LIMIT " + maxDbLogs;
        else {
            query = "SELECT * FROM st_log WHERE stl_logtype like " + "'%' || ? || '%' ORDER BY stl_logtime desc " + "LIMIT " + maxDbLogs;
            args = new String[]{dbLogType};
        }

        // The query runs outside the try, so an SQL error here propagates to the caller.
        Cursor cursor = db.rawQuery(query, args);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    do {
                        DbLog dbLog = new DbLog();
                        DbLogMapper.fromCursor(dbLog, cursor);
                        dbLogs.add(dbLog);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return dbLogs;
    }

    public void deleteDbLog(DbLog dbLog) {
        if (dbLog != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The id is bound as text, and the row must match on all three fields.
            db.delete("st_log", "stl_logid = ? and stl_logtime = ? and stl_logtype = ?",
                    new String[]{"" + dbLog.getStl_logid(), dbLog.getStl_logtime(), dbLog.getStl_logtype()});
        }
    }

    public void deleteAllDbLogs() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows with a negative or NULL stl_logid don't meet the bound and are kept.
        db.delete("st_log", "stl_logid >= ?", new String[]{"" + 0});
    }

    public int countDbLogs() {

        int i = 0;
        String query = "SELECT count(*) FROM st_log";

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
