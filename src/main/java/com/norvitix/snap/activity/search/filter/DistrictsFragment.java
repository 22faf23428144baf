/*
 * Shows a picker of a city's districts, grouped under expandable region headers, with a search box
 * that matches sub districts by their tags. onCreate reads the arguments and creates the adapters.
 * onViewCreated wires the views and click listeners and puts a loading row in the main list; that
 * row's callbacks run requestDistricts. A successful response may be filtered by statistic counts,
 * gets an "all" entry prepended to each region, and fills both mAdapter and mDistrictsListItem;
 * the search list reads from the latter. Taps on headers go through performHeaderItemClick and
 * closeSection, which insert and remove sub-district rows. Choosing a row, the nearby entry or the
 * done action hands a DistrictsModel to the host's onFragmentInteraction and pops the back stack.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.SlideInOutTopItemAnimator;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.SubDistrictsModel;
import com.norvitix.snap.lib.network.models.api.DistrictsApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.LocationHelper;
import unnamed.SnapApi;
import unnamed.StringUtils;

public class DistrictsFragment extends OpenSnapSuperFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String TAG = "DistrictsFragment";
    /**
     * Action bar title saved in onAttach and restored in onDetach, so the previous screen gets its
     * title back.
     */
    private String mPrevTitle;
    private String mParam1;
    private String mParam2;
    private onFragmentInteraction mListener;
    /**
     * Read from the arguments; when true, a nearby row is put above all regions once the list
     * loads.
     */
    private boolean hasNearby;
    private WaterfullView waterfullView;
    /**
     * Second list that shows search matches; it is shown in place of waterfullView while the
     * search field has focus or holds text.
     */
    private WaterfullView searchWaterfullView;
    private EditText searchEditText;
    private ImageView imageViewClearText;
    /**
     * Main list contents: region headers, the sub-district rows of expanded regions, and the
     * loading row while a request is pending.
     */
    private ItemListAdapter mAdapter;
    private ItemListAdapter searchAdapter;
    /**
     * Optional; when non-empty, only sub districts that have a statistic entry with a positive
     * count stay in the list.
     */
    private ArrayList<FilterStatisticItemModel> filterStatisticList;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    /**
     * Every header built from a successful response. Search walks these instead of the adapter, so
     * sub districts of collapsed regions are found too. Each success appends to it without
     * clearing it.
     */
    private ArrayList<DistrictsHeaderListItem> mDistrictsListItem;

    private ListItemClickListener<DistrictsHeaderListItem> districtsHeaderModelListItemClickListener;
    private ListItemClickListener<DistrictsNearbyListItem> nearByItemOnClickListener;

    /**
     * Sent to the listener when the done action is chosen.
     */
    private DistrictsModel selectedSubDistrictsModel;

    private ListItemClickListener<DistrictsListItem> districtsModelListItemClickListener;

    /**
     * Packs the model into the arguments; with no flag, hasNearby reads as false and no statistic
     * filtering happens.
     */
    public static DistrictsFragment newInstance(DistrictsModel model) {
        DistrictsFragment fragment = new DistrictsFragment ();
        Bundle args = new Bundle ();
        args.putParcelable ("district", model);
        fragment.setArguments (args);
        return fragment;
    }


    /**
     * Same as above, plus the statistic list that later drops sub districts whose count is not
     * positive.
     */
    public static DistrictsFragment newInstance(DistrictsModel model, ArrayList<FilterStatisticItemModel> filterStatisticModelArrayList) {
        DistrictsFragment fragment = new DistrictsFragment ();
        Bundle args = new Bundle ();
        args.putParcelable ("district", model);
        args.putParcelableArrayList ("filterStatisticList", filterStatisticModelArrayList);
        fragment.setArguments (args);
        return fragment;
    }

    /**
     * Same as the first factory, plus the flag that adds the nearby row.
     */
    public static DistrictsFragment newInstance(DistrictsModel model, boolean hasNearby) {
        DistrictsFragment fragment = new DistrictsFragment ();
        Bundle args = new Bundle ();
        args.putParcelable ("district", model);
        args.putBoolean ("hasNearby", hasNearby);
        fragment.setArguments (args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-arg constructor, so all inputs must
     * come through the arguments.
     */
    public DistrictsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Without arguments, hasNearby stays false and filterStatisticList stays null, so the list
        // is shown unfiltered; getBoolean also returns false when the key is absent.
        if (getArguments () != null) {
            hasNearby = getArguments ().getBoolean ("hasNearby");

            filterStatisticList = getArguments ().getParcelableArrayList ("filterStatisticList");

        }

        // Adapters are created here, before onViewCreated attaches them to the lists.
        mAdapter = new ItemListAdapter ();
        searchAdapter = new ItemListAdapter ();
        mDistrictsListItem = new ArrayList<DistrictsHeaderListItem> ();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        // The host must be an ActionBarActivity with a support action bar, or these casts and
        // calls fail. The old title is read before it is replaced.
        mPrevTitle = (String) ((ActionBarActivity) activity).getSupportActionBar ().getTitle ();
        ((ActionBarActivity) activity).getSupportActionBar ().setTitle (getActivity ()
                .getString (R.string.search_district_title));
        // The host must implement onFragmentInteraction; if it does not, attachment fails with a
        // ClassCastException carrying a clearer message.
        try {
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException (activity.toString ()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach ();
        // The done action checks mListener for null before using it.
        mListener = null;
        ((ActionBarActivity) getActivity ()).getSupportActionBar ().setTitle (mPrevTitle);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending district requests tagged with this class, so their callbacks do not
        // touch a destroyed view.
        SnapApi.getInstance ().cancelRequests (DistrictsFragment.class);
        // Hides the keyboard the search field may have opened. searchEditText is still null if the
        // view was never created.
        if (getActivity () != null && searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity ()
                    .getSystemService (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow (searchEditText.getWindowToken (), 0);
        }
        super.onDestroyView ();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        super.setHasOptionsMenu (true);
        View rootView = inflater.inflate (R.layout.fragment_districts, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        waterfullView = (WaterfullView) view.findViewById (R.id.districts_listview);
        waterfullView.setAdapter (mAdapter);
        waterfullView.setItemAnimator (new SlideInOutTopItemAnimator (waterfullView));

        searchWaterfullView = (WaterfullView) view.findViewById (R.id.districts_searchlistview);
        searchWaterfullView.setAdapter (searchAdapter);

        searchEditText = (EditText) view.findViewById (R.id.districts_edititext);
        searchEditText.setOnFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus alone swaps in the search list, before any text is typed; losing focus
                // does not swap back.
                if (v != null && hasFocus) {
                    searchWaterfullView.setVisibility (View.VISIBLE);
                    waterfullView.setVisibility (View.GONE);
                }
            }
        });

        imageViewClearText = (ImageView) view.findViewById (R.id.image_view_clear_text);
        imageViewClearText.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with an empty query, which restores
                // the main list and hides this button.
                searchEditText.setText ("");
            }
        });

        searchEditText.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Rebuilds the search results from scratch on every edit. The match is a
                // case-insensitive substring test against each sub district's tags, not its name.
                // For example, query "Park" becomes "park" and matches tags "central park,cp".
                if (searchEditText != null) {
                    String query = searchEditText.getText ().toString ();
                    if (!StringUtils.isEmpty (query)) {
                        imageViewClearText.setVisibility (View.VISIBLE);
                        searchAdapter.clear ();
                        // The visibility swap and the refresh run once per header. If no headers
                        // have loaded yet, the result list is cleared but the visibility is left
                        // unchanged.
                        for (int i = 0; i < mDistrictsListItem.size (); i++) {
                            DistrictsHeaderListItem headerListItem = mDistrictsListItem.get (i);
                            for (int j = 0; j < headerListItem.model.subDistricts.size (); j++) {

                                DistrictsModel model = headerListItem.model.subDistricts.get (j);
                                if (model != null) {
                                    // Null models are skipped, but a sub district whose tags are
                                    // null would throw here.
                                    String name = model.tags.toLowerCase ();
                                    String query1 = query.toLowerCase ();
                                    if (name.contains (query1)) {
                                        // The lowercased query is handed to the row, while rows
                                        // built for the main list get an empty string.
                                        DistrictsListItem listItem = new DistrictsListItem (getActivity (), model, districtsModelListItemClickListener, headerListItem, query1);
                                        searchAdapter.add (listItem);
                                    }

                                }

                            }
                            searchWaterfullView.setVisibility (View.VISIBLE);
                            waterfullView.setVisibility (View.GONE);
                            searchWaterfullView.notifyDataSetChanged ();
                        }

                    } else {
                        // An empty query switches back to the main list. Old results stay in
                        // searchAdapter but are hidden.
                        searchWaterfullView.setVisibility (View.GONE);
                        waterfullView.setVisibility (View.VISIBLE);
                        imageViewClearText.setVisibility (View.INVISIBLE);
                    }
                }
            }
        });

        districtsHeaderModelListItemClickListener = new ListItemClickListener<DistrictsHeaderListItem> () {
            @Override
            public void onClickListener(DistrictsHeaderListItem item) {
                performHeaderItemClick (item);
            }
        };

        nearByItemOnClickListener = new ListItemClickListener<DistrictsNearbyListItem> () {
            @Override
            public void onClickListener(DistrictsNearbyListItem item) {
                // When no location provider is enabled, the fragment opens the system location
                // settings and stays open instead of choosing anything.
                if (!LocationHelper.getInstance (getActivity ()).isAnyProviderEnabled ()) {
                    startActivity (new Intent (android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    // Builds a synthetic choice that is checked, flagged isNearBy, has an empty
                    // sub-district list and a localized name; no id or city is set.
                    DistrictsModel model = new DistrictsModel ();
                    model.subDistricts = new ArrayList<SubDistrictsModel> ();
                    model.isChecked = true;
                    model.isNearBy = true;
                    model.name = getString (R.string.nearby);
                    mListener.onFragmentDistrictInteraction (model);
                    getFragmentManager ().popBackStack ();
                }
            }
        };

        districtsModelListItemClickListener = new ListItemClickListener<DistrictsListItem> () {
            @Override
            public void onClickListener(DistrictsListItem item) {
                // Marks the choice as checked before handing it over; performHeaderItemClick and
                // closeSection keep checked rows visible when a region collapses.
                item.model.isChecked = true;
                mListener.onFragmentDistrictInteraction (item.model);
                getFragmentManager ().popBackStack ();
            }
        };

        // The loading and retry callbacks both run the same request. The first request starts from
        // onLoading, not directly in this method.
        mLoadMoreItem = new OpenSnapLoadMoreListItem () {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem sender) {
                requestDistricts ();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem sender) {
                requestDistricts ();
            }
        };

        mAdapter.setLoading (mLoadMoreItem);
        waterfullView.notifyDataSetChanged ();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items added before this fragment's turn and resets the title, in case
        // another screen changed it.
        menu.clear ();
        ((ActionBarActivity) getActivity ()).getSupportActionBar ().setTitle (getActivity ()
                .getString (R.string.search_district_title));
        super.onCreateOptionsMenu (menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done sends selectedSubDistrictsModel and closes the picker; every item still falls
        // through to the superclass.
        switch (item.getItemId ()) {
            case R.id.action_done:
                if (mListener != null) {
                    mListener.onFragmentDistrictInteraction (selectedSubDistrictsModel);
                }
                getFragmentManager ().popBackStack ();
                break;
        }
        return super.onOptionsItemSelected (item);
    }

    /**
     * The host receives the chosen sub district, the synthetic nearby model or the done model.
     */
    public interface onFragmentInteraction {
        void onFragmentDistrictInteraction(DistrictsModel selectSubDistrictsModel);
    }

    /**
     * Collapses one region: removes its unchecked sub-district rows, leaves checked ones in place,
     * and clears the expanded flag.
     */
    private void closeSection(DistrictsHeaderListItem item) {
        for (int i = 0; i < mAdapter.getDataCount (); i++) {
            if (mAdapter.get (i) instanceof DistrictsListItem) {
                DistrictsListItem listItem = (DistrictsListItem) mAdapter.get (i);
                if (!listItem.model.isChecked) {
                    if (listItem.headerItem.equals (item)) {
                        mAdapter.remove (mAdapter.get (i));
                        // Stepping back after a removal makes the loop test the element that has
                        // just shifted into index i.
                        i--;
                    }
                }
            }
        }

        item.model.isExpanded = false;


    }

    private void requestDistricts() {
        // The request is scoped by the current country id and living city id, and tagged with this
        // class so onDestroyView can cancel it.
        SnapApi.getInstance ().getDistricts (getActivity (),
                CityManager.getInstance (getActivity ()).getCurrentCountry ().getCountryId (), CityManager.getInstance (getActivity ()).getLivingCityId (), DistrictsFragment.class,
                new ApiCallback<DistrictsApiModel> () {

                    @Override
                    public void onSuccess(int requestId, int statusCode, byte[] responseBody, DistrictsApiModel responseModel) {
                        // The fragment may have been detached while the request was in flight; in
                        // that case no UI work is done.
                        if (getActivity () == null) {
                            return;
                        }

                        if (responseModel != null && responseModel.districtsModel != null) {
                            // Raw type because it holds both header items and the nearby item.
                            ArrayList headerListItemArrayList = new ArrayList ();
                            ArrayList<DistrictsModel> districtsModels = responseModel.districtsModel;
                            // Filtering returns new region objects holding only the matching sub
                            // districts; otherwise the response's own models are changed by the
                            // next loop.
                            if (filterStatisticList != null && filterStatisticList.size () > 0) {
                                districtsModels = filterOutStatistic (districtsModels, filterStatisticList);
                            }
                            // prepend an "all" entry to each region's sub districts
                            for (DistrictsModel model : districtsModels) {
                                // The "all" entry copies the region's id and fields, so choosing
                                // it selects the whole region. Its label adds the localized
                                // suffix, for example region "Downtown" becomes "Downtown "
                                // followed by that suffix. Each region's subDistricts list must be
                                // non-null here.
                                SubDistrictsModel subModel = new SubDistrictsModel ();
                                subModel.objectType = model.objectType;
                                subModel.countryId = model.countryId;
                                subModel.cityId = model.cityId;
                                subModel.name = model.name + " " + getActivity ().getString (R.string.search_district_header_all);
                                subModel.isPopular = model.isPopular;
                                subModel.tags = model.tags;
                                subModel.id = model.id;
                                subModel.orDistrictId = model.orDistrictId;
                                model.subDistricts.add (0, subModel);
                            }

                            for (DistrictsModel model : districtsModels) {
                                DistrictsHeaderListItem headerListItem = new DistrictsHeaderListItem (getActivity (), model, districtsHeaderModelListItemClickListener);
                                headerListItemArrayList.add (headerListItem);
                                mDistrictsListItem.add (headerListItem);

                            }
                            // Inserted at index 0 so the nearby row appears above every region.
                            if (hasNearby) {
                                DistrictsNearbyListItem districtsNearbyListItem = new DistrictsNearbyListItem (getActivity (), nearByItemOnClickListener);
                                headerListItemArrayList.add (0, districtsNearbyListItem);
                            }

                            mAdapter.addAll (headerListItemArrayList);
                        }

                        // The loading row is removed even when the response was empty, so the list
                        // shows whatever was added.
                        mAdapter.setLoading (null);
                        waterfullView.notifyDataSetChanged ();
                        // expand the only region automatically
                        if (mAdapter.getItemCount () == 1 && mAdapter.get (0) instanceof DistrictsHeaderListItem) {
                            performHeaderItemClick ((DistrictsHeaderListItem) (mAdapter.get (0)));
                        }
                    }

                    @Override
                    public void onFailure(int requestId, int statusCode, Exception error, DistrictsApiModel responseModel) {
                        if (getActivity () == null) {
                            return;
                        }

                        // Pressing retry calls onRetryPressed, which runs requestDistricts again.
                        mLoadMoreItem.showRetryButton ();
                        waterfullView.notifyDataSetChanged ();
                    }
                });
    }

    /**
     * Copies each region without its sub districts, then adds back the ones whose id has a
     * statistic entry with count > 0. For example, sub ids 5 and 7 with statistics {5: 3, 7: 0}
     * keep only 5. The input list is left as it was; the kept sub-district objects are shared with
     * it.
     */
    private ArrayList<DistrictsModel> filterOutStatistic(ArrayList<DistrictsModel> districtsList, ArrayList<FilterStatisticItemModel> filterStatisticList) {
        ArrayList<DistrictsModel> removeList = new ArrayList<> ();
        for (int i = 0; i < districtsList.size (); i++) {
            DistrictsModel districtsModel = new DistrictsModel ();
            districtsModel.orDistrictId = districtsList.get (i).orDistrictId;
            districtsModel.isPopular = districtsList.get (i).isPopular;
            districtsModel.tags = districtsList.get (i).tags;
            districtsModel.objectType = districtsList.get (i).objectType;
            districtsModel.id = districtsList.get (i).id;
            districtsModel.name = districtsList.get (i).name;
            districtsModel.countryId = districtsList.get (i).countryId;
            districtsModel.cityId = districtsList.get (i).cityId;
            districtsModel.subDistricts = new ArrayList<SubDistrictsModel> ();
            removeList.add (districtsModel);
            for (int j = 0; j < districtsList.get (i).subDistricts.size (); j++) {
                SubDistrictsModel subDistrictsModel = districtsList.get (i).subDistricts.get (j);
                for (int x = 0; x < filterStatisticList.size (); x++) {
                    // After the first matching entry with a positive count, the break stops the
                    // search, so a sub district is added at most once even if its id appears
                    // several times.
                    if (subDistrictsModel.id == filterStatisticList.get (x).id) {
                        if (filterStatisticList.get (x).count > 0) {
                            districtsModel.subDistricts.add (subDistrictsModel);
                            break;
                        }
                    }

                }

            }

        }
        // Second pass drops regions left with no sub districts; i-- keeps the shifted element from
        // being skipped.
        for (int i = 0; i < removeList.size (); i++) {
            if (removeList.get (i).subDistricts.size () == 0) {
                removeList.remove (i);
                i--;
            }
        }

        return removeList;
    }

    /**
     * Toggles one region. When expanding, rows are inserted right after the header's current
     * position, or after position 0 if the header was never bound. For example, a header at
     * position 3 with 4 sub districts gets rows at 4, 5, 6 and 7.
     */
    private void performHeaderItemClick(DistrictsHeaderListItem item) {
        item.model.isExpanded = !item.model.isExpanded;
        if (item.model.isExpanded) {
            int position = 0;
            if (item.currentViewHolder != null) {
                position = item.currentViewHolder.getPosition ();
            }

            // Checked rows of this header survived the last collapse, so they are removed first to
            // avoid showing them twice after every sub district is re-added.
            for (int i = 0; i < mAdapter.getDataCount (); i++) {
                // remove checked sub districts of this header before re-adding all of them
                if (mAdapter.get (i) instanceof DistrictsListItem) {
                    DistrictsListItem listItem = (DistrictsListItem) mAdapter.get (i);
                    if (listItem.model.isChecked) {
                        if (item.equals (listItem.headerItem)) {
                            mAdapter.remove (mAdapter.get (i));
                            i--;
                        }
                    }
                }
            }


            int subDistrictPosition = position;
            for (int i = 0; i < item.model.subDistricts.size (); i++) {
                DistrictsListItem districtsListItem = new DistrictsListItem (getActivity (), item.model.subDistricts.get (i), districtsModelListItemClickListener, item, "");
                subDistrictPosition++;
                Log.v ("check exp", "a " + subDistrictPosition);
                mAdapter.add (subDistrictPosition, districtsListItem);
            }
            position++;
            item.model.isExpanded = true;

        } else {
            // Collapsing removes only this header's unchecked rows, so a checked choice stays
            // visible under its header.
            for (int i = 0; i < mAdapter.getDataCount (); i++) {
                if (mAdapter.get (i) instanceof DistrictsListItem) {
                    DistrictsListItem listItem = (DistrictsListItem) mAdapter.get (i);
                    if (!listItem.model.isChecked) {
                        if (listItem.headerItem.equals (item)) {
                            mAdapter.remove (mAdapter.get (i));
                            i--;
                        }
                    }
                }
            }
            item.model.isExpanded = false;

        }

        // Every other header is then passed to closeSection, so at most one region is expanded;
        // closing a region that is already collapsed removes nothing.
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getDataCount (); i++) {
                // collapse every other header
                if (mAdapter.get (i) instanceof DistrictsHeaderListItem) {
                    if (!item.equals (mAdapter.get (i))) {
                        closeSection ((DistrictsHeaderListItem) mAdapter.get (i));
                    }
                }
            }
        }
        // One refresh after all inserts and removals.
        waterfullView.notifyDataSetChanged ();
    }




}
