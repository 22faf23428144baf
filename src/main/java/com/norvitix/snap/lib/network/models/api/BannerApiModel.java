/*
 * Builds a BannerModel from a flat JSON object that holds an id, an image URL and a link URL.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.BannerModel;

import org.json.JSONObject;

public class BannerApiModel extends BaseV3ApiModel {
    public BannerModel bannerModel;

    public static BannerApiModel parse(JSONObject jsonObject) {
        BannerApiModel apiModel = new BannerApiModel();
        // Missing keys become empty strings. A null jsonObject throws inside the try, and the
        // returned model then still has bannerModel null.
        try {
            BannerModel bannerModel = new BannerModel();
            bannerModel.id = jsonObject.optString("id");
            bannerModel.bannerImageUrl = jsonObject.optString("bannerImageUrl");
            bannerModel.bannerLinkUrl = jsonObject.optString("bannerLinkUrl");
            apiModel.bannerModel = bannerModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiModel;
    }
}
