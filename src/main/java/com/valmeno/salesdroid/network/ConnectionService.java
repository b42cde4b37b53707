package com.valmeno.salesdroid.network;

import android.util.Log;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.data.remote.HttpHandler;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * ConnectionService
 *
 * Provides a simple network validation utility that checks
 * whether the remote web server is reachable.
 */
public class ConnectionService {

    private static final String TAG = "ConnectionService";

    /**
     * Checks if the device can reach the remote web server.
     */
    public static boolean remoteConnectionCheck() {
        URL url = null;
        try{
            // The endpoint name is appended directly, so WEBSERVER_URL must end with a slash.
            url = new URL(AppConfig.WEBSERVER_URL + "getConnectionCheck.php");
        } catch (MalformedURLException e) {
            Log.e(TAG, "URL Connection Error: " + AppConfig.WEBSERVER_URL, e);
        }
        HttpHandler h = new HttpHandler();
        String ret = h.makeServiceCall(url + "");
        // Reachable means the response contains "ok" anywhere; this is a substring match, not an
        // exact comparison.
        return ret.contains("ok");
    }
}
