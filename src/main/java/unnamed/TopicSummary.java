/*
 * Builds a TopicSummary from a JSONObject, copying each field with optString, optLong, optInt or
 * optBoolean. A missing key therefore yields an empty string, zero or false instead of an
 * exception. The object type is parsed from its string form through ObjectType.fromString, and the
 * remaining fields are copied as they are.
 */
package unnamed;

import com.norvitix.snap.lib.network.models.TopicModel;

import org.json.JSONObject;

public class TopicSummary extends TopicModel {
    private static final long serialVersionUID = -9198457883802433368L;

    public String title;
    public String description;
    public String subtype;
    public long coverId;
    public long timestamp;
    public String seoUrl;

    public static TopicSummary fromJson(JSONObject json) {
        TopicSummary tempTopic = new TopicSummary();
        tempTopic.objectType = ObjectType.fromString(json
                .optString("objectType"));
        tempTopic.id = json.optLong("id");
        tempTopic.name = json.optString("name");
        tempTopic.description = json.optString("description");
        tempTopic.title = json.optString("title");
        tempTopic.coverUrl = json.optString("coverUrl");
        tempTopic.subtype = json.optString("subtype");
        tempTopic.isBookmarked = json.optBoolean("isBookmarked");
        tempTopic.coverId = json.optLong("id");
        tempTopic.countryId = json.optInt("countryId");
        tempTopic.cityId = json.optInt("cityId");
        tempTopic.seoUrl = json.optString("seoUrl");
        return tempTopic;
    }
}
