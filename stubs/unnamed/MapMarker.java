// Stand-in for the Mapbox SDK's marker (can't be had here): a titled point with an icon.
package unnamed;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

public class MapMarker {
    public final String title;
    public final String description;
    public final LatLng point;
    public MarkerIconDrawable icon;

    public MapMarker(MapView mapView, String title, String description, LatLng point) {
        this.title = title;
        this.description = description;
        this.point = point;
    }

    public void setIcon(MarkerIconDrawable icon) {
        this.icon = icon;
    }
}
