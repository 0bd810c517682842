// Stand-in for AMap navigation's com.amap.api.navi.model.AMapNaviCameraInfo: only passed to listeners, never filled here.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
