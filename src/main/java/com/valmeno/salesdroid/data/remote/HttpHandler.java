/*
 * Sends a GET request that asks for JSON and returns the response body as one string.
 * makeServiceCall chooses the success or error stream by status code, and convertStreamToString
 * reads that stream line by line as UTF-8.
 */
package com.valmeno.salesdroid.data.remote;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {
    private static final String TAG = "HttpHandler";

    public String makeServiceCall(String reqUrl) {
        String response = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            Log.i(TAG, "makeServiceCall() reqUrl: " + reqUrl);
            URL url = new URL(reqUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();
            Log.i(TAG, "makeServiceCall() HTTP responseCode=" + responseCode);

            // A non-2xx body is returned just like a success body, so callers cannot tell the two
            // apart from the return value alone; null means no body or an exception.
            if (responseCode >= 200 && responseCode < 300) {
                // success
                inputStream = new BufferedInputStream(conn.getInputStream());
            } else {
                // error stream
                inputStream = conn.getErrorStream();
                if (inputStream == null) {
                    Log.e(TAG, "makeServiceCall() No error stream available");
                    return null;
                }
            }

            response = convertStreamToString(inputStream);
            Log.i(TAG, "makeServiceCall() response: " + response);

        } catch (Exception e) {
            Log.e(TAG, "makeServiceCall() failed", e);
            return null;
        } finally {
            // The stream is closed before disconnect, and close errors are ignored so they cannot
            // replace the response.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }

            if (conn != null) conn.disconnect();
        }

        return response;
    }

    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;

        // readLine drops line breaks, so reply lines '[', '{"id":1}' and ']' are joined as
        // '[{"id":1}]', which still parses as JSON.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }
}
