/*
 * Fetches a URL with an HTTP GET and returns the response body as text, or null when anything
 * fails; each failure is logged and swallowed, not thrown.
 */
package com.valmeno.salesdroid.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpHandler {

	private static final String TAG = "HttpHandler";
	
	public HttpHandler() {
		
	}

    /**
     * The connection is disconnected in finally whether or not the read worked. A response status
     * of 400 or above makes getInputStream throw an IOException, so error responses also yield
     * null rather than an error body.
     */
    public String makeServiceCall(String reqUrl) {
        String response = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
        	Log.i(TAG, "reqUrl: "+reqUrl);
            
        	URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // read the response
            in = new BufferedInputStream(conn.getInputStream());
            response = convertStreamToString(in);
        } catch (MalformedURLException e) {
        	Log.e(TAG, "makeServiceCall.MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
        	Log.e(TAG, "makeServiceCall.ProtocolException: " + e.getMessage());
        } catch (IOException e) {
        	Log.e(TAG, "makeServiceCall.IOException: " + e.getMessage());
        } catch (Exception e) {
        	Log.e(TAG, "makeServiceCall.Exception: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        Log.i(TAG, "response: "+response);
        return response;
    }

    /**
     * Reading line by line and appending '\n' turns any line ending into a newline and adds one
     * after the last line, e.g. "a\r\nb" becomes "a\nb\n". A read error mid-stream is logged and
     * the text read so far is returned.
     */
    private String convertStreamToString(InputStream is) {
       BufferedReader reader = new BufferedReader(new InputStreamReader(is));
       StringBuilder sb = new StringBuilder();

       String line;
       try {
           while ((line = reader.readLine()) != null) {
               sb.append(line).append('\n');
           }
       } catch (IOException e) {
              Log.i(TAG, "convertStreamToString: " + e.getMessage());
       } finally {
           try {
               is.close();
           } catch (IOException e) {
               Log.i(TAG, "convertStreamToString: " + e.getMessage());
           }
       }
       return sb.toString();
    }
    
}
