/*
 * Lists nearby POIs from the nested reply, parsing each element with PoiModel.parse after the
 * common status. A missing level makes the next call in the chain throw. The catch absorbs it, so
 * the model is always returned.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyPoisApiModel extends ApiModel {
    public List<PoiModel> pois = new ArrayList<PoiModel>();

    /**
     * The nearby restaurants are Root.Data[0].Poi, each read with PoiModel.parse. Any absent
     * level leaves the list empty.
     */
    public static NearbyPoisApiModel parse(JSONObject rootJsonObject) {
        NearbyPoisApiModel model = new NearbyPoisApiModel();
        model.parseStatus(rootJsonObject);
        try {
            JSONArray poisJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("Poi");
            // If PoiModel.parse throws on one element, the POIs already added stay and the later
            // ones are lost.
            for (int i = 0; i < poisJson.length(); i++) {
                model.pois.add(PoiModel.parse(poisJson.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
