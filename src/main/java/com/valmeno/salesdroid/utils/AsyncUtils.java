package com.valmeno.salesdroid.utils;

import android.app.Activity;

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
            } catch (Exception ignored) {}

            T finalResult = result;
            activity.runOnUiThread(() ->
                    callback.onResult(finalResult));
        }).start();
    }
}
