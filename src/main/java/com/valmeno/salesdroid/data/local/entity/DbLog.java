/*
 * Holds one st_log entry: an integer id, a time, a type, a user id and free text. It also carries
 * the statements that create the table and its time and user indexes. Value resolves a column name
 * through COLUMNS and reads the matching slot of an array rebuilt from the current fields each
 * call. In that array the integer id appears as text.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class DbLog extends Table {

	public final static String[] COLUMNS = { "stl_logid", "stl_logtime", "stl_logtype", "stl_userid", "stl_logtxt" };

	/**
	 * The id column uses SQLite's INTEGER PRIMARY KEY AUTOINCREMENT, so the database assigns ids
	 * when a row is inserted without one. The indexes cover time and user lookups.
	 */
	public static String[] sqls = new String[] {"CREATE TABLE st_log ( stl_logid INTEGER primary key AUTOINCREMENT, stl_logtime datetime NOT NULL, stl_logtype varchar(10) NOT NULL, stl_userid varchar(50) NOT NULL, stl_logtxt varchar(200) )", "CREATE INDEX st_log1 on st_log (stl_logtime)", "CREATE INDEX st_log2 on st_log (stl_userid)"};

	/**
	 * Stays 0 unless set or passed to the constructor, so Value("stl_logid") returns "0" for such
	 * an instance.
	 */
	private int stl_logid;
	private String stl_logtime;
	private String stl_logtype;
	private String stl_userid;
	private String stl_logtxt;

	private String[] dblog_values;

	public DbLog() {
		super();
	}

	public DbLog(int stl_logid, String stl_logtime, String stl_logtype, String stl_userid, String stl_logtxt) {
		super();
		this.stl_logid = stl_logid;
		this.stl_logtime = stl_logtime;
		this.stl_logtype = stl_logtype;
		this.stl_userid = stl_userid;
		this.stl_logtxt = stl_logtxt;
	}

	@Override
	public String toString() {
		return "DbLog [  stl_logid=" + stl_logid + ", stl_logtime=" + stl_logtime + ", stl_logtype=" + stl_logtype + ", stl_userid=" + stl_userid + ", stl_logtxt=" + stl_logtxt + "]";
	}

	/**
	 * A name not in COLUMNS, including a differently cased one, gives -1, and the array access
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String Value(String column) {
		int idx = (Arrays.asList(COLUMNS)).indexOf(column);
		return getDblog_values()[idx];
	}

	public String[] getDblog_values() {
		setDblog_values();
		return dblog_values;
	}

	private void setDblog_values() {
		this.dblog_values = new String[] { stl_logid + "", stl_logtime, stl_logtype, stl_userid, stl_logtxt };
	}

	public int getStl_logid() {
		return stl_logid;
	}

	public void setStl_logid(int stl_logid) {
		this.stl_logid = stl_logid;
	}

	public String getStl_logtime() {
		return stl_logtime;
	}

	public void setStl_logtime(String stl_logtime) {
		this.stl_logtime = stl_logtime;
	}

	public String getStl_logtype() {
		return stl_logtype;
	}

	public void setStl_logtype(String stl_logtype) {
		this.stl_logtype = stl_logtype;
	}

	public String getStl_userid() {
		return stl_userid;
	}

	public void setStl_userid(String stl_userid) {
		this.stl_userid = stl_userid;
	}

	public String getStl_logtxt() {
		return stl_logtxt;
	}

	public void setStl_logtxt(String stl_logtxt) {
		this.stl_logtxt = stl_logtxt;
	}

}
