/*
 * Describes the six-column AR History report layout and fetches its data. execute sends the
 * customer number, location and detail value as a GET query to ar.php under
 * MySQLiteHelper.WEBSERVER_URL through HttpHandler, then opens ReportActivity with the JSON reply.
 * The nine parallel arrays give each column's source field, label, alignment, width, format,
 * colours, summary and visibility, and are combined once into the static fielddefs.
 */
package com.valmeno.salesdroid.job;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valmeno.salesdroid.MySQLiteHelper;
import com.valmeno.salesdroid.ReportActivity;
import com.valmeno.salesdroid.utils.FieldDefs;
import com.valmeno.salesdroid.utils.HttpHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ARHistoryReport {

    public static final String title = "AR History";

    /**
     * Column i in every array below describes the same field, from rch_date at index 0 to balance
     * at index 5. Adding or removing a column means editing all nine arrays at the same index.
     */
    public static final String[] columns = {"rch_date",
            "rch_type",
            "inh_no",
            "totalamount",
            "rcd_amount",
            "balance"
    };
    public static final String[] displaylabels = {"date",
            "type",
            "invoice",
            "inv amt",
            "amount",
            "balance"
    };
    public static final String[] alignments = { "L",
            "L",
            "R",
            "R",
            "R",
            "R"
    };
    public static final String[] displaywidths = { "10",
            "8",
            "8",
            "10",
            "8",
            "10"
    };
    /**
     * Only the date column and the three money columns have a format; type and invoice are shown
     * as received.
     */
    public static final String[] displayformats = { "mm/dd/yyyy",
            "",
            "",
            "$0.00",
            "$0.00",
            "$0.00"
    };
    public static final String[] bgcolors = { "#FFFFFF",
            "#FFFFFF",
            "#FFFFFF",
            "#FFFFFF",
            "#FFFFFF",
            "#FFFFFF"
    };
    /**
     * Index 2, the invoice number, is the only column drawn in red.
     */
    public static final String[] fontcolors = { "#000000",
            "#000000",
            "#FF0000",
            "#000000",
            "#000000",
            "#000000"
    };
    /**
     * The date column is counted and the three amount columns are summed; an empty string marks a
     * column with no summary.
     */
    public static final String[] summaryfields = { "count",
            "",
            "",
            "sum",
            "sum",
            "sum"
    };
    public static final String[] visibles = { "T",
            "T",
            "T",
            "T",
            "T",
            "T"
    };

    // TODO detailfields, dataset

    public static FieldDefs fielddefs = new FieldDefs(columns, displaylabels, alignments, displaywidths, displayformats,
            bgcolors, fontcolors, summaryfields, visibles);

    private String sql;

    public ARHistoryReport() {
    }

    /**
     * reportname is not stored. Because fielddefs is static, a non-null fdefs replaces the
     * definitions for all instances, while null keeps the current ones.
     */
    public ARHistoryReport(String reportname, String sql, FieldDefs fdefs) {
        this.sql = sql;
        if (fdefs != null)
            this.fielddefs = fdefs;
    }

    /**
     * Works only from its arguments, never from an instance's sql or fielddefs, and sends the same
     * three parameters to the same ar.php endpoint as ARAgingReport.execute.
     */
    static public void execute(Activity activity, String custno, String location, String detail, String custname) {
        final String TAG = "ARHistoryReport";
        Map<String, String> reqparams = new HashMap<String, String>();
        reqparams.put("custno", custno);
        reqparams.put("location", location);
        reqparams.put("detail", detail);

        URL url = null;
        try {
            // When this fails, url stays null and the error is only logged here.
            url = new URL(MySQLiteHelper.WEBSERVER_URL+"ar.php");
        }
        catch (MalformedURLException e) {
            Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }
        StringBuilder sb = new StringBuilder();
        // Builds "key=value" pairs joined by "&". Three entries give two separators, and their
        // order follows HashMap iteration.
        for (Iterator<Map.Entry<String, String>> it = reqparams.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()); // parameter name
            sb.append('=');
            sb.append(entry.getValue()); // parameter value
            // if there's another parameter, add "&" to the end.
            if (it.hasNext()) {
                sb.append('&');
            }
        }
        String query = sb.toString();

        String jsonStr = null;
        ArrayList<HashMap<String, String>> data2 = new ArrayList<>();
        try {
            // When url is null this becomes "null?" plus the query, which has no protocol, so the
            // constructor throws into the catch below.
            URL url2 = new URL(url+"?"+query);
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url2str = url2.toString();
            Log.i(TAG, "url2: "+url2str);

            jsonStr = sh.makeServiceCall(url2str);

            // Nothing is shown when makeServiceCall returns null.
            if (jsonStr != null) {
                // show json in ReportActivity
                Intent intent = new Intent(activity, ReportActivity.class);
                // For customer C1 named Acme the title reads "AR History - C1 Acme".
                intent.putExtra("title", title+" - "+ custno+" "+custname);
                // The tag "ARHistoryReport" is what separates this request from the AR Aging one
                // in ReportActivity's extras.
                intent.putExtra("report_name", TAG);
                Log.i(TAG, "jsonStr: "+jsonStr);
                intent.putExtra("json", jsonStr);
                // Started with request code 0, which the calling activity receives back with the
                // result.
                activity.startActivityForResult(intent, 0);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* getters, setters */

    public FieldDefs getFielddefs() {
        // Returns the static definitions shared by every instance, not a per-object copy.
        return fielddefs;
    }

    public String getSql() {
        return sql;
    }

    public void setFielddefs(FieldDefs fielddefs) {
        this.fielddefs = fielddefs;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
