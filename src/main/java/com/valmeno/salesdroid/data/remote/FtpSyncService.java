/*
 * Declares a copy method whose body is empty, so calling it does nothing.
 */
package com.valmeno.salesdroid.data.remote;

import android.content.Context;

public class FtpSyncService {
    private static final String TAG = "FtpSyncService";
    public void ftpCopyFiles(Context context, String filePathTo, String user_id, String fileName, boolean toMobile) {
    }
}
