/*
 * Parses grouped search suggestions: each group carries a type id and name plus its tips, and
 * parseTip turns one tip object into a SearchTipItemModel. SearchPopularApiModel calls parseTip
 * for its flat list too, so changing parseTip affects both replies. There is no status and no try
 * block. Missing arrays are skipped, but a non-object element throws.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SearchTipsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTipsApiModel {
    public ArrayList<SearchTipsModel> searchTipsModels = new ArrayList<>();

    /**
     * "items" are the tip groups {typeId, typeName, tips:[tip]}; see parseTip for one tip.
     */
    public static SearchTipsApiModel parse(JSONObject jsonObject) {
        SearchTipsApiModel model = new SearchTipsApiModel();
        JSONArray groupsJson = jsonObject.optJSONArray("items");
        if (groupsJson != null) {
            for (int i = 0; i < groupsJson.length(); i++) {
                JSONObject groupJson = groupsJson.optJSONObject(i);
                SearchTipsModel group = new SearchTipsModel();
                group.typeId = groupJson.optInt("typeId");
                group.typeName = groupJson.optString("typeName");
                JSONArray tipsJson = groupJson.optJSONArray("tips");
                // A group without "tips" is still added, with whatever tipItems SearchTipsModel
                // starts with.
                if (tipsJson != null) {
                    for (int j = 0; j < tipsJson.length(); j++) {
                        group.tipItems.add(parseTip(tipsJson.optJSONObject(j)));
                    }
                }
                model.searchTipsModels.add(group);
            }
        }
        return model;
    }

    /**
     * One tip: "type" names a SearchTipsType (case-insensitive; unknown gives null, i.e. free
     * text), "id" is the item id.
     */
    static SearchTipItemModel parseTip(JSONObject tipJson) {
        SearchTipItemModel tip = new SearchTipItemModel();
        String type = tipJson.optString("type");
        // Every constant is checked and the loop does not break. When none matches, tipsType keeps
        // its initial value.
        for (SearchTipItemModel.SearchTipsType t : SearchTipItemModel.SearchTipsType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                tip.tipsType = t;
            }
        }
        // Missing ids read as 0 through optLong and optInt, and missing strings read as "".
        tip.itemId = tipJson.optLong("id");
        tip.countryId = tipJson.optInt("countryId");
        tip.name = tipJson.optString("name");
        tip.keyword = tipJson.optString("keyword");
        tip.orPoiId = tipJson.optLong("orPoiId");
        tip.orRegionId = tipJson.optLong("orRegionId");
        return tip;
    }
}
