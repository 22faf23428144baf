/*
 * Builds the ordered list of topic groups for display, each with its child topics and groups
 * resolved. "items" gives the display order as id references, and "objects" supplies the topic and
 * topic group details. Each group's "children" are references that are resolved in a second pass.
 * The result holds only topic groups, in the order their ids appear in "items". It is assigned at
 * the end, so any exception leaves items as the empty list it starts with.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicApiModel extends ApiModel {

    public ArrayList<TopicModel> items = new ArrayList<>();

    public static TopicApiModel parse(JSONObject rootJson) {
        TopicApiModel topicApiModel = new TopicApiModel();
        ArrayList<TopicItemApiModel> topicItemApiModels = new ArrayList<>();
        ArrayList<TopicModel> topicList = new ArrayList<>();
        ArrayList<TopicModel> models = new ArrayList<>();
        ArrayList<TopicModel> topicListGroup = new ArrayList<>();

        try {
            // items -- Ordering of TopicGroups to display on Topic Tab
            JSONArray itemsArray = rootJson.optJSONArray("items");
            // A missing "items" or "objects" array makes length() throw, which ends the parse with
            // items still empty.
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject itemJson = itemsArray.optJSONObject(i);
                TopicItemApiModel topicItemApiModel = new TopicItemApiModel();
                topicItemApiModel.objectType = TopicModel.ObjectType.fromString(itemJson.optString("objectType"));
                topicItemApiModel.id = itemJson.optLong("id");
                topicItemApiModels.add(topicItemApiModel);
            }
            // objects -- Information of each Topic / TopicGroup / GroupRef / Ref
            JSONArray objectsArray = rootJson.optJSONArray("objects");
            for (int j = 0; j < objectsArray.length(); j++) {
                // A TopicModel is created for every object, but only topics and topic groups are
                // kept; other types are dropped.
                TopicModel topicModel = new TopicModel();
                JSONObject objectJson = objectsArray.optJSONObject(j);
                // for the case of Topic
                if (TopicModel.ObjectType.fromString(objectJson.optString("objectType")) == TopicModel.ObjectType.topic) {
                    topicModel.objectType = TopicModel.ObjectType.fromString(objectJson.optString("objectType"));
                    topicModel.id = objectJson.optLong("id");
                    topicModel.name = objectJson.optString("name");
                    topicModel.hint = objectJson.optString("hint");
                    topicModel.coverUrl = objectJson.optString("coverUrl");
                    // Bookmark state and follower count are read for topics only; groups do not
                    // set them.
                    topicModel.isBookmarked = objectJson.optBoolean("isBookmarked");
                    topicModel.followerCount = objectJson.optLong("followerCount");
                    topicModel.subtype = TopicModel.SubType.fromString(objectJson.optString("subtype"));
                    topicModel.isShowBookmarkFilter = objectJson.optBoolean("isShowBookmarkFilter");
                    topicModel.cityId = objectJson.optInt("cityId");
                    JSONObject seoUrls = objectJson.optJSONObject("seoUrls");
                    if (seoUrls != null) {
                        topicModel.seoUrlRestaurant = seoUrls.optString("restaurant");
                        topicModel.seoUrlDish = seoUrls.optString("dish");
                    }
                    topicList.add(topicModel);
                    // for the case of TopicGroup
                } else if (TopicModel.ObjectType.fromString(objectJson.optString("objectType")) == TopicModel.ObjectType.topicGroup) {
                    topicModel.objectType = TopicModel.ObjectType.fromString(objectJson.optString("objectType"));
                    topicModel.id = objectJson.optLong("id");
                    topicModel.name = objectJson.optString("name");
                    topicModel.hint = objectJson.optString("hint");
                    topicModel.coverUrl = objectJson.optString("coverUrl");
                    topicModel.subtype = TopicModel.SubType.fromString(objectJson.optString("subtype"));
                    topicModel.isShowBookmarkFilter = objectJson.optBoolean("isShowBookmarkFilter");
                    topicModel.cityId = objectJson.optInt("cityId");

                    // Children are kept as bare id and type references here because the groups and
                    // topics they name may appear later in "objects".
                    ArrayList<TopicItemApiModel> children = new ArrayList<>();
                    JSONArray childrenArray = objectJson.optJSONArray("children");
                    for (int k = 0; childrenArray != null && k < childrenArray.length(); k++) {
                        JSONObject childJson = childrenArray.optJSONObject(k);
                        TopicItemApiModel itemApiModel = new TopicItemApiModel();
                        itemApiModel.objectType = TopicModel.ObjectType.fromString(childJson.optString("objectType"));
                        itemApiModel.id = childJson.optLong("id");
                        children.add(itemApiModel);
                    }
                    // subTopicModel must be an ArrayList, because the clustering pass casts it to
                    // one to add children.
                    topicModel.subTopicModel = new ArrayList<>();
                    topicModel.childrenList = children;
                    topicListGroup.add(topicModel);
                }
            }

            //clustering TopicGroupRef and TopicRef to TopicGroup
            for (int m = 0; m < topicListGroup.size(); m++) {
                TopicModel GroupTopic = topicListGroup.get(m);
                for (int n = 0; n < GroupTopic.childrenList.size(); n++) {
                    TopicItemApiModel item = GroupTopic.childrenList.get(n);
                    if (item.objectType == TopicModel.ObjectType.topicGroupRef) {
                        for (int p = 0; p < topicListGroup.size(); p++) {
                            if (item.id == topicListGroup.get(p).id) {
                                ((ArrayList) GroupTopic.subTopicModel).add(topicListGroup.get(p));
                            }
                        }
                    } else if (item.objectType == TopicModel.ObjectType.topicRef) {
                        for (int p = 0; p < topicList.size(); p++) {
                            if (item.id == topicList.get(p).id) {
                                ((ArrayList) GroupTopic.subTopicModel).add(topicList.get(p));
                            }
                        }
                    }

                }
            }

            //Link back to topicItemApiModels
            for (int q = 0; q < topicItemApiModels.size(); q++) {
                // Matching is by id only, so any item whose id equals a group id selects that
                // group, whatever its objectType. Items that match no group, such as plain topics,
                // are left out. For example, items [7, 3] with groups 3 and 7 yield group 7, then
                // group 3.
                for (int i = 0; i < topicListGroup.size(); i++) {
                    if (topicItemApiModels.get(q).id == topicListGroup.get(i).id) {
                        models.add(topicListGroup.get(i));
                    }
                }
            }
            topicApiModel.items = models;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topicApiModel;
    }
}
