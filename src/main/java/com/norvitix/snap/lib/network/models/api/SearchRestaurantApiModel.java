/*
 * Turns a restaurant search response into PoiModel objects, each with the photos it references.
 * The "objects" array is read first into a pool of minimal PhotoModels holding only id, url and
 * rating. Each entry of "items" then becomes a POI whose own "objects" references pick photos from
 * that pool by id. poiModels is created before parsing, so it is never null, and POIs added before
 * an exception are kept.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRestaurantApiModel {
    public ArrayList<PoiModel> poiModels;

    public static SearchRestaurantApiModel parse(JSONObject responseJson) {
        SearchRestaurantApiModel model = new SearchRestaurantApiModel();
        model.poiModels = new ArrayList<>();
        try {
            JSONArray objectsJson = responseJson.optJSONArray("objects");
            ArrayList<PhotoModel> photos = new ArrayList<>();
            if (objectsJson != null) {
                for (int i = 0; i < objectsJson.length(); i++) {
                    JSONObject objectJson = objectsJson.optJSONObject(i);
                    PhotoModel photo = new PhotoModel();
                    // The numeric id is turned into text so it can be compared with the string ids
                    // of the references below; id 123 becomes "123", and a missing id becomes "0".
                    photo.SnapPhotoId = objectJson.optInt("id") + "";
                    photo.PhotoUrl = objectJson.optString("url");
                    photo.Rating = objectJson.optInt("rating");
                    photos.add(photo);
                }
            }
            JSONArray itemsJson = responseJson.optJSONArray("items");
            // A missing "items" array throws here and leaves poiModels empty.
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject itemJson = itemsJson.optJSONObject(i);
                PoiModel poi = new PoiModel();
                poi.Name = itemJson.optString("name");

                PoiModel.District district = new PoiModel.District();
                district.Name = itemJson.optString("location");
                poi.districts.add(district);

                poi.displacement = itemJson.optString("displacement");
                poi.OrPoiId = itemJson.optInt("orPoiId");
                poi.OrRegionId = itemJson.optString("orRegionId");
                poi.SnapPoiId = itemJson.optInt("snapPoiId");
                poi.SnapUnofficialPoiId = itemJson.optInt("unofficialPoiId");
                poi.scoreSmile = itemJson.optInt("orSmile");
                poi.scoreCry = itemJson.optInt("orCry");
                poi.photoCount = itemJson.optInt("photoCount");
                poi.statusText = itemJson.optString("poiStatus");
                poi.filteredPhotoCount = itemJson.optLong("filteredPhotoCount");

                // A numeric "distance" overrides the "displacement" string read above. The
                // formatter drops the fraction with half-even rounding and groups digits by the
                // default locale, so 1234.6 becomes "1,235" under a US locale.
                if (itemJson.has("distance")) {
                    double distance = itemJson.optDouble("distance");
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(0);
                    String strFormat = df.format(distance);
                    poi.displacement = strFormat;
                }
                poi.isBookmarked = itemJson.optBoolean("isBookmarked");

                //Convert Date
                try {
                    // The inner try confines a bad date to this one field, so the POI is still
                    // added without latestPhotoPublishTime. An empty string skips the conversion.
                    String lastestPhotoPublishTime = itemJson.optString("lastestPhotoPublishTime");
                    if (lastestPhotoPublishTime != null && !lastestPhotoPublishTime.equals("")) {
                        Date jsonCreateDate = null;
                        jsonCreateDate = PhotoModel.sdfSource.parse(itemJson.optString("lastestPhotoPublishTime"));
                        poi.latestPhotoPublishTime = PhotoModel.sdfDestination.format(jsonCreateDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each reference is matched against the whole photo pool by SnapPhotoId. A photo
                // referenced by several POIs is the same instance in each, and if the pool holds
                // several photos with one id, all of them are added.
                JSONArray photoRefs = itemJson.optJSONArray("objects");
                if (photoRefs != null) {
                    for (int j = 0; j < photoRefs.length(); j++) {
                        JSONObject photoRefJson = photoRefs.optJSONObject(j);
                        BaseV3ApiModel baseV3ApiModel = new BaseV3ApiModel();
                        baseV3ApiModel.objectType = BaseV3ApiModel.ObjectType.fromString(photoRefJson.optString("objectType"));
                        baseV3ApiModel.id = photoRefJson.optString("id");

                        for (PhotoModel photo : photos) {
                            if (photo.SnapPhotoId.equals(baseV3ApiModel.id)) {
                                poi.photos.add(photo);
                            }
                        }
                    }
                }
                model.poiModels.add(poi);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return model;
    }
}
