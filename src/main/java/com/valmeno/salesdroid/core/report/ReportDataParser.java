/*
 * Turns a JSON array of row objects into a table of strings. Each row holds one cell per column
 * whose visible flag is not "F", in the column order of the FieldDefs, so hidden columns are
 * dropped. A key that is missing from an object becomes an empty string.
 */
package com.valmeno.salesdroid.core.report;

import com.valmeno.salesdroid.core.field.FieldDefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDataParser {

    public static ArrayList<ArrayList<String>> parse(JSONArray json, FieldDefs defs) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            ArrayList<String> row = new ArrayList<>();
            JSONObject obj = json.optJSONObject(i);

            for (int c = 0; c < defs.getColumncount(); c++) {
                if (!"F".equals(defs.getVisibles()[c])) {
                    row.add(obj.optString(defs.getColumns()[c], ""));
                }
            }

            result.add(row);
        }

        return result;
    }
}
