/*
 * Shows a place on a remote map widget page inside a WebView. The URL carries the place's
 * coordinates plus extra query parameters built by getParams. Those parameters are a random
 * per-install id kept in shared preferences, a URL-encoded agent string with the OS release and
 * app version, and the last known user location. The map is loaded once in onViewCreated, and
 * nothing is loaded if the fragment has no arguments.
 */
package com.norvitix.snap.activity.sr2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import unnamed.LocationHelper;

public class Sr2SdMapFragment extends OpenSnapSuperFragment {

    public static Sr2SdMapFragment newInstance(PoiModel model) {
        Sr2SdMapFragment fragment = new Sr2SdMapFragment();
        Bundle args = new Bundle();
        args.putParcelable("poi", model);
        fragment.setArguments(args);
        return fragment;
    }

    public Sr2SdMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_sd_map, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.web_view_sd_map);

        // With no arguments the method returns early, so the WebView is never made visible and
        // nothing loads.
        if (getArguments() == null) return;

        PoiModel poi = getArguments().getParcelable("poi");
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.streetdirectory.com/api/widgets/mobile_map_widget.php?"
                + "lon=" + poi.MapLongitude + "&"
                + "lat=" + poi.MapLatitude + "&"
                + "ico=https://street-directory.com/sd/norvitix/pin.png&l=12&"
                + getParams());
    }

    /**
     * Builds a string such as "ui=<id>&ua=<agent>&ux=0.0&uy=0.0", where the coordinates come from
     * the last known location.
     */
    private String getParams() {
        if (getActivity() == null) return null;
        // These stay 0 when no location is known, so they are sent as 0.0.
        double ua_user_longitude = 0;
        double ua_user_latitude = 0;

        String ui_user_unique_id;
        String ua_user_agent = "";
        StringBuilder params = new StringBuilder();

        Context appContext = getActivity().getApplicationContext();
        SharedPreferences mUidPref = appContext.getSharedPreferences("com.streetdirectory.pref", Context.MODE_PRIVATE);

        ui_user_unique_id = mUidPref.getString("com.streetdirectory.uuid", null);
        // The id is created on the first call and stored, so later calls reuse it. A random UUID
        // with its hyphens removed gives 32 hex characters.
        if (ui_user_unique_id == null) {
            SharedPreferences.Editor edit = mUidPref.edit();
            ui_user_unique_id = UUID.randomUUID().toString().replace("-", "");
            edit.putString("com.streetdirectory.uuid", ui_user_unique_id);
            edit.apply();
        }

        // User location
        SnapLocation currentUserLocation = LocationHelper.getInstance(getActivity().getApplicationContext()).getLastLocation();
        if (currentUserLocation != null) {
            ua_user_longitude = currentUserLocation.getLongitude();
            ua_user_latitude = currentUserLocation.getLatitude();
        }

        try {
            android.content.pm.PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

            // The agent string is URL-encoded so that characters such as spaces form a valid query
            // value. If the package lookup or the encoding fails, ua_user_agent stays an empty
            // string.
            ua_user_agent = URLEncoder.encode("android_" + android.os.Build.VERSION.RELEASE + "_opensnap_" + pInfo.versionName, "UTF-8");

        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            Log.e("SD", "stacktrace", e);
        }

        params.append("ui=").append(ui_user_unique_id);
        params.append("&");
        params.append("ua=").append(ua_user_agent);
        params.append("&");
        // Double values are appended in Java's default text form, for example 0.0.
        params.append("ux=").append(ua_user_longitude);
        params.append("&");
        params.append("uy=").append(ua_user_latitude);

        return params.toString();
    }

}
