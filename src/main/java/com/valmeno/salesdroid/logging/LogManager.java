package com.valmeno.salesdroid.logging;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.workers.RemoteLogWorker;

/**
 * Sends a log entry to the on-device log (LocalLogStore), to the server log (RemoteLogWorker),
 * or to both, as the LogTarget says.
 */
public class LogManager {

    private static final String TAG = "LogManager";

    public static void log(Context context, String tag, String msg, LogTarget target) {
        if (target == LogTarget.LOCAL || target == LogTarget.BOTH) {
            LocalLogStore.save(context, tag, msg);
        }
        if (target == LogTarget.REMOTE || target == LogTarget.BOTH) {
            enqueueRemote(context, tag, msg);
        }
    }

    // The worker reads "tag", "msg" and "userId" and calls insertLog.php when the work runs.
    private static void enqueueRemote(Context context, String tag, String msg) {
        Data input = new Data.Builder()
                .putString("tag", tag)
                .putString("msg", msg)
                .putString("userId", AppState.global_user_id)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RemoteLogWorker.class)
                .setInputData(input)
                .build();
        // Like LocalLogStore, a failure to queue the entry is logged and not thrown to the caller.
        try {
            WorkManager.getInstance(context).enqueue(request);
        } catch (Exception e) {
            Log.e(TAG, "Failed to enqueue remote log", e);
        }
    }
}
