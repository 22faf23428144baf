/*
 * Gson fills the public fields, and the nested Photo, Pois, District and Promotion classes hold
 * the nested objects. Every class is Serializable because serializing the coupon writes the whole
 * object graph.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An offer coupon, read by Gson (keys are these field names); passed between screens as
 * Serializable.
 */
public class DealsCouponItemModel implements Serializable {
    /**
     * A fixed UID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String couponId;
    public int regionId;
    public String title;
    public String subTitle;
    public String desc;
    public String tc;
    public String publishDate;
    public String pubishEndDate;
    public String multiplePoiDisplayName;
    public String multiplePoiDistrictName;
    public boolean isBookmarked;
    public ArrayList<Photo> doorPhotos;
    public ArrayList<Photo> logoPhotos;
    /**
     * Starts as an empty list, so it stays non-null when the key is absent; the photo lists and
     * promotion stay null in that case.
     */
    public ArrayList<Pois> pois = new ArrayList<>();
    public Promotion promotion;
    /** The offer's web link, as shared. */
    public String seoUrl;

    public static class Photo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String url;
    }

    public static class Pois implements Serializable {
        private static final long serialVersionUID = 1L;
        public int poiId;
        public String name;
        public District district;
    }

    public static class District implements Serializable {
        private static final long serialVersionUID = 1L;
        public int regionId;
        public String name;
    }

    public static class Promotion implements Serializable {
        private static final long serialVersionUID = 1L;
        public String logo;
    }
}
