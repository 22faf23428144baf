/*
 * Shows the signed-in user name, the linked social accounts in a child
 * SettingSocialAccountListFragment, and a logout button. onViewCreated gathers the city, region,
 * language and Wi-Fi MAC values in advance, so the logout handler can send them with the
 * drop-token request. Logging out marks the session as logged out through DialogHelper, starts
 * WelcomeActivity as a fresh task and finishes the current activity. onAttach sets the account
 * title on the action bar, and onDetach sets the settings title.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeActivity;
import com.norvitix.snap.cn.R;

import unnamed.LocalDataManager;
import unnamed.Country2;
import unnamed.DeviceIdProvider;
import unnamed.SnapApiClient;
import unnamed.PhotoUploadManager;
import unnamed.DialogHelper;
import unnamed.LanguageManager;
import unnamed.PushRegistrar;
import unnamed.CacheInitializer;
import unnamed.UserSession;
import unnamed.CityManager;

public class SettingAccountFragment extends OpenSnapSuperFragment {

    private TextView mTextViewUsername;
    private Button mButtonLogout;
    private SettingSocialAccountListFragment settingSocialAccountListFragment;

    private int mCityId;
    private int mRegionId;
    private String mLanguageCode;

    private PhotoUploadManager mPhotoUploadManager;

    private PhotoUploadManager getPhotoUploadManager() {
        if (null == mPhotoUploadManager) {
            mPhotoUploadManager = PhotoUploadManager.create(getActivity(),
                    LocalDataManager.getInstance(getActivity()).getOpenHelper(),
                    CacheInitializer.buildProxy());
        }
        return mPhotoUploadManager;
    }

    public static SettingAccountFragment newInstance() {
        SettingAccountFragment fragment = new SettingAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewUsername = (TextView) view.findViewById(R.id.account_page_login_answer);
        mButtonLogout = (Button) view.findViewById(R.id.account_page_facebook_logout_btn);

        settingSocialAccountListFragment = SettingSocialAccountListFragment.newInstance();
        // replace keeps a single list fragment in the container each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_social_account_container, settingSocialAccountListFragment).commit();

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.setting_logging_out_dialog_message));

        // The label keeps its layout text when the session has no user name.
        if (UserSession.getUsername() != null) {
            mTextViewUsername.setText(UserSession.getUsername());
        }

        // These are read once when the view is created; the logout request sends these values, not
        // ones read at click time.
        final CityManager cityManager = CityManager.getInstance(getActivity().getApplicationContext());
        mCityId = cityManager.getLivingCityId();
        mRegionId = cityManager.getRegionIdByCityId(mCityId);

        mLanguageCode = LanguageManager.getInstance(getActivity().getApplicationContext()).getCurrentLanguage().getLangCode();
        WifiManager manager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Captured as final so the click listener can send it with the token drop.
        final String macAddress = manager.getConnectionInfo().getMacAddress();

        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();

                // No callback is passed, so nothing here reacts to the server's reply; the session
                // is marked logged out and the dialog dismissed as soon as the call returns.
                SnapApiClient.getInstance().dropToken(getActivity(), mCityId, mRegionId, DeviceIdProvider.getDeviceId(), PushRegistrar.getInstance().getRegistrationId(getActivity()),
                        DeviceIdProvider.getAndroidId(), macAddress, mLanguageCode, Country2.HK, null);

                DialogHelper.setLoggedOut(getActivity(), true);
                progressDialog.dismiss();

                Intent intent = new Intent();
                // CLEAR_TASK with NEW_TASK removes the task's existing activities, so Back from
                // the welcome screen cannot return to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), WelcomeActivity.class);

                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Sets the account title on attach; onDetach then sets the fixed settings title instead of
     * restoring a saved one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.account_page_title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
    }
}
