package com.lorsabex.hcmobile.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lorsabex.hcmobile.HcmobileApp;

/**
 * Intents to screens of the system.
 */
public class IntentUtil {

    /**
     * The app's details screen of the system settings, where its permissions are granted; started
     * from the application context, so in a new task.
     */
    public static Intent getPermissionSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: uri selects this app's own details page.
        intent.setData(Uri.fromParts("package", HcmobileApp.getApplication().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
