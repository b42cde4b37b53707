/*
 * Maps a row of ar_salesman, whose primary key is ars_salescode together with ars_location, so one
 * sales code can appear once per location. All four fields are Strings, so getSalesman_values
 * copies them into an array in COLUMNS order with no conversion, and Value returns one entry by
 * column name.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;
import java.util.List;

public class Salesman extends Table {

    public static String[] sqls = { "CREATE TABLE ar_salesman ( " +
            "ars_salescode varchar(10) NOT NULL, "+
            "ars_salesname varchar(20) NOT NULL, "+
            "ars_phone varchar(20), "+
            "ars_location varchar(10) NOT NULL, "+
            "Primary Key (ars_salescode, ars_location)"+
            ") "};

    public static final String[] COLUMNS = {
            "ars_salescode",
            "ars_salesname",
            "ars_phone",
            "ars_location"};

    private String ars_salescode;
    private String ars_salesname;
    private String ars_phone;
    private String ars_location;
    private String[] salesman_values;

    public Salesman() {

    };

    public Salesman(String ars_salescode, String ars_salesname, String ars_phone, String ars_location)
    {

        this.ars_salescode = ars_salescode;
        this.ars_salesname = ars_salesname;
        this.ars_phone = ars_phone;
        this.ars_location = ars_location;
    }


    public String toString(){
        return "Salesman [, ars_salescode="+ars_salescode + ", ars_salesname=" + ars_salesname +
               ", ars_phone=" + ars_phone + ", ars_location=" + ars_location + "]";
    }

    /**
     * Value("ars_phone") finds index 2 and returns ars_phone. A name not in COLUMNS gives index
     * -1, which throws ArrayIndexOutOfBoundsException.
     */
    public String Value(String key){

        List<String> temp = Arrays.asList(COLUMNS);
        int index = temp.indexOf(key);
        return getSalesman_values()[index];
    }

    public String[] getSalesman_values(){
        setSalesman_values();
        return salesman_values;
    }

    private void setSalesman_values(){
        salesman_values = new String[]{ ars_salescode, ars_salesname, ars_phone, ars_location };
    }

    public String getArs_salescode() {
        return ars_salescode;
    }

    public void setArs_salescode(String ars_salescode) {
        this.ars_salescode = ars_salescode;
    }

    public String getArs_salesname() {
        return ars_salesname;
    }

    public void setArs_salesname(String ars_salesname) {
        this.ars_salesname = ars_salesname;
    }

    public String getArs_phone() {
        return ars_phone;
    }

    public void setArs_phone(String ars_phone) {
        this.ars_phone = ars_phone;
    }

    public String getArs_location() {
        return ars_location;
    }

    public void setArs_location(String ars_location) {
        this.ars_location = ars_location;
    }

    /**
     * Returns the static array itself, not a copy, so a caller writing into it changes COLUMNS and
     * what Value can find for every Salesman.
     */
    public static String[] getSalesmanColumns() {
        return COLUMNS;
    }

    /**
     * An array stored here lasts only until the next getSalesman_values or Value call, which
     * rebuilds salesman_values from the fields.
     */
    public void setSalesman_values(String[] salesman_values) {
        this.salesman_values = salesman_values;
    }

}
