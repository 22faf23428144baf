/*
 * Extracts dish search suggestions from a reply nested two arrays deep, keeping only each tip's
 * name, which SearchTip holds. Status is parsed first. A missing level throws inside the try and
 * is caught, and tips read before the throw are kept.
 */
package com.norvitix.snap.lib.network.models.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDishTipsApiModel extends ApiModel {

    public ArrayList<SearchTip> searchTips = new ArrayList<>();

    public static class SearchTip {
        public String name;
    }

    /**
     * Tips come from Root.Data[0].SearchTips[0].SearchTip, each with a "Name". Any absent level
     * leaves the list empty.
     */
    public static SearchDishTipsApiModel parse(JSONObject rootJsonObject) {
        SearchDishTipsApiModel model = new SearchDishTipsApiModel();
        model.parseStatus(rootJsonObject);
        try {
            // Only the first SearchTips entry is followed; any further entries are not read.
            JSONArray tipsJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("SearchTips").optJSONObject(0).optJSONArray("SearchTip");
            for (int i = 0; i < tipsJson.length(); i++) {
                SearchTip tip = new SearchTip();
                tip.name = tipsJson.optJSONObject(i).optString("Name");
                model.searchTips.add(tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
