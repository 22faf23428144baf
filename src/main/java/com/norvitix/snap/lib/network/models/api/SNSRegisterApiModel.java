/*
 * Reads the outcome of an SNS registration, a success flag and an auth token, after the common
 * status. Explicit null checks take the place of a try block. Missing levels therefore leave
 * Succeed false and AuthToken null.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSRegisterApiModel extends ApiModel {
    public boolean Succeed;
    public String AuthToken;

    /**
     * Reads Root.Data[0].Succeed ("1" is true) and the token at Root.Data[0].Auth[0].Token, as in
     * SNSConnectedUserApiModel. Without a Data array both keep their defaults.
     */
    public static SNSRegisterApiModel parse(JSONObject object) {
        SNSRegisterApiModel model = new SNSRegisterApiModel();
        model.parseStatus(object);
        JSONObject root = object.optJSONObject("Root");
        JSONArray dataArray = root != null ? root.optJSONArray("Data") : null;
        if (dataArray != null && dataArray.optJSONObject(0) != null) {
            JSONObject dataObject = dataArray.optJSONObject(0);
            // Only a value whose string form is exactly "1" counts, so a JSON number 1 passes but
            // "true" does not.
            model.Succeed = dataObject.optString("Succeed").equals("1");
            JSONArray authArray = dataObject.optJSONArray("Auth");
            if (authArray != null && authArray.optJSONObject(0) != null) {
                // Set only when Auth[0] exists. An object there without a Token gives "", while no
                // Auth[0] at all leaves null.
                model.AuthToken = authArray.optJSONObject(0).optString("Token");
            }
        }
        return model;
    }
}
