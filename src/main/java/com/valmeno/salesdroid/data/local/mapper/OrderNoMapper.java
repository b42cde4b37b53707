/*
 * Maps the per-user order-number record, a user id and the last used number, between a cursor row
 * and ContentValues.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.valmeno.salesdroid.data.local.entity.OrderNo;

public class OrderNoMapper {
    private static final String TAG = "OrderNoMapper";

    public static void setCursorToOrderNo(OrderNo orn, Cursor cs) {
        orn.setOrn_userid(cs.getString(0));
        orn.setOrn_last_no(cs.getInt(1));
    }

    public static void setContentValuesToOrderNo(ContentValues cvs, OrderNo orn) {
        Log.i(TAG, "setContentValuesToOrderNo: " + (orn.getOrn_userid() == null ? "is null" : orn.getOrn_userid().trim()));

        // A null user id is stored as null rather than throwing, and other ids are trimmed, so '
        // u1 ' is saved as 'u1'.
        cvs.put("orn_userid", orn.getOrn_userid() == null ? null : orn.getOrn_userid().trim());
        cvs.put("orn_last_no", orn.getOrn_last_no());
    }
}
