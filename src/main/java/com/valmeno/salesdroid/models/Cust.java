/*
 * Holds one row of the cu_customer table, keyed by customer number plus location. sqls creates the
 * table and indexes on name and open date. COLUMNS lists all 26 column names in the order
 * getCust_values fills its array, so Value can fetch any field as text by name. Money amounts are
 * kept as float and the history flag as boolean, and both become strings only when the value array
 * is built.
 */
package com.valmeno.salesdroid.models;

import com.valmeno.salesdroid.utils.Table;

import java.util.Arrays;

public class Cust extends Table {
    /**
     * The two CREATE INDEX statements refer to cu_customer, so the CREATE TABLE statement must run
     * first.
     */
    public static String[] sqls = {"CREATE TABLE cu_customer" +
            " ( cuc_no varchar(10) NOT NULL, " +
            "cuc_location varchar(10) NOT NULL, " +
            "cuc_name varchar(50), " +
            "cuc_addr1 varchar(50), " +
            "cuc_addr2 varchar(50), " +
            "cuc_city varchar(50), " +
            "cuc_state varchar(2), " +
            "cuc_zip varchar(10), " +
            "cuc_phone varchar(20), " +
            "cuc_fax varchar(20), " +
            "cuc_contact varchar(20), " +
            "cuc_salesman varchar(10), " +
            "cuc_balance money , " +
            "cuc_monthsales money , " +
            "cuc_yearsales money , " +
            "cuc_creditlimit money , " +
            "cuc_pricecode varchar(10), " +
            "cuc_opendate datetime , " +
            "cuc_lastdate datetime , " +
            "cuc_comments varchar(50), " +
            "cuc_historyupd bit, " +
            "cuc_email varchar(50), " +
            "cud_docname1 varchar (250) NULL, " +
            "cud_docname2 varchar (250) NULL, " +
            "cud_docname3 varchar (250) NULL, " +
            "cuc_dp varchar (5) NULL, " +
            "Primary Key (cuc_no, cuc_location) )",
            "CREATE INDEX cu_customer1 on cu_customer (cuc_name)",
            "CREATE INDEX cu_customer2 on cu_customer (cuc_opendate)"};

    /**
     * Positions here are the indexes Value uses into the array from setCust_values; the three
     * document columns keep the cud_ prefix, so they must be asked for as cud_docname1 and so on.
     */
    public static final String[] COLUMNS = {"cuc_no",  "cuc_location",  "cuc_name",  "cuc_addr1",  "cuc_addr2",  "cuc_city",
                        "cuc_state",  "cuc_zip",  "cuc_phone",  "cuc_fax",  "cuc_contact",  "cuc_salesman",
                        "cuc_balance",  "cuc_monthsales",  "cuc_yearsales",  "cuc_creditlimit",  "cuc_pricecode",  "cuc_opendate",
                        "cuc_lastdate",  "cuc_comments",  "cuc_historyupd",  "cuc_email",  "cud_docname1",  "cud_docname2", "cud_docname3", "cuc_dp"};
    /**
     * The fields below follow COLUMNS order one for one.
     */
    private String cuc_no;
    private String cuc_location;
    private String cuc_name;
    private String cuc_addr1;
    private String cuc_addr2;
    private String cuc_city;
    private String cuc_state;
    private String cuc_zip;
    private String cuc_phone;
    private String cuc_fax;
    private String cuc_contact;
    private String cuc_salesman;
    /**
     * The four money columns are held as float; a value like 19.99 is stored as the nearest float,
     * and Float.toString still prints 19.99 because it emits the shortest decimal that maps back
     * to it.
     */
    private float cuc_balance;
    private float cuc_monthsales;
    private float cuc_yearsales;
    private float cuc_creditlimit;
    private String cuc_pricecode;
    /**
     * Dates are plain text, passed through unchanged, so their format is whatever the caller
     * stored.
     */
    private String cuc_opendate;
    private String cuc_lastdate;
    private String cuc_comments;
    /**
     * Mirrors the bit column; shows as "true" or "false" in the value array and in toString.
     */
    private boolean cuc_historyupd;
    private String cuc_email;
    private String cud_docname1;
    private String cud_docname2;
    private String cud_docname3;
    private String cuc_dp;

    /**
     * Replaced on each call to getCust_values.
     */
    private String[] cust_values;

    /**
     * Strings stay null, the floats 0.0 and the flag false, so getCust_values then yields null
     * slots, "0.0" for the money fields and "false" for the flag.
     */
    public Cust() {

    }

	/**
	 * Parameters follow the COLUMNS order, so a positional call lines up with the column list.
	 */
	public Cust(String cuc_no, String cuc_location, String cuc_name,
			String cuc_addr1, String cuc_addr2, String cuc_city,
			String cuc_state, String cuc_zip, String cuc_phone,
			String cuc_fax, String cuc_contact, String cuc_salesman,
			float cuc_balance, float cuc_monthsales, float cuc_yearsales,
			float cuc_creditlimit, String cuc_pricecode, String cuc_opendate,
			String cuc_lastdate, String cuc_comments, boolean cuc_historyupd,
			String cuc_email, String cud_docname1, String cud_docname2,
			String cud_docname3, String cuc_dp) {
		super();
		this.cuc_no = cuc_no;
		this.cuc_location = cuc_location;
		this.cuc_name = cuc_name;
		this.cuc_addr1 = cuc_addr1;
		this.cuc_addr2 = cuc_addr2;
		this.cuc_city = cuc_city;
		this.cuc_state = cuc_state;
		this.cuc_zip = cuc_zip;
		this.cuc_phone = cuc_phone;
		this.cuc_fax = cuc_fax;
		this.cuc_contact = cuc_contact;
		this.cuc_salesman = cuc_salesman;
		this.cuc_balance = cuc_balance;
		this.cuc_monthsales = cuc_monthsales;
		this.cuc_yearsales = cuc_yearsales;
		this.cuc_creditlimit = cuc_creditlimit;
		this.cuc_pricecode = cuc_pricecode;
		this.cuc_opendate = cuc_opendate;
		this.cuc_lastdate = cuc_lastdate;
		this.cuc_comments = cuc_comments;
		this.cuc_historyupd = cuc_historyupd;
		this.cuc_email = cuc_email;
		this.cud_docname1 = cud_docname1;
		this.cud_docname2 = cud_docname2;
		this.cud_docname3 = cud_docname3;
		this.cuc_dp = cuc_dp;
	}


	/**
	 * Floats go through Float.toString, and null fields print as the text null through string
	 * concatenation.
	 */
	@Override
	public String toString() {
		return "Cust [  cuc_no=" + cuc_no
				+ ", cuc_location=" + cuc_location + ", cuc_name=" + cuc_name
				+ ", cuc_addr1=" + cuc_addr1 + ", cuc_addr2=" + cuc_addr2
				+ ", cuc_city=" + cuc_city + ", cuc_state=" + cuc_state
				+ ", cuc_zip=" + cuc_zip + ", cuc_phone=" + cuc_phone
				+ ", cuc_fax=" + cuc_fax + ", cuc_contact=" + cuc_contact
				+ ", cuc_salesman=" + cuc_salesman + ", cuc_balance="
				+ Float.toString(cuc_balance) + ", cuc_monthsales=" + Float.toString(cuc_monthsales)
				+ ", cuc_yearsales=" + Float.toString(cuc_yearsales) + ", cuc_creditlimit="
				+ Float.toString(cuc_creditlimit) + ", cuc_pricecode=" + cuc_pricecode + ", cuc_opendate="
				+ cuc_opendate + ", cuc_lastdate=" + cuc_lastdate + ", cuc_comments="
				+ cuc_comments + ", cuc_historyupd=" + cuc_historyupd + ", cuc_email=" + cuc_email
				+ ", cud_docname1=" + cud_docname1
				+ ", cud_docname2=" + cud_docname2 + ", cud_docname3=" + cud_docname3
				+ ", cuc_dp=" + cuc_dp + "]";
	}


    /**
     * Value("cuc_balance") finds index 12 and, for a balance of 1250.5, returns "1250.5"; a name
     * missing from COLUMNS gives -1 and the array read throws ArrayIndexOutOfBoundsException.
     */
    public String Value(String column) {
        int idx = Arrays.asList(COLUMNS).indexOf(column);
        return getCust_values()[idx];
    }

    /**
     * Builds a fresh 26-slot array from the current fields on each call, so earlier setter calls
     * are always reflected.
     */
    public String[] getCust_values() {
        setCust_values();
        return cust_values;
    }

    private void setCust_values() {
        // Length and slot order must match COLUMNS; a new column needs COLUMNS, this array, the
        // constructor and sqls changed together.
        this.cust_values = new String[26];
        cust_values[0] = cuc_no;
        cust_values[1] = cuc_location;
        cust_values[2] = cuc_name;
        cust_values[3] = cuc_addr1;
        cust_values[4] = cuc_addr2;
        cust_values[5] = cuc_city;
        cust_values[6] = cuc_state;
        cust_values[7] = cuc_zip;
        cust_values[8] = cuc_phone;
        cust_values[9] = cuc_fax;
        cust_values[10] = cuc_contact;
        cust_values[11] = cuc_salesman;
        // Money fields become text here, so callers of Value receive strings such as "0.0" rather
        // than numbers.
        cust_values[12] = Float.toString(cuc_balance);
        cust_values[13] = Float.toString(cuc_monthsales);
        cust_values[14] = Float.toString(cuc_yearsales);
        cust_values[15] = Float.toString(cuc_creditlimit);
        cust_values[16] = cuc_pricecode;
        cust_values[17] = cuc_opendate;
        cust_values[18] = cuc_lastdate;
        cust_values[19] = cuc_comments;
        // The flag becomes the word "true" or "false", not a number.
        cust_values[20] = Boolean.toString(cuc_historyupd);
        cust_values[21] = cuc_email;
        cust_values[22] = cud_docname1;
        cust_values[23] = cud_docname2;
        cust_values[24] = cud_docname3;
        cust_values[25] = cuc_dp;
    }

    public String getCuc_addr1() {
		return cuc_addr1;
	}

	public String getCuc_addr2() {
		return cuc_addr2;
	}

	/**
	 * Returns the raw float; Value gives the string form.
	 */
	public float getCuc_balance() {
		return cuc_balance;
	}

	public String getCuc_city() {
		return cuc_city;
	}

	public String getCuc_comments() {
		return cuc_comments;
	}

	public String getCuc_contact() {
		return cuc_contact;
	}

	public float getCuc_creditlimit() {
		return cuc_creditlimit;
	}

	public String getCuc_dp() {
		return cuc_dp;
	}

	public String getCuc_email() {
		return cuc_email;
	}

	public String getCuc_fax() {
		return cuc_fax;
	}

	public String getCuc_lastdate() {
		return cuc_lastdate;
	}

	public String getCuc_location() {
		return cuc_location;
	}

	public float getCuc_monthsales() {
		return cuc_monthsales;
	}

	public String getCuc_name() {
		return cuc_name;
	}

	public String getCuc_no() {
		return cuc_no;
	}

	public String getCuc_opendate() {
		return cuc_opendate;
	}

	public String getCuc_phone() {
		return cuc_phone;
	}

	public String getCuc_pricecode() {
		return cuc_pricecode;
	}

	public String getCuc_salesman() {
		return cuc_salesman;
	}

	public String getCuc_state() {
		return cuc_state;
	}

	public float getCuc_yearsales() {
		return cuc_yearsales;
	}

	public String getCuc_zip() {
		return cuc_zip;
	}

	public String getCud_docname1() {
		return cud_docname1;
	}

	public String getCud_docname2() {
		return cud_docname2;
	}

	public String getCud_docname3() {
		return cud_docname3;
	}

	/**
	 * The boolean getter is named with is, unlike the get methods for the other fields.
	 */
	public boolean isCuc_historyupd() {
		return cuc_historyupd;
	}

	public void setCuc_addr1(String cuc_addr1) {
		this.cuc_addr1 = cuc_addr1;
	}

	public void setCuc_addr2(String cuc_addr2) {
		this.cuc_addr2 = cuc_addr2;
	}

	/**
	 * Takes effect in Value and getCust_values from their next call, since the array is rebuilt
	 * each time.
	 */
	public void setCuc_balance(float cuc_balance) {
		this.cuc_balance = cuc_balance;
	}

	public void setCuc_city(String cuc_city) {
		this.cuc_city = cuc_city;
	}

	public void setCuc_comments(String cuc_comments) {
		this.cuc_comments = cuc_comments;
	}

	public void setCuc_contact(String cuc_contact) {
		this.cuc_contact = cuc_contact;
	}

	public void setCuc_creditlimit(float cuc_creditlimit) {
		this.cuc_creditlimit = cuc_creditlimit;
	}

	public void setCuc_dp(String cuc_dp) {
		this.cuc_dp = cuc_dp;
	}

	public void setCuc_email(String cuc_email) {
		this.cuc_email = cuc_email;
	}

	public void setCuc_fax(String cuc_fax) {
		this.cuc_fax = cuc_fax;
	}

	/**
	 * Stored as boolean; Value("cuc_historyupd") renders it as "true" or "false".
	 */
	public void setCuc_historyupd(boolean cuc_historyupd) {
		this.cuc_historyupd = cuc_historyupd;
	}

	public void setCuc_lastdate(String cuc_lastdate) {
		this.cuc_lastdate = cuc_lastdate;
	}

	public void setCuc_location(String cuc_location) {
		this.cuc_location = cuc_location;
	}

	public void setCuc_monthsales(float cuc_monthsales) {
		this.cuc_monthsales = cuc_monthsales;
	}

	public void setCuc_name(String cuc_name) {
		this.cuc_name = cuc_name;
	}

	public void setCuc_no(String cuc_no) {
		this.cuc_no = cuc_no;
	}

	public void setCuc_opendate(String cuc_opendate) {
		this.cuc_opendate = cuc_opendate;
	}

	public void setCuc_phone(String cuc_phone) {
		this.cuc_phone = cuc_phone;
	}

	public void setCuc_pricecode(String cuc_pricecode) {
		this.cuc_pricecode = cuc_pricecode;
	}

	public void setCuc_salesman(String cuc_salesman) {
		this.cuc_salesman = cuc_salesman;
	}

	public void setCuc_state(String cuc_state) {
		this.cuc_state = cuc_state;
	}

	public void setCuc_yearsales(float cuc_yearsales) {
		this.cuc_yearsales = cuc_yearsales;
	}

	public void setCuc_zip(String cuc_zip) {
		this.cuc_zip = cuc_zip;
	}

	/**
	 * Field and method keep the cud_ prefix of the column name.
	 */
	public void setCud_docname1(String cud_docname1) {
		this.cud_docname1 = cud_docname1;
	}

	public void setCud_docname2(String cud_docname2) {
		this.cud_docname2 = cud_docname2;
	}

	public void setCud_docname3(String cud_docname3) {
		this.cud_docname3 = cud_docname3;
	}



}
