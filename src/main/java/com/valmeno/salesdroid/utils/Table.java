/*
 * Base class whose public fields hold a table name, its SQL, column definitions and one row of
 * values; toString prints the row as column=value pairs.
 */
package com.valmeno.salesdroid.utils;

public class Table {

	public String TAG = "";
	
	public String[] sqls;

	public String name;
	public String[] values;
	
	public FieldDefs fielddefs;
	public int fieldcount;
	public String[] COLUMNS;
	
	public Table() {
		sqls = new String[0];
		COLUMNS = new String[0];
	}
	
	public Table(String name, String[] sqls, FieldDefs fielddefs, String[] values) {
		COLUMNS = new String[0];

		this.sqls = sqls;		
		this.values = values;
		
		this.name = name;
		this.fielddefs = fielddefs;	
		this.fieldcount = values.length;
	}

	/**
	 * Example: name "st_user", columns {"a","b"}, values {"1","2"} gives "st_user [ a=1, b=2 ]".
	 */
	public String toString() {
		String fvpair = name + " [ ";
	
		for(int i=0; i<fieldcount; i++) {
			fvpair += fielddefs.columns[i] + "=" + values[i];
			fvpair += i<fieldcount-1 ? ", " : " ";
		}
		
		fvpair += "]";
		return fvpair;
	}

	/**
	 * On a User this returns Table's own field, empty unless setCOLUMNS was called, not
	 * User.COLUMNS.
	 */
	public String[] getCOLUMNS() {
		return COLUMNS;
	}

	public void setCOLUMNS(String[] cOLUMNS) {
		COLUMNS = cOLUMNS;
	}

}
