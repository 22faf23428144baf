/*
 * Reads free-text tags into PhotoModel.FreeTextTag objects after parsing the common status. Each
 * level of the path is null-checked explicitly instead of being caught, so a short reply ends
 * quietly with an empty list.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Free-text tag list reply: Root.Data[0].FreeTextTag, each {TagId, Name}. Any absent level leaves
 * the list empty.
 */
public class FreeTextTagApiModel extends ApiModel {
    public ArrayList<PhotoModel.FreeTextTag> tags = new ArrayList<PhotoModel.FreeTextTag>();

    public static FreeTextTagApiModel fromJSONObject(JSONObject jsonObject) {
        FreeTextTagApiModel model = new FreeTextTagApiModel();
        model.parseStatus(jsonObject);
        JSONObject root = jsonObject.optJSONObject("Root");
        JSONArray data = root == null ? null : root.optJSONArray("Data");
        // optJSONObject(0) is null both for an empty Data array and for a non-object first entry,
        // so both cases lead to a null tags array.
        JSONArray tags = data == null || data.optJSONObject(0) == null ? null : data.optJSONObject(0).optJSONArray("FreeTextTag");
        // The null test sits in the loop condition, so a null array just skips the loop. A missing
        // TagId or Name reads as "".
        for (int i = 0; tags != null && i < tags.length(); i++) {
            PhotoModel.FreeTextTag tag = new PhotoModel.FreeTextTag();
            tag.TagId = tags.optJSONObject(i).optString("TagId");
            tag.Name = tags.optJSONObject(i).optString("Name");
            model.tags.add(tag);
        }
        return model;
    }
}
