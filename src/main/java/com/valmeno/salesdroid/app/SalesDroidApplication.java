/*
 * Runs process-wide setup when the app process is created. It records the instance for
 * getAppContext, then loads the asset configuration, the saved app state and reporting, in that
 * order.
 */
package com.valmeno.salesdroid.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.valmeno.salesdroid.core.report.bootstrap.ReportBootstrapper;
import com.valmeno.salesdroid.data.local.AppPreferences;

public class SalesDroidApplication extends Application {
    private static SalesDroidApplication instance;
    private static final String TAG = "SalesDroidApplication";
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        super.onCreate();
        instance = this;

        // If AppConfig fails it throws here, so the two later steps do not run.
        AppConfig.load(this);
        AppPreferences.loadAppState(this);

        ReportBootstrapper.init();
    }

    public static Context getAppContext() {
        // Valid only after onCreate has run; before that, instance is null.
        return instance.getApplicationContext();
    }
}
