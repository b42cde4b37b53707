package com.valmeno.salesdroid.platform;

import java.io.File;

/**
 * FileMeta
 *
 * Container for file metadata (length and last-modified time), collected
 * from either a remote file's HTTP headers or the local file system.
 */
public class FileMeta {
    public long length;
    public long lastModified;

    public static FileMeta fromLocal(File file) {
        FileMeta meta = new FileMeta();

        // For a missing file both fields stay 0, the same as an empty file with a zero timestamp.
        if (file.exists()) {
            meta.length = file.length();
            meta.lastModified = file.lastModified();
        }
        return meta;
    }

}
