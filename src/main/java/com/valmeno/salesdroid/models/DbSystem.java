/*
 * Models a row of st_system, whose single column holds one SQL text per row as its primary key;
 * Value maps a COLUMNS name to the same position in the array that getSystem_values rebuilds from
 * the field on each call.
 */
package com.valmeno.salesdroid.models;

import com.valmeno.salesdroid.utils.Table;

import java.util.Arrays;

public class DbSystem extends Table {

	private String 	sts_sql;
	
	public final static String [] COLUMNS = {"sts_sql"};

	public static String[] sqls= {
		"CREATE TABLE st_system ( " +
		"sts_sql \tvarchar(200) NOT NULL Primary Key )"
		};

	private String[] system_values;
	
	public DbSystem(){}
	
	public DbSystem(String sts_sql) {
		super();
		this.sts_sql = sts_sql;
	}

	public String Value(String column) {
		// Any name other than "sts_sql" gives -1, and the array read then throws
		// ArrayIndexOutOfBoundsException.
		int i = Arrays.asList(COLUMNS).indexOf(column);		
		return getSystem_values()[i];
	}
	
	private void setSystem_values() {
		this.system_values = new String []{ 
		 		this.sts_sql
		 	};		
	}
	
	public String getSts_sql() {
		return sts_sql;
	}
	
	public String[] getSystem_values() {
		setSystem_values();
		return system_values;
	}

	public void setSts_sql(String sts_sql) {
		this.sts_sql = sts_sql;
	}
	
}
