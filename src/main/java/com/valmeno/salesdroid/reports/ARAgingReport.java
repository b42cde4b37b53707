/*
 * Builds the definition for the AR aging report. It has two columns, period and balance, and each
 * column's settings sit at the same index across parallel arrays: index 0 is period and index 1 is
 * balance. The arrays are wrapped in FieldDefs and passed to ReportDefinition together with the
 * script name ar.php and default parameters.
 */
package com.valmeno.salesdroid.reports;

import com.valmeno.salesdroid.core.field.FieldDefs;
import com.valmeno.salesdroid.core.report.ReportDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * AR Aging Report
 */
public class ARAgingReport {

    public static final String NAME = "AR_AGING";

    // Create ReportDef
    public static ReportDefinition create() {
        String[] name = {"period",           "balance"};
        String[] dbf =  {"period",           "balance"};
        String[] align= {"C",                "R"};
        String[] size = {"30",               "12"};
        String[] format={"",                 "$0.00"};
        String[] bgColors = {"#FFFFFF","#FFFFFF"};
        String[] textColors = {"#000000","#000000"};
        String[] total  =   {"count",        "sum"};
        String[] canScan =  {"T",            "T"};
        FieldDefs fieldDefs = new FieldDefs(dbf, name, align, size, format, bgColors, textColors, total, canScan);

        // These are the same three parameter keys and defaults that the AR history report uses
        // with ar.php; custno starts empty while location and detail start at "1".
        Map<String,String> params = new HashMap();
        params.put("custno", "");
        params.put("location", "1");
        params.put("detail", "1");
        return new ReportDefinition(NAME, "AR Aging", "ar.php", fieldDefs, params);
    }


}
