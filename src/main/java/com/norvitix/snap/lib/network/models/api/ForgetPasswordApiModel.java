/*
 * Reads localised password-reset messages from Root.Data[0] into a ForgetPasswordModel, after
 * storing the response status.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ForgetPasswordModel;

import org.json.JSONObject;

public class ForgetPasswordApiModel extends ApiModel{

    public ForgetPasswordModel model = new ForgetPasswordModel();

    public static ForgetPasswordApiModel fromJSONObject(JSONObject jsonObject) {
        ForgetPasswordApiModel model = new ForgetPasswordApiModel();
        model.parseStatus(jsonObject);
        // There is no try block, so a missing Root or Data throws to the caller. An empty Data
        // array only leaves the messages unset.
        JSONObject data = jsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0);
        if(data != null){
        	model.model.messageLangTC = data.optString("MessageLang1");
        	model.model.messageLangEN = data.optString("MessageLang2");
            // These later reads replace the values taken from MessageLang1 and MessageLang2, even
            // with "" when the newer key is absent.
            model.model.messageLangEN = data.optString("MessageLangEN");
            model.model.messageLangSC = data.optString("MessageLangSC");
            model.model.messageLangTC = data.optString("MessageLangTC");
            model.model.messageLangTH = data.optString("MessageLangTH");
            model.model.messageLangID = data.optString("MessageLangEN");
        }
        return model;
    }

}
