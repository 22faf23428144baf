/*
 * Remembers bookmark states the user changed and pushes each change to the server and to open
 * lists. saveBookmark stores the poi under both of its ids in one map, picks the OR or the Snap
 * bookmark call, then broadcasts the new state. getPoi looks the poi up by either id turned into a
 * string, and remove drops a single key.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Restaurant bookmark states changed in this session, keyed by SnapPoiId and by OrPoiId; lists
 * show these over the states they were loaded with.
 */
public class BookmarkCache {

    private static BookmarkCache instance;
    /**
     * Keys are ids as decimal strings; one poi may sit under two keys, both pointing to the same
     * object.
     */
    private final Map<String, PoiModel> pois = new HashMap<>();

    public static synchronized BookmarkCache getInstance() {
        if (instance == null) {
            instance = new BookmarkCache();
        }
        return instance;
    }

    public PoiModel getPoi(int id) {
        return pois.get(String.valueOf(id));
    }

    public void remove(String id) {
        pois.remove(id);
    }

    /**
     * Keeps the poi's isBookmarked, sends it to the server (by OR ids when known, a poi without
     * OrPoiId uses its id) and tells open lists through the broadcast_bookmark_poi broadcast.
     */
    public void saveBookmark(Context context, PoiModel poi) {
        int orPoiId = poi.OrPoiId > 0 ? poi.OrPoiId : poi.id;
        if (poi.SnapPoiId > 0) {
            pois.put(String.valueOf(poi.SnapPoiId), poi);
        }
        // Example: OrPoiId 0, id 42, SnapPoiId 7 stores the poi under "7" and "42" and calls
        // bookmarkPoiByOr with 42.
        if (orPoiId > 0) {
            pois.put(String.valueOf(orPoiId), poi);
            // OrRegionId is parsed, with regionId as the fallback when it gives no number.
            int regionId = StringUtils.parseIntOrDefault(poi.OrRegionId, poi.regionId);
            SnapApi.getInstance().bookmarkPoiByOr(context, orPoiId, regionId, poi.isBookmarked, null);
        } else {
            // Reached only when neither OrPoiId nor id is positive, so the Snap id alone
            // identifies the poi.
            SnapApi.getInstance().bookmarkPoi(context, poi.SnapPoiId, poi.isBookmarked, null);
        }

        Intent intent = new Intent("broadcast_bookmark_poi");
        if (poi.SnapPoiId > 0) {
            intent.putExtra("snap_id", poi.SnapPoiId);
        }
        // or_id is always sent, even when it is zero or negative; snap_id is left out unless
        // positive.
        intent.putExtra("or_id", orPoiId);
        intent.putExtra("bookmarked", poi.isBookmarked);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
