/*
 * Background WorkManager job that sends one log entry (tag, msg and userId from its input data) to
 * the server's insertLog.php endpoint as query parameters. A missing input is sent as an empty
 * string. Any exception makes the job ask WorkManager to retry it.
 */
package com.valmeno.salesdroid.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.data.remote.HttpHandler;

import java.net.URL;
import java.net.URLEncoder;

public class RemoteLogWorker extends Worker {
    private static final String TAG = "RemoteLogWorker";

    public RemoteLogWorker(Context context,
                           WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String tag = getInputData().getString("tag");
        String msg = getInputData().getString("msg");
        String userId = getInputData().getString("userId");

        if (tag == null)
            tag = "";

        try {
            if (msg == null) msg = "";
            if (userId == null) userId = "";
            // Each value is URL-encoded as UTF-8 so that spaces or & cannot break the query
            // string; for example, "a b&c" becomes "a+b%26c".
            URL url = new URL(AppConfig.WEBSERVER_URL + "insertLog.php" +
                    "?stl_userid=" + URLEncoder.encode(userId, "UTF-8") +
                    "&stl_logtype=" + URLEncoder.encode(tag, "UTF-8") +
                    "&stl_logtxt=" + URLEncoder.encode(msg, "UTF-8"));
            HttpHandler sh = new HttpHandler();
            sh.makeServiceCall(url.toString());
            // Success means only that makeServiceCall returned without throwing; its response is
            // not inspected.
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Log.e(TAG, "Remote log failed", e);
            // retry tells WorkManager to run the job again later under its backoff policy.
            return ListenableWorker.Result.retry();
        }
    }
}
