// Stand-in for AMap search's com.amap.api.services.busline.BusLineQuery.
package com.amap.api.services.busline;

public class BusLineQuery {
    public enum SearchType {
        BY_LINE_ID, BY_LINE_NAME
    }

    private final String queryString;
    private final SearchType category;
    private final String city;
    private int pageSize = 10;
    private int pageNumber;

    public BusLineQuery(String queryString, SearchType category, String city) {
        this.queryString = queryString;
        this.category = category;
        this.city = city;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Stored only: BusLineSearch always answers with the first page.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
