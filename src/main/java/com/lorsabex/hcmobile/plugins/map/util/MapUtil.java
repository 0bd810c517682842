/*
 * Thins a list of on-screen road segments and finds segments near the map centre. Thinning drops
 * segments weighted above the current zoom and splits a square around the centre into a 3x3 grid.
 * It then keeps the top-ranked segments of each cell up to a quota set by device memory, and
 * returns at most 500 in total. Both public methods share a cached screen size and the same
 * geometric test: endpoint distance, then perpendicular distance with a projection check.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.MultiLineObj;
import com.lorsabex.hcmobile.util.RomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MapUtil {

    /**
     * Cached on first use; separate stores the larger screen side and getCenterArea the width, so
     * the value depends on which of them runs first while it is still 0.
     */
    private static int maxScreenPixels;

    /**
     * Orders by ascending weight; for equal weights the longer segment, by squared lef-rig length,
     * comes first, and equal lengths compare as 0.
     */
    private static Comparator<MultiLineObj> comparator = new Comparator<MultiLineObj>() {
        @Override
        public int compare(MultiLineObj o1, MultiLineObj o2) {
            if(o1.weight != o2.weight) {
                return (int)(o1.weight - o2.weight);
            } else {
                double result = (o1.rig.latitude - o1.lef.latitude) * (o1.rig.latitude - o1.lef.latitude) + (o1.rig.longitude - o1.lef.longitude) * (o1.rig.longitude - o1.lef.longitude) - ((o2.rig.latitude - o2.lef.latitude) * (o2.rig.latitude - o2.lef.latitude) + (o2.rig.longitude - o2.lef.longitude) * (o2.rig.longitude - o2.lef.longitude));
                if(result > 0.0D) {
                    return -1;
                } else {
                    return result < 0.0D?1:0;
                }
            }
        }
    };

    /**
     * 将可视范围分为3x3区域，按权重挑选每个区域内的线段
     */
    public static List<MultiLineObj> separate(double centerX, double centerY, AMap aMap, List<MultiLineObj> screenRoads) {

        List<MultiLineObj> saveRoads = new ArrayList<>();
        // A copy, so removing segments below never changes the caller's list.
        List<MultiLineObj> roadSegmentsTemp = new ArrayList<>(screenRoads);

        DisplayMetrics displayMetrics;
        if(maxScreenPixels == 0) {
            displayMetrics = HcmobileApp.getApplication().getResources().getDisplayMetrics();
            maxScreenPixels = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        float scale = aMap.getScalePerPixel();
        // Example: a 1080x1920 screen gives 1920; at scale 1.0, range = 1920/111000 ≈ 0.0173,
        // times 0.82 ≈ 0.0142, so each grid cell is about 0.00473 wide.
        double range = maxScreenPixels * scale / 111000.0D;
        range *= 0.82D;
        float mapZoom = HCMapRecord.getInstance().getMapZoom();

        // Segments weighted above the zoom from HCMapRecord are dropped before the grid pass, so
        // they are never returned.
        for(Iterator iterator = roadSegmentsTemp.iterator(); iterator.hasNext(); ) {
            MultiLineObj multiLineObj = (MultiLineObj)iterator.next();
            if(multiLineObj.weight > mapZoom) {
                iterator.remove();
            }
        }

        double cutSize = range / 3.0D;
        // centerX is compared with longitudes and centerY with latitudes; the grid is a square of
        // side range centred on them, and centerXL, centerYL is its lower-left corner.
        double centerXL = centerX - range / 2.0D;
        double centerYL = centerY - range / 2.0D;

        for(int x = 0; x < 3; ++x) {
            for(int y = 0; y < 3; ++y) {
                double cellX = x * cutSize + centerXL + cutSize / 2.0D;
                double cellY = y * cutSize + centerYL + cutSize / 2.0D;
                List<MultiLineObj> areaRoadObjs = new ArrayList<>();
                // Half the cell diagonal, so the circle around the cell centre covers the whole
                // cell and overlaps its neighbours.
                double d = cutSize / 2.0D * Math.sqrt(2.0D);

                try {
                    for(int i = 0; i < roadSegmentsTemp.size(); ++i) {
                        MultiLineObj roadObj = roadSegmentsTemp.get(i);
                        // A segment joins the cell if an endpoint lies within d, or its line
                        // passes within d and the centre projects between its ends. It is then
                        // removed from the working list, so at most one cell, the first in
                        // x-then-y order, claims it, and i steps back to revisit the shifted
                        // index.
                        if(Math.sqrt((roadObj.lef.longitude - cellX) * (roadObj.lef.longitude - cellX) + (roadObj.lef.latitude - cellY) * (roadObj.lef.latitude - cellY)) < d) {
                            areaRoadObjs.add(roadObj);
                            roadSegmentsTemp.remove(roadObj);
                            --i;
                        } else if(Math.sqrt((roadObj.rig.longitude - cellX) * (roadObj.rig.longitude - cellX) + (roadObj.rig.latitude - cellY) * (roadObj.rig.latitude - cellY)) < d) {
                            areaRoadObjs.add(roadObj);
                            roadSegmentsTemp.remove(roadObj);
                            --i;
                        } else if(distanceToLine(cellX, cellY, roadObj) < d && projectsInsideSegment(cellX, cellY, roadObj)) {
                            areaRoadObjs.add(roadObj);
                            roadSegmentsTemp.remove(roadObj);
                            --i;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Collections.sort(areaRoadObjs, comparator);
                    // Per-cell quota, read again for every cell: 2 or 3 GB give 25, 4 gives 35, 5
                    // gives 45, 6 gives 55, 7 or more give 65, and any other value, such as 0 or
                    // 1, gives 20.
                    int memoryGb = RomUtil.getTotalMemory();
                    int size = 25;
                    switch(memoryGb) {
                        case 2:
                        case 3:
                            break;
                        case 4:
                            size = 35;
                            break;
                        case 5:
                            size = 45;
                            break;
                        case 6:
                            size = 55;
                            break;
                        default:
                            if(memoryGb >= 7) {
                                size = 65;
                            } else {
                                size = 20;
                            }
                    }

                    saveRoads.addAll(areaRoadObjs.subList(0, Math.min(areaRoadObjs.size(), size)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        List<MultiLineObj> objs = new ArrayList<>(saveRoads);
        Collections.sort(objs, comparator);
        // Cell results are sorted again as a whole and cut to at most 500, returned as a subList
        // view of a fresh list.
        return objs.subList(0, Math.min(500, objs.size()));
    }

    /**
     * 获取中心区域内线段的索引
     */
    public static List<Integer> getCenterArea(double centerX, double centerY, AMap aMap, List<MultiLineObj> screenRoads) {
        // Returns null for null input; otherwise, in list order, the indices into screenRoads of
        // segments near the centre, removing nothing.
        if(screenRoads == null) {
            return null;
        }

        if(maxScreenPixels == 0) {
            maxScreenPixels = HcmobileApp.getApplication().getResources().getDisplayMetrics().widthPixels;
        }

        float scale = aMap.getScalePerPixel();
        double range = maxScreenPixels * scale / 111000.0D;
        // A much smaller window than in separate: a span of 0.0173 becomes 0.00208 after the 0.12
        // factor, and d ≈ 0.00187 after the 0.9 factor.
        range *= 0.12D;
        ArrayList<Integer> centerSegments = new ArrayList<>();
        int i;
        try {
            double d = range * 0.8999999761581421D;

            for(i = 0; i < screenRoads.size(); ++i) {
                MultiLineObj obj = screenRoads.get(i);
                // The same three-way test as a grid cell in separate, made against the map centre.
                if(Math.sqrt((obj.lef.longitude - centerX) * (obj.lef.longitude - centerX) + (obj.lef.latitude - centerY) * (obj.lef.latitude - centerY)) < d) {
                    centerSegments.add(Integer.valueOf(i));
                } else if(Math.sqrt((obj.rig.longitude - centerX) * (obj.rig.longitude - centerX) + (obj.rig.latitude - centerY) * (obj.rig.latitude - centerY)) < d) {
                    centerSegments.add(Integer.valueOf(i));
                } else if(distanceToLine(centerX, centerY, obj) < d && projectsInsideSegment(centerX, centerY, obj)) {
                    centerSegments.add(Integer.valueOf(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return centerSegments;
    }

    /**
     * 点到线段所在直线的距离
     */
    private static double distanceToLine(double x, double y, MultiLineObj segment) {
        // Perpendicular distance from (x, y) to the infinite line through lef and rig: the
        // cross-product magnitude divided by the segment length. Segment (0,0)-(2,0) and point
        // (1,1) give 2 / 2 = 1.
        double sum;
        try {
            double x1 = segment.lef.longitude;
            double y1 = segment.lef.latitude;
            double x2 = segment.rig.longitude;
            double y2 = segment.rig.latitude;
            double p = Math.abs((x1 - x) * (y2 - y) - (x2 - x) * (y1 - y));
            sum = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
            return p / sum;
        } catch (Exception e) {
            sum = 0.0D;
            return sum;
        }
    }

    /**
     * 判断点在线段所在直线上的投影是否落在两端点之间
     */
    private static boolean projectsInsideSegment(double x, double y, MultiLineObj segment) {
        // The projection falls strictly between the ends only when both endpoint angles are acute,
        // checked with squared lengths. For segment (0,0)-(2,0) and point (3,1), 4 + 10 - 2 > 0
        // but 4 + 2 - 10 < 0, so the result is false.
        double lengthSquared = (segment.lef.longitude - segment.rig.longitude) * (segment.lef.longitude - segment.rig.longitude) + (segment.lef.latitude - segment.rig.latitude) * (segment.lef.latitude - segment.rig.latitude);
        double toFirstSquared = (segment.lef.longitude - x) * (segment.lef.longitude - x) + (segment.lef.latitude - y) * (segment.lef.latitude - y);
        double toLastSquared = (segment.rig.longitude - x) * (segment.rig.longitude - x) + (segment.rig.latitude - y) * (segment.rig.latitude - y);
        return lengthSquared + toFirstSquared - toLastSquared > 0.0D && lengthSquared + toLastSquared - toFirstSquared > 0.0D;
    }

}
