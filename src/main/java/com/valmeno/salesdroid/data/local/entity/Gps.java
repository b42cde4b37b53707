/*
 * Models one GPS fix row of the st_gps table, with its CREATE TABLE statement, its column names
 * and one string field for each column. Value turns a column name into its position in COLUMNS and
 * reads that position from an array rebuilt from the fields. For this to work, COLUMNS and
 * setGps_values must list the columns in the same order.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class Gps extends Table{
	
	/**
	 * The primary key is the pair (stp_deviceid, stp_logtime), so a device may store many fixes
	 * but only one per log time. Coordinates, altitude and accuracy are kept as varchar text.
	 */
	public static String[] sqls= { "CREATE TABLE st_gps ( "+
								    "stp_deviceid \tvarchar(50) NOT NULL, "+ 
									"stp_logtime \tdatetime NOT NULL, "+ 
									"stp_userid \tvarchar(10), "+ 
									"stp_latitude \tvarchar(20), "+ 
									"stp_longitude \tvarchar(20), "+ 
									"stp_altitude \tvarchar(20), "+ 
									"stp_accuracy \tvarchar(20), "+ 
									"Primary Key (stp_deviceid, stp_logtime)) "
					};
	
	
	public static final String[] COLUMNS = new String[]{
		    "stp_deviceid",
			"stp_logtime",
			"stp_userid",
			"stp_latitude",
			"stp_longitude", 
			"stp_altitude",
			"stp_accuracy"
			};
	
	private String stp_deviceid;
	private String stp_logtime;
	private String stp_userid;
	private String stp_latitude;
	private String stp_longitude;
	private String stp_altitude; 
    private String stp_accuracy;    
	private String gps_values[];
	
	public Gps(){}
	
	public Gps(String stp_deviceid, String stp_logtime, String stp_userid,
			String stp_latitude, String stp_longitude, String stp_altitude, String stp_accuracy) {
		super();
		this.stp_deviceid = stp_deviceid;
		this.stp_logtime = stp_logtime;
		this.stp_userid = stp_userid;
		this.stp_latitude = stp_latitude;
		this.stp_longitude = stp_longitude;
		this.stp_altitude = stp_altitude;
		this.stp_accuracy = stp_accuracy;
	}

	/**
	 * The output begins "Gps [, " before the first field.
	 */
	public String toString() {
		return "Gps [" + ", "
				+"stp_deviceid="+stp_deviceid+", " + 
			    "stp_logtime="+stp_logtime+", " + 
			    "stp_userid="+stp_userid+", " + 
			    "stp_latitude="+stp_latitude+", " + 
			    "stp_longitude="+stp_longitude+", " +
			    "stp_altitude="+stp_altitude+", " +
			    "stp_accuracy="+stp_accuracy+"]";
	}
	
    /**
     * Value("stp_latitude") finds index 3 and returns stp_latitude. An unknown or null name yields
     * -1 and throws ArrayIndexOutOfBoundsException.
     */
    public String Value (String column){
        int index  = Arrays.asList(Gps.COLUMNS).indexOf(column);
        return this.getGps_values()[index];
    }

    public String[] getGps_values() {
    	// Each call builds a new array from the current fields, so the next read sees any later
    	// setter calls.
    	setGps_values();
        return this.gps_values;
    }
    
    private void setGps_values() {
        this.gps_values =
                new String[] {stp_deviceid, 
			                  stp_logtime, 
			                  stp_userid, 
			                  stp_latitude, 
			                  stp_longitude,
			                  stp_altitude, 
			                  stp_accuracy
                };
    }

	public String getStp_deviceid() {
		return stp_deviceid;
	}

	public void setStp_deviceid(String stp_deviceid) {
		this.stp_deviceid = stp_deviceid;
	}

	public String getStp_logtime() {
		return stp_logtime;
	}

	public void setStp_logtime(String stp_logtime) {
		this.stp_logtime = stp_logtime;
	}

	public String getStp_userid() {
		return stp_userid;
	}

	public void setStp_userid(String stp_userid) {
		this.stp_userid = stp_userid;
	}

	public String getStp_latitude() {
		return stp_latitude;
	}

	public void setStp_latitude(String stp_latitude) {
		this.stp_latitude = stp_latitude;
	}

	public String getStp_longitude() {
		return stp_longitude;
	}

	public void setStp_longitude(String stp_longitude) {
		this.stp_longitude = stp_longitude;
	}

	/**
	 * Returns the shared static COLUMNS array itself, so any change a caller makes to its elements
	 * is seen by Value and by every other user.
	 */
	public static String[] getGpsColumns() {
		return COLUMNS;
	}

	public String getStp_altitude() {
		return stp_altitude;
	}

	public void setStp_altitude(String stp_altitude) {
		this.stp_altitude = stp_altitude;
	}

	public String getStp_accuracy() {
		return stp_accuracy;
	}

	public void setStp_accuracy(String stp_accuracy) {
		this.stp_accuracy = stp_accuracy;
	}

}
