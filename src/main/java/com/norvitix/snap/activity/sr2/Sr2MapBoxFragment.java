/*
 * Shows a Mapbox map pinned on one POI, which is passed in as a parcelable argument. onViewCreated
 * creates the MapView but attaches it only once getMapKey's asynchronous token request answers.
 * Success and failure both lead to setMapView, which sets the token and tile source, adds the view
 * to the root frame and centres a marker on the POI.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.MapEngineApiModel;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.MapEngineTileSource;
import unnamed.MapMarker;
import unnamed.MarkerIconDrawable;
import unnamed.SnapApi;
import unnamed.StringUtils;

public class Sr2MapBoxFragment extends OpenSnapSuperFragment {
    private FrameLayout frameLayout;
    private MapView mapView;

    public Sr2MapBoxFragment() {
       // Required empty public constructor
    }

    public static Sr2MapBoxFragment newInstance(PoiModel poi) {
        Sr2MapBoxFragment fragment = new Sr2MapBoxFragment();
        Bundle args = new Bundle();
        args.putParcelable("poi", poi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_map_box, container, false);
    }

    //This event is triggered soon after onCreateView() when the fragment is ready to receive user interactions.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frameLayout = (FrameLayout) view.findViewById(R.id.mapbox_rootView);
        // Created here but added to the layout only later, in setMapView.
        mapView = new MapView(getActivity());

        getMapKey();
    }

    public void getMapKey() {
        // The token is requested for the user's living city, not for the POI's city.
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
        SnapApi.getInstance().getMapEngineToken(getActivity(), "" + cityId, new ApiCallback<MapEngineApiModel>() {
            @Override
            public void onSuccess(int actionId, int statusCode, byte[] responseBody, MapEngineApiModel responseObject) {
                setMapView(responseObject.mapEngineToken, responseObject.mapEngineId);
            }

            @Override
            public void onFailure(int actionId, int statusCode, Exception error, MapEngineApiModel rawResponse) {
                // A failed request still builds the map, using the literal token and id strings
                // below.
                setMapView("YOUR_MAPBOX_ACCESS_TOKEN", "YOUR_MAPBOX_MAP_ID");
            }
        });
    }

    private void setMapView(String mapEngineToken, String mapEngineId) {
        // A reply that arrives after the view is gone (the user left the screen) is dropped.
        if (getView() == null) {
            return;
        }
        mapView.setAccessToken(mapEngineToken);
        mapView.setTileSource(new MapEngineTileSource(mapEngineId));

        if (frameLayout != null) {
            frameLayout.addView(mapView);
        }

        if (getArguments() != null) {
            PoiModel mPoi = getArguments().getParcelable("poi");

            if (mPoi != null) {
                // Coordinates that fail to parse become 0.0, which places the pin at latitude 0,
                // longitude 0.
                LatLng mPoiLocation = new LatLng(StringUtils.parseDouble(mPoi.MapLatitude, 0.0), StringUtils.parseDouble(mPoi.MapLongitude, 0.0));
                MapMarker pin = new MapMarker(mapView, mPoi.Name, mPoi.Address, mPoiLocation);
                pin.setIcon(new MarkerIconDrawable(getResources().getDrawable(R.drawable.p_map_pointer)));
                mapView.addMarker(pin);
                mapView.setCenter(mPoiLocation);
                // Uses a fixed zoom of 21.0, then requests a layout pass so the view redraws with
                // its marker and centre.
                mapView.setZoom(21.0F);
                mapView.requestLayout();
            }
        }
    }
}
