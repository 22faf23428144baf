/*
 * Shows one POI's location on a map. On ARM devices it uses the Baidu Map SDK's MapView, with a
 * marker at the POI and the user's last known location. On other devices it loads a bundled HTML
 * page into a WebView, passing the API key from the manifest meta-data and the coordinates as
 * query parameters. isARM is checked again in each lifecycle method so the same branch is taken
 * each time, and MapView lifecycle calls are forwarded only on the SDK path.
 */
package com.norvitix.snap.activity.sr2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.locations.SnapLocation;

import unnamed.LocationHelper;
import unnamed.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class Sr2BaiduMapFragment extends OpenSnapSuperFragment {

	public static final String TAG = "Sr2BaiduMapFragment";
	/**
	 * Stays null on the WebView path; lifecycle methods touch it only when isARM is true.
	 */
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;

	public Sr2BaiduMapFragment() {
		// Required empty public constructor
	}

	/**
	 * The POI travels in the arguments bundle under "poi", which onViewCreated reads back.
	 */
	public static Sr2BaiduMapFragment newInstance(PoiModel poi) {
		Sr2BaiduMapFragment fragment = new Sr2BaiduMapFragment();
		Bundle args = new Bundle();
		args.putParcelable("poi",poi);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		if (isARM()) {
			// The SDK is initialized with the application context before the layout containing the
			// MapView is inflated.
			SDKInitializer.initialize(getActivity().getApplicationContext());
			View view = inflater.inflate(R.layout.fragment_sr2_baidumap, container, false);
			return view;
		} else {
			View view = inflater.inflate(R.layout.fragment_sr2_baidumap_webview, container, false);
			return view;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			PoiModel poi = getArguments().getParcelable("poi");
			if (isARM()) {
				// Coordinates arrive as strings. A null or non-numeric value becomes 0.0.
				Double lat = StringUtils.parseDouble(poi.MapLatitude, 0.0);
				Double lng = StringUtils.parseDouble(poi.MapLongitude, 0.0);
				LatLng POI_locationLatLng = new LatLng(lat, lng);

				mMapView = (MapView) view.findViewById(R.id.bmapView);
				mBaiduMap = mMapView.getMap();
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.p_map_pointer);
				MarkerOptions option = new MarkerOptions().position(POI_locationLatLng).icon(bitmap);
				mBaiduMap.addOverlay(option);

				// Centers the camera on the POI at zoom level 17.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(POI_locationLatLng, 17);
				mBaiduMap.setMapStatus(u);

				// The user's position is shown only when LocationHelper has a last location; its
				// direction is fixed at 100.
				SnapLocation locationSnapLocation = LocationHelper.getInstance(getActivity()).getLastLocation();
				if (locationSnapLocation != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(locationSnapLocation.getAccuracy())
							.direction(100)
							.latitude(locationSnapLocation.getLatitude())
							.longitude(locationSnapLocation.getLongitude())
							.build();

					mBaiduMap.setMyLocationData(locData);
				}

			} else {
				WebView webView = (WebView) view.findViewById(R.id.web_view_baidu);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);

				String baiduKey = "";
				try {
					// The key is read from the application meta-data entry
					// com.baidu.lbsapi.API_KEY; lookup failures are only logged, and the page is
					// still loaded.
					ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
					Bundle bundle = ai.metaData;
					baiduKey = bundle.getString("com.baidu.lbsapi.API_KEY");
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
				} catch (NullPointerException e) {
					Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
				}

				// Coordinates are passed as the raw strings, unlike the SDK path, which parses
				// them to doubles.
				webView.loadUrl("file:///android_asset/map/baidumap/baidumap.html?"
								+ "mapKey=" + baiduKey
								+ "&lat=" + poi.MapLatitude
								+ "&lng=" + poi.MapLongitude
				);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isARM()) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isARM()) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isARM()) {
			mMapView.onPause();
		}

	}

	/**
	 * Check the device whether it is using ARM SDK
	 * @return true if the system architecture is ARM
	 */
	// System arch arm,  mip
	private boolean isARM () {
		// Only the first three characters are compared after upper-casing, for example "armv7l"
		// gives "ARM" and returns true, while "x86_64" gives "X86" and returns false.
		String arch = System.getProperty("os.arch");
		arch = arch.substring(0, 3).toUpperCase();

		if (arch.equals("ARM")) {
			return true;
		}else if (arch.equals("MIP")) {
			return false;
		} else if (arch.equals("X86")) {
			return false;
		} else {
			return false;
		}

	}
}
