// Stand-in for the Mapbox Android SDK (can't be had here): a plain FrameLayout that keeps the token, tile
// source, markers, centre and zoom set on it; draws no map.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    public String accessToken;
    public Object tileSource;
    public final List<Object> markers = new ArrayList<Object>();
    public LatLng center;
    public float zoom;

    public MapView(Context context) {
        super(context);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTileSource(Object tileSource) {
        this.tileSource = tileSource;
    }

    public void addMarker(Object marker) {
        markers.add(marker);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
