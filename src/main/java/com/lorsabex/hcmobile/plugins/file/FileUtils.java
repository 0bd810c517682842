package com.lorsabex.hcmobile.plugins.file;

import android.content.Context;
import android.os.Environment;

import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * The app's File plugin (service "File"): names local files by the filesystems the page knows.
 */
public class FileUtils extends CordovaPlugin {

    /**
     * The filesystem roots, by name; a later entry is never chosen over an earlier one that gives
     * a URL as short.
     */
    private String[][] filesystems() {
        Context context = cordova.getActivity();
        return new String[][]{
                {"files", path(context.getFilesDir())},
                {"cache", path(context.getCacheDir())},
                {"files-external", path(context.getExternalFilesDir(null))},
                {"cache-external", path(context.getExternalCacheDir())},
                {"sdcard", path(Environment.getExternalStorageDirectory())},
                {"root", ""},
        };
    }

    private static String path(File dir) {
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The URL of a local path in the filesystem that holds it most closely, null for a path no
     * filesystem holds.
     */
    public LocalFilesystemURL filesystemURLforLocalPath(String localPath) {
        LocalFilesystemURL best = null;
        String absolute = new File(localPath).getAbsolutePath();
        for (String[] fs : filesystems()) {
            String root = fs[1];
            if (root == null || !(absolute.equals(root) || absolute.startsWith(root + "/"))) {
                continue;
            }
            String rest = absolute.substring(root.length());
            LocalFilesystemURL url = new LocalFilesystemURL(fs[0], rest.isEmpty() ? "/" : rest);
            if (best == null || url.toString().length() < best.toString().length()) {
                best = url;
            }
        }
        return best;
    }
}
