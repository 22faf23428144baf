/*
 * Shows the settings screen as a list of rows in a waterfall view, where each row's click listener
 * opens a child activity for a result, pushes a sub-fragment onto the back stack, or asks a guest
 * to log in. For signed-in users, onCreateView starts two network requests whose callbacks fill
 * userInfoApiModel and userListSettingApiModel, and the listeners read those fields at click time.
 * onViewCreated must run initEvents before it builds the rows, because each row receives the
 * listener field's value at construction. Results from the child activities update row subtitles
 * and may notify the host activity through UpdateSettingListener.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.setting.SettingWaterfulViewItem.IteViewClickedListener;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;
import com.norvitix.snap.lib.network.models.api.UserGetInfoApiModel;
import com.norvitix.snap.lib.network.models.api.UserListSettingApiModel;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.ItemListAdapter;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.SnapLegacyApiManager;
import unnamed.Tracker;
import unnamed.UserSession;

public class SettingFragment extends OpenSnapSuperFragment {

    /**
     * Log tag used when the user-settings response carries no bio.
     */
    private static final String TAG = "SettingFragment";

    /**
     * Looked up in onViewCreated through the activity's view hierarchy, not through the view
     * argument.
     */
    private WaterfullView settingWaterFullView;
    /**
     * Both managers are obtained in onCreate and read in onViewCreated to build the city and
     * language subtitles, so they need no network response.
     */
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;

    // inner listener
    private UpdateSettingListener mListener;

    /**
     * Null until the user-settings response arrives, and always null for guests; the bio listener
     * prefers its user.Bio over mBio.
     */
    private UserGetInfoApiModel userInfoApiModel;
    /**
     * Filled only by a successful list-settings response; the sharing, push and privacy listeners
     * pass its sections to child fragments, and the update methods write into it.
     */
    private UserListSettingApiModel userListSettingApiModel;

    // SettingList Items
    private SettingWaterfulViewItem settingBioWaterfulViewItem;
    /**
     * Kept in fields so onActivityResult can change their subtitles after the list is built.
     */
    private SettingWaterfulViewItem settingLivingCityWaterfulViewItem;
    private SettingWaterfulViewItem settingLanguageWaterfulViewItem;

    // adapter
    private ItemListAdapter mAdapter;

    // strings
    private String livingCityName;
    private String languageName;
    /**
     * Locally known bio that wins over server text once set; it stays null until the first
     * response with a bio or a result from the bio screen. Because the fragment instance outlives
     * its view, the value survives when the list is rebuilt.
     */
    private String mBio = null;

    // request code
    public static final int REQUEST_CODE_SETTING_BIO = 1211;
    /**
     * Each code is matched in onActivityResult, so the values must stay distinct from each other.
     */
    public static final int REQUEST_CODE_SETTING_LIVING_CITY = 1212;
    public static final int REQUEST_CODE_SETTING_LANGUAGE = 1213;
    public static final int REQUEST_CODE_SETTING_SHARE = 1214;

    // for listeners
    private IteViewClickedListener bioClickedListener;
    /**
     * Assigned in initEvents; a row constructor receives the field's current reference, so
     * reassigning a field later does not change an existing row unless setListener is called
     * again.
     */
    private IteViewClickedListener sharingClickedListener;
    private IteViewClickedListener pushNotifClickedListener;
    private IteViewClickedListener privacyClickedListener;

    private IteViewClickedListener livingCityClickedListener;
    private IteViewClickedListener languageClickedListener;

    private IteViewClickedListener helpClickedListener;
    private IteViewClickedListener blockedClickedListener;
    private IteViewClickedListener accountClickedListener;
    private IteViewClickedListener aboutClickedListener;
    private IteViewClickedListener versionClickedListener;
    private IteViewClickedListener buildClickedListener;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        // The bundle is empty, and no code here reads fragment arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed, so the singletons are given no reference to this
        // activity.
        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, mListener stays null and reload requests
        // from onActivityResult are silently skipped.
        if (activity instanceof UpdateSettingListener) {
            mListener = (UpdateSettingListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // onActivityResult checks mListener for null, so clearing it here stops notifications to a
        // detached activity.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels only requests tagged with this class, as the list-settings call is; the
        // user-settings callbacks instead guard with getActivity() == null.
        SnapLegacyApiManager.getInstance().cancelRequests(SettingFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.getInstance().trackScreen(getActivity(), ".Setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        // Guests skip both requests, so both model fields stay null and every listener that reads
        // them falls back to null data.
        if (!AuthSession.isGuest()) {
            // The remote settings are only fetched when AuthSession.isGuest() returns false.
            SnapApiClient.getInstance().getUserSettings(getActivity(),
                    UserSession.getUserId(),
                    LanguageManager.getInstance(getActivity()).getCurrentLanguage().getLangCode(),
                    new ApiCallback<UserGetInfoApiModel>() {
                        @Override
                        public void onSuccess(int requestCode, int httpStatusCode,
                                              byte[] response, UserGetInfoApiModel parsedObject) {

                            // The response can arrive after the fragment has left its activity; it
                            // is then dropped without touching the model.
                            if(getActivity() == null){
                                return;
                            }
                            // Stored before validation, so the field can hold a model whose user
                            // or bio is null.
                            userInfoApiModel = parsedObject;
                            if (parsedObject != null &&
                                    parsedObject.user != null &&
                                    parsedObject.user.Bio != null) {
                                settingBioWaterfulViewItem.setSubTitle(userInfoApiModel.user.Bio);
                            }else{
                                // Returning here skips re-attaching the bio listener and notifying
                                // the adapter.
                                Log.e(TAG, "null in parsedObject.user.Bio");
                                return;
                            }

                            // Reconciles server and local bio: if mBio is null the server text is
                            // adopted; otherwise mBio is written back into the model. Example: the
                            // user saves "hi" before the response with "old" arrives, so mBio is
                            // "hi", user.Bio becomes "hi", and the row shows "hi".
                            String bio = parsedObject.user.Bio;
                            if(mBio == null){
                                mBio = bio;
                            }else{
                                parsedObject.user.Bio = mBio;
                            }
                            settingBioWaterfulViewItem.setSubTitle(mBio);
                            settingBioWaterfulViewItem.setListener(bioClickedListener);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int requestCode, int httpStatusCode,
                                              Exception exception, UserGetInfoApiModel parsedObject) {
                            // Failure leaves userInfoApiModel unchanged and the bio row without a
                            // subtitle.
                            if(getActivity() == null){
                                return;
                            }
                        }
                    });

            // Tagged with SettingFragment.class so onDestroyView can cancel it; on failure
            // userListSettingApiModel stays null and the child fragments receive null.
            SnapLegacyApiManager.getInstance().getUserListSetting(getActivity(), SettingFragment.class, new ApiCallback<UserListSettingApiModel>() {
                @Override
                public void onSuccess(int requestCode, int httpStatusCode, byte[] response, UserListSettingApiModel parsedObject) {
                    userListSettingApiModel = parsedObject;
                }

                @Override
                public void onFailure(int requestCode, int httpStatusCode, Exception exception, UserListSettingApiModel parsedObject) {

                }
            });
        }
        // attachToRoot is false because the fragment manager adds the view to the container.
        View view =  inflater.inflate(R.layout.fragment_setting, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settingWaterFullView = (WaterfullView) getActivity().findViewById(R.id.setting_recycle_view);

        // Must precede row construction; otherwise every row would be built with null listeners.
        initEvents();

        // setup data
        livingCityName = mCityDetectionManager.getLivingCity().getCityName(mLanguageManager.getLanguageCode());
        // The city name is localized with the current language code; both subtitles come from
        // local managers, so guests see them too.
        languageName = mLanguageManager.getCurrentLanguage().getDisplayName();

        // setup adapter
        mAdapter = new ItemListAdapter();
        // The bio row starts without a subtitle; the user-settings callback or a bio result fills
        // it in later.
        settingBioWaterfulViewItem = new SettingWaterfulViewItem(getString(R.string.setting_main_bio), bioClickedListener);
        // Rows appear in the order they are added.
        mAdapter.add(settingBioWaterfulViewItem);
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_share), sharingClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_push), pushNotifClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_privacy), privacyClickedListener));

        settingLivingCityWaterfulViewItem = new SettingWaterfulViewItem(getString(R.string.setting_main_selectCity), livingCityName, livingCityClickedListener);
        mAdapter.add(settingLivingCityWaterfulViewItem);
        mAdapter.add(settingLanguageWaterfulViewItem = new SettingWaterfulViewItem(getString(R.string.setting_main_lang), languageName, languageClickedListener));

        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_help), helpClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_blocked), blockedClickedListener));
        // The account row shows the stored username as its subtitle.
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_account), UserSession.getUsername(), accountClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_about), aboutClickedListener));
        // getPackageInfo can throw; if it does, only the version and build rows are omitted and
        // the rest of the list is still shown.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;


            mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_version), versionName, versionClickedListener));
            // The integer version code becomes text by concatenation, for example 42 becomes "42".
            mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_build), "" + versionCode, buildClickedListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set only after every row has been added.
        settingWaterFullView.setAdapter(mAdapter);
    }

    /**
     * Builds all row listeners. Most check AuthSession.isGuest() at click time and show the login
     * dialog for guests. The language and about listeners skip that check, and the living-city
     * listener records its event before checking.
     */
    private void initEvents() {
        bioClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), SettingBioActivity.class);
                    // Prefers the model's bio and falls back to mBio, for example after a failed
                    // request; with neither available the bio screen gets no extra.
                    if(userInfoApiModel != null && userInfoApiModel.user != null) {
                        intent.putExtra("user_bio", userInfoApiModel.user.Bio);
                    } else if (mBio != null) {
                        intent.putExtra("user_bio", mBio);
                    }
                    startActivityForResult(intent, REQUEST_CODE_SETTING_BIO);
                }
            }
        };
        sharingClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    // Passes the loaded sharing section, or null when list settings have not
                    // loaded, leaving SettingShareFragment to handle null.
                    if (userListSettingApiModel != null &&
                            userListSettingApiModel.userSetting != null &&
                            userListSettingApiModel.userSetting.userSharing != null) {
                        addFragmentToBackStack(SettingShareFragment.newInstance(userListSettingApiModel.userSetting.userSharing));
                    } else {
                        addFragmentToBackStack(SettingShareFragment.newInstance(null));
                    }
                }
            }
        };
        pushNotifClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    if (userListSettingApiModel != null &&
                            userListSettingApiModel.userSetting != null &&
                            userListSettingApiModel.userSetting.userNotification != null) {
                        addFragmentToBackStack(SettingPushNotificationFragment.newInstance(userListSettingApiModel.userSetting.userNotification));
                    } else {
                        addFragmentToBackStack(SettingPushNotificationFragment.newInstance(null));
                    }
                }
            }
        };
        privacyClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    if (userListSettingApiModel != null &&
                            userListSettingApiModel.userSetting != null &&
                            userListSettingApiModel.userSetting.userPrivacy != null) {
                        addFragmentToBackStack(SettingPrivacyFragment.newInstance(userListSettingApiModel.userSetting.userPrivacy));
                    } else {
                        addFragmentToBackStack(SettingPrivacyFragment.newInstance(null));
                    }

                }
            }
        };
        livingCityClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                // The event is tracked even when a guest is then shown the login dialog.
                Tracker.getInstance().trackEvent(getActivity(), "Others", "Location.Toggle");
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), SettingLivingCityActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SETTING_LIVING_CITY);
                }
            }
        };
        languageClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                Tracker.getInstance().trackEvent(getActivity(), "Others", "Lang.Toggle");
                // Has no guest check, so guests can change the language.
                Intent intent = new Intent(getActivity(), SettingLanguageActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SETTING_LANGUAGE);

            }
        };
        blockedClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    addFragmentToBackStack(SettingBlockedUserFragment.newInstance());
                }
            }
        };

        accountClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    addFragmentToBackStack(SettingAccountFragment.newInstance());
                }
            }
        };
        helpClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    addFragmentToBackStack(SettingHelpFeedBackFragment.newInstance());
                }
            }
        };
        aboutClickedListener = new IteViewClickedListener() {
            @Override
            public void onClick() {
                addFragmentToBackStack(SettingAboutFragment.newInstance());
            }
        };
    }

    /**
     * Replaces whatever is in R.id.container, with slide animations on enter and pop-exit. Because
     * this fragment's view is replaced, onDestroyView runs and cancels pending list requests;
     * pressing Back pops the transaction and runs onCreateView and onViewCreated again, which
     * refetches data and rebuilds the rows.
     */
    private void addFragmentToBackStack(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_activity_side_left, 0, 0,
                        R.anim.animation_activity_side_right)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored; for RESULT_OK each branch expects a non-null data intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SETTING_BIO) {
                // mBio becomes the authoritative bio and is copied into the model, so the next tap
                // on the bio row sends the new text.
                mBio = data.getStringExtra("user_bio");
                if(userInfoApiModel != null && userInfoApiModel.user != null) {
                    userInfoApiModel.user.Bio = mBio;
                }
                settingBioWaterfulViewItem.setSubTitle(mBio);
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_SETTING_LIVING_CITY) {

                livingCityName = data.getStringExtra("living_city_name");
                // Defaults to false, so the host is notified only when the child explicitly asks
                // for a reload.
                boolean needToReload = data.getBooleanExtra("need_to_reload", false);
                settingLivingCityWaterfulViewItem.setSubTitle(livingCityName);
                mAdapter.notifyDataSetChanged();
                if (needToReload && mListener != null) {
                    mListener.onSettingUpdated();
                }
            } else if (requestCode == REQUEST_CODE_SETTING_LANGUAGE) {

                // Same pattern as the city branch: update the subtitle, refresh the adapter, and
                // notify the host only if a reload is flagged.
                languageName = data.getStringExtra("language_name");
                boolean needToReload = data.getBooleanExtra("need_to_reload", false);
                settingLanguageWaterfulViewItem.setSubTitle(languageName);
                mAdapter.notifyDataSetChanged();
                if (needToReload && mListener != null) {
                    mListener.onSettingUpdated();
                }
            }
        }
    }

    /**
     * Replaces the cached sharing section so the next tap on the sharing row passes the new value;
     * does nothing when list settings have not loaded.
     */
    public void updateSharingSetting(UserFollowApiModel.UserSharingModel request) {
        if (userListSettingApiModel != null && userListSettingApiModel.userSetting != null) {
            userListSettingApiModel.userSetting.userSharing = request;
        }
    }

    /**
     * Same as updateSharingSetting, but for the privacy section read by the privacy row.
     */
    public void updatePrivacySetting(UserFollowApiModel.UserPrivacyModel request) {
        if (userListSettingApiModel != null && userListSettingApiModel.userSetting != null) {
            userListSettingApiModel.userSetting.userPrivacy = request;
        }
    }

    /**
     * Implemented by the host activity and called after a city or language change that returns
     * need_to_reload as true.
     */
    public interface UpdateSettingListener {
        void onSettingUpdated();
    }
}
