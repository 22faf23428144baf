/*
 * Builds the modal welcome dialog in which the user picks a UI language and a living city before
 * continuing. Choosing a language stores it through LanguageManager, switches the resource locale
 * and reloads every label. The city comes from a second dialog holding an expandable list of
 * countries and cities, or it is prefilled from CityManager's current city. The chosen language
 * and the city id and name are kept in fields that several listeners write. The Done button saves
 * the living city and notifies the host only when a language is set and the city id is non-zero.
 */
package com.norvitix.snap.activity.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ExploreCity;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;
import com.norvitix.snap.locations.SnapLocation;
import com.norvitix.snap.pojo.language.UILanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.BaseDialogFragment;
import unnamed.CityManager;
import unnamed.CountryRepository;
import unnamed.ItemListAdapter;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.LocationTracker;
import unnamed.StringUtils;

public class WelcomeDialogFragment extends BaseDialogFragment
        implements WelcomeLanguageListItem.OnCheckedLanguageListener,
    LocationTracker.LocationCallback {

    private WaterfullView mRecyclerView;

    private ItemListAdapter mAdapter;

    private TextView mTextViewWelcome;
    private TextView mTextViewSelectLanguage;

    private OnFragmentInteractionListener mListener;

    private AlertDialog mLivingCityDialog;
    private AnimatedExpandableListView listView;

    private CityManager mCityManager;

    private Button mButtonLoginNow;

    private TextView mTextViewLocation;
    /**
     * Null until a language is applied; the Done button does nothing while it is null.
     */
    private UILanguage mCurrentSelectedLanguage;
    /**
     * Zero means no city is chosen yet; the Done button uses this sentinel both to shake the city
     * row and to block completion.
     */
    private int mCurrentSelectedLivingCityId;
    private String mCurrentSelectedLivingCityName;

    private TextView mTextViewSubTitle;
    private TextView mTextViewLivingCity;

    private View mLayoutLivingCity;

    private LayoutInflater mInflater;

    private LanguageManager mLanguageManager;

    public static WelcomeDialogFragment newInstance() {
        return new WelcomeDialogFragment();
    }

    OpenSnapLoadMoreListItem mLoadMoreItem = null;
    boolean isFailed = true;

    public WelcomeDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the selection on each creation so the user must confirm a language and a city
        // again.
        mCurrentSelectedLanguage = null;
        mCurrentSelectedLivingCityId = 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context applicationContext = getActivity().getApplicationContext();

        mCityManager = CityManager.getInstance(applicationContext);
        mLanguageManager = LanguageManager.getInstance(applicationContext);

        mInflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the view is handed to the AlertDialog builder below.
        View view = mInflater.inflate(R.layout.fragment_welcome_dialog, null);


        mTextViewLocation = (TextView)view.findViewById(R.id.text_view_welcome_section_value_select_city);

        mRecyclerView = (WaterfullView)view.findViewById(R.id.waterfull_view_language);

        mButtonLoginNow = (Button)view.findViewById(R.id.button_login_now);

        mLayoutLivingCity = view.findViewById(R.id.layout_living_city);

        mTextViewWelcome = (TextView)view.findViewById(R.id.text_view_welcome_dialog_header);
        mTextViewSubTitle = (TextView)view.findViewById(R.id.text_view_welcome_section_title_select_city);
        mTextViewLivingCity = (TextView)view.findViewById(R.id.text_view_welcome_section_label_select_city);

        mTextViewSelectLanguage = (TextView)view.findViewById(R.id.text_view_welcome_section_title_select_language);

        //events
        initEvents();

        //others
        initLanguageList();
        // Needs mInflater, which is set above. The city row's click handler only reads
        // mLivingCityDialog at click time, so it does not matter that initEvents runs before this.
        initLivingCityListDialog();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        Dialog result = dialogBuilder.create();
        // Touching outside does not dismiss the dialog, so the user has to finish with the Done
        // button.
        result.setCanceledOnTouchOutside(false);

        final CityManager cm = CityManager.getInstance(getActivity());

        if ("cn".toUpperCase().equals("CN")) {
            final LanguageCode lang = (LanguageManager.getInstance(getActivity())).getLanguageCode();
            // When a current city is known, its country is stored in CityManager and the city is
            // saved again with its name in the current language. The visible text and the held
            // name use the English name.
            City currentCity = cm.getCurrentCity();
            if (currentCity != null) {
                Country country = cm.getCountryByCityId(currentCity.getCityId());
                ExploreCity.Country cnty = new ExploreCity.Country();
                cnty.id = country.getCountryId();
                cnty.name = country.getCountryName(lang);
                cm.setCountry(cnty);
                cm.saveCurrentCity(String.valueOf(currentCity.getCityId()),currentCity.getCityName(lang));

                int cityId = currentCity.getCityId();
                String cityName = currentCity.getCityName(LanguageCode.EN);
                mTextViewLocation.setText(cityName);
                this.mCurrentSelectedLivingCityId = cityId;
                this.mCurrentSelectedLivingCityName = cityName;
                // The button's text color changes once a city is selected, as a cue that Done can
                // now proceed.
                mButtonLoginNow.setTextColor(getResources().getColor(R.color.or));
            }

        } else {
            CityManager cityManager = CityManager.getInstance(applicationContext);

            cityManager.fetchMatchingCity(new CityManager.OnMatchCityListener(){
                @Override
                public void onMatchCity(ExploreCity matchingCity) {
                    if (getActivity()==null) return;

                    CityManager cityManager = CityManager.getInstance(getActivity());
                    City city = cityManager.findCityById(matchingCity.city.id);

                    if (city != null) {
                        int cityId = city.getCityId();
                        String cityName = city.getCityName(LanguageCode.EN);
                        mTextViewLocation.setText(cityName);
                        mCurrentSelectedLivingCityId = cityId;
                        mCurrentSelectedLivingCityName = cityName;
                        mButtonLoginNow.setTextColor(getResources().getColor(R.color.or));
                    }
                }
            });
        }
        return result;
    }

    /**
     * Fills the language list and pre-checks the entry matching the stored language. If no entry
     * matches, nothing is checked and mCurrentSelectedLanguage stays null until the user taps one.
     */
    private void initLanguageList() {
        mAdapter = new ItemListAdapter();

        List<UILanguage> languages = CountryRepository.getInstance(getActivity()).getLanguages();

        // Maps the stored code onto the five supported ones, with any other code falling back to
        // EN; for example TH stays TH, while an unlisted code becomes EN.
        LanguageCode currentILanguage = LanguageCode.EN;
        if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.EN){
            currentILanguage = LanguageCode.EN;
        }else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.TC){
            currentILanguage = LanguageCode.TC;
        }else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.SC){
            currentILanguage = LanguageCode.SC;
        } else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.TH){
            currentILanguage = LanguageCode.TH;
        } else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.ID){
            currentILanguage = LanguageCode.ID;
        }else{
            currentILanguage = LanguageCode.EN;
        }

        for (UILanguage language : languages) {
            WelcomeLanguageListItem item = new WelcomeLanguageListItem(language, this);
            if (item.language.getLangCode().equals(currentILanguage.getLangCode())) {

                item.isChecked = true;
                // Also writes the language back to LanguageManager, so the pre-check and the
                // stored language stay in agreement.
                setLanguage(item.language);

            }
            mAdapter.add(item);

        }
        mAdapter.setLoading(null);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    private void initEvents() {
        mLayoutLivingCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLivingCityDialog != null) {
                    mLivingCityDialog.show();
                }
            }
        });

        mButtonLoginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shake is feedback only and does not return; the check below still blocks
                // completion.
                if (mCurrentSelectedLivingCityId == 0) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_wiggle);
                    mLayoutLivingCity.startAnimation(shakeAnimation);
                }

                // The living city is saved before the host is notified and before dismiss, so the
                // host sees the saved city while this dialog is still showing. With a city but no
                // language, the tap does nothing and gives no feedback.
                if (mCurrentSelectedLanguage != null && mCurrentSelectedLivingCityId != 0) {
                    mCityManager.saveLivingCity(mCurrentSelectedLivingCityId, mCurrentSelectedLivingCityName);

                    // notify the host activity
                    if (mListener != null) {
                        mListener.onDialogFragmentClosed();
                    }

                    dismiss();
                }
            }
        });

    }


    /**
     * Countries become groups, and their city lists are the children, kept in a map keyed by
     * country id. A country with fewer than two cities gets an empty child list, so a one-city
     * country shows no children.
     */
    private void initLivingCityListDialog() {

        // list parent and child
        final ArrayList<Country> mCountryPojoList = new ArrayList<>();
        final HashMap<Integer, ArrayList<City>> hmap = new HashMap<>();

        // adapter
        final WelcomeLivingCityListAdapter adapter = new WelcomeLivingCityListAdapter(
                getActivity(), mCountryPojoList, hmap);

        List<Country> countries = CountryRepository.getInstance(getActivity()).getCityList(getActivity().getApplicationContext(), null).getCountries();

        // populate
        Iterator countryIterator = countries.iterator();
        while (countryIterator.hasNext()) {
            Country country = (Country) countryIterator.next();

            mCountryPojoList.add(country);

            if (country.getCities().size() < 2) {
                hmap.put(
                        country.getCountryId(),
                        new ArrayList<City>());
            } else {
                hmap.put(
                        country.getCountryId(),
                        country.getCities());
            }
        }

        // dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = mInflater.inflate(R.layout.layout_welcome_living_city_dialog, null);
        listView = (AnimatedExpandableListView)view.findViewById(R.id.expandable_list_view_living_city);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                Country chapter = (Country) adapter.getGroup(groupPosition);
                int type = chapter.getType();

                // Type 2 groups are picked directly instead of expanding. The first city is used
                // if there is one; otherwise the country's own id and name stand in as the living
                // city. For example, a type 2 country with cities [A, B] selects A.
                if (type == 2) {
                    if (chapter.getCities().size() > 0) {
                        mCurrentSelectedLivingCityId = chapter.getCities().get(0).getCityId();
                        mCurrentSelectedLivingCityName = chapter.getCities().get(0).getCityName(mLanguageManager.getLanguageCode());
                    } else {
                        mCurrentSelectedLivingCityId = chapter.getCountryId();
                        mCurrentSelectedLivingCityName = chapter.getCountryName(mLanguageManager.getLanguageCode());
                    }

                    mTextViewLocation.setText(mCurrentSelectedLivingCityName);
                    mButtonLoginNow.setTextColor(getResources().getColor(R.color.or));
                    mLivingCityDialog.dismiss();
                } else {
                    if(parent.isGroupExpanded(groupPosition)){
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation(groupPosition);
                    }

                }
                // Returning true consumes the click, so the list's default expand or collapse does
                // not run on top of the animated one.
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                City city = (City) adapter.getChild(groupPosition,
                        childPosition);

                // A null child leaves the current selection unchanged and keeps the city dialog
                // open.
                if (city != null) {
                    mCurrentSelectedLivingCityId = city.getCityId();
                    // Here the name is resolved in the current language, while the prefill and
                    // location paths use the English name.
                    mCurrentSelectedLivingCityName = city.getCityName(mLanguageManager.getLanguageCode());
                    mTextViewLocation.setText(mCurrentSelectedLivingCityName);
                    mButtonLoginNow.setTextColor(getResources().getColor(R.color.or));
                    mLivingCityDialog.dismiss();
                }

                return true;
            }
        });

        alertDialogBuilder.setView(view);
        // Created here but only shown when the city row is tapped.
        mLivingCityDialog = alertDialogBuilder.create();

    }

    @Override
    public void onLanguageCheckedListener(WelcomeLanguageListItem languageItem) {

        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            WelcomeLanguageListItem item  = (WelcomeLanguageListItem) mAdapter.get(i);
            if (item != languageItem) {
                item.isChecked = false;
            } else {
                languageItem.isChecked = true;
            }
        }

        setLanguage(languageItem.language);
        resetLanguage();

        mAdapter.notifyDataSetChanged();
        mTextViewLivingCity.setText(R.string.welcome_dialog_living_city_section_label);
        mTextViewWelcome.setText(R.string.welcome_dialog_title);
        mTextViewSelectLanguage.setText(R.string.welcome_dialog_select_language);
        mTextViewSubTitle.setText(R.string.welcome_dialog_select_living_city);
        mButtonLoginNow.setText(R.string.Done);

        // Shows the placeholder while no city name is held; otherwise the name is looked up by id,
        // not taken from the held name, so it follows the new language.
        if (StringUtils.isEmpty(mCurrentSelectedLivingCityName)) {
            mTextViewLocation.setText(R.string.welcome_dialog_living_city_section_value);
        } else {
            final String currentSelectedCityName = mCityManager.getCityName(mCurrentSelectedLivingCityId, mLanguageManager.getLanguageCode());
            mTextViewLocation.setText(currentSelectedCityName);
        }
    }

    /**
     * Maps the language stored in LanguageManager to a Locale, sets it as the default locale, and
     * applies it to the activity's base resources together with the current display metrics. For
     * example TH gives new Locale("th"), and any code outside the five gives English. It reads the
     * manager, so it must run after setLanguage.
     */
    public void resetLanguage(){


        if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.EN){
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.TC){
            Configuration config = new Configuration();
            config.locale = Locale.TRADITIONAL_CHINESE;
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        }else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.SC){
            Configuration config = new Configuration();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.TH){
            Configuration config = new Configuration();
            config.locale = new Locale("th");
            Locale.setDefault(new Locale("th"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        }  else if(LanguageManager.getInstance(getActivity()).getLanguageCode() == LanguageCode.ID){
            Configuration config = new Configuration();
            config.locale = new Locale("id");
            Locale.setDefault(new Locale("id"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        }else{
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        }
    }


    /**
     * The field gates the Done button. The manager copy is what resetLanguage and the localized
     * city name lookups read.
     */
    private void setLanguage(UILanguage language) {
        mCurrentSelectedLanguage = language;
        mLanguageManager.setLanguage(language);
    }

    /**
     * Converts a fix into a region id, passing longitude before latitude, and shows its English
     * name. A null location is ignored. A detached fragment returns early, because getResources
     * would fail without an activity.
     */
    @Override
    public void onReceivedLocation(LocationTracker tracker, SnapLocation location) {
        CityManager cm = CityManager.getInstance(tracker.getContext());

        if (location != null) {
            if (getActivity()==null) return;

            int cityId = cm.getRegionIdAt(location.getLongitude(), location.getLatitude());
            String cityName = cm.getCityName(cityId, LanguageCode.EN);
            mTextViewLocation.setText(cityName);
            mCurrentSelectedLivingCityId = cityId;
            mCurrentSelectedLivingCityName = cityName;
            mButtonLoginNow.setTextColor(getResources().getColor(R.color.or));
        }
    }

    /**
     * A failed fix leaves the current city selection as it is.
     */
    @Override
    public void onFailedLocation(LocationTracker tracker) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelcomeDialogFragment.OnFragmentInteractionListener) {
            mListener = (WelcomeDialogFragment.OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a Done tap after detaching cannot call into the old activity.
        mListener = null;
        super.onDetach();
    }

    /**
     * Called once the living city is saved and before the dialog is dismissed.
     */
    public interface OnFragmentInteractionListener {
        void onDialogFragmentClosed();
    }

}
