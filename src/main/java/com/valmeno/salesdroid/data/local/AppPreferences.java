/*
 * Saves part of AppState in a private SharedPreferences file named after the app package and
 * restores it at startup. loadAppState reads every stored value back, but only when a user id was
 * saved. saveLoginStatus, saveGpsConfig and savePageLimit each write only their own group of keys,
 * so a group is stored only after its save method has been called. Every key carries the package
 * name and a dot in front.
 */
package com.valmeno.salesdroid.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.utils.StringUtils;

public class AppPreferences {

    private static String TAG = "AppPreferences";

    /**
     * Held in memory only; no method here reads or writes it in preferences.
     */
    public static boolean is_sound_active = true;

    // Keys are written into the SharedPreferences file as "<package>.<key>".
    public static final String PK_GLOBAL_USER_ID         = "user_id";
    public static final String PK_GLOBAL_LOCATION        = "location";
    public static final String PK_GLOBAL_LAST_USER_ID    = "last_user_id";
    public static final String PK_GLOBAL_USER_LOGGED_IN  = "user_logged_in";
    public static final String PK_GPS_TRACKING           = "gps_tracking";
    public static final String PK_GPS_DAYS               = "gps_days";
    public static final String PK_PAGE_DATA_LIMIT        = "page_data_limit";

    private static String prefName(Context context) {
        return context.getPackageName();
    }

    /**
     * For package p, "user_id" is stored as "p.user_id"; loading and saving both build keys here,
     * so they stay matched.
     */
    private static String prefixedKey(Context context, String key) {
        return context.getPackageName() + "." + key;
    }

    public static void loadAppState(Context context) {
        Log.i(TAG, "loadAppState() " + AppState.getAppStateString());

        SharedPreferences prefs = context.getSharedPreferences(prefName(context), Context.MODE_PRIVATE);

        // With no saved user id nothing is restored, and AppState keeps its current values.
        if (!prefs.getString(prefixedKey(context, PK_GLOBAL_USER_ID), "").isEmpty()) {
            AppState.global_user_id            = prefs.getString(prefixedKey(context, PK_GLOBAL_USER_ID), "");
            AppState.global_location           = prefs.getString(prefixedKey(context, PK_GLOBAL_LOCATION), AppState.DEFAULT_LOCATION);
            AppState.global_previous_user_id   = prefs.getString(prefixedKey(context, PK_GLOBAL_LAST_USER_ID), "");

            // When this flag was never saved, the user counts as logged in.
            AppState.global_user_logged_in     = prefs.getBoolean(prefixedKey(context, PK_GLOBAL_USER_LOGGED_IN), true);
            Log.i(TAG, "loadAppState() AppState restored: " + AppState.global_user_id + " logged-in: " + AppState.global_user_logged_in);

            // GPS tracking defaults to the value already in AppState, so a missing key leaves it
            // unchanged.
            AppState.global_gps_tracking       = prefs.getBoolean(prefixedKey(context, PK_GPS_TRACKING), AppState.global_gps_tracking);
            // The default is the current array serialized, so when no string was saved the current
            // days are kept.
            restoreGpsDays(prefs.getString(prefixedKey(context, PK_GPS_DAYS), StringUtils.intArrayToString(AppState.global_gps_days)));

            AppState.global_record_limit_per_page = prefs.getInt(prefixedKey(context, PK_PAGE_DATA_LIMIT), AppState.default_record_limit_per_page);
        }
    }

    public static void saveLoginStatus(Context context) {
        Log.i(TAG, "saveLoginStatus() ");
        // An empty user id skips the write, so the last stored login is kept.
        if (!AppState.global_user_id.isEmpty()) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName(context), Context.MODE_PRIVATE).edit();
            editor.putString(prefixedKey(context, PK_GLOBAL_USER_ID),         AppState.global_user_id);
            editor.putString(prefixedKey(context, PK_GLOBAL_LOCATION),        AppState.global_location);
            editor.putString(prefixedKey(context, PK_GLOBAL_LAST_USER_ID),    AppState.global_previous_user_id);
            editor.putBoolean(prefixedKey(context, PK_GLOBAL_USER_LOGGED_IN), AppState.global_user_logged_in);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        }
        Log.i(TAG, "saveLoginStatus() " + AppState.global_user_id);
    }

    public static void saveGpsConfig(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName(context), Context.MODE_PRIVATE).edit();
        editor.putBoolean(prefixedKey(context, PK_GPS_TRACKING), AppState.global_gps_tracking);
        editor.putString (prefixedKey(context, PK_GPS_DAYS),     StringUtils.intArrayToString(AppState.global_gps_days));
        editor.apply();
    }

    public static void savePageLimit(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName(context), Context.MODE_PRIVATE).edit();
        editor.putInt(prefixedKey(context, PK_PAGE_DATA_LIMIT), AppState.global_record_limit_per_page);
        editor.apply();
    }

    /**
     * Needs exactly 14 comma-separated entries, or the whole string is ignored. With 14 entries,
     * each index is set from its entry, and an entry such as "x" keeps the current value at that
     * index only. String.split drops trailing empty strings, so "1,2,," yields two entries and is
     * rejected.
     */
    private static void restoreGpsDays(String raw) {
        String[] gps_days = raw.split(",");
        if (gps_days.length != 14) return;
        for (int i = 0; i < 14; i++) {
            try {
                AppState.global_gps_days[i] = Integer.parseInt(gps_days[i]);
            } catch (Exception ignored) {
                // keep default
            }
        }
    }
}
