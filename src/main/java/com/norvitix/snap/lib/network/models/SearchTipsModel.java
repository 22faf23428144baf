/*
 * Plain holder filled by callers. tipItems starts as an empty list, so items can be appended
 * without a null check.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

/**
 * A group of search tips under one type heading (typeId 10 restaurants, 12 dishes).
 */
public class SearchTipsModel {
    public int typeId;
    public String typeName;
    public ArrayList<SearchTipItemModel> tipItems = new ArrayList<>();
}
