/*
 * Lets the user pick up to a fixed number of landmarks for a search filter, then hands the choice
 * back to the host activity. The arguments carry the earlier selection and an optional statistics
 * list, which onCreate reads. onViewCreated wires the views and click logic and then calls
 * requestLandmark, whose callback builds one LandmarkListitem per landmark and merges the earlier
 * selection into the fresh models. Typing narrows the list by tag, and the done action sends
 * selectedLandmarks to the activity through onFragmentInteraction and pops the fragment.
 * selectedLandmarks and the list items share model objects, so toggling one updates both.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.api.LandmarkApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;

/**
 * In this page, user will be able to select landmarks
 * Activities that contain this fragment must implement the
 * {@link onFragmentInteraction} interface class.
 */
public class LandmarkFragament extends OpenSnapSuperFragment {
    public static final String TAG = "LandmarkFragament";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, set by cast in onAttach and cleared in onDetach; the done action checks it
     * for null before use.
     */
    private onFragmentInteraction mListener;
    private WaterfullView waterfullView;
    private ItemListAdapter adapter;
    private EditText editText;
    private TextView maxNumLabel;
    private ImageView imageViewClearText;//the X button to clear the text in edittext
    /**
     * Full unfiltered list, built on server success and null until then; the search filter reads
     * it as the source for each query.
     */
    private ArrayList<LandmarkListitem> landmarkListitemList;
    /**
     * Landmarks currently chosen, seeded from the arguments and never null after onCreate.
     */
    private ArrayList<LandmarkModel> selectedLandmarks;
    /**
     * When non-empty, only server landmarks whose id appears in this list are shown.
     */
    private ArrayList<FilterStatisticItemModel> filterStatisticList;

    private ListItemClickListener<LandmarkListitem> itemOnClickListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LandmarkFragament.
     */
    public static LandmarkFragament newInstance(ArrayList<LandmarkModel> inputLandmarks) {
        // Passes the earlier selection under land_marks so a reopened page shows it checked; with
        // no statistics list every landmark is listed.
        LandmarkFragament fragment = new LandmarkFragament();
        Bundle args = new Bundle();
        args.putParcelableArrayList("land_marks", inputLandmarks);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as above, plus a statistics list that limits the landmarks shown to those whose ids it
     * holds.
     */
    public static LandmarkFragament newInstance(ArrayList<LandmarkModel> inputLandmarks,
                                                ArrayList<FilterStatisticItemModel> statisticItemModeList) {
        LandmarkFragament fragment = new LandmarkFragament();
        Bundle args = new Bundle();
        args.putParcelableArrayList("land_marks", inputLandmarks);
        args.putParcelableArrayList("filterStatisticList", statisticItemModeList);
        fragment.setArguments(args);
        return fragment;
    }

    public LandmarkFragament() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedLandmarks = getArguments().getParcelableArrayList("land_marks");
            filterStatisticList = getArguments().getParcelableArrayList("filterStatisticList");
        }
        // The adapter is made here, before onViewCreated binds it to the list view and the server
        // callback fills it.
        adapter = new ItemListAdapter();
        if (selectedLandmarks == null) {
            selectedLandmarks = new ArrayList<LandmarkModel>();
        }
    }

    private String mPrevTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // save the actionbar title
        mPrevTitle = (String) ((ActionBarActivity) activity).getSupportActionBar().getTitle();
        // change actionbar title
        ((ActionBarActivity) activity).getSupportActionBar().setTitle(getActivity().getString(R.string.search_landmark_title));

        try {
            // A host lacking the interface fails here at attach time with a clear message instead
            // of later at the done action.
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // restore actionbar title
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_landmark, container, false);
    }

    /**
     * Cancels the landmark request, tagged with this class in requestLandmark, so its callback
     * does not fill views being torn down, then hides the keyboard while the edit text still has a
     * window token.
     */
    @Override
    public void onDestroyView() {
        // cancel network request
        SnapApi.getInstance().cancelRequests(LandmarkFragament.class);
        // dismiss keyboard
        Activity activityRef = getActivity();
        if (activityRef != null && editText != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activityRef.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        editText = (EditText) view.findViewById(R.id.landmark_edititext);

        waterfullView = (WaterfullView) view.findViewById(R.id.landmark_listview);
        waterfullView.setAdapter(adapter);

        maxNumLabel = (TextView) view.findViewById(R.id.landmark_max_label);
        // The label shows the same cap, StoragePaths.maxFilterSelections, that the click listener enforces.
        maxNumLabel.setText(String.format(getString(R.string.select_max_num_item),
                StoragePaths.maxFilterSelections));

        imageViewClearText = (ImageView) view.findViewById(R.id.image_view_clear_text);
        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // Built before requestLandmark runs, because every list item made in the server callback
        // and in the search filter takes this listener. Unselecting always succeeds and resets the
        // cap label to its normal style; selecting at the cap switches the label to the rd14N
        // style and leaves the item unchecked.
        itemOnClickListener = new ListItemClickListener<LandmarkListitem>() {
            @Override
            public void onClickListener(LandmarkListitem data) {
                if (data.model.isChecked == true) {//un-select this landmark
                    data.model.isChecked = false;
                    // This is the same object held in selectedLandmarks, since the server callback
                    // swaps matching entries for the list's own models.
                    selectedLandmarks.remove(data.model);
                    maxNumLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                } else {
                    // The check is >=, so at most maxFilterSelections items are selected. With a limit of
                    // 3, the fourth tap is refused and nothing changes.
                    if (selectedLandmarks.size() >= StoragePaths.maxFilterSelections) {
                        maxNumLabel.setTextAppearance(getActivity(), R.style.rd14N);
                        data.model.isChecked = false;
                        return;
                    }
                    data.model.isChecked = true;
                    selectedLandmarks.add(data.model);
                }
                // Only reached after a real change; a refused selection returns early without a
                // redraw.
                waterfullView.notifyDataSetChanged();
            }
        };

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the model's tags, not its name:
                // input Tower matches tags containing tower. Each match gets a new list item
                // carrying the input as keyword so its name can be highlighted; the models are
                // shared, so checked state carries over.
                String input = editText.getText().toString();
                if (!StringUtils.isEmpty(input)) {
                    imageViewClearText.setVisibility(View.VISIBLE);
                    ArrayList<LandmarkListitem> newList = new ArrayList<LandmarkListitem>();
                    // Before the server has answered there is nothing to filter, and the adapter
                    // is left as it is.
                    if (landmarkListitemList != null) {
                        for (int i = 0; i < landmarkListitemList.size(); i++) {
                            LandmarkModel model = landmarkListitemList.get(i).model;
                            if (model.tags.toLowerCase().contains(input.toLowerCase())) {
                                newList.add(new LandmarkListitem(getActivity(), model,
                                        itemOnClickListener, input));
                            }
                        }

                        adapter.clear();
                        adapter.addAll(newList);
                        waterfullView.notifyDataSetChanged();
                    }
                } else {
                    // An empty box restores the full list and hides the clear button.
                    adapter.clear();
                    adapter.addAll(landmarkListitemList);
                    waterfullView.notifyDataSetChanged();
                    imageViewClearText.setVisibility(View.INVISIBLE);
                }
            }
        });

        requestLandmark();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's search menu; the title is set again each time
        // the menu is built.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        // change actionbar title
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.search_landmark_title));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                if (mListener != null) {
                    // Sends the current selection, possibly empty, to the host and then removes
                    // this page from the back stack, after which onDetach restores the old title.
                    mListener.onFragmentLandmarkInteraction(selectedLandmarks);
                }
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * request the landmarks of the current country and city from server
     */
    private void requestLandmark() {
        // Country and city come from CityManager at call time; LandmarkFragament.class is the tag
        // onDestroyView uses to cancel this request.
        SnapApi.getInstance().getLandmarks(getActivity(),
                CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(),
                CityManager.getInstance(getActivity()).getLivingCityId(),
                LandmarkFragament.class, new ApiCallback<LandmarkApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int count, byte[] responseBody, LandmarkApiModel response) {
                        // A reply arriving after detach is dropped, since getActivity() is needed
                        // to build list items.
                        if (getActivity() == null) {
                            return;
                        }
                        //bind the data
                        if (response != null && response.landmarkModel != null) {
                            //get a list of new Listitem
                            landmarkListitemList = new ArrayList<LandmarkListitem>();

                            LandmarkModel landmarkModel;

                            // A missing or empty statistics list means no narrowing, so every
                            // landmark is kept.
                            if (filterStatisticList != null && filterStatisticList.size() > 0) {
                                response.landmarkModel = filterOutStatistic(response.landmarkModel, filterStatisticList);
                            }

                            for (int i = 0; i < response.landmarkModel.size(); i++) {
                                landmarkModel = response.landmarkModel.get(i);
                                landmarkListitemList.add(new LandmarkListitem(getActivity(), landmarkModel,
                                        itemOnClickListener, null));

                                // change the model if it is the selected landmark
                                if (selectedLandmarks.size() > 0) {
                                    // Each earlier selection with the same id is replaced by the
                                    // fresh server model, which takes over its checked flag; the
                                    // click listener can then flip and remove the very object the
                                    // list item holds. Selections whose id the server did not
                                    // return stay as they were.
                                    for (int j = 0; j < selectedLandmarks.size(); j++) {
                                        LandmarkModel selectedLandmark = selectedLandmarks.get(j);
                                        if (selectedLandmark.id == landmarkModel.id) {//the selected landmark find
                                            landmarkModel.isChecked = selectedLandmark.isChecked;
                                            selectedLandmarks.set(j, landmarkModel);
                                        }
                                    }
                                }
                            }
                            //add the new Listitem to adapter
                            adapter.addAll(landmarkListitemList);
                            waterfullView.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int count, Exception error, LandmarkApiModel errorObj) {
                        // Failure leaves the list as it was.
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
    }

    /**
     * Keeps landmarks whose id is in the statistics list, in the server's order; the break keeps
     * duplicate statistics ids from adding a landmark twice. Example: landmarks with ids 1, 2, 3
     * and statistics ids 3, 1 give landmarks 1 and 3.
     */
    private ArrayList<LandmarkModel> filterOutStatistic(ArrayList<LandmarkModel> allLandmark,
                                                        ArrayList<FilterStatisticItemModel> fistatisticItemList) {
        ArrayList<LandmarkModel> result = new ArrayList<LandmarkModel>();
        for (int i = 0; i < allLandmark.size(); i++) {
            for (int j = 0; j < fistatisticItemList.size(); j++) {
                if (allLandmark.get(i).id == fistatisticItemList.get(j).id) {//the landmark is in statistic list
                    result.add(allLandmark.get(i));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface onFragmentInteraction {
        /**
         * Receives the selected landmarks when the user taps done.
         */
        public void onFragmentLandmarkInteraction(ArrayList<LandmarkModel> landmarks);
    }


}
