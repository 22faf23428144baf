/*
 * Turns an "items" array into TopicSummary entries; this parser does not fill the status fields
 * inherited from ApiModel.
 */
package com.norvitix.snap.lib.network.models.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TopicSummary;

public class EditorPickApiModel extends ApiModel {

    public ArrayList<TopicSummary> items = new ArrayList<>();

    public static EditorPickApiModel parse(JSONObject rootJSON) {
        EditorPickApiModel apiModel = new EditorPickApiModel();
        try {
            // A missing "items" array makes length() throw, which the catch below handles, so the
            // result has an empty list. A null entry stops parsing at that point but keeps the
            // earlier entries.
            JSONArray itemsJSONArray = rootJSON.optJSONArray("items");
            for (int i = 0; i < itemsJSONArray.length(); i++) {
                JSONObject topicItemJSON = itemsJSONArray.optJSONObject(i);
                TopicSummary model = new TopicSummary();
                model.isBookmarked = topicItemJSON.optBoolean("isBookmarked");
                model.coverId = topicItemJSON.optLong("id");
                model.id = topicItemJSON.optLong("id");
                model.name = topicItemJSON.optString("name");
                model.coverUrl = topicItemJSON.optString("coverUrl");
                // subtype stays a raw string here, while TopicModel maps subtypes to its SubType
                // enum.
                model.subtype = topicItemJSON.optString("subtype");
                model.seoUrl = topicItemJSON.optString("seoUrl");
                model.cityId = topicItemJSON.optInt("cityId");
                apiModel.items.add(model);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiModel;
    }
}
