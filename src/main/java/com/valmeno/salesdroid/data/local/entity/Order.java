/*
 * Maps one row of the or_header table to a Java object. sqls holds the statements that create the
 * table and an index on the customer number, COLUMNS lists the column names, and the private
 * fields hold one row's values. getOrder_values turns the fields into a String array whose
 * positions line up with COLUMNS, and Value uses that alignment to fetch one column's text by
 * name. The array is rebuilt from the current fields on every read, so no call order is needed.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;
import java.util.List;

public class Order extends Table {

    /**
     * Holds two statements. The first creates the table, keyed on orh_no, orh_location and
     * orh_userid together, so the same order number may repeat under another location or user. The
     * second adds a non-unique index on orh_custno.
     */
    public static String[] sqls = { "CREATE TABLE or_header ( "+
            "orh_no integer NOT NULL, "+
            "orh_location varchar(10) NOT NULL, "+
            "orh_userid varchar(10) NOT NULL, "+
            "orh_type varchar(20), "+
            "orh_custno varchar(10), "+
            "orh_custname varchar(50), "+
            "orh_date datetime, "+
            "orh_shipdate datetime, "+
            "orh_shipaddr1 varchar(50), "+
            "orh_shipaddr2 varchar(50), "+
            "orh_shipcity varchar(50), "+
            "orh_shipstate varchar(2), "+
            "orh_shipzip varchar(10), "+
            "orh_totalamount money, "+
            "orh_comments varchar(50), "+
            "orh_status varchar(10), "+
            "orh_rcvlastname varchar(20), "+
            "orh_rcvfirstname varchar(20), "+
            "orh_dp bit, "+
            "orh_salescode varchar(10), "+
            "orh_signature image, "+
            "orh_updatedtime datetime, "+
            "Primary Key (orh_no, orh_location, orh_userid) "+
            ")",
    "CREATE INDEX or_header1 on or_header (orh_custno)" };

    /**
     * Order matters here: entry i names the value at position i of the array built in
     * setOrder_values, and Value relies on that. A column added or moved here must be added or
     * moved there at the same index. Both hold 22 entries, one per field.
     */
    public static final String[] COLUMNS = {
            "orh_no",
            "orh_location",
            "orh_userid",
            "orh_type",
            "orh_custno",
            "orh_custname",
            "orh_date",
            "orh_shipdate",
            "orh_shipaddr1",
            "orh_shipaddr2",
            "orh_shipcity",
            "orh_shipstate",
            "orh_shipzip",
            "orh_totalamount",
            "orh_comments",
            "orh_status",
            "orh_rcvlastname",
            "orh_rcvfirstname",
            "orh_dp",
            "orh_salescode",
            "orh_signature",
            "orh_updatedtime" };

    private int orh_no;
    private String orh_location;
    private String orh_userid;
    private String orh_type;
    private String orh_custno;
    private String orh_custname;
    /**
     * Dates and times are kept as plain strings and go into the value array unchanged, with no
     * parsing or format check.
     */
    private String orh_date;
    private String orh_shipdate;
    private String orh_shipaddr1;
    private String orh_shipaddr2;
    private String orh_shipcity;
    private String orh_shipstate;
    private String orh_shipzip;
    /**
     * Held as a float although the column type is money. Its text form comes from Float.toString,
     * so 12.5f becomes "12.5" and 10f becomes "10.0".
     */
    private float orh_totalamount;
    private String orh_comments;
    private String orh_status;
    private String orh_rcvlastname;
    private String orh_rcvfirstname;
    /**
     * Column type bit; it is written to the value array as "true" or "false" through
     * String.valueOf.
     */
    private boolean orh_dp;
    private String orh_salescode;
    /**
     * Column type image, but carried here as a String and passed through unchanged.
     */
    private String orh_signature;
    private String orh_updatedtime;

    /**
     * Filled by setOrder_values on each getOrder_values call; it stays null until the first such
     * call.
     */
    private String[] order_values;

    /**
     * Leaves every field at its Java default, so a fresh Order yields "0" for orh_no, "0.0" for
     * the total, "false" for orh_dp and null for each String.
     */
    public Order() {

    };

    /**
     * Copies each argument into the field of the same name; the parameters follow the same order
     * as COLUMNS.
     */
    public Order(int orh_no, String orh_location, String orh_userid, String orh_type,
                 String orh_custno, String orh_custname, String orh_date, String orh_shipdate,
                 String orh_shipaddr1, String orh_shipaddr2, String orh_shipcity,
                 String orh_shipstate, String orh_shipzip, float orh_totalamount, String orh_comments,
                 String orh_status, String orh_rcvlastname, String orh_rcvfirstname,
                 boolean orh_dp, String orh_salescode, String orh_signature,
                 String orh_updatedtime
            )
    {
        this.orh_no = orh_no;
        this.orh_location = orh_location;
        this.orh_userid = orh_userid;
        this.orh_type = orh_type;
        this.orh_custno = orh_custno;
        this.orh_custname = orh_custname;
        this.orh_date = orh_date;
        this.orh_shipdate = orh_shipdate;
        this.orh_shipaddr1 = orh_shipaddr1;
        this.orh_shipaddr2 = orh_shipaddr2;
        this.orh_shipcity = orh_shipcity;
        this.orh_shipstate = orh_shipstate;
        this.orh_shipzip = orh_shipzip;
        this.orh_totalamount = orh_totalamount;
        this.orh_comments = orh_comments;
        this.orh_status = orh_status;
        this.orh_rcvlastname = orh_rcvlastname;
        this.orh_rcvfirstname = orh_rcvfirstname;
        this.orh_dp = orh_dp;
        this.orh_salescode = orh_salescode;
        this.orh_signature = orh_signature;
        this.orh_updatedtime = orh_updatedtime;

    }

    /**
     * Converts the primitive fields the same way setOrder_values does, so the text shown here
     * matches what Value returns.
     */
    public String toString(){
        return "Order [ orh_no="+Integer.toString(orh_no) + ", orh_location=" + orh_location +
               ", orh_userid=" + orh_userid + ", orh_type=" + orh_type +
               ", orh_custno=" + orh_custno + ", orh_custname=" + orh_custname  +
                ", orh_date=" + orh_date + ", orh_shipdate=" + orh_shipdate +
        ", orh_shipaddr1=" + orh_shipaddr1 + ", orh_shipaddr2=" + orh_shipaddr2  +
        ", orh_shipcity=" + orh_shipcity + ", orh_shipstate=" + orh_shipstate +
                ", orh_shipzip=" + orh_shipzip + ", orh_totalamount=" + Float.toString(orh_totalamount) +
        ", orh_comments=" + orh_comments  + ", orh_status=" + orh_status +
        ", orh_rcvlastname=" + orh_rcvlastname + ", orh_rcvfirstname=" + orh_rcvfirstname +
        ", orh_dp=" + String.valueOf(orh_dp)  + ", orh_salescode=" + orh_salescode +
        ", orh_signature=" + orh_signature + ", orh_updatedtime=" + orh_updatedtime + "]";
    }

    /**
     * Finds key's position in COLUMNS and returns the element at that position of a freshly built
     * value array. For example, Value("orh_totalamount") finds index 13 and returns Float.toString
     * of the total. The match is exact and case-sensitive. A name not in COLUMNS gives index -1,
     * and the array access then throws ArrayIndexOutOfBoundsException.
     */
    public String Value(String key){

        List<String> temp = Arrays.asList(COLUMNS);
        int index = temp.indexOf(key);
        return getOrder_values()[index];
    }

    /**
     * Rebuilds before returning, so the result reflects the latest setter calls. A later call
     * replaces the array instead of updating the one already handed out.
     */
    public String[] getOrder_values(){
        setOrder_values();
        return order_values;
    }

    /**
     * Converts orh_no, orh_totalamount and orh_dp to text and passes every String field through,
     * nulls included.
     */
    private void setOrder_values(){
        order_values = new String[]{
                Integer.toString(orh_no),    orh_location,   orh_userid,  orh_type, orh_custno, orh_custname,
                orh_date, orh_shipdate, orh_shipaddr1, orh_shipaddr2, orh_shipcity , orh_shipstate,
                orh_shipzip,   Float.toString(orh_totalamount), orh_comments, orh_status, orh_rcvlastname, orh_rcvfirstname,
                String.valueOf(orh_dp), orh_salescode , orh_signature, orh_updatedtime  };
    }

    /**
     * orh_no, orh_location and orh_userid together form the table's primary key, so changing any
     * of them changes which row this object corresponds to.
     */
    public int getOrh_no() {
        return orh_no;
    }
    public void setOrh_no(int orh_no) {
        this.orh_no = orh_no;
    }
    public String getOrh_type() {
        return orh_type;
    }
    public void setOrh_type(String orh_type) {
        this.orh_type = orh_type;
    }
    public String getOrh_custno() {
        return orh_custno;
    }
    public void setOrh_custno(String orh_custno) {
        this.orh_custno = orh_custno;
    }
    public String getOrh_custname() {
        return orh_custname;
    }
    public void setOrh_custname(String orh_custname) {
        this.orh_custname = orh_custname;
    }
    public String getOrh_date() {
        return orh_date;
    }
    public void setOrh_date(String orh_date) {
        this.orh_date = orh_date;
    }
    public String getOrh_shipdate() {
        return orh_shipdate;
    }
    public void setOrh_shipdate(String orh_shipdate) {
        this.orh_shipdate = orh_shipdate;
    }
    public String getOrh_shipaddr1() {
        return orh_shipaddr1;
    }
    public void setOrh_shipaddr1(String orh_shipaddr1) {
        this.orh_shipaddr1 = orh_shipaddr1;
    }
    public String getOrh_shipaddr2() {
        return orh_shipaddr2;
    }
    public void setOrh_shipaddr2(String orh_shipaddr2) {
        this.orh_shipaddr2 = orh_shipaddr2;
    }
    public String getOrh_shipcity() {
        return orh_shipcity;
    }
    public void setOrh_shipcity(String orh_shipcity) {
        this.orh_shipcity = orh_shipcity;
    }
    public String getOrh_shipstate() {
        return orh_shipstate;
    }
    public void setOrh_shipstate(String orh_shipstate) {
        this.orh_shipstate = orh_shipstate;
    }
    public String getOrh_shipzip() {
        return orh_shipzip;
    }
    public void setOrh_shipzip(String orh_shipzip) {
        this.orh_shipzip = orh_shipzip;
    }
    public float getOrh_totalamount() {
        return orh_totalamount;
    }
    public void setOrh_totalamount(float orh_totalamount) {
        this.orh_totalamount = orh_totalamount;
    }
    public String getOrh_comments() {
        return orh_comments;
    }
    public void setOrh_comments(String orh_comments) {
        this.orh_comments = orh_comments;
    }
    public String getOrh_status() {
        return orh_status;
    }
    public void setOrh_status(String orh_status) {
        this.orh_status = orh_status;
    }
    public String getOrh_rcvlastname() {
        return orh_rcvlastname;
    }
    public void setOrh_rcvlastname(String orh_rcvlastname) {
        this.orh_rcvlastname = orh_rcvlastname;
    }
    public String getOrh_rcvfirstname() {
        return orh_rcvfirstname;
    }
    public void setOrh_rcvfirstname(String orh_rcvfirstname) {
        this.orh_rcvfirstname = orh_rcvfirstname;
    }
    public boolean isOrh_dp() {
        return orh_dp;
    }
    public void setOrh_dp(boolean isorh_dp) {
        this.orh_dp = isorh_dp;
    }

    public String getOrh_salescode() {
            return orh_salescode;
        }
    public void setOrh_salescode(String orh_salescode) {
            this.orh_salescode = orh_salescode;
    }
    public String getOrh_signature() {
            return orh_signature;
        }
    public void setOrh_signature(String orh_signature) {
            this.orh_signature = orh_signature;
    }
    public String getOrh_location() {
        return orh_location;
    }
    public void setOrh_location(String orh_location) {
        this.orh_location = orh_location;
    }
    public String getOrh_updatedtime() {
        return orh_updatedtime;
    }
    public void setOrh_updatedtime(String orh_updatedtime) {
        this.orh_updatedtime = orh_updatedtime;
    }

    public String getOrh_userid() {
        return orh_userid;
    }

    public void setOrh_userid(String orh_userid) {
        this.orh_userid = orh_userid;
    }



}
