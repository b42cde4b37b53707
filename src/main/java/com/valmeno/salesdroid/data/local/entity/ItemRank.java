/*
 * Models one row of the iv_itemrank table. sqls creates the table, keyed by item and location,
 * plus an index on ivr_rank. getItemrank_values converts the current fields to Strings in COLUMNS
 * order, and Value uses that order to return one column by name.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class ItemRank extends Table{

	private String ivr_item;
	private String ivr_location;
	private float ivr_amount;
	private int ivr_qty;
	private int ivr_rank;

	private String[] itemrank_values;
	 
	
	/**
	 * The CREATE TABLE must run before the index statement that refers to it.
	 */
	public static String[] sqls = new String[]{"CREATE TABLE iv_itemrank ( "
			+ "ivr_item varchar(20) NOT NULL, "
			+ "ivr_location varchar(10) NOT NULL, "
			+ "ivr_amount money, "
			+ "ivr_qty int, "
			+ "ivr_rank int, "
			+ "Primary Key (ivr_item, ivr_location)) ",

			"CREATE INDEX iv_itemrank1 on iv_itemrank (ivr_rank)",	
			
			};
	


	public static final String[] COLUMNS = new String[]{ 
		"ivr_item",
		"ivr_location",
		"ivr_amount",						
		"ivr_qty",
		"ivr_rank"
	};


	public ItemRank() {
	}


	public ItemRank(String ivr_item, String ivr_location, float ivr_amount, int ivr_qty, int ivr_rank) {
		super();
		this.ivr_item = ivr_item;
		this.ivr_location = ivr_location;
		this.ivr_amount = ivr_amount;
		this.ivr_qty = ivr_qty;
		this.ivr_rank = ivr_rank;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();			
		sb.append("ItemRank [ "); sb.append(" ivr_item="); sb.append(ivr_item);sb.append(", ivr_location=");sb.append(ivr_location);
		// Unlike the amount, the int fields are appended directly, so a rank of 4 prints as "4".
		sb.append(", ivr_amount="); sb.append(Float.toString(ivr_amount));sb.append(", ivr_qty=");sb.append(ivr_qty);
		sb.append(", ivr_rank=");sb.append(ivr_rank);
		sb.append("]");
		return sb.toString();
	}


	public String Value(String fieldname) {

		// An unknown or differently cased name gives index -1, and the array access then throws
		// ArrayIndexOutOfBoundsException.
		int index = Arrays.asList(COLUMNS).indexOf(fieldname);
		return getItemrank_values()[index];
	}


	public String[] getItemrank_values() {
		setItemrank_values();
		return itemrank_values;
	}


	/**
	 * Each call builds a new array, so values follow the latest setters; ivr_amount 7.5f becomes
	 * "7.5".
	 */
	private void setItemrank_values() {
		this.itemrank_values = new String[]{
				this.ivr_item,
				this.ivr_location,
				Float.toString(this.ivr_amount),
				Integer.toString(this.ivr_qty),
				Integer.toString(this.ivr_rank)

		};

	}


	public String getIvr_item() {
		return ivr_item;
	}


	public void setIvr_item(String ivr_item) {
		this.ivr_item = ivr_item;
	}


	public String getIvr_location() {
		return ivr_location;
	}


	public void setIvr_location(String ivr_location) {
		this.ivr_location = ivr_location;
	}


	public float getIvr_amount() {
		return ivr_amount;
	}


	public void setIvr_amount(float ivr_amount) {
		this.ivr_amount = ivr_amount;
	}


	public int getIvr_qty() {
		return ivr_qty;
	}


	public void setIvr_qty(int ivr_qty) {
		this.ivr_qty = ivr_qty;
	}


	public int getIvr_rank() {
		return ivr_rank;
	}


	public void setIvr_rank(int ivr_rank) {
		this.ivr_rank = ivr_rank;
	}



}
