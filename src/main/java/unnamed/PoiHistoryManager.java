package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.PoiModel;

/**
 * The restaurant a photo was last published for, offered first when choosing the next one.
 */
public class PoiHistoryManager {
    private static final String PREFS = "poi_history";

    public static void save(Context context, PoiModel poi) {
        PoiModel kept = new PoiModel();
        kept.SnapPoiId = poi.SnapPoiId;
        kept.OrPoiId = poi.OrPoiId;
        kept.SnapUnofficialPoiId = poi.SnapUnofficialPoiId;
        kept.OrRegionId = poi.OrRegionId;
        kept.CityId = poi.CityId;
        kept.Name = poi.Name;
        kept.Address = poi.Address;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_poi", new Gson().toJson(kept)).apply();
    }

    /** The last saved restaurant; an empty one (Name null) when there is none. */
    public static PoiModel getRecentSearch(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_poi", null);
        return json == null ? new PoiModel() : new Gson().fromJson(json, PoiModel.class);
    }
}
