/*
 * Holds a feed restaurant's string id, its shown name and a separate numeric orPoiId.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

/**
 * A restaurant in a feed.
 */
public class PoiObjectRef implements IObjectRef {
    private String id;
    private String displayName;
    /**
     * An int kept apart from id; the two are separate values.
     */
    private int orPoiId;

    @Override
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getOrPoiId() {
        return orPoiId;
    }
}
