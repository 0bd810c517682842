/*
 * Checks `hcm-amap-search`. Its bar opens a keyboard panel in the activity that lists saved
 * history and input tips. Searching a keyword places POI markers and saves the keyword, and
 * picking a bus-line tip draws that line. With no map parent the bar opens nothing. The answers of
 * Inputtips, PoiSearch and BusLineSearch are preset through their static `setAnswer`, so no
 * service is asked.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.lorsabex.hcmobile.plugins.map.MapScreen;
import com.lorsabex.inner_hcmobile.R;
import com.powyin.scroll.adapter.MultipleRecycleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXMapSearchComponentTest {

    /**
     * Only tips with an id are built for bus lines; the other preset tips pass null.
     */
    private static Tip tip(String name, String id) {
        Tip tip = new Tip();
        tip.setName(name);
        tip.setID(id);
        return tip;
    }

    @Test
    public void listsTipsAndHistoryAndDrawsPlacesAndBusLines() throws Exception {
        // History is seeded as a string set under `searchHistory`, while keywords searched later
        // are read back as a JSON array from `searchHistoryList`.
        RuntimeEnvironment.getApplication().getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE)
                .edit().putStringSet("searchHistory", Collections.singleton("old")).commit();
        Inputtips.setAnswer(Arrays.asList(tip("西湖", null), tip("西湖1路", "bus-1"), tip("灵隐", null)));
        PoiSearch.setAnswer(Arrays.asList(new PoiItem("p1", new LatLonPoint(30.25, 120.14), "西湖景区", ""),
                new PoiItem("p2", new LatLonPoint(30.26, 120.15), "西湖公园", "")));
        // Two lines share a name: one has no stations, and the other has one station and a
        // two-point route. The test expects the drawn line to come from the second.
        BusLineItem noStations = new BusLineItem("西湖1路");
        BusLineItem oneStation = new BusLineItem("西湖1路");
        oneStation.getBusStations().add(new BusStationItem(new LatLonPoint(30.26, 120.16)));
        oneStation.getDirectionsCoordinates().addAll(Arrays.asList(new LatLonPoint(30.26, 120.16), new LatLonPoint(30.27, 120.17)));
        BusLineSearch.setAnswer(Arrays.asList(noStations, oneStation));

        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        AMap aMap = map.getHostView().getMap();
        WXMapSearchComponent search = screen.make("hcm-amap-search", map, "{}");
        View searchUi = screen.activity.findViewById(R.id.hc_map_keyboard_water);
        RecyclerView list = screen.activity.findViewById(R.id.hc_map_recycler);
        EditText input = screen.activity.findViewById(R.id.hc_map_search_info);

        search.getHostView().findViewById(R.id.hc_map_search).performClick();
        assertEquals(View.VISIBLE, searchUi.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount()); // "old" and the row that clears it
        input.setText("西湖");
        MapScreen.idle(0);
        // With the three preset tips the list holds two rows after typing.
        assertEquals(2, list.getAdapter().getItemCount());

        screen.activity.findViewById(R.id.hc_map_search_close).performClick(); // POI search of the keyword
        MapScreen.idle(0);
        // The POI markers are placed in the order of the preset answer, and the panel closes
        // afterwards.
        List<Marker> places = aMap.getOverlays(Marker.class);
        assertEquals(Arrays.asList(new LatLng(30.25, 120.14), new LatLng(30.26, 120.15)),
                Arrays.asList(places.get(0).getPosition(), places.get(1).getPosition()));
        assertEquals(View.GONE, searchUi.getVisibility());
        assertTrue(Arrays.asList(new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("WXMapSearchComponent",
                Context.MODE_PRIVATE).getString("searchHistoryList", null), String[].class)).contains("西湖"));
        aMap.tapMarker(places.get(1));
        // Tapping a search result marker fires only `clickMarker` on the component.
        assertEquals(Arrays.asList("clickMarker"), screen.events(search));

        search.getHostView().findViewById(R.id.hc_map_search).performClick();
        input.setText("西湖");
        MapScreen.idle(0);
        // The RecyclerView only creates view holders once it is measured and laid out; without
        // this the lookup of position 1 would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // the bus line tip
        MapScreen.idle(0);
        // Picking the bus line clears the POI markers and draws one polyline whose second point is
        // the last route point, 30.27, 120.17.
        assertEquals(0, aMap.getOverlays(Marker.class).size());
        List<Polyline> lines = aMap.getOverlays(Polyline.class);
        assertEquals(1, lines.size());
        assertEquals(new LatLng(30.27, 120.17), lines.get(0).getPoints().get(1));
        aMap.tapPolyline(lines.get(0));
        // Tapping the drawn line also fires `clickMarker`, carrying a `log` param.
        assertEquals("被发现了", screen.last(search, "clickMarker").get("log"));
    }

    @Test
    public void reopenedItListsTheKeywordsMostRecentFirst() throws Exception {
        PoiSearch.setAnswer(Collections.singletonList(new PoiItem("p1", new LatLonPoint(30.25, 120.14), "abc", "")));
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        WXMapSearchComponent search = screen.make("hcm-amap-search", map, "{}");
        EditText input = screen.activity.findViewById(R.id.hc_map_search_info);
        // Each pass opens the bar, types a keyword and runs the search, saving the keywords in the
        // order a, b, c.
        for (String keyword : new String[]{"a", "b", "c"}) {
            search.getHostView().findViewById(R.id.hc_map_search).performClick();
            input.setText(keyword);
            screen.activity.findViewById(R.id.hc_map_search_close).performClick();
            MapScreen.idle(0);
        }

        search.getHostView().findViewById(R.id.hc_map_search).performClick();
        RecyclerView list = screen.activity.findViewById(R.id.hc_map_recycler);
        // The adapter's first three entries are the keywords with the most recent first.
        assertEquals(Arrays.asList("c", "b", "a"), ((MultipleRecycleAdapter<?>) list.getAdapter()).getDataList().subList(0, 3));
    }

    @Test
    public void outsideAMapViewTheBarOpensNothingAndGoesAway() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapSearchComponent search = screen.make("hcm-amap-search", null, "{}");
        search.getHostView().findViewById(R.id.hc_map_search).performClick();
        // With no map parent the panel is never added to the activity.
        assertNull(screen.activity.findViewById(R.id.hc_map_keyboard_water));
        // These teardown calls run in order on a component that never opened its panel, and must
        // complete without throwing.
        search.removeVirtualComponent();
        search.onActivityDestroy();
        search.destroy();
    }
}
