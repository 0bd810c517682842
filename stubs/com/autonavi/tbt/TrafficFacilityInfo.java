// Stand-in for AMap navigation's com.autonavi.tbt.TrafficFacilityInfo: only passed to listeners, never filled here.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
