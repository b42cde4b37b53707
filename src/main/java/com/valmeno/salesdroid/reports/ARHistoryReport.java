/*
 * Builds the AR history report definition, with six columns running from the date to the balance.
 * Each column's settings are held at the same index across all nine arrays, so every array needs
 * exactly six entries. The definition is registered under the literal name AR_HISTORY rather than
 * a constant. It uses the same script, ar.php, and the same parameter defaults as the AR aging
 * report.
 */
package com.valmeno.salesdroid.reports;

import com.valmeno.salesdroid.core.field.FieldDefs;
import com.valmeno.salesdroid.core.report.ReportDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * AR History Report
 */
public class ARHistoryReport {
    // Create ReportDef
    public static ReportDefinition create() {
        String[] name = {"date",            "type",         "invoice",  "inv amt",      "amount",     "balance"};
        // dbf lists the data field each column reads, in the same order as the display names
        // above; for example, index 3 shows "inv amt" from totalamount, and index 4 shows "amount"
        // from rcd_amount.
        String[] dbf =  {"rch_date",        "rch_type",     "inh_no",   "totalamount",  "rcd_amount", "balance"};
        String[] align= {"L",               "L",            "R",        "R",            "R",          "R"};
        String[] size = {"10",              "8",            "8",        "10",           "8",          "10"};
        String[] format={"mm/dd/yyyy",       "",             "",         "$0.00",        "$0.00",      "$0.00"};
        String[] bgColors = {"#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF"};
        String[] textColors = {"#000000","#000000","#FF0000","#000000","#000000","#000000"};
        String[] total =   {"count",        "",             "",         "sum",          "sum",        "sum"};
        String[] canScan =  {"T",           "T",            "T",        "T",            "T",          "T"};
        FieldDefs fieldDefs = new FieldDefs(dbf, name, align, size, format, bgColors, textColors, total, canScan);

        Map<String,String> params = new HashMap();
        params.put("custno", "");
        params.put("location", "1");
        params.put("detail", "1");
        return new ReportDefinition("AR_HISTORY", "AR History", "ar.php", fieldDefs, params);
    }
}
