// Stand-in for AMap search's com.amap.api.services.core.PoiItem: a place a search answers with.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private String provinceName;
    private String cityName;
    private String adName;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdName() {
        return adName;
    }

    public String getTypeCode() {
        return null;
    }

    public String getTel() {
        return null;
    }

    public String getShopID() {
        return null;
    }

    public String getPostcode() {
        return null;
    }

    public String getWebsite() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getProvinceCode() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getAdCode() {
        return null;
    }

    public String getDirection() {
        return null;
    }

    public String getBusinessArea() {
        return null;
    }

    @Override
    public String toString() {
        return title;
    }
}
