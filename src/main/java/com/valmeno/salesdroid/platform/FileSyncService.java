package com.valmeno.salesdroid.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valmeno.salesdroid.data.remote.HttpClient;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.logging.LogManager;
import com.valmeno.salesdroid.logging.LogTarget;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/***
 * Synchronization Helper
 *
 * Handles remote -> local synchronization operations.
 * Responsibilities include:
 *
 *   - Listing remote files using HTTP.
 *   - Downloading files that do not exist locally yet.
 *   - Reading remote file metadata (length, timestamp).
 */
public class FileSyncService {

    private static final String TAG = "FileSyncService";
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    private final Context context;

    public FileSyncService(Context context) {
        this.context = context;
    }


    /**
     * Returns false when the listing is null or empty, or when an exception aborts the loop.
     * Otherwise it returns true, even if every download failed; the counts go only to the local
     * log.
     */
    public Boolean syncFiles(
            Context context,
            String category,
            String remoteFolder,
            MediaHelper.MediaType mediaType
    ) {
        Log.i("syncFiles", "syncFiles: " + category + ", remotePath=" + remoteFolder);

        try {
            List<URL> files = HttpClient.httpListFiles(remoteFolder);

            if (files == null || files.isEmpty()) {
                return false;
            }

            int total = files.size();
            int downloaded = 0;
            int skipped = 0;
            int failed = 0;

            // Toasts need a Looper thread, so they are posted to the main looper. This lets the
            // method run on a worker thread, which its network calls require.
            new Handler(Looper.getMainLooper())
                    .post(() -> Toast.makeText(
                            context,
                            "Starting download...",
                            Toast.LENGTH_SHORT
                    ).show());

            for (int i = 0; i < total; i++) {
                URL url = files.get(i);
                if (url == null) {
                    skipped++;
                    continue;
                }

                // Only the last path segment becomes the file name; any query string is ignored.
                File remoteFile = new File(url.getPath());
                String fileName = remoteFile.getName();

                // Thumbs.db is the Windows thumbnail cache and is never downloaded.
                if (fileName == null || fileName.isEmpty()
                        || "Thumbs.db".equalsIgnoreCase(fileName)) {
                    skipped++;
                    continue;
                }

                /** Already exists? skip. */
                if (MediaHelper.exists(context, fileName, mediaType)) {
                    // Existence is checked by name only, so a changed remote file with the same
                    // name is not fetched again.
                    skipped++;
                    continue;
                }
                /** Create empty target */
                Uri uri = MediaHelper.createMediaUri(context, fileName, mediaType);
                /** Download to local  */
                boolean ok = HttpClient.httpDownloadFiles(context, url.toString(), uri);
                // Only successful downloads are finalized.
                if (ok) {
                    /** finalize */
                    MediaHelper.finalizeFile(context, uri);
                    downloaded++;
                } else { failed++; }
                // Progress shows at indexes 0, 100, 200 and so on. The index is zero-based, so the
                // first toast reads "0 / total". idx copies i because the lambda needs an
                // effectively final value.
                if (i % 100 == 0) {
                    int idx = i;
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
                            context,
                            String.format(
                                    "Item Image Downloaded: %d / %d, %s ",
                                    idx, total, fileName
                            ),
                            Toast.LENGTH_SHORT
                    ).show());
                }
            }

            LogManager.log(
                    context,
                    category,
                    category + " done. downloaded=" + downloaded
                            + ", failed=" + failed
                            + ", skipped=" + skipped,
                    LogTarget.LOCAL
            );

            return true;

        } catch (Exception e) {
            // An exception ends the whole sync, so the remaining files are not tried and no
            // summary is logged.
            Log.e("syncFiles", "syncFiles failed", e);
            return false;
        }
    }


    /**
     * Retrieve basic file metadata (file size and last modified time)
     * from a remote HTTP/HTTPS URL, using the response headers of
     * an HttpURLConnection.
     *
     * If the request fails, a metadata object with default values
     * is returned and a warning is logged.
     *
     * Field behavior:
     * - length:
     *     - >= 0 : file size from Content-Length
     *     - -1   : size is unknown (header missing)
     * - lastModified:
     *     - > 0 : last modified time in milliseconds
     *     - 0   : not available
     *
     * @param fileUrl Full URL of the remote file (HTTP or HTTPS)
     * @return FileMeta containing available remote file metadata
     */
    public FileMeta getRemoteFileMeta(String fileUrl) {
        FileMeta meta = new FileMeta();

        HttpURLConnection conn = null;

        try {
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();

            // Connecting and reading each wait up to 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);

            // The default method is GET; only the response headers are read.
            conn.connect();

            // This is -1 when Content-Length is absent.
            meta.length = conn.getContentLengthLong();
            // This is 0 when there is no Last-Modified header.
            meta.lastModified = conn.getLastModified();

        } catch (Exception e) {
            /* intentionally quiet: caller decides behavior */
            Log.w(TAG, "getRemoteFileMeta() getRemoteFileMeta failed: " + fileUrl, e);
        } finally {
            // Disconnect runs on success and failure alike.
            if (conn != null) conn.disconnect();
        }

        // After a failure both fields remain at their defaults of 0, so length is 0 rather than
        // -1.
        return meta;
    }

}
