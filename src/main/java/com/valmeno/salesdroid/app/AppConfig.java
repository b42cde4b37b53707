/*
 * Reads the bundled config.json asset once and copies its values into public static fields that
 * the rest of the app reads directly. load must run before any field is used; until then the
 * strings are null and the port is 0. The web server paths are built from a single domain value
 * rather than read from the file.
 */
package com.valmeno.salesdroid.app;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class AppConfig {
    public static String baseUrl;
    public static String client;

    public static String WEBSERVER_URL;
    public static String WEBSERVER_DOMAIN_NAME;
    public static String REMOTE_HTTP_PIC_DIR;
    public static String REMOTE_HTTP_DOC_DIR;
    public static String REMOTE_FTP_IP;
    public static int REMOTE_FTP_PORT;
    public static String FTP_USER_NAME;
    public static String FTP_PASSWORD;
    public static String REMOTE_FTP_UPLOAD_DIR;
    public static String REMOTE_FTP_DOC_DIR;
    public static String ADMIN_EMAIL;
    public static String ADMIN_USER_ID;
    public static String ADMIN_PHONE_NUMBER;
    public static String APP_FILE_NAME;

    public static void load(Context ctx) {
        try {
            String json;
            try (InputStream is = ctx.getAssets().open("config.json");
                 Scanner s = new Scanner(is).useDelimiter("\\A")) {
                json = s.next();
            }
            JSONObject obj = new JSONObject(json);
            // optString yields an empty string for a missing key, so absent settings become empty
            // rather than null.
            baseUrl = obj.optString("baseUrl");
            client = obj.optString("client");
            WEBSERVER_DOMAIN_NAME = obj.optString("webserver_domain");
            WEBSERVER_URL = "https://" + WEBSERVER_DOMAIN_NAME + "/";
            REMOTE_HTTP_PIC_DIR = WEBSERVER_URL + "images";
            REMOTE_HTTP_DOC_DIR = WEBSERVER_URL + "doc";
            REMOTE_FTP_IP = obj.optString("ftp_ip");
            // Falls back to 21 when ftp_port is absent.
            REMOTE_FTP_PORT = obj.optInt("ftp_port", 21);
            FTP_USER_NAME = obj.optString("ftp_user");
            FTP_PASSWORD = obj.optString("ftp_password");
            ADMIN_EMAIL = obj.optString("admin_email");
            ADMIN_USER_ID = obj.optString("admin_user_id");
            ADMIN_PHONE_NUMBER = obj.optString("admin_phone");
            REMOTE_FTP_UPLOAD_DIR = obj.optString("ftp_upload_dir");
            REMOTE_FTP_DOC_DIR = obj.optString("ftp_doc_dir");
            APP_FILE_NAME = obj.optString("app_file_name");
        } catch (Exception e) {
            // Any failure, from a missing asset to malformed JSON, is rethrown unchecked with the
            // original cause attached.
            throw new RuntimeException("AppConfig load failed", e);
        }
    }
}
