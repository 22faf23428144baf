/*
 * Holds a feed photo's id, image URL, dish name, caption and the id of its restaurant.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

/**
 * A photo in a feed; poiId refers to a PoiObjectRef.
 */
public class PhotoObjectRef implements IObjectRef {
    private String id;
    private String url;
    private String dishName;
    private String caption;
    /**
     * An int, while getId of a PoiObjectRef returns a string, so finding the restaurant takes a
     * conversion between the two.
     */
    private int poiId;

    @Override
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDishName() {
        return dishName;
    }

    public String getCaption() {
        return caption;
    }

    public int getPoiId() {
        return poiId;
    }
}
