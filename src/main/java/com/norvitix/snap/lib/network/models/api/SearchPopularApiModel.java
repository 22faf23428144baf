/*
 * Turns the "items" array of a popular-search reply into a flat list of tips. It reuses
 * SearchTipsApiModel.parseTip, which is package-private and so can be reached only from this
 * package.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPopularApiModel {
    public ArrayList<SearchTipItemModel> searchTipsModels = new ArrayList<>();

    /**
     * "items" are popular tips, each read as in SearchTipsApiModel.
     */
    public static SearchPopularApiModel parse(JSONObject jsonObject) {
        SearchPopularApiModel model = new SearchPopularApiModel();
        JSONArray tipsJson = jsonObject.optJSONArray("items");
        if (tipsJson != null) {
            for (int i = 0; i < tipsJson.length(); i++) {
                // A non-object element hands null to parseTip, whose first optString call then
                // throws; nothing here catches it.
                model.searchTipsModels.add(SearchTipsApiModel.parseTip(tipsJson.optJSONObject(i)));
            }
        }
        return model;
    }
}
