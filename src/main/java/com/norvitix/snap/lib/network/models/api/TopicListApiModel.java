/*
 * Parses a topic list response into two lists, editor's picks and topics, and carries them across
 * Android Parcels. Each "items" entry is sorted by objectType: trending entries go through
 * TopicSummary.fromJson into editorPicks, topic entries become TopicModels, and any other type is
 * skipped. A missing "items" array leaves both lists empty. parse has no try block, so exceptions
 * reach the caller.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TopicSummary;

public class TopicListApiModel implements Parcelable {

    public ArrayList<TopicModel> topics = new ArrayList<>();
    public ArrayList<TopicSummary> editorPicks = new ArrayList<>(); // editor's picks

    public static TopicListApiModel parse(JSONObject rootJson) {
        TopicListApiModel topicListApiModel = new TopicListApiModel();
        JSONArray itemsJsonArray = rootJson.optJSONArray("items");
        if (itemsJsonArray != null) {
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                JSONObject objectJson = itemsJsonArray.optJSONObject(i);
                TopicModel.ObjectType objectType = TopicModel.ObjectType.fromString(objectJson.optString("objectType"));
                if (objectType == TopicModel.ObjectType.trending) {
                    TopicSummary summary = TopicSummary.fromJson(objectJson);
                    topicListApiModel.editorPicks.add(summary);
                } else if (objectType == TopicModel.ObjectType.topic) {
                    TopicModel topicModel = new TopicModel();
                    topicModel.objectType = TopicModel.ObjectType.fromString(objectJson.optString("objectType"));
                    topicModel.id = objectJson.optLong("id");
                    topicModel.name = objectJson.optString("name");
                    topicModel.title = objectJson.optString("title");
                    topicModel.description = objectJson.optString("description");
                    topicModel.coverUrl = objectJson.optString("coverUrl");
                    // The response names these "isFollowed" and "bookmarkedCount"; they are stored
                    // as isBookmarked and followerCount.
                    topicModel.isBookmarked = objectJson.optBoolean("isFollowed");
                    topicModel.followerCount = objectJson.optLong("bookmarkedCount");
                    topicModel.countryId = objectJson.optInt("countryId");
                    topicModel.cityId = objectJson.optInt("cityId");
                    topicListApiModel.topics.add(topicModel);
                }
            }
        }
        return topicListApiModel;
    }

    public static final Creator<TopicListApiModel> CREATOR = new Creator<TopicListApiModel>() {
        @Override
        public TopicListApiModel createFromParcel(Parcel in) {
            return new TopicListApiModel(in);
        }

        @Override
        public TopicListApiModel[] newArray(int size) {
            return new TopicListApiModel[size];
        }
    };

    /**
     * Needed by parse, because declaring the private Parcel constructor removes the implicit
     * no-argument one.
     */
    public TopicListApiModel() {
    }

    /**
     * Reads the lists in the same order writeToParcel writes them, topics first; changing the
     * order on one side only would swap or break them.
     */
    private TopicListApiModel(Parcel in) {
        topics = (ArrayList<TopicModel>) in.readSerializable();
        editorPicks = (ArrayList<TopicSummary>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(topics);
        dest.writeSerializable(editorPicks);
    }
}
