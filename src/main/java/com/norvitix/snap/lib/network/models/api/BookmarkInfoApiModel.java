/*
 * Copies bookmark counts for photos, places and topics from a JSON object, with 0 for any missing
 * key.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

public class BookmarkInfoApiModel {

    public int photoCount;
    public int poiCount;
    public int topicCount;
    public int offerCount;

    /**
     * There is no try block, so a null object throws NullPointerException to the caller.
     */
    public static BookmarkInfoApiModel parse(JSONObject object) {

        BookmarkInfoApiModel apiModel = new BookmarkInfoApiModel();
        apiModel.photoCount = object.optInt("bookmarkedPhotoCount");
        apiModel.poiCount = object.optInt("bookmarkedPoiCount");
        apiModel.topicCount = object.optInt("bookmarkedTopicCount");

        return apiModel;
    }
}
