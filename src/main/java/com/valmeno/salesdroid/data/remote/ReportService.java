package com.valmeno.salesdroid.data.remote;

import android.util.Log;

import com.valmeno.salesdroid.app.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches a report's data from the web server: GET WEBSERVER_URL + endpoint?name=value&...
 */
public class ReportService {
    private static final String TAG = "ReportService";

    /**
     * Names and values are UTF-8 URL-encoded, in the map's iteration order. Returns the response
     * body as HttpHandler gives it (null when the call fails).
     */
    public String fetch(String endpoint, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        String reqUrl = AppConfig.WEBSERVER_URL + endpoint + "?" + query;
        Log.i(TAG, "fetch() url: " + reqUrl);

        HttpHandler sh = new HttpHandler();
        return sh.makeServiceCall(reqUrl);
    }
}
