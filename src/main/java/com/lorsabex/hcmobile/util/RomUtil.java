package com.lorsabex.hcmobile.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lorsabex.hcmobile.HcmobileApp;

/**
 * Facts of the device.
 */
public class RomUtil {

    /**
     * The device's memory in whole GB, rounded up (a 3.7 GB device is 4).
     */
    public static int getTotalMemory() {
        ActivityManager manager = (ActivityManager) HcmobileApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is in bytes, and dividing by 2^30 gives GB. So 3,900,000,000 bytes is about
        // 3.63 and gives 4.
        return (int) Math.ceil(info.totalMem / (1024.0 * 1024 * 1024));
    }
}
