// Stand-in for the Baidu Map SDK (map renderer): keeps what the app puts on the map so it can be read.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private MapStatus mMapStatus;
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mapStatus;
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return mOverlays;
    }
}
