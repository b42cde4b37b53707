/*
 * Reads and writes the iv_items SQLite table through an AppDatabaseHelper, turning rows into Item
 * objects with ItemMapper and Items back into ContentValues for writes. Most queries are scoped to
 * one location, and many hide discontinued rows (iv_dp = 'True') unless
 * AppState.global_discontinued is set. Static helpers validate barcode check digits and build a
 * short marker string for an item. Two methods resolve an item's image from its code through
 * MediaHelper and the content resolver. Cursors are closed in finally blocks; getItem, getNextItem
 * and getItems log exceptions and return null or an empty list, while the other queries let
 * exceptions propagate.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.mapper.ItemMapper;
import com.valmeno.salesdroid.data.remote.MediaHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Data Access Object for Item entity.
 */
public class ItemDao {

    /**
     * Log tag for the static helpers and image lookups; several query methods log under their own
     * literal tags instead.
     */
    private static final String TAG = "ItemDao";
    /**
     * Shared helper that every method uses to open the database on each call; no connection is
     * cached here.
     */
    private final AppDatabaseHelper dbHelper;

    public ItemDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Looks up a single row by item code and location, mapping the first row or returning null
     * when nothing matches or the query throws.
     */
    public Item getItem(String itemId, String location) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Item item = null;
        Cursor cursor = null;
        try {
            cursor = db.query("iv_items", Item.COLUMNS, "iv_item = ? and iv_location = ?",
                    new String[] { itemId, location }, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = new Item();
                ItemMapper.fromCursor(item, cursor);
            }
        } catch (Exception e) {
            Log.e("getItem()", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Steps to the neighbouring item in one location: nextItem == 1 orders by iv_desc1, any other
     * value by iv_item; nextDesc == 1 moves forward (greater than, ascending), any other value
     * moves backward (less than, descending).
     */
    public Item getNextItem(String nextId, String location, int nextItem, int nextDesc) {
        String where;
        // The same discontinued filter recurs in several queries: it is appended only when
        // discontinued items are not being shown.
        if (!AppState.global_discontinued)
            where = " and iv_dp <> 'True' ";
        else
            where = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Item item = null;
        Cursor cursor = null;
        try {
            if (nextItem == 1) { // Description
                cursor = db.query("iv_items", Item.COLUMNS,
                        nextDesc == 1 ? "iv_desc1 > ? and iv_location = ?" + where
                                : "iv_desc1 < ? and iv_location = ?" + where,
                        new String[] { nextId, location },
                        null, null, nextDesc == 1 ? "iv_desc1" : "iv_desc1 desc", null);
            } else { // Item Code
                cursor = db.query("iv_items", Item.COLUMNS,
                        nextDesc == 1 ? "iv_item > ? and iv_location = ?" + where
                                : "iv_item < ? and iv_location = ?" + where,
                        new String[] { nextId, location },
                        null, null, nextDesc == 1 ? "iv_item" : "iv_item desc", null);
            }
            // Only the first row of the sorted result is used, which is the closest key after or
            // before nextId; for example, codes A, B, C with nextId B yield C going forward and A
            // going backward.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = new Item();
                ItemMapper.fromCursor(item, cursor);
            }
        } catch (IllegalStateException e) {
            Log.e("getNextItem()", e.toString());
        } catch (Exception e) {
            Log.e("getNextItem()", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    /**
     * Search modes passed as nextItem to getItems; BY_CODE and any unlisted value take the final
     * else branch.
     */
    public static final int ITEM_SEARCH_BY_CODE = 0;
    public static final int ITEM_SEARCH_BY_DESC = 1;
    public static final int ITEM_SEARCH_BY_CAT = 2;
    public static final int ITEM_SEARCH_BY_NEW = 3;
    public static final int ITEM_SEARCH_BY_BIN = 4;
    public static final int ITEM_SEARCH_BY_DESC2 = 5;

    // Helper method to check if string is valid UPC
    public static boolean isUpc(String code) {
        // Input must be all digits, with an optional leading minus sign and decimal part; anything
        // else returns false before the length check.
        boolean isNumeric = code.matches("-?\\d+(\\.\\d+)?");
        if (!isNumeric)
            return false;

        // STRICT CHECK: Must be 12 or 13 digits AND pass Checksum
        if (code.length() == 12 || code.length() == 13) {
            int sum = 0;
            // The loop stops one short of the end so the last digit, the check digit, is excluded
            // from the weighted sum.
            for (int i = 0; i < code.length() - 1; i++) {
                if (code.length() == 12) {
                    int number = Integer.valueOf(code.substring(i, i + 1));
                    // Weights: Odd positions * 3, Even * 1
                    if (i % 2 == 0)
                        sum += (number * 3);
                    else
                        sum += number;
                } else if (code.length() == 13) {
                    // For 13 digits the weighting is reversed: odd indexes get weight 3 and even
                    // indexes get weight 1.
                    int number = Integer.valueOf(code.substring(i, i + 1));
                    // EAN-13 weights: odd indexes * 3, even indexes * 1
                    if (i % 2 != 0)
                        sum += (number * 3);
                    else
                        sum += number;
                }
            }
            Log.i(TAG, "sum " + sum);
            // Rounds the sum up to the next multiple of ten; the gap must equal the check digit.
            // For 036000291452: even-index digits 0+6+0+2+1+5=14, times 3 is 42, plus odd-index
            // digits 3+0+0+9+4=16 gives 58. Rounded up that is 60, and 60-58=2 matches the final
            // 2.
            int ceiled = (int) (Math.ceil((float) sum / 10.0) * 10);
            Log.i(TAG, "ceiled " + ceiled);
            Log.i(TAG, "checkDig " + Integer.valueOf(code.substring(code.length() - 1, code.length())));
            if ((ceiled - sum) == Integer.valueOf(code.substring(code.length() - 1, code.length())))
                return true;
        }
        return false;
    }

    /**
     * Runs one of several searches chosen by nextItem and returns the matches in the given ORDER
     * BY. An empty itemId returns null unless searching by bin. No matches, or a caught exception,
     * give an empty list.
     */
    public List<Item> getItems(String itemId, String location, int nextItem, String order) {
        String where = "";
        if (nextItem != ITEM_SEARCH_BY_BIN && itemId.equals(""))
            return null;
        Log.i("ItemDao", "getItems: " + itemId + " option:" + nextItem);
        if (!AppState.global_discontinued)
            where = " and iv_dp <> 'True' ";

        List<Item> myList = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (nextItem == ITEM_SEARCH_BY_DESC) {
                Log.i("ItemDao", "getItems: " + itemId + " option:1");
                // Matches itemId exactly against six code columns, or as a substring of iv_desc1;
                // the same value is bound to all seven placeholders.
                cursor = db.query("iv_items", Item.COLUMNS,
                        "(iv_item = ? or iv_upc = ? or iv_user1 = ? or iv_user2 = ? or iv_boxupc = ? or iv_venditem = ? or iv_desc1 like '%' || ? || '%' ) and iv_location = ? "
                                + where,
                        new String[] { itemId, itemId, itemId, itemId, itemId, itemId, itemId, location }, null, null,
                        order, null);
            } else if (nextItem == ITEM_SEARCH_BY_DESC2) {
                String upc = itemId;
                if (itemId.matches("-?\\d+(\\.\\d+)?")) {
                    // Reduce numeric codes to the 10 digits before the check digit
                    if (isUpc(itemId)) {
                        Log.i("ItemDao", "getItems: " + itemId + " isUpc:true");
                        // A valid UPC keeps the 10 digits before its check digit: 036000291452
                        // becomes 3600029145, and a 13-digit code also drops its leading two
                        // digits.
                        upc = itemId.substring(itemId.length() - 11, itemId.length() - 1);
                    } else {
                        Log.i("ItemDao", "getItems: " + itemId + " isUpc:false");
                        // Non-UPC numeric input is also cut to 10 digits: 11 digits drop the first
                        // digit, and longer input keeps the 10 before the last digit. Shorter
                        // input stays unchanged.
                        if (itemId.length() == 11)
                            upc = itemId.substring(1, 11);
                        else if (itemId.length() >= 11)
                            upc = itemId.substring(itemId.length() - 11, itemId.length() - 1);
                    }
                }
                // The reduced upc value is compared with iv_upc and iv_boxupc, while the raw
                // itemId is compared with the other columns; iv_venditem is not searched in this
                // mode.
                cursor = db.query("iv_items", Item.COLUMNS,
                        "(iv_item = ? or  iv_upc = ?  or iv_user1 = ? or iv_user2 = ? or iv_boxupc = ? or  iv_desc1 like '%' || ? || '%' ) and iv_location = ?"
                                + where,
                        new String[] { itemId, upc, itemId, itemId, upc, itemId, location }, null, null, order, null);
            } else if (nextItem == ITEM_SEARCH_BY_CAT) {
                if (itemId != null)
                    cursor = db.query("iv_items", Item.COLUMNS,
                            "iv_category = ? and iv_location = ?" + where,
                            new String[] { itemId, location }, null, null, order, null);
                else
                    cursor = null;
            } else if (nextItem == ITEM_SEARCH_BY_NEW) {
                // Lists items with status '9' for the location, ignoring itemId and the
                // discontinued filter.
                cursor = db.query("iv_items", Item.COLUMNS, "iv_status = '9' and iv_location = ?",
                        new String[] { location }, null, null, order, null);
            } else if (nextItem == ITEM_SEARCH_BY_BIN) {
                cursor = db.query("iv_items", Item.COLUMNS,
                        "iv_bin = ? and iv_location = ?" + where,
                        new String[] { itemId, location }, null, null, order, null);
            } else {
                // Default code search: itemId must equal the item code, UPC, box UPC or vendor
                // item exactly.
                cursor = db.query("iv_items", Item.COLUMNS,
                        "(iv_item = ? or iv_upc = ? or iv_boxupc = ? or iv_venditem = ?) and iv_location = ?"
                                + where,
                        new String[] { itemId, itemId, itemId, itemId, location }, null, null, order, null);
            }

            // The getCount check keeps the do-while from mapping a row when the cursor is empty.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Item item = new Item();
                    ItemMapper.fromCursor(item, cursor);
                    myList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException e) {
            Log.e("ItemDao", "getItems() " + itemId + " " + e.toString());
        } catch (Exception e) {
            Log.e("ItemDao", "getItems() " + itemId + " " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return myList;
    }

    /**
     * Returns every row from every location with no discontinued filter; an exception is not
     * caught here.
     */
    public List<Item> getAllItems() {
        List<Item> myList = new LinkedList<>();
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            cursor = db.rawQuery("SELECT * FROM iv_items", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Item item = new Item();
                    ItemMapper.fromCursor(item, cursor);
                    myList.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return myList;
    }

    /**
     * Selects new items by iv_user4 = 'New', unlike the status '9' test used by getItems and
     * _itemAds.
     */
    public List<Item> getNewItems() {
        List<Item> myList = new LinkedList<>();
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            cursor = db.rawQuery("SELECT * FROM iv_items where iv_user4 = 'New'", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Item item = new Item();
                    ItemMapper.fromCursor(item, cursor);
                    myList.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return myList;
    }

    /**
     * Collects the first column of every row in the table, across all locations.
     */
    public List<String> getAllItemCodeList() {
        List<String> myList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            cursor = db.rawQuery("SELECT * FROM iv_items", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    myList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return myList;
    }

    public ArrayList<String> getBins(String nameBegin, int limit) {
        String sql;
        String where = "";

        if (!AppState.global_discontinued)
            where = " and iv_dp <> 'True' ";

        // Lists distinct bins sorted at or after nameBegin, up to limit, across all locations. For
        // bins A1, B2 and C3 with nameBegin "B" and limit 2, the result is B2 and C3. The count
        // column is selected but not read.
        sql = "SELECT iv_bin, count(iv_item) FROM iv_items WHERE " +
                "iv_bin" + " >= ?" +
                where +
                " GROUP BY iv_bin ORDER BY 1 limit " + limit;

        ArrayList<String> myList = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] { String.valueOf(nameBegin) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    myList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return myList;
    }

    /**
     * A null item is ignored; the row id returned by SQLiteDatabase.insert is not passed back to
     * the caller.
     */
    public void insert(Item item) {
        if (item != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            ItemMapper.toContentValues(values, item);
            db.insert("iv_items", null, values);
        }
    }

    /**
     * Rewrites the row matching the item's trimmed code and location, and returns the number of
     * rows changed (0 for a null item).
     */
    public int update(Item item) {
        if (item == null)
            return 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        ItemMapper.toContentValues(values, item);

        return db.update("iv_items", values, "iv_item = ? and iv_location = ?",
                new String[] { item.getIv_item().trim(), item.getIv_location().trim() });
    }

    /**
     * Binds the code and location as stored on the item, without the trimming that update applies.
     */
    public void delete(Item item) {
        if (item != null) {
            dbHelper.getWritableDatabase().delete("iv_items", "iv_item = ? and iv_location = ?",
                    new String[] { item.getIv_item(), item.getIv_location() });
        }
    }

    /**
     * Keeps only rows for currentLocation; rows whose iv_location is NULL are not removed, because
     * SQL's <> yields NULL for them.
     */
    public void sweepItems(String currentLocation) {
        dbHelper.getWritableDatabase().delete("iv_items", "iv_location <> ?",
                new String[] { currentLocation });
    }

    public void deleteAll() {
        // Uses the same not-equal filter as sweepItems with an empty-string argument, so rows with
        // a NULL location also remain.
        dbHelper.getWritableDatabase().delete("iv_items", "iv_location <> ?", new String[] { "" });
    }

    /**
     * Counts rows for AppState.global_location rather than a parameter; returns 0 when the cursor
     * has no row.
     */
    public int countItems() {
        String sql;
        sql = "SELECT count(*) FROM iv_items " +
                "where iv_location = ?";
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] { String.valueOf(AppState.global_location) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Builds a marker string from status, special price, new flag, discontinued flag and quantity.
     * For example, status "9", price code Price4 with price5 10.0 and price4 8.0, iv_dp "True" and
     * qty 3 give "★ ✔ New ☠ 3". An item with none of these flags gives just its quantity, and a
     * null item gives "".
     */
    public static String _itemAds(Item item) {
        String ads = "";
        if (item != null) {

            // A null or empty status counts as 0, so no star is shown.
            int status = (item.getIv_status() != null) && !item.getIv_status().equals("")
                    ? Integer.valueOf(item.getIv_status()).intValue()
                    : 0;

            // Show star if 1 or higher
            if (status > 0) {
                ads = "★";
            }

            // Check if item have Special Pricing
            double priceSpecial = 0;
            // A special price exists when price5 exceeds the active Price4 or Price7 value; for
            // Price5 and any other price code no check mark is added.
            if (!AppState.global_price_code.equals("Price5")) {
                if (AppState.global_price_code.equals("Price4"))
                    priceSpecial = item.getIv_price5() - item.getIv_price4();
                else if (AppState.global_price_code.equals("Price7"))
                    priceSpecial = item.getIv_price5() - item.getIv_price7();

                if (priceSpecial > 0)
                    ads = ads + " ✔";
            }

            // Check for new Items
            if (item.getIv_status() != null && item.getIv_status().equals("9"))
                ads = ads + " New";

            // Check if item is descontinied
            if (item.getIv_dp() != null && item.getIv_dp().equals("True"))
                ads = ads + " ☠";

            // Append QTY at the end
            int iv_qty = item.getIv_qty();
            item.getIv_minqty();
            // Trimming removes the leading space left when the star is absent.
            ads = (ads + " " + iv_qty).trim();
        }
        return ads;
    }

    /**
     * Returns the content Uri of the item's image, or null when the item or its code is null or
     * MediaHelper finds no matching image.
     */
    public Uri getItemImageUri(Context context, Item item) {
        if (item == null || item.getIv_item() == null) {
            Log.i(TAG, "item or iv_item is null");
            return null;
        }

        // The image file is expected to be named after the untrimmed item code plus ".jpg".
        String imageName = item.getIv_item() + ".jpg";
        Log.i(TAG, "Looking for image: " + imageName);

        Uri uri = MediaHelper.findUri(context, imageName, MediaHelper.MediaType.IMAGE);
        if (uri == null) {
            Log.i(TAG, "Image not found: " + imageName);
        }
        return uri;
    }

    /**
     * Returns the file path of the item's image ("<iv_item>.jpg" in the MediaStore picture folder),
     * or "" when the item has no image or the path cannot be read.
     */
    public String getItemImageFilePath(Context context, Item item) {
        Uri uri = getItemImageUri(context, item);
        if (uri == null) {
            return "";
        }
        String path = "";
        // Try-with-resources closes the cursor; the DATA column holds the file path, and a missing
        // row, a null value or an exception leaves the result as "".
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getItemImageFilePath() " + e.toString());
        }
        return path;
    }
}
