/*
 * Plain holder for how one column is labelled, sized, aligned, coloured and shown; every attribute
 * is a public field set directly or through the nine-argument constructor, with no checks.
 */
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
	/**
	 * A boxed Boolean, so it can be null as well as true or false; unboxing it while null throws
	 * NullPointerException.
	 */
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
	 * Any of alignment, bgcolor, fontcolor and visible left null, as after the no-arg
	 * constructor, is shown as "null".
	 */
	public String toString() {
		return "Field [fieldname=" + fieldname + ", displaylabel="
				+ displaylabel + ", alignment=" + String.valueOf(alignment) + ", displaywidth="
				+ Integer.toString(displaywidth) + ", displayformat=" + displayformat + ", bgcolor=" + String.valueOf(bgcolor)
				+ ", fontcolor=" + String.valueOf(fontcolor) + ", tag=" + Integer.toString(tag) + ", visible=" + String.valueOf(visible) + "]";
	}

	/**
	 * Has package access, so code outside this package cannot name its constants even though the
	 * public constructor takes one.
	 */
	enum Alignment { alLeft, alCenter, alRight }
	
}
