/*
 * Holds one city's ids and two per-language text maps; the name and description getters take a
 * LanguageCode and look up the map under its getLangCode value.
 */
package com.norvitix.snap.lib.network.pojo.snap.citylist;

import java.util.Map;

import unnamed.LanguageCode;

/**
 * A living city of the city list, read by Gson. Names and descriptions are keyed by language
 * code ("en", "tc", ...).
 */
public class City {
    private int cityId;
    private int countryId;
    private int norviTixRegionId;
    private Map<String, String> cityName;
    private Map<String, String> description;

    public int getCityId() {
        return cityId;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getNorviTixRegionId() {
        return norviTixRegionId;
    }

    public String getCityName(LanguageCode lang) {
        // E.g. a code of "tc" returns cityName.get("tc"); a code with no entry gives null, and a
        // missing map throws NullPointerException.
        return cityName.get(lang.getLangCode());
    }

    public String getDescription(LanguageCode lang) {
        // Same lookup as getCityName, on the description map.
        return description.get(lang.getLangCode());
    }
}
