/*
 * Maps the "items" array of a landmark reply to LandmarkModel objects, copying the ids, name and
 * tags field by field. It reads no status and has no try block, so a non-object element throws to
 * the caller.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.LandmarkModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandmarkApiModel {
    public ArrayList<LandmarkModel> landmarkModel;

    /**
     * Landmarks come from "items". landmarkModel stays null when "items" is absent.
     */
    public static LandmarkApiModel parse(JSONObject jsonObject) {
        LandmarkApiModel model = new LandmarkApiModel();
        JSONArray itemsJson = jsonObject.optJSONArray("items");
        if (itemsJson == null) {
            return model;
        }
        // The list is created only once items exists. A null landmarkModel therefore means there
        // was no array, and an empty one means the array was empty.
        model.landmarkModel = new ArrayList<>();
        for (int i = 0; i < itemsJson.length(); i++) {
            JSONObject itemJson = itemsJson.optJSONObject(i);
            LandmarkModel landmark = new LandmarkModel();
            // optInt gives 0 for a missing or non-numeric id. "tags" is kept as one raw string and
            // is not split.
            landmark.id = itemJson.optInt("id");
            landmark.orLandmarkId = itemJson.optInt("orLandmarkId");
            landmark.countryId = itemJson.optInt("countryId");
            landmark.name = itemJson.optString("name");
            landmark.tags = itemJson.optString("tags");
            model.landmarkModel.add(landmark);
        }
        return model;
    }
}
