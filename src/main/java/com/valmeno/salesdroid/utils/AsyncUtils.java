/*
 * Runs a Callable on a new plain thread and delivers its result to the callback on the activity's
 * UI thread. If the task throws, the error is logged and the callback receives null.
 */
package com.valmeno.salesdroid.utils;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.Callable;

public class AsyncUtils {

    public interface Callback<T> {
        void onResult(T result);
    }

    public static <T> void run(
            Callable<T> task,
            Callback<T> callback,
            Activity activity) {

        new Thread(() -> {
            T result = null;

            try {
                result = task.call();
            } catch (Exception e) {
                Log.e("AsyncUtils", "Background task failed", e);
            }

            T finalResult = result;
            activity.runOnUiThread(() ->
                    callback.onResult(finalResult));
        }).start();
    }
}
