/*
 * Models a row of the st_general table, keyed by stg_userid, whose ten fields are all kept as
 * strings to match the varchar columns in sqls. The fields, COLUMNS, the CREATE TABLE column list
 * and the array built in setGeneral_values name the same columns in the same order. Value relies
 * on that order: it finds a column's position in COLUMNS and reads that position from a freshly
 * rebuilt value array. Setters change only the fields, and the array picks up their values the
 * next time getGeneral_values runs.
 */
package com.valmeno.salesdroid.models;

import com.valmeno.salesdroid.utils.Table;

import java.util.Arrays;

public class General extends Table {

	private String	stg_userid;
	private	String	stg_pricelevel;
	private	String	stg_warnbalance;
	private	String	stg_license;
	private	String	stg_licensetype;
	private	String	stg_duration;
	private	String	stg_imgpath;
	private	String	stg_thumbpath;
	private	String	stg_expiredate;
	private	String	stg_deviceid;

	/**
	 * Every column is a varchar, so values such as the expiry date or the balance flag are stored
	 * as text; stg_userid is the only NOT NULL column and serves as the primary key.
	 */
	public static String[] sqls= {
		"CREATE TABLE st_general ( " +
		"stg_userid varchar(50) NOT NULL Primary Key, " +
		"stg_pricelevel varchar(20), " +
		"stg_warnbalance varchar(1), " +
		"stg_license varchar(25), "  +
		"stg_licensetype varchar(10), " +
		"stg_duration varchar(10), " +
		"stg_imgpath varchar(50), " +
		"stg_thumbpath varchar(50), " +
		"stg_expiredate varchar(10), " +
		"stg_deviceid varchar(50))"
		};
		
	/**
	 * This order must stay in step with setGeneral_values, since Value uses a position in this
	 * array as the index into that one.
	 */
	public final static String [] COLUMNS = {
		"stg_userid", 
		"stg_pricelevel", 
		"stg_warnbalance", 
		"stg_license", 
		"stg_licensetype", 
		"stg_duration", 
		"stg_imgpath", 
		"stg_thumbpath", 
		"stg_expiredate", 
		"stg_deviceid"};

	private String [] general_values;
	
	public General(){}

	public General(String stg_userid, String stg_pricelevel,
			String stg_warnbalance, String stg_license,
			String stg_licensetype, String stg_duration, String stg_imgpath,
			String stg_thumbpath, String stg_expiredate, String stg_deviceid) {
		super();
		this.stg_userid = stg_userid;
		this.stg_pricelevel = stg_pricelevel;
		this.stg_warnbalance = stg_warnbalance;
		this.stg_license = stg_license;
		this.stg_licensetype = stg_licensetype;
		this.stg_duration = stg_duration;
		this.stg_imgpath = stg_imgpath;
		this.stg_thumbpath = stg_thumbpath;
		this.stg_expiredate = stg_expiredate;
		this.stg_deviceid = stg_deviceid;
	}

	@Override
	public String toString() {
		return "General ["
				+ "  stg_userid=" + stg_userid
				+ ", stg_pricelevel=" + stg_pricelevel
				+ ", stg_warnbalance=" + stg_warnbalance
				+ ", stg_license=" + stg_license
				+ ", stg_licensetype=" + stg_licensetype
				+ ", stg_duration=" + stg_duration
				+ ", stg_imgpath=" + stg_imgpath
				+ ", stg_thumbpath=" + stg_thumbpath
				+ ", stg_expiredate=" + stg_expiredate
				+ ", stg_deviceid=" + stg_deviceid
				+ "]";
	}	
	
	public String Value(String column) {
		// For example, "stg_license" sits at index 3 of COLUMNS, so the fourth entry of the
		// rebuilt array, the stg_license value, is returned; a name not in COLUMNS gives -1 and
		// the read throws ArrayIndexOutOfBoundsException.
		int i = Arrays.asList(COLUMNS).indexOf(column);		
		return getGeneral_values()[i];
	}
	
	/**
	 * Entry order must mirror COLUMNS exactly; swapping two lines here would make Value return one
	 * setting under the other's name.
	 */
	private void setGeneral_values() {
		this.general_values = new String []{ 
			this.stg_userid,
	 		this.stg_pricelevel , 
	 		this.stg_warnbalance,
	 		this.stg_license,
	 		this.stg_licensetype,
	 		this.stg_duration,
	 		this.stg_imgpath,
	 		this.stg_thumbpath,
	 		this.stg_expiredate,
	 		this.stg_deviceid
	 	};		
	}
	/**
	 * Rebuilds the array before returning it, so values changed through the setters since the last
	 * call are included, and each call yields a new array.
	 */
	public String[] getGeneral_values() {
		setGeneral_values();
		return general_values;
	}

	public String getStg_deviceid() {
		return stg_deviceid;
	}

	public String getStg_duration() {
		return stg_duration;
	}

	public String getStg_expiredate() {
		return stg_expiredate;
	}

	public String getStg_imgpath() {
		return stg_imgpath;
	}

	public String getStg_license() {
		return stg_license;
	}

	public String getStg_licensetype() {
		return stg_licensetype;
	}

	public String getStg_pricelevel() {
		return stg_pricelevel;
	}

	public String getStg_thumbpath() {
		return stg_thumbpath;
	}

	public String getStg_userid() {
		return stg_userid;
	}

	public String getStg_warnbalance() {
		return stg_warnbalance;
	}

	public void setStg_deviceid(String stg_deviceid) {
		this.stg_deviceid = stg_deviceid;
	}

	public void setStg_duration(String stg_duration) {
		this.stg_duration = stg_duration;
	}

	public void setStg_expiredate(String stg_expiredate) {
		this.stg_expiredate = stg_expiredate;
	}

	public void setStg_imgpath(String stg_imgpath) {
		this.stg_imgpath = stg_imgpath;
	}

	public void setStg_license(String stg_license) {
		this.stg_license = stg_license;
	}

	public void setStg_licensetype(String stg_licensetype) {
		this.stg_licensetype = stg_licensetype;
	}

	public void setStg_pricelevel(String stg_pricelevel) {
		this.stg_pricelevel = stg_pricelevel;
	}

	public void setStg_thumbpath(String stg_thumbpath) {
		this.stg_thumbpath = stg_thumbpath;
	}

	public void setStg_userid(String stg_userid) {
		this.stg_userid = stg_userid;
	}

	public void setStg_warnbalance(String stg_warnbalance) {
		this.stg_warnbalance = stg_warnbalance;
	}

	
}
