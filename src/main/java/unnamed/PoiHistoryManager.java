/*
 * Keeps a single last-used restaurant in private shared preferences. save writes chosen PoiModel
 * fields as one JSON string, overwriting the previous entry. getRecentSearch reads that entry back
 * into a new PoiModel.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.lib.network.models.PoiModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The restaurant a photo was last published for, offered first when choosing the next one.
 */
public class PoiHistoryManager {
    private static final String PREFS = "poi_history";

    public static void save(Context context, PoiModel poi) {
        try {
            // Only these seven fields are kept; the other PoiModel fields come back at their
            // defaults. JSONObject.put with a null value drops the key.
            JSONObject kept = new JSONObject().put("SnapPoiId", poi.SnapPoiId).put("OrPoiId", poi.OrPoiId)
                    .put("SnapUnofficialPoiId", poi.SnapUnofficialPoiId).put("OrRegionId", poi.OrRegionId)
                    .put("CityId", poi.CityId).put("Name", poi.Name).put("Address", poi.Address);
            // apply writes to disk asynchronously, but a later read in the same process already
            // sees the new value.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_poi", kept.toString()).apply();
        } catch (JSONException e) {
            AppLogger.logException("PoiHistoryManager", e);
        }
    }

    /** The last saved restaurant; an empty one (Name null) when there is none. */
    public static PoiModel getRecentSearch(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_poi", null);
        PoiModel poi = new PoiModel();
        if (json != null) {
            JSONObject kept = null;
            try {
                kept = new JSONObject(json);
            } catch (JSONException e) {
                // Unreadable stored text is treated as if there were no entry, and an empty model
                // is returned.
                return poi;
            }
            // optInt gives 0 for a missing key, so absent ids read back as 0.
            poi.SnapPoiId = kept.optInt("SnapPoiId");
            poi.OrPoiId = kept.optInt("OrPoiId");
            poi.SnapUnofficialPoiId = kept.optInt("SnapUnofficialPoiId");
            poi.OrRegionId = kept.optString("OrRegionId", null);
            poi.CityId = kept.optInt("CityId");
            // The string fields use a null fallback rather than optString's empty string, so a
            // Name that was null when saved reads back as null.
            poi.Name = kept.optString("Name", null);
            poi.Address = kept.optString("Address", null);
        }
        return poi;
    }
}
