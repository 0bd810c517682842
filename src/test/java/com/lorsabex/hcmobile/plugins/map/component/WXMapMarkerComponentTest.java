/*
 * Checks the marker components on an `hcm-amap` view built through MapScreen. It covers a GIF icon
 * whose frames become the marker's icon list, info windows and selection events, a custom marker
 * that moves, and what happens when there is no map parent. The icons are written ahead of time
 * into the cache file the download reads, so no server is asked. The exception is the last test,
 * which serves a response cut off partway from a local socket and checks that nothing stays in the
 * cache.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.graphics.Bitmap;
import android.net.Uri;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lorsabex.hcmobile.plugins.map.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXMapMarkerComponentTest {
    // 1x1 frames of a GIF with a 4-colour table (red, green, blue, white): the indexes of the frames
    static byte[] gif(int... indexes) {
        // The header is the same for every image; only the frames appended after it vary.
        byte[] head = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x81, 0, 0,
                (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        // The size is the 25 header bytes, plus 23 bytes for each frame, plus one closing byte.
        // For the three frames of `gif(0, 1, 2)` that gives 25 + 69 + 1 = 95 bytes.
        byte[] out = Arrays.copyOf(head, head.length + indexes.length * 23 + 1);
        int p = head.length;
        for (int index : indexes) {
            // Each frame is the same 23 bytes except the byte at offset 20, which is set from the
            // frame's index.
            byte[] frame = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,
                    2, 2, (byte) (0x44 + 8 * index), 1, 0};
            System.arraycopy(frame, 0, out, p, frame.length);
            p += frame.length;
        }
        out[p] = 0x3B;
        return out;
    }

    /** Puts the icon where the marker's download keeps it, so no server is asked. */
    static String cached(String url, byte[] data) throws Exception {
        // The cache file is named after `Uri.encode(url)` in the app's cache directory, so the
        // same URL given in the props is served from this file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), Uri.encode(url));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return url;
    }

    /**
     * Reads the single pixel of each frame's bitmap, in icon order, so the result can be compared
     * against the frames' colours in order.
     */
    static int[] colours(List<BitmapDescriptor> icons) {
        int[] found = new int[icons.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = icons.get(i).getBitmap().getPixel(0, 0);
        }
        return found;
    }

    @Test
    public void placesOneMarkerWithEveryGifFrameAndItsInfoWindow() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        AMap aMap = map.getHostView().getMap();
        WXMapMarkerComponent marker = screen.make("hcm-amap-marker", map, "{position:{latitude:30.2,longitude:120.1}, title:'shop',"
                + " icon:'" + cached("http://127.0.0.1/a.gif", gif(0, 1, 2)) + "'}");
        WXMapInfoWindowComponent window = screen.make("hcm-amap-info-window", marker, "{}");
        WXMapInfoWindowComponent inner = screen.make("hcm-amap-info-window", window, "{}");
        // The icon decodes off the main thread, so the test polls until the one marker has more
        // than one frame rather than checking straight away.
        MapScreen.until(() -> aMap.getOverlays(Marker.class).size() == 1 && aMap.getOverlays(Marker.class).get(0).getIcons().size() > 1);

        List<Marker> markers = aMap.getOverlays(Marker.class);
        assertEquals(1, markers.size());
        Marker m = markers.get(0);
        assertEquals(new LatLng(30.2, 120.1), m.getPosition());
        assertEquals("shop", m.getTitle());
        // Frames 0, 1 and 2 give opaque red, green and blue, in that order.
        assertTrue(Arrays.equals(new int[]{0xffff0000, 0xff00ff00, 0xff0000ff}, colours(m.getIcons())));

        // A new icon replaces the whole frame list: `gif(3, 0)` leaves two frames, white then red.
        marker.setCallOutIcon(cached("http://127.0.0.1/b.gif", gif(3, 0)));
        MapScreen.until(() -> m.getIcons().size() == 2);
        assertTrue(Arrays.equals(new int[]{0xffffffff, 0xffff0000}, colours(m.getIcons())));

        WXMapMarkerComponent other = screen.make("hcm-amap-marker", map, "{position:{latitude:30.3,longitude:120.3}}");
        // Idling lets the second marker's Marker be added before the taps.
        MapScreen.idle(600);
        aMap.tapMarker(m);
        assertTrue(m.isInfoWindowShown());
        // The window is the marker's hcm-amap-info-window with its child; a marker without one shows its own view.
        assertSame(window.getHostView(), m.getInfoWindow());
        assertSame(window.getHostView(), inner.getHostView().getParent());
        // Overlays are listed in the order they were added, so index 1 is `other`'s Marker.
        Marker second = aMap.getOverlays(Marker.class).get(1);
        aMap.tapMarker(second);
        assertSame(other.getExtraUI(second), second.getInfoWindow());
        // Tapping the second marker deselects the first, so `marker` records selected then
        // deselected while `other` records only selected.
        assertEquals(Arrays.asList("selected", "deselected"), screen.events(marker));
        assertEquals(Arrays.asList("selected"), screen.events(other));
        // One made after its marker's Marker goes into the cache as well.
        WXMapInfoWindowComponent late = screen.make("hcm-amap-info-window", other, "{}");
        aMap.tapMarker(m);
        aMap.tapMarker(second);
        assertSame(late.getHostView(), second.getInfoWindow());

        // Turning the callout off hides an info window that is already shown.
        marker.setEnableCallOut(false);
        assertFalse(m.isInfoWindowShown());
    }

    @Test
    public void customMarkerFollowsItsPosition() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        AMap aMap = map.getHostView().getMap();
        WXMapCustomMarkerComponent custom = screen.make("hcm-amap-custom-marker", map, "{position:{latitude:30.2,longitude:120.1}}");
        // A custom marker is added without any polling and carries exactly one icon.
        Marker m = aMap.getOverlays(Marker.class).get(0);
        assertEquals(new LatLng(30.2, 120.1), m.getPosition());
        assertEquals(1, m.getIcons().size());

        // A new position moves the existing Marker: the count stays at 1 and the tap still selects
        // `custom`.
        custom.setPosition("{latitude:30.4,longitude:120.4}");
        aMap.tapMarker(m);
        assertEquals(1, aMap.getOverlays(Marker.class).size());
        assertEquals(new LatLng(30.4, 120.4), m.getPosition());
        assertEquals(Arrays.asList("selected"), screen.events(custom));
    }

    @Test
    public void outsideAMapViewNoMarkerIsMade() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapMarkerComponent marker = screen.make("hcm-amap-marker", null, "{position:{latitude:30.2,longitude:120.1}, title:'shop'}");
        WXMapCustomMarkerComponent custom = screen.make("hcm-amap-custom-marker", null, "{position:{latitude:30.2,longitude:120.1}}");
        MapScreen.idle(600);
        // With no map parent, the holder has nothing at index 0.
        assertNull(marker.getMapHolder().get(0));
        assertNull(custom.getMapHolder().get(0));
    }

    @Test
    public void aDownloadCutOffPartwayIsNotKept() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        // Port 0 lets the system pick a free port, whose number then goes into the icon URL.
        try (ServerSocket server = new ServerSocket(0)) {
            // The icon's server answers 200 and drops the connection partway through its body.
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // The response announces a chunk of 0x3e8 (1000) bytes, sends only six, and
                    // the socket then closes.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\nGIF89a".getBytes());
                } catch (Exception ignored) {
                }
            });
            answer.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/cut.gif";
            screen.make("hcm-amap-marker", map, "{position:{latitude:30.2,longitude:120.1}, icon:'" + url + "'}");
            MapScreen.idle(600);
            answer.join(5000);
            // The pause gives the download thread time to see the closed connection before the
            // test checks that no cache file was kept.
            Thread.sleep(300);
            assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), Uri.encode(url)).exists());
        }
    }
}
