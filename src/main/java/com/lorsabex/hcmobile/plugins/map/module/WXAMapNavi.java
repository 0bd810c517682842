/*
 * Relays events from native map screens to the JS page. The page registers one callback for each
 * event kind, and onEvent forwards EventBus MapEvent posts to them by type: 0 for path, 1 for
 * location, 2 for exit, 3 for back. The module registers with the default EventBus when
 * constructed and unregisters in onActivityDestroy. invokeAndKeepAlive lets one callback receive
 * many events.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import android.app.Activity;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.mode.MapEvent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class WXAMapNavi extends CHModule {

    /**
     * Each field holds the latest callback registered for its event. A new registration replaces
     * the old one, and events that arrive before registration are dropped.
     */
    private JSCallback backClickCallback;
    private JSCallback exitClickCallback;
    private JSCallback locationCallback;
    private JSCallback naviPathCallback;

    public WXAMapNavi() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MapEvent mapEvent) {

        // Types other than 0 to 3 are ignored.
        switch (mapEvent.type) {
            // 导航路径
            case 0: {
                if (naviPathCallback != null) {
                    naviPathCallback.invokeAndKeepAlive(mapEvent.jsonInfo);
                }
                break;
            }


            // 定位数据
            case 1: {
                if (locationCallback != null) {
                    locationCallback.invokeAndKeepAlive(mapEvent.jsonInfo);
                }
                break;
            }
            // 退出
            case 2: {
                if (exitClickCallback != null) {
                    exitClickCallback.invokeAndKeepAlive(mapEvent.jsonInfo);
                }
                break;
            }

            // 返回
            case 3: {
                if (backClickCallback != null) {
                    backClickCallback.invokeAndKeepAlive(mapEvent.jsonInfo);
                }
                break;
            }

            default:
                break;
        }
    }

    @JSMethod()
    public void log(String data) {
        Log.e("console.log: ", data);
    }

    @JSMethod()
    public void exitApp() {
        // Finishes every activity in HcmobileApp's list, not just the one hosting this page.
        List<Activity> activities = HcmobileApp.getActivityList();
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @JSMethod()
    public void getNaviPath(JSCallback callback) {
        naviPathCallback = callback;
    }

    @JSMethod()
    public void getLocation(JSCallback callback) {
        locationCallback = callback;
    }

    @JSMethod()
    public void onBackClick(JSCallback callback) {
        backClickCallback = callback;
    }

    @JSMethod()
    public void onExitClick(JSCallback callback) {
        exitClickCallback = callback;
    }
}
