// Stand-in for AMap search's com.amap.api.services.poisearch.PoiSearch (see core.SearchServer): the
// answer is the handed-in places whose title holds the keyword, one page of the query's size.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchServer;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public String getQueryString() {
            return keyword;
        }
    }

    private static final List<PoiItem> sAnswer = new ArrayList<>();
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /** The places a test's search server knows. */
    public static void setAnswer(List<PoiItem> places) {
        sAnswer.clear();
        sAnswer.addAll(places);
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : sAnswer) {
            if (query.keyword != null && item.getTitle() != null && item.getTitle().contains(query.keyword)) {
                found.add(item);
            }
        }
        int from = Math.min(found.size(), Math.max(0, query.pageNum - 1) * query.pageSize);
        final PoiResult result = new PoiResult(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        SearchServer.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, SearchServer.CODE_SUCCESS);
                }
            }
        });
    }
}
