// Part of the AMap search stand-in (not an AMap class): AMap's search servers are not here. A search
// answers on the main thread with AMap's success code 1000 and what the server has: nothing, unless a
// test's own call hands in the answer (PoiSearch/GeocodeSearch/Inputtips/BusLineSearch.setAnswer).
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

public class SearchServer {
    public static final int CODE_SUCCESS = 1000;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void answer(Runnable runnable) {
        sHandler.post(runnable);
    }
}
