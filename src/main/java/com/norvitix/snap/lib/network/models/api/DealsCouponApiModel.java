/*
 * Holds a coupon list. ApiModel is not Serializable, so apiStatus and apiChecksum are not
 * serialized with it.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.DealsCouponItemModel;

import java.io.Serializable;
import java.util.ArrayList;

public class DealsCouponApiModel extends ApiModel implements Serializable {

    public ArrayList<DealsCouponItemModel> coupons;
}
