/*
 * Binds a Weex marker element to an AMap marker whose icon is drawn from this component's own
 * children. The host view is a BitMapView that reports its rendered bitmap through a draw
 * listener. The marker is created only once both a position and a parent map view exist, whichever
 * of setPosition and the draw callback comes last. Until a rendered bitmap exists, a small black
 * placeholder serves as the icon.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lorsabex.hcmobile.plugins.map.widget.BitMapView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WXMapCustomMarkerComponent extends CHComponent<FrameLayout, Marker> {
    private WXMapViewComponent component;

    private Marker mMarker;

    private MapView mMapView;
    /**
     * Shared by all instances; once the static block fills it, it is an 8 by 8 black square used
     * as the fallback icon.
     */
    private static Bitmap mBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_4444);

    static {
        mBitmap.setPixel(0, 1, 3);
        for (int x = 0; x < mBitmap.getWidth(); x++) {
            for (int y = 0; y < mBitmap.getHeight(); y++) {
                mBitmap.setPixel(x, y, Color.BLACK);
            }
        }
    }


    /**
     * Latest bitmap the host view rendered; null until the first draw.
     */
    private Bitmap mCacheBitmap;

    private BitMapView frameLayout;
    /**
     * Null until a valid position is parsed, which blocks marker creation.
     */
    private LatLng markInfoLatLng;

    @Override
    public List<Marker> getMapHolder() {
        return Collections.singletonList(mMarker);
    }

    public WXMapCustomMarkerComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        // If the parent is not a map view, mMapView stays null and no marker is ever made.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            this.component = (WXMapViewComponent) getParent();
            mMapView = component.getHostView();
        }
        frameLayout = new BitMapView(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each redraw of the children replaces the cached bitmap and refreshes the marker icon.
        frameLayout.setOnDrawListener(new BitMapView.OnDrawListener() {
            @Override
            public void onDraw(Bitmap bitmap) {
                mCacheBitmap = bitmap;
                ensureMakeImageShow();
            }
        });
        return frameLayout;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mMarker != null) {
            mMarker.remove();
        }
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // A "position" value that is not a string, or is null, is dropped, yet true is still
        // returned, so the superclass never sees that key.
        switch (key) {
            case "position": {
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    setPosition(value);
                }
                return true;
            }
            default:
                return super.setProperty(key, param);
        }
    }

    @WXComponentProp(name = "position")
    public void setPosition(String position) {
        try {
            final JSONObject jsonObj = new JSONObject(position);
            // optDouble returns NaN for a missing key instead of throwing, so {"latitude":30}
            // still makes a LatLng.
            markInfoLatLng = new LatLng(jsonObj.optDouble("latitude"), jsonObj.optDouble("longitude"));
            // With no marker yet, this may create it; otherwise only the existing marker moves.
            if (mMarker == null) {
                ensureMakeImageShow();
            } else {
                mMarker.setPosition(markInfoLatLng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the marker lazily once a position exists and the parent is a map view, then sets its
     * icon; called from both setPosition and the draw callback, in either order.
     */
    private void ensureMakeImageShow() {
        if (markInfoLatLng == null || mMapView == null) return;
        if (mMarker == null) {
            MarkerOptions mo = new MarkerOptions();
            mo.draggable(false);
            mo.setFlat(true);
            mo.title("hcMapIcon");
            mo.snippet("hcMapInfo");
            mo.position(markInfoLatLng);
            mMarker = mMapView.getMap().addMarker(mo);
            mMarker.setClickable(true);
        }
        // The rendered bitmap wins once it exists; before that the black placeholder is shown.
        if (mCacheBitmap != null) {
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mCacheBitmap));
        } else {
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mBitmap));
        }
        mMarker.setPeriod(2);
        // Anchors the icon's center on the position rather than its bottom edge.
        mMarker.setAnchor(0.5f, 0.5f);
    }
}
