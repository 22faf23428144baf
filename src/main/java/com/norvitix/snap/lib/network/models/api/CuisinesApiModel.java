/*
 * Builds the two-level cuisine list. Each group in "items" becomes a CuisinesModel, and each entry
 * of its "subCuisines" becomes a SubCuisinesModel appended to that group.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.CuisinesModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuisinesApiModel {
    public ArrayList<CuisinesModel> cuisinesModel;

    /**
     * "items" are the cuisine groups, each with its cuisines in "subCuisines". cuisinesModel stays
     * null when "items" is absent.
     */
    public static CuisinesApiModel parse(JSONObject jsonObject) {
        CuisinesApiModel model = new CuisinesApiModel();
        JSONArray itemsJson = jsonObject.optJSONArray("items");
        // Returns before the list is created, so callers can tell a missing key (null) from an
        // empty array (empty list).
        if (itemsJson == null) {
            return model;
        }
        model.cuisinesModel = new ArrayList<>();
        for (int i = 0; i < itemsJson.length(); i++) {
            JSONObject itemJson = itemsJson.optJSONObject(i);
            CuisinesModel cuisine = new CuisinesModel();
            // The JSON key is "id" at both levels but lands in cuisineId; missing numbers give 0.
            cuisine.cuisineId = itemJson.optInt("id");
            cuisine.languageId = itemJson.optInt("languageId");
            cuisine.countryId = itemJson.optInt("countryId");
            cuisine.cityId = itemJson.optInt("cityId");
            cuisine.orRegionId = itemJson.optInt("orRegionId");
            cuisine.categoryType = itemJson.optInt("categoryType");
            cuisine.name = itemJson.optString("name");
            JSONArray subsJson = itemJson.optJSONArray("subCuisines");
            // Without "subCuisines" nothing is added to the group's list.
            if (subsJson != null) {
                for (int j = 0; j < subsJson.length(); j++) {
                    JSONObject subJson = subsJson.optJSONObject(j);
                    SubCuisinesModel sub = new SubCuisinesModel();
                    sub.cuisineId = subJson.optInt("id");
                    sub.countryId = subJson.optInt("countryId");
                    sub.name = subJson.optString("name");
                    // tags is kept as the single string the reply sends; isChecked is left at
                    // false.
                    sub.tags = subJson.optString("tags");
                    cuisine.subCuisines.add(sub);
                }
            }
            model.cuisinesModel.add(cuisine);
        }
        return model;
    }
}
