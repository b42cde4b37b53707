/*
 * Reads and writes item rank rows in the iv_itemrank table, keyed by item code and location,
 * through the shared AppDatabaseHelper. Lookups copy each result row into an ItemRank by column
 * position. Writes build ContentValues from an ItemRank's getters. The bulk delete and the count
 * work on the location held in AppState.global_location. Each call gets its own database handle
 * from the helper and closes any cursor it opened, so the methods need no set calling order.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.ItemRank;

import java.util.LinkedList;
import java.util.List;

public class ItemRankDao {
    private static final String TAG = "ItemRankDao";

    public static final int ITEMRANK_SEARCH_BY_ITEM = 0;

    private final AppDatabaseHelper dbHelper;

    public ItemRankDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the first row matching both item and location, or null when nothing matches or the
     * query throws; the error is only logged. Values are read by position 0 to 4, so
     * ItemRank.COLUMNS must list item, location, amount, qty and rank in that order.
     */
    public ItemRank getItemRank(String iItem, String iLoc) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        ItemRank ir = null;

        try {
            cursor = db.query(
                    "iv_itemrank",
                    ItemRank.COLUMNS,
                    "ivr_item = ? and ivr_location = ?",
                    new String[]{iItem, iLoc}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                ir = new ItemRank();
                ir.setIvr_item(cursor.getString(0));
                ir.setIvr_location(cursor.getString(1));
                ir.setIvr_amount(cursor.getFloat(2));
                ir.setIvr_qty(cursor.getInt(3));
                ir.setIvr_rank(cursor.getInt(4));

            } else {
                Log.i("getItemRank", "null");
            }

        } catch (CursorIndexOutOfBoundsException cioob) {
            Log.e("CursorIndexOutOfBounds", "getItemRank() " + cioob.toString());

        } catch (Exception e) {
            Log.e("getItemRank()", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ir;
    }

    /**
     * Collects every row for the item and location pair into a new list, ordered by ivr_item. With
     * no match or an error the list is empty, never null.
     */
    public List<ItemRank> getItemRanks(String iItem, String iLoc) {
        List<ItemRank> items = new LinkedList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.query(
                    "iv_itemrank",
                    ItemRank.COLUMNS,
                    "ivr_item = ? and ivr_location = ?",
                    new String[]{iItem, iLoc},
                    null, null,
                    "ivr_item",
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                ItemRank ir;
                do {
                    ir = new ItemRank();
                    // Item and location are trimmed here but not in getItemRank. A null value
                    // makes trim throw; the catch below logs it, and the rows already added are
                    // still returned.
                    ir.setIvr_item(cursor.getString(0).trim());
                    ir.setIvr_location(cursor.getString(1).trim());
                    ir.setIvr_amount(cursor.getFloat(2));
                    ir.setIvr_qty(cursor.getInt(3));
                    ir.setIvr_rank(cursor.getInt(4));
                    items.add(ir);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("getItemRanks()", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Inserts one row with item and location trimmed. A null item is only logged, and nothing is
     * written or thrown.
     */
    public void addItemRank(ItemRank item) {
        boolean addOK = (item != null);
        if (addOK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ivr_item", item.getIvr_item().trim());
            values.put("ivr_location", item.getIvr_location().trim());
            values.put("ivr_amount", item.getIvr_amount());
            values.put("ivr_qty", item.getIvr_qty());
            values.put("ivr_rank", item.getIvr_rank());

            db.insert("iv_itemrank", null, values);

        } else {
            Log.i("not added itemrank", String.valueOf(item));
        }
    }

    /**
     * Rewrites all five columns of the row whose trimmed item and location match the entity. It
     * returns the number of rows changed: 0 for a null item or no match, and 1 when one row
     * matches.
     */
    public int updateItemRank(ItemRank item) {
        boolean updateOK = (item != null);
        int i = 0;
        if (updateOK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ivr_item", item.getIvr_item().trim());
            values.put("ivr_location", item.getIvr_location().trim());
            values.put("ivr_amount", item.getIvr_amount());
            values.put("ivr_qty", item.getIvr_qty());
            values.put("ivr_rank", item.getIvr_rank());

            i = db.update("iv_itemrank", values, "ivr_item = ? and ivr_location = ?",
                    new String[]{item.getIvr_item().trim(), item.getIvr_location().trim()});

            Log.i("updated itemrank", i + " " + item.toString());
        }
        return i;
    }

    /**
     * Deletes by item and location exactly as they stand in the entity, without trimming; a null
     * item is only logged.
     */
    public void deleteItemRank(ItemRank item) {
        if (item != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete("iv_itemrank", "ivr_item = ? and ivr_location = ?",
                    new String[]{item.getIvr_item(), item.getIvr_location()});
        } else {
            Log.i("not deleted itemrank", String.valueOf(item));
        }
    }

    /**
     * Clears rank rows for the current AppState.global_location only, so that value must be set
     * before the call; rows of other locations stay.
     */
    public void deleteAllItemRanks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("iv_itemrank", "ivr_item >= ? and ivr_location = ?",
                new String[]{"", AppState.global_location});
    }

    /**
     * Counts rows for AppState.global_location. The count(*) query returns one row even when
     * nothing matches, which gives 0. Errors from rawQuery are not caught here, unlike in the
     * getters.
     */
    public int countItemRanks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count = 0;

        String cnt = "SELECT count(*) FROM iv_itemrank" + " Where ivr_location = ?";
        Cursor cursor = db.rawQuery(cnt, new String[]{String.valueOf(AppState.global_location)});

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }
}
