// Stand-in for AMap navigation's engine (com.amap.api.navi.AMapNavi): AMap's route servers are not
// here, so a route calculation answers on the main thread as AMap does when no route is found
// (onCalculateRouteFailure), unless a test hands in the route its server would give
// (setRouteAnswer). Navigation along a route reports each of its points as a location, then the
// arrival. The strategy code is this stand-in's own (one bit a flag).
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    /** AMap's error code when no route can be had from its server. */
    public static final int NO_ROUTE = 2;
    private static AMapNavi sInstance;
    private static AMapNaviPath sRouteAnswer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> mListeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> mPaths = new HashMap<>();
    private int mNextId = 12;
    private int mSelected = -1;
    private boolean mNavigating;
    private int mEmulatorSpeed = 60;
    private boolean mInnerVoice;

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AMapNavi();
        }
        return sInstance;
    }

    /** The route a test's server answers with; null (the default) finds none. */
    public static void setRouteAnswer(AMapNaviPath path) {
        sRouteAnswer = path;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stored only: no voice is played and onGetNavigationText is never called here.
     */
    public void setUseInnerVoice(boolean use) {
        mInnerVoice = use;
    }

    public void setEmulatorNaviSpeed(int speed) {
        mEmulatorSpeed = speed;
    }

    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highSpeed, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (highSpeed ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /**
     * Only the first start and first end point are used; wayPoints and strategy are ignored, so
     * the handed-in route comes back whatever they are.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        calculate(from.isEmpty() ? null : from.get(0), to.isEmpty() ? null : to.get(0));
        return true;
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        calculate(from, to);
        return true;
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        calculate(from, to);
        return true;
    }

    private void calculate(final NaviLatLng from, final NaviLatLng to) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPaths.clear();
                if (sRouteAnswer == null || from == null || to == null) {
                    for (AMapNaviListener listener : new ArrayList<>(mListeners)) {
                        listener.onCalculateRouteFailure(NO_ROUTE);
                        listener.onCalculateRouteFailure(new AMapCalcRouteResult(NO_ROUTE, new int[0]));
                    }
                    return;
                }
                int id = mNextId++;
                mPaths.put(id, sRouteAnswer.forEnds(from, to));
                int[] ids = {id};
                for (AMapNaviListener listener : new ArrayList<>(mListeners)) {
                    listener.onCalculateRouteSuccess(ids);
                    listener.onCalculateRouteSuccess(new AMapCalcRouteResult(0, ids));
                }
            }
        });
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return mPaths;
    }

    public boolean selectRouteId(int id) {
        if (!mPaths.containsKey(id)) {
            return false;
        }
        mSelected = id;
        return true;
    }

    /** Follows the selected route (1 GPS, 2 emulator): each point a location, then the arrival. */
    public boolean startNavi(final int type) {
        final AMapNaviPath path = mPaths.get(mSelected);
        if (path == null) {
            return false;
        }
        mNavigating = true;
        for (AMapNaviListener listener : new ArrayList<>(mListeners)) {
            listener.onStartNavi(type);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every point is reported at once in one main-thread run, not at the pace
                // setEmulatorNaviSpeed sets for AMap's emulator, since nothing here reads that
                // speed; a stopNavi call from a listener halts the loop before the next point.
                for (NaviLatLng point : path.getCoordList()) {
                    if (!mNavigating) {
                        return;
                    }
                    for (AMapNaviListener listener : new ArrayList<>(mListeners)) {
                        listener.onLocationChange(new AMapNaviLocation(point, System.currentTimeMillis()));
                    }
                }
                mNavigating = false;
                for (AMapNaviListener listener : new ArrayList<>(mListeners)) {
                    if (type == 2) {
                        listener.onEndEmulatorNavi();
                    }
                    listener.onArriveDestination();
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        mNavigating = false;
    }

    public void destroy() {
        mNavigating = false;
        mListeners.clear();
        mPaths.clear();
        synchronized (AMapNavi.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
