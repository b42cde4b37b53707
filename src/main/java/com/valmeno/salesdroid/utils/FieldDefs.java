/*
 * Describes a grid's columns as nine parallel String arrays, where entry i of each array belongs
 * to column i. setColumns fills defaults into any array still null, getTotaldisplaywidth sums the
 * widths of visible columns, and Value returns one whole array by its name in FIELDDEFS_COLUMNS.
 * Widths and visibility flags are kept as text, so numeric use parses them each time.
 */
package com.valmeno.salesdroid.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class FieldDefs {
	
	/**
	 * Its order must match the order in which setFielddefs_values adds the arrays, since Value
	 * uses a name's position here as the list index; e.g. "displaywidths" is index 3.
	 */
	public static final String[] FIELDDEFS_COLUMNS = {"columns", "displaylabels", "alignments", "displaywidths", "displayformats", "bgcolors", "fontcolors", "summaryfields", "visibles"};
	
	private ArrayList<String[]> fielddefs_values;
	
	/**
	 * Written only by getTotaldisplaywidth, so it holds the last computed sum, or 0 before the
	 * first call.
	 */
	public  int totaldisplaywidth;
	public  String[] columns;
	public  String[] displaylabels;
	public  String[] alignments;
	public  String[] displaywidths;
	public  String[] displayformats; 
	public  String[] bgcolors;
	public  String[] fontcolors;
	public  String[] summaryfields;
	public  String[] visibles;  //T-The field is visible, F-The field is hidden.

	/**
	 * Set only by the nine-argument constructor; getColumncount reads columns.length instead, so
	 * it still matches after setColumns.
	 */
	public int columncount;
	
	public FieldDefs() {}

	public FieldDefs(String[] columns, String[] displaylabels,
			String[] alignments, String[] displaywidths,
			String[] displayformats, String[] bgcolors, String[] fontcolors,
			String[] summaryfields, String[] visibles) {
		super();
		this.columns = columns;
		this.displaylabels = displaylabels;
		this.alignments = alignments;
		this.displaywidths = displaywidths;
		this.displayformats = displayformats;
		this.bgcolors = bgcolors;
		this.fontcolors = fontcolors;
		this.summaryfields = summaryfields;
		this.visibles = visibles;
		
		// A null columns array throws NullPointerException here.
		this.columncount = columns.length;
	}
	
	/**
	 * Sets only columns; unlike setColumns it fills no defaults, so the other arrays stay null and
	 * columncount stays 0.
	 */
	public FieldDefs(String[] columns) {
		this.columns = columns;
	}
	
	@Override
	public String toString() {
		return "FieldDefs [columns=" + Arrays.toString(columns)
				+ ", displaylabels=" + Arrays.toString(displaylabels)
				+ ", alignments=" + Arrays.toString(alignments)
				+ ", displaywidths=" + Arrays.toString(displaywidths)
				+ ", displayformats=" + Arrays.toString(displayformats)
				+ ", bgcolors=" + Arrays.toString(bgcolors)
				+ ", fontcolors=" + Arrays.toString(fontcolors)
				+ ", summaryfields=" + Arrays.toString(summaryfields)
				+ ", visibles=" + Arrays.toString(visibles) + "]";
	}
	
	/**
	 * An unknown key gives index -1, and ArrayList.get(-1) throws IndexOutOfBoundsException; a
	 * known key can still return null when that array was never set.
	 */
	public String[] Value(String key) {
		int idx = (Arrays.asList(FIELDDEFS_COLUMNS)).indexOf(key);

		return getFielddefs_values().get(idx);
	}

	public ArrayList<String[]> getFielddefs_values() {
		setFielddefs_values();
		return fielddefs_values;
	}

	private void setFielddefs_values() {
		this.fielddefs_values = new ArrayList<String[]>();
		
		this.fielddefs_values.add(this.columns); 
		this.fielddefs_values.add(this.displaylabels); 
		this.fielddefs_values.add(this.alignments); 
		this.fielddefs_values.add(this.displaywidths); 
		this.fielddefs_values.add(this.displayformats); 
		this.fielddefs_values.add(this.bgcolors); 
		this.fielddefs_values.add(this.fontcolors); 
		this.fielddefs_values.add(this.summaryfields); 
		this.fielddefs_values.add(this.visibles); 
	}
	
	/**
	 * Defaults go only into arrays that are still null, so arrays set earlier keep their own
	 * length even if it differs from columns. Without labels, the columns array itself is reused,
	 * so both fields refer to the same array.
	 */
	public void setColumns(String[] columns) {
		this.columns = columns;
		
		if (this.displaylabels == null)
			this.displaylabels = columns;
		if (this.alignments == null) {
			this.alignments = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.alignments[i] = "L";  
		}
		if (this.displaywidths == null) {
			this.displaywidths = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.displaywidths[i] = "10";  
		}
		if (this.displayformats == null) {
			this.displayformats = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.displayformats[i] = "";  
		}
		if (this.bgcolors == null) {
			this.bgcolors = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.bgcolors[i] = "#FFFFFF";  
		}
		if (this.fontcolors == null) {
			this.fontcolors = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.fontcolors[i] = "#000000";  
		}		
		if (this.summaryfields == null) {
			this.summaryfields = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.summaryfields[i] = "";  
		}
		if (this.visibles == null) {
			this.visibles = new String[columns.length];
			for (int i=0;i<columns.length;i++)  this.visibles[i] = "T";  
		}
	}

	/**
	 * Example: widths {"10","20","5"} with visibles {"T","F","T"} gives 15, since only "F" hides a
	 * column and any other flag counts it. visibles must be at least as long as displaywidths, and
	 * a non-numeric width makes Integer.valueOf throw NumberFormatException.
	 */
	public int getTotaldisplaywidth() {
		int totalLength = 0;
		
		for(int i=0;i<this.displaywidths.length;i++) {
			if (!this.visibles[i].equals("F"))
				totalLength += Integer.valueOf(this.displaywidths[i]);
		}
		totaldisplaywidth = totalLength;		
		return totaldisplaywidth;
	}

	public int getColumncount() {
		return this.columns.length;
	}

	public String[] getAlignments() {
		return alignments;
	}

	public String[] getBgcolors() {
		return bgcolors;
	}

	public String[] getColumns() {
		return columns;
	}

	public String[] getDisplayformats() {
		return displayformats;
	}

	public String[] getDisplaylabels() {
		return displaylabels;
	}

	public String[] getDisplaywidths() {
		return displaywidths;
	}

	public String[] getFontcolors() {
		return fontcolors;
	}

	public String[] getSummaryfields() {
		return summaryfields;
	}

	public String[] getVisibles() {
		return visibles;
	}

	public void setAlignments(String[] alignments) {
		this.alignments = alignments;
	}

	public void setBgcolors(String[] bgcolors) {
		this.bgcolors = bgcolors;
	}

	public void setDisplayformats(String[] displayformats) {
		this.displayformats = displayformats;
	}

	public void setDisplaylabels(String[] displaylabels) {
		this.displaylabels = displaylabels;
	}

	public void setDisplaywidths(String[] displaywidths) {
		this.displaywidths = displaywidths;
	}

	public void setFontcolors(String[] fontcolors) {
		this.fontcolors = fontcolors;
	}

	public void setSummaryfields(String[] summaryfields) {
		this.summaryfields = summaryfields;
	}

	public void setVisibles(String[] visibles) {
		this.visibles = visibles;
	}
	
}
