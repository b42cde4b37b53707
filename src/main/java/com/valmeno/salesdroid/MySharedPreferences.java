/*
 * Saves and loads app settings that live in static fields of MySQLiteHelper: the current user id
 * and location, the GPS tracking flag with its fourteen-slot day table, and a per-page record
 * limit. Each getter copies stored values into those statics (or returns the limit), and each
 * setter writes the statics back. Callers must therefore update the statics before calling a
 * setter. Every entry sits in one private file named after the package, keyed as package name, a
 * dot, and a PK_ constant.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valmeno.salesdroid.utils.Utils;

public class MySharedPreferences {

    public static final String PK_GLOBAL_USERID = "userid";
    public static final String PK_GLOBAL_LOCATION = "location";

    public static final String PK_GPSTRACKING = "gpstracking";
    public static final String PK_GPSDAYS = "gpsdays";

    public static final String PK_PAGEDATALIMIT = "pagedatalimit";

    public static String TAG = "MySharedPreferences";

    public static void getPrefGlobal_userid(Context context) {
        String pknm = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(pknm, 0);
        // A missing entry yields an empty string, so with nothing stored there is no current user.
        MySQLiteHelper.global_userid = pref.getString(pknm+"."+PK_GLOBAL_USERID, "");
        MySQLiteHelper.global_location = pref.getString(pknm+"."+PK_GLOBAL_LOCATION, "");
    }

    public static void setPrefGlobal_userid(Context context) {
        String pknm = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(pknm, 0);
        // Each value is written by its own edit; apply commits asynchronously, so the two values
        // reach disk as separate commits.
        pref.edit().putString(pknm+"."+PK_GLOBAL_USERID, MySQLiteHelper.global_userid).apply();
        pref.edit().putString(pknm+"."+PK_GLOBAL_LOCATION, MySQLiteHelper.global_location).apply();
        Log.i(TAG, "setPrefGlobal_userid: " + MySQLiteHelper.global_userid);
    }


    public static void getPrefGpsConf(Context context) {
        String pknm = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(pknm, 0);
        MySQLiteHelper.global_gpstracking = pref.getBoolean(pknm+"."+PK_GPSTRACKING, MySQLiteHelper.global_gpstracking);

        // When nothing is stored, the default is the current array turned into a string, so the
        // parse below reads back the in-memory values.
        String globdays = pref.getString(pknm+"."+PK_GPSDAYS, Utils.intArrayToString(MySQLiteHelper.global_gpsdays));
        String[] sday = globdays.split(",");
        // Only a list of exactly fourteen comma-separated entries replaces the array. With
        // thirteen, for example, every slot keeps its current value. A non-numeric entry makes
        // Integer.valueOf throw.
        if( sday.length == 7*2 ) {
            for(int d=0; d < 7*2; d++ ) {
                MySQLiteHelper.global_gpsdays[d] = Integer.valueOf(sday[d]);
            }
        }
    }

    public static void setPrefGpsConf(Context context) {
        String pknm = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(pknm, 0);
        pref.edit().putBoolean(pknm+"."+PK_GPSTRACKING, MySQLiteHelper.global_gpstracking).apply();
        String globdays = Utils.intArrayToString(MySQLiteHelper.global_gpsdays);
        pref.edit().putString(pknm+"."+PK_GPSDAYS, globdays).apply();
    }


    public static int getPrefPageDataLimit(Context context) {
        String pknm = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(pknm, 0);
        // 50 records per page is returned until setPrefPageDataLimit stores
        // global_recordlimitperpage.
        return pref.getInt(pknm+"."+PK_PAGEDATALIMIT, 50);
    }

    public static void setPrefPageDataLimit(Context context) {
        String pknm = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(pknm, 0);
        pref.edit().putInt(pknm+"."+PK_PAGEDATALIMIT, MySQLiteHelper.global_recordlimitperpage).apply();
    }
}
