/*
 * Reads a paged review list from a nested response: Root, then the first Data entry, then the
 * first Reviews entry. That entry holds the paging counts, the restaurant name and the "Review"
 * array. Status fields are parsed through ApiModel before the try block and outside it.
 */
package com.norvitix.snap.lib.network.models.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sr2ReviewListApiModel extends ApiModel {

    public int total;
    public int limit;
    public int page;
    public int count;
    public String restaurantName; //商户名称
    public List<ReviewApiModel> reviews = new ArrayList<>();

    public static Sr2ReviewListApiModel parse(JSONObject json) {
        Sr2ReviewListApiModel sr2ReviewListApiModel = new Sr2ReviewListApiModel();
        sr2ReviewListApiModel.parseStatus(json);
        try {
            JSONObject root = json.optJSONObject("Root");
            JSONArray dataArray = root.optJSONArray("Data");
            JSONObject dataJson = dataArray.optJSONObject(0);
            JSONArray reviewsArray = dataJson.optJSONArray("Reviews");
            JSONObject reviewsResultJson = reviewsArray.optJSONObject(0);
            // Each count arrives as text and goes through Integer.parseInt, so a missing or
            // non-numeric value throws. The catch then keeps the fields already set and leaves the
            // rest at 0 or null, with no reviews. For example, with no "page", total and limit are
            // filled while page and count stay 0.
            String strTotal = reviewsResultJson.optString("total");
            sr2ReviewListApiModel.total = Integer.parseInt(strTotal);
            String strLimit = reviewsResultJson.optString("limit");
            sr2ReviewListApiModel.limit = Integer.parseInt(strLimit);
            String strPage = reviewsResultJson.optString("page");
            sr2ReviewListApiModel.page = Integer.parseInt(strPage);
            String strCount = reviewsResultJson.optString("count");
            sr2ReviewListApiModel.count = Integer.parseInt(strCount);

            sr2ReviewListApiModel.restaurantName = reviewsResultJson.optString("name");

            JSONArray reviewsJsonArray = reviewsResultJson.optJSONArray("Review");
            if (reviewsJsonArray != null) {
                for (int i = 0; i < reviewsJsonArray.length(); i++) {
                    // getJSONObject throws on a non-object entry, which ends the loop but keeps
                    // the reviews already added.
                    ReviewApiModel reviewApiModel = ReviewApiModel.parse(reviewsJsonArray.getJSONObject(i));
                    sr2ReviewListApiModel.reviews.add(reviewApiModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sr2ReviewListApiModel;
    }
}
