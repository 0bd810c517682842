package com.soldatia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.lorsabex.hcmobile.HcmobileApp;
import com.soldatia.plugin.JhbCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device helpers of JhbJSBridge: settings screens, permissions, pictures and the device id file.
 */
public class Tools {
    /** Where saveToFile keeps the id, on shared storage so it outlives the app's own data. */
    private static final String UUID_FILE = "jhb/uuid.txt";

    /**
     * Opens the app's notification settings; code 0 once the screen is asked for, -1 with the
     * message when it cannot be.
     */
    public static void openNotification(JhbCallback callback) {
        try {
            Activity activity = HcmobileApp.getActivity();
            // Any exception, such as no activity handling this screen, comes back as -1. Code 0
            // means only that the screen was requested.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
            callback.result(0, null);
        } catch (Exception e) {
            callback.result(-1, e.getMessage());
        }
    }

    /** Opens the app's details page in the system settings. */
    public static void goIntentSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI names which app's details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Closes the open mini-program screens (MiniActivity1..9). */
    public static void closeMinis() {
        for (Activity activity : HcmobileApp.getActivityList()) {
            // A prefix match, so any class whose name starts this way is finished too.
            if (activity.getClass().getName().startsWith("com.lorsabex.hcmobile.plugins.local.MiniActivity")) {
                activity.finish();
            }
        }
    }

    public static boolean getPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getMyUUID() {
        // 32 hex characters, without the dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Decodes a "data:image/...;base64,..." url; null when it holds no picture. */
    public static Bitmap base64ToPicture(String dataUrl) {
        // Without a comma, indexOf gives -1, so the whole string is decoded. Invalid base64
        // throws, and bytes that are no picture give null.
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Writes the bitmap as JPEG: code 0 with the file's path, or -1 with the reason. */
    public static void saveBitmapToFile(Bitmap bitmap, File file, JhbCallback callback) {
        // Null here is what base64ToPicture returns for undecodable data.
        if (bitmap == null) {
            callback.result(-1, "图片解析失败");
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The result of compress is not checked, so success is reported whenever no
            // IOException occurs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            callback.result(0, file.getAbsolutePath());
        } catch (IOException e) {
            callback.result(-1, "保存失败");
        }
    }

    /** Writes the id to shared storage; the file, or null when it cannot be written. */
    public static File saveToFile(Activity activity, String uuid) {
        File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
        // The mkdirs result is ignored. A missing folder shows up as an IOException on open, which
        // returns null.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(uuid.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** The id saveToFile wrote, or "" when there is none. */
    public static String readFileFromExternalStorage(Activity activity) {
        File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // read gives -1 at the end, which stops the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            // An empty file also gives "", the same as a missing one.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
