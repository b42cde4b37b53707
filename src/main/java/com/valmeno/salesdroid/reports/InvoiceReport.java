/*
 * Builds the invoice report definition, with seven columns defined index by index across the
 * parallel arrays passed to FieldDefs. Six columns come from ind_ fields and the last comes from
 * inh_custname. The definition uses invoice.php, and its parameters are keyed by invoiceno and
 * location instead of the custno and detail keys the AR reports use.
 */
package com.valmeno.salesdroid.reports;

import com.valmeno.salesdroid.core.field.FieldDefs;
import com.valmeno.salesdroid.core.report.ReportDefinition;

import java.util.HashMap;
import java.util.Map;

public class InvoiceReport {
    public static final String NAME = "INVOICE";

    // Create ReportDef
    public static ReportDefinition create() {
        String[] name = {"line",   "item",     "desc1",     "qty",     "price",    "extended", "custname"};
        String[] dbf =  {"ind_id", "ind_item", "ind_desc1", "ind_qty", "ind_price","ind_extendprice", "inh_custname"};
        String[] align= {"R",      "L",        "L",         "R",       "R",        "R", "L"};
        String[] size = {"4",      "8",        "18",        "6",       "8",        "10", "20"};
        String[] format={"0",      "",        "",          "0",       "$0.00",    "$0.00", ""};
        String[] bgColors = {"#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF", "#FFFFFF"};
        String[] textColors = {"#d3d3d3","#000000","#000000","#000000","#000000","#000000", "#000000"};
        String[] total =   {"count",  "",         "",          "sum",     "",         "sum", ""};
        // custname is the only column with canScan set to "F"; the other six are "T".
        String[] canScan =  {"T",      "T",        "T",         "T",       "T",        "T", "F"};
        FieldDefs fieldDefs = new FieldDefs(dbf, name, align, size, format, bgColors, textColors, total, canScan);
        Map<String,String> params = new HashMap();
        params.put("invoiceno", "");
        params.put("location", "1");

        return new ReportDefinition(NAME, "Invoice", "invoice.php", fieldDefs, params);
    }
}
