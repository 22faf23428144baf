/*
 * Holds the result of PhotoModel.parseV3 applied to the whole reply, with no status or path lookup
 * of its own.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;

import org.json.JSONObject;

/**
 * The photo detail reply is the v3 photo object itself.
 */
public class PhotoDetailApiModel {
    public PhotoModel photoModel;

    public static PhotoDetailApiModel parse(JSONObject jsonObject) {
        PhotoDetailApiModel model = new PhotoDetailApiModel();
        model.photoModel = PhotoModel.parseV3(jsonObject);
        return model;
    }
}
