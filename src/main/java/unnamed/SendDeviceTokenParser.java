/*
 * Turns the push device-token reply into a SendDeviceTokenPojo, copying the API status and, when
 * present, the first Data entry's Succeed string.
 */
package unnamed;

import com.norvitix.snap.lib.network.pojo.snap.legacy.SendDeviceTokenPojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the snap.push.senddevicetoken reply. Returns null for a body that is not JSON.
 */
public class SendDeviceTokenParser extends ApiResponseParser<SendDeviceTokenPojo> {

    @Override
    public SendDeviceTokenPojo parse(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            SendDeviceTokenPojo pojo = new SendDeviceTokenPojo();
            pojo.getRoot().getSystem().setStatus(getApiStatus(json));
            // A missing Root throws and ends in a null result. When the Data lookup finds no
            // entry, Succeed is left untouched and the pojo is still returned.
            JSONObject data = getFirstObjectInArrayByPath("Data", json.getJSONObject("Root"));
            if (data != null) {
                pojo.getRoot().getData().Succeed = data.optString("Succeed", null);
            }
            return pojo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
