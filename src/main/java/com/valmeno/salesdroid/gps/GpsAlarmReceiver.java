package com.valmeno.salesdroid.gps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Gps;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.platform.DeviceService;
import com.valmeno.salesdroid.utils.DateUtils;

import java.util.Calendar;

/**
 * GPS tracking alarm. Each tick, while tracking is on and the hour lies inside today's window in
 * AppState.global_gps_days, the last known GPS position is written to st_gps.
 */
public class GpsAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "GpsAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppState.global_gps_tracking || !isGpsLoggingTime()) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location;
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // ACCESS_FINE_LOCATION not granted.
            Log.e(TAG, "onReceive() " + e.toString());
            return;
        }
        if (location == null) {
            Log.i(TAG, "onReceive() no last known location");
            return;
        }
        Gps gps = new Gps(DeviceService.deviceID(context),
                DateUtils.nowSQLiteTime(),
                AppState.global_user_id,
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()),
                String.valueOf(location.getAltitude()),
                String.valueOf(location.getAccuracy()));
        try (AppDatabaseHelper db = new AppDatabaseHelper(context)) {
            new GpsService(db).addGps(gps);
        }
        Log.i(TAG, "GpsAlarm Triggered " + gps);
    }

    /**
     * Repeats about every 15 minutes from now on. Request code 0 with this explicit intent means a
     * second call replaces the alarm instead of adding one.
     */
    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent gpsAlarmIntent = new Intent(context, GpsAlarmReceiver.class);
        PendingIntent pendingIntentToFire = PendingIntent.getBroadcast(context, 0, gpsAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pendingIntentToFire);
        LogManager.log(context, TAG, "SetGpsAlarm", LogTarget.LOCAL);
    }

    // global_gps_days holds a [from hour, to hour) pair per weekday, Sunday first.
    private static boolean isGpsLoggingTime() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int day = now.get(Calendar.DAY_OF_WEEK);
        return hour >= AppState.global_gps_days[(day - 1) * 2]
                && hour < AppState.global_gps_days[(day - 1) * 2 + 1];
    }
}
