/*
 * Copies a Cust to and from database rows. fromCursor fills a caller-supplied Cust from the
 * cursor's current row by column position. toContentValues adds one entry per column to a
 * caller-supplied ContentValues, so the caller owns both objects and can reuse them. The positions
 * read and the keys written follow the same column order, from cuc_no to cuc_dp.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.utils.StringUtils;

public class CustMapper {

    /**
     * Reads 26 columns, indices 0 to 25; the query's select list must match this order exactly,
     * since a shifted column would land in the wrong setter.
     */
    public static void fromCursor(Cust cust, Cursor cursor) {
        cust.setCuc_no(cursor.getString(0));
        cust.setCuc_location(cursor.getString(1));
        cust.setCuc_name(cursor.getString(2));
        cust.setCuc_addr1(cursor.getString(3));
        cust.setCuc_addr2(cursor.getString(4));
        cust.setCuc_city(cursor.getString(5));
        cust.setCuc_state(cursor.getString(6));
        cust.setCuc_zip(cursor.getString(7));
        cust.setCuc_phone(cursor.getString(8));
        cust.setCuc_fax(cursor.getString(9));
        cust.setCuc_contact(cursor.getString(10));
        cust.setCuc_salesman(cursor.getString(11));
        cust.setCuc_balance(cursor.getFloat(12));
        cust.setCuc_monthsales(cursor.getFloat(13));
        cust.setCuc_yearsales(cursor.getFloat(14));
        cust.setCuc_creditlimit(cursor.getFloat(15));
        cust.setCuc_pricecode(cursor.getString(16));
        cust.setCuc_opendate(cursor.getString(17));
        cust.setCuc_lastdate(cursor.getString(18));
        cust.setCuc_comments(cursor.getString(19));
        // The history flag comes back as a number: only 1 gives true, while 0 or any other value
        // gives false.
        cust.setCuc_historyupd(cursor.getShort(20) == 1 ? true : false);
        cust.setCuc_email(cursor.getString(21));
        cust.setCud_docname1(cursor.getString(22));
        cust.setCud_docname2(cursor.getString(23));
        cust.setCud_docname3(cursor.getString(24));
        cust.setCuc_dp(cursor.getString(25));
    }

    /**
     * StringUtils.safe trims each string and turns null into "", so null getters are handled. The
     * four money fields go in as Float, matching the getFloat reads.
     */
    public static void toContentValues(ContentValues values, Cust cust) {
        values.put("cuc_no", StringUtils.safe(cust.getCuc_no()));
        values.put("cuc_location", StringUtils.safe(cust.getCuc_location()));
        values.put("cuc_name", StringUtils.safe(cust.getCuc_name()));
        values.put("cuc_addr1", StringUtils.safe(cust.getCuc_addr1()));
        values.put("cuc_addr2", StringUtils.safe(cust.getCuc_addr2()));
        values.put("cuc_city", StringUtils.safe(cust.getCuc_city()));
        values.put("cuc_state", StringUtils.safe(cust.getCuc_state()));
        values.put("cuc_zip", StringUtils.safe(cust.getCuc_zip()));
        values.put("cuc_phone", StringUtils.safe(cust.getCuc_phone()));
        values.put("cuc_fax", StringUtils.safe(cust.getCuc_fax()));
        values.put("cuc_contact", StringUtils.safe(cust.getCuc_contact()));
        values.put("cuc_salesman", StringUtils.safe(cust.getCuc_salesman()));
        values.put("cuc_balance", Float.valueOf(cust.getCuc_balance()));
        values.put("cuc_monthsales", Float.valueOf(cust.getCuc_monthsales()));
        values.put("cuc_yearsales", Float.valueOf(cust.getCuc_yearsales()));
        values.put("cuc_creditlimit", Float.valueOf(cust.getCuc_creditlimit()));
        values.put("cuc_pricecode", StringUtils.safe(cust.getCuc_pricecode()));
        values.put("cuc_opendate", StringUtils.safe(cust.getCuc_opendate()));
        values.put("cuc_lastdate", StringUtils.safe(cust.getCuc_lastdate()));
        values.put("cuc_comments", StringUtils.safe(cust.getCuc_comments()));
        // A Boolean in ContentValues is bound by SQLite as 1 or 0, which is the form the
        // getShort(20) == 1 check in fromCursor reads back.
        values.put("cuc_historyupd", Boolean.valueOf(cust.isCuc_historyupd()));
        values.put("cuc_email", StringUtils.safe(cust.getCuc_email()));
        values.put("cud_docname1", StringUtils.safe(cust.getCud_docname1()));
        values.put("cud_docname2", StringUtils.safe(cust.getCud_docname2()));
        values.put("cud_docname3", StringUtils.safe(cust.getCud_docname3()));
        // cuc_dp is not passed through StringUtils.safe: trim runs only on a non-null value, and a
        // null is put as null.
        values.put("cuc_dp", cust.getCuc_dp() == null ? null : cust.getCuc_dp().trim());
    }
}
