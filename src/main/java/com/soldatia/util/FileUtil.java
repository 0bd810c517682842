package com.soldatia.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app's own storage.
 */
public class FileUtil {
    private final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    /** Creates dir (if needed) and an empty file name in it under the app's files. */
    public File creatDataFile(String dir, String name) throws IOException {
        // This is null when shared storage is unavailable, and the app's internal files folder is
        // used instead.
        File base = context.getExternalFilesDir(null);
        File folder = new File(base != null ? base : context.getFilesDir(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        // The return value is ignored, so an existing file is returned as it is, not emptied.
        file.createNewFile();
        return file;
    }
}
