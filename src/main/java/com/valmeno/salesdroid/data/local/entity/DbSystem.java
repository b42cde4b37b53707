/*
 * Wraps the single-column st_system table, whose one text column is also its primary key. Value
 * can only resolve "sts_sql", at index 0.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class DbSystem extends Table {

	public final static String[] COLUMNS = { "sts_sql" };

	/**
	 * The \t inside the string is a tab character, which the SQL parser treats as whitespace.
	 */
	public static String[] sqls = new String[] {"CREATE TABLE st_system ( sts_sql \tvarchar(200) NOT NULL Primary Key )"};

	private String sts_sql;

	private String[] system_values;

	public DbSystem() {
		super();
	}

	public DbSystem(String sts_sql) {
		super();
		this.sts_sql = sts_sql;
	}

	public String Value(String column) {
		int idx = (Arrays.asList(COLUMNS)).indexOf(column);
		return getSystem_values()[idx];
	}

	public String[] getSystem_values() {
		setSystem_values();
		return system_values;
	}

	private void setSystem_values() {
		this.system_values = new String[] { sts_sql };
	}

	public String getSts_sql() {
		return sts_sql;
	}

	public void setSts_sql(String sql) {
		this.sts_sql = sql;
	}

}
