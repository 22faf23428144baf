/*
 * Shows a logo for the build's distribution channel. It reads the UMENG_CHANNEL value from the
 * app's manifest meta-data and looks for a drawable named "logo_" plus that value in lower case.
 * It hides the logo container when the channel is empty or no such drawable exists.
 */
package com.norvitix.snap.activity.splashscreen;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.StringUtils;

public class SplashScreenLogoFragment extends OpenSnapSuperFragment {

    private FrameLayout splashLogoView;
    private ImageView splashLogoImageview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splashscreen_logo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        splashLogoView 			= (FrameLayout) view.findViewById(R.id.splash_logo_view);
        splashLogoImageview 	= (ImageView) 	view.findViewById(R.id.splash_logo_imageview);
        try {
            // If the manifest has no meta-data, metaData is null and the NullPointerException is
            // caught below, which leaves the logo container visible with whatever the layout
            // shows.
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            String mainUMeng = appInfo.metaData.getString("UMENG_CHANNEL");
            if (!StringUtils.isEmpty(mainUMeng)) {
                // For example, a channel value of "Store1" looks up the drawable "logo_store1"; if
                // it is not found, the container is removed from layout with GONE.
                if (!loadImageFromDrawable(("logo_" + mainUMeng).toLowerCase())) {
                    splashLogoView.setVisibility(View.GONE);
                }
            } else {
                splashLogoView.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            return;
        } catch (NullPointerException e2) {
            return;
        }
    }

    /**
     * getIdentifier returns 0 when no drawable with that name exists in this package, so the
     * method returns true only when the image was actually set.
     */
    public boolean loadImageFromDrawable(String resName) {
        int resID = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
        if (resID != 0) {
            splashLogoImageview.setImageResource(resID);
            return true;
        } else {
            return false;
        }
    }
}
