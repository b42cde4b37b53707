/*
 * Holds one row of the iv_category table, whose key is code plus location. sqls creates the table
 * and a name index, and COLUMNS names the nine fields in the same order getCategory_values writes
 * them, which is what lets Value look a field up by column name.
 */
package com.valmeno.salesdroid.models;

import com.valmeno.salesdroid.utils.Table;

import java.util.Arrays;

public class Category extends Table {

	/**
	 * Order matters: Value maps a name to its position here and reads that slot of the array built
	 * by setCategory_values.
	 */
	public static final String[] COLUMNS = {"ivc_code",  "ivc_name",  "ivc_indexstr",  "ivc_filename",  "ivc_dp",  "ivc_logo",  "ivc_section",  "ivc_submenu",  "ivc_location"};
    /**
     * The composite primary key lets the same code exist at several locations; ivc_dp is text and
     * defaults to the string 'False'.
     */
    public static String[] sqls = {"CREATE TABLE iv_category" +
            " ( ivc_code varchar(10) NOT NULL, " +
            "ivc_name varchar(100) NOT NULL, " +
            "ivc_indexstr varchar(50), " +
            "ivc_filename varchar(50), " +
            "ivc_dp varchar(5) Default 'False', " +
            "ivc_logo varchar(50), " +
            "ivc_section varchar(30), " +
            "ivc_submenu varchar(200), " +
            "ivc_location varchar(10) NOT NULL, " +
            "Primary Key (ivc_code, ivc_location) )",
        "CREATE INDEX iv_category1 on iv_category (ivc_name)"};

	private String ivc_code;
	private String ivc_name;
	private String ivc_indexstr;
	private String ivc_filename;
	private String ivc_dp;
	private String ivc_logo;
	private String ivc_section;
	private String ivc_submenu;
	private String ivc_location;

	/**
	 * Rebuilt from the fields on every call to getCategory_values.
	 */
	private String[] category_values;
	
	/**
	 * Leaves every field null, so getCategory_values then returns nine nulls.
	 */
	public Category() {

	}

	public Category(String ivc_code, String ivc_name, String ivc_indexstr,
			String ivc_filename, String ivc_dp, String ivc_logo,
			String ivc_section, String ivc_submenu, String ivc_location) {
		super();
		this.ivc_code = ivc_code;
		this.ivc_name = ivc_name;
		this.ivc_indexstr = ivc_indexstr;
		this.ivc_filename = ivc_filename;
		this.ivc_dp = ivc_dp;
		this.ivc_logo = ivc_logo;
		this.ivc_section = ivc_section;
		this.ivc_submenu = ivc_submenu;
		this.ivc_location = ivc_location;
	}

	@Override
	public String toString() {
		return "Category [  ivc_code=" + ivc_code + ", ivc_name="
				+ ivc_name + ", ivc_indexstr=" + ivc_indexstr
				+ ", ivc_filename=" + ivc_filename + ", ivc_dp=" + ivc_dp
				+ ", ivc_logo=" + ivc_logo + ", ivc_section=" + ivc_section
				+ ", ivc_submenu=" + ivc_submenu + ", ivc_location="
				+ ivc_location + "]";
	}
	
	
	/**
	 * Value("ivc_name") finds index 1 and returns ivc_name; a name not in COLUMNS gives index -1
	 * and the array read throws ArrayIndexOutOfBoundsException.
	 */
	public String Value(String column) {
		int idx = Arrays.asList(COLUMNS).indexOf(column);
		return getCategory_values()[idx];
	}

	/**
	 * Each call allocates a fresh array from the current fields, so values set since the last call
	 * are included.
	 */
	public String[] getCategory_values() {
		setCategory_values();
		return category_values;
	}

	private void setCategory_values() {
		// Size and slot order must match COLUMNS; adding a column means changing COLUMNS, this
		// method and sqls together.
		this.category_values = new String[9];
		category_values[0] = ivc_code;
		category_values[1] = ivc_name;
		category_values[2] = ivc_indexstr;
		category_values[3] = ivc_filename;
		category_values[4] = ivc_dp;
		category_values[5] = ivc_logo;
		category_values[6] = ivc_section;
		category_values[7] = ivc_submenu;
		category_values[8] = ivc_location;
	}

	public String getIvc_code() {
		return ivc_code;
	}

	public String getIvc_dp() {
		return ivc_dp;
	}

	public String getIvc_filename() {
		return ivc_filename;
	}

	public String getIvc_indexstr() {
		return ivc_indexstr;
	}

	public String getIvc_location() {
		return ivc_location;
	}

	public String getIvc_logo() {
		return ivc_logo;
	}

	public String getIvc_name() {
		return ivc_name;
	}

	public String getIvc_section() {
		return ivc_section;
	}

	public String getIvc_submenu() {
		return ivc_submenu;
	}

	public void setIvc_code(String ivc_code) {
		this.ivc_code = ivc_code;
	}

	public void setIvc_dp(String ivc_dp) {
		this.ivc_dp = ivc_dp;
	}

	public void setIvc_filename(String ivc_filename) {
		this.ivc_filename = ivc_filename;
	}

	public void setIvc_indexstr(String ivc_indexstr) {
		this.ivc_indexstr = ivc_indexstr;
	}

	public void setIvc_location(String ivc_location) {
		this.ivc_location = ivc_location;
	}

	public void setIvc_logo(String ivc_logo) {
		this.ivc_logo = ivc_logo;
	}

	public void setIvc_name(String ivc_name) {
		this.ivc_name = ivc_name;
	}

	public void setIvc_section(String ivc_section) {
		this.ivc_section = ivc_section;
	}

	public void setIvc_submenu(String ivc_submenu) {
		this.ivc_submenu = ivc_submenu;
	}



}
