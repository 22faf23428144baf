/*
 * Reads a place's bookmark flag, follow flag and photo count, with false or 0 for missing keys.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

public class PoiStatusApiModel {

    public boolean isBookmarked;
    public boolean isFollowed;
    public int totalPhotoCount;

    public static PoiStatusApiModel parse(JSONObject jsonObject) {
        PoiStatusApiModel model = new PoiStatusApiModel();
        // optBoolean accepts true or the string "true" in any case; other values, such as 1, read
        // as false.
        model.isBookmarked = jsonObject.optBoolean("bookmarked");
        model.isFollowed = jsonObject.optBoolean("followed");
        model.totalPhotoCount = jsonObject.optInt("totalPhotoCount");
        return model;
    }
}
