package com.valmeno.salesdroid.core.table;

import com.valmeno.salesdroid.core.field.FieldDefs;

public class Table {
    private static final String TAG = "Table";
    // table
    public String[] sqls;         // sql to create table
    public String[] values;       // initial values
    public String name;		    // table name
    public int fieldcount;		// no of fields in table
    public FieldDefs fielddefs;	// table fielddefs
    public String[] COLUMNS = new String[0];

    /**
     * Constructor
     *
     * @param name Table name
     * @param sqls Sql to create table
     * @param defs Table FieldDefs
     * @param vals initial values
     */
    public Table(String name, String[] sqls, FieldDefs defs, String[] vals) {
        this.sqls = sqls;
        values = vals;
        this.name = name;
        fielddefs = defs;
        // values must not be null. fielddefs.columns needs at least this many entries for
        // toString().
        fieldcount = values.length;
    }

    /**
     * Leaves values, name and fielddefs null and fieldcount at 0, so toString() lists no fields.
     */
    public Table() {
        this.sqls = new String[]{};
    }

    public String toString() {
        String output = name + " [ ";
        for (int i = 0; i < fieldcount; i++) {
            output += fielddefs.columns[i] + "=" + values[i];
            output += i < fieldcount - 1 ? ", " : " ";
        }
        return output + "]";
    }

    public String[] getCOLUMNS() {
        return COLUMNS;
    }

    public void setCOLUMNS(String[] COLUMNS) {
        this.COLUMNS = COLUMNS;
    }
}
