/*
 * Deserializes the whole city list in one step with Gson, after turning the org.json object back
 * into a string.
 */
package com.norvitix.snap.lib.network.models.api;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The city list: {"countries":[Country]}, read by Gson (keys are the pojo field names).
 */
public class LivingCitiesApiModel {
    /**
     * Gson fills this by reflection from the "countries" key. The class has an implicit no-arg
     * constructor, which Gson uses, so the initializer runs and an absent key leaves an empty
     * list.
     */
    private ArrayList<Country> countries = new ArrayList<>();

    public List<Country> getCountries() {
        return countries;
    }

    public static LivingCitiesApiModel parse(JSONObject jsonObject) {
        // No annotation maps the field, so renaming it changes the JSON key that Gson looks for.
        return new Gson().fromJson(jsonObject.toString(), LivingCitiesApiModel.class);
    }
}
