/*
 * Runs caller-supplied SQL on the app database. It returns the rows as display text, as a list of
 * first-column strings, or as a JSON array. runSqlJson hands its cursor to cursorToJson, which
 * builds one object per row, and closes it afterwards.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RawQueryDao {
    private static final String TAG = "RawQueryDao";
    private final AppDatabaseHelper dbHelper;

    public RawQueryDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public String runSql(String sql) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // The text starts with the statement itself, so an empty statement returns only this
        // header.
        String result = "sql: "+sql+"\n\n";

        if (Objects.equals(sql, ""))
            return result;

        db = dbHelper.getWritableDatabase();
        // Any statement whose uppercased text contains "SELECT " is read row by row. All others go
        // to execSQL, whose errors are not caught here.
        if (sql.toUpperCase().contains("SELECT ")) {
            try {
                cursor = db.rawQuery(sql, new String[]{});
                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // Values are joined with " | " and rows are separated by blank lines.
                            // For example, rows (1, a) and (2, b) give "1 | a | " and "2 | b | "
                            // before the total line.
                            result = result + cursor.getString(i) + " | ";
                        }
                        result = result + "\n\n";
                    } while (cursor.moveToNext());
                }
                result = result + "total: " + cursor.getCount() + " records\n\n";
            } catch (Exception e) {
                // The text built so far is returned without the total line.
                Log.e(TAG, "runSql() " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            db.execSQL(sql);
            result = result + " - done";
        }
        return result;
    }

    /**
     * Takes the value in the first column of each row, so the list gains one entry per row read.
     */
    public ArrayList<String> runSql(String sql, String[] args) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<String> data = new ArrayList<String>() ;
        // rawQuery runs before the try, so a query error reaches the caller.
        cursor = db.rawQuery(sql, args);
        try {
            int i = 0 ;
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                data.add(cursor.getString(0));
                i++ ;
                cursor.moveToNext();
            }
            return data ;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public JSONArray runSqlJson(String sql, String[] args) {
        Cursor cs = null;
        Log.i(TAG, "runSqlJson() "+sql);
        SQLiteDatabase db = dbHelper.getWritableDatabase();    // select의 경우 rawQuery 이용
        cs = db.rawQuery(sql, args);
        try {
            if (cs != null) {
                return cursorToJson(cs);
            } else {
                return new JSONArray();
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * Leaves the cursor open for the caller to close. A row (7, 3) from "SELECT id, qty" becomes
     * {"id":"7","qty":"3"}. A repeated column name keeps the later value. A NULL column leaves its
     * key out, because org.json put removes a mapping when given null.
     */
    public JSONArray cursorToJson(Cursor cursor) {
        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        Log.i(TAG, "resultSet.toString(): "+resultSet.toString());
        return resultSet;
    }

}
