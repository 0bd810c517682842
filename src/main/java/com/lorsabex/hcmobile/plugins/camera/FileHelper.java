package com.lorsabex.hcmobile.plugins.camera;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import org.apache.cordova.CordovaInterface;

/**
 * Resolves MIME types from a content resolver or from the file extension.
 */
public class FileHelper {
    public static String getMimeTypeForExtension(String path) {
        String extension = path;
        // A path with no dot is looked up as a whole, lower-cased.
        int lastDot = extension.lastIndexOf('.');
        if (lastDot != -1) {
            extension = extension.substring(lastDot + 1);
        }
        // Convert the extension to lower case to ensure compatibility with MimeTypeMap.
        extension = extension.toLowerCase(Locale.getDefault());
        // "3ga" is mapped by hand to audio/3gpp; MimeTypeMap may return null for unknown
        // extensions.
        if (extension.equals("3ga")) {
            return "audio/3gpp";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Returns the mime-type of a given file.
     *
     * @param file A URI pointing to the file in question.
     * @return The mime-type as a String.
     */
    public static String getMimeType(Uri file, CordovaInterface cordova) {
        // Content URIs ask the resolver; all other schemes use the path's extension.
        if ("content".equals(file.getScheme())) {
            return cordova.getActivity().getContentResolver().getType(file);
        } else {
            return getMimeTypeForExtension(file.getPath());
        }
    }
}
