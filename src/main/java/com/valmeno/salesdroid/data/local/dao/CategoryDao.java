/*
 * Reads and writes rows of the iv_category table through a shared AppDatabaseHelper, and most
 * lookups and edits are scoped to a location value. Each method opens its own database handle, and
 * every read closes its cursor in a finally block. List searches consult
 * AppState.global_discontinued; the other queries ignore it. Single-row edits are keyed by code
 * plus location, and sweepCategories prunes every other location.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.mapper.CategoryMapper;

import java.util.LinkedList;
import java.util.List;

public class CategoryDao {
    /**
     * Search modes for getCategories: any value other than 0, 1 or 2 falls through to the list-all
     * branch, not only CATEGORY_SEARCH_ALL. getNextCategory tells apart only the name mode.
     */
    public static final int CATEGORY_SEARCH_BY_CODE = 0;
    public static final int CATEGORY_SEARCH_BY_NAME = 1;
    public static final int CATEGORY_SEARCH_BY_SECTION = 2;
    public static final int CATEGORY_SEARCH_ALL = 9;
    private static final String TAG = "CategoryDao";
    private final AppDatabaseHelper dbHelper;
    public CategoryDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the first row matching both code and location, mapped by CategoryMapper, or null
     * when none matches; the discontinued filter is not applied here.
     */
    public Category getCategory(String categoryId, String global_location) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("iv_category",
                    Category.COLUMNS,
                    "ivc_code = ? and ivc_location = ?",
                    new String[] { categoryId, global_location },
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return CategoryMapper.fromCursor(cursor);
            }
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public List<Category> getCategories(String findWhat, String global_location, int category_search_by) {
        // Unless AppState.global_discontinued is set, this clause keeps only rows whose ivc_dp is
        // the text 'False'; it starts with ' and ' so it can be appended to each WHERE below.
        String VIEW_MODE = "";
        if (!AppState.global_discontinued) {
            VIEW_MODE = " and ivc_dp = 'False' ";
        }

        List<Category> list = new LinkedList<>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (category_search_by == CATEGORY_SEARCH_BY_CODE) {
                cursor = db.query("iv_category", Category.COLUMNS, "ivc_code = ? and ivc_location = ? " + VIEW_MODE, new String[]{findWhat, global_location}, null, null, "ivc_code", null);
            } else if (category_search_by == CATEGORY_SEARCH_BY_NAME) {
                // Prefix match: the argument is joined with '%' inside SQL, so findWhat 'Be'
                // matches 'Beer' and 'Belts' but not 'Amber'; results are sorted by name.
                cursor = db.query("iv_category", Category.COLUMNS, "ivc_name like ? || '%' and ivc_location = ? " + VIEW_MODE, new String[]{findWhat, global_location}, null, null, "ivc_name", null);
            } else if (category_search_by == CATEGORY_SEARCH_BY_SECTION) {
                cursor = db.query("iv_category", Category.COLUMNS, "ivc_section = ? and ivc_location = ? " + VIEW_MODE, new String[]{findWhat, global_location}, null, null, "ivc_code", null);
            } else {
                // All rows for the location, sorted by name; findWhat is ignored.
                cursor = db.query("iv_category", Category.COLUMNS, "ivc_location = ? " + VIEW_MODE, new String[]{global_location}, null, null, "ivc_name", null);
            }

            // Columns are read by position, so indices 0 to 8 must stay in step with the order of
            // Category.COLUMNS.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Category category = new Category();
                    category.setIvc_code(cursor.getString(0));
                    category.setIvc_name(cursor.getString(1));
                    category.setIvc_indexstr(cursor.getString(2));
                    category.setIvc_filename(cursor.getString(3));
                    category.setIvc_dp(cursor.getString(4));
                    category.setIvc_logo(cursor.getString(5));
                    category.setIvc_section(cursor.getString(6));
                    category.setIvc_submenu(cursor.getString(7));
                    category.setIvc_location(cursor.getString(8));

                    list.add(category);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            Log.e("getCategories()", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Counts every row for the location, discontinued or not; returns 0 if the cursor yields no
     * row.
     */
    public int countCategories(String global_location) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM iv_category WHERE ivc_location = ?", new String[] { global_location });
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Deletes every category whose location differs from the given one, leaving only that
     * location's rows.
     */
    public void sweepCategories(String global_location) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("iv_category", "ivc_location <> ?",
                new String[] { global_location });
    }

    /**
     * Finds the neighbour of a key within the location. Direction 1 takes the smallest key
     * strictly greater than cuc_no in ascending order, and any other value takes the largest key
     * strictly smaller in descending order. Keys are names in name mode and codes in every other
     * mode. With codes A1, A2, A3 and cuc_no A2, direction 1 gives A3 and direction 0 gives A1; at
     * either end, or on an error, null is returned.
     */
    public Category getNextCategory(String cuc_no, String global_location, int category_search_by, int category_direction) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Category category = null;
        try {
            if (category_search_by == CATEGORY_SEARCH_BY_NAME) {
                cursor = db.query("iv_category",
                        Category.COLUMNS,
                        category_direction == 1 ?
                                "ivc_name > ? and ivc_location = ?" :
                                "ivc_name < ? and ivc_location = ?",
                        new String[]{cuc_no, global_location},
                        null,
                        null,
                        category_direction == 1 ? "ivc_name" : "ivc_name desc",
                        null);
            } else {
                cursor = db.query("iv_category",
                        Category.COLUMNS,
                        category_direction == 1 ?
                                "ivc_code > ? and ivc_location = ?" :
                                "ivc_code < ? and ivc_location = ?",
                        new String[]{cuc_no, global_location},
                        null,
                        null,
                        category_direction == 1 ? "ivc_code" : "ivc_code desc",
                        null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                category = new Category();
                category.setIvc_code(cursor.getString(0));
                category.setIvc_name(cursor.getString(1));
                category.setIvc_indexstr(cursor.getString(2));
                category.setIvc_filename(cursor.getString(3));
                category.setIvc_dp(cursor.getString(4));
                category.setIvc_logo(cursor.getString(5));
                category.setIvc_section(cursor.getString(6));
                category.setIvc_submenu(cursor.getString(7));
                category.setIvc_location(cursor.getString(8));
            }
            return category;
        } catch (Exception e) {
            Log.e("getNextCategory()", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return category;
    }

    /**
     * Inserts without checking for an existing code and location; the result of db.insert is
     * discarded.
     */
    public void insert(Category category) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = CategoryMapper.toContentValues(category);
        db.insert("iv_category", null, values);
    }

    /**
     * Overwrites the mapped columns of the row matching the entity's code and location, and
     * returns the number of rows changed, 0 when none matches.
     */
    public int update(Category category) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = CategoryMapper.toContentValues(category);
        return db.update("iv_category",
                values,
                "ivc_code = ? and ivc_location = ?",
                new String[]{category.getIvc_code(), category.getIvc_location()});
    }

    /**
     * Removes the row matching the entity's code and location.
     */
    public void delete(Category category) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("iv_category",
                "ivc_code = ? and ivc_location = ?",
                new String[]{category.getIvc_code(), category.getIvc_location()});
    }
}
