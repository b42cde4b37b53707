/*
 * Stores and reads inventory sections in the iv_section table, where a row is identified by its
 * code together with its location. insert and update trim every text field before writing, and
 * update and delete match on the trimmed code and location. The getters rebuild entities by
 * reading five cursor columns by position in Section.COLUMNS order, log any exception and return
 * null or an empty list. getSections shows only rows whose ivs_dp text is exactly 'False', while
 * getSection does not filter on it. countSections counts the location held in
 * AppState.global_location when it is called.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Section;

import java.util.LinkedList;
import java.util.List;

public class SectionDao {
    private static final String TAG = "SectionDao";
    private final AppDatabaseHelper dbHelper;

    public SectionDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the section for one code and location regardless of its ivs_dp value, or null when
     * no row matches or the query throws.
     */
    public Section getSection(String ivs_code, String location) {

        Log.i(TAG, "getSection() ");

        // A writable connection is opened even though the method only reads; the same holds for
        // getSections and countSections.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        Section section = null;

        try {
            cursor = db.query(
                    "iv_section",
                    Section.COLUMNS,
                    "ivs_code = ? and ivs_location = ?",
                    new String[]{ivs_code, location},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                section = new Section();
                // Column positions 0 to 4 are read as code, name, short name, dp flag and
                // location, following Section.COLUMNS.
                section.setIvs_code(cursor.getString(0));
                section.setIvs_name(cursor.getString(1));
                section.setIvs_shortname(cursor.getString(2));
                section.setIvs_dp(cursor.getString(3));
                section.setIvs_location(cursor.getString(4));

            }

        } catch (Exception ex) {
            Log.e(TAG, "getSection() " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return section;

    }

    /**
     * Lists sections of one location ordered by ivs_code, never returning null.
     */
    public List<Section> getSections(String location) {
        Log.i(TAG, "getSections() ");
        List<Section> sections = new LinkedList<Section>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "iv_section",
                    Section.COLUMNS,
                    "ivs_location = ? and ivs_dp = 'False'",
                    new String[]{location},
                    null,
                    null,
                    "ivs_code",
                    null
            );

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // The cursor already sits on the first row, so the body runs before the first
                // moveToNext.
                do {

                    Section section = new Section();

                    section.setIvs_code(cursor.getString(0));
                    section.setIvs_name(cursor.getString(1));
                    section.setIvs_shortname(cursor.getString(2));
                    section.setIvs_dp(cursor.getString(3));
                    section.setIvs_location(cursor.getString(4));

                    sections.add(section);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {
            Log.e(TAG, "getSections() " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sections;

    }

    /**
     * A null section is skipped silently; non-null strings are trimmed, so " A1 " is stored as
     * "A1".
     */
    public void insert(Section section) {
        if (section != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("ivs_code", section.getIvs_code() == null ? null : section.getIvs_code().trim());
            v.put("ivs_name", section.getIvs_name() == null ? null : section.getIvs_name().trim());
            v.put("ivs_shortname", section.getIvs_shortname() == null ? null : section.getIvs_shortname().trim());
            v.put("ivs_dp", section.getIvs_dp() == null ? null : section.getIvs_dp().trim());
            v.put("ivs_location", section.getIvs_location() == null ? null : section.getIvs_location().trim());
            db.insert("iv_section", null, v);
        }
    }

    /**
     * Returns the count of rows changed, 0 for a null argument; since SET writes the same trimmed
     * code and location used in WHERE, only name, short name and dp actually change.
     */
    public int update(Section section) {
        int iRow = 0;

        if (section != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("ivs_code", section.getIvs_code() == null ? null : section.getIvs_code().trim());
            v.put("ivs_name", section.getIvs_name() == null ? null : section.getIvs_name().trim());
            v.put("ivs_shortname", section.getIvs_shortname() == null ? null : section.getIvs_shortname().trim());
            v.put("ivs_dp", section.getIvs_dp() == null ? null : section.getIvs_dp().trim());
            v.put("ivs_location", section.getIvs_location() == null ? null : section.getIvs_location().trim());

            iRow = db.update("iv_section",
                    v,
                    "ivs_code = ? and ivs_location = ?",
                    new String[]{section.getIvs_code().trim(), section.getIvs_location().trim()}
            );

        }
        return iRow;
    }

    /**
     * Deletes the row whose key equals the trimmed code and location.
     */
    public void delete(Section section) {
        if (section != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("iv_section", "ivs_code = ? and ivs_location = ?",
                    new String[]{section.getIvs_code().trim(), section.getIvs_location().trim()});
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows whose location is empty or NULL do not satisfy "<> ''" and survive; every other
        // section is removed.
        db.delete("iv_section", "ivs_location <> ?", new String[]{""});
    }

    /**
     * Unlike the getters, exceptions from the count query are not caught and reach the caller.
     */
    public int countSections() {
        int count = 0;
        String getCount = "SELECT count(*) FROM iv_section where ivs_location = ?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(getCount, new String[]{String.valueOf(AppState.global_location)});

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

}
