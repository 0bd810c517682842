// Stand-in for AMap location's com.amap.api.location.AMapLocationClient: no AMap location service
// here; it answers from Android's LocationManager (the newest last known fix of its providers, then
// later updates unless once), on the main thread, with the coordinates as the device gave them.
// With no fix it answers AMap's error 12 (no location available).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Fixes reach the listener only between startLocation and stopLocation, and a once-only option
 * ends delivery after the first one. Continuing updates come from the GPS provider alone, with a
 * 2000 ms minimum interval. Unlike AMap's client, it never uses the stored API key and never fills
 * in an address.
 */
public class AMapLocationClient {
    private static String sApiKey;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static void setApiKey(String key) {
        sApiKey = key;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                Location best = null;
                try {
                    for (String provider : manager.getAllProviders()) {
                        Location last = manager.getLastKnownLocation(provider);
                        if (last != null && (best == null || last.getTime() > best.getTime())) {
                            best = last;
                        }
                    }
                    if (!mOption.isOnceLocation()) {
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, mUpdates, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    best = null;
                }
                deliver(best);
            }
        });
    }

    private void deliver(Location fix) {
        if (!mStarted || mListener == null) {
            return;
        }
        AMapLocation location;
        if (fix == null) {
            location = new AMapLocation("lbs");
            location.setErrorCode(12);
            location.setErrorInfo("no location available");
        } else {
            location = new AMapLocation(fix);
        }
        if (mOption.isOnceLocation()) {
            mStarted = false;
        }
        mListener.onLocationChanged(location);
    }

    public void stopLocation() {
        mStarted = false;
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdates);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
