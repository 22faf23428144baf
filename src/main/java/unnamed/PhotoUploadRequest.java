/*
 * Carries the photo details gathered for an upload and round-trips them through Gson. toJson
 * writes every public field. fromJson rebuilds them, and returns a blank request for null or empty
 * text, so callers always receive an object.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photo data of an upload task (what the compose screen collects), kept as JSON in the task
 * row and sent when the upload is completed. photoId is filled once the server has made the photo.
 */
public class PhotoUploadRequest {
    public String apiHost;
    public String webHost;
    public String langCode;
    public String snapPoiId;
    public String orPoiId;
    public String poiName;
    public String cityId;
    public String regionId;
    /** "poi", "unofficialpoi" or "homecooking". */
    public String publishType;
    /** "food", "environment" or "selfie". */
    public String photoType;
    public String dishName;
    public String price;
    public String rating;
    public String caption;
    /**
     * The collections start empty, so a request built by the no-arg constructor has no null lists
     * or map.
     */
    public ArrayList<String> snapUserIds = new ArrayList<String>();
    public HashMap<String, String> snsUserMap = new HashMap<String, String>();
    public ArrayList<String> tagNames = new ArrayList<String>();
    public ArrayList<SnsShareData.SnsAccount> snsTokens = new ArrayList<SnsShareData.SnsAccount>();
    public String photoId;

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** An empty request for a null or empty text (the compose screen hasn't saved it yet). */
    public static PhotoUploadRequest fromJson(String json) {
        // Gson fills the fields from the JSON keys; a key absent from the text leaves that field
        // at its default.
        return StringUtils.isEmpty(json) ? new PhotoUploadRequest() : new Gson().fromJson(json, PhotoUploadRequest.class);
    }
}
