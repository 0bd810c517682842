package com.lorsabex.hcmobile.plugins.map.mode;

import com.amap.api.services.core.LatLonPoint;

/**
 * One row of the location picker: a place with its POI id, name, address and point, and whether
 * the user has selected it.
 */
public class SearchInfo {

    /**
     * isSelect has no accessor and is read and written directly. A new row starts unselected, with
     * all other fields null.
     */
    public boolean isSelect;

    public String poiId;

    public String name;

    public String address;

    public LatLonPoint point;

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }
}
