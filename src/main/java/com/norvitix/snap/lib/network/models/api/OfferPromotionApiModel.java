/*
 * Maps the "promotions" array to OfferPromotionModel objects, copying every field directly. There
 * is no status parse and no try block, and the list starts empty and stays empty when the array is
 * missing.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.OfferPromotionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferPromotionApiModel {
    public ArrayList<OfferPromotionModel> offerPromotionModel = new ArrayList<>();

    /**
     * Promotions come from "promotions", with a name per language and the button images.
     */
    public static OfferPromotionApiModel parse(JSONObject jsonObject) {
        OfferPromotionApiModel model = new OfferPromotionApiModel();
        JSONArray promotionsJson = jsonObject.optJSONArray("promotions");
        if (promotionsJson != null) {
            for (int i = 0; i < promotionsJson.length(); i++) {
                // A non-object element makes json null, and the next line throws to the caller.
                JSONObject json = promotionsJson.optJSONObject(i);
                OfferPromotionModel promotion = new OfferPromotionModel();
                // optLong gives 0 for a missing id, so several promotions without ids would all
                // share 0.
                promotion.promotionId = json.optLong("id");
                // The plain name and each per-language name are stored side by side, and nothing
                // here chooses among them. Absent ones read as "".
                promotion.name = json.optString("name");
                promotion.nameEN = json.optString("nameEN");
                promotion.nameTC = json.optString("nameTC");
                promotion.nameSC = json.optString("nameSC");
                promotion.nameTH = json.optString("nameTH");
                promotion.nameID = json.optString("nameID");
                // Both button fields hold whatever strings the reply sends, unchanged.
                promotion.buttonForSnap = json.optString("buttonForSnap");
                promotion.highlightedButtonForSnap = json.optString("highlightedButtonForSnap");
                model.offerPromotionModel.add(promotion);
            }
        }
        return model;
    }
}
