/*
 * Lists the available UI languages with the current one checked, and applies a tapped language at
 * once through LanguageManager. The language code in effect on entry is kept, and survives
 * recreation through the saved state, so that backToSetting can tell whether the language really
 * changed. On leaving by back or up, each of the four API clients is given the current language
 * code, and the activity finishes with RESULT_OK plus the new language name and a reload flag when
 * the code differs, otherwise with RESULT_CANCELED.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeLanguageListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.pojo.language.UILanguage;

import unnamed.ItemListAdapter;
import unnamed.SnapApiClient;
import unnamed.RestaurantApi;
import unnamed.SnapApi;
import unnamed.SnapLegacyApiManager;
import unnamed.LanguageManager;
import unnamed.CountryRepository;

public class SettingLanguageFragment extends OpenSnapSuperFragment implements WelcomeLanguageListItem.OnCheckedLanguageListener {

    public static SettingLanguageFragment newInstance() {
        return new SettingLanguageFragment();
    }

    private WaterfullView           mRecyclerView;
    private ItemListAdapter         mAdapter;
    private LanguageManager         mLanguageManager;
    private UILanguage              mCurrentSelectedLanguage;
    /**
     * Language code in effect when the screen was first opened; it is compared with the current
     * code on leaving.
     */
    private String                  mEntryLangCode;

    private static final String STATE_ENTRY_LANG_CODE = "entry_lang_code";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        mCurrentSelectedLanguage = mLanguageManager.getCurrentLanguage();
        // A restored value wins over the current language because the user may have switched
        // language before the recreation; otherwise a change followed by a rotation would look
        // like no change.
        mEntryLangCode = savedInstanceState != null ? savedInstanceState.getString(STATE_ENTRY_LANG_CODE) : null;
        if (mEntryLangCode == null) {
            mEntryLangCode = mCurrentSelectedLanguage.getLangCode();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ENTRY_LANG_CODE, mEntryLangCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_language, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (WaterfullView) view.findViewById(R.id.waterfull_view_language);
        mAdapter = new ItemListAdapter();

        CountryRepository countryRepository = CountryRepository.getInstance(getActivity());
        // Items are matched to the current language by code rather than by object, and the entry
        // whose code matches starts checked.
        for (UILanguage language : countryRepository.getLanguages()) {
            WelcomeLanguageListItem welcomeLanguageListItem = new WelcomeLanguageListItem(language, this);
            if (welcomeLanguageListItem.language.getLangCode().equals(mCurrentSelectedLanguage.getLangCode())) {
                welcomeLanguageListItem.isChecked = true;
            }

            mAdapter.add(welcomeLanguageListItem);
        }

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The null check covers an activity that has not yet set its toolbar as action bar;
        // onActivityCreated sets the title again later.
        if (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_main_lang);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_main_lang);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
    }

    /**
     * Keeps a single choice: every other item is unchecked and the tapped one is toggled, then the
     * tapped item's language is applied at once, before the user leaves the screen.
     */
    @Override
    public void onLanguageCheckedListener(WelcomeLanguageListItem selectedLanguageItem) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            WelcomeLanguageListItem welcomeLanguageListItem = (WelcomeLanguageListItem) mAdapter.get(i);
            if (welcomeLanguageListItem != selectedLanguageItem) {
                welcomeLanguageListItem.isChecked = false;
            } else {
                selectedLanguageItem.isChecked = !selectedLanguageItem.isChecked;
            }
        }
        mLanguageManager.setLanguage(selectedLanguageItem.language);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            backToSetting();
        }

        // Always returns false, so after handling up the item is still offered to other handlers.
        return false;
    }

    /**
     * Called for both back and up, and only the entry and exit codes are compared. Entering with
     * code A and leaving with B gives RESULT_OK, while switching from A to B and back to A gives
     * RESULT_CANCELED.
     */
    protected void backToSetting() {
        boolean shouldReloadContent = false;
        if (!mLanguageManager.getCurrentLanguage().getLangCode().equals(mEntryLangCode)) {
            shouldReloadContent = true;
            mCurrentSelectedLanguage = mLanguageManager.getCurrentLanguage();
        }

        // The clients are updated on every exit, changed or not, so later requests carry the
        // current language code.
        SnapApi.getInstance().setLanguage(mLanguageManager.getLanguageCode());
        SnapLegacyApiManager.getInstance().setLanguage(mLanguageManager.getLanguageCode());
        RestaurantApi.getInstance().setLanguage(mLanguageManager.getLanguageCode());
        SnapApiClient.getInstance().setLanguage(mLanguageManager.getLanguageCode());

        if (shouldReloadContent) {
            Intent intent = new Intent();
            // The result carries the new display name and a need_to_reload flag for the caller; an
            // unchanged language returns RESULT_CANCELED with no data.
            intent.putExtra("language_name", mCurrentSelectedLanguage.getDisplayName());
            intent.putExtra("need_to_reload", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }

        getActivity().finish();
    }
}
