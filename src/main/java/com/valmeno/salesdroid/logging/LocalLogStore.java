/*
 * Writes one log entry to logcat and to the local database, opening and closing a fresh database
 * helper per call and storing a timestamp, shortened category tag, current global user id and
 * content; failures only reach logcat.
 */
package com.valmeno.salesdroid.logging;

import android.content.Context;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.DbLogDao;
import com.valmeno.salesdroid.data.local.entity.DbLog;
import com.valmeno.salesdroid.utils.DateUtils;

import java.util.Calendar;

public class LocalLogStore {

    private static final String TAG = "LocalLogStore";

    public static void save(Context context, String category, String content) {
        // With no context the entry is dropped entirely, not even sent to logcat.
        if (context == null) return;

        try (AppDatabaseHelper db = new AppDatabaseHelper(context)) {
            DbLogDao dao = new DbLogDao(db);
            Log.i(category, content);

            String time = DateUtils.toSQLiteDateTime(Calendar.getInstance());
            // Categories over 10 characters keep their first 9, e.g. "SyncAlarmReceiver" (17)
            // becomes "<SyncAlarm>"; exactly 10 stays whole.
            int keptLength = category.length() > 10
                    ? category.substring(0, 9).length()
                    : category.length();

            DbLog log = new DbLog(
                    0,
                    time,
                    "<" + category.substring(0, keptLength) + ">",
                    AppState.global_user_id,
                    content
            );

            dao.addDbLog(log);
        } catch (Exception e) {
            Log.e(TAG, "Failed to save local log", e);
        }
    }
}
