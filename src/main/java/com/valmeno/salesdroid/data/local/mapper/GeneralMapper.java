/*
 * Maps a General to and from database rows: fromCursor fills a given General from ten string
 * columns, indices 0 to 9, and toContentValues puts the same ten columns by name.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.utils.StringUtils;

public class GeneralMapper {

    /**
     * The query must return stg_userid through stg_deviceid in this order, with the cursor already
     * on a row.
     */
    public static void fromCursor(General general, Cursor cursor) {
        general.setStg_userid(cursor.getString(0));
        general.setStg_pricelevel(cursor.getString(1));
        general.setStg_warnbalance(cursor.getString(2));
        general.setStg_license(cursor.getString(3));
        general.setStg_licensetype(cursor.getString(4));
        general.setStg_duration(cursor.getString(5));
        general.setStg_imgpath(cursor.getString(6));
        general.setStg_thumbpath(cursor.getString(7));
        general.setStg_expiredate(cursor.getString(8));
        general.setStg_deviceid(cursor.getString(9));
    }

    /**
     * Every field is trimmed before StringUtils.safe is called, so all ten getters must return
     * non-null. Any null throws NullPointerException, and the keys put before it remain, leaving
     * the ContentValues partly filled.
     */
    public static void toContentValues(ContentValues values, General general) {
        values.put("stg_userid", StringUtils.safe(general.getStg_userid().trim()));
        values.put("stg_pricelevel", StringUtils.safe(general.getStg_pricelevel().trim()));
        values.put("stg_warnbalance", StringUtils.safe(general.getStg_warnbalance().trim()));
        values.put("stg_license", StringUtils.safe(general.getStg_license().trim()));
        values.put("stg_licensetype", StringUtils.safe(general.getStg_licensetype().trim()));
        values.put("stg_duration", StringUtils.safe(general.getStg_duration().trim()));
        values.put("stg_imgpath", StringUtils.safe(general.getStg_imgpath().trim()));
        values.put("stg_thumbpath", StringUtils.safe(general.getStg_thumbpath().trim()));
        values.put("stg_expiredate", StringUtils.safe(general.getStg_expiredate().trim()));
        values.put("stg_deviceid", StringUtils.safe(general.getStg_deviceid().trim()));
    }
}
