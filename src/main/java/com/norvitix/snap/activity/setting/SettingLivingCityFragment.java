/*
 * Shows countries as expandable groups with their cities as children and lets the user pick a
 * living city. The adapter is built on the same header list and city map that are then filled from
 * CountryRepository, so it sees the data without being handed it again. A pick is saved through
 * CityManager, sent to the server through SnapLegacyApiManager, and ends the activity with
 * RESULT_OK and a reload flag when the city differs from the saved one. On opening, the group
 * holding the saved city is expanded when it has more than one city.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeLivingCityListAdapter;
import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.SnapLegacyApiManager;
import unnamed.LanguageManager;
import unnamed.CountryRepository;
import unnamed.CityManager;

public class SettingLivingCityFragment extends OpenSnapSuperFragment {

    public static SettingLivingCityFragment newInstance() {
        return new SettingLivingCityFragment();
    }

    private AnimatedExpandableListView mListView;
    /**
     * Groups in display order; filled in onViewCreated after the adapter is created over this
     * list.
     */
    private ArrayList<Country> mHeaderData = new ArrayList<Country>();
    /**
     * Cities of each country keyed by its country id; the restore step below reads group sizes
     * from it.
     */
    private HashMap<Integer, ArrayList<City>> mChildData = new HashMap<Integer, ArrayList<City>>();

    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_living_city, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final WelcomeLivingCityListAdapter adapter = new WelcomeLivingCityListAdapter(getActivity(), mHeaderData, mChildData);

        CountryRepository countryRepository = CountryRepository.getInstance(getActivity());
        LivingCitiesApiModel livingCitiesApiModel = countryRepository.getCityList(getActivity().getApplicationContext(), null);

        for (Country country : livingCitiesApiModel.getCountries()) {
            mHeaderData.add(country);
            mChildData.put(country.getCountryId(), country.getCities());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mListView = (AnimatedExpandableListView) view.findViewById(R.id.expandable_list_view_living_city);
        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                Country country = (Country) adapter.getGroup(groupPosition);

                // Countries of type 2 are picked directly instead of expanding: the first city
                // when the country has any, otherwise the country's own id and name are saved as
                // the living city.
                if (country.getType() == 2) {
                    if (country.getCities().size() > 0) {
                        setLivingCityAndBackToSetting(
                                country.getCities().get(0).getCityId(),
                                country.getCities().get(0).getCityName(mLanguageManager.getLanguageCode()));
                    } else {
                        setLivingCityAndBackToSetting(
                                country.getCountryId(),
                                country.getCountryName(mLanguageManager.getLanguageCode()));
                    }
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        mListView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        mListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Returning true consumes the click, so the list does not run its own expand or
                // collapse on top of the animated one.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                City city = (City) adapter.getChild(groupPosition, childPosition);
                // A null child is ignored and the click is still consumed.
                if (city != null) {
                    setLivingCityAndBackToSetting(city.getCityId(), city.getCityName(mLanguageManager.getLanguageCode()));
                }
                return true;
            }
        });

        // Pre-expands the saved city's country. The simulated click at index i goes through the
        // group click listener above, and with every group still collapsed flat position i is
        // group i. Countries with a single city stay closed.
        try {
            int savedLivingCityId = mCityDetectionManager.getLivingCityId();
            for (int i = 0; i < livingCitiesApiModel.getCountries().size(); i++) {
                Country country = livingCitiesApiModel.getCountries().get(i);
                if (country.getCountryId() == mCityDetectionManager.findCityById(savedLivingCityId).getCountryId() && mChildData.get(country.getCountryId()).size() > 1) {
                    mListView.performItemClick(mListView.getAdapter().getView(i, null, null), i, mListView.getAdapter().getItemId(i));
                }
            }
        } catch (Exception e) {
            // the saved living city could not be expanded; the list stays collapsed
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The previous id is read before saving so the comparison uses the old value. If the previous
     * id is 5 and 12 is picked, the result is RESULT_OK with the name and need_to_reload; picking
     * 5 again gives RESULT_CANCELED. The server update is sent with a null callback in both cases.
     */
    private void setLivingCityAndBackToSetting(int livingCityId, String livingCityName) {
        int currentLivingCityId = mCityDetectionManager.getLivingCityId();

        mCityDetectionManager.saveLivingCity(livingCityId, livingCityName);

        SnapLegacyApiManager.getInstance().setUserLivingCity(getActivity(), String.valueOf(livingCityId), null);

        boolean shouldReload = currentLivingCityId != livingCityId;

        if (shouldReload) {
            Intent intent = new Intent();
            intent.putExtra("living_city_name", livingCityName);
            intent.putExtra("need_to_reload", true);

            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }

        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up is routed to the activity's back handling, which finishes; the method then
            // returns false.
            getActivity().onBackPressed();
        }

        return false;
    }
}
