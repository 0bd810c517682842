package com.lorsabex.hcmobile.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import org.apache.cordova.CordovaWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * File helpers: reading assets and files as text, cache files, copies, file names of URLs.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * The asset's text (UTF-8), null when it cannot be read.
     */
    public static String readAssetFileAsString(Context context, String assetPath) {
        try {
            return readAll(context.getAssets().open(assetPath));
        } catch (IOException e) {
            Log.e(TAG, "asset " + assetPath + ": " + e);
            return null;
        }
    }

    /**
     * The text of a local file given as a path or a file:// url, null when it cannot be read.
     */
    public static String readLocalFileAsString(String fileUrlOrPath) {
        String path = fileUrlOrPath.startsWith("file://") ? Uri.parse(fileUrlOrPath).getPath() : fileUrlOrPath;
        try {
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "file " + path + ": " + e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected before decoding, so a UTF-8 character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here for every caller, also on failure.
            in.close();
        }
    }

    /**
     * The cache file random_cache/name.ext (the same file for the same name and ext; a random name
     * when name is null), its folder made. With isDirectory the path is made as a folder.
     */
    public static File getRandomFilePath(Context context, String name, String ext, boolean isDirectory) {
        // The external cache is preferred. It is null when shared storage is unavailable, and then
        // the internal cache is used.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // A fixed name gives the same file on each call, so a later write replaces the earlier
        // one.
        String fileName = name == null ? UUID.randomUUID().toString() : name;
        if (ext != null && ext.length() > 0) {
            // A dot is added only when ext lacks one, so "png" and ".png" both give name.png.
            fileName = fileName + (ext.startsWith(".") ? "" : ".") + ext;
        }
        File file = new File(new File(root, "random_cache"), fileName);
        if (isDirectory) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Makes the file (empty) or folder with its parent folders, unless it exists.
     */
    public static void ensureFileExist(File file, boolean isDirectory) {
        if (isDirectory) {
            file.mkdirs();
            return;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            // This does nothing when the file already exists, and its contents stay.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "create " + file + ": " + e);
        }
    }

    /**
     * Copies the file's bytes over dst (made with its folders).
     */
    public static void copy(File src, File dst) {
        // This makes dst's folders. The stream below then truncates dst, so no tail of an older,
        // longer file remains.
        ensureFileExist(dst, false);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Failures are only logged, and dst may then be empty or partly written.
            Log.e(TAG, "copy " + src + " -> " + dst + ": " + e);
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, which ends the recursion. A folder's children go
        // first, since only an empty folder can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * {name without extension, extension (null when none), file name} of the url's last path part,
     * without its #fragment and ?query.
     */
    public static String[] getFileNameFromUrl(String url) {
        String path = url;
        // The fragment is cut first, because a '?' after '#' belongs to the fragment, not to the
        // query.
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{fileName, null, fileName};
        }
        return new String[]{fileName.substring(0, dot), fileName.substring(dot + 1), fileName};
    }

    /**
     * A cdvfile:// url as the local path it stands for (no "file://"), through the web view's
     * plugins; any other text as it is.
     */
    public static String cdvFileToLocal(CordovaWebView webView, String url) {
        if (url == null || !url.startsWith("cdvfile://")) {
            return url;
        }
        Uri local = webView.getResourceApi().remapUri(Uri.parse(url));
        if (local != null && "file".equals(local.getScheme())) {
            return local.getPath();
        }
        return url;
    }

    /**
     * Opens the file with an app of the system, chosen by its MIME type; an http(s) url is handed
     * to it as it is.
     */
    public static void previewFileWithSystemApp(Context context, String path) {
        String localPath = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        File file = new File(localPath);
        String type = Util.getMimeType(localPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // A web url is typed by the file name of its path, so a query cannot spoil the extension.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            type = Util.getMimeType(getFileNameFromUrl(path)[2]);
            uri = Uri.parse(path);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // This is needed because the context may be no activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + type);
        }
    }
}
