/*
 * Keeps one counter row per user in or_number, holding the last order number issued to that user.
 * newOrderNo reads that row through getOrderNo. It then either writes the next number back through
 * updateOrderNo or creates the row through addOrderNo. OrderNoMapper converts between rows and
 * OrderNo objects. getOrderNoFromOrNumber only reads the counter of the AppState user.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.OrderNo;
import com.valmeno.salesdroid.data.local.mapper.OrderNoMapper;

public class OrderNoDao {
	private static final String TAG = "OrderNoDao";

    private final AppDatabaseHelper dbHelper;

    public OrderNoDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Maps the first row for the given user, or returns null when there is none or the query
     * throws.
     */
    public OrderNo getOrderNo(String orn_userid) {
		OrderNo orderno = null;
		Log.i(TAG, "getOrderNo() ");
        Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sqlGetOrder =  "orn_userid = ?" ;
			cursor = db.query("or_number", OrderNo.COLUMNS , sqlGetOrder,
					new String[] { orn_userid }, null, null, null, null); // String groupBy, String having, String orderBy
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				orderno = new OrderNo();
				OrderNoMapper.setCursorToOrderNo(orderno, cursor);
			} else {
                Log.i(TAG, "getOrderNo() cursor is null");
            }
		} catch (Exception e) {
            Log.e(TAG, "getOrderNo() Exception "+e);
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return orderno;
	}
	
	public int newOrderNo(String orn_userid) {
        Log.i(TAG, "newOrderNo() ");
        OrderNo orno = getOrderNo(orn_userid);
        int last_orn = 0 ;     // first time
        // A row with an empty user id counts as missing, so a fresh row is added. An existing
        // counter of 104 becomes 105, is written back and is returned.
        if (orno != null && orno.getOrn_userid().equals("") == false) {	// existing orderno record
            Log.i(TAG, "newOrderNo() orderNo.getOrn_last_no(): "+orno.getOrn_last_no());
            last_orn = (orno.getOrn_last_no()+1) ;
            OrderNo newNo = new OrderNo(orn_userid, last_orn) ;
            updateOrderNo(newNo) ;
            Log.i(TAG, "newOrderNo() orderno updated as: "+last_orn);
		} else {	// no existing orderno record
            Log.i(TAG, "newOrderNo() orderno is null");
            // A user's first number is 100, stored as the last number so the next call returns
            // 101.
            last_orn = 100 ;
            OrderNo newNo = new OrderNo(orn_userid, last_orn) ;
            addOrderNo(newNo) ;
            Log.i(TAG, "newOrderNo() orderno added as: "+last_orn);
        }
        return last_orn ;
	}
	
	public void addOrderNo(OrderNo orderNo) {
		Log.i(TAG, "addOrderNo() ");
		// A null argument does nothing, and insert errors are logged, not thrown.
		if (orderNo != null) {
			Log.i(TAG, "addOrderNo() param: "+orderNo.toString());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();  //  Contains Columns names (the keys), mapped to values (values).
				OrderNoMapper.setContentValuesToOrderNo(values, orderNo);
				
				db.insert("or_number", null, values);
			} catch (Exception e) {
                Log.e(TAG, "addOrderNo() "+e);
            }
		}
	}
	
	public int updateOrderNo(OrderNo orderNo) {
		Log.i(TAG, "updateOrderNo() ");
		int updated = 0;
		if (orderNo != null) {
			Log.i(TAG, "updateOrderNo() orderNo.getOrn_last_no(): "+orderNo.getOrn_last_no());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();  //  Contains Columns names (the keys), mapped to values (values).
				OrderNoMapper.setContentValuesToOrderNo(values, orderNo);
				
		    	String sqlUpdOrder =  "orn_userid = ?" ;
				String[] args = new String[] { orderNo.getOrn_userid() };
				// Returns the number of rows changed. It is 0 when the argument is null, no row
				// has this user id, or the update throws.
				updated = db.update("or_number", values, sqlUpdOrder, args);  //String table, ContentValues values, String whereClause, String[] whereArgs
				Log.i(TAG, "updateOrderNo() success");
			} catch (Exception e) {
                Log.e(TAG, "updateOrderNo() Exception: "+e.toString());
            }
		} else {
            Log.i(TAG, "updateOrderNo() orderno is null, so not updated");
        }
		return updated ;
	}
	
	public int countOrderNos() {
		Log.i(TAG, "countOrderNos() ");
		int cnt = 0;
		String countQuery = "SELECT count(*) FROM or_number";
        Cursor cursor = null;

		// There is no catch, so a database error here reaches the caller.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(countQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cnt = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cnt;
	}

    /**
     * With no counter row, max() is NULL, which is read as 0, so 0 is returned.
     */
    public int getOrderNoFromOrNumber() {
        Log.i(TAG, "getOrderNoFromOrNumber() ");
        int orn_last_number = 0;
        String countQuery = "SELECT max(orn_last_no) FROM or_number where orn_userid = ?" ;
        Cursor cs = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cs = db.rawQuery(countQuery, new String[] {AppState.global_user_id});
            if (cs != null && cs.getCount() > 0) {
                cs.moveToFirst();
                orn_last_number = cs.getInt(0);
                Log.i(TAG, "getOrderNoFromOrNumber() max(orn_last_no): "+orn_last_number+", userid: "+ AppState.global_user_id);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }

        return orn_last_number;
    }

}
