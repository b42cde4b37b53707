/*
 * Static file-system helpers: counting the entries of a directory, byte-copying single files and
 * whole trees, moving a tree by copying and then deleting it, writing and reading whole text
 * files, and copying a directory's files into another without overwriting. copyDirectory recurses
 * once per entry, moveDirectory chains it with deleteRecursive, and copyImagesFromLocalDir reuses
 * copyFile for each file. The methods share no state. The copy and move helpers pass IOException
 * to the caller, while the text and batch helpers print or log errors and carry on.
 */
package com.valmeno.salesdroid.utils.file;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Counts files and subdirectories directly inside dir, without recursing; a path that does not
     * exist gives 0.
     */
    public static int dirFileCount(String dir) {
        File folder = new File(dir);
        if (folder.exists()) {
            return folder.listFiles().length;
        }
        return 0;
    }

    /**
     * The destination is created or truncated, and both streams are closed in the finally block
     * even when a read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read into the 1 KB buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Mirrors the tree: each directory is created with mkdir, which makes one level only, so the
     * target's parent must already exist, and each plain file is copied byte for byte.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    public static void moveDirectory(File src, File dst) throws IOException {
        copyDirectory(src, dst);
        // The source is deleted only after the whole copy returns, so a copy that throws leaves
        // the source in place.
        deleteRecursive(src);
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // results of delete are ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static void saveToFile(Context context, String filePath, String content) {
        FileOutputStream fos;
        File fileTemp = new File(filePath);

        if (fileTemp.exists()) {
            fileTemp.delete();
        }

        try {
            // The file was just deleted, so append mode still leaves only content in it; getBytes
            // uses the platform default charset.
            fos = new FileOutputStream(new File(filePath), true);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file is missing or cannot be opened.
     */
    public static String readFromFile(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            return "";
        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        InputStreamReader isr = new InputStreamReader(fIn);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, so a file holding "a\nb" reads back as
                // "ab"; if a read fails partway, the text read so far is returned.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "sb.toString: " + sb.toString());
        return sb.toString();
    }

    /**
     * Both directories must exist or nothing is copied. Each entry of localDirPath is copied by
     * name into sdCardPath unless a file with that name is already there. A failed copy is logged
     * and the loop moves on to the next entry.
     */
    public static void copyImagesFromLocalDir(Context context, String localDirPath, String sdCardPath) {
        File mFile = new File(sdCardPath);
        if (!mFile.exists()) {
            Log.e(TAG, "copyLocalImages sdCardPath not exists");
            return;
        }
        File externalStorage = new File(localDirPath);
        if (!externalStorage.exists()) {
            Log.e(TAG, "copyLocalImages " + externalStorage.getPath() + " not exists");
            return;
        }

        File[] fList = externalStorage.listFiles();
        int filesLenght = fList.length;
        for (int i = 0; i < filesLenght; i++) {
            File file = new File(sdCardPath + "/" + fList[i].getName());
            if (!file.exists()) {
                try {
                    FileUtils.copyFile(fList[i], file);
                } catch (IOException e) {
                    Log.e(TAG, "db.copyfiles() error " + e.toString());
                }
            } else {
                Log.e(TAG, "copyImages " + file.getPath() + " not exists");
            }
        }
    }
}
