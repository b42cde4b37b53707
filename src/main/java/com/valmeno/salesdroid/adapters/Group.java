/*
 * Pairs a mutable label string with a list of child strings that starts empty.
 */
package com.valmeno.salesdroid.adapters;

import java.util.ArrayList;
import java.util.List;

public class Group {

	public String string;
	public final List<String> children = new ArrayList<String>();
	
	public Group(String string) {
		this.string = string;
	}

}
