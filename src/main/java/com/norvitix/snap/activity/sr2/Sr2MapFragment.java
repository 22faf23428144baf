/*
 * Shows a POI's name and address above a map, with a share button. The POI comes from the "poi"
 * argument, and the map is a child fragment chosen by location: Sr2SdMapFragment inside the South
 * East Asia area, otherwise Sr2BaiduMapFragment for region CN, else Sr2MapBoxFragment. When the
 * host is Sr2Activity, it also makes that activity's title label fully opaque.
 */
package com.norvitix.snap.activity.sr2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.CityManager;
import unnamed.Country2;
import unnamed.CountryHelper;
import unnamed.ShareIntentFactory;
import unnamed.StringUtils;

public class Sr2MapFragment extends OpenSnapSuperFragment {
    public static final String TAG = "Sr2MapFragment";

    private PoiModel mPoi;

    public Sr2MapFragment() {
        // Required empty public constructor
    }

    public static Sr2MapFragment newInstance(PoiModel poi) {
        Sr2MapFragment fragment = new Sr2MapFragment();
        Bundle args = new Bundle();
        args.putParcelable("poi", poi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_sr2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Other host activities are left untouched; for Sr2Activity an alpha of 1.0 makes the
        // title label fully visible.
        if (getActivity() instanceof Sr2Activity) {
            Sr2Activity activity = (Sr2Activity) getActivity();
            activity.actionBarTitleLabel.setAlpha(1.0f);
        }
    }

    //This event is triggered soon after onCreateView() when the fragment is ready to receive user interactions.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView mapViewPoiName = (TextView) view.findViewById(R.id.text_view_poi_name);
        TextView mapViewPoiAddress = (TextView) view.findViewById(R.id.text_view_poi_address);
        Button shareButton = (Button)view.findViewById(R.id.button_share_poi);

        CityManager cityManager = CityManager.getInstance(getActivity().getApplicationContext());

        if (getArguments() != null) {
            mPoi = getArguments().getParcelable("poi");
            // The name falls back to nameLang2 and the address to addressLang2; a field with
            // neither value is hidden.
            if (!StringUtils.isEmpty(mPoi.Name)) {
                mapViewPoiName.setText(mPoi.Name);
            } else if (!StringUtils.isEmpty(mPoi.nameLang2)){
                mapViewPoiName.setText(mPoi.nameLang2);
            } else {
                mapViewPoiName.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(mPoi.Address)) {
                mapViewPoiAddress.setText(mPoi.Address);
            } else if (!StringUtils.isEmpty(mPoi.addressLang2)){
                mapViewPoiAddress.setText(mPoi.addressLang2);
            } else {
                mapViewPoiAddress.setVisibility(View.GONE);
            }

            if (getChildFragmentManager().findFragmentById(R.id.map_container) != null) {
                // The map fragment is already attached and is kept by the child manager.
            } else if (cityManager.isInSouthEastAsia(StringUtils.parseDouble(mPoi.MapLongitude, 0.0), StringUtils.parseDouble(mPoi.MapLatitude, 0.0))) {
                getChildFragmentManager().beginTransaction().
                        add(R.id.map_container, Sr2SdMapFragment.newInstance(mPoi), null).commit();
            } else {
                // The numeric regionId is turned into a string for the country lookup, and only
                // Country2.CN selects the Baidu map.
                if (CountryHelper.getCountry("" + mPoi.regionId) == Country2.CN) {
                    getChildFragmentManager().beginTransaction().
                            add(R.id.map_container, Sr2BaiduMapFragment.newInstance(mPoi), null).commit();
                } else {
                    getChildFragmentManager().beginTransaction().
                            add(R.id.map_container, Sr2MapBoxFragment.newInstance(mPoi), null).commit();
                }
            }
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPoi stays null when the fragment has no arguments, and then a tap does nothing.
                if (mPoi != null) {
                    Intent i = ShareIntentFactory.createShareIntent(mPoi, getActivity(), null);
                    // The share intent's target is replaced with OpenSnapShareDialog, which
                    // receives its title through the TITLE extra.
                    i.setClass(getActivity(), OpenSnapShareDialog.class);
                    i.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
                    getActivity().startActivity(i);
                    // Zero transition resources make the share dialog appear without an animation.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

    }

}
