/*
 * Holds deep link fields as plain public values. SeoUrl is a non-static inner class, so creating
 * one needs an enclosing DeepLinkModel.
 */
package com.norvitix.snap.lib.network.models.api;

public class DeepLinkModel {

    public String requestType;
    public String lang;
    public int topicId;
    public int topicLv1Id;
    public int topicLv2Id;
    public int topicLv3Id;
    public String shortUrl;
    public SeoUrl shortUrls;
    public int photoId;
    public int offerId;
    public int cityId;

    public class SeoUrl {

        public String restaurant;
        public String dish;
    }
}
