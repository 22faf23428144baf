/*
 * Lets the user pick sub-cuisines for a search filter, up to StoragePaths.maxFilterSelections of
 * them. requestCuisines loads the cuisine tree for the current country and living city, then fills
 * mAdapter with one header per cuisine followed by the rows already selected. Tapping a header
 * expands that section and collapses all the others, and a collapsed section keeps only its
 * checked rows. Typing in the search box swaps in a second list built from sub-cuisines whose tags
 * match. The isChecked flags on the shared SubCuisinesModel objects are kept in step with
 * selectedSubCuisines, and the Done action hands that list to the hosting activity and pops the
 * back stack.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.CuisinesModel;
import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.CuisinesApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.ItemListAdapter;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.SnapApi;
import unnamed.CityManager;

public class CuisinessFragment  extends OpenSnapSuperFragment {

    public static final String TAG = "CuisinesFragment";
    private onFragmentInteraction mListener;
    private EditText searchEditText;
    private ImageView imageViewClearText;

    private WaterfullView waterfullView;
    private ItemListAdapter mAdapter;
    /**
     * Starts as the caller's selection and ends as the result handed back on Done; it is never
     * null after onCreate. requestCuisines replaces matching entries with the server's model
     * objects.
     */
    private ArrayList<SubCuisinesModel> selectedSubCuisines;

    /**
     * Every header from the last response, in response order. The search walks these rather than
     * mAdapter, so collapsed sections are searched too.
     */
    private ArrayList<CuisinesHeaderListItem> mainCuisinesListitem;
    private ListItemClickListener<CuisinesListItem> cuisinesListitemClickListener;
    private ListItemClickListener<CuisinesHeaderListItem> cuisinesHeaderListItemClickListener;
    private ItemListAdapter searchAdapter;
    private WaterfullView searchWaterfullView;
    private String mPrevTitle;
    private TextView maxNumLabel;
    /**
     * Optional per-sub-cuisine counts. When given, sub-cuisines without a positive count are not
     * shown.
     */
    private ArrayList<FilterStatisticItemModel> filterStatisticList;

    /**
     * Starts with the given selection and shows every sub-cuisine the server returns.
     */
    public static CuisinessFragment newInstance(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        CuisinessFragment fragment = new CuisinessFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sub_cuisines", selectedSubCuisines);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument form, except that only sub-cuisines with a positive count in
     * filterStatisticList are shown.
     */
    public static CuisinessFragment newInstance(ArrayList<SubCuisinesModel> selectedSubCuisines,
                                                ArrayList<FilterStatisticItemModel> filterStatisticList) {
        CuisinessFragment fragment = new CuisinessFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sub_cuisines", selectedSubCuisines);
        args.putParcelableArrayList("filterStatisticList", filterStatisticList);
        fragment.setArguments(args);
        return fragment;
    }

    public CuisinessFragment() {
        // Required empty public constructor
    }

    /**
     * The hosting activity implements this and receives the final selection when Done is tapped.
     */
    public interface onFragmentInteraction {
        void onFragmentCuisinesInteraction(ArrayList<SubCuisinesModel> selectedSubCuisines);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saves the current title so onDetach can restore it. The activity must be an
        // ActionBarActivity that implements onFragmentInteraction, or a ClassCastException is
        // thrown.
        mPrevTitle = (String) ((ActionBarActivity) activity).getSupportActionBar().getTitle();
        ((ActionBarActivity) activity).getSupportActionBar().setTitle(getActivity().getString(R.string.search_cuisine_title));
        try {
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the title saved in onAttach.
        mListener = null;
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedSubCuisines = getArguments().getParcelableArrayList("sub_cuisines");
            filterStatisticList = getArguments().getParcelableArrayList("filterStatisticList");
        }

        // Enable the options menu from the fragment
        setHasOptionsMenu(true);
        // The adapters exist before the view does, so onViewCreated can attach them and the API
        // callback can fill them.
        mAdapter = new ItemListAdapter();
        searchAdapter = new ItemListAdapter();
        mainCuisinesListitem = new ArrayList<CuisinesHeaderListItem>();
        // Defaulting to an empty list lets the click and load code call size, add and remove
        // without null checks.
        if(selectedSubCuisines == null) {
            selectedSubCuisines = new ArrayList<SubCuisinesModel>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_cuisines, container, false);
    }

    @Override
    public void onDestroyView() {
        // requestCuisines tags its request with this class, so a pending load is cancelled along
        // with the view. The keyboard is hidden because the search field may still have focus.
        SnapApi.getInstance().cancelRequests(CuisinessFragment.class);
        if(getActivity() != null && searchEditText != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        waterfullView = (WaterfullView) view.findViewById(R.id.cuisines_listview);
        waterfullView.setAdapter(mAdapter);

        maxNumLabel = (TextView) view.findViewById(R.id.landmark_max_label);
        // The label shows the selection cap. The item click listener turns it red when the cap is
        // hit and grey again after an uncheck.
        maxNumLabel.setText(String.format(getString(R.string.select_max_num_item), StoragePaths.maxFilterSelections));

        searchWaterfullView = (WaterfullView) view.findViewById(R.id.cuisines_searchlistview);
        searchWaterfullView.setAdapter(searchAdapter);

        imageViewClearText = (ImageView) view.findViewById(R.id.image_view_clear_text);
        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        // Toggles a section. Expanding inserts every sub-cuisine under the header; collapsing
        // removes only unchecked rows, so selected ones stay visible. Every other header is then
        // collapsed, so at most one section is expanded at a time.
        cuisinesHeaderListItemClickListener = new ListItemClickListener<CuisinesHeaderListItem>() {
            @Override
            public void onClickListener(CuisinesHeaderListItem item) {

                item.model.isExpanded = !item.model.isExpanded;
                if(item.model.isExpanded) {
                    // The header's adapter position, read from the holder bound last; child rows
                    // are inserted right after it.
                    int pos = item.currentViewHolder.getPosition();
                    // Checked rows of this section are already shown while it is collapsed, so
                    // they are removed first to keep any sub-cuisine from appearing twice. They
                    // sit below the header, so pos does not change.
                    for(int i=0; i<mAdapter.getDataCount(); i++) {
                        if(mAdapter.get(i) instanceof CuisinesListItem) {
                            CuisinesListItem temp = (CuisinesListItem) mAdapter.get(i);
                            if(temp.model.isChecked) {
                                if(item.equals(temp.headerListItem)){
                                    mAdapter.remove(mAdapter.get(i));
                                    // Step back, because the removal shifted the next row into
                                    // index i.
                                    i--;
                                }
                            }
                        }
                    }

                    for(int i=0; i<item.model.subCuisines.size(); i++) {
                        CuisinesListItem temp = new CuisinesListItem(getActivity(), item.model.subCuisines.get(i), cuisinesListitemClickListener, item, "");
                        Log.v("check exp","a "+(pos+1));
                        // Every insert goes to the same index, so the rows end up in reverse
                        // order. For sub-cuisines A, B and C the list reads header, C, B, A.
                        mAdapter.add(pos + 1, temp);
                    }
                    item.model.isExpanded = true;
                }else {
                    // Only unchecked rows of this section are removed; checked rows stay under the
                    // collapsed header.
                    for (int i=0; i<mAdapter.getDataCount(); i++) {
                        if(mAdapter.get(i) instanceof CuisinesListItem) {
                            CuisinesListItem temp = (CuisinesListItem) mAdapter.get(i);
                            if(!temp.model.isChecked) {
                                if(temp.headerListItem.equals(item)){
                                    mAdapter.remove(mAdapter.get(i));
                                    i--;
                                }
                            }
                        }
                    }
                    item.model.isExpanded = false;
                }
                // Collapses every other section. Rows removed by closeSection follow their own
                // header, so the header at index i keeps its index.
                if(mAdapter != null) {
                    for(int i=0; i<mAdapter.getDataCount(); i++) {
                        if (mAdapter.get(i) instanceof CuisinesHeaderListItem) {
                            if (!item.equals(mAdapter.get(i))) {
                                closeSection((CuisinesHeaderListItem) mAdapter.get(i));
                            }
                        }
                    }
                }
                waterfullView.notifyDataSetChanged();
            }
        };
        // Toggles a sub-cuisine for rows in both lists. Search rows share SubCuisinesModel objects
        // with the main list, so flipping isChecked here also changes the matching main-list row
        // the next time it is drawn.
        cuisinesListitemClickListener = new ListItemClickListener<CuisinesListItem>() {
            @Override
            public void onClickListener(CuisinesListItem item) {
                if(item.model.isChecked) {
                    item.model.isChecked = false;
                    // Unchecking drops the model from the selection and sets the cap label back
                    // from red to grey.
                    selectedSubCuisines.remove(item.model);
                    maxNumLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    // A collapsed section shows only checked rows, so the row that is now
                    // unchecked is taken out of the main list.
                    if(!item.headerListItem.model.isExpanded) {
                        mAdapter.remove(item);
                    }
                    // Any toggle made from search results returns to the main list.
                    if(searchWaterfullView.getVisibility() == View.VISIBLE) {
                        searchWaterfullView.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                    }
                }else {
                    // StoragePaths.maxFilterSelections caps the selection; at the cap the label turns red
                    // and nothing else changes.
                    if(selectedSubCuisines.size() >= StoragePaths.maxFilterSelections) {
                        // Example: with a cap of 3 and 3 already selected, a fourth tap only turns
                        // the label red.
                        maxNumLabel.setTextAppearance(getActivity(), R.style.rd14N);
                        return;
                    }
                    item.model.isChecked = true;
                    selectedSubCuisines.add(item.model);
                    if(searchWaterfullView.getVisibility() == View.VISIBLE) {
                        searchWaterfullView.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);

                        // A newly checked row from search is inserted right below its collapsed
                        // header so it stays visible. An expanded section already shows a row for
                        // this model.
                        if(!item.headerListItem.model.isExpanded) {
                            int pos = item.headerListItem.currentViewHolder.getPosition();
                            mAdapter.add(pos + 1, item);
                        }
                    }
                }
                waterfullView.notifyDataSetChanged();
            }
        };
        searchEditText = (EditText) view.findViewById(R.id.cuisines_edititext);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field shows the search list even before anything is typed.
                if (v != null&& hasFocus) {
                    searchWaterfullView.setVisibility(View.VISIBLE);
                    waterfullView.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the search results from scratch on every change. A sub-cuisine is
                // listed when its tags contain the text, ignoring case. Each row keeps its real
                // header, so selecting it can place it in the main list.
                if(searchEditText != null) {
                    String keyword = searchEditText.getText().toString();
                    if(!StringUtils.isEmpty(keyword)) {
                        imageViewClearText.setVisibility(View.VISIBLE);
                        searchAdapter.clear();
                        for(int i=0; i<mainCuisinesListitem.size(); i++) {
                            CuisinesHeaderListItem temp = mainCuisinesListitem.get(i);
                            for(int j=0; j<temp.model.subCuisines.size(); j++) {
                                SubCuisinesModel subCuisinesModel = temp.model.subCuisines.get(j);
                                if(subCuisinesModel != null && subCuisinesModel.tags.toLowerCase().contains(keyword.toLowerCase())) {
                                    CuisinesListItem cuisinesListItem = new CuisinesListItem(getActivity(), subCuisinesModel, cuisinesListitemClickListener, temp, keyword);
                                    searchAdapter.add(cuisinesListItem);
                                }
                            }
                            searchWaterfullView.setVisibility(View.VISIBLE);
                            waterfullView.setVisibility(View.GONE);
                            searchWaterfullView.notifyDataSetChanged();
                        }
                    }else {
                        // Empty text returns to the main list and hides the clear button.
                        searchWaterfullView.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                        imageViewClearText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Called last, after both click listeners exist, because the response handler passes them
        // into the items it builds.
        requestCuisines();
    }

    /**
     * Collapses one section: it removes the section's unchecked rows, keeps the checked ones and
     * clears the flag. Example: for header H followed by unchecked a and checked b, a is removed,
     * i steps back, and b stays.
     */
    private void closeSection(CuisinesHeaderListItem item) {
        for(int i=0; i<mAdapter.getDataCount(); i++) {
            if(mAdapter.get(i) instanceof CuisinesListItem) {
                CuisinesListItem temp = (CuisinesListItem) mAdapter.get(i);
                if(!temp.model.isChecked) {
                    if(temp.headerListItem.equals(item)){
                        mAdapter.remove(mAdapter.get(i));
                        i--;
                    }
                }
            }
        }
        item.model.isExpanded = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu before the search menu is inflated. The
        // title is set again each time the menu is built.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.search_cuisine_title));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Done returns the selection to the activity and leaves. Every item, Done included,
            // still goes on to the superclass.
            case R.id.action_done:
                if (mListener != null) {
                    mListener.onFragmentCuisinesInteraction(selectedSubCuisines);
                }
                getFragmentManager().popBackStack();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }


    private void requestCuisines() {
        // Loads cuisines for the current country and the living city, tagged with this class so
        // onDestroyView can cancel the request.
        SnapApi.getInstance().getCuisines(getActivity(), CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(), CityManager.getInstance(getActivity()).getLivingCityId(), CuisinessFragment.class, new ApiCallback<CuisinesApiModel>() {
            @Override
            public void onSuccess(int statusCode, int responseCode, byte[] rawResponse, CuisinesApiModel response) {
                if(getActivity() == null) {
                    //Activity no longer alive
                    return;
                }
                // A null response, or a failure, leaves the list empty; onFailure does nothing
                // beyond the detached check.
                if(response != null && response.cuisinesModel != null) {
                    // holds both header items and the already selected sub cuisine items
                    ArrayList temList = new ArrayList();
                    ArrayList<CuisinesModel> tempModel = response.cuisinesModel;
                    // Filtering is skipped only when the statistics list is null or empty.
                    if(filterStatisticList != null && filterStatisticList.size() > 0) {
                        tempModel = filterOutStatistic(tempModel, filterStatisticList);
                    }
                    for(int i=0; i<tempModel.size(); i++) {
                        CuisinesHeaderListItem headerListItem = new CuisinesHeaderListItem(getActivity(), tempModel.get(i), cuisinesHeaderListItemClickListener);
                        temList.add(headerListItem);
                        // Restores the previous selection. Each selected sub-cuisine is matched by
                        // cuisineId, gets its checked flag copied across, and replaces its entry
                        // in selectedSubCuisines, so later toggles and removes act on the object
                        // the row shows. Its row goes right under its header so it is visible
                        // while the section is collapsed. Selected entries with no match in the
                        // response keep their original objects and get no row.
                        if(selectedSubCuisines.size() > 0) {
                            for(SubCuisinesModel s : tempModel.get(i).subCuisines) {
                                for(int j=0; j<selectedSubCuisines.size(); j++) {
                                    SubCuisinesModel model = selectedSubCuisines.get(j);
                                    if(model.cuisineId == s.cuisineId ) {
                                        s.isChecked = model.isChecked;
                                        selectedSubCuisines.set(j, s);
                                        CuisinesListItem cuisinesListItem = new CuisinesListItem(getActivity(), s, cuisinesListitemClickListener, headerListItem, "");
                                        temList.add(cuisinesListItem);
                                    }
                                }
                            }
                        }
                        mainCuisinesListitem.add(headerListItem);
                    }
                    // All rows are added in one batch, then the list is redrawn once.
                    mAdapter.addAll(temList);
                    waterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int responseCode, Exception e, CuisinesApiModel response) {
                if(getActivity() == null) {
                    //Activity no longer alive
                    return;
                }
            }
        });
    }

    /**
     * Returns new header objects with copied fields and a fresh subCuisines list. Each list holds
     * only sub-cuisines whose cuisineId has a statistics entry with a count above zero. The
     * sub-cuisine objects themselves are reused, not copied, and the input list is only read.
     */
    private ArrayList<CuisinesModel> filterOutStatistic(ArrayList<CuisinesModel> tempModel,
                                                        ArrayList<FilterStatisticItemModel> filterStatisticList) {
        ArrayList<CuisinesModel> tempResult = new ArrayList<>();
        for(int i = 0; i < tempModel.size(); i++) {
            CuisinesModel obj = new CuisinesModel();
            obj.languageId = tempModel.get(i).languageId;
            obj.cuisineId = tempModel.get(i).cuisineId;
            obj.name = tempModel.get(i).name;
            obj.countryId = tempModel.get(i).countryId;
            obj.cityId = tempModel.get(i).cityId;
            obj.orRegionId = tempModel.get(i).orRegionId;
            obj.categoryType = tempModel.get(i).categoryType;
            obj.subCuisines = new ArrayList<>();
            tempResult.add(obj);
            for(int j = 0; j < tempModel.get(i).subCuisines.size(); j++) {
                SubCuisinesModel temp = tempModel.get(i).subCuisines.get(j);
                for(int k = 0; k < filterStatisticList.size(); k++) {
                    // The first entry with the same id and a positive count decides; a zero-count
                    // entry does not stop the search. Example: sub-cuisines 7 and 9 with counts 3
                    // and 0 keep only 7.
                    if((temp.cuisineId == filterStatisticList.get(k).id) && (filterStatisticList.get(k).count > 0)) {
                        Log.v("filterStatisticList", "filterStatisticList "+temp.cuisineId+" "+temp.name+" "+filterStatisticList.get(k).id+" "+filterStatisticList.get(k).count);
                        obj.subCuisines.add(temp);
                        break;
                    }
                }
            }
        }
        // Headers left with no sub-cuisines are dropped, and a-- revisits the index that the next
        // header moved into.
        for(int a = 0; a < tempResult.size(); a++) {
            if(tempResult.get(a).subCuisines.size() == 0) {
                tempResult.remove(a);
                a--;
            }
        }
        return tempResult;
    }
}
