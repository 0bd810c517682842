package com.lorsabex.hcmobile.plugins.file;

import android.net.Uri;

/**
 * A file as the page's File API names it: cdvfile://localhost/<filesystem>/<path in it>.
 */
public class LocalFilesystemURL {
    public static final String FILESYSTEM_PROTOCOL = "cdvfile";

    public final Uri uri;
    public final String fsName;
    public final String path;

    public LocalFilesystemURL(String fsName, String path) {
        this.fsName = fsName;
        this.path = path;
        this.uri = new Uri.Builder().scheme(FILESYSTEM_PROTOCOL).authority("localhost").path("/" + fsName + path).build();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
