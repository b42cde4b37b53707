/*
 * Downloads the app's APK over HTTP into media storage and starts the system installer for it.
 * updateApp first requires a network connection and a successful FTP listing of the remote file.
 * The file's timestamp is used only to check that the file can be reached. The HTTP download is
 * then tried up to three times, with a longer pause after each failure. The application Context is
 * kept for the content resolver and for starting the installer.
 */
package com.valmeno.salesdroid.domain.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.ui.activities.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class AppUpdateService {
    private static final String TAG = "AppUpdateService";

    private final Context context;

    public AppUpdateService(Context context) {
        // Holds the application context, so the service does not keep a reference to a short-lived
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void updateApp() {
        // Returns quietly when NetworkUtils reports that the device is offline.
        if (!NetworkUtils.requireOnline(context)) return;

        String fileName = AppConfig.APP_FILE_NAME;
        // The base URL is read from MainActivity.httpAppPath at call time, so it must already be
        // set when this runs.
        String downloadUrl = MainActivity.httpAppPath + "/" + fileName;

        // -1 means the FTP connection, login or listing failed, or no file matched, so no download
        // is tried.
        if (getRemoteFileDate() < 0) {
            return;
        }

        // Attempts run from 1 to 3, and a failure sleeps for attempt seconds: 1 s, 2 s, then 3 s
        // after the last failure, before the final error is logged.
        for (int attempt = 1; attempt <= 3; attempt++) {
            HttpURLConnection conn = null;

            try {
                Log.i(TAG, "Download start (attempt " + attempt + ")");

                // The target URI is created anew on each attempt, before the connection is opened.
                Uri fileUri = MediaHelper.createMediaUri(
                        context, fileName, MediaHelper.MediaType.APK
                );

                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();

                // Any status other than 200 is thrown, so the catch below counts it as a failed
                // attempt and retries.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP error: " + conn.getResponseCode());
                }

                try (InputStream in = conn.getInputStream();
                     OutputStream out = context.getContentResolver().openOutputStream(fileUri)) {

                    // openOutputStream can return null, and treating that as an error sends it
                    // through the retry path.
                    if (out == null) throw new Exception("OutputStream null");

                    byte[] buffer = new byte[4096];
                    int len;
                    // The byte count is used only for the completion log line.
                    int total = 0;

                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        total += len;
                    }

                    out.flush();

                    Log.i(TAG,
                            "Download complete: " +
                                    fileName + " (" + total + " bytes)"
                    );

                }

                // Runs after the try-with-resources has closed both streams, and before the
                // installer is started.
                MediaHelper.finalizeFile(context, fileUri);

                installApk(fileUri);
                return; // SUCCESS

            } catch (Exception e) {
                Log.e(TAG,
                        "Download failed (attempt " + attempt + ")", e
                );

                try {
                    Thread.sleep(
                            attempt * 1000L
                    );
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag and gives up on the remaining attempts instead
                    // of retrying.
                    Thread.currentThread().interrupt();
                    return;
                }

            } finally {
                // Runs on every attempt, success or failure, so each retry opens a new connection.
                if (conn != null) conn.disconnect();
            }
        }

        Log.e(TAG, "Download failed after retries");
    }

    private void installApk(Uri uri) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
        // context, not an Activity. FLAG_GRANT_READ_URI_PERMISSION lets the installer read the
        // content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                uri,
                "application/vnd.android.package-archive"
        );
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        context.startActivity(intent);
    }

    /**
     * Returns the remote APK's last-modified time in milliseconds, or -1 when connecting, login or
     * listing fails or the listing is empty.
     */
    private long getRemoteFileDate() {
        FTPClient ftpClient = new FTPClient();
        long remoteFileDate = -1;

        try {
            ftpClient.setConnectTimeout(15000);
            ftpClient.connect(
                    AppConfig.REMOTE_FTP_IP,
                    AppConfig.REMOTE_FTP_PORT
            );

            if (ftpClient.login(
                    AppConfig.FTP_USER_NAME,
                    AppConfig.FTP_PASSWORD
            )) {
                // Passive mode makes the client open the data connection that listFiles needs.
                ftpClient.enterLocalPassiveMode();

                String remotePath =
                        "/downloads/salesdroid//" +
                                AppConfig.APP_FILE_NAME;

                // Only the first entry of the listing is read.
                FTPFile[] files = ftpClient.listFiles(remotePath);

                if (files != null && files.length > 0) {
                    remoteFileDate =
                            files[0].getTimestamp()
                                    .getTimeInMillis();

                    Log.i(TAG,
                            "Remote file date: " +
                                    remoteFileDate
                    );
                }

                ftpClient.logout();
            } else {
                Log.e(TAG, "FTP login failed");
            }

        } catch (Exception e) {
            Log.e(TAG, "FTP error", e);

        } finally {
            // Errors on disconnect are swallowed so the method still returns the value it found.
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (Exception ignored) {
            }
        }

        return remoteFileDate;
    }
}
