package com.soldatia.util;

import android.content.Context;
import android.content.Intent;

/**
 * The launcher badge: the count goes to the launcher in the badge broadcast launchers listen to;
 * 0 clears it.
 */
public class BadgeUtil {
    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch == null ? null : launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
