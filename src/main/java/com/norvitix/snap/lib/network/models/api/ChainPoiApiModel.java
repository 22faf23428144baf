/*
 * Turns a chain reply into PoiModel entries. It reads the status first through
 * ApiModel.parseStatus, then reads each restaurant with PoiModel.parse.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChainPoiApiModel extends ApiModel {
    public ArrayList<PoiModel> poiModels = new ArrayList<>();

    /**
     * The chain's restaurants are Root.Data[0].Poi, each read with PoiModel.parse. Any absent
     * level leaves the list empty.
     */
    public static ChainPoiApiModel parse(JSONObject rootJsonObject) {
        ChainPoiApiModel model = new ChainPoiApiModel();
        model.parseStatus(rootJsonObject);
        try {
            // A missing level makes the next call throw. The catch then leaves poiModels holding
            // only the restaurants read before the failure.
            JSONArray poisJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("Poi");
            for (int i = 0; i < poisJson.length(); i++) {
                model.poiModels.add(PoiModel.parse(poisJson.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
