/*
 * Converts date strings between the stored yyyy-MM-dd forms and the MM/dd/yyyy forms shown on
 * screen, and produces the current time as text. formatDate and formatDateTime pick a parser by
 * input length. The toSQLite methods try a list of patterns in order and keep the first that
 * parses. The Calendar overloads format directly. Parse failures return an empty string, except in
 * the mdy/ymd conversions, which hand back the input unchanged.
 */
package com.valmeno.salesdroid.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String TAG = "DateUtils";
    private static final Locale LOCALE = Locale.US;

    // SQLite formats
    private static final SimpleDateFormat SQLITE_DATE =
            new SimpleDateFormat("yyyy-MM-dd", LOCALE);

    private static final SimpleDateFormat SQLITE_DATETIME =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LOCALE);

    private static final SimpleDateFormat SQLITE_DATETIME_MS =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LOCALE);

    // UI formats
    private static final SimpleDateFormat UI_DATE =
            new SimpleDateFormat("MM/dd/yyyy", LOCALE);

    private static final SimpleDateFormat UI_DATETIME =
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", LOCALE);

    // Input parsing formats
    private static final String[] INPUT_DATE_FORMATS = {
            "MM/dd/yyyy", "yyyy-MM-dd", "MM-dd-yyyy"
    };

    private static final String[] INPUT_DATETIME_FORMATS = {
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS"
    };

    // ================= FORMAT FOR UI =================

    public static String formatDate(String sqliteDate) {

        if (sqliteDate == null || sqliteDate.isEmpty())
            return "";

        try {

            // 8-character values are returned unchanged
            if (sqliteDate.length() == 8) {
                return sqliteDate;
            }

            // Handle yyyy-MM-dd (10 chars)
            if (sqliteDate.length() == 10) {
                Date date = SQLITE_DATE.parse(sqliteDate);
                return UI_DATE.format(date);
            }

            // Handle yyyy-MM-dd HH:mm:ss
            if (sqliteDate.length() == 19) {
                // Every branch outputs only MM/dd/yyyy, so the time part parsed from a
                // 19-character value is dropped.
                Date date = SQLITE_DATETIME.parse(sqliteDate);
                return UI_DATE.format(date);
            }

            // Otherwise assume full datetime with milliseconds
            Date date = SQLITE_DATETIME_MS.parse(sqliteDate);
            // A 23-character value, the form nowSQLiteTime produces, lands here. Any other length
            // that does not fit this pattern throws and ends as an empty string.
            return UI_DATE.format(date);

        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDateTime(String sqliteDateTime) {

        if (sqliteDateTime == null || sqliteDateTime.isEmpty())
            return "";

        try {

            if (sqliteDateTime.length() == 8)
                return sqliteDateTime;

            if (sqliteDateTime.length() == 10) {
                // A 10-character date has no time, so it shows as midnight, 00:00:00.
                Date date = SQLITE_DATE.parse(sqliteDateTime);
                return UI_DATETIME.format(date);
            }

            // Every other length goes through the seconds pattern. parse ignores trailing text, so
            // a 23-character value loses its milliseconds, while a value without seconds fails and
            // yields an empty string.
            Date date = SQLITE_DATETIME.parse(sqliteDateTime);
            return UI_DATETIME.format(date);

        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDate(Calendar cal) {

        if (cal == null)
            return "";

        return UI_DATE.format(cal.getTime());
    }

    public static String formatDateTime(Calendar cal) {

        if (cal == null)
            return "";

        return UI_DATETIME.format(cal.getTime());
    }

    // ================= PARSE TO SQLITE =================

    public static String toSQLiteDate(String input) {

        if (input == null || input.trim().isEmpty())
            return "";

        // The first pattern that parses wins, so an input matching MM/dd/yyyy never reaches the
        // dash patterns.
        for (String pattern : INPUT_DATE_FORMATS) {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat(pattern, LOCALE);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year. A bad value then falls through to the next
                // pattern and finally to an empty string.
                sdf.setLenient(false);
                Date date = sdf.parse(input);
                return SQLITE_DATE.format(date);
            } catch (Exception ignored) {}
        }

        return "";
    }

    public static String toSQLiteDate(Calendar cal) {

        if (cal == null)
            return "";

        return SQLITE_DATE.format(cal.getTime());
    }

    public static String toSQLiteDateTime(String input) {

        if (input == null || input.trim().isEmpty())
            return "";

        // Unlike toSQLiteDate, these patterns parse leniently. Because parse ignores trailing
        // text, order matters: the seconds pattern precedes the minutes one so seconds are kept. A
        // value with milliseconds is taken by the plain seconds pattern, and the output drops
        // milliseconds anyway.
        for (String pattern : INPUT_DATETIME_FORMATS) {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat(pattern, LOCALE);
                Date date = sdf.parse(input);
                return SQLITE_DATETIME.format(date);
            } catch (Exception ignored) {}
        }

        return "";
    }

    public static String toSQLiteDateTime(Calendar cal) {

        if (cal == null)
            return "";

        return SQLITE_DATETIME.format(cal.getTime());
    }

    // ================= NOW =================

    public static String nowDate() {

        // The three now methods build a formatter on each call with the default locale and time
        // zone, not LOCALE.
        SimpleDateFormat sdf =
                new SimpleDateFormat("MM/dd/yyyy");

        return sdf.format(
                Calendar.getInstance().getTime());
    }

    public static String nowTime() {

        SimpleDateFormat sdf =
                new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        return sdf.format(
                Calendar.getInstance().getTime());
    }

    public static String nowSQLiteTime() {

        // Output is 23 characters with milliseconds, the one form formatDate parses with
        // SQLITE_DATETIME_MS.
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        return sdf.format(
                Calendar.getInstance().getTime());
    }

    // ================= CONVERSION =================

    public static String mdyToYmd(String date) {

        // The current-time default is never returned: a successful parse replaces it, and a failed
        // parse returns the input unchanged. For example, an MM/dd/yyyy value comes back as
        // yyyy-MM-dd.
        Date json_date = Calendar.getInstance().getTime();

        SimpleDateFormat sdf =
                new SimpleDateFormat("MM/dd/yyyy");

        try {
            json_date = sdf.parse(date);
        } catch (ParseException e) {
            Log.e(TAG,
                    "mdyToYmd() " + e.toString());
            return date;
        }

        SimpleDateFormat dp =
                new SimpleDateFormat("yyyy-MM-dd");

        return dp.format(json_date);
    }

    public static String mdyToShort(String date) {

        Date json_date = Calendar.getInstance().getTime();

        SimpleDateFormat sdf =
                new SimpleDateFormat("MM/dd/yyyy");

        try {
            json_date = sdf.parse(date);
        } catch (ParseException e) {
            Log.e(TAG,
                    "mdyToYmd() " + e.toString());
            return date;
        }

        // The year is written as two digits, so only its last two digits survive.
        SimpleDateFormat dp =
                new SimpleDateFormat("MM/dd/yy");

        return dp.format(json_date);
    }

    public static String ymdToMdy(String date) {

        Date json_date = Calendar.getInstance().getTime();

        // Parsing is lenient, so a value like month 13 rolls into the next year instead of
        // failing.
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd");

        try {
            json_date = sdf.parse(date);
        } catch (ParseException e) {
            Log.e(TAG,
                    "ymdToMdy " + e.toString());
            return date;
        }

        SimpleDateFormat dp =
                new SimpleDateFormat("MM/dd/yyyy");

        return dp.format(json_date);
    }
}
