package com.valmeno.salesdroid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.gps.GpsAlarmReceiver;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;

/**
 * BootReceiver
 *
 * Listens for the device's BOOT_COMPLETED event and restores all
 * background alarms required for application functionality.
 *
 * Responsibilities:
 * - Re-register the periodic synchronization alarm (SyncAlarmReceiver).
 * - Re-register the GPS tracking alarm (GpsAlarmReceiver) if enabled.
 *
 * This receiver is essential for maintaining background automation
 * after device restart, as all AlarmManager events are cleared on shutdown.
 */
public class BootReceiver extends BroadcastReceiver {

    public static final String TAG = "BootReceiver";
    /**
     * These receivers serve only as plain objects to call SetAlarm; their onReceive is not run
     * here.
     */
    private SyncAlarmReceiver syncAlarm = new SyncAlarmReceiver();
    private GpsAlarmReceiver gpsAlarm;

    public BootReceiver() {
        gpsAlarm = new GpsAlarmReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The sync alarm is re-registered on every boot regardless of settings; the GPS alarm
            // only when tracking is on.
            syncAlarm.SetAlarm(context);
            LogManager.log(context, TAG, "syncAlarm.SetAlarm", LogTarget.LOCAL);
            if(AppState.global_gps_tracking) {
                gpsAlarm.SetAlarm(context);
                LogManager.log(context, TAG, "gpsAlarm.SetAlarm", LogTarget.LOCAL);
            }
        }
    }
}
