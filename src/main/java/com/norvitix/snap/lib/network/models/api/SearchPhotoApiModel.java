/*
 * Turns a search response into a list of PhotoModel objects, each linked to its POI or unofficial
 * POI, its author and its sequence number. It reads the "items" array into per-entry actor and
 * object references. It then reads the flat "objects" array and sorts each entry by objectType
 * into photos, POIs, users and unofficial POIs. Two matching passes link these by id: photos to
 * POIs, and, through the item references, photos to their authors and sequence numbers. Everything
 * runs in one try block, so any exception leaves photoModels null instead of returning partial
 * results.
 */
package com.norvitix.snap.lib.network.models.api;

import android.util.Log;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPhotoApiModel {
    /**
     * Stays null until parse reaches its final assignment, so callers get null when the response
     * could not be read.
     */
    public ArrayList<PhotoModel> photoModels;

    public static SearchPhotoApiModel parse(JSONObject responseJson) {
        SearchPhotoApiModel model = new SearchPhotoApiModel();
        // Holds one map per entry of "items", keyed "actor", "object" and "seqNum"; a key is
        // present only when the matching JSON part existed.
        ArrayList<HashMap<String, BaseV3ApiModel>> listForPhotoMatch = new ArrayList<>();
        ArrayList<PhotoModel> photos = new ArrayList<>();
        ArrayList<PoiModel> pois = new ArrayList<>();
        ArrayList<UserModel> users = new ArrayList<>();
        ArrayList<PoiModel.UnofficialPoi> unofficialPois = new ArrayList<>();

        try {
            // optJSONArray returns null when "items" is absent, so length() throws and the catch
            // below leaves photoModels null; the same holds for "objects".
            JSONArray itemsJson = responseJson.optJSONArray("items");
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject itemJson = itemsJson.optJSONObject(i);
                JSONObject actorJson = itemJson.optJSONObject("actor");
                JSONObject objectsJson = itemJson.optJSONObject("object");
                HashMap<String, BaseV3ApiModel> map = new HashMap<>();
                if (actorJson != null) {
                    BaseV3ApiModel actor = new BaseV3ApiModel();
                    actor.objectType = BaseV3ApiModel.ObjectType.fromString(actorJson.optString("objectType"));
                    actor.id = actorJson.optString("id");
                    // The sequence number sits on the item, not the actor, but it is stored on the
                    // actor reference because the later matching pass copies it from there.
                    if (itemJson.has("seqNum")) {
                        actor.seqNum = itemJson.optString("seqNum");
                    }
                    map.put("actor", actor);
                }
                if (objectsJson != null) {
                    BaseV3ApiModel object = new BaseV3ApiModel();
                    object.objectType = BaseV3ApiModel.ObjectType.fromString(objectsJson.optString("objectType"));
                    object.id = objectsJson.optString("id");
                    map.put("object", object);
                }
                if (objectsJson != null && itemJson.has("seqNum") ) {
                    BaseV3ApiModel seqNum = new BaseV3ApiModel();
                    seqNum.objectType = BaseV3ApiModel.ObjectType.fromString(objectsJson.optString("objectType"));
                    seqNum.id = objectsJson.optString("id");
                    map.put("seqNum",seqNum);
                }
                listForPhotoMatch.add(map);
            }
            JSONArray objectsJson = responseJson.optJSONArray("objects");
            for (int i = 0; i < objectsJson.length(); i++) {
                JSONObject itemJson = objectsJson.optJSONObject(i);
                // fromString gives one type per object, so each entry lands in at most one of the
                // four lists; entries of other types are skipped.
                if (BaseV3ApiModel.ObjectType.fromString(itemJson.optString("objectType")) == BaseV3ApiModel.ObjectType.Photo) {
                    PhotoModel tmpPhotoModel = PhotoModel.parseV3(itemJson);
                    // Only the POI id is known here, so the photo gets a stub PoiModel that the
                    // matching pass replaces; cityId and countryId are likewise read only when
                    // poiId is present.
                    if (itemJson.has("poiId")) {
                        PoiModel poi = new PoiModel();
                        poi.SnapPoiId = itemJson.optInt("poiId");
                        tmpPhotoModel.Poi = poi;

                        tmpPhotoModel.cityId = itemJson.optInt("cityId");
                        tmpPhotoModel.countryId = itemJson.optInt("countryId");
                    }
                    ArrayList<PhotoModel.FreeTextTag> freeTextTags = new ArrayList<>();
                    JSONArray tags = itemJson.optJSONArray("tags");
                    // Each string in "tags" becomes a FreeTextTag; with no "tags" array the photo
                    // gets an empty list, not null.
                    for (int j = 0; tags != null && j < tags.length(); j++) {
                        PhotoModel.FreeTextTag tag = new PhotoModel.FreeTextTag();
                        tag.Name = tags.optString(j);
                        freeTextTags.add(tag);
                    }
                    tmpPhotoModel.districtName = itemJson.optString("districtName");
                    tmpPhotoModel.FreeTextTags = freeTextTags;
                    photos.add(tmpPhotoModel);
                }
                if (BaseV3ApiModel.ObjectType.fromString(itemJson.optString("objectType")) == BaseV3ApiModel.ObjectType.Poi) {
                    PoiModel tmpPoi = new PoiModel();
                    tmpPoi.SnapPoiId = itemJson.optInt("id");
                    tmpPoi.OrPoiId = itemJson.optInt("orPoiId");
                    tmpPoi.Name = itemJson.optString("displayName");
                    tmpPoi.OrRegionId = itemJson.optString("orRegionId");

                    PoiModel.District district = new PoiModel.District();
                    district.Id = itemJson.optString("districtId");
                    tmpPoi.district = district;

                    pois.add(tmpPoi);
                }
                if (BaseV3ApiModel.ObjectType.fromString(itemJson.optString("objectType")) == BaseV3ApiModel.ObjectType.Person) {
                    UserModel user = new UserModel();
                    user.SnapUserId = itemJson.optString("id");
                    user.Username = itemJson.optString("displayName");
                    user.RegisterCountryId = itemJson.optInt("registerCountryId");
                    user.ORUserId = itemJson.optString("orUserId");
                    user.SSOUserId = itemJson.optString("ssoUserId");
                    // The avatar is the "url" of the nested "image" object, or an empty string
                    // when there is none.
                    user.AvatarPhoto = itemJson.optJSONObject("image") == null ? "" : itemJson.optJSONObject("image").optString("url");
                    // These flags arrive as numbers: only the value 1 counts as true, and a
                    // missing key reads as 0, so false.
                    user.IsCelebrity = (itemJson.optInt("isCelebrity") == 1);
                    user.IsRestaurant = (itemJson.optInt("isRestaurant") == 1);
                    users.add(user);
                }
                if (BaseV3ApiModel.ObjectType.fromString(itemJson.optString("objectType")) == BaseV3ApiModel.ObjectType.UnofficialPoi) {
                    PoiModel.UnofficialPoi unofficialPoi = new PoiModel.UnofficialPoi();
                    unofficialPoi.poiId = itemJson.optInt("id");
                    unofficialPoi.name = itemJson.optString("displayName");
                    unofficialPois.add(unofficialPoi);
                }
            }

            //Match Photo with POI/Unofficial Poi
            for (int k = 0; k < photos.size(); k++) {
                PhotoModel item = photos.get(k);
                // A photo with a POI stub is matched only against official POIs, and the
                // unofficial branch runs only when no stub was set. If several POIs share the id
                // the last one wins; if none does, the stub holding just SnapPoiId remains.
                if (item.Poi != null) {
                    for (int p = 0; p < pois.size(); p++) {
                        if (item.Poi.SnapPoiId == pois.get(p).SnapPoiId) {
                            photos.get(k).Poi = pois.get(p);
                            Log.v("match", "match " + item.Poi.SnapPoiId);
                        }
                    }
                } else if (item.unOfficialPoiId != null) {
                    for (PoiModel.UnofficialPoi poi : unofficialPois) {
                        // Unofficial ids are compared as text, so a POI with poiId 42 matches a
                        // photo whose unOfficialPoiId is "42".
                        if (item.unOfficialPoiId.equals(String.valueOf(poi.poiId))) {
                            photos.get(k).unOfficialPoi = poi;
                            Log.v("match", "match " + item.unOfficialPoiId);
                        }
                    }
                }
            }

            //Match Sequence number with photo
            for (int k = 0; k < listForPhotoMatch.size(); k++) {
                HashMap<String, BaseV3ApiModel> item = listForPhotoMatch.get(k);
                BaseV3ApiModel actor = item.get("actor");
                BaseV3ApiModel object = item.get("object");
                // Items lacking either side cannot link a photo to a user, so they are skipped.
                if (actor == null || object == null) {
                    continue;
                }
                for (int p = 0; p < photos.size(); p++) {
                    // For example, an item with object id "901", actor id "55" and seqNum "3"
                    // gives the photo with SnapPhotoId "901" the sequence number "3". If a user
                    // with SnapUserId "55" was parsed, that photo also gets the user as Author.
                    if (object.id.equals(photos.get(p).SnapPhotoId)) {
                        photos.get(p).SeqNum = actor.seqNum;
                        //认领Photo和User
                        for (int m = 0; m < users.size(); m++) {
                            if (actor.id.equals(users.get(m).SnapUserId)) {
                                photos.get(p).Author = users.get(m);
                            }
                        }
                    }
                }

            }

            // Assigned only after both matching passes, so callers never see partially linked
            // photos.
            model.photoModels = photos;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return model;
    }
}
