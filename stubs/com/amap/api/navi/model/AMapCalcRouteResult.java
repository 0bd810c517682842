// Stand-in for AMap navigation's com.amap.api.navi.model.AMapCalcRouteResult.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private int errorCode;
    private int[] routeid;

    public AMapCalcRouteResult(int errorCode, int[] routeid) {
        this.errorCode = errorCode;
        this.routeid = routeid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getRouteid() {
        return routeid;
    }
}
