/*
 * Maps an OrderDetail to and from database rows of 13 columns. setCursorToOrderDetail copies the
 * cursor's current row into the OrderDetail, and setContentValuesToOrderDetail fills the given
 * ContentValues from the OrderDetail.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.utils.StringUtils;

public class OrderDetailMapper {

    /**
     * Reads indices 0 to 12: ord_id, ord_no and ord_qty (at 7) as ints, ord_price and
     * ord_extendprice (at 8 and 9) as floats, and the rest as strings.
     */
    public static void setCursorToOrderDetail(OrderDetail orderDetail, Cursor cursor) {
        orderDetail.setOrd_id(cursor.getInt(0));
        orderDetail.setOrd_no(cursor.getInt(1));
        orderDetail.setOrd_location(cursor.getString(2));
        orderDetail.setOrd_userid(cursor.getString(3));
        orderDetail.setOrd_item(cursor.getString(4));
        orderDetail.setOrd_type(cursor.getString(5));
        orderDetail.setOrd_desc1(cursor.getString(6));
        orderDetail.setOrd_qty(cursor.getInt(7));
        orderDetail.setOrd_price(cursor.getFloat(8));
        orderDetail.setOrd_extendprice(cursor.getFloat(9));
        orderDetail.setOrd_comment(cursor.getString(10));
        orderDetail.setOrd_updatedtime(cursor.getString(11));
        orderDetail.setOrd_status(cursor.getString(12));
    }

    /**
     * Unlike the DbLog mapping, ord_id is put too, so the object's id is written with the row.
     * Every string is trimmed before StringUtils.safe, so a null string field throws
     * NullPointerException partway through, after the earlier keys are already put.
     */
    public static void setContentValuesToOrderDetail(ContentValues values, OrderDetail orderDetail) {
        values.put("ord_id", Integer.valueOf(orderDetail.getOrd_id()));
        values.put("ord_no", Integer.valueOf(orderDetail.getOrd_no()));
        values.put("ord_location", StringUtils.safe(orderDetail.getOrd_location().trim()));
        values.put("ord_userid", StringUtils.safe(orderDetail.getOrd_userid().trim()));
        values.put("ord_item", StringUtils.safe(orderDetail.getOrd_item().trim()));
        values.put("ord_type", StringUtils.safe(orderDetail.getOrd_type().trim()));
        values.put("ord_desc1", StringUtils.safe(orderDetail.getOrd_desc1().trim()));
        values.put("ord_qty", Integer.valueOf(orderDetail.getOrd_qty()));
        values.put("ord_price", Float.valueOf(orderDetail.getOrd_price()));
        // ord_extendprice is copied as stored on the object; nothing here recomputes it from
        // ord_qty and ord_price.
        values.put("ord_extendprice", Float.valueOf(orderDetail.getOrd_extendprice()));
        values.put("ord_comment", StringUtils.safe(orderDetail.getOrd_comment().trim()));
        values.put("ord_updatedtime", StringUtils.safe(orderDetail.getOrd_updatedtime().trim()));
        values.put("ord_status", StringUtils.safe(orderDetail.getOrd_status().trim()));
    }
}
