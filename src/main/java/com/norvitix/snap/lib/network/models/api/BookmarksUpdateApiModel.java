/*
 * parse never reads its argument and always returns a fresh, empty instance, so even a null
 * argument gives a result.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

/**
 * Reply to a batch bookmark update. Callers only need a parsed reply; its content is not read.
 */
public class BookmarksUpdateApiModel {

    public static BookmarksUpdateApiModel parse(JSONObject jsonObject) {
        return new BookmarksUpdateApiModel();
    }
}
