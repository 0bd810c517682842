package com.lorsabex.hcmobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorsabex.hcmobile.HcmobileApp;

/**
 * The kind of network the device is on.
 */
public class NetUtil {

    /**
     * "wifi", "ethernet", "mobile", "none" when not connected, "unknown" for any other kind.
     */
    public static String getNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) HcmobileApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any type other than these three, such as VPN or Bluetooth, answers "unknown".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "unknown";
        }
    }
}
