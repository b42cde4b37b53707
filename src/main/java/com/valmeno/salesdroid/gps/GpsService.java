/*
 * Stores GPS fixes in the st_gps table through an AppDatabaseHelper handed in by the caller,
 * counts the stored rows, and checks statically whether the GPS provider is enabled.
 * GpsAlarmReceiver builds a Gps row from the last known location and passes it to addGps inside a
 * try-with-resources block, so the helper's lifetime belongs to whoever constructs this service.
 */
package com.valmeno.salesdroid.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Gps;

/**
 * The st_gps position log and the state of the device's location service.
 */
public class GpsService {

    private static final String TAG = "GpsService";

    /**
     * Not closed here; the owner of the helper closes it once it is done with this service.
     */
    private final AppDatabaseHelper dbHelper;

    public GpsService(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * True when the GPS provider is enabled in the device's location settings.
     */
    public static boolean isLocationServiceOn(Context context) {
        // Needs only a Context, so it works without a database helper.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A second row with the same (stp_deviceid, stp_logtime) breaks the key; the failure is logged
     * and the row dropped.
     */
    public void addGps(Gps gps) {
        // A null row is skipped without any log entry.
        if (gps != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("stp_deviceid", gps.getStp_deviceid());
                values.put("stp_logtime", gps.getStp_logtime());
                values.put("stp_userid", gps.getStp_userid());
                values.put("stp_latitude", gps.getStp_latitude());
                values.put("stp_longitude", gps.getStp_longitude());
                values.put("stp_altitude", gps.getStp_altitude());
                values.put("stp_accuracy", gps.getStp_accuracy());
                // Column names match the Gps getters one to one, so adding a column to st_gps
                // means adding a put here.
                db.insert(AppDatabaseHelper.TABLE_GPS, null, values);
            } catch (Exception e) {
                Log.e(TAG, "addGps() " + e.toString());
            }
        }
    }

    public int countGpses() {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always yields exactly one row, even when the table is empty.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + AppDatabaseHelper.TABLE_GPS, null);
        try {
            // A null or empty cursor leaves the count at 0.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            // The cursor is closed in finally so that a failing getInt does not leak it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
