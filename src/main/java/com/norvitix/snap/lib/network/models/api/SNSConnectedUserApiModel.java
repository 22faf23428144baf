/*
 * Reads a social-network login response into one model. After the base status is parsed, data is
 * taken only when apiStatus is 200 and Root.Data exists, and only the first element of each nested
 * array is used. The Auth branch supplies the app token and an existing user, while the
 * SNSConnectedUser branch supplies the network id, type and access token plus the linked user. The
 * remaining flags and the suggested name are plain strings.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSConnectedUserApiModel extends ApiModel {
    public String AuthToken;
    public String SNSAccessToken;
    public String SNSId;
    public String SNSTypeId;
    public String SuggestedUsername;
    public String AccountNotReadyForMapping;
    public ORUserModel ExistedUser;
    public ORUserModel ConnectedUser;
    public String DefaultFBEmail;
    public String SNSEmailAlreadyUsed;

    public static SNSConnectedUserApiModel parse(JSONObject object) {
        SNSConnectedUserApiModel temp = new SNSConnectedUserApiModel();
        temp.parseStatus(object);
        // Root is dereferenced directly, so the response must contain a Root object, whatever its
        // status.
        JSONArray rootArray = object.optJSONObject("Root").optJSONArray("Data");
        if (rootArray != null && temp.apiStatus == 200) {
            JSONObject dataObject = rootArray.optJSONObject(0);
            temp.AccountNotReadyForMapping = dataObject.optString("AccountNotReadyForMapping");
            JSONArray authArray = dataObject.optJSONArray("Auth");
            if (authArray != null) {
                JSONObject authObject = authArray.optJSONObject(0);
                temp.AuthToken = authObject.optString("Token");
                JSONArray userArray = authObject.optJSONArray("User");
                // Inside each branch that is present, the inner User and SNS arrays are expected
                // to exist, since their first element is read without a null check.
                temp.ExistedUser = ORUserModel.parse(userArray.optJSONObject(0));
            }

            JSONArray snsConnectedUserArray = dataObject.optJSONArray("SNSConnectedUser");
            if (snsConnectedUserArray != null) {
                JSONObject snsUserObject = snsConnectedUserArray.optJSONObject(0);
                JSONArray snsArray = snsUserObject.optJSONArray("SNS");
                JSONObject snsObject = snsArray.optJSONObject(0);
                temp.SNSAccessToken = snsObject.optString("SNSAccessToken");
                temp.SNSId = snsObject.optString("SNSId");
                temp.SNSTypeId = snsObject.optString("SNSTypeId");
                JSONArray connectedUserArray = snsUserObject.optJSONArray("User");
                temp.ConnectedUser = ORUserModel.parse(connectedUserArray.optJSONObject(0));
            }
            temp.DefaultFBEmail = dataObject.optString("DefaultFBEmail");
            temp.SNSEmailAlreadyUsed = dataObject.optString("SNSEmailAlreadyUsed");
            temp.SuggestedUsername = dataObject.optString("SuggestedUsername");

        }
        return temp;
    }
}
