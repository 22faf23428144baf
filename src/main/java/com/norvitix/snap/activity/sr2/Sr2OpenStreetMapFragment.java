/*
 * Shows an OpenStreetMap map centred on one POI with a single custom marker. The POI arrives as a
 * Parcelable argument. onViewCreated first sets up the map view with the standard tile source,
 * zoom buttons, pinch zoom and zoom level 18. It then parses the POI's string coordinates and,
 * only if both parse, centres the map and adds an icon overlay holding the marker.
 */
package com.norvitix.snap.activity.sr2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class Sr2OpenStreetMapFragment extends OpenSnapSuperFragment {

  public static final String TAG = "Sr2OpenStreetMapFragment";

  public static Sr2OpenStreetMapFragment newInstance(PoiModel poi) {
    Sr2OpenStreetMapFragment fragment = new Sr2OpenStreetMapFragment();
    Bundle args = new Bundle();
    args.putParcelable("poi", poi);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_sr2_openstreet_map, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    MapView mapView = (MapView) view.findViewById(R.id.map_view_os_map);
    mapView.setTileSource(TileSourceFactory.MAPNIK);
    mapView.setBuiltInZoomControls(true);
    mapView.setMultiTouchControls(true);

    // The controller is cast to the concrete MapController class before use.
    final MapController mapController = (MapController) mapView.getController();
    // Zoom is set before the coordinates are parsed, so a map that stays unmarked still opens at
    // this level.
    mapController.setZoom(18);

    if (getArguments() != null) {
      PoiModel poi = getArguments().getParcelable("poi");

      // Coordinates arrive as strings. A null or non-numeric value leaves the map uncentred and unmarked.
      double latitude;
      double longitude;
      try {
        latitude = Double.parseDouble(poi.MapLatitude);
        longitude = Double.parseDouble(poi.MapLongitude);
      } catch (RuntimeException e) {
        return;
      }

      // Reached only when both values parsed; the same point is used as the map centre and the
      // marker position, so the marker starts in the middle of the view.
      GeoPoint center = new GeoPoint(latitude, longitude);
      mapController.setCenter(center);

      ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
      // Empty title and snippet: the item only carries the marker position.
      OverlayItem mapPointer = new OverlayItem("", "", center);
      Drawable newMarker = this.getResources().getDrawable(R.drawable.p_map_pointer);
      mapPointer.setMarker(newMarker);
      items.add(mapPointer);
      // No gesture listener is passed, so this overlay gets no tap handler.
      ItemizedIconOverlay mapPointerOverlay = new ItemizedIconOverlay<OverlayItem>(getActivity(), items, null);

      // Adding to the map's overlay list draws the marker above the tiles.
      mapView.getOverlays().add(mapPointerOverlay);

    }
  }
}
