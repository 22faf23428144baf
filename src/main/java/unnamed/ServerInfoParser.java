/*
 * Maps the server-info reply onto a ServerInfoPojo: first the API status, then, from the first
 * Data entry, the API token, the promo URL, the version-check block with its localized messages,
 * and the list checksums. Each nested object is optional, and a missing one leaves its part of the
 * pojo untouched. Absent strings become null rather than empty, because every optString call
 * passes null as the fallback.
 */
package unnamed;

import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the snap.server.getinfo reply. Returns null for a body that is not JSON.
 */
public class ServerInfoParser extends ApiResponseParser<ServerInfoPojo> {

    @Override
    public ServerInfoPojo parse(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            ServerInfoPojo pojo = new ServerInfoPojo();
            pojo.getRoot().getSystem().setStatus(getApiStatus(json));
            // Root is required, and its absence throws so the result is null. A missing Data entry
            // instead returns the pojo with only the status set.
            JSONObject data = getFirstObjectInArrayByPath("Data", json.getJSONObject("Root"));
            if (data == null) {
                return pojo;
            }
            ServerInfoPojo.Data target = pojo.getRoot().getData();
            target.ApiToken = data.optString("ApiToken", null);
            target.PromoPageUrl = data.optString("PromoPageUrl", null);

            JSONObject versionCheck = data.optJSONObject("VersionCheck");
            if (versionCheck != null) {
                ServerInfoPojo.VersionCheck check = target.VersionCheck;
                // optBoolean gives false when the key is missing or cannot be read as a boolean,
                // so an absent flag reads as no version check.
                check.IsVersionCheckIndicated = versionCheck.optBoolean("IsVersionCheckIndicated");
                check.LatestAppVer = versionCheck.optString("LatestAppVer", null);
                // These two are passed as raw strings, or as null when missing, to the pojo's
                // setters.
                check.setIsAppVerCompat(versionCheck.optString("IsAppVerCompat", null));
                check.setPromptIntervalDays(versionCheck.optString("PromptIntervalDays", null));
                check.Url = versionCheck.optString("Url", null);
                JSONObject msg = versionCheck.optJSONObject("Msg");
                if (msg != null) {
                    // Each language key is copied on its own, so a message that lacks one language
                    // hands null to that setter only.
                    check.getMsg().setEN(msg.optString("EN", null));
                    check.getMsg().setTC(msg.optString("TC", null));
                    check.getMsg().setSC(msg.optString("SC", null));
                    check.getMsg().setID(msg.optString("ID", null));
                    check.getMsg().setTH(msg.optString("TH", null));
                }
            }

            JSONObject checksums = data.optJSONObject("Checksums");
            if (checksums != null) {
                target.Checksums.CodeLivingCityList = checksums.optString("CodeLivingCityList", null);
                target.Checksums.SnapMenuList = checksums.optString("SnapMenuList", null);
                target.Checksums.PhotoFeedbackTypesList = checksums.optString("PhotoFeedbackTypesList", null);
                target.Checksums.UILanguage = checksums.optString("UILanguage", null);
            }
            return pojo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
