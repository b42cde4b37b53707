package com.valmeno.salesdroid.data.remote;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.net.URLConnection;

/**
 * MediaHelper
 * ------------
 * Utility class for interacting with Android's MediaStore.
 *
 * This helper centralizes all logic related to:
 *  - creating MediaStore entries for images, documents, and APK files
 *  - resolving file names to MediaStore Uris
 *  - validating file existence
 *  - counting files per category
 *
 * MediaType defines the *category* (IMAGE, DOCUMENT, APK);
 * guessMimeType decides the MIME type stored in MediaStore.
 *
 * Files are saved into:
 *     <Category>/<App Folder>/<Subfolder>/<filename>
 */
public class MediaHelper {

    /* -------------------------------------------------------------
     * MEDIA TYPE
     * -------------------------------------------------------------
     * Defines the top-level category under which files are stored.
     */
    public enum MediaType {
        IMAGE,
        DOCUMENT,
        APK
    }

    /* -------------------------------------------------------------
     * INSERT MEDIA
     * -------------------------------------------------------------
     * Creates a new MediaStore entry and returns its Uri.
     * The entry is marked as pending until finalizeFile() is called.
     *
     * IMAGE: MediaStore.Images
     * DOCUMENT/APK: MediaStore.Files
     */
    public static Uri createMediaUri(Context ctx, String filename, MediaType mediaType) {
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        // Use actual MIME guess, not high-level type
        values.put(MediaStore.MediaColumns.MIME_TYPE, guessMimeType(filename, mediaType));
        // While IS_PENDING is 1 the entry is hidden from other apps. Write the content through the
        // returned Uri first, then call finalizeFile.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri collection;
        String relativePath;

        switch (mediaType) {

            case IMAGE:
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // exists, findUri and count look up these same folders with a trailing '/'
                // appended. Change a folder name in all four places together.
                relativePath = Environment.DIRECTORY_PICTURES + "/Salesdroid/Pic";
                break;

            case DOCUMENT:
                // Documents and APKs go into the generic Files collection; only images use the
                // Images collection.
                collection = MediaStore.Files.getContentUri("external");
                relativePath = Environment.DIRECTORY_DOCUMENTS + "/Salesdroid/Doc";
                break;

            case APK:
                collection = MediaStore.Files.getContentUri("external");
                relativePath = Environment.DIRECTORY_DOWNLOADS + "/Salesdroid/Apk";
                break;

            default:
                // The current enum values never reach this, but the default branch is needed so
                // collection and relativePath are definitely assigned.
                throw new IllegalArgumentException("Unsupported media type");
        }

        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

        // insert returns null on failure. That is turned into an exception here, so callers never
        // receive a null Uri, unlike findUri.
        Uri itemUri = resolver.insert(collection, values);
        if (itemUri == null) {
            throw new IllegalStateException("Failed to create MediaStore entry");
        }

        return itemUri;
    }

    /* -------------------------------------------------------------
     * FINALIZE FILE
     * -------------------------------------------------------------
     * Marks the MediaStore entry as no longer pending.
     */
    public static void finalizeFile(Context ctx, Uri uri) {
        ContentValues done = new ContentValues();
        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
        // The row count is not checked, so a Uri that no longer exists fails silently.
        ctx.getContentResolver().update(uri, done, null, null);
    }

    /* -------------------------------------------------------------
     * MIME TYPE GUESSING
     * -------------------------------------------------------------
     * Determines the MIME type based on filename extension,
     * falling back to a default for the MediaType.
     */
    private static String guessMimeType(String filename, MediaType mediaType) {
        // Detection uses only the file extension, e.g. "a.png" gives "image/png". Extensions the
        // table does not know fall through to the per-type defaults below.
        String mime = URLConnection.guessContentTypeFromName(filename);
        if (mime != null) {
            return mime;
        }

        switch (mediaType) {
            case IMAGE:
                return "image/jpeg";
            case APK:
                return "application/vnd.android.package-archive";
            default:
                // DOCUMENT and any future type without its own case land here.
                return "application/octet-stream";
        }
    }

    /* -------------------------------------------------------------
     * FILE EXISTENCE CHECK
     * -------------------------------------------------------------
     * Returns true if a MediaStore entry exists for the given filename
     * under the specified MediaType folder.
     */
    public static boolean exists(Context ctx, String filename, MediaType mediaType) {
        Uri collection;
        String relativePath;

        switch (mediaType) {

            case IMAGE:
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                relativePath = Environment.DIRECTORY_PICTURES + "/Salesdroid/Pic/";
                break;

            case DOCUMENT:
                collection = MediaStore.Files.getContentUri("external");
                relativePath = Environment.DIRECTORY_DOCUMENTS + "/Salesdroid/Doc/";
                break;

            case APK:
                collection = MediaStore.Files.getContentUri("external");
                relativePath = Environment.DIRECTORY_DOWNLOADS + "/Salesdroid/Apk/";
                break;

            default:
                throw new IllegalArgumentException("Unsupported media type");
        }

        String[] projection = { MediaStore.MediaColumns._ID };
        // Both columns are compared by exact string equality, so the trailing '/' in relativePath
        // must match the stored form.
        String sel = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " +
                MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        String[] args = { filename, relativePath };

        try (Cursor c = ctx.getContentResolver().query(collection, projection, sel, args, null)) {
            // false covers both "no such file" and "query failed"; the two cases cannot be told
            // apart.
            return (c != null && c.moveToFirst());
        } catch (Exception e) {
            Log.e("MediaHelper.exists", "Error checking file: " + filename, e);
            return false;
        }
    }

    /* -------------------------------------------------------------
     * FIND URI BY FILENAME
     * -------------------------------------------------------------
     * Returns the MediaStore Uri for a file matching filename + MediaType.
     */
    public static Uri findUri(Context ctx, String filename, MediaType mediaType) {
        Uri collection;
        String relativePath;

        switch (mediaType) {
            case IMAGE:
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                relativePath = Environment.DIRECTORY_PICTURES + "/Salesdroid/Pic/";
                break;

            case DOCUMENT:
                collection = MediaStore.Files.getContentUri("external");
                relativePath = Environment.DIRECTORY_DOCUMENTS + "/Salesdroid/Doc/";
                break;

            case APK:
                collection = MediaStore.Files.getContentUri("external");
                relativePath = Environment.DIRECTORY_DOWNLOADS + "/Salesdroid/Apk/";
                break;

            // Unlike createMediaUri and exists, an unsupported type returns null here instead of
            // throwing.
            default:
                Log.e("MediaHelper.findUri", "Unsupported media type");
                return null;
        }

        String[] projection = { MediaStore.MediaColumns._ID };
        String sel = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " +
                MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        String[] args = { filename, relativePath };

        try (Cursor c = ctx.getContentResolver().query(collection, projection, sel, args, null)) {
            // If several rows match, the id from the first row is used.
            if (c != null && c.moveToFirst()) {
                long id = c.getLong(0);
                // Builds the item Uri from the collection and its _ID, e.g. the Images collection
                // plus "42".
                return Uri.withAppendedPath(collection, String.valueOf(id));
            }
        } catch (Exception e) {
            Log.e("MediaHelper.findUri", "Error finding file: " + filename, e);
        }

        return null;
    }

    /* -------------------------------------------------------------
     * COUNT FILES IN FOLDER
     * -------------------------------------------------------------
     * Returns the number of files stored under the given MediaType folder.
     */
    public static int count(Context context, MediaType type) {
        Uri collection;
        String folder;

        switch (type) {
            case IMAGE:
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                folder = Environment.DIRECTORY_PICTURES + "/Salesdroid/Pic/";
                break;

            case DOCUMENT:
                collection = MediaStore.Files.getContentUri("external");
                folder = Environment.DIRECTORY_DOCUMENTS + "/Salesdroid/Doc/";
                break;

            case APK:
                collection = MediaStore.Files.getContentUri("external");
                folder = Environment.DIRECTORY_DOWNLOADS + "/Salesdroid/Apk/";
                break;

            // 0 is also returned when the query fails, so it does not always mean an empty folder.
            default:
                return 0;
        }

        String[] proj = { MediaStore.MediaColumns._ID };
        // Exact match on RELATIVE_PATH, so files in subfolders of this folder are not counted.
        String sel = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        String[] args = { folder };

        int count = 0;
        try (Cursor cursor = context.getContentResolver().query(collection, proj, sel, args, null)) {
            if (cursor != null) count = cursor.getCount();
        } catch (Exception e) {
            Log.e("MediaHelper.count", "Error", e);
        }

        return count;
    }
}
