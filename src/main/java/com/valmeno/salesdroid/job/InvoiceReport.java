/*
 * Describes an invoice report's columns and query, and opens the report on screen. Nine static
 * parallel arrays give the display settings for seven columns and are bundled into one shared
 * FieldDefs. The no-arg constructor stores an SQL query that rolls one invoice's lines up per
 * item. execute does not run that query: it requests invoice.php on the web server for the given
 * invoice and location, and when the response is not null it passes that JSON, a title and the
 * report name to ReportActivity.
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

public class InvoiceReport {
    private String sql;
    public static final String title = "Invoice";

    /**
     * Position i in each array below describes columns[i], so all nine must keep seven entries in
     * this order; position 3, for instance, shows ind_qty labelled qty, right-aligned, six wide,
     * format 0, with a sum in the summary row.
     */
    public static final String[] columns = {"ind_id", "ind_item", "ind_desc1", "ind_qty",  "ind_price", "ind_extendprice", "inh_custname"};
    public static final String[] displaylabels = {"line", "item", "desc1",  "qty",  "price", "extended", "custname"};
    public static final String alignments[] = {"R", "L", "L", "R", "R", "R", "L"};
    public static final String[] displaywidths = {"4", "8", "18", "6", "8", "10", "20"};
    public static final String[] displayformats = {"0", "", "", "0", "$0.00", "$0.00", ""};
    public static final String[] bgcolors = {"#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF" };
    public static final String[] fontcolors = {"#d3d3d3", "#000000", "#000000", "#000000", "#000000", "#000000", "#000000"};
    public static final String[] summaryfields = {"count", "", "", "sum", "", "sum", ""};
    public static final String[] visibles = {"T", "T", "T",  "T", "T", "T", "F"};

    /**
     * Built once when the class loads and, being static, shared by every instance.
     */
    public static FieldDefs fielddefs = new FieldDefs(columns, displaylabels, alignments, displaywidths, displayformats, bgcolors, fontcolors, summaryfields, visibles);

    public InvoiceReport() {
        // Lines with the same item and description collapse into one row: quantities and extended
        // prices are summed and price is recomputed as their ratio. So qty 2 at 5.00 (10.00) plus
        // qty 3 at 6.00 (18.00) gives qty 5, extended 28.00 and price 5.60, and ind_id takes the
        // highest line id. ifnull turns each missing ship address part into an empty string before
        // concat joins them. :invoiceno and :location are named placeholders that must be filled
        // before the text runs.
        sql = "select max(a.ind_id) as ind_id,"
                + "   sum(a.ind_qty) as ind_qty,"
                + "   sum(a.ind_extendprice) as ind_extendprice,"
                + "   sum(a.ind_extendprice) / sum(a.ind_qty) as ind_price,"
                + "   a.ind_item, a.ind_desc1,"
                + "   b.inh_no, b.inh_location, b.inh_type, b.inh_custno, b.inh_custname, b.inh_date, b.inh_shipdate,"
                + "   concat(ifnull(b.inh_shipaddr1, ''), ' ', ifnull(b.inh_shipaddr2, ''), ', ',"
                + "     ifnull(b.inh_shipcity, ''), ', ', ifnull(b.inh_shipstate, ''), ' ',"
                + "     ifnull(b.inh_shipzip, '')) as address,"
                + "   b.inh_totalamount, b.inh_balance, b.inh_comments, b.inh_status, b.inh_orh_no,"
                + "   b.inh_salescode, b.inh_enteredby, b.inh_userid, b.inh_appliedto, b.inh_paidamount"
                + " from in_detail a, in_header b, iv_items c"
                + " where a.ind_no = b.inh_no and"
                + "   a.ind_location = b.inh_location and"
                + "   a.ind_item = c.iv_item and a.ind_location = c.iv_location and"
                + "   a.ind_no = :invoiceno and"
                + "   a.ind_location = :location"
                + " group by a.ind_item, a.ind_desc1, c.iv_desc2, c.iv_upc, c.iv_listprice,"
                + "   b.inh_no, b.inh_location, b.inh_type, b.inh_custno, b.inh_custname, b.inh_date, b.inh_shipdate,"
                + "   b.inh_shipaddr1, b.inh_shipaddr2, b.inh_shipcity, b.inh_shipstate, b.inh_shipzip, b.inh_totalamount,"
                + "   b.inh_balance, b.inh_comments, b.inh_status, b.inh_orh_no, b.inh_salescode, b.inh_enteredby, b.inh_userid,"
                + "   b.inh_appliedto, b.inh_paidamount"
                + " order by a.ind_desc1";
    }

    public InvoiceReport(String sql, FieldDefs fielddefs) {
        this.sql = sql;
        // fielddefs is static, so this replaces the definitions for every instance and for readers
        // of InvoiceReport.fielddefs, not just this object.
        this.fielddefs = fielddefs;
    }

    public static void execute(Activity act, String invoiceno, String location, String custname) {
        URL url = null;
        try {
            // The invoice number and location are sent as query parameters under the shared server
            // base URL.
            String url_str = MySQLiteHelper.WEBSERVER_URL + "invoice.php?invoiceno=" + invoiceno + "&location=" + location;
            url = new URL(url_str);
        } catch (java.net.MalformedURLException e) {
            Log.e("InvoiceReport", "URL Connection Error: " + MySQLiteHelper.WEBSERVER_URL, e);
        }

        ArrayList<HashMap<String, String>> contactList = new ArrayList<>();

        HttpHandler sh = new HttpHandler();
        String url2 = url.toString();
        Log.i("InvoiceReport", "url2: " + url2);

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(url2);

        // A null response opens nothing and shows nothing to the user; only the log lines above
        // record the call.
        if (jsonStr != null) {
            Intent detailActIntent = new Intent(act, ReportActivity.class);
            // For example, invoice 1001 for Corner Store gives the title "Invoice - 1001 Corner
            // Store".
            detailActIntent.putExtra("title", title + " - " + invoiceno + " " + custname);
            detailActIntent.putExtra("report_name", "InvoiceReport");
            Log.i("InvoiceReport", "jsonStr: " + jsonStr);
            detailActIntent.putExtra("json", jsonStr);

            // Request code 0 is what act's onActivityResult receives when ReportActivity finishes.
            act.startActivityForResult(detailActIntent, 0);
        }
    }

    public String getSql() {
        return sql;
    }

    public FieldDefs getFielddefs() {
        return this.fielddefs;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Same shared effect as the two-argument constructor: every instance sees the new definitions.
     */
    public void setFielddefs(FieldDefs fielddefs) {
        this.fielddefs = fielddefs;
    }


}
