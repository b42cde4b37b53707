/*
 * Reads and writes order line rows in the or_detail table through the shared database helper.
 * Lookups by order, the per-order count and the price sum are limited to the signed-in user id
 * held in AppState, while update and delete match the user id carried by the passed OrderDetail.
 * OrderDetailMapper fills objects from cursor rows and fills column values from objects. Each read
 * opens its own cursor and closes it in a finally block, and read errors are logged and give an
 * empty, null or zero result instead of an exception.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.local.mapper.OrderDetailMapper;

import java.util.LinkedList;
import java.util.List;

public class OrderDetailDao {
    private static final String TAG = "OrderDetailDao";
    /**
     * These are values for the type argument of getOrderDetails. Any value other than the first
     * two, ORDERDETAIL_ALL included, runs the all-orders query.
     */
    public static final int ORDERDETAIL_SEARCH_BY_NO = 33;
    public static final int ORDERDETAIL_SEARCH_BY_ITEM = 34;
    public static final int ORDERDETAIL_ALL = 341;

    private final AppDatabaseHelper dbHelper;

	public OrderDetailDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
	}

    /**
     * The next line id is one past the largest ord_id in the whole table, across all orders and
     * users. A largest id of 57 gives 58. On an empty table max() yields NULL, which the cursor
     * reads as 0, so the result is 1. A failed query is logged and also gives 1.
     */
    public int newOrderDetailId(int no) {
        Cursor cs = null;
        int newId = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cs = db.query("or_detail", new String[] {"max(ord_id)"}, "", new String[] {} , null, null, null, null);
            if (cs != null && cs.getCount() > 0) {
                cs.moveToFirst();
                newId = cs.getInt(0);
                Log.i("newOrderDetailId", newId + "");
            }
        } catch (Exception e) {
            Log.e("newOrderDetailId()", e.toString());
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return (newId + 1) ;
    }
	
	/**
	 * Matches order number, line id, and the user and location from AppState, and maps only the
	 * first matching row. Returns null when nothing matches or the query throws.
	 */
	public OrderDetail getOrderDetail(Integer orderNo, Integer orderId) {
		OrderDetail orderDetail = null;
		Cursor cs = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sqlGetOrder =  "ord_no = ? and ord_userid = ? and ord_location = ? and ord_id = ?" ;
			cs = db.query("or_detail", OrderDetail.COLUMNS , sqlGetOrder, 
					new String[] { orderNo+"", AppState.global_user_id, AppState.global_location, orderId+"" }, null, null, null, null); // String groupBy, String having, String orderBy
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				orderDetail = new OrderDetail();
				OrderDetailMapper.setCursorToOrderDetail(orderDetail, cs);
			} else {
                Log.i("getOrderDetail", "null");
            }
		} catch (Exception e) {
            Log.e("getOrderDetail()", e.toString());
        } finally {
			if (cs != null) {
				cs.close();
			}
		}
		return orderDetail;
	}
	
	public List<OrderDetail> getOrderDetails(Integer orderNo, String item, int type, int sort) {
		// Any sort value other than 1 or 2 keeps line id order.
		String strSort = "ord_id" ;
		if (sort == 1) {	// item
			strSort = "ord_item" ;
		} else if (sort == 2) {	// description
			strSort = "ord_desc1" ;
		}
		
		List<OrderDetail> orderDetails = new LinkedList<OrderDetail>();
		Cursor cs = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// All three queries keep only the signed-in user's rows. The all-orders branch binds
			// 0, so every order number from zero upward is kept.
			String sqlGetOrder =  "ord_no = ? and ord_userid = ?" ;
			
			if (type == ORDERDETAIL_SEARCH_BY_NO) {
				cs = db.query("or_detail", OrderDetail.COLUMNS , sqlGetOrder, 
						new String[] { Integer.toString(orderNo), AppState.global_user_id }, null, null, strSort, null);
			} else if (type == ORDERDETAIL_SEARCH_BY_ITEM) {
				sqlGetOrder =  "ord_no = ? and ord_userid = ? and ord_item = ?";
				cs = db.query("or_detail", OrderDetail.COLUMNS , sqlGetOrder, 
						new String[] { Integer.toString(orderNo), AppState.global_user_id, item }, null, null, strSort, null);
			} else {    // all
				sqlGetOrder =  "ord_no >= ? and ord_userid = ?";
				cs = db.query("or_detail", OrderDetail.COLUMNS , sqlGetOrder,
						new String[] { "0", AppState.global_user_id}, null, null, strSort, null);
			}

			// Make an object for each row.
			if (cs != null && cs.getCount() > 0) {
				// The getCount() check ensures moveToFirst has landed on a row before the do-while
				// reads it. On no rows or an error the returned list is empty, not null.
				cs.moveToFirst();
				do {
					OrderDetail orderDetail = new OrderDetail();
					OrderDetailMapper.setCursorToOrderDetail(orderDetail, cs);
					orderDetails.add(orderDetail);
				} while (cs.moveToNext());
			}
		} catch (Exception e) {
            Log.e(TAG, "getOrderDetails() "+e.toString());
        } finally {
			if (cs != null) {
				cs.close();
			}
		}
		return orderDetails;
	}
	
	public void addOrderDetail(OrderDetail orderDetail) {
		// A zero order number or line id is treated as unset, so that row is only logged and not
		// inserted.
		if (orderDetail.getOrd_no() != 0 && orderDetail.getOrd_id() != 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();  //  Contains Columns names (the keys), mapped to values (values).
			// The inserted row carries whatever user id the object holds, not the one in AppState.
			OrderDetailMapper.setContentValuesToOrderDetail(values, orderDetail);
			
			db.insert("or_detail", null, values);
		} else {
			Log.i(TAG, "not added orderdetail "+orderDetail.getOrd_no()+"/ "+orderDetail.getOrd_id()+"/ "+orderDetail.getOrd_userid());
		}
	}
	
	public int updateOrderDetail(OrderDetail orderDetail) {
		int updated = 0;
		if (orderDetail != null && orderDetail.getOrd_no() != 0 && orderDetail.getOrd_id() != 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();  //  Contains Columns names (the keys), mapped to values (values).
			OrderDetailMapper.setContentValuesToOrderDetail(values, orderDetail);
			
			// Matches on the object's own user id with surrounding spaces trimmed. The return is
			// the number of rows changed, and it is 0 when the guard fails.
			String sqlUpdOrder =  "ord_no = ? and ord_userid = ? and ord_id = ?" ;
			String[] args = new String[] { orderDetail.getOrd_no()+"", orderDetail.getOrd_userid().trim(), orderDetail.getOrd_id() + "" };
			updated = db.update("or_detail", values, sqlUpdOrder, args);  //String table, ContentValues values, String whereClause, String[] whereArgs
			
			Log.i(TAG, "added orderdetail "+orderDetail.getOrd_no()+"/ "+orderDetail.getOrd_id()+"/ "+orderDetail.getOrd_userid());
		} else if (orderDetail == null) {
			Log.i(TAG, "not updated orderdetail null");
		} else {
			Log.i(TAG, "not updated orderdetail "+orderDetail.getOrd_no()+" "+orderDetail.getOrd_id()+"/ "+orderDetail.getOrd_userid());
		}
		return updated ;
	}
	// Delete order from the order
	public void deleteOrderDetail(OrderDetail orderDetail) {
		if (orderDetail != null && orderDetail.getOrd_no() != 0 && orderDetail.getOrd_id() != 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String table = "or_detail"; String selection = "ord_no = ? and ord_userid = ? and ord_id = ?";
			// Unlike the update, the user id is bound here as stored, without trimming.
			String args[] = {Integer.toString(orderDetail.getOrd_no()), orderDetail.getOrd_userid(), Integer.toString(orderDetail.getOrd_id())};
			db.delete(table, selection, args);
		} else {
			Log.i(TAG, "not deleted orderdetail "+orderDetail);
		}
	}
	
	public void deleteAllOrderDetails(String userid) {
		// deletes the rows of every other user
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "or_detail"; String selection = "ord_userid <> ?";
		String args[] = {userid};
		// Rows whose ord_userid is NULL survive as well, because NULL <> ? is never true in SQL.
		db.delete(table, selection, args);
        Log.i(TAG, "deleted all orderdetails");
	}

	public int countOrderDetails(int orderNo) {
		int count = 0;
		// A zero or negative order number skips the query and returns 0. The int is concatenated
		// into the SQL, while the user id is bound.
		if (orderNo > 0) {
			String countQuery = "SELECT count(*) FROM or_detail where ord_no = "+orderNo+" and ord_userid = ?";
			Cursor cs = null;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				cs = db.rawQuery(countQuery, new String[] { AppState.global_user_id });
				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					count = cs.getInt(0); // get from column 0 (first column) only
				}
			} catch (Exception e) {
                Log.e(TAG, "countOrderDetails() "+e.toString());
            } finally {
				if (cs != null) {
					cs.close();
				}
			}
		}
		return count;
	}

	public int countOrderDetails() {
		String countQuery = "SELECT count(*) FROM or_detail";
		Cursor cs = null;
		int count = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				cs = db.rawQuery(countQuery, null);
				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					count = cs.getInt(0);	// get from column 0 (first column) only
				}
			} catch (Exception e) {
                Log.e(TAG, "countOrderDetails() "+e.toString());
            } finally {
				if (cs != null) {
					cs.close();
				}
			}
		return count;
	}
	
	/**
	 * Totals ord_extendprice over one order's lines for the AppState user. For example, lines of
	 * 12.5 and 7.5 give 20.0. With no matching rows sum() is NULL, read as 0.0.
	 */
	public float sumOrd_extendprice(int orderNo) {
		float sum = 0.0f;
		String countQuery = "SELECT sum(ord_extendprice) FROM or_detail where ord_no = "+orderNo+" and ord_userid = ?";
		Cursor cs = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cs = db.rawQuery(countQuery, new String[] { AppState.global_user_id });
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				sum = cs.getFloat(0);
			}
		} catch (Exception e) {
            Log.e(TAG, "sumOrd_extendprice() "+e.toString());
        } finally {
			if (cs != null) {
				cs.close();
			}
		}
		return sum;
	}

}
