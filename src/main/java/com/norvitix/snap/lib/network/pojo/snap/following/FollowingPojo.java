/*
 * Holds a feed as two lists: the items and the objects they point at. A caller resolves each
 * item's references by matching ids against getObjects.
 */
package com.norvitix.snap.lib.network.pojo.snap.following;

import com.norvitix.snap.lib.network.pojo.snap.common.IItem;
import com.norvitix.snap.lib.network.pojo.snap.common.IObjectRef;

import java.util.ArrayList;

/**
 * The following feed: "items" (posts and banners) refer by id to "objects".
 */
public class FollowingPojo {
    /**
     * Both lists start empty rather than null, and the getters return the lists themselves.
     */
    private ArrayList<IItem> items = new ArrayList<>();
    private ArrayList<IObjectRef> objects = new ArrayList<>();

    public ArrayList<IItem> getItems() {
        return items;
    }

    public ArrayList<IObjectRef> getObjects() {
        return objects;
    }
}
