/*
 * Copies the two map-engine values from a flat reply into public fields. It reads no status and no
 * nested path.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

public class MapEngineApiModel {
    public String mapEngineToken;
    public String mapEngineId;

    /**
     * Absent keys give "".
     */
    public static MapEngineApiModel parse(JSONObject jsonObject) {
        MapEngineApiModel model = new MapEngineApiModel();
        // optString also turns a value sent as a number into its string form.
        model.mapEngineToken = jsonObject.optString("mapEngineToken");
        model.mapEngineId = jsonObject.optString("mapEngineId");
        return model;
    }
}
