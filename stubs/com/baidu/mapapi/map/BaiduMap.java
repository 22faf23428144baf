// Stand-in for the Baidu map SDK (can't be had here): keeps what is set on the map; renders nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public int mapType = MAP_TYPE_NORMAL;
    public final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
    public MapStatusUpdate mapStatus;
    public MyLocationData myLocationData;

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Returns nothing here; Baidu's addOverlay returns the Overlay it adds.
     */
    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        this.mapStatus = update;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }
}
