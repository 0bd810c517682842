/*
 * Checks each permission and answers at once when none is missing; otherwise it asks Android for
 * the missing ones and keeps the callback until the activity forwards the answer to
 * onRequestPermissionsResult.
 */
package com.soldatia.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for runtime permissions and tells the caller whether all were granted.
 */
public class PermissionsUtil {
    private static final int REQUEST_CODE = 100;
    /**
     * One shared instance holds at most one waiting callback, so a second request made before the
     * answer replaces it.
     */
    private static final PermissionsUtil sInstance = new PermissionsUtil();
    private IPermissionsResult result;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtil getInstance() {
        return sInstance;
    }

    /** Answers at once when all are granted, else asks for the missing ones. */
    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons();
            return;
        }
        this.result = result;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Answers for other request codes, or with no callback waiting, are ignored.
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        IPermissionsResult answer = result;
        // The callback is cleared before answering, so a repeated delivery cannot call the same
        // callback twice.
        result = null;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                answer.forbitPermissons();
                return;
            }
        }
        // An empty result array, as when the request is interrupted, counts as refused.
        if (grantResults.length == 0) {
            answer.forbitPermissons();
        } else {
            answer.passPermissons();
        }
    }
}
