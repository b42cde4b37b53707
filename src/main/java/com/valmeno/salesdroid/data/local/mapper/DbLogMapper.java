/*
 * Maps DbLog rows: fromCursor fills a given DbLog from columns 0 to 4, and toContentValues writes
 * every column except stl_logid, which it never puts.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.DbLog;
import com.valmeno.salesdroid.utils.StringUtils;

public class DbLogMapper {

    public static void fromCursor(DbLog dbLog, Cursor cursor) {
        dbLog.setStl_logid(cursor.getInt(0));
        dbLog.setStl_logtime(cursor.getString(1));
        dbLog.setStl_logtype(cursor.getString(2));
        dbLog.setStl_userid(cursor.getString(3));
        dbLog.setStl_logtxt(cursor.getString(4));
    }

    public static void toContentValues(ContentValues values, DbLog dbLog) {
        // Each getter's result is trimmed before StringUtils.safe sees it, so a null field throws
        // NullPointerException here.
        values.put("stl_logtime", StringUtils.safe(dbLog.getStl_logtime().trim()));
        values.put("stl_logtype", StringUtils.safe(dbLog.getStl_logtype().trim()));
        values.put("stl_userid", StringUtils.safe(dbLog.getStl_userid().trim()));
        String stl_logtxt = dbLog.getStl_logtxt().trim();
        // Text longer than 200 characters is cut to its first 200 after trimming; for example a
        // 250-character message keeps characters 0 to 199.
        values.put("stl_logtxt", StringUtils.safe((stl_logtxt.length() > 200) ? stl_logtxt.substring(0, 200) : stl_logtxt));
    }
}
