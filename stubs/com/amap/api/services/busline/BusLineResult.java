// Stand-in for AMap search's com.amap.api.services.busline.BusLineResult.
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult {
    private final List<BusLineItem> busLines;

    BusLineResult(List<BusLineItem> busLines) {
        this.busLines = new ArrayList<>(busLines);
    }

    public List<BusLineItem> getBusLines() {
        return busLines;
    }
}
