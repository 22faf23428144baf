/*
 * Holds a country's id, type, per-language names, its cities and its price filter settings;
 * getCountryName looks up countryName by the LanguageCode's getLangCode value and returns null for
 * a code with no entry.
 */
package com.norvitix.snap.lib.network.pojo.snap.citylist;

import java.util.ArrayList;
import java.util.Map;

import unnamed.LanguageCode;

/**
 * A country of the city list with its cities, read by Gson. Type 2 countries are picked as a
 * whole rather than by city. Names are keyed by language code.
 */
public class Country {
    private int countryId;
    private int type;
    private Map<String, String> countryName;
    /**
     * Starts as an empty list, and getCities returns this list itself, so a caller's changes show
     * here.
     */
    private ArrayList<City> cities = new ArrayList<>();
    /**
     * Has no initial value, so getPrice returns null unless it is set.
     */
    private Price price;

    /**
     * Currency sign and the range of the price filter.
     */
    public static class Price {
        public String sign;
        public double rangeStart;
        public double rangeEnd;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getType() {
        return type;
    }

    public String getCountryName(LanguageCode lang) {
        return countryName.get(lang.getLangCode());
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public Price getPrice() {
        return price;
    }
}
