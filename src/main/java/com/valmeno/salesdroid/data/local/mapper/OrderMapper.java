/*
 * Copies an order between a database row and the entity in both directions. fromCursor reads 22
 * columns by position into an existing Order. toContentValues writes the same fields by column
 * name into a ContentValues the caller supplies, ready for an insert or update. Both methods fill
 * objects the caller owns and return nothing, so the caller must create the Order or ContentValues
 * and position the cursor.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.utils.StringUtils;

public class OrderMapper {
    /**
     * Reads columns 0 to 21 by index, so the cursor's projection must list the order columns in
     * exactly this order; a reordered query would put values into the wrong fields with no error.
     * The cursor must already be positioned on a row.
     */
    public static void fromCursor(Order order, Cursor cs) {
        order.setOrh_no(cs.getInt(0));
        order.setOrh_location(cs.getString(1));
        order.setOrh_userid(cs.getString(2));
        order.setOrh_type(cs.getString(3));
        order.setOrh_custno(cs.getString(4));
        order.setOrh_custname(cs.getString(5));
        order.setOrh_date(cs.getString(6));
        order.setOrh_shipdate(cs.getString(7));
        order.setOrh_shipaddr1(cs.getString(8));
        order.setOrh_shipaddr2(cs.getString(9));
        order.setOrh_shipcity(cs.getString(10));
        order.setOrh_shipstate(cs.getString(11));
        order.setOrh_shipzip(cs.getString(12));
        order.setOrh_totalamount(cs.getFloat(13));
        order.setOrh_comments(cs.getString(14));
        order.setOrh_status(cs.getString(15));
        order.setOrh_rcvlastname(cs.getString(16));
        order.setOrh_rcvfirstname(cs.getString(17));
        // The flag is stored as a number: only 1 gives true, so 0, 2 or any other value gives
        // false.
        order.setOrh_dp(cs.getShort(18) == 1);
        order.setOrh_salescode(cs.getString(19));
        order.setOrh_signature(cs.getString(20));
        order.setOrh_updatedtime(cs.getString(21));
    }

    /**
     * Every string getter must return non-null, because trim is called before StringUtils.safe and
     * a null would throw a NullPointerException here. Keys are column names, so unlike fromCursor
     * the order of these puts does not matter.
     */
    public static void toContentValues(ContentValues cs, Order order) {
        cs.put("orh_no", order.getOrh_no());
        cs.put("orh_location", StringUtils.safe(order.getOrh_location().trim()));
        cs.put("orh_userid", StringUtils.safe(order.getOrh_userid().trim()));
        cs.put("orh_type", StringUtils.safe(order.getOrh_type().trim()));
        cs.put("orh_custno", StringUtils.safe(order.getOrh_custno().trim()));
        cs.put("orh_custname",  StringUtils.safe(order.getOrh_custname().trim()));
        cs.put("orh_date", StringUtils.safe(order.getOrh_date().trim()));
        cs.put("orh_shipdate", StringUtils.safe(order.getOrh_shipdate().trim()));
        cs.put("orh_shipaddr1", StringUtils.safe(order.getOrh_shipaddr1().trim()));
        cs.put("orh_shipaddr2", StringUtils.safe(order.getOrh_shipaddr2().trim()));
        cs.put("orh_shipcity", StringUtils.safe(order.getOrh_shipcity().trim()));
        cs.put("orh_shipstate", StringUtils.safe(order.getOrh_shipstate().trim()));
        cs.put("orh_shipzip", StringUtils.safe(order.getOrh_shipzip().trim()));
        cs.put("orh_totalamount", order.getOrh_totalamount());
        cs.put("orh_comments", StringUtils.safe(order.getOrh_comments().trim()));
        cs.put("orh_status", StringUtils.safe(order.getOrh_status().trim()));
        cs.put("orh_rcvlastname", StringUtils.safe(order.getOrh_rcvlastname().trim()));
        cs.put("orh_rcvfirstname", StringUtils.safe(order.getOrh_rcvfirstname().trim()));
        cs.put("orh_dp", order.isOrh_dp());
        cs.put("orh_salescode", StringUtils.safe(order.getOrh_salescode().trim()));
        cs.put("orh_signature", StringUtils.safe(order.getOrh_signature().trim()));
        cs.put("orh_updatedtime", StringUtils.safe(order.getOrh_updatedtime().trim()));
    }
}
