/*
 * Builds home menu entries from an "items" array and maps each numeric type through
 * HomeMenuModel.MenuType.fromId.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.HomeMenuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMenuApiModel extends ApiModel {
    public ArrayList<HomeMenuModel> items = new ArrayList<>();

    public static HomeMenuApiModel parse(JSONObject rootJSON) {
        HomeMenuApiModel apiModel = new HomeMenuApiModel();
        try {
            // A missing "items" array throws at length() and yields an empty list. A null entry
            // throws at its first read and stops the loop there.
            JSONArray itemsJSONArray = rootJSON.optJSONArray("items");
            for (int i = 0; i < itemsJSONArray.length(); i++) {
                JSONObject itemJSON = itemsJSONArray.optJSONObject(i);
                HomeMenuModel model = new HomeMenuModel();
                model.name = itemJSON.optString("name");
                model.coverUrl = itemJSON.optString("coverUrl");
                // A missing type key passes 0 to fromId.
                model.menuType = HomeMenuModel.MenuType.fromId(itemJSON.optInt("type"));
                apiModel.items.add(model);
            }

        } catch (Exception e) {
        }
        // Parsing errors are ignored; items parsed so far are kept
        return apiModel;
    }
}
