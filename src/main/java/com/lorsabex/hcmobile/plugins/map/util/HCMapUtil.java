/*
 * Static helpers for the map plugin. They convert AMap search points to map LatLngs and fit the
 * camera to them, convert coordinates between systems, build JSON result strings for JavaScript
 * callers, and download an APK and hand it to the system installer. The download runs on an IO
 * thread, remembers the last emitted DownInfo, and drives a dialog from
 * TopProgressDialog.getInstance on the main thread; success is decided only on completion.
 * Coordinate conversion reuses one lazily created converter, and the GCJ-02 to BD-09 transform and
 * the offset helpers are pure arithmetic on doubles.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.center.dialog.TopProgressDialog;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.net.NetState;
import com.lorsabex.hcmobile.net.Progress;
import com.lorsabex.hcmobile.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HCMapUtil {

    /**
     * Same value as Math.PI; used for degree-radian conversion and for the periodic terms of the
     * offset formulas.
     */
    private final  static double PI = 3.141592653589793;
    private final static double SEMI_MAJOR_AXIS = 6378245.0;               // 地球长半轴(m)
    private static final double ECCENTRICITY_SQUARED = 0.006693421622965943;       // 第一偏心率的平方
    /**
     * Created on first use in convertCoordinateGCJ and then reused; each call resets its source
     * type and point before converting.
     */
    private static CoordinateConverter converter;

    private static LatLng convertToLatLng(LatLonPoint latLonPoint) {
    	return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * Builds a new list in the same order, copying the latitude and longitude of each point; an
     * empty input gives an empty list, and a null input throws from the for-each.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapelist) {
        ArrayList<LatLng> lngList = new ArrayList<LatLng>();
        for (LatLonPoint point : shapelist) {
        	lngList.add(convertToLatLng(point));
        }
        return lngList;
    }

    /**
     * Moves the camera at once, without animation, so that all points fit with 5 pixels of
     * padding. A null map or point list does nothing, and any Throwable from building the bounds
     * or moving the camera is printed and swallowed, leaving the camera where it was.
     */
    public static void zoomToSpan(AMap aMap, List<LatLonPoint> points) {
        if (aMap != null && points != null) {
            try {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(points), 5));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Feeds every point into a LatLngBounds builder; zoomToSpan catches anything thrown here.
     */
    private static LatLngBounds getLatLngBounds(List<LatLonPoint> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
        	builder.include(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
        }
        return builder.build();
    }


    public static void downloadAndInstallApk(String downloadUrl, final Activity mActivity){
        TopProgressDialog.getInstance(mActivity).onLoading("下载文件中");
        String fileName = ".apk";
        // Final because the observer's onComplete needs it to build the install URI.
        final File file = FileUtil.getRandomFilePath(mActivity, fileName, null, false);
        Observable<DownInfo> observable = HttpManager.fileDownLoad(Collections.singletonMap(downloadUrl, file));
        // The download runs on an IO thread, while every observer callback, and so every dialog
        // and toast call below, runs on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DownInfo>() {
            // Keeps the last DownInfo emitted; onComplete judges success only from its final
            // status.
            private DownInfo mDownLoadInfo;
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DownInfo downInfo) {
                mDownLoadInfo = downInfo;
                // Progress is subscribed once, when the START state arrives; this inner
                // subscription has no observeOn, so its events arrive on whatever thread that
                // stream emits on.
                if(downInfo.status == NetState.START){ // 注册进度条事件
                    downInfo.progress.subscribe(new Observer<Progress>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Progress progress) {
                            TopProgressDialog.getInstance(mActivity).onProgress(progress.progressTootle);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // A stream error ends with a failure dialog and a toast pointing the user to the
                // app market instead of installing.
                TopProgressDialog.getInstance(mActivity).onLoadFailure("失败", true);
                Toast.makeText(mActivity, "请到应用市场自行搜索安装高德地图app", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Completion with no DownInfo at all, or with a last status still ERROR or START,
                // counts as failure; any other final status is treated as a finished download.
                if(mDownLoadInfo == null || mDownLoadInfo.status == NetState.ERROR || mDownLoadInfo.status == NetState.START) {
                    TopProgressDialog.getInstance(mActivity).onLoadFailure("失败", true);
                } else {
                    try {
                        TopProgressDialog.getInstance(mActivity).onLoadSuccess("成功", true);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file is exposed through a FileProvider whose authority is the
                        // package name plus ".provider"; it must match a provider the app
                        // declares, or getUriForFile throws and the exception is only printed.
                        Uri apkUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // setFlags replaces any earlier flags with NEW_TASK, then
                        // READ_URI_PERMISSION lets the installer read the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shown after both the success and the failure branch.
                Toast.makeText(mActivity, "如无法安装 请到应用市场自行搜索安装高德地图app", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns a JSON string with code 0 and success true, adding data and message only when they
     * are non-null; if building fails, the exception is printed and "{}" is returned.
     */
    public static String responseJsCallSuccess(String message, Object data) {
        try {
            JSONObject invokeResult = new JSONObject();
            invokeResult.put("code", 0);
            invokeResult.put("success", true);
            if(data != null) {
                invokeResult.put("data", data);
            }
            if(message != null) {
                invokeResult.put("message", message);
            }
            return invokeResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  new JSONObject().toString();
    }

    /**
     * Mirrors responseJsCallSuccess with code 1 and success false, using the same null handling
     * and "{}" fallback.
     */
    public static String responseJsCallError(String message, Object data) {
        try {
            JSONObject invokeResult = new JSONObject();
            invokeResult.put("code", 1);
            invokeResult.put("success", false);
            if(data != null) {
                invokeResult.put("data", data);
            }
            if(message != null) {
                invokeResult.put("message", message);
            }
            return invokeResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  new JSONObject().toString();
    }

    /**
     * Converts a point into the AMap coordinate system through the shared converter. Each type
     * from 0 to 6 selects one CoordinateConverter.CoordType as listed below, and any other type
     * returns the input unchanged; for example, type 6 converts from GPS, and type 9 returns
     * latLng itself.
     */
    public static LatLng convertCoordinateGCJ(LatLng latLng, int type) {
        if (converter == null) {
            converter = new CoordinateConverter(HcmobileApp.getApplication().getApplicationContext());
        }
        switch(type) {
            case 0:
                converter.from(CoordinateConverter.CoordType.BAIDU);
                converter.coord(latLng);
                return converter.convert();
            case 1:
                converter.from(CoordinateConverter.CoordType.MAPBAR);
                converter.coord(latLng);
                return converter.convert();
            case 2:
                converter.from(CoordinateConverter.CoordType.MAPABC);
                converter.coord(latLng);
                return converter.convert();
            case 3:
                converter.from(CoordinateConverter.CoordType.SOSOMAP);
                converter.coord(latLng);
                return converter.convert();
            case 4:
                converter.from(CoordinateConverter.CoordType.ALIYUN);
                converter.coord(latLng);
                return converter.convert();
            case 5:
                converter.from(CoordinateConverter.CoordType.GOOGLE);
                converter.coord(latLng);
                return converter.convert();
            case 6:
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(latLng);
                return converter.convert();
            default:
                return latLng;
        }
    }

    /** 将 GCJ-02 坐标转换成 BD-09 坐标
     */
    public static LatLng gcj02_To_Bd09(LatLng gg){
        // Works in polar form: z is the radius and theta the angle of (lng, lat), each nudged by a
        // small periodic term, then converted back and shifted by 0.0065 in longitude and 0.006 in
        // latitude.
        double x = gg.longitude, y = gg.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI * 3000.0 / 180.0);
        double gg_lng = z * Math.cos(theta) + 0.0065;
        double gg_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(gg_lat,gg_lng);
    }

    /**
     * 利用近似公式计算偏差
     */
    private static LatLonPoint calDev(double wgLat, double wgLon) {
        // Outside the box that isOutOfChina checks no offset applies, so (0, 0) is returned.
        if (isOutOfChina(wgLat, wgLon)) {
            return new LatLonPoint(0, 0);
        }
        // Both helpers take offsets from longitude 105 and latitude 35; a point at latitude 36 and
        // longitude 106 is evaluated at x = 1, y = 1.
        double dLat = calLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = calLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic = 1 - e² sin²(lat). The latitude offset is divided by the meridian radius a(1 -
        // e²)/magic^1.5 and the longitude offset by a cos(lat)/sqrt(magic), each times 180/π,
        // turning metre offsets into degrees.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
        // Holds the offsets (dLat, dLon) in degrees, not a position.
        return new LatLonPoint(dLat, dLon);
    }

    /**
     * 判断是否在国内,不在国内则不做偏移
     */
    private static boolean isOutOfChina(double lat, double lon) {
        // Inside means longitude in [72.004, 137.8347] and latitude in [0.8293, 55.8271], bounds
        // included; for example, latitude 60 returns true.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * 偏差算法辅助方法
     */
    private static double calLat(double x, double y) {
        // x and y are the longitude and latitude offsets from calDev; the result is a polynomial
        // base plus three groups of sine terms, each group scaled by 2/3.
        double ret = -100 + 2 * x  + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20 * Math.sin(6 * x * PI) + 20 * Math.sin(2 * x * PI)) * 2 / 3;
        ret += (20 * Math.sin(y * PI) + 40 * Math.sin(y / 3.0 * PI)) * 2 / 3;
        ret += (160 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2 / 3;
        return ret;
    }

    /**
     * 偏差算法辅助方法
     */
    private static double calLon(double x, double y) {
        // Same structure as calLat with different coefficients; here the last two sine groups
        // depend only on x.
        double ret = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20 * Math.sin(6 * x * PI) + 20 * Math.sin(2 * x * PI)) * 2 / 3;
        ret += (20 * Math.sin(x * PI) + 40 * Math.sin(x / 3.0 * PI)) * 2 / 3;
        ret += (150 * Math.sin(x / 12.0 * PI) + 300 * Math.sin(x / 30.0 * PI)) * 2 / 3;
        return ret;
    }
}
