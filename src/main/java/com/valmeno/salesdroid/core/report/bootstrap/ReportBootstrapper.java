/*
 * Registers three reports, each built by its own create() factory, with the shared ReportRegistry
 * when init is called; nothing is registered before that call.
 */
package com.valmeno.salesdroid.core.report.bootstrap;

import com.valmeno.salesdroid.core.report.ReportRegistry;
import com.valmeno.salesdroid.reports.ARAgingReport;
import com.valmeno.salesdroid.reports.ARHistoryReport;
import com.valmeno.salesdroid.reports.InvoiceReport;

public class ReportBootstrapper {

    public static void init() {

        ReportRegistry.register(ARHistoryReport.create());
        ReportRegistry.register(ARAgingReport.create());
        ReportRegistry.register(InvoiceReport.create());
    }
}
