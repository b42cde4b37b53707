/*
 * Maps a row of iv_section, keyed on ivs_code together with ivs_location. Every field is a String,
 * so getSection_values copies the five fields into an array in COLUMNS order on each call. Value
 * then returns the entry whose position matches the given column name.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;
import java.util.List;

public class Section extends Table {

    /**
     * ivs_dp is a text column that defaults to 'False'. The database applies that default only
     * when an insert leaves the column out, so a Section built with a null ivs_dp still carries
     * null in its value array.
     */
    public static String[] sqls = { "CREATE TABLE iv_section ( "+
            "ivs_code varchar(30) NOT NULL, "+
            "ivs_name varchar(100) NOT NULL, "+
            "ivs_shortname varchar(50), "+
            "ivs_dp varchar(5) Default 'False', "+
            "ivs_location varchar(10) NOT NULL, "+
            "Primary Key (ivs_code, ivs_location) "+
            ")" };

    public static final String[] COLUMNS = {
            "ivs_code",
            "ivs_name",
            "ivs_shortname",
            "ivs_dp",
            "ivs_location"};

    private String ivs_code;
    private String ivs_name;
    private String ivs_shortname;
    /**
     * Unlike orh_dp in Order, it is kept and passed on as text, not converted from a boolean.
     */
    private String ivs_dp;
    private String ivs_location;
    private String[] section_values;

    public Section() {

    };
    public Section(String ivs_code, String ivs_name, String ivs_shortname, String ivs_dp, String ivs_location)
    {

        this.ivs_code = ivs_code;
        this.ivs_name = ivs_name;
        this.ivs_shortname = ivs_shortname;
        this.ivs_dp = ivs_dp;
        this.ivs_location = ivs_location;
    }

    public String toString(){
        return "Section [, ivs_code="+ivs_code + ", ivs_name=" + ivs_name +
                ", ivs_shortname=" + ivs_shortname + ", ivs_dp=" + ivs_dp +
                ", ivs_location=" + ivs_location + "]";
    }

    /**
     * Value("ivs_dp") finds index 3. An unknown name gives index -1, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public String Value(String key){

        List<String> temp = Arrays.asList(COLUMNS);
        int index = temp.indexOf(key);
        return getSection_values()[index];
    }

    public String[] getSection_values(){
        setSection_values();
        return section_values;
    }

    private void setSection_values(){
        section_values = new String[]{ivs_code,    ivs_name,   ivs_shortname,  ivs_dp, ivs_location};
    }

    public String getIvs_code() {
        return ivs_code;
    }

    public void setIvs_code(String ivs_code) {
        this.ivs_code = ivs_code;
    }

    public String getIvs_name() {
        return ivs_name;
    }

    public void setIvs_name(String ivs_name) {
        this.ivs_name = ivs_name;
    }

    public String getIvs_shortname() {
        return ivs_shortname;
    }

    public void setIvs_shortname(String ivs_shortname) {
        this.ivs_shortname = ivs_shortname;
    }

    public String getIvs_dp() {
        return ivs_dp;
    }

    public void setIvs_dp(String ivs_dp) {
        this.ivs_dp = ivs_dp;
    }

    public String getIvs_location() {
        return ivs_location;
    }

    public void setIvs_location(String ivs_location) {
        this.ivs_location = ivs_location;
    }

}
