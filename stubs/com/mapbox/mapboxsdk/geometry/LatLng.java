// Stand-in for the Mapbox Android SDK (can't be had here): a latitude/longitude pair.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
