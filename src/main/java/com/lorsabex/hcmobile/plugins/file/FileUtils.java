package com.lorsabex.hcmobile.plugins.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * The app's File plugin (service "File"): names local files by the filesystems the page knows,
 * and turns those names back into files for the web view's resource api.
 */
public class FileUtils extends CordovaPlugin {

    /**
     * The filesystem roots, by name; a later entry is never chosen over an earlier one that gives
     * a URL as short.
     */
    private String[][] filesystems() {
        Context context = cordova.getActivity();
        // Order matters: on a tie in URL length the earlier entry wins. "root" has an empty root,
        // so it matches every absolute path and serves as the fallback.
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
        // An unavailable directory, such as external storage when it is absent, gives null, and
        // that filesystem is skipped.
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
            // Requiring the root itself or root + "/" stops /data/files2 from matching the root
            // /data/files.
            if (root == null || !(absolute.equals(root) || absolute.startsWith(root + "/"))) {
                continue;
            }
            String rest = absolute.substring(root.length());
            LocalFilesystemURL url = new LocalFilesystemURL(fs[0], rest.isEmpty() ? "/" : rest);
            // The shortest URL is kept. The strict < means a tie keeps the earlier filesystem.
            if (best == null || url.toString().length() < best.toString().length()) {
                best = url;
            }
        }
        return best;
    }

    /**
     * The file:// uri of a cdvfile url, null for any other uri or an unknown filesystem.
     */
    @Override
    public Uri remapUri(Uri uri) {
        // Returning null leaves the uri to Cordova's other handlers.
        if (!LocalFilesystemURL.FILESYSTEM_PROTOCOL.equals(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        String path = uri.getPath();
        // The first path segment names the filesystem: /cache/a/b.png splits into "cache" and
        // "/a/b.png", and "/cache" alone maps to the root folder.
        int slash = path.indexOf('/', 1);
        String fsName = slash < 0 ? path.substring(1) : path.substring(1, slash);
        for (String[] fs : filesystems()) {
            if (fs[0].equals(fsName) && fs[1] != null) {
                return Uri.fromFile(new File(fs[1] + (slash < 0 ? "" : path.substring(slash))));
            }
        }
        return null;
    }
}
