/*
 * Describes a table's columns as nine parallel string arrays, where entry i of each array belongs
 * to column i. setColumns fills any array that is still null with defaults sized to the columns.
 * Value looks up one array by its name, using the position of that name in FIELDDEFS_COLUMNS. That
 * position matches the order in which setFielddefs_values adds the arrays to a list.
 * getTotaldisplaywidth adds up the widths of the visible columns and caches the sum.
 */
package com.valmeno.salesdroid.core.field;

import java.util.ArrayList;
import java.util.Arrays;

public class FieldDefs {
    private static final String TAG = "FieldDefs";
    /**
     * Rebuilt on every getFielddefs_values call and holds the nine arrays in FIELDDEFS_COLUMNS
     * order.
     */
    private ArrayList<String[]> fielddefs_values;

    /**
     * Must stay in the same order as the add calls in setFielddefs_values, because Value turns a
     * name into an index here; for example "alignments" is index 2, which picks the third array
     * added.
     */
    public static final String [] FIELDDEFS_COLUMNS = {"columns", "displaylabels", "alignments", "displaywidths", "displayformats", "bgcolors", "fontcolors", "summaryfields","visibles"};

    /**
     * Widths are kept as decimal strings, and a visible flag of exactly "F" hides a column; any
     * other value counts as visible.
     */
    public String[] columns, displaylabels, alignments, displaywidths, displayformats, bgcolors, fontcolors, summaryfields, visibles;
    public int totaldisplaywidth;
    /**
     * Set only by the nine-array constructor; getColumncount reads columns.length instead of this
     * field.
     */
    public int columncount;

    public FieldDefs () {};

    public FieldDefs(String[] columns, String[] displaylabels, String[] alignments, String[] displaywidths, String[] displayformats, String[] bgcolors,
            String[] fontcolors, String[] summaryfields, String[] visibles) {
        this.columns = columns;
        this.displaylabels = displaylabels;
        this.alignments = alignments;
        this.displaywidths = displaywidths;
        this.displayformats = displayformats;
        this.bgcolors = bgcolors;
        this.fontcolors = fontcolors;
        this.summaryfields = summaryfields;
        this.visibles = visibles;
        this.columncount = columns.length;
    }

    /**
     * Sets only columns and fills in no defaults, so the other arrays stay null until setColumns
     * or the setters supply them.
     */
    public FieldDefs (String[] columns) {
        this.columns = columns;
    }

    @Override
    public String toString() {
        return "FieldDefs [columns=" + Arrays.toString(columns)
                +", displaylabels=" + Arrays.toString(displaylabels)
                + ", alignments=" + Arrays.toString(alignments)
                + ", displaywidths=" + Arrays.toString(displaywidths)
                + ", displayformats=" + Arrays.toString(displayformats)
                + ", bgcolors=" + Arrays.toString(bgcolors)
                + ", fontcolors=" + Arrays.toString(fontcolors)
                + ", summaryfields=" + Arrays.toString(summaryfields)
                + ", visibles=" + Arrays.toString(visibles)
                + "]";
    }

    public String[] Value(String columnName) {
        // An unknown name gives -1, and get(-1) then throws IndexOutOfBoundsException.
        int index = Arrays.asList(FIELDDEFS_COLUMNS).indexOf(columnName);
        return this.getFielddefs_values().get(index);
    }

    public ArrayList<String[]> getFielddefs_values() {
        // Rebuilding first makes the list reflect the current array references, including arrays
        // replaced through the setters.
        setFielddefs_values();
        return fielddefs_values;
    }

    private void setFielddefs_values() {
        fielddefs_values = new ArrayList<String[]>();
        fielddefs_values.add(columns);
        fielddefs_values.add(displaylabels);
        fielddefs_values.add(alignments);
        fielddefs_values.add(displaywidths);
        fielddefs_values.add(displayformats);
        fielddefs_values.add(bgcolors);
        fielddefs_values.add(fontcolors);
        fielddefs_values.add(summaryfields);
        fielddefs_values.add(visibles);
    }

    public String[] getColumns() {
        return columns;
    }

    /**
     * Fills only the arrays that are still null, each sized to the new columns length. Arrays
     * already set are kept even when their length differs. Defaults are: labels equal to the
     * column names, alignment "L", width "10", empty format, "#FFFFFF" background, "#000000" font,
     * empty summary and visible "T".
     */
    public void setColumns(String[] columns) {
        this.columns = columns;
        if (this.displaylabels == null) {
            // Shares the same array object, so a later write into an entry of columns also changes
            // the labels.
            this.displaylabels = columns;
        }
        if (this.alignments == null) {
            this.alignments = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.alignments[i] = "L";
            }
        }
        if (this.displaywidths == null) {
            this.displaywidths = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.displaywidths[i] = "10";
            }
        }
        if (this.displayformats == null) {
            this.displayformats = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.displayformats[i] = "";
            }
        }
        if (this.bgcolors == null) {
            this.bgcolors = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.bgcolors[i] = "#FFFFFF";
            }
        }
        if (this.fontcolors == null) {
            this.fontcolors = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.fontcolors[i] = "#000000";
            }
        }
        if (this.summaryfields == null) {
            this.summaryfields = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.summaryfields[i] = "";
            }
        }
        if (this.visibles == null) {
            this.visibles = new String[columns.length];
            for (int i=0;i < columns.length;i++) {
                this.visibles[i] = "T";
            }
        }


    }

    public String[] getDisplaylabels() {
        return displaylabels;
    }

    public void setDisplaylabels(String[] displaylabels) {
        this.displaylabels = displaylabels;
    }

    public String[] getAlignments() {
        return alignments;
    }

    public void setAlignments(String[] alignments) {
        this.alignments = alignments;
    }

    public String[] getDisplaywidths() {
        return displaywidths;
    }

    public void setDisplaywidths(String[] displaywidths) {
        this.displaywidths = displaywidths;
    }

    public String[] getDisplayformats() {
        return displayformats;
    }

    public void setDisplayformats(String[] displayformats) {
        this.displayformats = displayformats;
    }

    public String[] getBgcolors() {
        return bgcolors;
    }

    public void setBgcolors(String[] bgcolors) {
        this.bgcolors = bgcolors;
    }

    public String[] getFontcolors() {
        return fontcolors;
    }

    public void setFontcolors(String[] fontcolors) {
        this.fontcolors = fontcolors;
    }

    public String[] getSummaryfields() {
        return summaryfields;
    }

    public void setSummaryfields(String[] summaryfields) {
        this.summaryfields = summaryfields;
    }

    public String[] getVisibles() {
        return visibles;
    }

    public void setVisibles(String[] visibles) {
        this.visibles = visibles;
    }

    /**
     * Adds up widths whose visible flag is not exactly "F"; widths {"10","20","5"} with visibles
     * {"T","F","T"} give 15. visibles must be at least as long as displaywidths, and a non-numeric
     * width throws NumberFormatException.
     */
    public int getTotaldisplaywidth() {
        int width = 0;
        for (int i=0;i < displaywidths.length;i++) {
            if (!visibles[i].equals("F")) {
                width+=Integer.valueOf(displaywidths[i]);
            }
        }
        this.totaldisplaywidth = width;
        return width;
    }

    public int getColumncount() {
        return this.columns.length;
    }
}
