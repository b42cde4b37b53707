/*
 * Maps one row of the or_detail table. sqls creates the table and an index on ord_item, COLUMNS
 * names its 13 columns, and the fields hold one row. getOrderdetail_values rebuilds a String array
 * from the fields in COLUMNS order on every call, and Value picks one entry from it by column
 * name.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;
import java.util.List;

public class OrderDetail extends Table {

    /**
     * ord_id is the only primary key column and is AUTOINCREMENT, so the database assigns it.
     * ord_no, ord_location and ord_userid are required but not unique, so many detail rows can
     * share them. The second statement adds a non-unique index on ord_item.
     */
    public static String[] sqls = { "CREATE TABLE or_detail ( "+
            "ord_id integer Primary Key AUTOINCREMENT, "+
            "ord_no integer NOT NULL, "+
            "ord_location varchar(10) NOT NULL, "+
            "ord_userid varchar(10) NOT NULL, "+
            "ord_item varchar(20) NOT NULL, "+
            "ord_type varchar(10), "+
            "ord_desc1 varchar(100), "+
            "ord_qty int, "+
            "ord_price money, "+
            "ord_extendprice money, "+
            "ord_comment varchar(100), "+
            "ord_updatedtime datetime, "+
            "ord_status varchar(10) "+
            ") ",
                "CREATE INDEX or_detail1 on or_detail (ord_item)" };

    /**
     * Entry i names position i of the array built in setOrderdetail_values, so keep both in the
     * same order. Because ord_id comes first, Value("ord_no") reads index 1.
     */
    public static final String[] COLUMNS = {
            "ord_id",
            "ord_no",
            "ord_location",
            "ord_userid",
            "ord_item",
            "ord_type",
            "ord_desc1",
            "ord_qty",
            "ord_price",
            "ord_extendprice",
            "ord_comment",
            "ord_updatedtime",
            "ord_status"};

    /**
     * Zero on a new object; its text form "0" still goes into the value array at index 0.
     */
    private int ord_id;
    private int ord_no;
    private String ord_location;
    private String ord_userid;
    private String ord_item;
    private String ord_type;
    private String ord_desc1;
    private int ord_qty;
    private float ord_price;
    /**
     * Stored as given; nothing here multiplies ord_qty by ord_price. Like ord_price, it becomes
     * text through Float.toString, so 3.5f becomes "3.5".
     */
    private float ord_extendprice;
    private String ord_comment;
    private String ord_updatedtime;
    private String ord_status;
    private String[] orderdetail_values;

    public OrderDetail() {

    };

    public OrderDetail(int ord_id, int ord_no, String ord_location, String ord_userid, String ord_item,
                       String ord_type,
                       String ord_desc1, int ord_qty, float ord_price, float ord_extendprice,
                       String ord_comment, String ord_updatedtime, String ord_status)
    {
        this.ord_id = ord_id;
        this.ord_no = ord_no;
        this.ord_location = ord_location;
        this.ord_userid = ord_userid;
        this.ord_item = ord_item;
        this.ord_type = ord_type;
        this.ord_desc1 = ord_desc1;
        this.ord_qty = ord_qty;
        this.ord_price = ord_price;
        this.ord_extendprice = ord_extendprice;
        this.ord_comment = ord_comment;
        this.ord_updatedtime = ord_updatedtime;
        this.ord_status = ord_status;
    }

    /**
     * Separates fields with spaces, while the other entities in this package use commas.
     */
    public String toString(){
        return "OrderDetail [ ord_id="+Integer.toString(ord_id) + " ord_no=" + Integer.toString(ord_no) + " ord_location=" + ord_location +
               " ord_userid=" + ord_userid +  " ord_item=" + ord_item +
               " ord_type=" + ord_type + " ord_desc1=" + ord_desc1  +
               " ord_qty=" + Integer.toString(ord_qty) + " ord_price=" + Float.toString(ord_price) +
               " ord_extendprice=" +  Float.toString(ord_extendprice) + " ord_comment=" + ord_comment +
               " ord_updatedtime=" + ord_updatedtime + " ord_status=" + ord_status + "]";
    }

    /**
     * Looks up key in COLUMNS and returns the matching entry of a freshly built array. For
     * example, Value("ord_qty") finds index 7 and returns Integer.toString(ord_qty). A name not in
     * COLUMNS gives index -1, and the access then throws ArrayIndexOutOfBoundsException.
     */
    public String Value(String key){

        List<String> temp = Arrays.asList(COLUMNS);
        int index = temp.indexOf(key);
        return getOrderdetail_values()[index];
    }

    /**
     * Always rebuilds first, so the returned array matches the current fields. The previous array
     * is replaced, not updated.
     */
    public String[] getOrderdetail_values(){
        setOrderdetail_values();
        return orderdetail_values;
    }

    /**
     * Converts the four numeric fields to text and passes each String field through, nulls
     * included.
     */
    private void setOrderdetail_values(){

        orderdetail_values = new String[]{Integer.toString(ord_id), Integer.toString(ord_no), ord_location, ord_userid,
                ord_item, ord_type, ord_desc1, Integer.toString(ord_qty), Float.toString(ord_price),
        Float.toString(ord_extendprice), ord_comment, ord_updatedtime, ord_status };
    }


    public int getOrd_id() {
        return ord_id;
    }

    public void setOrd_id(int ord_id) {
        this.ord_id = ord_id;
    }
    public int getOrd_no() {
        return ord_no;
    }
    public void setOrd_no(int ord_no) {
        this.ord_no = ord_no;
    }
    public String getOrd_item() {
        return ord_item;
    }
    public void setOrd_item(String ord_item) {
        this.ord_item = ord_item;
    }
    public String getOrd_type() {
        return ord_type;
    }
    public void setOrd_type(String ord_type) {
        this.ord_type = ord_type;
    }
    public String getOrd_desc1() {
        return ord_desc1;
    }
    public void setOrd_desc1(String ord_desc1) {
        this.ord_desc1 = ord_desc1;
    }

    public int getOrd_qty() {
        return ord_qty;
    }
    public void setOrd_qty(int ord_qty) {
        this.ord_qty = ord_qty;
    }
    public float getOrd_price() {
        return ord_price;
    }
    public void setOrd_price(float ord_price) {
        this.ord_price = ord_price;
    }
    public float getOrd_extendprice() {
        return ord_extendprice;
    }
    public void setOrd_extendprice(float ord_extendprice) {
        this.ord_extendprice = ord_extendprice;
    }
    public String getOrd_userid() {
        return ord_userid;
    }
    public void setOrd_userid(String ord_userid) {
        this.ord_userid = ord_userid;
    }
    public String getOrd_location() {
        return ord_location;
    }
    public void setOrd_location(String ord_location) {
        this.ord_location = ord_location;
    }
    public String getOrd_comment() {
        return ord_comment;
    }
    public void setOrd_comment(String ord_comment) {
        this.ord_comment = ord_comment;
    }
    public String getOrd_updatedtime() {
        return ord_updatedtime;
    }
    public void setOrd_updatedtime(String ord_updatedtime) {
        this.ord_updatedtime = ord_updatedtime;
    }

    public String getOrd_status() {
        return ord_status;
    }

    public void setOrd_status(String ord_status) {
        this.ord_status = ord_status;
    }
}
