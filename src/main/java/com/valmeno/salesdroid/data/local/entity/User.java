/*
 * Holds one row of the st_user table as fourteen string fields, together with the CREATE TABLE
 * statement for that table and the list of its column names. Fields are filled through the full
 * constructor or the setters and read through getters. They can also be read by column name
 * through Value, which finds the name's position in COLUMNS and takes the same position from the
 * array that getUser_values rebuilds from the fields. That lookup works only while COLUMNS and the
 * array built in setUser_values list the columns in the same order.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class User extends Table {

	/**
	 * Holds a single DDL statement whose columns, from stu_userid to stu_usertype, run in the same
	 * order as COLUMNS and the field array below. stu_userid is the primary key, and stu_password,
	 * stu_salescode and stu_location are NOT NULL, so inserting a row without any of them fails
	 * that constraint.
	 */
	public static String[] sqls = {
			"CREATE TABLE st_user ( stu_userid varchar(10) NOT NULL Primary Key, stu_password varchar(50) NOT NULL, stu_salescode varchar(10) NOT NULL, stu_salesname varchar(100), stu_phone varchar(15), stu_region varchar(20), stu_email varchar(50), stu_pricecode varchar(10), stu_comments varchar(200), stu_location varchar(10) NOT NULL, stu_custno varchar(100), stu_username varchar(100), stu_confirmemail varchar(50), stu_usertype varchar(10)  )"};

	/**
	 * Position in this array is the index Value uses; for example stu_email is at 6 and
	 * stu_usertype at 13.
	 */
	public static final String[] COLUMNS = { "stu_userid", "stu_password",
			"stu_salescode", "stu_salesname", "stu_phone", "stu_region",
			"stu_email", "stu_pricecode", "stu_comments", "stu_location",
			"stu_custno", "stu_username", "stu_confirmemail", "stu_usertype" };

	private String stu_userid;
	private String stu_password;
	private String stu_salescode;
	private String stu_salesname;
	private String stu_phone;
	private String stu_region;
	private String stu_email;
	private String stu_pricecode;
	private String stu_comments;
	private String stu_location;
	private String stu_custno;
	private String stu_username;
	private String stu_confirmemail;
	private String stu_usertype;

	/**
	 * Snapshot of the fields in COLUMNS order; it is rebuilt inside getUser_values before being
	 * returned, so it is never stale when handed out.
	 */
	private String[] user_values;

	public User() {
	}

	public User(String stu_userid, String stu_password,
			String stu_salescode, String stu_salesname, String stu_phone,
			String stu_region, String stu_email, String stu_pricecode,
			String stu_comments, String stu_location, String stu_custno,
			String stu_username, String stu_confirmemail, String stu_usertype) {

		super();

		this.stu_userid = stu_userid;
		this.stu_password = stu_password;
		this.stu_salescode = stu_salescode;
		this.stu_salesname = stu_salesname;
		this.stu_phone = stu_phone;
		this.stu_region = stu_region;
		this.stu_email = stu_email;
		this.stu_pricecode = stu_pricecode;
		this.stu_comments = stu_comments;
		this.stu_location = stu_location;
		this.stu_custno = stu_custno;
		this.stu_username = stu_username;
		this.stu_confirmemail = stu_confirmemail;
		this.stu_usertype = stu_usertype;

	}

	/**
	 * Concatenates every field, stu_password included, into one line; the text starts with "User
	 * [, " because every pair, the first too, is written with a leading comma.
	 */
	public String getUserString() {

		return "User [" + ", stu_userid=" + stu_userid + ", stu_password="
				+ stu_password + ", stu_salescode=" + stu_salescode
				+ ", stu_salesname=" + stu_salesname + ", stu_phone="
				+ stu_phone + ", stu_region=" + stu_region + ", stu_email="
				+ stu_email + ", stu_pricecode=" + stu_pricecode
				+ ", stu_comments=" + stu_comments + ", stu_location="
				+ stu_location + ", stu_custno=" + stu_custno + ", stu_username="
				+ stu_username + ", stu_confirmemail=" + stu_confirmemail
				+ ", stu_usertype=" + stu_usertype + "]";
	}

	/**
	 * Lookup is exact and case sensitive. A name not in COLUMNS makes indexOf return -1, and the
	 * array access then throws ArrayIndexOutOfBoundsException. Example: Value("stu_region") finds
	 * index 5 and returns the current stu_region.
	 */
	public String Value(String column_name) {
		int i = Arrays.asList(COLUMNS).indexOf(column_name);

		return this.getUser_values()[i];
	}

	/**
	 * Rebuilds the array first, so values set through setters since the last call are included. A
	 * new array is made each time, so changing a returned array does not change the fields.
	 */
	public String[] getUser_values() {
		setUser_values();
		return user_values;
	}

	private void setUser_values() {
		this.user_values = new String[] {this.stu_userid,
				this.stu_password, this.stu_salescode, this.stu_salesname,
				this.stu_phone, this.stu_region, this.stu_email,
				this.stu_pricecode, this.stu_comments, this.stu_location,
				this.stu_custno, this.stu_username, this.stu_confirmemail,
				this.stu_usertype };
	}

	public String getStu_userid() {
		return stu_userid;
	}

	public void setStu_userid(String stu_userid) {
		this.stu_userid = stu_userid;
	}

	public String getStu_password() {
		return stu_password;
	}

	public void setStu_password(String stu_password) {
		this.stu_password = stu_password;
	}

	public String getStu_salescode() {
		return stu_salescode;
	}

	public void setStu_salescode(String stu_salescode) {
		this.stu_salescode = stu_salescode;
	}

	public String getStu_salesname() {
		return stu_salesname;
	}

	public void setStu_salesname(String stu_salesname) {
		this.stu_salesname = stu_salesname;
	}

	public String getStu_phone() {
		return stu_phone;
	}

	public void setStu_phone(String stu_phone) {
		this.stu_phone = stu_phone;
	}

	public String getStu_region() {
		return stu_region;
	}

	public void setStu_region(String stu_region) {
		this.stu_region = stu_region;
	}

	public String getStu_email() {
		return stu_email;
	}

	public void setStu_email(String stu_email) {
		this.stu_email = stu_email;
	}

	public String getStu_pricecode() {
		return stu_pricecode;
	}

	public void setStu_pricecode(String stu_pricecode) {
		this.stu_pricecode = stu_pricecode;
	}

	public String getStu_comments() {
		return stu_comments;
	}

	public void setStu_comments(String stu_comments) {
		this.stu_comments = stu_comments;
	}

	public String getStu_location() {
		return stu_location;
	}

	public void setStu_location(String stu_location) {
		this.stu_location = stu_location;
	}

	public String getStu_custno() {
		return stu_custno;
	}

	public void setStu_custno(String stu_custno) {
		this.stu_custno = stu_custno;
	}

	public String getStu_username() {
		return stu_username;
	}

	public void setStu_username(String stu_username) {
		this.stu_username = stu_username;
	}

	public String getStu_confirmemail() {
		return stu_confirmemail;
	}

	public void setStu_confirmemail(String stu_confirmemail) {
		this.stu_confirmemail = stu_confirmemail;
	}

	public String getStu_usertype() {
		return stu_usertype;
	}

	public void setStu_usertype(String stu_usertype) {
		this.stu_usertype = stu_usertype;
	}



}
