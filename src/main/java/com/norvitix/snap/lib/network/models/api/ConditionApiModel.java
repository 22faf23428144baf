/*
 * Merges two arrays of the reply into one ConditionModel list and tags each entry with the type of
 * the array it came from.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ConditionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionApiModel {
    public ArrayList<ConditionModel> conditionModels = new ArrayList<>();

    /**
     * "conditions" then "themes", each entry {id, name}; the array sets the type.
     */
    public static ConditionApiModel parse(JSONObject jsonObject) {
        ConditionApiModel model = new ConditionApiModel();
        // Every condition precedes every theme in the list; for example, two conditions and one
        // theme give the types condition, condition, theme.
        add(model.conditionModels, jsonObject.optJSONArray("conditions"), ConditionModel.Type.condition);
        add(model.conditionModels, jsonObject.optJSONArray("themes"), ConditionModel.Type.theme);
        return model;
    }

    private static void add(ArrayList<ConditionModel> list, JSONArray json, ConditionModel.Type type) {
        // An absent array adds nothing, so a reply without either key yields an empty list.
        if (json == null) {
            return;
        }
        for (int i = 0; i < json.length(); i++) {
            ConditionModel condition = new ConditionModel();
            // A missing id gives 0 and a missing name an empty string.
            condition.id = json.optJSONObject(i).optLong("id");
            condition.name = json.optJSONObject(i).optString("name");
            condition.type = type;
            list.add(condition);
        }
    }
}
