/*
 * At application start, this sets up image loading, the Weex engine, the map cache path, and the
 * map modules and components that Weex pages use. Fresco is initialized before Weex is configured
 * with FImageAdapter, and the appName and appGroup custom options are added before
 * WXSDKEngine.initialize. The map SDK cache directory is placed under external files storage, or
 * external cache when that is unavailable, and stays null if both are. All registrations share one
 * try block, so an exception skips the ones after it, while plugin loading and the log level are
 * set regardless.
 */
package com.lorsabex.hcmobile.plugins.map;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.amap.api.maps.MapsInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorsabex.hcmobile.appplugin.ApplicationObserver;
import com.lorsabex.hcmobile.plugins.map.component.WXMapCircleComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapCustomMarkerComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapInfoWindowComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapMarkerComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapMultiPointComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapMultiPolyLineComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapPolyLineComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapPolygonComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapSearchComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapViewComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapViewNaviComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapViewPickComponent;
import com.lorsabex.hcmobile.plugins.map.module.WXAMap;
import com.lorsabex.hcmobile.plugins.map.module.WXAMapNavi;
import com.lorsabex.hcmobile.plugins.map.module.WXAMapOffline;
import com.lorsabex.hcmobile.plugins.map.module.WXAMapStorage;
import com.lorsabex.hcmobile.plugins.map.module.WXModal;
import com.lorsabex.hcmobile.plugins.map.proxy.CordovaForWeexPluginManager;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.utils.LogLevel;

import java.io.File;

public class CHMapObserver extends ApplicationObserver {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getApplicationContext());
        WXSDKEngine.addCustomOptions("appName", "hc_mobile_plat");
        WXSDKEngine.addCustomOptions("appGroup", "hc_mobile");
        WXSDKEngine.initialize(getApplicationContext(),
                new InitConfig.Builder().setImgAdapter(new FImageAdapter()).build()
        );

        // getExternalFilesDir can return null when external storage is unavailable, so the
        // external cache directory is the fallback.
        File file = getApplicationContext().getExternalFilesDir(null);
        if (file == null) {
            file = getApplicationContext().getExternalCacheDir();
        }
        // A fixed subfolder name is appended to the chosen directory; with no directory at all,
        // the SDK cache path is left null.
        MapsInitializer.sdcardDir = file != null ? file.getAbsolutePath() + "/gaode_cache_map" : null;
        System.out.println("init path " + MapsInitializer.sdcardDir);

        try {
            // The names given here are how page scripts request modules; the hcm-amap tags below
            // are the element names used in templates.
            WXSDKEngine.registerModule("amap", WXAMap.class);
            WXSDKEngine.registerModule("amap-navi", WXAMapNavi.class);
            WXSDKEngine.registerModule("amap-offline", WXAMapOffline.class);
            WXSDKEngine.registerModule("amap-storage", WXAMapStorage.class);
            WXSDKEngine.registerModule("modal", WXModal.class);
            WXSDKEngine.registerModule("modal_weex_access_cordova", CordovaForWeexPluginManager.class);

            WXSDKEngine.registerComponent("hcm-amap", WXMapViewComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-navi", WXMapViewNaviComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-circle", WXMapCircleComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-info-window", WXMapInfoWindowComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-marker", WXMapMarkerComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-custom-marker", WXMapCustomMarkerComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-polygon", WXMapPolygonComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-polyline", WXMapPolyLineComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-multipolyline", WXMapMultiPolyLineComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-search", WXMapSearchComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-picker", WXMapViewPickComponent.class);
            WXSDKEngine.registerComponent("hcm-amap-multipoint", WXMapMultiPointComponent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the explicit registrations and outside the try block, so a registration
        // failure does not prevent it.
        WeexPluginContainer.loadAll(getApplicationContext());

        // Sets Weex logging to the ALL level on every launch.
        WXEnvironment.sLogLevel = LogLevel.ALL;
    }
}
