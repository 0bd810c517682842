// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapManager: AMap's city catalogue and
// download servers are not here. The catalogue is empty unless a test hands one in (setCatalogue);
// a download answers on the main thread as AMap does when its server can't be reached (state 101,
// network error) unless a test hands in the state its server would give (setServerAnswer).
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final ArrayList<OfflineMapProvince> sCatalogue = new ArrayList<>();
    private static int sAnswerState = 101;
    private static int sAnswerComplete = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OfflineMapDownloadListener mListener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        mListener = listener;
    }

    /** A test's catalogue of provinces and cities (the SDK ships its own list). */
    public static void setCatalogue(List<OfflineMapProvince> provinces) {
        sCatalogue.clear();
        sCatalogue.addAll(provinces);
    }

    /** The state and percent a test's download server answers with. */
    public static void setServerAnswer(int state, int completeCode) {
        sAnswerState = state;
        sAnswerComplete = completeCode;
    }

    static ArrayList<OfflineMapCity> catalogueCities() {
        ArrayList<OfflineMapCity> cities = new ArrayList<>();
        for (OfflineMapProvince province : sCatalogue) {
            cities.addAll(province.getCityList());
        }
        return cities;
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return catalogueCities();
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>(sCatalogue);
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> done = new ArrayList<>();
        for (OfflineMapCity city : catalogueCities()) {
            if (city.getState() == 4) {
                done.add(city);
            }
        }
        return done;
    }

    public OfflineMapCity getItemByCityName(String name) {
        for (OfflineMapCity city : catalogueCities()) {
            if (city.getCity().equals(name)) {
                return city;
            }
        }
        return null;
    }

    public OfflineMapCity getItemByCityCode(String code) {
        for (OfflineMapCity city : catalogueCities()) {
            if (city.getCode().equals(code)) {
                return city;
            }
        }
        return null;
    }

    public OfflineMapProvince getItemByProvinceName(String name) {
        for (OfflineMapProvince province : sCatalogue) {
            if (province.getProvinceName().equals(name)) {
                return province;
            }
        }
        return null;
    }

    public void downloadByCityName(String name) {
        final OfflineMapCity city = getItemByCityName(name);
        // For an unknown city, AMap's manager throws its checked AMapException; this stub throws
        // IllegalArgumentException instead.
        if (city == null) {
            throw new IllegalArgumentException("无效的参数 - IllegalArgumentException");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                city.setState(sAnswerState);
                city.setCompleteCode(sAnswerComplete);
                if (mListener != null) {
                    mListener.onDownload(sAnswerState, sAnswerComplete, city.getCity());
                }
            }
        });
    }

    public void remove(String name) {
        OfflineMapCity city = getItemByCityName(name);
        if (city != null) {
            city.setState(6);
            city.setCompleteCode(0);
        }
        if (mListener != null) {
            mListener.onRemove(city != null, name, city != null ? "" : "没有该城市");
        }
    }

    public void destroy() {
        mListener = null;
    }
}
