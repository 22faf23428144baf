/*
 * parse copies four string keys into public fields, which are named exactly as the keys.
 */
package com.norvitix.snap.lib.network.models;

import org.json.JSONObject;

/**
 * Account user from the legacy auth replies. Missing keys read as empty strings.
 */
public class ORUserModel {
    public String SSOUserId;
    public String Name;
    public String Email;
    public String RegisterCountry;

    public static ORUserModel parse(JSONObject obj) {
        ORUserModel user = new ORUserModel();
        // The key names are matched case-sensitively, so they must keep this capitalization.
        user.SSOUserId = obj.optString("SSOUserId");
        user.Name = obj.optString("Name");
        user.Email = obj.optString("Email");
        user.RegisterCountry = obj.optString("RegisterCountry");
        return user;
    }
}
