/*
 * Reads the restaurant detail reply into a POI list after the common status. Each element goes
 * through PoiModel.parse. Any missing level or failing element throws inside the try, is caught
 * and printed, and the model is returned with whatever was added before.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sr2DetailApiModel extends ApiModel {
    public ArrayList<PoiModel> pois = new ArrayList<>();

    /**
     * The restaurant is Root.Data[0].Poi[0], read with PoiModel.parse. Any absent level leaves the
     * list empty.
     */
    public static Sr2DetailApiModel parse(JSONObject rootJsonObject) {
        Sr2DetailApiModel model = new Sr2DetailApiModel();
        model.parseStatus(rootJsonObject);
        try {
            JSONArray poisJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("Poi");
            // If poisJson is null, length() throws here before anything is added.
            for (int i = 0; i < poisJson.length(); i++) {
                model.pois.add(PoiModel.parse(poisJson.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
