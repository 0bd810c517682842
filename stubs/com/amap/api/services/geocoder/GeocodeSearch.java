// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeSearch (see core.SearchServer):
// a reverse geocode answers the handed-in address, else an empty one.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static RegeocodeAddress sAnswer;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    /** The address a test's server gives for any point; null for none. */
    public static void setAnswer(RegeocodeAddress address) {
        sAnswer = address;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        // The query's point and radius are ignored in this stub; AMap answers for that point.
        final RegeocodeResult result = new RegeocodeResult(query, sAnswer == null ? new RegeocodeAddress() : sAnswer);
        SearchServer.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SearchServer.CODE_SUCCESS);
                }
            }
        });
    }
}
