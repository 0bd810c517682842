/*
 * Copies an asset, or a whole asset folder tree, into the app's cache folder under the same
 * relative path, so it can be opened as an ordinary file.
 */
package com.lorsabex.hcmobile.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled assets into the cache folder, so they can be opened as files.
 */
public class AssetUtil {

    /**
     * Copies the asset file or folder (with all it holds) to cacheDir/assetPath; true when done.
     */
    public static boolean cacheAssetFolder(String assetPath) {
        AssetManager assets = HcmobileApp.getApplication().getAssets();
        File target = new File(HcmobileApp.getApplication().getCacheDir(), assetPath);
        try {
            String[] children = assets.list(assetPath);
            // A non-empty listing marks a folder; a plain file lists as empty and falls through to
            // the copy.
            if (children != null && children.length > 0) {
                boolean done = true;
                for (String child : children) {
                    // An empty path is the assets root, so its children get no leading slash; &=
                    // keeps copying after one entry fails.
                    done &= cacheAssetFolder(assetPath.isEmpty() ? child : assetPath + "/" + child);
                }
                return done;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("AssetUtil", "cache " + assetPath + ": " + e);
            return false;
        }
    }
}
