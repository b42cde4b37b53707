/*
 * Bundles a report's registry name, title, endpoint, column definitions and default request
 * parameters. ReportExecutor copies the defaults and lets runtime parameters override them.
 */
package com.valmeno.salesdroid.core.report;

import com.valmeno.salesdroid.core.field.FieldDefs;

import java.util.HashMap;
import java.util.Map;

public class ReportDefinition {
    private static final String TAG = "ReportDefinition";
    
    private String name;
    private String title;
    private String endpoint;
    private FieldDefs fieldDefs;
    private Map<String, String> defaultParams;

    public ReportDefinition(){}

    public ReportDefinition(String name,
                            String title,
                            String endpoint,
                            FieldDefs fieldDefs,
                            Map<String, String> defaultParams) {
        this.name = name;
        this.title = title;
        this.endpoint = endpoint;
        this.fieldDefs = fieldDefs;
        // Only this constructor turns a null map into an empty one, which the executor needs for
        // its copy. After the no-argument constructor or setDefaultParams(null), the map is null.
        this.defaultParams = defaultParams == null ? new HashMap<>() : defaultParams;
    }


    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public FieldDefs getFieldDefs() {
        return fieldDefs;
    }

    public Map<String, String> getDefaultParams() {
        return defaultParams;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFieldDefs(FieldDefs fieldDefs) {
        this.fieldDefs = fieldDefs;
    }

    public void setDefaultParams(Map<String, String> defaultParams) {
        this.defaultParams = defaultParams;
    }
}
