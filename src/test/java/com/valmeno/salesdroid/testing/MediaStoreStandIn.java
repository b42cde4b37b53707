/*
 * Content provider that the tests register for the MediaStore authority. Rows live in one
 * in-memory SQLite table, and file bytes live under a temporary folder. insert checks the folder
 * and fixes the row's _data path, and openFile opens that path. query, update and delete all build
 * their condition with where(). A Uri with an "images" path segment is limited to rows stored with
 * media_type 1.
 */
package com.valmeno.salesdroid.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's MediaStore (the "media" provider), which Robolectric does not have: one
 * table of files kept in memory and their bytes under a temporary folder. Like the real one it
 * stores RELATIVE_PATH with a trailing slash, keeps images apart from other files, and accepts only
 * the standard top-level folders.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Image inserts are limited to these top folders; every other collection uses the wider list.
     */
    private static final List<String> IMAGE_DIRS = Arrays.asList("DCIM", "Pictures");
    private static final List<String> FILE_DIRS = Arrays.asList("Download", "Documents", "DCIM", "Pictures", "Music", "Movies");
    private SQLiteDatabase db;
    private File root;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so all rows disappear with the process.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _display_name text, mime_type text,"
                + " is_pending integer default 0, relative_path text, _data text, date_added integer, media_type integer)");
        try {
            // createTempFile reserves a unique name; deleting it and calling mkdirs turns that
            // name into a directory.
            root = File.createTempFile("media", "");
            root.delete();
            root.mkdirs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static boolean isImages(Uri uri) {
        return uri.getPathSegments().contains("images");
    }

    /** The where clause for a collection or one entry, with the caller's own selection. */
    private String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        // Example: .../images/media/7 gives "media_type = 1 and _id = ?" with args ["7"]. The id
        // is added before the caller's args so the placeholders stay in order, and parentheses
        // keep the caller's "or" clauses inside the condition.
        StringBuilder w = new StringBuilder(isImages(uri) ? "media_type = 1" : "1 = 1");
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            w.append(" and _id = ?");
            args.add(last);
        }
        if (selection != null && !selection.isEmpty()) w.append(" and (").append(selection).append(")");
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return w.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        // "Pictures/App" becomes "Pictures/App/", and its top folder "Pictures" is checked.
        path = path.endsWith("/") ? path : path + "/";
        String top = path.substring(0, path.indexOf('/'));
        List<String> allowed = isImages(uri) ? IMAGE_DIRS : FILE_DIRS;
        if (!allowed.contains(top)) {
            throw new IllegalArgumentException("Primary directory " + top + " not allowed for " + uri + "; allowed directories are " + allowed);
        }
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        // _data is root + path + display name, e.g. root/Pictures/App/a.jpg. The file itself is
        // created only when openFile writes it, and two rows with the same path and name share one
        // file.
        row.put(MediaStore.MediaColumns.DATA, new File(root, path + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put("media_type", isImages(uri) ? 1 : 0);
        // The new row id is appended to the caller's Uri, so later calls with that Uri address
        // just this row through where().
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String w = where(uri, selection, args, selectionArgs);
        return db.query("files", projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String w = where(uri, selection, args, selectionArgs);
        // Files are removed first, while the rows still hold their paths.
        try (Cursor c = db.query("files", new String[]{"_data"}, w, args.toArray(new String[0]), null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("files", w, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the first matching row is used. Its folders are created here because insert creates
        // none.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
