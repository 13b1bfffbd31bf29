// Stand-in for the Baidu Map SDK (map renderer): a line through points, kept as given when added.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints;

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    /** Copies the list, as the caller keeps adding to its own. */
    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
