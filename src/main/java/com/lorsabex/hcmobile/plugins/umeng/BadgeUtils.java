package com.lorsabex.hcmobile.plugins.umeng;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The number on the app's launcher icon, set through the launchers' badge broadcast.
 */
public class BadgeUtils {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Shows count on the launcher icon; 0 clears it.
     */
    public static void setCount(int count, Context context) {
        // The launcher activity's class goes with the count. A package without a launch intent
        // sends a null class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // A negative count is sent as 0, which clears the badge.
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? null : launcher.getClassName());
        // The broadcast is not sent to any one package, and launchers that do not handle this
        // action ignore it.
        context.sendBroadcast(intent);
    }
}
