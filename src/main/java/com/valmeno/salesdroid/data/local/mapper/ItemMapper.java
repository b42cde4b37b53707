/*
 * Maps an Item to and from database rows of 37 columns. fromCursor fills a caller-supplied Item
 * from the cursor's current row by index, and toContentValues puts the same columns by name into a
 * caller-supplied ContentValues. Quantities travel as integers; the ten price levels, list price
 * and cost travel as floats; everything else travels as strings.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.utils.StringUtils;

public class ItemMapper {

    /**
     * Indices 0 to 36 must line up with the query's select list. Adding or moving a column means
     * shifting every later index here, in step with the key order in toContentValues.
     */
    public static void fromCursor(Item item, Cursor cursor){
        item.setIv_item(cursor.getString(0));
        item.setIv_desc1(cursor.getString(1));
        item.setIv_desc2(cursor.getString(2));
        item.setIv_img(cursor.getString(3));
        item.setIv_category(cursor.getString(4));
        // Columns 5 to 7 are the three integer counts: iv_qty, iv_pkgqty and iv_minqty.
        item.setIv_qty(cursor.getInt(5));
        item.setIv_pkgqty(cursor.getInt(6));
        item.setIv_minqty(cursor.getInt(7));
        // Columns 8 to 17 hold iv_price1 to iv_price10 in order, so iv_priceN is at index N + 7;
        // for example iv_price4 is at 11.
        item.setIv_price1(cursor.getFloat(8));
        item.setIv_price2(cursor.getFloat(9));
        item.setIv_price3(cursor.getFloat(10));
        item.setIv_price4(cursor.getFloat(11));
        item.setIv_price5(cursor.getFloat(12));
        item.setIv_price6(cursor.getFloat(13));
        item.setIv_price7(cursor.getFloat(14));
        item.setIv_price8(cursor.getFloat(15));
        item.setIv_price9(cursor.getFloat(16));
        item.setIv_price10(cursor.getFloat(17));
        item.setIv_upc(cursor.getString(18));
        item.setIv_boxupc(cursor.getString(19));
        item.setIv_mfccode(cursor.getString(20));
        item.setIv_brandcode(cursor.getString(21));
        item.setIv_bin(cursor.getString(22));
        // iv_listprice at 23 and iv_cost at 27 are the other two float columns, separated by the
        // string columns iv_dp, iv_status and iv_opendate.
        item.setIv_listprice(cursor.getFloat(23));
        item.setIv_dp(cursor.getString(24));
        item.setIv_status(cursor.getString(25));
        item.setIv_opendate(cursor.getString(26));
        item.setIv_cost(cursor.getFloat(27));
        item.setIv_location(cursor.getString(28));
        item.setIv_subcategory(cursor.getString(29));
        item.setIv_venditem(cursor.getString(30));
        item.setIv_displayorder(cursor.getString(31));
        item.setIv_user1(cursor.getString(32));
        item.setIv_user2(cursor.getString(33));
        item.setIv_user3(cursor.getString(34));
        item.setIv_user4(cursor.getString(35));
        item.setIv_user5(cursor.getString(36));
    }

    /**
     * Numbers are boxed with Integer.valueOf or Float.valueOf, matching the getInt and getFloat
     * reads, so a round trip keeps each column's type.
     */
    public static void toContentValues(ContentValues values, Item item) {
        values.put("iv_item", StringUtils.safe(item.getIv_item()));
        values.put("iv_desc1", StringUtils.safe(item.getIv_desc1()));
        values.put("iv_desc2", StringUtils.safe(item.getIv_desc2()));
        values.put("iv_img", StringUtils.safe(item.getIv_img()));
        values.put("iv_category", StringUtils.safe(item.getIv_category()));
        values.put("iv_qty", Integer.valueOf(item.getIv_qty()));
        values.put("iv_pkgqty", Integer.valueOf(item.getIv_pkgqty()));
        values.put("iv_minqty", Integer.valueOf(item.getIv_minqty()));
        values.put("iv_price1", Float.valueOf(item.getIv_price1()));
        values.put("iv_price2", Float.valueOf(item.getIv_price2()));
        values.put("iv_price3", Float.valueOf(item.getIv_price3()));
        values.put("iv_price4", Float.valueOf(item.getIv_price4()));
        values.put("iv_price5", Float.valueOf(item.getIv_price5()));
        values.put("iv_price6", Float.valueOf(item.getIv_price6()));
        values.put("iv_price7", Float.valueOf(item.getIv_price7()));
        values.put("iv_price8", Float.valueOf(item.getIv_price8()));
        values.put("iv_price9", Float.valueOf(item.getIv_price9()));
        values.put("iv_price10", Float.valueOf(item.getIv_price10()));
        values.put("iv_upc", StringUtils.safe(item.getIv_upc()));
        values.put("iv_boxupc", StringUtils.safe(item.getIv_boxupc()));
        values.put("iv_mfccode", StringUtils.safe(item.getIv_mfccode()));
        values.put("iv_brandcode", StringUtils.safe(item.getIv_brandcode()));
        values.put("iv_bin", StringUtils.safe(item.getIv_bin()));
        values.put("iv_listprice", Float.valueOf(item.getIv_listprice()));
        // iv_dp is the only string field put without StringUtils.safe, so whatever the getter
        // returns, null included, is stored unchanged.
        values.put("iv_dp", item.getIv_dp());
        values.put("iv_status", StringUtils.safe(item.getIv_status()));
        values.put("iv_opendate", StringUtils.safe(item.getIv_opendate()));
        values.put("iv_cost", Float.valueOf(item.getIv_cost()));
        values.put("iv_location", StringUtils.safe(item.getIv_location()));
        values.put("iv_subcategory", StringUtils.safe(item.getIv_subcategory()));
        values.put("iv_venditem", StringUtils.safe(item.getIv_venditem()));
        values.put("iv_displayorder", StringUtils.safe(item.getIv_displayorder()));
        values.put("iv_user1", StringUtils.safe(item.getIv_user1()));
        values.put("iv_user2", StringUtils.safe(item.getIv_user2()));
        values.put("iv_user3", StringUtils.safe(item.getIv_user3()));
        values.put("iv_user4", StringUtils.safe(item.getIv_user4()));
        values.put("iv_user5", StringUtils.safe(item.getIv_user5()));
    }
}
