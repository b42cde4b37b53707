/*
 * Models one row of the st_general table as a one-statement schema in sqls, the column names in
 * COLUMNS, and one string field for each column. Value looks up a column by name, finds its
 * position in COLUMNS, and reads the same position from an array freshly built from the fields.
 * Because of that lookup, COLUMNS and setGeneral_values must list the columns in the same order.
 * Getters and setters give direct access to each field, and nothing validates or converts the
 * values.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class General extends Table{
	 /**
	  * The only statement is the CREATE TABLE. stg_userid is the primary key, so each user id can
	  * have at most one row, and every column, the expiry date included, is stored as varchar.
	  */
	 public static String[] sqls={ "CREATE TABLE st_general ( " +
	 							     "stg_userid varchar(50) NOT NULL Primary Key, " +
	 							     "stg_pricelevel varchar(20), " + 
	 							     "stg_warnbalance varchar(1), "+ 
	 							     "stg_license varchar(25), " +
	 							     "stg_licensetype varchar(10), " +
	 							     "stg_duration varchar(10), " +
	 							     "stg_imgpath varchar(50), " +
	 							     "stg_thumbpath varchar(50), " +
	 							     "stg_expiredate varchar(10), "+
	 					             "stg_deviceid varchar(50))"
	 					};
	   
	  /**
	   * Order matters here: index i names the value at index i of the array built by
	   * setGeneral_values, and it matches the column order in the CREATE TABLE.
	   */
	  public static final String[] COLUMNS = new String[]{
		  	"stg_userid",
		  	"stg_pricelevel",
		  	"stg_warnbalance",
		  	"stg_license",
		  	"stg_licensetype",
		  	"stg_duration",
		  	"stg_imgpath",	
		  	"stg_thumbpath",
		  	"stg_expiredate", 		   		  
		  	"stg_deviceid"
				};
	
	private String stg_userid;
	private String stg_pricelevel;
	private String stg_warnbalance;
	private String stg_license;
	private String stg_licensetype;
	private String stg_duration;
	private String stg_imgpath;
	private String stg_thumbpath;
	private String stg_expiredate;
	private String stg_deviceid;
	/**
	 * Snapshot array that is rebuilt on every getGeneral_values call; it stays null until the
	 * first such call.
	 */
	private String[] general_values;
	
	public General(){}
	
	public General(String stg_userid, String stg_pricelevel,
			String stg_warnbalance, String stg_license, String stg_licensetype,
			String stg_duration, String stg_imgpath, String stg_thumbpath,
			String stg_expiredate, String stg_deviceid) {
		super();
		this.stg_userid 	   = stg_userid;
		this.stg_pricelevel    = stg_pricelevel;
		this.stg_warnbalance   = stg_warnbalance;
		this.stg_license       = stg_license;
		this.stg_licensetype   = stg_licensetype;
		this.stg_duration      = stg_duration;
		this.stg_imgpath 	   = stg_imgpath;	
		this.stg_thumbpath     = stg_thumbpath;
		this.stg_expiredate    = stg_expiredate;		   		  
		this.stg_deviceid	   = stg_deviceid;
	}

	/**
	 * The output starts "General [  stg_userid=" with two spaces from the joined blanks, and null
	 * fields print as "null".
	 */
	public String toString() {
		return "General [" + " " +
				" stg_userid="             + stg_userid + ", " +
				"stg_pricelevel="         + stg_pricelevel + ", " +
				"stg_warnbalance="        + stg_warnbalance + ", " +
				"stg_license="            + stg_license + ", " +
				"stg_licensetype="        + stg_licensetype + ", " +
				"stg_duration="           + stg_duration + ", " +
				"stg_imgpath="            + stg_imgpath + ", " +
				"stg_thumbpath="          + stg_thumbpath + ", " +
				"stg_expiredate="         + stg_expiredate + ", " +
				"stg_deviceid="           + stg_deviceid + "]";
	}

    /**
     * For example, Value("stg_license") finds index 3 in COLUMNS and returns stg_license. The
     * lookup is case-sensitive. A name not in COLUMNS, or null, gives index -1, and the array
     * access then throws ArrayIndexOutOfBoundsException.
     */
    public String Value (String column){
        int index  = Arrays.asList(General.COLUMNS).indexOf(column);
        return this.getGeneral_values()[index];
    }
	
	public String[] getGeneral_values() {
		// Rebuilding first makes the returned array reflect any setter calls made since the last
		// read. Each call returns a new array, so writing into it does not change the fields.
		setGeneral_values();
		return this.general_values;
	}
	
    private void setGeneral_values() {
        this.general_values =
                new String[] {stg_userid,
        		   	          stg_pricelevel	,
        		   	          stg_warnbalance	,
        		   	          stg_license		,
        		   	          stg_licensetype	,
        		   	          stg_duration		,
        		   	          stg_imgpath		,
        		   	          stg_thumbpath		,
        		   	          stg_expiredate	,	   		  
        		   	          stg_deviceid};
        
    }

	public String getStg_userid() {
		return stg_userid;
	}

	public void setStg_userid(String stg_userid) {
		this.stg_userid = stg_userid;
	}

	public String getStg_pricelevel() {
		return stg_pricelevel;
	}

	public void setStg_pricelevel(String stg_pricelevel) {
		this.stg_pricelevel = stg_pricelevel;
	}

	public String getStg_warnbalance() {
		return stg_warnbalance;
	}

	public void setStg_warnbalance(String stg_warnbalance) {
		this.stg_warnbalance = stg_warnbalance;
	}

	public String getStg_license() {
		return stg_license;
	}

	public void setStg_license(String stg_license) {
		this.stg_license = stg_license;
	}

	public String getStg_licensetype() {
		return stg_licensetype;
	}

	public void setStg_licensetype(String stg_licensetype) {
		this.stg_licensetype = stg_licensetype;
	}

	public String getStg_duration() {
		return stg_duration;
	}

	public void setStg_duration(String stg_duration) {
		this.stg_duration = stg_duration;
	}

	public String getStg_imgpath() {
		return stg_imgpath;
	}

	public void setStg_imgpath(String stg_imgpath) {
		this.stg_imgpath = stg_imgpath;
	}

	public String getStg_thumbpath() {
		return stg_thumbpath;
	}

	public void setStg_thumbpath(String stg_thumbpath) {
		this.stg_thumbpath = stg_thumbpath;
	}

	public String getStg_expiredate() {
		return stg_expiredate;
	}

	public void setStg_expiredate(String stg_expiredate) {
		this.stg_expiredate = stg_expiredate;
	}

	public String getStg_deviceid() {
		return stg_deviceid;
	}

	public void setStg_deviceid(String stg_deviceid) {
		this.stg_deviceid = stg_deviceid;
	}

}
