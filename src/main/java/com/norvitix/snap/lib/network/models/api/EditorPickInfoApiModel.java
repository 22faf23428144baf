/*
 * Builds one TopicSummary with detail fields such as title, description and follower count from a
 * single topic JSON object.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

import unnamed.TopicSummary;

public class EditorPickInfoApiModel {

    public TopicSummary model;

    public static EditorPickInfoApiModel parse(JSONObject itemJSONObject) {
        EditorPickInfoApiModel apiModel = new EditorPickInfoApiModel();
        // Missing keys fall back to 0, false or an empty string. Only a null input throws, and the
        // catch then returns a model whose field is still null.
        try {
            TopicSummary model = new TopicSummary();
            model.id = itemJSONObject.optLong("id");
            model.name = itemJSONObject.optString("name");
            model.title = itemJSONObject.optString("title");
            model.description = itemJSONObject.optString("description");
            model.coverUrl = itemJSONObject.optString("coverUrl");
            model.followerCount = itemJSONObject.optLong("followerCount");
            model.timestamp = itemJSONObject.optLong("photoCount");
            model.isBookmarked = itemJSONObject.optBoolean("isBookmarked");
            model.cityId = itemJSONObject.optInt("cityId");
            apiModel.model = model;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiModel;
    }
}
