package com.valmeno.salesdroid.utils;

import android.graphics.Color;

public class Field  {
	
	public String fieldname;
	public String displaylabel;
	public Alignment alignment;
	public int displaywidth;
	public String displayformat; 
	public Color bgcolor;
	public Color fontcolor;
	public int tag;
	public Boolean visible;

	public Field() {
		
	}
	
	public Field(String fieldname,
			String displaylabel,
			Alignment alignment,
			int displaywidth,
			String displayformat,
			Color bgcolor,
			Color fontcolor,
			int tag,
			Boolean visible) {
		super();
		
		this.fieldname = fieldname;
	    this.displaylabel = displaylabel;
		this.alignment = alignment;
		this.displaywidth = displaywidth;
		this.displayformat = displayformat; 
		this.bgcolor = bgcolor;
		this.fontcolor = fontcolor;
		this.tag = tag;
		this.visible = visible;
	}

	/**
	 * This calls toString() on alignment, bgcolor, fontcolor and visible. Any of them left null,
	 * as after the no-arg constructor, throws NullPointerException.
	 */
	public String toString() {
		return "Field [fieldname=" + fieldname + ", displaylabel="
				+ displaylabel + ", alignment=" + alignment.toString() + ", displaywidth="
				+ Integer.toString(displaywidth) + ", displayformat=" + displayformat + ", bgcolor=" + bgcolor.toString()
				+ ", fontcolor=" + fontcolor.toString() + ", tag=" + Integer.toString(tag) + ", visible=" + visible.toString() + "]";
	}

	/**
	 * The enum is package-private, so code outside this package cannot name the alignment type.
	 */
	enum Alignment { alLeft, alCenter, alRight }
	
}
