/*
 * Keeps a process-wide record of the last map camera position and the administrative area names
 * reverse-geocoded from it. Callers pass each finished camera position to recordCurrentPosition,
 * which stores zoom and centre, starts an asynchronous reverse-geocode lookup and notifies
 * registered camera listeners. The lookup callback later fills the country, province, city,
 * district and township fields, which getSuggestSearchArea reads to choose a search area that fits
 * the zoom level. initOrSaveMapKey persists and applies the map API key.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lorsabex.hcmobile.HcmobileApp;

import java.util.HashSet;

public class HCMapRecord {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile HCMapRecord mInstance = null;
    private float mCurrentZoom;
    private String mCurrentProvince, mCurrentCity, mCurrentDistrict, mCurrentCountry, mCurrentTown;
    private LatLng mLatLng;
    private GeocodeSearch searchInstance;
    private LatLonPoint mLatLonPoint;

    public HashSet<AMap.OnCameraChangeListener> onCameraChangeListeners = new HashSet<>();

    /**
     * Runs when the asynchronous lookup completes, so until then the area names still describe the
     * previous position. A null result, or an exception such as a missing address, leaves every
     * name unchanged.
     */
    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            if (regeocodeResult == null) return;
            try {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                mCurrentCountry = regeocodeAddress.getCountry();
                mCurrentProvince = regeocodeAddress.getProvince();
                mCurrentCity = regeocodeAddress.getCity();
                mCurrentDistrict = regeocodeAddress.getDistrict();
                mCurrentTown = regeocodeAddress.getTownship();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }
    };

    public static HCMapRecord getInstance() {
        if (mInstance == null) {
            synchronized (HCMapRecord.class) {
                if (mInstance == null) {
                    mInstance = new HCMapRecord();
                }
            }
        }
        return mInstance;
    }


    private HCMapRecord() {
    }

    public void recordCurrentPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null || cameraPosition.target == null) return;
        mCurrentZoom = cameraPosition.zoom;
        mLatLng = cameraPosition.target;
        // The geocoder is created once, on the first recorded position, and reused for later
        // queries.
        if (searchInstance == null) {
            searchInstance = new GeocodeSearch(HcmobileApp.getApplication());
            searchInstance.setOnGeocodeSearchListener(geocodeSearchListener);
        }
        // Looks up the area within 200 metres of the camera target.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, "autonavi");
        searchInstance.getFromLocationAsyn(query);
        // Listeners are called on the calling thread before the geocode result arrives. Adding or
        // removing listeners from inside onCameraChangeFinish would break this iteration.
        for (AMap.OnCameraChangeListener onCameraChangeListener : onCameraChangeListeners) {
            onCameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void registerCameraChangeListener(AMap.OnCameraChangeListener cameraChangeListener) {
        // The set holds each listener once, so registering it again has no effect.
        onCameraChangeListeners.add(cameraChangeListener);
    }

    public void unRegisterCameraChangeListener(AMap.OnCameraChangeListener cameraChangeListener) {
        onCameraChangeListeners.remove(cameraChangeListener);
    }

    /**
     * Maps zoom buckets to a coarser suggested zoom, for example zoom 12 falls in bucket 2 and
     * gives 11, and zoom 16 gives 13.
     */
    private float getSuggestSearchZoom() {
        int index;
        if (mCurrentZoom >= 15) index = 0;
        else if (mCurrentZoom >= 13) index = 1;
        else if (mCurrentZoom >= 11) index = 2;
        else if (mCurrentZoom >= 8) index = 3;
        else index = 4;

        switch (index) {
            case 2:
                return 11;
            case 0:
            case 1:
                return 13;
            default:
                return 5;
            case 3:
                return 8;
        }
    }

    /**
     * For example, at zoom 9 (bucket 3) this returns the province, or the country if the province
     * is empty.
     */
    public String getSuggestSearchArea() {
        int index;
        if (mCurrentZoom >= 15) index = 0;
        else if (mCurrentZoom >= 13) index = 1;
        else if (mCurrentZoom >= 11) index = 2;
        else if (mCurrentZoom >= 8) index = 3;
        else index = 4;

        // falls through to ever wider areas until a non-empty one is found
        switch (index) {
            case 0:
            case 1:
                if (!TextUtils.isEmpty(mCurrentDistrict)) return mCurrentDistrict;
            case 2:
                if (!TextUtils.isEmpty(mCurrentCity)) return mCurrentCity;
            case 3:
                if (!TextUtils.isEmpty(mCurrentProvince)) return mCurrentProvince;
            default:
                if (!TextUtils.isEmpty(mCurrentCountry)) return mCurrentCountry;
        }
        // Reached only when every name checked is empty, so the result may be null or empty.
        return mCurrentCity;
    }

    public LatLng getMapCenterLocation() {
        return mLatLng;
    }

    public float getMapZoom() {
        return mCurrentZoom;
    }

    /**
     * @param mapKey 不为空则会保存为key
     */
    public void initOrSaveMapKey(String mapKey) {
        // A non-empty argument replaces the stored key. An empty or null argument reapplies the
        // stored key, and nothing is applied if no key has been stored.
        SharedPreferences sp = HcmobileApp.getApplication().getSharedPreferences("HCMapRecord", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(mapKey)) sp.edit().putString("amap_web_key", mapKey).apply();
        mapKey = sp.getString("amap_web_key", null);
        if (TextUtils.isEmpty(mapKey)) return;
        MapsInitializer.setApiKey(mapKey);
        AMapLocationClient.setApiKey(mapKey);
    }
}
