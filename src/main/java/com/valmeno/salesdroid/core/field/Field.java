/*
 * Holds the display settings for one data field as public fields: its name, label, alignment,
 * width, format string, background and font colors, an integer tag and a visibility flag. They are
 * set either directly or through the all-arguments constructor.
 */
package com.valmeno.salesdroid.core.field;

import android.graphics.Color;

public class Field {
    private static final String TAG = "Field";
    public String fieldname;
    public String displaylabel;
    public Alignment alignment;
    public int displaywidth;
    public String displayformat;
    public Color bgcolor;
    public Color fontcolor;
    public int tag;
    public Boolean visible;

    enum Alignment {
        alLeft, alCenter, alRight
    }

    /**
     * Leaves every reference field null, and leaves tag and displaywidth at zero.
     */
    public Field() {};

    public Field(String fieldname, String displaylabel, Alignment alignment, int displaywidth, String displayformat, Color bgcolor, Color fontcolor, int tag, Boolean visible) {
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

    @Override
    public String toString() {
        // Calls toString on alignment, bgcolor, fontcolor and visible, so each must be non-null
        // before this is used; a Field from the no-argument constructor has all four null.
        return "Field [fieldname=" + fieldname + ", displaylabel=" + displaylabel + ", alignment=" + alignment.toString() + ", displaywidth=" + Integer.toString(displaywidth) + ", displayformat=" + displayformat + ", bgcolor=" + bgcolor.toString() + ", fontcolor=" + fontcolor.toString() + ", tag=" + Integer.toString(tag) + ", visible=" + visible.toString() + "]";
    }
}
