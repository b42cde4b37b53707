/*
 * Runs a named report. It looks up the definition in ReportRegistry and merges default and runtime
 * parameters. It then fetches JSON through ReportService on a background thread and opens
 * ReportActivity on the UI thread, passing the title, report name and JSON as extras.
 */
package com.valmeno.salesdroid.core.report;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valmeno.salesdroid.data.remote.ReportService;
import com.valmeno.salesdroid.ui.activities.ReportActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportExecutor {
    private static final String TAG = "ReportExecutor";

    /**
     * An unregistered name throws at once on the caller's thread; otherwise the method returns
     * before the fetch finishes.
     */
    public static void execute(Activity activity, String reportName, Map<String, String> runtimeParams, String subtitle) {
        // 1. Lookup Definition
        ReportDefinition def = ReportRegistry.get(reportName);
        if (def == null) {
            throw new RuntimeException("Report not found: " + reportName);
        }

        // 2. Merge Params (Runtime overrides Defaults)
        Map<String, String> finalParams = new HashMap<>(def.getDefaultParams());
        // Runtime entries replace defaults that share a key: defaults {a=1,b=2} with runtime {b=3}
        // give {a=1,b=3}.
        if (runtimeParams != null) {
            finalParams.putAll(runtimeParams);
        }

        // 3. Background Fetch
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A fresh single-thread executor is used for each call; the shutdown below still lets this
        // queued task run, and the thread then ends.
        executor.execute(() -> {
            try {
                ReportService service = new ReportService();
                String json = service.fetch(def.getEndpoint(), finalParams);
                
                // Starting an activity needs the UI thread, so the Intent is built and launched
                // there.
                activity.runOnUiThread(() -> {
                    Intent intent = new Intent(activity, ReportActivity.class);
                    // A null subtitle appears as the text "null" after the separator.
                    String fullTitle = def.getTitle() + " > " + subtitle;
                    intent.putExtra("title", fullTitle);
                    intent.putExtra("report_name", def.getName());
                    intent.putExtra("json", json);
                    activity.startActivity(intent);
                });
            } catch (Exception e) {
                // A failed fetch is only logged, and no activity is started.
                Log.e(TAG, "execute error", e);
            }
        });
        executor.shutdown();
    }
}
