/*
 * Groups the map plugin's string keys. Name holds the key names for markers, callouts, map
 * options, sample points and shape styles, and EVENT holds the event names for drag and zoom.
 */
package com.lorsabex.hcmobile.plugins.map.util;

public class Constant {

    public interface Name {
        String MARKER = "marker";
        String TITLE = "title";
        String POSITION = "position";
        String ICON = "icon";

        String OPEN = "open";
        String OFFSET = "offset";
        String CALLOUT_ICON = "calloutIcon";
        String CAN_SHOW_CALLOUT = "canShowCallout";

        String STCenter = "center";
        String STKey = "apiKey";
        String STZooM = "zoomLevel";
        String STScrollEnabled = "scrollEnabled";

        // 动作
        String ActionClickMarker="clickMarker";
        String ActionClickMarkerUN="deselectedMarker";


        String ListPosition = "positionList";

        // 样本点
        String PointIcon = "icon";
        String PointColor = "pointColor";


        // 图形 点 线 面
        String UIZoomEnable = "zoomEnabled";
        String UIShowLocationTouch = "showPositioning";
        String UIShowUserLocationIcon = "showUserLocation";

        String UIShowTraffic = "showTraffic";
        String UIShowCOMPASS = "showCompass";
        String UIShowScale = "showScale";

        String UIPoints = "points";
        String UIPoints2 = "points2";

        String UIPolygonHoles = "holes";
        String UIPolygonColorFill = "fillColor";

        String UIStrokeColor = "strokeColor";
        String UIStrokeWidth = "lineWidth";

        /**
         * Has the same value, fillColor, as UIPolygonColorFill, so circle and polygon fill read
         * from one key.
         */
        String UICircleFillColor = "fillColor";
        /**
         * Has the same value as STCenter, so a circle's center and the map's center use one key
         * name.
         */
        String UICircleCenter = "center";
        String UICircleRadius = "radius";
        String UICircleHoles = "holes";
        String UIPolyLineDashType = "lineDashType";
        String UIPolyLineJoinType = "lineJoinType";
        String UIPolyLineCapType = "lineCapType";
        /**
         * Has the same string as UIPolyLineDashType, so circle stroke type and polyline dash type
         * share one key.
         */
        String UICircleStrokeType = "lineDashType";

    }

    public interface EVENT{
        String DRAG_CHANGE="dragend";
        String UI="zoomchange";
        String zoomBegin="willZoom";
        String zoomEnd="didZoom";
    }

}
