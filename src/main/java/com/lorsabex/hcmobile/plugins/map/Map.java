/*
 * A Cordova plugin that routes map actions from the web page to WXAMap and WXAMapOffline and
 * relays JavaScript between pages. execute switches on the action name, passes the first two
 * arguments as strings, and wraps the Cordova callback in a WeexToCordovaBridge that the module
 * methods reply through. Lifecycle, activity-result and permission callbacks are forwarded to both
 * modules. For excuteJSMethod, the plugin posts an event to the shared ConstObservable.jsBridge
 * stream; each plugin instance that subscribed in initialize picks up only events whose host is
 * its own activity and runs the script in that activity's web view.
 */
package com.lorsabex.hcmobile.plugins.map;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.center.model.EventExcuteJSString;
import com.lorsabex.hcmobile.plugins.map.module.WXAMap;
import com.lorsabex.hcmobile.plugins.map.module.WXAMapOffline;
import com.lorsabex.hcmobile.plugins.map.proxy.WeexToCordovaBridge;
import com.lorsabex.hcmobile.util.ConstObservable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.exEngine.ExSystemWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Map extends CordovaPlugin {

    private WXAMap mWXAMap;
    private WXAMapOffline mWXAMapOffline;
    private Disposable mDisposable;

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        mWXAMap = new WXAMap();
        mWXAMap.setCordovaEnv(cordova, webView);
        mWXAMapOffline = new WXAMapOffline();
        // The host activity must be a MainActivity or this cast throws. Its web view is where
        // relayed scripts are run.
        final MainActivity act = (MainActivity) cordova.getActivity();
        final ExSystemWebView mSystemWebView = act.mSystemWebView;

        // Subscribes at most once per plugin instance; onDestroy disposes the subscription.
        if (mDisposable == null) {
            mDisposable = ConstObservable.jsBridge.filter(new Predicate<EventExcuteJSString>() {
                @Override
                public boolean test(EventExcuteJSString eventExcuteJSString) throws Exception {
                    // Events addressed to other activities are dropped, so a script runs only in
                    // the page it was sent to.
                    return eventExcuteJSString.host == act;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EventExcuteJSString>() {
                @Override
                public void accept(final EventExcuteJSString eventExcuteJSString) throws Exception {
                    // The script runs on the main thread 500 ms after the event. It is wrapped in
                    // try/catch so a JavaScript error is logged to the console instead of stopping
                    // the page.
                    HcmobileApp.getHandle().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("powyin", "js invoke cordova success here: get Message " + act);
                            Log.e("powyin", "javascript:try{" + eventExcuteJSString.jsString + "}catch(e){console.log(e)}");
                            mSystemWebView.loadUrl("javascript:try{" + eventExcuteJSString.jsString + "}catch(e){console.log(e)}");
                        }
                    }, 500);
                }
            });
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("map plugin action:", action);
        Log.d("map plugin action:", args.toString());
        // Switching on a null String throws a NullPointerException, so a null action is turned
        // into "" and matches no case.
        if (action == null) {
            action = "";
        }
        // A missing argument gives null, and any other value is turned into its string form; for
        // example, a JSON object argument arrives as its JSON text.
        String firstArg = (args != null && args.length() >= 1) ? args.get(0).toString() : null;
        String secondArg = (args != null && args.length() >= 2) ? args.get(1).toString() : null;
        // A new bridge is made for each call, so each action replies to its own callback.
        WeexToCordovaBridge proxy = new WeexToCordovaBridge(callbackContext);


        switch (action) {
            case "open":
                mWXAMap.openMap(firstArg, proxy);
                break;
            case "calculateLineDistance":
                mWXAMap.calculateLineDistance(firstArg, secondArg, proxy);
                break;
            case "convertCoordinate":
                mWXAMap.convertCoordinate(firstArg, proxy);
                break;
            case "inInitializeMap":
                mWXAMap.inInitializeMap(firstArg, proxy);
                break;
            case "startNavi":
                mWXAMap.startNavi(firstArg, proxy);
                break;
            case "startPlanningPath":
                mWXAMap.startPlanningPath(firstArg, proxy);
                break;
            case "getOfflineMapCityList":
                mWXAMapOffline.getOfflineMapCityList(proxy);
                break;
            case "getOfflineMapProvinceList":
                mWXAMapOffline.getOfflineMapProvinceList(proxy);
                break;
            case "downloadByCityName":
                // Only the exact string "true" turns the flag on; null, "false" and "TRUE" all
                // give false.
                mWXAMapOffline.downloadOfflineMapWithCityName(firstArg, "true".equals(secondArg), proxy);
                break;
            case "downloadByCityCode":
                mWXAMapOffline.downloadOfflineMapWithCityCode(firstArg, "true".equals(secondArg), proxy);
                break;
            case "downloadByProvinceName":
                mWXAMapOffline.downloadOfflineMapWithProvinceName(firstArg, "true".equals(secondArg), proxy);
                break;
            case "openDownloadView":
                mWXAMapOffline.openDownloadView(proxy);
                break;
            case "clearDisk":
                mWXAMapOffline.clearDisk(proxy);
                break;
            case "excuteJSMethod":

                // 查找当前页面之后打开的第一个地图页面
                Activity target = null;
                // Looks for the current page in the app's activity list, then walks toward newer
                // entries for the first map activity.
                List<Activity> list = HcmobileApp.getActivityList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == this.cordova.getActivity()) {
                        // The list is newest first: pages opened later sit before this one.
                        for (int j = i - 1; j >= 0; j--) {
                            Activity activity = list.get(j);
                            if (activity instanceof CHAbsMapActivity) {
                                target = activity;
                                break;
                            }
                        }
                        break;
                    }
                }

                // Both a target map page and a non-empty script are required. The event is only
                // queued here and runs after the subscriber's delay.
                if (target != null && !TextUtils.isEmpty(firstArg)) {
                    EventExcuteJSString eventExcuteJSString = new EventExcuteJSString();
                    eventExcuteJSString.host = target;
                    eventExcuteJSString.jsString = firstArg;
                    ConstObservable.jsBridge.onNext(eventExcuteJSString);
                    if (callbackContext != null) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "success"));
                    }
                } else {
                    Log.e("powyin", "excuteJSMethod miss target or par is null" + target + "  " + firstArg);
                    if (callbackContext != null) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "miss target activity"));
                    }
                    // The error result has already been sent before execute returns false.
                    return false;
                }
                break;
        }
        // Every other action, named or not, returns true; the modules answer later through the
        // proxy.
        return true;
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        mWXAMap.onActivityPause();
        mWXAMapOffline.onActivityPause();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        mWXAMap.onActivityResume();
        mWXAMapOffline.onActivityResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mWXAMap.onActivityStart();
        mWXAMapOffline.onActivityStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWXAMap.onActivityStop();
        mWXAMapOffline.onActivityStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWXAMap.onActivityDestroy();
        mWXAMapOffline.onActivityDestroy();
        // Stops receiving relayed scripts once this plugin is destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWXAMap.onActivityResult(requestCode, resultCode, intent);
        mWXAMapOffline.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        mWXAMap.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mWXAMapOffline.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
