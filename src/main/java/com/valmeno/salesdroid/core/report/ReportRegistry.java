/*
 * Maps report names to definitions in one static HashMap shared across the process; a report must
 * be registered before ReportExecutor looks it up.
 */
package com.valmeno.salesdroid.core.report;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple in-memory registry for report definitions.
 */
public class ReportRegistry {

    private static final Map<String, ReportDefinition> reports = new HashMap<>();

    public static void register(ReportDefinition def) {
        // Keyed by the name at registration time, and a second definition with the same name
        // replaces the first.
        reports.put(def.getName(), def);
    }

    public static ReportDefinition get(String name) {
        return reports.get(name);
    }
}
