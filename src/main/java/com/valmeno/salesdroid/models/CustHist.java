/*
 * Models one customer history row of the ar_custhist table: the fields hold the row's values,
 * COLUMNS names them, and sqls holds the statements that create the table and its two indexes.
 * Value finds a column name's position in COLUMNS and reads that same position from the array that
 * getCusthist_values rebuilds from the fields on each call, so COLUMNS and that array must list
 * the columns in the same order.
 */
package com.valmeno.salesdroid.models;

import com.valmeno.salesdroid.utils.Table;

import java.util.Arrays;

public class CustHist extends Table {

	private String 	arx_custno;
	private String	arx_item;
	private	String	arx_invoiceno;
	private	String	arx_date;
	private int		arx_qty;

	public final static String [] COLUMNS={
		"arx_custno", 
		"arx_item",
		"arx_invoiceno",
		"arx_date",
		"arx_qty"};
	
	/**
	 * The composite primary key allows only one row per customer and item pair; the two extra
	 * indexes serve lookups by date and by invoice number.
	 */
	public static String [] sqls={
		"CREATE TABLE ar_custhist ( " +
		"arx_custno varchar(10) NOT NULL, " +
		"arx_item varchar(20) NOT NULL, " +
		"arx_invoiceno varchar(20), " +
		"arx_date datetime, " +
		"arx_qty integer, " +
		"Primary Key (arx_custno, arx_item)) ",
		
		"CREATE INDEX ar_custhist1 on ar_custhist (arx_date)",
		
		"CREATE INDEX ar_custhist2 on ar_custhist (arx_invoiceno)",
		};	

	private String [] custhist_values;
	
	public CustHist(){}
	
	public CustHist(String arx_custno, String arx_item, String arx_invoiceno,	String arx_date, int arx_qty) {
		super();
		this.arx_custno = arx_custno;
		this.arx_item = arx_item;
		this.arx_invoiceno = arx_invoiceno;
		this.arx_date = arx_date;
		this.arx_qty = arx_qty;
	}

	@Override
	public String toString() {
		return "CustHist ["
				+ ", arx_custno=" + arx_custno
				+ ", arx_item=" + arx_item 
				+ "  arx_invoiceno=" + arx_invoiceno 
				+ ", arx_date=" + arx_date
				+ ", arx_qty=" + arx_qty
				+ "]";
	}	
	
	public String Value(String column) {
		// A name not found in COLUMNS gives index -1, and reading position -1 of the array throws
		// ArrayIndexOutOfBoundsException.
		int i = Arrays.asList(COLUMNS).indexOf(column);		
		return getCusthist_values()[i];
	}	
	
	public String[] getCusthist_values() {
		setCusthist_values();
		return custhist_values;
	}

	/**
	 * Entries must follow COLUMNS order. The quantity is turned into text, so a quantity of 0
	 * becomes "0", while null string fields stay null in the array.
	 */
	private void setCusthist_values() {
		this.custhist_values = new String []{ 
		 		this.arx_custno,
		 		this.arx_item , 
		 		this.arx_invoiceno,
		 		this.arx_date,
		 		"" + this.arx_qty
		 	};		
	}	

	public String getArx_custno() {
		return arx_custno;
	}

	public String getArx_date() {
		return arx_date;
	}

	public String getArx_invoiceno() {
		return arx_invoiceno;
	}

	public String getArx_item() {
		return arx_item;
	}

	public int getArx_qty() {
		return arx_qty;
	}

	public void setArx_custno(String arx_custno) {
		this.arx_custno = arx_custno;
	}

	public void setArx_date(String arx_date) {
		this.arx_date = arx_date;
	}

	public void setArx_invoiceno(String arx_invoiceno) {
		this.arx_invoiceno = arx_invoiceno;
	}

	public void setArx_item(String arx_item) {
		this.arx_item = arx_item;
	}

	public void setArx_qty(int arx_qty) {
		this.arx_qty = arx_qty;
	}

}
