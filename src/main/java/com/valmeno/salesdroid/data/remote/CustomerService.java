/*
 * Talks to the web server's customer scripts over HTTP GET. getLastCustomerNo sends a location and
 * turns the returned JSON array into readable text. insertCustomer sends a whole customer as
 * URL-encoded query parameters built by buildQuery and append, and returns the raw reply. Both
 * block the calling thread up to their timeouts, and both log any failure and return null.
 */
package com.valmeno.salesdroid.data.remote;

import android.util.Log;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.data.local.entity.Cust;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerService {
    private static final String TAG = "CustomerService";

    // Get last customer number for this location
    public static String getLastCustomerNo(String location) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;

        try {
            // The location is URL-encoded so spaces or ampersands in it cannot break the query
            // string.
            String encoded = URLEncoder.encode(location, "UTF-8");
            String reqUrl = AppConfig.WEBSERVER_URL + "getLastCustomerNo.php?cuc_location=" + encoded;

            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            String line;
            StringBuilder jsonBuilder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                jsonBuilder.append(line);
            }
            br.close();

            // The body must be a JSON array; a JSON object or other text makes this constructor
            // throw, and the method returns null.
            JSONArray jsonArray = new JSONArray(jsonBuilder.toString());

            // Each element adds three labelled lines: 'Last Customer #: ...', 'Location: ...' and
            // 'Name: ...'. An empty array gives an empty string, not null, and optString yields an
            // empty string for a missing key.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                sb.append("Last Customer #: ").append(obj.optString("cuc_no")).append("\n");
                sb.append("Location: ").append(obj.optString("cuc_location")).append("\n");
                sb.append("Name: ").append(obj.optString("cuc_name")).append("\n");
            }

        } catch (Exception e) {
            Log.e(TAG, "getLastCustomerNo error", e);
            return null;
        } finally {
            // Runs on success and on failure, including the early return of null.
            if (conn != null) conn.disconnect();
        }

        return sb.toString();
    }

    // Insert a new customer
    public static String insertCustomer(Cust cust) {
        try {
            String reqUrl = AppConfig.WEBSERVER_URL + "insertCustomer.php";
            String data = buildQuery(cust);
            // Request parameters go in the query string of a GET, not in a request body.
            URL url = new URL(reqUrl + "?" + data);

            Log.i(TAG, "url: " + url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            // Returns the reply text with line breaks removed, since readLine drops them; the
            // caller interprets it.
            return sb.toString();

        } catch (Exception e) {
            Log.e(TAG, "insertCustomer error", e);
            return null;
        }
    }

    /**
     * Builds the query in a fixed key order, ending with cuc_dp; each pair goes through append,
     * which encodes the value.
     */
    private static String buildQuery(Cust c) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        append(sb, "cuc_no", c.getCuc_no());
        append(sb, "cuc_location", c.getCuc_location());
        append(sb, "cuc_name", c.getCuc_name());
        append(sb, "cuc_addr1", c.getCuc_addr1());
        append(sb, "cuc_addr2", c.getCuc_addr2());
        append(sb, "cuc_city", c.getCuc_city());
        append(sb, "cuc_state", c.getCuc_state());
        append(sb, "cuc_zip", c.getCuc_zip());
        append(sb, "cuc_phone", c.getCuc_phone());
        append(sb, "cuc_fax", c.getCuc_fax());
        append(sb, "cuc_contact", c.getCuc_contact());
        append(sb, "cuc_salesman", c.getCuc_salesman());
        append(sb, "cuc_creditlimit", String.valueOf(c.getCuc_creditlimit()));
        append(sb, "cuc_pricecode", c.getCuc_pricecode());
        append(sb, "cuc_comments", c.getCuc_comments());
        append(sb, "cuc_email", c.getCuc_email());
        append(sb, "cuc_opendate", c.getCuc_opendate());

        append(sb, "cud_docname1", c.getCud_docname1());
        append(sb, "cud_docname2", c.getCud_docname2());
        append(sb, "cud_docname3", c.getCud_docname3());

        append(sb, "cuc_dp", c.getCuc_dp());

        return sb.toString();
    }

    /**
     * Adds '&' only once the builder is non-empty, so the first pair has none. A null value
     * becomes an empty string, and values are form-encoded as UTF-8, so key cuc_name with value
     * 'A&B Co' adds 'cuc_name=A%26B+Co'.
     */
    private static void append(StringBuilder sb, String key, String value) throws UnsupportedEncodingException {
        if (sb.length() > 0) sb.append("&");
        sb.append(key)
                .append("=")
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
