/*
 * Sends item data to the server's PHP endpoints as HTTP GET query strings and turns the replies
 * into text. saveItem builds its query through buildSaveQuery and append. getItem and searchItems
 * each encode two fixed parameters themselves. searchItems and formatItemJson read a JSON array of
 * item objects into display lines. Each network call opens its own connection with 10-second
 * timeouts, disconnects in finally, and returns null on any exception; the only shared inputs are
 * TAG and AppConfig.WEBSERVER_URL.
 */
package com.valmeno.salesdroid.data.remote;

import android.util.Log;

import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.data.local.entity.Item;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemService {

    private static final String TAG = "ItemService";

    // Sends the item to insertItem.php and returns the raw server response
    public static String saveItem(Item item) {
        // Declared outside the try so the finally block can disconnect even when a later step
        // throws.
        HttpURLConnection conn = null;
        try {
            String qs = buildSaveQuery(item);
            // Every item field travels in the query string, so the URL grows with the length of
            // the field values.
            String u = AppConfig.WEBSERVER_URL + "insertItem.php?" + qs;
            URL url = new URL(u);
            Log.i(TAG, "saveItem url: " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // HttpURLConnection.getInputStream throws for error statuses such as 404 or 500, so a
            // non-2xx reply ends in the catch and yields null; getItem reads the error body
            // instead.
            conn.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line reply is joined into one line; a
            // JSON body still parses.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            return response.toString();
        } catch (Exception e) {
            Log.e(TAG, "saveItem error", e);
            // Null covers every failure alike: bad URL, timeout, error status or I/O error, so
            // callers cannot tell them apart.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Parameters are emitted in this fixed order, and numeric fields are turned into text with
     * String.valueOf before encoding.
     */
    private static String buildSaveQuery(Item item) throws Exception {
        StringBuilder sb = new StringBuilder();

        append(sb, "iv_item", item.getIv_item());
        append(sb, "iv_location", item.getIv_location());
        append(sb, "iv_desc1", item.getIv_desc1());
        append(sb, "iv_desc2", item.getIv_desc2());
        append(sb, "iv_category", item.getIv_category());
        append(sb, "iv_pkgqty", String.valueOf(item.getIv_pkgqty()));
        append(sb, "iv_minqty", String.valueOf(item.getIv_minqty()));
        append(sb, "iv_listprice", String.valueOf(item.getIv_listprice()));
        append(sb, "iv_cost", String.valueOf(item.getIv_cost()));
        append(sb, "iv_price1", String.valueOf(item.getIv_price1()));
        append(sb, "iv_price2", String.valueOf(item.getIv_price2()));
        append(sb, "iv_price3", String.valueOf(item.getIv_price3()));
        append(sb, "iv_price4", String.valueOf(item.getIv_price4()));
        append(sb, "iv_price5", String.valueOf(item.getIv_price5()));
        append(sb, "iv_bin", item.getIv_bin());
        append(sb, "iv_upc", item.getIv_upc());
        append(sb, "iv_boxupc", item.getIv_boxupc());

        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) throws Exception {
        // The separator goes only before the second and later pairs, giving
        // "iv_item=A1&iv_location=...".
        if (sb.length() > 0) sb.append("&");
        sb.append(name)
                .append("=")
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    // Sends iv_item and iv_location to getItem.php and returns the raw response (error body on non-2xx)
    public static String getItem(String item, String location) {
        HttpURLConnection conn = null;

        try {
            String q = "iv_item=" + URLEncoder.encode(item == null ? "" : item, "UTF-8") +
                    "&iv_location=" + URLEncoder.encode(location == null ? "" : location, "UTF-8");

            String u = AppConfig.WEBSERVER_URL + "getItem.php?" + q;
            URL url = new URL(u);
            Log.i(TAG, "getItem url: " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // Reading the status code sends the request implicitly, so no connect() call is needed
            // here.
            int responseCode = conn.getResponseCode();
            BufferedReader reader;

            // A 2xx reply is read from the input stream, anything else from the error stream, so
            // the server's error text comes back as the result rather than ending in the catch.
            if (responseCode >= 200 && responseCode < 300) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            return response.toString();
        } catch (Exception e) {
            Log.e(TAG, "getItem error", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Search items by keyword (iv_item and iv_location); null keywords are sent as empty values
    public static String searchItems(String itemKeyword, String locationKeyword) {
        // Built outside the try so it can be returned after the finally block has disconnected.
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;

        try {
            String q = "iv_item=" + URLEncoder.encode(itemKeyword == null ? "" : itemKeyword, "UTF-8") +
                    "&iv_location=" + URLEncoder.encode(locationKeyword == null ? "" : locationKeyword, "UTF-8");

            String u = AppConfig.WEBSERVER_URL + "searchItem.php?" + q;
            URL url = new URL(u);
            Log.i(TAG, "searchItems url: " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // No explicit connect(): getInputStream opens the connection itself and throws on an
            // error status.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            // The reply must be a JSON array; an object, plain text or empty body throws and the
            // method returns null.
            JSONArray arr = new JSONArray(response.toString());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // optString gives "" for a missing key, so each item always yields five labelled
                // lines plus a blank separator line.
                result.append("Item: ").append(obj.optString("iv_item")).append("\n");
                result.append("Desc1: ").append(obj.optString("iv_desc1")).append("\n");
                result.append("Desc2: ").append(obj.optString("iv_desc2")).append("\n");
                result.append("Category: ").append(obj.optString("iv_category")).append("\n");
                result.append("Price: ").append(obj.optString("iv_price1")).append("\n");
                result.append("\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "searchItems error", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // An empty array produces an empty string, not null.
        return result.toString();
    }

    // Format itemJson string to show the necessary fields
    public static String formatItemJson(String itemJson) {
        StringBuilder result = new StringBuilder();

        try {
            JSONArray arr = new JSONArray(itemJson);
            // Unlike searchItems, an empty array gives a readable message instead of an empty
            // string.
            if (arr.length() == 0) {
                return "No item found.";
            }

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // Each item becomes three lines: description, list price, then prices 1 to 5 on
                // one comma-separated line.
                result.append(obj.optString("iv_desc1")).append("\n");
                result.append("List Pr: ").append(obj.optString("iv_listprice")).append("\n");
                result.append("Pr1: ").append(obj.optString("iv_price1")).append(",");
                result.append("Pr2: ").append(obj.optString("iv_price2")).append(",");
                result.append("Pr3: ").append(obj.optString("iv_price3")).append(",");
                result.append("Pr4: ").append(obj.optString("iv_price4")).append(",");
                result.append("Pr5: ").append(obj.optString("iv_price5")).append("\n");

                // A fourth line carries prices 6 to 10; keys absent from the object print as empty
                // values.
                result.append("Pr6: ").append(obj.optString("iv_price6")).append(",");
                result.append("Pr7: ").append(obj.optString("iv_price7")).append(",");
                result.append("Pr8: ").append(obj.optString("iv_price8")).append(",");
                result.append("Pr9: ").append(obj.optString("iv_price9")).append(",");
                result.append("Pr10: ").append(obj.optString("iv_price10")).append("\n");
            }

        } catch (Exception e) {
            // Input that is not a JSON array of objects gives this fixed message, so the method
            // never returns null.
            return "Invalid server response";
        }

        return result.toString();
    }

}
