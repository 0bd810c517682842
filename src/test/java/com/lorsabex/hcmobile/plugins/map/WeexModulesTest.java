package com.lorsabex.hcmobile.plugins.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.MainActivityNoSingle;
import com.lorsabex.hcmobile.plugins.map.mode.MapEvent;
import com.lorsabex.hcmobile.plugins.map.mode.NaviLocation;
import com.lorsabex.hcmobile.plugins.map.navi.RestRouteShowActivity;
import com.lorsabex.inner_hcmobile.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The map screen's Weex modules, called by their registered names on the open CHMapActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    private CHMapActivity map;

    @Before
    public void openMap() throws Exception {
        map = new MapRun().open("map/page.js");
    }

    /**
     * simulateLocation makes this fix the GPS provider's latest, as the location code would see
     * it.
     */
    private static void setLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).simulateLocation(fix);
    }

    @Test
    public void userLocationAndPoiSearch() throws Exception {
        // No fix to be had: an error, not a success with no place.
        assertEquals(1, MapRun.weex(map, "amap", "getUserLocation", "{}").last().getInt("code"));
        setLocation(30.25, 120.14);
        JSONObject location = MapRun.weex(map, "amap", "getUserLocation", "{}").last().getJSONObject("data");
        assertEquals(30.25, location.getDouble("latitude"), 1e-9);
        assertEquals(120.14, location.getDouble("longitude"), 1e-9);

        PoiSearch.setAnswer(Collections.singletonList(new PoiItem("B1", new LatLonPoint(30.2587, 120.1315), "西湖", "西湖区龙井路")));
        JSONObject poi = MapRun.weex(map, "amap", "poiKeywordsSearch", "{\"keywords\":\"西湖\",\"city\":\"杭州\"}").last().getJSONArray("data").getJSONObject(0);
        assertEquals("西湖", poi.getString("name"));
        assertEquals("西湖区龙井路", poi.getString("address"));
        assertEquals(30.2587, poi.getJSONObject("location").getDouble("latitude"), 1e-9);
        // Nothing found: a toast, and an error answer.
        assertEquals(1, MapRun.weex(map, "amap", "poiKeywordsSearch", "{\"keywords\":\"雷峰塔\"}").last().getInt("code"));
        assertEquals("搜索结果为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickLocationAnswersTheChosenPlaceOrCancel() throws Exception {
        setLocation(30.25, 120.14);
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("浙江省杭州市西湖区");
        GeocodeSearch.setAnswer(address);
        MapRun.Answers picked = MapRun.weex(map, "amap", "pickLocation");
        // The picker is the first activity launched by the call.
        CHSelectLocationActivity picker = (CHSelectLocationActivity) AppRun.launchStarted().get(0);
        MapRun.idle();
        RecyclerView list = picker.findViewById(R.id.hc_map_select_listview);
        // Without measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hc_map_select_tv_select).performClick();
        ((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapRun.idle();
        JSONObject data = picked.last().getJSONObject("data");
        // The name is this fixed label. The address comes from the geocode answer and the latitude
        // from the fix.
        assertEquals("[位置]", data.getString("name"));
        assertEquals("浙江省杭州市西湖区", data.getString("address"));
        assertEquals(30.25, data.getDouble("latitude"), 1e-9);
        assertTrue(picker.isFinishing());

        MapRun.Answers cancelled = MapRun.weex(map, "amap", "pickLocation");
        Activity second = AppRun.launchStarted().get(0);
        // Back leaves the picker without a choice. The page gets this exact string as its first
        // answer.
        second.onBackPressed();
        assertEquals("{\"code\":1,\"message\":\"cancel\"}", cancelled.got.get(0));
    }

    @Test
    public void openUrlCloseAndToast() throws Exception {
        // An empty url answers with this message and starts nothing.
        assertEquals("openUrl empty args", MapRun.weex(map, "amap", "openURL", "").last().getString("message"));
        MapRun.weex(map, "amap", "openURL", "https://localhost/b.html");
        Activity page = AppRun.launchStarted().get(0);
        assertEquals(MainActivityNoSingle.class, page.getClass());
        assertEquals("https://localhost/b.html", page.getIntent().getStringExtra("launchUrl"));

        MapRun.weex(map, "modal", "toast", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        MapRun.weex(map, "amap", "close");
        assertTrue(map.isFinishing());
    }

    @Test
    public void naviModuleRelaysMapEventsAndTheRouteScreenOpens() throws Exception {
        // Both callbacks are registered before any event is posted. Type 1 reaches getLocation,
        // type 2 reaches onExitClick, and type 0 reaches neither.
        MapRun.Answers locations = MapRun.weex(map, "amap-navi", "getLocation");
        MapRun.Answers exits = MapRun.weex(map, "amap-navi", "onExitClick");
        MapEvent event = new MapEvent();
        event.type = 1;
        event.jsonInfo = "{\"latitude\":30.25}";
        EventBus.getDefault().post(event);
        event.type = 0;
        EventBus.getDefault().post(event);
        assertEquals(Collections.singletonList("{\"latitude\":30.25}"), locations.got);
        event.type = 2;
        event.jsonInfo = "{}";
        EventBus.getDefault().post(event);
        assertEquals(Collections.singletonList("{}"), exits.got);

        // setup() takes the screen through create, start and resume, so its views are shown.
        RestRouteShowActivity route = Robolectric.buildActivity(RestRouteShowActivity.class).setup().get();
        assertTrue(route.findViewById(R.id.navi_view).isShown());

        // Start and target picked, go navigates by GPS (1), not the emulator (2).
        AMapNavi.setRouteAnswer(new AMapNaviPath(600, 5000, Arrays.asList(new NaviLatLng(30.1, 120.1), new NaviLatLng(30.2, 120.2))));
        for (String end : new String[]{"startLocation", "targetLocation"}) {
            NaviLocation place = new NaviLocation();
            place.latitude = 30.1;
            place.longitude = 120.1;
            // Setting the fields directly stands for the start and target the user picked.
            java.lang.reflect.Field field = RestRouteShowActivity.class.getDeclaredField(end);
            field.setAccessible(true);
            field.set(route, place);
        }
        final List<Object> started = new ArrayList<>();
        AMapNavi.getInstance(route).addAMapNaviListener((AMapNaviListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AMapNaviListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        // Object methods such as equals and hashCode are answered by the handler
                        // itself, so the listener can be added and compared.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        if (method.getName().equals("onStartNavi")) {
                            // The first argument of onStartNavi is the navigation type.
                            started.add(args[0]);
                        }
                        return null;
                    }
                }));
        // The drive type is chosen before go is clicked.
        route.findViewById(R.id.map_navi_type_dirve).performClick();
        MapRun.idle();
        route.findViewById(R.id.map_navi_start_go).performClick();
        assertEquals(Collections.singletonList(1), started);
        // The route answer is cleared so later tests start without one.
        AMapNavi.setRouteAnswer(null);
    }

    @Test
    public void offlineDownloadWithoutCallbackShowsTheRefusal() throws Exception {
        // With a null callback there is no page to answer, so the refusal is shown as a toast. The
        // args are the city list and true.
        map.mWXInstance.callModule("amap-offline", "downloadOfflineMapWithCityName", new JSONArray("[\"[\\\"杭州市\\\"]\", true]"), null);
        MapRun.idle();
        ((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MapRun.idle();
        assertEquals("not on wifi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageAndCordovaPluginsFromWeex() throws Exception {
        MapRun.Answers put = MapRun.weex(map, "amap-storage", "putValues", "{\"k\":\"v\",\"n\":2}");
        // The whole batch gets one answer, not one per key.
        assertEquals(1, put.got.size());
        assertEquals(true, put.last().getBoolean("data"));
        assertEquals("v", MapRun.weex(map, "amap-storage", "getValue", "k").last().getString("data"));
        assertEquals(2, MapRun.weex(map, "amap-storage", "getValue", "n").last().getInt("data"));
        assertEquals(true, MapRun.weex(map, "amap-storage", "contains", "k").last().getBoolean("data"));
        // A long, a nested object and a null are stored too, in the same batch.
        put = MapRun.weex(map, "amap-storage", "putValues", "{\"t\":1700000000000,\"o\":{\"a\":1},\"n\":null}");
        assertEquals(1, put.got.size());
        assertEquals(true, put.last().getBoolean("data"));
        // A long value reads back as its digits in a string.
        assertEquals("1700000000000", MapRun.weex(map, "amap-storage", "getValue", "t").last().getString("data"));
        assertEquals(1, MapRun.weex(map, "amap-storage", "getValue", "o").last().getJSONObject("data").getInt("a"));
        // A null value leaves the key absent, so contains is false.
        assertEquals(false, MapRun.weex(map, "amap-storage", "contains", "n").last().getBoolean("data"));
        // The Hcmobile variants also answer once and read back what they stored.
        assertEquals(1, MapRun.weex(map, "amap-storage", "putHcmobileValues", "{\"t\":1700000000000}").got.size());
        assertEquals("1700000000000", MapRun.weex(map, "amap-storage", "getHcmobileValue", "t").last().getString("data"));

        // excute takes the service, the action and the args as a JSON string.
        JSONObject viaCordova = MapRun.weex(map, "modal_weex_access_cordova", "excute", "Basis", "getValue", "[\"k\"]").last();
        assertEquals("v", viaCordova.getString("data"));
        // An unknown service answers code 1. An unknown action and args that are not JSON each
        // answer in data.
        assertEquals(1, MapRun.weex(map, "modal_weex_access_cordova", "excute", "NoSuchService", "any", "[]").last().getInt("code"));
        assertEquals("Invalid action", MapRun.weex(map, "modal_weex_access_cordova", "excute", "Basis", "noSuchAction", "[]").last().getString("data"));
        assertEquals("JSON error", MapRun.weex(map, "modal_weex_access_cordova", "excute", "Basis", "getValue", "not json").last().getString("data"));

        // The file is read from the app's assets. A file that is not found answers "no find file".
        assertTrue(MapRun.weex(map, "modal_weex_access_cordova", "getFileStringContent", "index.html").got.get(0).toString().contains("<html"));
        assertEquals("no find file", MapRun.weex(map, "modal_weex_access_cordova", "getFileStringContent", "none.html").got.get(0));
    }
}
