/*
 * Sends a poi's follow state to the server through SnapApi; nothing is cached or broadcast here.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.lib.network.models.PoiModel;

/**
 * Restaurant follows: sends the follow state the caller has just set on the poi to the server, by
 * OR ids (a poi without OrPoiId uses its id).
 */
public class FollowManager {

    private static FollowManager instance;

    public static synchronized FollowManager getInstance() {
        if (instance == null) {
            instance = new FollowManager();
        }
        return instance;
    }

    public void toggleFollow(Context context, PoiModel poi) {
        // Unlike saveBookmark there is no Snap-id branch, so a poi with neither OrPoiId nor id
        // positive is still sent with that id.
        int orPoiId = poi.OrPoiId > 0 ? poi.OrPoiId : poi.id;
        // OrRegionId is parsed, with regionId as the fallback when it gives no number.
        int regionId = StringUtils.parseIntOrDefault(poi.OrRegionId, poi.regionId);
        SnapApi.getInstance().followPoiByOr(context, orPoiId, regionId, poi.isFollowed, null);
    }
}
