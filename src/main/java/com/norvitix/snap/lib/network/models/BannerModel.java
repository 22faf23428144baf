/*
 * Plain data holder for a banner's id, image URL, link URL and object type, plus one constant
 * string.
 */
package com.norvitix.snap.lib.network.models;

import com.norvitix.snap.lib.network.models.api.BaseV3ApiModel;

public class BannerModel {
    public static final String BANNER_PREFERENCES = "banner_prefs";

    public String id;
    public String bannerImageUrl;
    public String bannerLinkUrl;
    public BaseV3ApiModel.ObjectType objectType;

}
