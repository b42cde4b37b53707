package com.valmeno.salesdroid.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import java.util.Calendar;
import java.util.Random;

/**
 * SyncAlarmReceiver
 *
 * A BroadcastReceiver that handles periodic synchronization alarms.
 * This receiver is triggered by the AlarmManager at scheduled intervals
 * to check for available network (e.g., Wi-Fi) and launch the SyncActivity
 * to perform synchronization tasks.
 *
 * It also provides methods to set and cancel the repeating alarm.
 */
public class SyncAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "SyncAlarmReceiver";
    /**
     * Defaults to 3 days; SetAlarm overwrites it from the settings before scheduling.
     */
    public int intervalDay = 3;

    /**
     * Called when the periodic alarm is triggered.
     * Checks for network availability and starts the SyncActivity if Wi-Fi is present.
     *
     * @param context The context in which the receiver is running.
     * @param intent  The intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /** Check for Wi-Fi connectivity */
        if (NetworkUtils.isWifiAvailable(context)) {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
            // Without Wi-Fi this tick is skipped, and the next try comes one interval later.
            Intent start = new Intent(context, SyncActivity.class);
            start.addFlags(Intent.FLAG_FROM_BACKGROUND);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start.putExtra("title", "quicksync");
            context.startActivity(start);

            Log.i(TAG, "SyncAlarm Triggered");
        }
    }

    /**
     * Sets a repeating alarm that triggers SyncAlarmReceiver at a specified interval.
     * The time interval is defined by `intervalDay`, and the alarm is scheduled
     * to start the next day at 12:00 AM with randomized start time added.
     *
     * @param context The context used to access the system alarm service.
     */
    public void SetAlarm(Context context) {
        /** Read the sync interval from the user's general settings */
        try (AppDatabaseHelper db = new AppDatabaseHelper(context)) {
            Log.i(TAG, "global_userid: " + AppState.global_user_id);
            GeneralDao dao = new GeneralDao(db);
            General general = dao.getGeneral(AppState.global_user_id);
            // Without a settings row for the current user, the interval falls back to 3 days.
            if(general != null) {
                // stg_duration is a day count. A non-numeric value throws NumberFormatException
                // out of SetAlarm, because this try has no catch.
                intervalDay = Integer.valueOf(general.getStg_duration());
            } else {
                intervalDay = 3;
                Log.i(TAG, "general is null");
            }
        }
        /** Set up a repeating alarm with an interval of intervalDay days */
        long ON_DAY          = intervalDay * 86400000L;

        Calendar calendar = Calendar.getInstance();
        // Truncates the time to today's midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        /** Choose by random to start downloading sync files from (add up to 2 hours; 120 minutes) */
        Random randomGenerator = new Random();
        // Yields 1 to 120 minutes, never 0.
        int randomMinutes = randomGenerator.nextInt(120) + 1;
        // Tomorrow's midnight plus the offset; a draw of 45 fires at 00:45 tomorrow.
        long alarmStartTime = calendar.getTimeInMillis() + 86400000L + randomMinutes * 60 * 1000L;
        Log.d(TAG, String.format("Alarm is set to trigger at %tc", alarmStartTime));

        /** Schedule the notification */
        /** Use inexact repeating which is easier on battery (system can phase events and not wake at exact times) */
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        /** Fire at alarmStartTime, then every intervalDay days. FLAG_UPDATE_CURRENT updates an existing PendingIntent */
        Intent syncAlarmIntent = new Intent(context, SyncAlarmReceiver.class);
        // Request code 0 and the same explicit intent let CancelAlarm build a matching
        // PendingIntent. FLAG_IMMUTABLE is mandatory from Android 12.
        PendingIntent pendingIntentToFire = PendingIntent.getBroadcast(context, 0, syncAlarmIntent,
                                                           PendingIntent.FLAG_UPDATE_CURRENT |
                                                           PendingIntent.FLAG_IMMUTABLE);
        // Scheduling with an equal PendingIntent replaces the previous alarm rather than adding a
        // second one.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                                      alarmStartTime,
                                      ON_DAY,
                                      pendingIntentToFire);
        LogManager.log(context, TAG, "SetSyncAlarm", LogTarget.LOCAL);
    }

    /**
     * Cancels any previously scheduled sync alarm.
     * Stops the repeating alarm from automatically launching the SyncActivity.
     *
     * @param context The context used to access the system alarm service.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, SyncAlarmReceiver.class);
        // This must match SetAlarm's intent and request code 0, or cancel finds no alarm.
        PendingIntent pendingIntentToFire = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntentToFire);
        LogManager.log(context, TAG, "CancelSyncAlarm", LogTarget.LOCAL);
    }
}
