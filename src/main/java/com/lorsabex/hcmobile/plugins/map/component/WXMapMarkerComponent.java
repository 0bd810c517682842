/*
 * Places one marker on the AMap map of a parent map component and keeps it in step with the Weex
 * props title, position, icon, calloutIcon and canShowCallout. Each setter stores its value in a
 * field and calls ensureMakeImageShow. That method runs only once a map view has been taken from
 * the parent, and posts a run 500 ms later on the app handler that creates the marker on first use
 * and then applies the stored fields. Icons that are not data URIs go through fileDownLoadSimple,
 * which caches the file in the app's cache dir on an I/O thread and reports back on the main
 * thread, where GIFs become frame lists and other images are scaled. The overrides expose the
 * marker, fire selected and deselected events and supply the info-window view, and destroy removes
 * the marker from the map.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.util.Base64;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.util.GifDecoder;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host view is an empty view group, because the marker is drawn by the map itself; Marker is
 * the holder type passed to the click and extra-UI callbacks.
 */
public class WXMapMarkerComponent extends CHComponent<ViewGroup, Marker>
{

    /**
     * Set only in initComponentHostView when the parent is a WXMapViewComponent; while it is null,
     * ensureMakeImageShow does nothing.
     */
    private MapView mMapView;
    /**
     * Applied as the marker's title on every delayed run while it is non-null; this default shows
     * until a title prop arrives.
     */
    private String markInfoTitle = "cccc";

    /**
     * Inflated once by getExtraUI and reused on every later call.
     */
    private View mIntentView;

    /**
     * Created by the first delayed run in ensureMakeImageShow and null before that, which is why
     * the click callbacks and setters check it.
     */
    private Marker mMarker;
    /**
     * Default position, used until setPosition parses a new one.
     */
    private LatLng markInfoLatLng = new LatLng(30.185372,120.198062);
    /**
     * Read by gainClickStatus and getExtraUI on each call, so a change applies to the next
     * selection.
     */
    private boolean mEnableShowInfoWindow = true;
    /**
     * Pending icon source; the delayed run clears it once it has started loading it, so later runs
     * skip it.
     */
    private String markInfoIcon = null;
    private String markInfoCallOutIcon = null;


    @Override
    public List<Marker> getMapHolder()
    {
        // Before the delayed run has created the marker, the list holds a single null.
        return Collections.singletonList(mMarker);
    }

    @Override
    public void gainClickStatus(Marker hold)
    {
        // Before the marker exists a click does nothing, and no event fires.
        if (mMarker == null) return;
        getInstance().fireEvent(getRef(), "selected");
        // The canShowCallout setting decides whether a selection opens or closes the info window.
        if (mEnableShowInfoWindow) mMarker.showInfoWindow();
        else mMarker.hideInfoWindow();
    }

    @Override
    public void cleanClickStatus(Marker hold)
    {
        // Only fires the event; the info window is left as it is.
        getInstance().fireEvent(getRef(), "deselected");
    }

    @Override
    public View getExtraUI(Marker hold)
    {
        if (this.mIntentView == null)
        {
            // Inflated without a parent view; the same instance is returned on every later call.
            this.mIntentView = LayoutInflater.from(getContext()).inflate(R.layout.hc_plugin_map_search_intent_view, null);
        }
        // When canShowCallout is false, no extra view is given, even though it has already been
        // inflated.
        return mEnableShowInfoWindow ? mIntentView : null;
    }

    public WXMapMarkerComponent(final WXSDKInstance instance, WXDomObject dom, final WXVContainer parent)
    {
        super(instance, dom, parent);
    }

    // Checks the file header for the "GIF" signature
    private static boolean isGif(String path)
    {
        // Any failure, such as a missing file, is caught and the method returns false.
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(path);
            byte[] buffer = new byte[3];
            // A file shorter than three bytes cannot carry the signature, so it is not treated as
            // a GIF.
            if (fis.read(buffer) != 3)
            {
                return false;
            }
            return buffer[0] == 71 && buffer[1] == 73 && buffer[2] == 70;
        } catch (Exception e)
        {

        } finally
        {
            // The stream is closed on every path, including the early false return.
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Takes the map view from the parent only when the parent is a WXMapViewComponent. Otherwise
     * mMapView stays null, and the setters only keep their values: no marker is made.
     */
    @Override
    protected ViewGroup initComponentHostView(Context context)
    {
        if (getParent() != null && getParent() instanceof WXMapViewComponent)
        {
            mMapView = ((WXMapViewComponent) getParent()).getHostView();
        }
        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // A marker exists only if a delayed run created one; otherwise there is nothing on the map
        // to remove.
        if (mMarker != null)
        {
            mMarker.remove();
        }

    }

    @WXComponentProp(name = "calloutIcon")
    public void setCallOutIcon(String icon)
    {
        // Takes effect on the next delayed run, which starts the download and then clears the
        // field.
        markInfoCallOutIcon = icon;
        ensureMakeImageShow();
    }

    @Override
    protected boolean setProperty(String key, Object param)
    {
        switch (key)
        {
            case "position":
                // Lets a position value routed through setProperty take the same JSON path as the
                // annotated setter.
                String string = WXUtils.getString(param, null);
                if (string != null)
                {
                    setPosition(string);
                }
                // The key counts as handled even when no string is obtained, so the parent class
                // never processes position.
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "title")
    public void setTitle(String title)
    {
        // A null title leaves the marker's current title unchanged, because the run applies only
        // non-null titles.
        markInfoTitle = title;
        ensureMakeImageShow();
    }

    @WXComponentProp(name = "icon")
    public void setIcon(String urlIcon)
    {

        // A value starting with "data" is decoded inline; any other value is treated as a URL,
        // downloaded and cached.
        markInfoIcon = urlIcon;
        ensureMakeImageShow();
    }

    @WXComponentProp(name = "canShowCallout")
    public void setEnableCallOut(Boolean enableShowCallOut)
    {
        System.out.println("------------------------------------------------>>>>>>>>>>>>>>>>>>" + enableShowCallOut);

        // An existing marker switches its info window at once; before the marker exists, only the
        // flag is kept.
        this.mEnableShowInfoWindow = enableShowCallOut == null ? true : enableShowCallOut;
        if (mMarker != null)
        {
            if (!mEnableShowInfoWindow)
            {
                mMarker.hideInfoWindow();
            }else{
                mMarker.showInfoWindow();
            }
        }
    }

    @WXComponentProp(name = "position")
    public void setPosition(String position)
    {
        try
        {
            // Expects an object with numeric latitude and longitude keys; a missing key gives NaN
            // through optDouble.
            JSONObject jsonObject = new JSONObject(position);
            markInfoLatLng = new LatLng(jsonObject.optDouble("latitude"),jsonObject.optDouble("longitude"));
            ensureMakeImageShow();
        } catch (JSONException e)
        {
            // Invalid JSON keeps the previous position and posts no update.
            e.printStackTrace();
        }
    }

    private void ensureMakeImageShow()
    {
        // Values stored while this is null are applied together by the first run posted after a
        // map view is present.
        if (mMapView == null) return;
        // Each setter posts its own run after 500 ms, so a batch of props leads to several runs;
        // the first one creates the marker, and the rest only reapply the fields.
        HcmobileApp.getHandle().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (mMarker == null)
                {
                    // The marker is built at the stored position, not draggable and flat, with a
                    // placeholder title and snippet; the stored title overwrites the placeholder
                    // just below.
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.draggable(false);
                    markerOptions.setFlat(true);
                    markerOptions.title("hcMapIcon");
                    markerOptions.snippet("hcMapInfo");
                    markerOptions.position(markInfoLatLng);
                    mMarker = mMapView.getMap().addMarker(markerOptions);
                    mMarker.setClickable(true);
                    // Info-window children made before the marker go into the map's cache under
                    // its id; one made later puts itself there.
                    for (int idx = 0; idx < getChildCount(); idx++)
                    {
                        // The cast to WXMapViewComponent holds because mMapView is set only when
                        // the parent has that type.
                        if (getChild(idx) instanceof WXMapInfoWindowComponent)
                        {
                            ((WXMapViewComponent) getParent()).getCachedInfoWindow().put(mMarker.getId(), (WXMapInfoWindowComponent) getChild(idx));
                        }
                    }
                }

                if (markInfoTitle != null)
                {
                    mMarker.setTitle(markInfoTitle);
                }

                if (markInfoLatLng != null)
                {
                    mMarker.setPosition(markInfoLatLng);
                }

                if (!TextUtils.isEmpty(markInfoIcon))
                {
                    // Inline data URIs are decoded on the spot, from the data after their header's
                    // comma, whatever their image type.
                    if (markInfoIcon.startsWith("data"))
                    {
                        // Only the part after the first comma is decoded; a string with no comma
                        // is decoded whole, because indexOf returns -1 and substring then starts
                        // at 0.
                        byte[] decode = Base64.decodeFast(markInfoIcon.substring(markInfoIcon.indexOf(",") + 1));
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    else
                    {
                        // Subscribing starts the download on an I/O thread, and onSuccess runs on
                        // the main thread, where the marker is updated.
                        Single<Uri> single = fileDownLoadSimple(markInfoIcon);
                        single.subscribe(new SingleObserver<Uri>()
                        {
                            @Override
                            public void onSubscribe(Disposable d)
                            {

                            }

                            @Override
                            public void onSuccess(Uri uri)
                            {
                                // A null URI or a file that no longer exists leaves the icon
                                // unchanged.
                                if (uri != null && (new File(uri.getPath())).exists())
                                {
                                    // A GIF is read frame by frame, and frames that are null or
                                    // recycled are skipped.
                                    if (isGif(uri.getPath()))
                                    {
                                        GifDecoder gifDecoder = new GifDecoder();
                                        FileInputStream stream = null;
                                        try
                                        {
                                            stream = new FileInputStream(uri.getPath());
                                            gifDecoder.read(stream);
                                            List<BitmapDescriptor> descriptors = new ArrayList<>();
                                            for (int i = 0; i < gifDecoder.getFrameCount(); i++)
                                            {
                                                Bitmap frame = gifDecoder.getFrame(i);
                                                if (frame != null && !frame.isRecycled())
                                                {
                                                    descriptors.add(BitmapDescriptorFactory.fromBitmap(frame));
                                                }
                                            }
                                            // The frame list becomes the marker's icons, and the
                                            // period set next controls how the map library
                                            // switches between them.
                                            mMarker.setIcons(descriptors);
                                            mMarker.setPeriod(2);
                                        } catch (Exception e)
                                        {
                                            // A read error before setIcons leaves the previous
                                            // icon in place.
                                            e.printStackTrace();
                                        } finally
                                        {
                                            if (stream != null)
                                            {
                                                try
                                                {
                                                    stream.close();
                                                } catch (IOException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else
                                    {
                                        if (mMarker != null)
                                        {
                                            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                                            // A file that is no image, e.g. an error page, leaves
                                            // the icon as it is.
                                            if (bitmap == null) return;
                                            Resources resources = HcmobileApp.getApplication().getResources();
                                            DisplayMetrics dm = resources.getDisplayMetrics();
                                            // Example: a screen 1080 px wide gives a reference
                                            // width of 72 px.
                                            float referenceWidth = (float) (1.0 * dm.widthPixels / 15.0);
                                            float scale = 1;
                                            double linearThresholdWidth = 0.5;
                                            // Small icons are scaled up relative to a fifteenth of the screen width
                                            double widthRatio = bitmap.getWidth() / (referenceWidth * 1.0);
                                            // With that 72 px reference, an 8 px wide image (ratio
                                            // 0.11) is scaled 8 times, 16 px (0.22) 4 times and 30
                                            // px (0.42) twice; 36 px or wider (ratio 0.5 and up)
                                            // is kept at its size.
                                            if (widthRatio < linearThresholdWidth / 4)
                                            {
                                                scale = 8;
                                            }
                                            else if (widthRatio < linearThresholdWidth / 2)
                                            {
                                                scale = 4;
                                            }
                                            else if (widthRatio < linearThresholdWidth)
                                            {
                                                scale = 2;
                                            }
                                            if (scale != 1)
                                            {
                                                Matrix matrix = new Matrix();
                                                matrix.postScale(scale, scale);
                                                // The scaled copy is made with filtering; when no
                                                // scaling is needed, the decoded bitmap is used
                                                // directly.
                                                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(resizeBmp));
                                            } else
                                            {
                                                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                e.printStackTrace();
                            }
                        });
                    }
                }
                // Cleared after the load has started, so a later run, for example one posted by a
                // title change, does not fetch the icon again.
                markInfoIcon = null;

                if (!TextUtils.isEmpty(markInfoCallOutIcon))
                {
                    // The callout icon takes the same cached download path as the icon.
                    Single<Uri> single = fileDownLoadSimple(markInfoCallOutIcon);
                    single.subscribe(new SingleObserver<Uri>()
                    {
                        @Override
                        public void onSubscribe(Disposable d)
                        {

                        }

                        @Override
                        public void onSuccess(Uri uri)
                        {
                            if (uri != null && (new File(uri.getPath())).exists())
                            {
                                if (isGif(uri.getPath()))
                                {
                                    GifDecoder gifDecoder = new GifDecoder();
                                    FileInputStream stream = null;
                                    try
                                    {
                                        stream = new FileInputStream(uri.getPath());
                                        gifDecoder.read(stream);
                                        List<BitmapDescriptor> descriptors = new ArrayList<>();
                                        for (int i = 0; i < gifDecoder.getFrameCount(); i++)
                                        {
                                            Bitmap frame = gifDecoder.getFrame(i);
                                            if (frame != null && !frame.isRecycled())
                                            {
                                                descriptors.add(BitmapDescriptorFactory.fromBitmap(frame));
                                            }
                                        }
                                        mMarker.setIcons(descriptors);
                                        mMarker.setPeriod(2);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    } finally
                                    {
                                        if (stream != null)
                                        {
                                            try
                                            {
                                                stream.close();
                                            } catch (IOException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else
                                {
                                    // The marker is checked only here; the GIF branch above calls
                                    // it without a check.
                                    if (mMarker != null)
                                    {
                                        // A non-GIF callout image is set as the marker's own icon
                                        // straight from the file, without the scaling used for the
                                        // icon.
                                        mMarker.setIcon(BitmapDescriptorFactory.fromPath(uri.getPath()));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            e.printStackTrace();
                        }
                    });
                }
                // Cleared for the same reason as markInfoIcon, so each callout value is fetched
                // once per setter call.
                markInfoCallOutIcon = null;

                // Centres the icon on the marker position, on every run.
                mMarker.setAnchor(0.5f, 0.5f);
            }
        }, 500);
    }


    /**
     * Each call returns a new Single, and the network or cache work runs only when that Single is
     * subscribed.
     */
    private static Single<Uri> fileDownLoadSimple(final String url)
    {
        return Single.create(new SingleOnSubscribe<Uri>()
        {
            @Override
            public void subscribe(SingleEmitter<Uri> emitter) throws Exception
            {
                // The cache file name is the URL-encoded URL, so each distinct URL has its own
                // file in the app's cache dir.
                final File to = new File(HcmobileApp.getApplication().getCacheDir(), Uri.encode(url));
                // A cached file of zero length does not count as a hit and is fetched again.
                if (to.exists() && to.length() > 0)
                {
                    emitter.onSuccess(Uri.fromFile(to));
                } else
                {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try
                    {
                        URL urlRemote = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) urlRemote.openConnection();
                        // Only the connect step has a 5 s limit; reads use the connection's
                        // default timeout.
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        // Only a 200 response is written to the cache and emitted.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            inputStream = connection.getInputStream();
                            outputStream = new FileOutputStream(to);
                            // Copies the body in 1 KB chunks until read returns -1 at end of
                            // stream.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = inputStream.read(buffer)) != -1)
                            {
                                outputStream.write(buffer, 0, length);
                            }
                            // Both streams are closed before success is emitted, so the file is
                            // complete when onSuccess opens it.
                            inputStream.close();
                            outputStream.close();
                            emitter.onSuccess(Uri.fromFile(to));
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // An exception partway through would leave a partial file in the cache,
                        // which the cache check above would reuse, so it is deleted.
                        to.delete();
                        // The error reaches the subscriber's onError, which in this class only
                        // logs it.
                        emitter.onError(e);
                    } finally
                    {
                        // Closes whatever was opened if the copy stopped early; for a completed
                        // copy, the streams were already closed above.
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null)
                        {
                            try
                            {
                                outputStream.close();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

}
