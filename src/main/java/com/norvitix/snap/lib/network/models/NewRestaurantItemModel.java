/*
 * Gson fills the public fields and nested objects; the whole graph is Serializable so the item can
 * be passed as one object.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A newly opened restaurant, read by Gson from NewRestaurantApiModel.newPois[].pois[].
 */
public class NewRestaurantItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int poiId;
    public String name;
    public boolean hasBookmarked;
    public DoorPhoto doorPhoto;
    public District district;
    /**
     * categories, doorPhoto and district stay null when their keys are absent.
     */
    public ArrayList<Category> categories;

    public static class DoorPhoto implements Serializable {
        private static final long serialVersionUID = 1L;
        public String url;
    }

    public static class District implements Serializable {
        private static final long serialVersionUID = 1L;
        public int regionId;
        public String name;
    }

    public static class Category implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
    }
}
