/*
 * Shows a Yes/No alert asking whether to continue offline, and runs the given callback only if the
 * user picks Yes.
 */
package com.valmeno.salesdroid.ui.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    public static void showOfflineConfirm(
            Context context,
            Runnable onConfirm) {

        new AlertDialog.Builder(context)
                .setTitle("No Internet")
                .setMessage("Network is not available. Continue in offline mode?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // A null callback is allowed; Yes then just closes the dialog, as No does.
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
