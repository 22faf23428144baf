package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

/**
 * Free-text tag list reply. Its caller reads only the API status.
 */
public class FreeTextTagApiModel extends ApiModel {

    public static FreeTextTagApiModel fromJSONObject(JSONObject jsonObject) {
        FreeTextTagApiModel model = new FreeTextTagApiModel();
        model.parseStatus(jsonObject);
        return model;
    }
}
