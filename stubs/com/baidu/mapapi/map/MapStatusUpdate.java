// Stand-in for the Baidu map SDK (can't be had here): the centre and zoom the map is moved to.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    public final LatLng target;
    public final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
