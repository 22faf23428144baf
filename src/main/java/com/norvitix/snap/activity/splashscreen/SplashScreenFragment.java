/*
 * Inflates the splash layout and fills its version label with the installed package's versionName,
 * formatted through the splashscreen_version string resource.
 */
package com.norvitix.snap.activity.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

public class SplashScreenFragment extends OpenSnapSuperFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splashscreen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView versionLabel = (TextView) view.findViewById(R.id.splashscreen_versionLabel);

        // Any failure in the package lookup or in formatting is only printed, so the label keeps
        // the text from the layout.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionLabel.setText(String.format(getString(R.string.splashscreen_version), versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
