/*
 * Opens an installed map app from a JavaScript bridge call, either to navigate to one point or to
 * plan a route between two points. Each enum constant stands for one map app, holds its title,
 * download link and package id, and turns a JSON argument string into that app's own URI, which it
 * starts through an Intent. The arguments, the bridge callback and the requested action sit in
 * static fields shared by all constants. configParmaForNavigation or configParmaForRouter must
 * fill them before performClick runs on the chosen constant. performClick checks the arguments and
 * the install state, then dispatches; each result goes to the callback, and the field is then
 * cleared so later calls cannot answer the same request.
 */
package com.lorsabex.hcmobile.plugins.map.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.bridge.JSCallback;

/**
 * Each constant overrides both abstract handlers, and the constructor arguments fill its three
 * public final fields; one set of static request fields serves all constants.
 */
public enum RoutePlanConfig {
    AMap("高德地图", "http://mapdownload.autonavi.com/apps/apps/dicPackage/8.60.1.2013/C3060/Amap_V8.60.1.2013_android_C3060_(Build1807201613).apk", "com.autonavi.minimap") {
        @Override
        public void onClickToNavigation(Context context) {
            try {
                // Values are read into boxed types and compared with null below, so every key may
                // be missing from the arguments without failing the read.
                Double lat= JsonUtil.getJsonDouble(configParmaArgs,"lat");
                Double lon=JsonUtil.getJsonDouble(configParmaArgs,"lon");
                Integer style=JsonUtil.getJsonInt(configParmaArgs,"style");
                Boolean dev=JsonUtil.getJsonBoolean(configParmaArgs,"dev");
                // A missing style becomes 0, so the URI always carries a numeric style value.
                if(style==null){
                    style=0;
                }
                // The point is converted only when dev is true and both coordinates are present;
                // if either is missing, the raw values, possibly null, go into the URI unchanged.
                if(dev!=null && dev&& lat!=null&& lon!=null){
                    LatLng latLng= HCMapUtil.convertCoordinateGCJ( new LatLng(lat,lon),6);
                    lat=latLng.latitude;
                    lon=latLng.longitude;
                }
                StringBuilder sb=new StringBuilder("androidamap://navi?");
                sb.append("lat=").append(lat).append("&");
                sb.append("lon=").append(lon).append("&");
                sb.append("style=").append(style).append("&");
                // dev is always sent as 0. When the caller set dev, the coordinates have already
                // gone through convertCoordinateGCJ above, so the converted values are what the
                // app receives.
                sb.append("dev=").append(0).append("&");
                sb.append("sourceApplication=").append("hcApp").append("&");
                // Drops the "&" left by the last append; at least one parameter is always
                // appended, so the builder never shrinks into the scheme prefix.
                sb.setLength(sb.length()-1);
                Log.d("RoutePlanConfig",sb.toString());
                Intent intent = new Intent();
                intent.setData(Uri.parse(sb.toString()));
                // Any exception from building or launching, such as no activity handling the URI,
                // leads to the catch block, which reports a failure instead of success.
                context.startActivity(intent);
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallSuccess("导航成功",null));
                }
                // Clearing the callback after the answer keeps a later clean() from sending a
                // cancellation for a request that has already been reported.
                configParmaCallback=null;
            } catch (Exception e) {
                e.printStackTrace();
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallError("导航失败",null));
                }
                configParmaCallback=null;
            }
        }

        // Builds a route-plan URI in which the start point and names are optional, but the
        // destination coordinates are always written.
        @Override
        public void onClickToPlanningPath(Context context) {
            try {
                // Start and destination each need both coordinates to be converted, and each is
                // checked on its own.
                Double slat= JsonUtil.getJsonDouble(configParmaArgs,"slat");
                Double slon=JsonUtil.getJsonDouble(configParmaArgs,"slon");
                String sname=JsonUtil.getJsonString(configParmaArgs,"sname");
                Double dlat= JsonUtil.getJsonDouble(configParmaArgs,"dlat");
                Double dlon=JsonUtil.getJsonDouble(configParmaArgs,"dlon");
                String dname=JsonUtil.getJsonString(configParmaArgs,"dname");
                Integer type=JsonUtil.getJsonInt(configParmaArgs,"t");
                Boolean dev=JsonUtil.getJsonBoolean(configParmaArgs,"dev");
                // Start and destination are converted alike, since the app gets dev=0 for both.
                if(dev!=null && dev&& slat!=null&& slon!=null){
                    LatLng latLng= HCMapUtil.convertCoordinateGCJ( new LatLng(slat,slon),6);
                    slat=latLng.latitude;
                    slon=latLng.longitude;
                }
                if(dev!=null && dev&& dlat!=null&& dlon!=null){
                    LatLng latLng= HCMapUtil.convertCoordinateGCJ( new LatLng(dlat,dlon),6);
                    dlat=latLng.latitude;
                    dlon=latLng.longitude;
                }
                StringBuilder sb=new StringBuilder("amapuri://route/plan/?");
                // Start coordinates are added one by one, so a request with only slat still gets
                // that single value in the URI.
                if(slat!=null) {
                    sb.append("slat=").append(slat).append("&");
                }
                if(slon!=null) {
                    sb.append("slon=").append(slon).append("&");
                }
                // dlat and dlon are appended with no check; a missing value becomes the text
                // "null" in the URI.
                sb.append("dlat=").append(dlat).append("&");
                sb.append("dlon=").append(dlon).append("&");
                sb.append("dev=").append(0).append("&");
                // A missing route type falls back to 0, the same default the BaiDu and TenCent
                // handlers use.
                if(type!=null) {
                    sb.append("t=").append(type).append("&");
                }else {
                    sb.append("t=").append(0).append("&");
                }
                sb.append("sourceApplication=").append("hcApp").append("&");
                sb.append("m=").append("0").append("&");
                // Names are only added when they are non-empty, so an empty string and a missing
                // key give the same URI.
                if(!TextUtils.isEmpty(sname)) {
                    sb.append("sname=").append(sname).append("&");
                }
                if(!TextUtils.isEmpty(dname)) {
                    sb.append("dname=").append(dname).append("&");
                }
                // Removes the trailing "&" from the last parameter; dlat, dlon, dev, t,
                // sourceApplication and m are always present, so there is always one to remove.
                sb.setLength(sb.length()-1);
                Log.d("RoutePlanConfig",sb.toString());
                Intent intent = new Intent();
                intent.setData(Uri.parse(sb.toString()));
                context.startActivity(intent);
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallSuccess("线路规划成功",null));
                }
                configParmaCallback=null;
            } catch (Exception e) {
                e.printStackTrace();
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallError("线路规划失败",null));
                }
                configParmaCallback=null;
            }
        }
    },
    /**
     * BaiDu handlers convert every coordinate with gcj02_To_Bd09 before sending it, and add
     * convertCoordinateGCJ first when dev is true.
     */
    BaiDu("百度地图","http://map-mobile-lbsapp.cdn.bcebos.com/map/BaiduMaps_Android_10-9-1_1009176a.apk","com.baidu.BaiduMap") {
        @Override
        public void onClickToNavigation(Context context) {
            try {
                Double lat= JsonUtil.getJsonDouble(configParmaArgs,"lat");
                Double lon=JsonUtil.getJsonDouble(configParmaArgs,"lon");
                Boolean dev=JsonUtil.getJsonBoolean(configParmaArgs,"dev");
                // The conversions run only when both coordinates are present; otherwise the raw
                // values go into the location parameter as they are.
                if(lat!=null&& lon!=null){
                    if(dev!=null && dev) {
                        LatLng latLng = HCMapUtil.convertCoordinateGCJ(new LatLng(lat, lon), 6);
                        lat = latLng.latitude;
                        lon = latLng.longitude;
                    }
                    // The conversion by gcj02_To_Bd09 runs whether or not dev is set, so the value
                    // sent to this app never skips it when lat and lon exist.
                    LatLng latLng= HCMapUtil.gcj02_To_Bd09(new LatLng(lat,lon));
                    lat=latLng.latitude;
                    lon=latLng.longitude;
                }

                StringBuilder sb=new StringBuilder("baidumap://map/navi?");
                sb.append("location=").append(lat).append(",").append(lon).append("&");
                sb.append("src=").append("com.lorsabex.mobile").append("&");
                sb.setLength(sb.length()-1);
                Log.d("RoutePlanConfig",sb.toString());
                Intent intent = new Intent();
                intent.setData(Uri.parse(sb.toString()));

                context.startActivity(intent);
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallSuccess("导航成功",null));
                }
                configParmaCallback=null;
            } catch (Exception e) {
                e.printStackTrace();
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallError("导航失败",null));
                }
                configParmaCallback=null;
            }
        }

        @Override
        public void onClickToPlanningPath(Context context) {
            try {
                Double slat= JsonUtil.getJsonDouble(configParmaArgs,"slat");
                Double slon=JsonUtil.getJsonDouble(configParmaArgs,"slon");
                String sname=JsonUtil.getJsonString(configParmaArgs,"sname");
                Double dlat= JsonUtil.getJsonDouble(configParmaArgs,"dlat");
                Double dlon=JsonUtil.getJsonDouble(configParmaArgs,"dlon");
                String dname=JsonUtil.getJsonString(configParmaArgs,"dname");
                Boolean dev=JsonUtil.getJsonBoolean(configParmaArgs,"dev");
                Integer type=JsonUtil.getJsonInt(configParmaArgs,"t");
                // The default 0 is applied before the mode mapping below, so a missing t gives
                // mode=driving.
                if(type==null){
                    type=0;
                }
                // The origin and the destination are both converted to BD09, as for navigation.
                if(slat!=null&& slon!=null){
                    if(dev!=null && dev) {
                        LatLng latLng = HCMapUtil.convertCoordinateGCJ(new LatLng(slat, slon), 6);
                        slat = latLng.latitude;
                        slon = latLng.longitude;
                    }
                    LatLng latLng= HCMapUtil.gcj02_To_Bd09(new LatLng(slat,slon));
                    slat=latLng.latitude;
                    slon=latLng.longitude;
                }
                if(dlat!=null&& dlon!=null){
                    if(dev!=null && dev) {
                        LatLng latLng = HCMapUtil.convertCoordinateGCJ(new LatLng(dlat, dlon), 6);
                        dlat = latLng.latitude;
                        dlon = latLng.longitude;
                    }
                    LatLng latLng= HCMapUtil.gcj02_To_Bd09(new LatLng(dlat,dlon));
                    dlat=latLng.latitude;
                    dlon=latLng.longitude;
                }

                StringBuilder sb=new StringBuilder("baidumap://map/direction?");
                // Exactly one of these three origin branches matches when a name or both
                // coordinates exist. With name "A" and 39.9,116.4 the parameter is
                // origin=name:A|latlng:39.9,116.4; with only the name it is origin=A; with only
                // coordinates it is origin=name:|latlng:39.9,116.4; with neither, no origin is
                // sent.
                if(!TextUtils.isEmpty(sname)&&slat!=null&&slon!=null) {
                    sb.append("origin=").append("name:").append(sname).append("|")
                            .append("latlng:").append(slat).append(",").append(slon).append("&");
                }
                // A name alone is sent as a plain origin value with no name or latlng prefix.
                if(!TextUtils.isEmpty(sname)&&(slat==null||slon==null)) {
                    sb.append("origin=").append(sname).append("&");
                }
                if(TextUtils.isEmpty(sname)&&slat!=null&&slon!=null) {
                    sb.append("origin=").append("name:").append("|")
                            .append("latlng:").append(slat).append(",").append(slon).append("&");
                }
                // The destination uses the same three cases as the origin; with no name and a
                // missing coordinate, no destination parameter is written at all.
                if(!TextUtils.isEmpty(dname)&&dlat!=null&&dlon!=null) {
                    sb.append("destination=").append("name:").append(dname).append("|")
                            .append("latlng:").append(dlat).append(",").append(dlon).append("&");
                }
                if(!TextUtils.isEmpty(dname)&&(dlat==null||dlon==null)) {
                    sb.append("destination=").append(dname).append("&");
                }
                if(TextUtils.isEmpty(dname)&&dlat!=null&&dlon!=null) {
                    sb.append("destination=").append("name:").append("|")
                            .append("latlng:").append(dlat).append(",").append(dlon).append("&");
                }
                // t values 0 to 3 map to driving, transit, walking and riding; any other value
                // sends no mode parameter.
                if(type==0) {
                    sb.append("mode=").append("driving").append("&");
                }else if(type==1) {
                    sb.append("mode=").append("transit").append("&");
                }else if(type==2) {
                    sb.append("mode=").append("walking").append("&");
                }else if(type==3) {
                    sb.append("mode=").append("riding").append("&");
                }
                // src is always the last parameter, so the trimmed "&" is always its own.
                sb.append("src=").append("com.lorsabex.mobile").append("&");
                sb.setLength(sb.length()-1);
                Log.d("RoutePlanConfig",sb.toString());
                Intent intent = new Intent();
                intent.setData(Uri.parse(sb.toString()));
                context.startActivity(intent);

                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallSuccess("线路规划成功",null));
                }
                configParmaCallback=null;
            } catch (Exception e) {
                e.printStackTrace();
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallError("线路规划失败",null));
                }
                configParmaCallback=null;
            }
        }
    },
    /**
     * TenCent handlers send coordinates with convertCoordinateGCJ applied only when dev is true,
     * never through the BaiDu conversion.
     */
    TenCent("腾讯地图", "https://map.myapp.com/myapp/map/tencentmap_7.9.9.526_android_00002.apk", "com.tencent.map") {
        @Override
        public void onClickToNavigation(Context context) {
            try {
                Double lat= JsonUtil.getJsonDouble(configParmaArgs,"lat");
                Double lon=JsonUtil.getJsonDouble(configParmaArgs,"lon");
                // The style is read but never used. Navigation always drives from the current
                // location to lat,lon; Tencent takes GCJ, so with dev set the point is converted
                // first.
                JsonUtil.getJsonInt(configParmaArgs,"sytle");
                Boolean dev=JsonUtil.getJsonBoolean(configParmaArgs,"dev");
                // Conversion again needs dev true and both coordinates; otherwise lat and lon pass
                // through as read.
                if(dev!=null && dev&& lat!=null&& lon!=null){
                    LatLng latLng= HCMapUtil.convertCoordinateGCJ( new LatLng(lat,lon),6);
                    lat=latLng.latitude;
                    lon=latLng.longitude;
                }

                // The route type is fixed to drive and the start to the current location, so this
                // navigation request cannot take a start point or another mode.
                StringBuilder sb=new StringBuilder("qqmap://map/routeplan?type=").append("drive").append("&");
                sb.append("fromcoord=").append("CurrentLocation").append("&");
                // A null lat or lon becomes the text "null".
                sb.append("tocoord=").append(lat).append(",").append(lon).append("&");
                // The referer value is written as given in every TenCent URI, for navigation and
                // for route planning.
                sb.append("referer=").append("YOUR_TENCENT_MAP_KEY").append("&");
                sb.setLength(sb.length()-1);
                Log.d("RoutePlanConfig",sb.toString());
                Intent intent = new Intent();
                intent.setData(Uri.parse(sb.toString()));
                context.startActivity(intent);
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallSuccess("导航成功",null));
                }
                configParmaCallback=null;
            } catch (Exception e) {
                e.printStackTrace();
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallError("导航失败",null));
                }
                configParmaCallback=null;
            }
        }

        // Route planning here accepts a start point, names and a t value, unlike the navigation
        // handler above.
        @Override
        public void onClickToPlanningPath(Context context) {
            try {
                Double slat= JsonUtil.getJsonDouble(configParmaArgs,"slat");
                Double slon=JsonUtil.getJsonDouble(configParmaArgs,"slon");
                String sname=JsonUtil.getJsonString(configParmaArgs,"sname");
                Double dlat= JsonUtil.getJsonDouble(configParmaArgs,"dlat");
                Double dlon=JsonUtil.getJsonDouble(configParmaArgs,"dlon");
                String dname=JsonUtil.getJsonString(configParmaArgs,"dname");
                Integer type=JsonUtil.getJsonInt(configParmaArgs,"t");
                Boolean dev=JsonUtil.getJsonBoolean(configParmaArgs,"dev");
                // With dev set, start and destination are converted to GCJ, which Tencent takes.
                if(dev!=null && dev&& slat!=null&& slon!=null){
                    LatLng latLng= HCMapUtil.convertCoordinateGCJ( new LatLng(slat,slon),6);
                    slat=latLng.latitude;
                    slon=latLng.longitude;
                }
                if(dev!=null && dev&& dlat!=null&& dlon!=null){
                    LatLng latLng= HCMapUtil.convertCoordinateGCJ( new LatLng(dlat,dlon),6);
                    dlat=latLng.latitude;
                    dlon=latLng.longitude;
                }
                // typeName starts as drive, so a missing t or any value outside 0 to 3 still gives
                // type=drive; t 1 gives bus, 2 walk, 3 bike.
                String typeName="drive";
                if(type!=null&&type==0) {
                    typeName= "drive";
                }else if(type!=null&&type==1) {
                    typeName= "bus";
                }else if(type!=null&&type==2) {
                    typeName= "walk";
                }else if(type!=null&&type==3) {
                    typeName= "bike";
                }
                StringBuilder sb=new StringBuilder("qqmap://map/routeplan?");
                sb.append("type=").append(typeName).append("&");
                // Without both start coordinates the app is asked to start from the current
                // location; a single start value is dropped rather than half-sent.
                if(slat!=null&&slon!=null) {
                    sb.append("fromcoord=").append(slat).append(",").append(slon).append("&");
                }else {
                    sb.append("fromcoord=").append("CurrentLocation").append("&");
                }
                // A start name is sent as from= even when fromcoord falls back to the current
                // location.
                if(!TextUtils.isEmpty(sname)) {
                    sb.append("from=").append(sname).append("&");
                }
                // There is no null check here.
                sb.append("tocoord=").append(dlat).append(",").append(dlon).append("&");
                if(!TextUtils.isEmpty(dname)) {
                    sb.append("to=").append(dname).append("&");
                }
                sb.append("referer=").append("YOUR_TENCENT_MAP_KEY").append("&");
                sb.setLength(sb.length()-1);
                Log.d("RoutePlanConfig",sb.toString());
                Intent intent = new Intent();
                intent.setData(Uri.parse(sb.toString()));
                context.startActivity(intent);
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallSuccess("线路规划成功",null));
                }
                configParmaCallback=null;
            } catch (Exception e) {
                e.printStackTrace();
                if(configParmaCallback!=null){
                    configParmaCallback.invoke(HCMapUtil.responseJsCallError("线路规划失败",null));
                }
                configParmaCallback=null;
            }
        }
    };
    /**
     * Shown to the user in the not-installed error message built by performClick.
     */
    public final String titleName;
    public final String downLoadLink;
    /**
     * Application package name that performClick passes to Util.isPackageValid before launching.
     */
    public final String packageId;
    /**
     * Chooses which handler performClick runs; only configParmaForNavigation (0) and
     * configParmaForRouter (1) set it.
     */
    private static int actionType=0;//0导航 1路线规划
    /**
     * Pending bridge callback for the current request; every path that answers it sets it to null
     * afterwards.
     */
    private static JSCallback configParmaCallback;
    /**
     * Raw JSON argument string read by every handler; it is never cleared here, so it stays until
     * the next configure call replaces it.
     */
    private static String configParmaArgs;
    RoutePlanConfig(String titleName, String downLoadLink, String packageId) {
        this.titleName = titleName;
        this.downLoadLink = downLoadLink;
        this.packageId = packageId;
    }
    /**
     * Entry point for the chosen map app, called after one of the configure methods; it answers
     * the callback itself when it cannot go on.
     */
    public void performClick(Context context){
        // With no arguments stored, the request ends with a missing-parameter error and no app is
        // checked or launched.
        if(configParmaArgs==null){
            if(configParmaCallback!=null){
                configParmaCallback.invoke(HCMapUtil.responseJsCallError("缺少参数",null));
                configParmaCallback=null;
            }
            return;
        }
        // Checks that this constant's app is present before building a URI, so a missing app gets
        // a clear error rather than a failed startActivity.
        boolean isInstall = Util.isPackageValid(packageId);
        if (!isInstall) {
            if(configParmaCallback!=null){
                configParmaCallback.invoke(HCMapUtil.responseJsCallError("用户未安装 " + titleName + " App",null));
            }
            configParmaCallback=null;
            return;
        }
        // Dispatches on the shared action set by the last configure call, whichever constant
        // performClick is called on.
        switch (actionType){
            case 0://0导航 1路线规划
                onClickToNavigation(context);
                break;
            case 1://0导航 1路线规划
                onClickToPlanningPath(context);
                break;
        }

    }
    /**
     * 导航
     */
    protected abstract void onClickToNavigation(Context context);
    /**
     * 路径规划
     */
    protected abstract void onClickToPlanningPath(Context context);

    /**
     * Stores navigation arguments and callback for the next performClick. Calling it again before
     * then overwrites the earlier callback, which is then never answered.
     */
    static void configParmaForNavigation(String configParmaArgs,JSCallback configParmaCallback){
        actionType=0;
        RoutePlanConfig.configParmaArgs=configParmaArgs;
        RoutePlanConfig.configParmaCallback=configParmaCallback;
    }
    /**
     * Same as configParmaForNavigation but selects route planning, with keys slat, slon, sname,
     * dlat, dlon, dname, t and dev.
     */
    static void configParmaForRouter(String configParmaArgs,JSCallback configParmaCallback){
        actionType=1;
        RoutePlanConfig.configParmaArgs=configParmaArgs;
        RoutePlanConfig.configParmaCallback=configParmaCallback;
    }
    /**
     * Answers a still-pending request with a cancellation error; after a handler has run the
     * callback is already null, so nothing is sent twice.
     */
    static void clean(){
        if(configParmaCallback!=null){
            configParmaCallback.invoke(HCMapUtil.responseJsCallError("用户取消了操作",null));
            configParmaCallback=null;
        }
    }
}
