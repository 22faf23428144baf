/*
 * Serializable holder for a list of item models and a yearMonth string; serializing it succeeds
 * only if those items are serializable too.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;
import java.util.ArrayList;

public class NewRestaurantTipsModel implements Serializable {

    private static final long serialVersionUID = -3337928666960232375L;
    public ArrayList<NewRestaurantItemModel> pois;

    public String yearMonth;

}
