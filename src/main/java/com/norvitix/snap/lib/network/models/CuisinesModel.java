/*
 * A cuisine group with its region ids and its sub-cuisines; subCuisines starts empty rather than
 * null.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

/**
 * Cuisine group shown as a header; isExpanded is UI state.
 */
public class CuisinesModel {
    public int cuisineId;
    public int languageId;
    public int countryId;
    public int cityId;
    public int orRegionId;
    public int categoryType;
    public String name;
    public boolean isExpanded = false;
    public ArrayList<SubCuisinesModel> subCuisines = new ArrayList<>();
}
