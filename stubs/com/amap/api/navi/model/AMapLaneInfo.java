// Stand-in for AMap navigation's com.amap.api.navi.model.AMapLaneInfo: only passed to listeners, never filled here.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
