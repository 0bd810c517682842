package com.lorsabex.hcmobile.plugins.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * File names, app folders, thumbnails and screen sizes for the file plugins.
 */
public class BitmapUtil {

    /**
     * The app's own folder for its files: the external cache, else the internal one.
     */
    public static String getAppPath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is unavailable, and the internal
        // cache is used then.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    /**
     * The root of the external storage.
     */
    public static String getSDParth() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The name of the folder holding the file, null when it has none.
     */
    public static String getFolderFileName(String path) {
        File parent = path == null ? null : new File(path).getParentFile();
        // A path with no parent, or whose parent is the root with its empty name, gives null. For
        // example, "/a.jpg" gives null.
        return parent == null || parent.getName().isEmpty() ? null : parent.getName();
    }

    /**
     * The file's name with its extension.
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The file's name without its extension.
     */
    public static String getFileNameOnly(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: ".nomedia" stays ".nomedia", and "a.b.jpg" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The MIME type of a file or content uri, null when unknown.
     */
    public static String getMimeType(Uri uri, Context context) {
        // Content uris are answered by their provider. Only other uris are guessed from an
        // extension.
        if ("content".equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // When getFileExtensionFromUrl finds no extension, the text after the last dot of the name
        // is used. A name without a dot gives "".
        if (extension == null || extension.isEmpty()) {
            String name = getFileName(uri.getPath());
            extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        }
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * A size x size thumbnail of an image file, cropped to the centre; null when it cannot be read.
     */
    public static Bitmap getMicoBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half as much again still leaves both sides at least size. For
        // 4000x3000 and size 200, sample is 8 (500x375), because 16 would give 250x187. For an
        // unreadable file the loop does not run, and the decode below returns null.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap, so only the returned thumbnail is
        // usable.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Writes the bitmap to the path as a JPEG.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        // The path must have a parent folder; missing folders are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 90 of 100. IO errors are printed, and the method returns normally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
