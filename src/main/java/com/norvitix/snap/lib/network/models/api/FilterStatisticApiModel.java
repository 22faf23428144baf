/*
 * Builds per-filter result counts from three top-level arrays, using one helper for all of them.
 * There is no status parse and no try block. model.items is always non-null, while each of its
 * lists is either null or filled.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterStatisticApiModel {
    public FilterStatisticModel items;

    /**
     * Result counts per filter value in "cuisines", "districts" and "landmarks", each entry
     * {id, count}. An absent array leaves its list null.
     */
    public static FilterStatisticApiModel parse(JSONObject jsonObject) {
        FilterStatisticApiModel model = new FilterStatisticApiModel();
        model.items = new FilterStatisticModel();
        model.items.cuisinesStatisticList = parseList(jsonObject.optJSONArray("cuisines"));
        model.items.districtsStatisticList = parseList(jsonObject.optJSONArray("districts"));
        model.items.landmarksStatisticList = parseList(jsonObject.optJSONArray("landmarks"));
        return model;
    }

    /**
     * Returns null rather than an empty list for a missing array, so null means absent and an
     * empty list means the array was present with no entries.
     */
    private static ArrayList<FilterStatisticItemModel> parseList(JSONArray json) {
        if (json == null) {
            return null;
        }
        ArrayList<FilterStatisticItemModel> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            FilterStatisticItemModel item = new FilterStatisticItemModel();
            // An element that is not an object gives null here and the call on it throws; nothing
            // in this class catches that. Missing id or count read as 0 through optInt.
            item.id = json.optJSONObject(i).optInt("id");
            item.count = json.optJSONObject(i).optInt("count");
            list.add(item);
        }
        return list;
    }
}
