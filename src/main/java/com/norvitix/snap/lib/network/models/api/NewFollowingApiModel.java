/*
 * Returns a fresh instance with no fields. The JSON argument is never read.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

/**
 * Reply to the new-followings check. The caller only tells a parsed reply from a failed one.
 */
public class NewFollowingApiModel {

    public static NewFollowingApiModel parse(JSONObject jsonObject) {
        return new NewFollowingApiModel();
    }
}
