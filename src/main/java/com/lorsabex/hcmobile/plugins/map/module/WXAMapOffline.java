/*
 * Exposes the map SDK's offline map manager to Weex script: it lists cities and provinces, queues
 * downloads by province, city name or city code, opens the SDK's download screen and removes
 * downloaded maps. One OfflineMapManager is created lazily by whichever script call comes first
 * and is shared by every method and by the connectivity receiver. Download calls never start a
 * download themselves. Once permissions, and optionally Wi-Fi access, are granted, they add city
 * names to pendingCityNames. The receiver registered in the constructor starts those downloads on
 * a connectivity change reporting wifi, ethernet or unknown. Download events flow from the SDK
 * listener into publishSubject, which each download request observes through its own
 * DownLoadObserver.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.NetUtil;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXAMapOffline extends CHModule {
    /**
     * Requested together before any download; all three download methods pass this same array to
     * Util.askPermission.
     */
    private static String[] permissions = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    /**
     * Built on first use by a script call and kept until onActivityDestroy; pendingCityNames only
     * gains names after a download method has built it, so the receiver finds it set whenever it
     * has work.
     */
    private OfflineMapManager aMapManager;

    /**
     * Shared event stream: every city name the SDK reports goes here, and every download request
     * subscribes its own observer, so each observer also sees names belonging to other requests.
     */
    private PublishSubject<String> publishSubject = PublishSubject.create();

    /**
     * City names waiting for a suitable network, filled by the download methods and drained by
     * broadcastReceiver; as a set, a city requested twice before the next drain is queued once.
     */
    private HashSet<String> pendingCityNames = new HashSet<>();


    /**
     * Forwards each non-empty city name from progress callbacks to publishSubject; status and
     * completeCode are only printed, so observers receive the name alone.
     */
    private OfflineMapManager.OfflineMapDownloadListener offlineMapDownloadListener = new OfflineMapManager.OfflineMapDownloadListener() {
        @Override
        public void onDownload(int status, int completeCode, String cityName) {
            if (cityName != null && cityName.length() > 0) {
                System.out.println("-----------sig----------->> " + cityName + status + "   " + completeCode);
                publishSubject.onNext(cityName);
            }
        }

        // Update checks and removals are not passed on to script or to publishSubject.
        @Override
        public void onCheckUpdate(boolean b, String s) {
        }

        @Override
        public void onRemove(boolean b, String s, String s1) {
        }
    };


    /**
     * Field initializers run before this body, so broadcastReceiver, though declared below, is
     * already set when registered on the application context; onActivityDestroy unregisters it.
     */
    public WXAMapOffline() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        HcmobileApp.getApplication().registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs for every connectivity broadcast and is the only place in this class that calls
        // downloadByCityName.
        @Override
        public void onReceive(Context context, Intent intent) {
            String networkType = NetUtil.getNetWorkType();
            // Any network type other than wifi, ethernet or unknown leaves the queue untouched
            // until a later broadcast.
            if ("wifi".equals(networkType) || "ethernet".equals(networkType) || "unknown".equals(networkType)) {
                Iterator<String> cityNames = pendingCityNames.iterator();
                while (cityNames.hasNext()) {
                    String cityName = cityNames.next();
                    try {
                        OfflineMapCity offlineMapCity = aMapManager.getItemByCityName(cityName);
                        // A city the manager cannot find counts as state 0, so it is skipped along
                        // with states 1 and 2; only other states reach downloadByCityName.
                        int state = offlineMapCity == null ? 0 : offlineMapCity.getState();
                        if (state == 0 || state == 1 || state == 2) {
                            continue;
                        }
                        aMapManager.downloadByCityName(cityName);
                    } catch (Exception e) {
                        // A failure for one city is logged and the loop continues with the next
                        // name.
                        e.printStackTrace();
                    }
                }
                // Clears the whole queue after one pass, including skipped and failed cities, so
                // none of them is retried on a later broadcast unless requested again.
                pendingCityNames.clear();
            }
        }
    };


    /**
     * Unregisters the receiver and releases the manager; aMapManager is not reset to null, so
     * later calls in this module reuse the destroyed instance instead of building a new one.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        HcmobileApp.getApplication().unregisterReceiver(broadcastReceiver);
        if (aMapManager != null) {
            aMapManager.destroy();
        }
    }

    /**
     * Replies with a JSON array holding {name, code} for each city in the manager's list.
     */
    @JSMethod
    public void getOfflineMapCityList(final JSCallback callback) {
        if (aMapManager == null) {
            aMapManager = new OfflineMapManager(HcmobileApp.getApplication(), offlineMapDownloadListener);
        }

        ArrayList<OfflineMapCity> offlineMapCities = aMapManager.getOfflineMapCityList();

        JSONArray cityList = new JSONArray();
        for (int i = 0; i < offlineMapCities.size(); i++) {
            JSONObject item = new JSONObject();
            try {
                item.put("name", offlineMapCities.get(i).getCity());
                item.put("code", offlineMapCities.get(i).getCode());
                // Writing by index keeps each entry at the same position as in the SDK list.
                cityList.put(i, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.invoke(HCMapUtil.responseJsCallSuccess("success", cityList));
    }

    /**
     * Same flow as the city list, but each entry carries only the province name.
     */
    @JSMethod
    public void getOfflineMapProvinceList(final JSCallback callback) {
        if (aMapManager == null) {
            aMapManager = new OfflineMapManager(HcmobileApp.getApplication(), offlineMapDownloadListener);
        }
        ArrayList<OfflineMapProvince> offlineMapProvinces = aMapManager.getOfflineMapProvinceList();
        JSONArray provinceList = new JSONArray();

        for (int i = 0; i < offlineMapProvinces.size(); i++) {
            JSONObject item = new JSONObject();
            try {
                item.put("name", offlineMapProvinces.get(i).getProvinceName());
                provinceList.put(i, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callback.invoke(HCMapUtil.responseJsCallSuccess("success", provinceList));
    }


    @JSMethod
    public void downloadOfflineMapWithProvinceName(final String args, boolean needWifi, final JSCallback callback) {
        // The current activity, not the application, is used for the permission prompt and, on a
        // first call, as the manager's context.
        final Context validGlobalContext = HcmobileApp.getActivity();
        HCMapRecord.getInstance().initOrSaveMapKey(null);

        if (aMapManager == null) {
            aMapManager = new OfflineMapManager(validGlobalContext, offlineMapDownloadListener);
        }
        // When needWifi is true the Wi-Fi check runs only after the permission step succeeds; an
        // error from either step ends in onError.
        Single<Boolean> askStorageSingle = Util.askPermission(validGlobalContext, permissions, "下载离线地图\n需要此权限");

        if (needWifi) {
            askStorageSingle = askStorageSingle.flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                @Override
                public SingleSource<Boolean> apply(Boolean aBoolean) throws Exception {
                    return Util.askAccessWifi(validGlobalContext);
                }
            });
        }

        askStorageSingle.subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            // args must parse as a JSON array of province names; unparsable input replies with an
            // error and queues nothing.
            @Override
            public void onSuccess(Boolean aBoolean) {
                JSONArray args_array;
                try {
                    args_array = new JSONArray(args);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.invoke(HCMapUtil.responseJsCallError("入参出错", null));
                    return;
                }

                // Both maps are keyed by city name: the first records each city's province, the
                // second starts every city at progress -1; both go to this request's observer.
                HashMap<String, String> downloadMapNameProvinceMap = new HashMap<>(16);
                HashMap<String, Integer> downloadMapNameProgressMap = new HashMap<>(16);

                for (int i = 0; i < args_array.length(); i++) {
                    try {
                        String provinceName = args_array.getString(i);
                        if (provinceName == null || provinceName.length() == 0) {
                            continue;
                        }
                        // Each province expands to all of its cities; a province that fails to
                        // resolve is logged and skipped while the remaining provinces still queue.
                        OfflineMapProvince offlineMapProvince = aMapManager.getItemByProvinceName(provinceName);
                        List<OfflineMapCity> offlineMapCities = offlineMapProvince.getCityList();

                        for (OfflineMapCity offlineMapCity : offlineMapCities) {
                            String cityName = offlineMapCity.getCity();
                            // If two requested provinces list the same city, the later province
                            // overwrites the earlier entry and the pending set still holds the
                            // name once.
                            downloadMapNameProvinceMap.put(cityName, provinceName);
                            downloadMapNameProgressMap.put(cityName, -1);
                            pendingCityNames.add(cityName);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Observable<String> observable = publishSubject;
                // The stream errors if 300 seconds pass with no city name arriving, counted from
                // subscription for the first name and from each name after that.
                observable = observable.timeout(300, TimeUnit.SECONDS);
                // Subscribes even when no city was queued; downloads themselves begin only on the
                // next qualifying connectivity broadcast.
                observable.subscribe(new DownLoadObserver(callback, downloadMapNameProvinceMap, downloadMapNameProgressMap, aMapManager));
            }

            // Replies with the error message and logs it; unlike the city-name and city-code
            // variants, no toast is shown.
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
                }
                e.printStackTrace();
            }
        });
    }

    @JSMethod
    public void downloadOfflineMapWithCityName(final String args, boolean needWifi, final JSCallback callback) {
        final Context validGlobalContext = HcmobileApp.getActivity();
        HCMapRecord.getInstance().initOrSaveMapKey(null);

        if (aMapManager == null) {
            aMapManager = new OfflineMapManager(validGlobalContext, offlineMapDownloadListener);
        }
        Single<Boolean> askStorageSingle = Util.askPermission(validGlobalContext, permissions, "下载离线地图\n需要此权限");

        if (needWifi) {
            askStorageSingle = askStorageSingle.flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                @Override
                public SingleSource<Boolean> apply(Boolean aBoolean) throws Exception {
                    return Util.askAccessWifi(validGlobalContext);
                }
            });
        }

        askStorageSingle.subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                JSONArray args_array;
                try {
                    args_array = new JSONArray(args);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.invoke(HCMapUtil.responseJsCallError("入参出错", null));
                    return;
                }

                HashMap<String, String> downloadMapNameProvinceMap = new HashMap<>(16);
                HashMap<String, Integer> downloadMapNameProgressMap = new HashMap<>(16);

                for (int i = 0; i < args_array.length(); i++) {
                    try {
                        String cityName = args_array.getString(i);
                        if (cityName == null || cityName.length() == 0) {
                            continue;
                        }
                        // An empty string records that no province is known for a city requested
                        // by name.
                        downloadMapNameProvinceMap.put(cityName, "");
                        downloadMapNameProgressMap.put(cityName, -1);
                        pendingCityNames.add(cityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Observable<String> observable = publishSubject;
                observable = observable.timeout(300, TimeUnit.SECONDS);
                observable.subscribe(new DownLoadObserver(callback, downloadMapNameProvinceMap, downloadMapNameProgressMap, aMapManager));

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
                }
                // The toast is posted through the app's handler instead of being shown directly
                // from this callback.
                HcmobileApp.getHandle().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(validGlobalContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }



    @JSMethod
    public void downloadOfflineMapWithCityCode(final String args, boolean needWifi, final JSCallback callback) {
        final Context validGlobalContext = HcmobileApp.getActivity();
        HCMapRecord.getInstance().initOrSaveMapKey(null);

        if (aMapManager == null) {
            aMapManager = new OfflineMapManager(validGlobalContext, offlineMapDownloadListener);
        }

        Single<Boolean> askStorageSingle = Util.askPermission(validGlobalContext, permissions, "下载离线地图\n需要此权限");

        if (needWifi) {
            askStorageSingle = askStorageSingle.flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                @Override
                public SingleSource<Boolean> apply(Boolean aBoolean) throws Exception {
                    return Util.askAccessWifi(validGlobalContext);
                }
            });
        }

        askStorageSingle.subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                JSONArray args_array;
                try {
                    args_array = new JSONArray(args);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.invoke(HCMapUtil.responseJsCallError("入参出错", null));
                    return;
                }

                HashMap<String, String> downloadMapNameProvinceMap = new HashMap<>(16);
                HashMap<String, Integer> downloadMapNameProgressMap = new HashMap<>(16);

                for (int i = 0; i < args_array.length(); i++) {
                    try {
                        String cityCode = args_array.getString(i);
                        if (cityCode == null || cityCode.length() == 0) {
                            continue;
                        }

                        OfflineMapCity offlineMapCity = aMapManager.getItemByCityCode(cityCode);
                        String cityName = offlineMapCity == null ? null : offlineMapCity.getCity();

                        // Codes with no matching city, or whose city has an empty name, are
                        // skipped without any error reply.
                        if (cityName == null || cityName.length() == 0) {
                            continue;
                        }
                        downloadMapNameProvinceMap.put(cityName, "");
                        downloadMapNameProgressMap.put(cityName, -1);
                        pendingCityNames.add(cityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Observable<String> observable = publishSubject;
                observable = observable.timeout(300, TimeUnit.SECONDS);
                observable.subscribe(new DownLoadObserver(callback, downloadMapNameProvinceMap, downloadMapNameProgressMap, aMapManager));
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
                }
                HcmobileApp.getHandle().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(validGlobalContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }


    @JSMethod
    public void openDownloadView(final JSCallback callback) {
        Context validGlobalContext = HcmobileApp.getActivity();
        Intent intent = new Intent(validGlobalContext, OfflineMapActivity.class);
        validGlobalContext.startActivity(intent);
        if (callback != null) {
            callback.invoke(HCMapUtil.responseJsCallSuccess("ok", null));
        }
    }

    @JSMethod
    public void clearDisk(final JSCallback callback) {
        Activity validGlobalContext = HcmobileApp.getActivity();
        if (aMapManager == null) {
            aMapManager = new OfflineMapManager(validGlobalContext, offlineMapDownloadListener);
        }

        ArrayList<OfflineMapCity> offlineMapCities = aMapManager.getDownloadOfflineMapCityList();
        if (offlineMapCities == null) {
            offlineMapCities = new ArrayList<>();
        } else {
            // The loop runs over a copy so that remove calls, which may change the manager's own
            // list, cannot disturb the iteration.
            offlineMapCities = new ArrayList<>(offlineMapCities);
        }

        for (OfflineMapCity offlineMapCity : offlineMapCities) {
            aMapManager.remove(offlineMapCity.getCity());
            Util.printObjectGetMethod(offlineMapCity);
        }

        if (callback != null) {
            callback.invoke(HCMapUtil.responseJsCallSuccess("ok", null));
        }
    }

}
