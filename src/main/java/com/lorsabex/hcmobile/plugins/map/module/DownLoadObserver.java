/*
 * Starts offline-map downloads for a set of cities and reports each city's progress to a
 * JavaScript callback. onSubscribe stores the subscription and starts one download per city. Each
 * city name that arrives in onNext is looked up in the manager and turned into a result code and
 * message. That code is recorded in a status map shared with the caller. While any recorded status
 * is still pending, the callback is kept alive; once none is, a last result is sent, the callback
 * is dropped and the subscription is disposed.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * 下载的观察者 需要知道下载状态的真情况 从而更新mCityAndStatusMap表
 */

class DownLoadObserver implements Observer<String> {

    /**
     * Set to null once a final answer has been sent, so later events send nothing more.
     */
    private JSCallback mCallBack;
    /**
     * Stored in onSubscribe and disposed by onNext, so onSubscribe must run before any other
     * event.
     */
    private Disposable disposable;
    /**
     * key:城市名称 value:省份名称
     */
    private HashMap<String, String> mCityAndProvinceMap;
    /**
     * 城市下载状态
     */
    private HashMap<String, Integer> mCityAndStatusMap;
    private OfflineMapManager aMapManager;

    DownLoadObserver(JSCallback mCallBack, HashMap<String, String> mCityAndProvinceMap, HashMap<String, Integer> mCityAndStatusMap, OfflineMapManager aMapManager) {
        this.mCallBack = mCallBack;
        this.mCityAndProvinceMap = mCityAndProvinceMap;
        this.mCityAndStatusMap = mCityAndStatusMap;
        this.aMapManager = aMapManager;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
        // With no cities there is nothing to download, so an error is reported and the stream is
        // cut off at once.
        if (mCityAndProvinceMap.size() == 0) {
            if (null != mCallBack) {
                mCallBack.invoke(HCMapUtil.responseJsCallError("无法转换省份到对应的城市列表 请检查输入的省份", null));
                mCallBack = null;
            }
            disposable.dispose();
        } else {
            Set<String> cityList = mCityAndProvinceMap.keySet();
            for (String key : cityList) {
                try {
                    // A failure for one city is printed and the loop goes on with the remaining
                    // cities.
                    aMapManager.downloadByCityName(key);//开始下载
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onNext(String cityName) {
        // A null callback means the final answer was already given, so any further event only
        // disposes the subscription.
        if (null == mCallBack) {
            disposable.dispose();
            return;
        }
        // Events for cities outside this request are ignored and leave the status map unchanged.
        if (!mCityAndProvinceMap.containsKey(cityName)) {
            return;
        }
        //获取该城市下载信息
        OfflineMapCity city = aMapManager.getItemByCityName(cityName);
        String cityCode = city == null ? "未知城市" : city.getCode();
        int obtainpercent = city == null ? -1 : city.getcompleteCode();
        int status = city == null ? -1 : city.getState();
        String obtainstate = "等待下载";
        // 107 stays for every state the switch does not override: -1, 5, 101, 102, 103 and unknown
        // states. A city the manager cannot find also gets status -1 and so 107.
        int resultStatus = 107;

        switch (status) {
            case -1:
                obtainstate = "解压失败";
                break;
            case 0:
                obtainstate = "正在下载中";
                resultStatus = 102;
                break;
            case 1:
                obtainstate = "正在解压";
                obtainpercent = 100;
                resultStatus = 105;
                break;
            // States 2 and 6 keep the initial message but report 100, which the finish check
            // treats as still pending.
            case 2:
                resultStatus = 100;
                break;
            case 3:
                obtainstate = "暂停下载";
                resultStatus = 104;
                break;
            case 4:
                obtainstate = "下载成功";
                resultStatus = 103;
                obtainpercent = 100;
                break;
            case 5:
                obtainstate = "停止下载";
                break;
            case 6:
                resultStatus = 100;
                break;
            case 7:
                obtainstate = "有更新";
                resultStatus = 106;
                break;

            case 101:
                obtainstate = "网络异常";

                break;
            case 102:
                obtainstate = "AMap认证等异常，请检查key";

                break;
            case 103:
                obtainstate = "文件写入错误";
                break;
            case 1002:

                obtainstate = "下载失败，已下载该城市地图";
                resultStatus = 106;
                break;
            default:
                obtainstate = "未知错误 可能城市不存在";

                break;
        }
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("status", resultStatus);
            result.put("message", obtainstate);
            result.put("cityName", cityName);
            result.put("cityCode", cityCode);
            result.put("provinceName", mCityAndProvinceMap.get(cityName));
            result.put("progress", obtainpercent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //更新表
        mCityAndStatusMap.put(cityName, resultStatus);

        // The set is finished when no city in the shared map is at -1, 100, 102 or 104; this
        // method never writes -1. For example, with A at 102 and B just reaching 103, A keeps the
        // callback alive; once A reaches 103 or 107, the check passes.
        boolean finish = true;
        for (int cityStatus : mCityAndStatusMap.values()) {
            if (cityStatus == -1 || cityStatus == 100 || cityStatus == 102 || cityStatus == 104) {
                finish = false;
                break;
            }
        }


        if (finish) {
            System.out.println(":::::::::::::::::::::::::::::  finish con  " + result);
            // The final result describes only the city whose event completed the set.
            mCallBack.invoke(HCMapUtil.responseJsCallSuccess(obtainstate, result));
            mCallBack = null;
            //下载结束 断开连接
            disposable.dispose();

        } else {
            System.out.println(":::::::::::::::::::::::::::::  finish ove  " + result);
            mCallBack.invokeAndKeepAlive(HCMapUtil.responseJsCallSuccess(obtainstate, result));
        }

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (null != mCallBack) {
            System.out.println(":::::::::::::::::::::::::::::  finish ver  " + 55);
            // Errors, such as no download event within the timeout, are reported as an error, and
            // only if no final result was sent.
            mCallBack.invoke(HCMapUtil.responseJsCallError("发生了点意外", null));
            mCallBack = null;
        }

    }

    /**
     * Completion sends nothing; the callback hears the end only from onNext or onError.
     */
    @Override
    public void onComplete() {

    }
}
