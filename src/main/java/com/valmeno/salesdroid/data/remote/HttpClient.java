/*
 * Provides two static HTTP helpers. One downloads a URL into a content Uri; the other lists the
 * links of a web directory page through Ivy's ApacheURLLister. Both log failures and signal them
 * through their return value instead of throwing.
 */
package com.valmeno.salesdroid.data.remote;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.ivy.util.url.ApacheURLLister;

public class HttpClient {
    private static final String TAG = "HttpClient";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;
    private static final int MAX_RETRY = 3;

    public static boolean httpDownloadFiles(Context context, String path, Uri uri) {

        try {
            URL url = new URL(path);
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setConnectTimeout(30000);
            client.setReadTimeout(30000);
            client.connect();

            // Only status 200 counts; any other code, including 204 or 206, returns false before
            // the target Uri is opened.
            if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            try (InputStream is = client.getInputStream();
                 OutputStream os = context.getContentResolver().openOutputStream(uri)) {

                byte[] buffer = new byte[4096];
                int len;

                // Copies in 4096-byte chunks until read returns -1; both streams close when the
                // try block exits.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }

            return true;

        } catch (Exception e) {
            Log.e(TAG, "Download failed", e);
            return false;
        }
    }

    public static List httpListFiles(String path) {
        java.util.List list = null;

        try {
            URL url = new URL(path);
            ApacheURLLister urlLister = new ApacheURLLister();
            // Returns the list exactly as listAll gives it, or null if the URL is malformed or
            // listing throws.
            list = urlLister.listAll(url);
            Log.i(TAG, "List result: " + list);

        } catch (Exception e) {
            Log.e(TAG, "List error", e);
        }
        return list;
    }
}
