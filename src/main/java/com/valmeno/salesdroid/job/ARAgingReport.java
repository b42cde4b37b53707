/*
 * Describes the two-column AR Aging report layout and fetches its data. execute builds a GET query
 * from the customer number, location and detail value, calls ar.php under
 * MySQLiteHelper.WEBSERVER_URL through HttpHandler, and passes the JSON reply, a title and the
 * report name to ReportActivity. The parallel string arrays are combined once into the static
 * fielddefs, which the constructor and setter can replace.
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

public class ARAgingReport {

    public static final String title = "AR Aging";

    /**
     * The arrays below are parallel: index 0 describes period and index 1 describes balance in
     * each of them, so all nine must keep the same length and order.
     */
    public static final String[] columns = {"period",
            "balance"
    };
    public static final String[] displaylabels = {"period",
            "balance"
    };
    public static final String[] alignments = { "C",
            "R"
    };
    public static final String[] displaywidths = { "30",
            "12"
    };
    public static final String[] displayformats = { "",
            "$0.00"
    };
    public static final String[] bgcolors = { "#FFFFFF",
            "#FFFFFF"
    };
    public static final String[] fontcolors = { "#000000",
            "#000000"
    };
    public static final String[] summaryfields = { "count",
            "sum"
    };
    public static final String[] visibles = { "T",
            "T"
    };

    // TODO detailfields, dataset

    public static FieldDefs fielddefs = new FieldDefs(columns, displaylabels, alignments, displaywidths, displayformats,
            bgcolors, fontcolors, summaryfields, visibles);

    private String sql;

    public ARAgingReport() {
    }

    /**
     * fielddefs is static, so this replaces the definitions for every ARAgingReport, and a null
     * fdefs is stored as given.
     */
    public ARAgingReport(String sql, FieldDefs fdefs) {
        this.sql = sql;
        this.fielddefs = fdefs;
    }

    /**
     * Static, so it ignores any instance's sql and fielddefs and works only from its arguments.
     */
    static public void execute(Activity activity, String custno, String location, String detail, String custname) {
        final String TAG = "ARAgingReport";
        Map<String, String> reqparams = new HashMap<String, String>();
        reqparams.put("custno", custno);
        reqparams.put("location", location);
        reqparams.put("detail", detail);

        URL url = null;
        try {
            // If this throws, url stays null and the error is only logged.
            url = new URL(MySQLiteHelper.WEBSERVER_URL+"ar.php");
        }
        catch (MalformedURLException e) {
            Log.e(TAG, "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }
        StringBuilder sb = new StringBuilder();
        // Joins the entries as key=value pairs separated by "&", for example
        // "custno=C1&location=L1&detail=Y". The pair order follows HashMap iteration and is not
        // fixed, and values are appended as given.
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
            // With a null url the text begins "null?", which has no protocol, so this throws and
            // the catch below prints the trace.
            URL url2 = new URL(url+"?"+query);
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url2str = url2.toString();
            Log.i(TAG, "url2: "+url2str);

            jsonStr = sh.makeServiceCall(url2str);

            // A null reply from makeServiceCall opens no report screen and shows no message.
            if (jsonStr != null) {
                // show json in ReportActivity
                Intent intent = new Intent(activity, ReportActivity.class);
                intent.putExtra("title", title+" - "+ custno+" "+custname);
                // report_name carries the tag "ARAgingReport", and the title joins the report
                // title with the customer number and name.
                intent.putExtra("report_name", TAG);
                Log.i(TAG, "jsonStr: "+jsonStr);
                intent.putExtra("json", jsonStr);
                // Request code 0; the launching activity gets the result back under that code.
                activity.startActivityForResult(intent, 0);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* getters, setters */

    public FieldDefs getFielddefs() {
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
