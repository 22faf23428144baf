// Stand-in for the Mapbox Android SDK (can't be had here): a latitude/longitude box.
package com.mapbox.mapboxsdk.geometry;

public class BoundingBox {
    public final double north;
    public final double east;
    public final double south;
    public final double west;

    public BoundingBox(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    // The smallest box holding both.
    public BoundingBox union(BoundingBox other) {
        return new BoundingBox(Math.max(north, other.north), Math.max(east, other.east),
                Math.min(south, other.south), Math.min(west, other.west));
    }
}
