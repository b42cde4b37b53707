/*
 * Maps each kind of stored file to a MediaHelper media type and returns whatever URI
 * MediaHelper.createMediaUri gives for that name. Pictures and category photos use IMAGE,
 * documents use DOCUMENT and uploads use APK.
 */
package com.valmeno.salesdroid.utils;

import android.content.Context;
import android.net.Uri;

import com.valmeno.salesdroid.data.remote.MediaHelper;

public class StorageUtils {

    // ================= PUBLIC API =================

    public static Uri createPicUri(Context context,
                                   String fileName) {
        return MediaHelper.createMediaUri(
                context,
                fileName,
                MediaHelper.MediaType.IMAGE);
    }

    public static Uri createDocUri(Context context,
                                   String fileName) {
        // DOCUMENT is also the type ImageViewer.showPhotoImage searches when given a file name.
        return MediaHelper.createMediaUri(
                context,
                fileName,
                MediaHelper.MediaType.DOCUMENT);
    }

    public static Uri createCatUri(Context context,
                                   String fileName) {

        // Category photos are stored as images
        return MediaHelper.createMediaUri(
                context,
                fileName,
                MediaHelper.MediaType.IMAGE);
    }

    public static Uri createUploadUri(Context context,
                                      String fileName) {

        // Upload files use the APK media location
        return MediaHelper.createMediaUri(
                context,
                fileName,
                MediaHelper.MediaType.APK);
    }
}
