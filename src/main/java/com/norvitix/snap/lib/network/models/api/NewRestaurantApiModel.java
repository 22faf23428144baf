/*
 * Holds new restaurant tips. Since ApiModel is not Serializable, its status fields are left out
 * when this object is serialized.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.NewRestaurantTipsModel;

import java.io.Serializable;
import java.util.ArrayList;

public class NewRestaurantApiModel extends ApiModel implements Serializable {
    private static final long serialVersionUID = -5001657104632182408L;
    public ArrayList<NewRestaurantTipsModel> newPois;

}
