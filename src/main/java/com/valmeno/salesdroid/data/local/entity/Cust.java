/*
 * Holds one cu_customer row and the statements that create that table and its two indexes. Fields
 * keep their own Java types: money columns as float, the bit column as boolean, and dates and text
 * as String. The values array turns them all into strings in COLUMNS order, which is how Value
 * reads any column by name. That array is rebuilt from the fields each time it is requested, so it
 * always matches the latest setter calls.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class Cust extends Table {

	/**
	 * The table is created first and keyed on customer number plus location. The two index
	 * statements, on name and on open date, depend on it, so the array order matters if the
	 * statements are run in sequence.
	 */
	public static String[] sqls = new String[] {"CREATE TABLE cu_customer ( cuc_no varchar(10) NOT NULL, cuc_location varchar(10) NOT NULL, cuc_name varchar(50), cuc_addr1 varchar(50), cuc_addr2 varchar(50), cuc_city varchar(50), cuc_state varchar(2), cuc_zip varchar(10), cuc_phone varchar(20), cuc_fax varchar(20), cuc_contact varchar(20), cuc_salesman varchar(10), cuc_balance money , cuc_monthsales money , cuc_yearsales money , cuc_creditlimit money , cuc_pricecode varchar(10), cuc_opendate datetime , cuc_lastdate datetime , cuc_comments varchar(50), cuc_historyupd bit, cuc_email varchar(50), cud_docname1 varchar (250) NULL, cud_docname2 varchar (250) NULL, cud_docname3 varchar (250) NULL, cuc_dp varchar (5) NULL, Primary Key (cuc_no, cuc_location) )", "CREATE INDEX cu_customer1 on cu_customer (cuc_name)", "CREATE INDEX cu_customer2 on cu_customer (cuc_opendate)"};
	/**
	 * There are 26 names, matching the 26 entries built in setCust_values position for position.
	 * For example, cuc_balance is at index 12 in both, and cuc_dp is last at 25.
	 */
	public final static String[] COLUMNS = { "cuc_no", "cuc_location", "cuc_name", "cuc_addr1", "cuc_addr2", "cuc_city", "cuc_state", "cuc_zip", "cuc_phone", "cuc_fax", "cuc_contact", "cuc_salesman", "cuc_balance", "cuc_monthsales", "cuc_yearsales", "cuc_creditlimit", "cuc_pricecode", "cuc_opendate", "cuc_lastdate", "cuc_comments", "cuc_historyupd", "cuc_email", "cud_docname1", "cud_docname2", "cud_docname3", "cuc_dp" };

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
	 * Money columns are kept as float, which holds about seven significant digits. A balance of
	 * 1234567.89 is stored as 1234567.875 and prints as "1234567.9".
	 */
	private float cuc_balance;
	private float cuc_monthsales;
	private float cuc_yearsales;
	private float cuc_creditlimit;
	private String cuc_pricecode;
	/**
	 * Date columns are kept as plain strings, so no parsing or format check happens in this class.
	 */
	private String cuc_opendate;
	private String cuc_lastdate;
	private String cuc_comments;
	/**
	 * Stands for the bit column. In the values array it becomes "true" or "false".
	 */
	private boolean cuc_historyupd;
	private String cuc_email;
	private String cud_docname1;
	private String cud_docname2;
	private String cud_docname3;
	private String cuc_dp;

	/**
	 * Rebuilt by setCust_values on each getCust_values call. It is not kept in step by the setters
	 * themselves.
	 */
	private String[] cust_values;

	public Cust() {
		super();
	}

	/**
	 * Arguments follow COLUMNS order, so positional mistakes with the many String parameters
	 * compile silently. Check the order when adding a column.
	 */
	public Cust(String cuc_no, String cuc_location, String cuc_name, String cuc_addr1, String cuc_addr2, String cuc_city, String cuc_state, String cuc_zip, String cuc_phone, String cuc_fax, String cuc_contact, String cuc_salesman, float cuc_balance, float cuc_monthsales, float cuc_yearsales, float cuc_creditlimit, String cuc_pricecode, String cuc_opendate, String cuc_lastdate, String cuc_comments, boolean cuc_historyupd, String cuc_email, String cud_docname1, String cud_docname2, String cud_docname3, String cuc_dp) {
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

	@Override
	public String toString() {
		// Floats go through Float.toString here, so a zero balance prints as "0.0", the same text
		// the values array holds.
		return "Cust [  cuc_no=" + cuc_no + ", cuc_location=" + cuc_location + ", cuc_name=" + cuc_name + ", cuc_addr1=" + cuc_addr1 + ", cuc_addr2=" + cuc_addr2 + ", cuc_city=" + cuc_city + ", cuc_state=" + cuc_state + ", cuc_zip=" + cuc_zip + ", cuc_phone=" + cuc_phone + ", cuc_fax=" + cuc_fax + ", cuc_contact=" + cuc_contact + ", cuc_salesman=" + cuc_salesman + ", cuc_balance=" + Float.toString(cuc_balance) + ", cuc_monthsales=" + Float.toString(cuc_monthsales) + ", cuc_yearsales=" + Float.toString(cuc_yearsales) + ", cuc_creditlimit=" + Float.toString(cuc_creditlimit) + ", cuc_pricecode=" + cuc_pricecode + ", cuc_opendate=" + cuc_opendate + ", cuc_lastdate=" + cuc_lastdate + ", cuc_comments=" + cuc_comments + ", cuc_historyupd=" + cuc_historyupd + ", cuc_email=" + cuc_email + ", cud_docname1=" + cud_docname1 + ", cud_docname2=" + cud_docname2 + ", cud_docname3=" + cud_docname3 + ", cuc_dp=" + cuc_dp + "]";
	}

	/**
	 * The lookup is case-sensitive, and a name missing from COLUMNS gives index -1, so the access
	 * throws ArrayIndexOutOfBoundsException. For example, "cuc_balance" with a balance of 12.5f
	 * resolves to index 12 and returns "12.5".
	 */
	public String Value(String column) {
		int idx = (Arrays.asList(COLUMNS)).indexOf(column);
		return getCust_values()[idx];
	}

	/**
	 * Calls setCust_values first, so the result reflects the current fields. Each call returns a
	 * new array, not a shared one.
	 */
	public String[] getCust_values() {
		setCust_values();
		return cust_values;
	}

	private void setCust_values() {
		// Numbers and the flag are converted to text here: Float.toString turns 0f into "0.0", and
		// Boolean.toString gives "true" or "false". String fields that were never set stay null in
		// the array.
		this.cust_values = new String[] { cuc_no, cuc_location, cuc_name, cuc_addr1, cuc_addr2, cuc_city, cuc_state, cuc_zip, cuc_phone, cuc_fax, cuc_contact, cuc_salesman, Float.toString(cuc_balance), Float.toString(cuc_monthsales), Float.toString(cuc_yearsales), Float.toString(cuc_creditlimit), cuc_pricecode, cuc_opendate, cuc_lastdate, cuc_comments, Boolean.toString(cuc_historyupd), cuc_email, cud_docname1, cud_docname2, cud_docname3, cuc_dp };
	}

	public String getCuc_no() {
		return cuc_no;
	}

	public void setCuc_no(String cuc_no) {
		this.cuc_no = cuc_no;
	}

	public String getCuc_location() {
		return cuc_location;
	}

	public void setCuc_location(String cuc_location) {
		this.cuc_location = cuc_location;
	}

	public String getCuc_name() {
		return cuc_name;
	}

	public void setCuc_name(String cuc_name) {
		this.cuc_name = cuc_name;
	}

	public String getCuc_addr1() {
		return cuc_addr1;
	}

	public void setCuc_addr1(String cuc_addr1) {
		this.cuc_addr1 = cuc_addr1;
	}

	public String getCuc_addr2() {
		return cuc_addr2;
	}

	public void setCuc_addr2(String cuc_addr2) {
		this.cuc_addr2 = cuc_addr2;
	}

	public String getCuc_city() {
		return cuc_city;
	}

	public void setCuc_city(String cuc_city) {
		this.cuc_city = cuc_city;
	}

	public String getCuc_state() {
		return cuc_state;
	}

	public void setCuc_state(String cuc_state) {
		this.cuc_state = cuc_state;
	}

	public String getCuc_zip() {
		return cuc_zip;
	}

	public void setCuc_zip(String cuc_zip) {
		this.cuc_zip = cuc_zip;
	}

	public String getCuc_phone() {
		return cuc_phone;
	}

	public void setCuc_phone(String cuc_phone) {
		this.cuc_phone = cuc_phone;
	}

	public String getCuc_fax() {
		return cuc_fax;
	}

	public void setCuc_fax(String cuc_fax) {
		this.cuc_fax = cuc_fax;
	}

	public String getCuc_contact() {
		return cuc_contact;
	}

	public void setCuc_contact(String cuc_contact) {
		this.cuc_contact = cuc_contact;
	}

	public String getCuc_salesman() {
		return cuc_salesman;
	}

	public void setCuc_salesman(String cuc_salesman) {
		this.cuc_salesman = cuc_salesman;
	}

	public float getCuc_balance() {
		return cuc_balance;
	}

	public void setCuc_balance(float cuc_balance) {
		this.cuc_balance = cuc_balance;
	}

	public float getCuc_monthsales() {
		return cuc_monthsales;
	}

	public void setCuc_monthsales(float cuc_monthsales) {
		this.cuc_monthsales = cuc_monthsales;
	}

	public float getCuc_yearsales() {
		return cuc_yearsales;
	}

	public void setCuc_yearsales(float cuc_yearsales) {
		this.cuc_yearsales = cuc_yearsales;
	}

	public float getCuc_creditlimit() {
		return cuc_creditlimit;
	}

	public void setCuc_creditlimit(float cuc_creditlimit) {
		this.cuc_creditlimit = cuc_creditlimit;
	}

	public String getCuc_pricecode() {
		return cuc_pricecode;
	}

	public void setCuc_pricecode(String cuc_pricecode) {
		this.cuc_pricecode = cuc_pricecode;
	}

	public String getCuc_opendate() {
		return cuc_opendate;
	}

	public void setCuc_opendate(String cuc_opendate) {
		this.cuc_opendate = cuc_opendate;
	}

	public String getCuc_lastdate() {
		return cuc_lastdate;
	}

	public void setCuc_lastdate(String cuc_lastdate) {
		this.cuc_lastdate = cuc_lastdate;
	}

	public String getCuc_comments() {
		return cuc_comments;
	}

	public void setCuc_comments(String cuc_comments) {
		this.cuc_comments = cuc_comments;
	}

	public boolean isCuc_historyupd() {
		return cuc_historyupd;
	}

	public void setCuc_historyupd(boolean cuc_historyupd) {
		this.cuc_historyupd = cuc_historyupd;
	}

	public String getCuc_email() {
		return cuc_email;
	}

	public void setCuc_email(String cuc_email) {
		this.cuc_email = cuc_email;
	}

	public String getCud_docname1() {
		return cud_docname1;
	}

	public void setCud_docname1(String cud_docname1) {
		this.cud_docname1 = cud_docname1;
	}

	public String getCud_docname2() {
		return cud_docname2;
	}

	public void setCud_docname2(String cud_docname2) {
		this.cud_docname2 = cud_docname2;
	}

	public String getCud_docname3() {
		return cud_docname3;
	}

	public void setCud_docname3(String cud_docname3) {
		this.cud_docname3 = cud_docname3;
	}

	public String getCuc_dp() {
		return cuc_dp;
	}

	public void setCuc_dp(String cuc_dp) {
		this.cuc_dp = cuc_dp;
	}

}
