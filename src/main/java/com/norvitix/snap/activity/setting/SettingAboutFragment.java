/*
 * Shows the About screen with the app version and rows for terms, help and feedback, the app store
 * listing and the website. onAttach saves the current action bar title and sets the About title,
 * and onDestroyView puts the saved title back. Help and feedback is hidden for guests; otherwise
 * it pushes SettingHelpFeedBackFragment onto the back stack. The terms and website rows open
 * SnapInternalWebViewActivity with a "url" extra. onActivityCreated fills the version from
 * DeviceInfoUtils and, only when ServerConfig.loggingEnabled is set, adds a long press that opens
 * LoggingActivity.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.logging.LoggingActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

import unnamed.DeviceInfoUtils;
import unnamed.AuthSession;
import unnamed.ServerConfig;

public class SettingAboutFragment extends OpenSnapSuperFragment {
    public static String TAG = "SettingAboutFragment";

    private String mPrevTitle;  //to restore previous action bar title

    /**
     * Kept as a field because onViewCreated finds it and onActivityCreated, which runs later,
     * fills it.
     */
    private TextView mVersionText;

    public static SettingAboutFragment newInstance() {
        SettingAboutFragment fragment = new SettingAboutFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View helpBtn = view.findViewById(R.id.about_opensnap_page_terms_and_conditions_layout);
        View helpFeedbackBtn = view.findViewById(R.id.about_opensnap_page_help);

        if (AuthSession.isGuest()) {
            helpFeedbackBtn.setVisibility(View.GONE);
        } else {
            helpFeedbackBtn.setVisibility(View.VISIBLE);
        }

        View downloadBtn = view.findViewById(R.id.about_opensnap_page_download_app_layout);
        View websiteBtn = view.findViewById(R.id.about_opensnap_page_to_website_layout);
        mVersionText = (TextView) view.findViewById(R.id.about_page_version_text_view);

        helpFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added rather than replaced, so this page stays underneath, and
                // addToBackStack lets Back pop it. The animations slide the help page in on entry
                // and out on pop.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.animation_activity_side_left, 0, 0, R.anim.animation_activity_side_right)
                        .add(R.id.container, SettingHelpFeedBackFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                intent.putExtra("url", "http://www.foodguide.example/info/tc.htm");
                startActivity(intent);
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market scheme first; if no activity handles it,
                // ActivityNotFoundException is caught and the same listing opens as a web page
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvitix.android")));
                } catch (ActivityNotFoundException anf) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.norvitix.android")));
                }
            }
        });

        websiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                intent.putExtra("url", "http://www.foodguide.example");
                startActivity(intent);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skipped entirely if the layout lacks the version view.
        if (mVersionText != null) {
            mVersionText.setText(DeviceInfoUtils.getVersionName(getActivity()));
            // A long press on the version opens the network log while logging is enabled.
            if (ServerConfig.loggingEnabled) {
                mVersionText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startActivity(new Intent(getActivity(), LoggingActivity.class));
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs before the view exists, so the saved title is whatever the activity showed before
        // this page; the cast requires an OpenSnapSuperActivity host.
        mPrevTitle = (String) ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().getTitle();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.about_opensnap_page_title);
    }

    /**
     * Restores the title saved in onAttach when the view goes away, e.g. when Back pops this page.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }
}
