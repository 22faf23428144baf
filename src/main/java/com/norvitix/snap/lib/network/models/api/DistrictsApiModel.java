/*
 * Builds the two-level district list. Each region in "items" becomes a DistrictsModel and each
 * entry of its "subDistricts" a SubDistrictsModel, both filled by the shared fill helper.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.SubDistrictsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistrictsApiModel {
    public ArrayList<DistrictsModel> districtsModel;

    /**
     * "items" are the regions, each with its districts in "subDistricts" (never null afterwards).
     * districtsModel stays null when "items" is absent.
     */
    public static DistrictsApiModel parse(JSONObject jsonObject) {
        DistrictsApiModel model = new DistrictsApiModel();
        JSONArray itemsJson = jsonObject.optJSONArray("items");
        if (itemsJson == null) {
            return model;
        }
        // Created only after "items" is found, so null means the key was missing and an empty list
        // means no regions.
        model.districtsModel = new ArrayList<>();
        for (int i = 0; i < itemsJson.length(); i++) {
            JSONObject itemJson = itemsJson.optJSONObject(i);
            DistrictsModel district = new DistrictsModel();
            fill(district, itemJson);
            // Set to a new list before reading, so every region has a non-null subDistricts even
            // without a "subDistricts" array.
            district.subDistricts = new ArrayList<>();
            JSONArray subsJson = itemJson.optJSONArray("subDistricts");
            if (subsJson != null) {
                for (int j = 0; j < subsJson.length(); j++) {
                    SubDistrictsModel sub = new SubDistrictsModel();
                    fill(sub, subsJson.optJSONObject(j));
                    // Sub districts get an empty list too, so code can walk regions and their
                    // districts the same way without null checks.
                    sub.subDistricts = new ArrayList<>();
                    district.subDistricts.add(sub);
                }
            }
            model.districtsModel.add(district);
        }
        return model;
    }

    /**
     * Works for both levels because SubDistrictsModel extends DistrictsModel. Missing numbers give
     * 0, missing text an empty string, and a missing isPopular false.
     */
    private static void fill(DistrictsModel district, JSONObject json) {
        district.objectType = json.optString("objectType");
        district.id = json.optInt("id");
        district.orDistrictId = json.optInt("orDistrictId");
        district.countryId = json.optInt("countryId");
        district.cityId = json.optInt("cityId");
        district.name = json.optString("name");
        district.isPopular = json.optBoolean("isPopular");
        district.tags = json.optString("tags");
    }
}
