package com.lorsabex.hcmobile.plugins.scanner;

import android.content.Context;

/**
 * dp to pixels on this screen.
 */
public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
