/*
 * Builds the profile data: the person fields come from UserModel.parseV3Api on the whole reply,
 * and ten counters come from "statistic". statistic is created with the model and never replaced,
 * so it is never null. Without the object, every count stays 0. No status is parsed and there is
 * no try block.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONObject;

/**
 * Profile reply: a v3 person object with a "statistic" object holding the tab counts.
 */
public class UserInfoApiModel {
    public UserModel user;
    /**
     * Created at field initialization, so readers need no null check even when the reply has no
     * statistic object.
     */
    public Statistic statistic = new Statistic();

    /**
     * A plain counter holder whose fields default to 0.
     */
    public static class Statistic {
        public int albumRestaurantCount;
        public int albumHomeCookingCount;
        public int albumSelfieCount;
        public int bookmarkTopicCount;
        public int bookmarkOfferCount;
        public int bookmarkRestaurantCount;
        public int bookmarkPhotoCount;
        public int followRestaurantCount;
        public int followerCount;
        public int followingCount;
    }

    /**
     * Missing counts read as 0.
     */
    public static UserInfoApiModel parse(JSONObject jsonObject) {
        UserInfoApiModel model = new UserInfoApiModel();
        // The same top-level object is passed whole: the person fields and "statistic" sit side by
        // side in it.
        model.user = UserModel.parseV3Api(jsonObject);
        JSONObject statisticJson = jsonObject.optJSONObject("statistic");
        if (statisticJson != null) {
            // Writes into the instance created with the model rather than into a new one.
            Statistic s = model.statistic;
            s.albumRestaurantCount = statisticJson.optInt("albumRestaurantCount");
            s.albumHomeCookingCount = statisticJson.optInt("albumHomeCookingCount");
            s.albumSelfieCount = statisticJson.optInt("albumSelfieCount");
            s.bookmarkTopicCount = statisticJson.optInt("bookmarkTopicCount");
            s.bookmarkOfferCount = statisticJson.optInt("bookmarkOfferCount");
            s.bookmarkRestaurantCount = statisticJson.optInt("bookmarkRestaurantCount");
            s.bookmarkPhotoCount = statisticJson.optInt("bookmarkPhotoCount");
            s.followRestaurantCount = statisticJson.optInt("followRestaurantCount");
            s.followerCount = statisticJson.optInt("followerCount");
            // optInt also converts a count sent as a numeric string, and gives 0 for a value that
            // is not numeric.
            s.followingCount = statisticJson.optInt("followingCount");
        }
        return model;
    }
}
