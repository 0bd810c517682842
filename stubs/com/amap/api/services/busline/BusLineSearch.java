// Stand-in for AMap search's com.amap.api.services.busline.BusLineSearch (see core.SearchServer): the
// answer is the handed-in lines whose name holds the query, one page of the query's size.
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {
    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private static final List<BusLineItem> sAnswer = new ArrayList<>();
    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    /** The bus lines a test's server knows. */
    public static void setAnswer(List<BusLineItem> lines) {
        sAnswer.clear();
        sAnswer.addAll(lines);
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusLineAsyn() {
        List<BusLineItem> found = new ArrayList<>();
        for (BusLineItem line : sAnswer) {
            // Only the name substring and page size apply here; the query's category, city and
            // page number are ignored.
            if (query.getQueryString() != null && line.getBusLineName().contains(query.getQueryString()) && found.size() < query.getPageSize()) {
                found.add(line);
            }
        }
        final BusLineResult result = new BusLineResult(found);
        SearchServer.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusLineSearched(result, SearchServer.CODE_SUCCESS);
                }
            }
        });
    }
}
