/*
 * Drives the `Map` Cordova plugin and the map activity it opens through a fresh MapRun, asserting
 * on the JSON answers the actions give and on the activities, dialogs and views they leave behind.
 * Actions that answer at once go through `call`, which parses the answer's message as JSON.
 * Actions that answer later, such as the navigation dialog and offline downloads, go through
 * `exec`, whose callback id is later passed to `await` to collect the answers. The offline test
 * sets static catalogue and answer values on `OfflineMapManager` and swaps the Rx computation
 * scheduler, and it resets the scheduler in a finally block.
 */
package com.lorsabex.hcmobile.plugins.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.model.LatLng;
import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.inner_hcmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The Cordova plugin `Map` through MainActivity's PluginManager, as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * App fixture shared by the helpers below; `start` replaces it before every test, so no
     * answers, dialogs or started activities carry over between tests.
     */
    private MapRun run;

    @Before
    public void start() throws Exception {
        run = new MapRun();
    }

    /**
     * Runs the action synchronously and parses its message as a JSON object, so it only suits
     * actions whose message is JSON. `excuteJSMethod` answers with plain strings, so that test
     * calls `run.app.call` directly.
     */
    private JSONObject call(String action, Object... args) throws Exception {
        return new JSONObject(run.app.call("Map", action, args).message);
    }

    @Test
    public void openResolvesTheUrlAgainstThePageAndRendersIt() throws Exception {
        CHMapActivity map = run.open("map/page.js?x=1");
        assertEquals("https://localhost/map/page.js?x=1", map.getIntent().getStringExtra(CHMapActivity.INTENT_DATA_URL));
        assertEquals("https://localhost/map/page.js?x=1", map.mWXInstance.getBundleUrl());
        // An asset bundle is read from the app's assets and rendered as the template.
        map = run.open("file:///android_asset/www/index.html");
        assertTrue(map.mWXInstance.getTemplate().contains("<html"));
        // An argument that is not JSON opens nothing; the action answers with the "json == null"
        // message instead.
        assertEquals("json == null", call("open", "no json").getString("message"));
    }

    @Test
    public void loadingOverlayClearsOnceRenderedAndOffersReloadOnFailure() throws Exception {
        // The file is not written yet, so the first render fails and the overlay must show the
        // reload icon and text with the progress view hidden.
        java.io.File page = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "page.js");
        CHMapActivity map = run.open("file://" + page.getPath());
        MapRun.idle();
        View icon = map.findViewById(R.id.hc_map_click_reload_icon);
        View progress = map.findViewById(R.id.hc_map_click_reload_progress);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.hc_map_click_reload_text).getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // Writing the file before the click makes the reload succeed: the template becomes the
        // file's text "page", and both the icon and the progress view end up gone.
        java.nio.file.Files.write(page.toPath(), "page".getBytes());
        icon.performClick();
        MapRun.idle();
        assertEquals("page", map.mWXInstance.getTemplate());
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        // After a successful render the tip overlay's background colour is 0, which is fully
        // transparent.
        assertEquals(0, ((ColorDrawable) map.findViewById(R.id.hc_map_tip_reload).getBackground()).getColor());
    }

    @Test
    public void excuteJSMethodCarriesScriptsBetweenThePages() throws Exception {
        // With no map activity open, the action answers status 9 and the shown message and does
        // nothing else.
        AppRun.Answer none = run.app.call("Map", "excuteJSMethod", "{\"a\":1}");
        assertEquals(9, none.status);
        assertEquals("smiss target activity", none.message);

        CHMapActivity map = run.open("map/page.js");
        // Once a map page is open, the same argument reaches it as a `cordova_run_weex` event
        // whose params are the parsed JSON, so `a` arrives as the integer 1.
        assertEquals("ssuccess", run.app.call("Map", "excuteJSMethod", "{\"a\":1}").message);
        assertEquals("cordova_run_weex", MapRun.lastEvent(map).type);
        assertEquals(1, MapRun.lastEvent(map).params.get("a"));

        // The map page's script runs in the Cordova page beneath it, half a second later.
        assertEquals(0, MapRun.weex(map, "amap", "excuteJSMethod", "window.x=1").last().getInt("code"));
        // Idling 600 ms covers the half-second delay before the script is loaded into the Cordova
        // WebView.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView webView = (WebView) run.app.activity.mSystemWebView.getCordovaWebView().getView();
        // The script is wrapped in try/catch and loaded as a `javascript:` URL, so a throwing
        // script is only logged to the console.
        assertEquals("javascript:try{window.x=1}catch(e){console.log(e)}", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void mapKeyIsStoredAndHandedToAMap() throws Exception {
        // Only the value under `android` is used as the key. It is stored under `amap_web_key` in
        // the HCMapRecord preferences and handed to both the map and the location client.
        assertEquals(0, call("inInitializeMap", "{\"android\":\"key-1\"}").getInt("code"));
        assertEquals("key-1", RuntimeEnvironment.getApplication().getSharedPreferences("HCMapRecord", Context.MODE_PRIVATE).getString("amap_web_key", null));
        assertEquals("key-1", MapsInitializer.getApiKey());
        assertEquals("key-1", AMapLocationClient.getApiKey());
    }

    @Test
    public void distanceAndCoordinateConversion() throws Exception {
        JSONObject distance = call("calculateLineDistance", "{\"latitude\":30.27,\"longitude\":120.15}", "{\"latitude\":30.28,\"longitude\":120.16}");
        float[] expected = new float[1];
        android.location.Location.distanceBetween(30.27, 120.15, 30.28, 120.16, expected);
        // The plugin's distance is checked against the platform's `Location.distanceBetween` for
        // the same two points, with a 1% tolerance rather than an exact match.
        assertEquals(expected[0], distance.getJSONObject("data").getDouble("distance"), expected[0] * 0.01);

        // Type 6 converts the point and moves the longitude by more than 0.003. An unknown type
        // such as 99 returns the longitude unchanged. A missing type and missing coordinates each
        // answer with their own message.
        JSONObject gps = call("convertCoordinate", "{\"latitude\":30.27,\"longitude\":120.15,\"type\":6}").getJSONObject("data");
        assertTrue(gps.getDouble("longitude") - 120.15 > 0.003);
        JSONObject other = call("convertCoordinate", "{\"latitude\":30.27,\"longitude\":120.15,\"type\":99}").getJSONObject("data");
        assertEquals(120.15, other.getDouble("longitude"), 0);
        assertEquals("缺失type类型", call("convertCoordinate", "{\"latitude\":30.27}").getString("message"));
        assertEquals("缺失数据", call("convertCoordinate", "{\"type\":6}").getString("message"));
    }

    @Test
    public void navigationHandsTheRouteToAnInstalledMapApp() throws Exception {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Installing only this package makes the dialog mark that row as installed, while the row
        // for the app that is not installed shows its download marker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);

        // `exec` takes the arguments as a JSON array holding one JSON string and returns a
        // callback id. The idle that follows lets the chooser dialog show before it is looked up.
        String id = run.app.exec("Map", "startNavi", "[\"{\\\"lat\\\":30.27,\\\"lon\\\":120.15}\"]");
        MapRun.idle();
        Dialog dialog = AppRun.latestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.navigation_baidu_check).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.navigation_amap_down).getVisibility());
        dialog.findViewById(R.id.navigation_baidu).performClick();
        assertEquals("导航成功", new JSONObject(run.app.await(id, 1, 2000).get(0).message).getString("message"));
        // Baidu takes BD-09: the GCJ-02 point converted with x_pi.
        Intent started = Shadows.shadowOf(run.app.activity).getNextStartedActivity();
        String location = started.getData().getQueryParameter("location");
        // Worked example of the conversion: the input 30.27, 120.15 must arrive as 30.276005,
        // 120.156519 in the `location` query, within 1e-5.
        assertEquals(30.276005, Double.parseDouble(location.split(",")[0]), 1e-5);
        assertEquals(120.156519, Double.parseDouble(location.split(",")[1]), 1e-5);

        // Dismissing the dialog instead of picking a row still answers the callback, with the
        // user-cancelled message.
        id = run.app.exec("Map", "startPlanningPath", "[\"{}\"]");
        MapRun.idle();
        AppRun.latestDialog().dismiss();
        assertEquals("用户取消了操作", new JSONObject(run.app.await(id, 1, 2000).get(0).message).getString("message"));
    }

    /** The page's route or navigation with these args, handed to the map app of this dialog row. */
    private Uri toMapApp(String action, int row, String args) throws Exception {
        // Wraps the single argument in a JSON array string, taps the given dialog row, then waits
        // for the one answer before reading the intent that was started.
        String id = run.app.exec("Map", action, new JSONArray().put(args).toString());
        MapRun.idle();
        AppRun.latestDialog().findViewById(row).performClick();
        run.app.await(id, 1, 2000);
        return Shadows.shadowOf(run.app.activity).getNextStartedActivity().getData();
    }

    @Test
    public void devFlagConvertsStartAndDestinationForEachMapApp() throws Exception {
        // All three apps are installed so that each dialog row can launch its app.
        for (String app : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // `dev:true` marks the points as needing conversion. The expected values come from the
        // same `HCMapUtil` calls with type 6, so the test checks that both start and destination
        // go through that conversion, without fixing the numbers.
        String wgs = "{\"slat\":30.27,\"slon\":120.15,\"dlat\":30.28,\"dlon\":120.16,\"dev\":true}";
        LatLng start = HCMapUtil.convertCoordinateGCJ(new LatLng(30.27, 120.15), 6);
        LatLng end = HCMapUtil.convertCoordinateGCJ(new LatLng(30.28, 120.16), 6);

        // AMap and Tencent take GCJ-02, Baidu BD-09: the start is converted as the destination is.
        Uri amap = toMapApp("startPlanningPath", R.id.navigation_amap, wgs);
        assertEquals(start.latitude + "," + start.longitude, amap.getQueryParameter("slat") + "," + amap.getQueryParameter("slon"));
        assertEquals(end.latitude + "," + end.longitude, amap.getQueryParameter("dlat") + "," + amap.getQueryParameter("dlon"));
        LatLng bd = HCMapUtil.gcj02_To_Bd09(start);
        // This row expects the origin in the form `name:|latlng:lat,lon`, built from the converted
        // start passed through `gcj02_To_Bd09`.
        assertEquals("name:|latlng:" + bd.latitude + "," + bd.longitude, toMapApp("startPlanningPath", R.id.navigation_baidu, wgs).getQueryParameter("origin"));
        Uri tencent = toMapApp("startPlanningPath", R.id.navigation_tencent, wgs);
        assertEquals(start.latitude + "," + start.longitude, tencent.getQueryParameter("fromcoord"));
        assertEquals(end.latitude + "," + end.longitude, tencent.getQueryParameter("tocoord"));
        // `startNavi` carries only a destination, and with `dev:true` it is converted the same way
        // as in route planning.
        assertEquals(end.latitude + "," + end.longitude, toMapApp("startNavi", R.id.navigation_tencent,
                "{\"lat\":30.28,\"lon\":120.16,\"dev\":true}").getQueryParameter("tocoord"));
    }

    @Test
    public void offlineMapsListAndReportEachCityDownload() throws Exception {
        // Catalogue with one province holding two cities; the static setters fix what the stubbed
        // manager lists and how it answers a download.
        OfflineMapProvince zhejiang = new OfflineMapProvince("浙江省");
        zhejiang.getCityList().add(new OfflineMapCity("杭州市", "0571"));
        zhejiang.getCityList().add(new OfflineMapCity("宁波市", "0574"));
        OfflineMapManager.setCatalogue(Collections.singletonList(zhejiang));
        OfflineMapManager.setServerAnswer(101, 0);

        JSONArray cities = call("getOfflineMapCityList").getJSONArray("data");
        // Each city is listed as an object with its name and code, in catalogue order.
        assertEquals("{\"name\":\"杭州市\",\"code\":\"0571\"}", cities.get(0).toString());
        assertEquals("浙江省", call("getOfflineMapProvinceList").getJSONArray("data").getJSONObject(0).getString("name"));

        // No server here: AMap's network error reaches the page as status 107.
        JSONObject failed = call("downloadByCityCode", "[\"0571\"]", "false").getJSONObject("data");
        assertEquals(107, failed.getInt("status"));
        assertEquals("杭州市", failed.getString("cityName"));

        OfflineMapManager.setServerAnswer(4, 100);
        // A province download keeps its callback open: the first answer is marked `keep`, and the
        // second carries status 103 with the province name.
        String id = run.app.exec("Map", "downloadByProvinceName", new JSONArray(Arrays.asList("[\"浙江省\"]", "false")).toString());
        java.util.List<AppRun.Answer> answers = run.app.await(id, 2, 3000);
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).keep);
        assertEquals(103, new JSONObject(answers.get(1).message).getJSONObject("data").getInt("status"));
        assertEquals("浙江省", new JSONObject(answers.get(1).message).getJSONObject("data").getString("provinceName"));

        // A province missing from the catalogue answers with an error message and starts no
        // download.
        assertEquals("无法转换省份到对应的城市列表 请检查输入的省份", call("downloadByProvinceName", "[\"火星\"]", "false").getString("message"));

        assertEquals("ok", call("clearDisk").getString("message"));
        // After `clearDisk` a fresh manager reports no downloaded cities.
        assertEquals(0, new OfflineMapManager(RuntimeEnvironment.getApplication(), null).getDownloadOfflineMapCityList().size());
        assertEquals("ok", call("openDownloadView").getString("message"));
        assertEquals(OfflineMapActivity.class.getName(), Shadows.shadowOf(run.app.activity).getNextStartedActivity().getComponent().getClassName());

        // An activity result leaves the modules working: downloads still report.
        run.app.activity.mSystemWebView.getCordovaWebView().getPluginManager().getPlugin("Map").onActivityResult(1, 0, null);
        assertEquals(103, call("downloadByCityName", "[\"宁波市\"]", "false").getJSONObject("data").getInt("status"));

        // A download that reports nothing more for 300 s ends with an error.
        final TestScheduler clock = new TestScheduler();
        // Routing the Rx computation scheduler to a TestScheduler lets the 300-second silence be
        // passed by advancing virtual time by 301 s instead of waiting. The finally block resets
        // the plugins so other tests get the real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
        try {
            OfflineMapManager.setServerAnswer(0, 50);
            id = run.app.exec("Map", "downloadByCityName", new JSONArray(Arrays.asList("[\"杭州市\"]", "false")).toString());
            MapRun.idle();
            clock.advanceTimeBy(301, TimeUnit.SECONDS);
            answers = run.app.await(id, 2, 3000);
            // The silent download first reports status 102, and then ends the callback with an
            // answer whose code is 1.
            assertEquals(102, new JSONObject(answers.get(0).message).getJSONObject("data").getInt("status"));
            assertEquals(1, new JSONObject(answers.get(1).message).getInt("code"));
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
