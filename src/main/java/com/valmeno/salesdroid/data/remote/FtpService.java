/*
 * Uploads a local file to the configured FTP server's document folder in the background and
 * reports the outcome with a toast. uploadFile runs quick checks on the calling thread and stops
 * at the first one that fails. It then hands the transfer to AsyncUtils.run with a callback that
 * shows success or failure. upload does the blocking FTP work and turns every exception into a
 * false result.
 */
package com.valmeno.salesdroid.data.remote;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.utils.AsyncUtils;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpService {
    private static final String TAG = "FtpService";

    public static void uploadFile(Context context, File file, int fileSize, int bufferSize) {
        // The context must be an Activity because it is cast and passed to AsyncUtils.run below.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, "Invalid context", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.requireOnline(context)) {
            return;
        }

        if (file == null || !file.exists()) {
            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // The size check is strict: a file exactly fileSize bytes long is rejected, as is anything
        // larger.
        if (file.length() >= fileSize) {
            Toast.makeText(context, "Reduce image resolution. Upload failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        Activity activity = (Activity) context;

        AsyncUtils.run(
                () -> upload(file, bufferSize),
                result -> {
                    // A null result is treated the same as false.
                    if (result != null && result) {
                        Toast.makeText(context, "Upload succeeded", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Upload failed", Toast.LENGTH_SHORT).show();
                    }
                },
                activity
        );
    }

    private static boolean upload(File file, int bufferSize) {
        boolean result = false;

        FTPClient ftp = new FTPClient();
        try {
            ftp.setConnectTimeout(10000);

            ftp.connect(AppConfig.REMOTE_FTP_IP, AppConfig.REMOTE_FTP_PORT);
            ftp.login(AppConfig.FTP_USER_NAME, AppConfig.FTP_PASSWORD);

            ftp.enterLocalPassiveMode();
            // Binary mode stops the FTP transfer from rewriting line endings in the file's bytes;
            // passive mode makes the client open the data connection.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.setBufferSize(bufferSize);
            ftp.setDataTimeout(10000);

            String remoteFilePath = AppConfig.REMOTE_FTP_DOC_DIR + "/" + file.getName();
            Log.i(TAG, "Uploading to: " + remoteFilePath);

            try (FileInputStream fis = new FileInputStream(file)) {
                result = ftp.storeFile(remoteFilePath, fis);
            }

        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
        } finally {
            // Logout and disconnect errors are swallowed so cleanup never replaces the result
            // already computed.
            try {
                if (ftp.isConnected()) {
                    ftp.logout();
                    ftp.disconnect();
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
