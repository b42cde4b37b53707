/*
 * Maps a row of or_number, which holds one int, orn_last_no, for each orn_userid, since orn_userid
 * alone is the primary key. getOrderno_values rebuilds a two-element String array in COLUMNS
 * order, and Value returns one entry of it by column name.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;
import java.util.List;

public class OrderNo extends Table {

    public static String[] sqls = { "CREATE TABLE or_number ( "+
            "orn_userid nvarchar(10) NOT NULL, "+
            "orn_last_no int, "+
            "primary key (orn_userid) "+
            ")" };

    public static final String[] COLUMNS = {"orn_userid", "orn_last_no"};

    private String orn_userid;
    private int orn_last_no;
    private String[] orderno_values;

    /**
     * orn_last_no starts at 0 and orn_userid at null.
     */
    public OrderNo() {

    };

    public OrderNo(String orn_userid, int orn_last_no)
    {
        this.orn_userid = orn_userid;
        this.orn_last_no = orn_last_no;
    }

    public String toString(){
        return "OrderNo [  orn_userid=" + orn_userid + ", orn_last_no=" + orn_last_no + "]";
    }

    public String[] getOrderno_values(){
        setOrderno_values();
        return orderno_values;
    }

    /**
     * Value("orn_last_no") reads index 1, for example "7" for 7. An unknown name gives index -1,
     * which throws ArrayIndexOutOfBoundsException.
     */
    public String  Value(String key){

        List<String> temp = Arrays.asList(COLUMNS);
        int index = temp.indexOf(key);
        return getOrderno_values()[index];
    }

    private void setOrderno_values(){
        orderno_values = new String[]{orn_userid, String.valueOf(orn_last_no)};
    }

    public String getOrn_userid() {
        return orn_userid;
    }

    public void setOrn_userid(String orn_userid) {
        this.orn_userid = orn_userid;
    }

    public int getOrn_last_no() {
        return orn_last_no;
    }

    public void setOrn_last_no(int orn_last_no) {
        this.orn_last_no = orn_last_no;
    }
}
