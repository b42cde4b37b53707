package com.valmeno.salesdroid.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.remote.MediaHelper;

public class ImageViewer {

    private static final String TAG = "ImageViewer";

    public static void showItemImage(
            Context context,
            String iv_item_num) {

        if (context == null) return;
        // A blank item number returns silently, without the toast that a missing item gets.
        if (iv_item_num == null || iv_item_num.trim().isEmpty()) return;

        // try-with-resources closes the database helper once the lookup and URI search finish,
        // even on error.
        try (AppDatabaseHelper db =
                     new AppDatabaseHelper(
                             context)) {

            ItemDao itemDao = new ItemDao(db);

            Item item = itemDao.getItem(iv_item_num, AppState.global_location);
            if (item == null) {
                toast(context, "Item not found");
                return;
            }

            // An item whose iv_item is A100 is searched for as A100.jpg among images.
            String fileName = item.getIv_item() + ".jpg";

            Uri uri =
                    MediaHelper.findUri(
                            context,
                            fileName,
                            MediaHelper.MediaType.IMAGE);

            showImage(context, uri);

        } catch (Exception e) {
            // Errors here are only logged; the user sees no toast.
            Log.e(TAG,
                    "showItemImage error", e);
        }
    }

    public static void showPhotoImage(
            Context context,
            String fileName) {

        if (context == null || fileName == null || fileName.trim().isEmpty()) {
            Log.w(TAG,
                    "showPhotoImage: invalid fileName");
            return;
        }

        Uri uri =
                MediaHelper.findUri(
                        context,
                        fileName,
                        MediaHelper.MediaType.DOCUMENT);

        showImage(context, uri);
    }

    public static void showPhotoImage(Context context, Uri uri) {
        showImage(context, uri);
    }

    private static void showImage(
            Context context,
            Uri uri) {

        if (uri == null) {
            toast(context, "Image not available");
            return;
        }

        Log.i(TAG, "Opening uri=" + uri);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        // Grants the receiving viewer read access to the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Starting an activity from a non-Activity context, such as the application context,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Checking for a handler first avoids ActivityNotFoundException when no app can display
        // images.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            toast(context, "No image viewer installed");
        }
    }

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
