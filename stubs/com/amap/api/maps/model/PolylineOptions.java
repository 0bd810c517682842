// Stand-in for AMap's PolylineOptions (com.amap.api.maps.model.PolylineOptions).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks AMap's add(), color() and width() chain, so points, colour and width change only through
 * Polyline.
 */
public final class PolylineOptions {
    public enum LineJoinType { LineJoinBevel, LineJoinMiter, LineJoinRound }

    public enum LineCapType { LineCapButt, LineCapSquare, LineCapArrow, LineCapRound }

    List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10;
    boolean dottedLine;
    int dottedLineType;
    LineJoinType lineJoinType = LineJoinType.LineJoinBevel;
    LineCapType lineCapType = LineCapType.LineCapRound;

    public PolylineOptions setDottedLine(boolean dotted) {
        dottedLine = dotted;
        return this;
    }

    public PolylineOptions setDottedLineType(int type) {
        dottedLineType = type;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        lineJoinType = type;
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        lineCapType = type;
        return this;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public int getDottedLineType() {
        return dottedLineType;
    }

    public LineJoinType getLineJoinType() {
        return lineJoinType;
    }

    public LineCapType getLineCapType() {
        return lineCapType;
    }
}
