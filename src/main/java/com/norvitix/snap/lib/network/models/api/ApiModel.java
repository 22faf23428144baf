/*
 * Base for API response models that stores the status and checksum read from a response object by
 * ApiResponseParser.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

import unnamed.ApiResponseParser;

public class ApiModel {

    public int apiStatus;

    public String apiChecksum;

    public ApiModel() {}

    public ApiModel(JSONObject jsonObject) {
        parseStatus(jsonObject);
    }

    public void parseStatus(JSONObject stringObject) {

        // The parser is built only to reach its status and checksum readers, so its parse method
        // is stubbed to return null.
        ApiResponseParser parser = new ApiResponseParser() {
            @Override
            public Object parse(final String s) {
                return null;
            }
        };
        apiStatus = parser.getApiStatus(stringObject);
        apiChecksum = parser.getApiChecksum(stringObject);
    }
}
