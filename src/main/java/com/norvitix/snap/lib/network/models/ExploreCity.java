/*
 * parse reads isMatch and the nested city id from a JSONObject with opt calls, so missing keys
 * never throw.
 */
package com.norvitix.snap.lib.network.models;

import org.json.JSONObject;

/**
 * The city the server matches to the caller's location: {"isMatch":true,"city":{"id":1}}.
 */
public class ExploreCity {
    public boolean isMatch;
    public City city;

    public static class City {
        public int id;
    }

    public static class Country {
        public int id;
        public String name;
    }

    public static ExploreCity parse(JSONObject obj) {
        ExploreCity model = new ExploreCity();
        // A missing isMatch reads as false.
        model.isMatch = obj.optBoolean("isMatch");
        JSONObject cityJson = obj.optJSONObject("city");
        // city stays null when the key is absent or not an object; a missing id reads as 0.
        if (cityJson != null) {
            model.city = new City();
            model.city.id = cityJson.optInt("id");
        }
        return model;
    }
}
