/*
 * Turns a feedback-type reply into one FeedbackTypeListModel per language, each holding its id and
 * name pairs. parseStatus runs before the try, so the status fields are set even when the data
 * path is broken. Each optional getter returns null at a missing level, and the next call on that
 * null throws. The catch absorbs it, so the model is always returned.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.FeedbackTypeListModel;
import com.norvitix.snap.lib.network.models.FeedbackTypeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTypeApiModel extends ApiModel {

    /**
     * Filled in reply order. A list is added only after all of its types are read, so a failure
     * partway through one language drops that language but keeps the ones before it.
     */
    public ArrayList<FeedbackTypeListModel> types = new ArrayList<>();

    /**
     * Root.Data[0].FeedbackTypes holds one list per language: {LangCode, FeedbackType:[{Id, Name}]}.
     * Any absent level stops the parse; lists read so far are kept.
     */
    public static FeedbackTypeApiModel parse(JSONObject rootJsonObject) {
        FeedbackTypeApiModel model = new FeedbackTypeApiModel();
        model.parseStatus(rootJsonObject);
        try {
            JSONArray listsJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("FeedbackTypes");
            // If listsJson is null, length() throws here before any list is added, and types stays
            // empty.
            for (int i = 0; i < listsJson.length(); i++) {
                JSONObject listJson = listsJson.optJSONObject(i);
                FeedbackTypeListModel list = new FeedbackTypeListModel();
                list.langCode = listJson.optString("LangCode");
                JSONArray typesJson = listJson.optJSONArray("FeedbackType");
                // A language without a FeedbackType array makes length() throw here, which also
                // ends the outer loop.
                for (int j = 0; j < typesJson.length(); j++) {
                    FeedbackTypeModel type = new FeedbackTypeModel();
                    type.id = typesJson.optJSONObject(j).optString("Id");
                    type.name = typesJson.optJSONObject(j).optString("Name");
                    list.feedbackTypes.add(type);
                }
                model.types.add(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
