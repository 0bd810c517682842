// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapCity: a city of the offline catalogue
// with its download state (AMap's OfflineMapStatus codes) and percent done.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String city;
    private String code;
    private int state = 6;
    private int completeCode;

    public OfflineMapCity() {
    }

    public OfflineMapCity(String city, String code) {
        this.city = city;
        this.code = code;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }
}
