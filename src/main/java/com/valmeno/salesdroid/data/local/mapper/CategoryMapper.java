/*
 * Converts between a Category and database rows: fromCursor builds a new Category from the
 * cursor's current row by column position, and toContentValues builds the column-name map used to
 * write one.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.utils.StringUtils;

public class CategoryMapper {

    /**
     * Reads columns 0 to 8 by position, so the query must select ivc_code, ivc_name, ivc_indexstr,
     * ivc_filename, ivc_dp, ivc_logo, ivc_section, ivc_submenu, ivc_location in that order, with
     * the cursor already on a row.
     */
    public static Category fromCursor(Cursor cursor){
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
        return category;
    }

    public static ContentValues toContentValues(Category category) {
        ContentValues values = new ContentValues();
        values.put("ivc_code", StringUtils.safe(category.getIvc_code()));
        values.put("ivc_name", StringUtils.safe(category.getIvc_name()));
        values.put("ivc_indexstr", StringUtils.safe(category.getIvc_indexstr()));
        values.put("ivc_filename", StringUtils.safe(category.getIvc_filename()));
        // ivc_dp alone skips StringUtils.safe, so its value, null included, is put exactly as the
        // getter returns it.
        values.put("ivc_dp", category.getIvc_dp());
        values.put("ivc_logo", StringUtils.safe(category.getIvc_logo()));
        values.put("ivc_section", StringUtils.safe(category.getIvc_section()));
        values.put("ivc_submenu", StringUtils.safe(category.getIvc_submenu()));
        values.put("ivc_location", StringUtils.safe(category.getIvc_location()));
        return values;
    }
}
