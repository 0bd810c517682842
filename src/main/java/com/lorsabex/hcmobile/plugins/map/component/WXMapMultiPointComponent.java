/*
 * Draws a list of positions as one multi-point overlay on the enclosing map view, driven by Weex
 * properties. positionList parses JSON into point items, pointColor paints a filled-circle icon,
 * and icon downloads an image and swaps it in once it has loaded. Icon and color changes rebuild
 * the overlay through reCreateMultiPoint, while a new position list only replaces the items of an
 * existing overlay. The map view is taken from the parent in initComponentHostView, and nothing is
 * drawn before that. Each item's title keeps its source JSON, which is sent back as "data" in
 * selected and deselected events.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.ImageUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXMapMultiPointComponent extends CHComponent<ViewGroup, MultiPointItem> {

    /**
     * Replaced as a whole by setPosition and null until the first positionList arrives;
     * reCreateMultiPoint pushes it into a new overlay.
     */
    private List<MultiPointItem> mMultiPointItems;
    private MultiPointOverlay mMultiPointOverlay;
    private MapView mMapView;
    /**
     * Opaque default color, which setColor compares against to skip redrawing an unchanged icon.
     */
    private int mColor = 0xFF13509C;
    private String mMapIconUrl;
    private Bitmap iconBit;
    /**
     * Static, so it is read from the screen only by the first construction and then shared by
     * every instance; it sizes downloaded icons.
     */
    private static int displayWidth=0;

    public WXMapMultiPointComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        Log.d("powyin: 0:", "create");
        if(displayWidth==0){
            DisplayMetrics metrics = HcmobileApp.getApplication().getResources().getDisplayMetrics();
            displayWidth = metrics.widthPixels;
        }
        // Builds the default circle icon so an overlay can be drawn before any pointColor or icon
        // value arrives.
        iconBit = createIconBit(mColor);
    }

    @Override
    public List<MultiPointItem> getMapHolder() {
        return mMultiPointItems;
    }

    @Override
    public void gainClickStatus(MultiPointItem data) {
        HashMap<String, Object> params = new HashMap<>();
        // The title holds the point's JSON text from setPosition, so listeners get the original
        // object for the point.
        params.put("data", data.getTitle());
        getInstance().fireEvent(getRef(), "selected", params);
    }

    @Override
    public void cleanClickStatus(MultiPointItem data) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", data.getTitle());
        getInstance().fireEvent(getRef(), "deselected", params);
    }

    @Override
    protected ViewGroup initComponentHostView(Context context) {
        // mMapView is only set when the parent is a map view. Without it reCreateMultiPoint draws
        // nothing.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            WXMapViewComponent parent = (WXMapViewComponent) getParent();
            mMapView = parent.getHostView();
        }
        Log.d("powyin: 1:", "init");
        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The overlay is taken off the map before its resources are released.
        if (mMultiPointOverlay != null) {
            mMultiPointOverlay.remove();
            mMultiPointOverlay.destroy();
        }
    }

    private void reCreateMultiPoint() {
        if (mMapView == null) return;
        // The old overlay must be removed first, or the new one would be drawn on top of it and
        // both would show.
        if (mMultiPointOverlay != null) {
            mMultiPointOverlay.remove();
            mMultiPointOverlay.destroy();
            mMultiPointOverlay = null;
        }

        final MultiPointOverlayOptions multiPointOverlayOptions = new MultiPointOverlayOptions();
        multiPointOverlayOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBit));
        // Centers the icon on each coordinate rather than hanging it from a corner.
        multiPointOverlayOptions.anchor(0.5f, 0.5f);
        mMultiPointOverlay = mMapView.getMap().addMultiPointOverlay(multiPointOverlayOptions);

        if (mMultiPointItems != null) {
            mMultiPointOverlay.setItems(mMultiPointItems);
        }
    }


    private Bitmap createIconBit(int color) {
        DisplayMetrics metrics = HcmobileApp.getApplication().getResources().getDisplayMetrics();
        // Icon diameter is 2.5% of screen width; for example 1080 px gives 27 px, while 480 px
        // gives 12, which the next line raises to 15.
        int size = (int) (metrics.widthPixels * 0.025f);
        size = Math.max(15, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        // Radius is width / 2.2 rather than / 2, leaving a small margin inside the bitmap; a 27 px
        // bitmap gets a radius of about 12.3.
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2.2f, paint);
        return bitmap;
    }


    @WXComponentProp(name = "pointColor")
    public void setColor(int color) {
        Log.d("powyin: 3:", Integer.toHexString(color) + "  :");
        // Forces full alpha, so 0x13509C becomes 0xFF13509C, the default, and the check below then
        // skips the rebuild.
        color = 0xFF000000 | color;
        if (mColor != color) {
            mColor = color;
            iconBit = createIconBit(mColor);
            reCreateMultiPoint();
        }
    }

    @WXComponentProp(name = "icon")
    public void setIcon(String pointIcon){
        Log.d("powyin: 5:", String.valueOf(pointIcon));
        // The URL is stored before the download finishes, so setting the same URL again does not
        // start a second download.
        if(pointIcon!= null && !pointIcon.equals(mMapIconUrl)){
            mMapIconUrl = pointIcon;
            final File cacheFile = FileUtil.getRandomFilePath(HcmobileApp.getApplication(),null, null, false);

            // Results are handled on the main thread because the overlay is changed there; on
            // error the current icon is kept.
            HttpManager.fileDownLoad(Collections.singletonMap(pointIcon, cacheFile)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DownInfo>() {
                @Override public void onSubscribe( Disposable d) { }
                @Override public void onNext( DownInfo value) { }
                @Override public void onError( Throwable e) { }

                @Override
                public void onComplete() {
                    if(cacheFile.exists() && cacheFile.length()> 0){
                        // Downloaded icons are scaled to 7% of display width; for example 1080 px
                        // gives 75 px.
                        int width = (int) (WXMapMultiPointComponent.displayWidth * 0.07);
                        Bitmap bitmap = ImageUtil.getBitmap(cacheFile, width,width);
                        if(bitmap!=null){
                            iconBit = bitmap;
                            reCreateMultiPoint();
                        }
                    }
                }
            });
        }
    }

    @WXComponentProp(name = "positionList")
    public void setPosition( String positionJson) {
        Log.d("powyin: 2:", String.valueOf(positionJson));
        List<MultiPointItem> items = new ArrayList<>();
        try {
            // If the string does not parse, the list stays empty and the points shown are cleared.
            JSONArray jsonArray = new JSONArray(positionJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    double latitude = jsonObject.optDouble("latitude", 0);
                    double longitude = jsonObject.optDouble("longitude", 0);
                    // A missing or exactly zero coordinate drops the point, so points on the
                    // equator or the prime meridian are skipped.
                    if (latitude != 0 && longitude != 0) {
                        LatLng latLng = new LatLng(latitude, longitude);
                        MultiPointItem multiPointItem = new MultiPointItem(latLng);
                        multiPointItem.setTitle(jsonObject.toString());
                        items.add(multiPointItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMultiPointItems = items;
        // A null overlay means none was built yet; if the map view is also absent, the items are
        // only stored.
        if (mMultiPointOverlay == null) {
            reCreateMultiPoint();
        } else {
            mMultiPointOverlay.setItems(items);
        }
    }
}
