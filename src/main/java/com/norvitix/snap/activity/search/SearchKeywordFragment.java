/*
 * Lets the user type a search keyword and pick one of three things: the raw text, a suggestion
 * fetched from the server, or a stored recent search. It hands the chosen SearchTipItemModel to
 * the host activity and then pops itself off the back stack. Each edit updates a free-text row
 * kept at the top of the list and re-arms a 400 ms Handler message; when that message fires, the
 * current text, if long enough, is sent to the search-tips API, and the reply replaces the list
 * with group headers followed by their tips. While the box is empty, stored recent searches can
 * appear as buttons in a flow layout in place of the list. Place tips open a detail activity and
 * chain tips push a ChainPoiFragment, instead of returning a keyword. The host must implement
 * onFragmentInteraction, and requests still pending are cancelled when the view is destroyed.
 */
package com.norvitix.snap.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.norvitix.snap.activity.search.result.ChainPoiFragment;
import com.norvitix.snap.activity.search.result.SearchKeywordFreeTextListitem;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.FlowLayout;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SearchTipsModel;
import com.norvitix.snap.lib.network.models.api.SearchTipsApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.BaseListItem;
import unnamed.BookmarkSchema;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.ListItemDecoration;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.Tracker;

public class SearchKeywordFragment extends OpenSnapSuperFragment {
    /**
     * Backs the WaterfullView; once text is present, position 0 holds the free-text row and any
     * server tips follow it.
     */
    private ItemListAdapter mAdapter;

    private ListItemClickListener<SearchKeywordListitem> itemOnClickListener;

    private EditText keywordEditText;
    private ImageView imageViewClearText;
    private WaterfullView waterfullView;
    private ProgressBarIndeterminate progress;

    private RelativeLayout recentSearchLayout;
    private FlowLayout recentSearchView;
    private Button clearBtn;

    /**
     * One reusable row that echoes the typed text; its isInList flag records whether it currently
     * sits in mAdapter, so edits never add it twice.
     */
    private SearchKeywordFreeTextListitem freeTextListitem;

    /**
     * Set from the stored recent searches when the view is created and cleared by the clear
     * button; decides whether an empty box shows the recent-search panel or the list.
     */
    private boolean needShowRecentSearch;

    /**
     * Host activity callback, set in onAttach and nulled in onDetach; every path that returns a
     * keyword goes through it.
     */
    private onFragmentInteraction mListener;
    public static SearchKeywordFragment newInstance() {
        SearchKeywordFragment fragment = new SearchKeywordFragment();
        return fragment;
    }

    public SearchKeywordFragment() {
    }

    /**
     * Message code used both to cancel and to post the delayed tip request, so at most one request
     * is pending at a time.
     */
    private int handlerId = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping the free-text row returns the typed text as both name and keyword, the same
        // result as pressing Done on the keyboard.
        ListItemClickListener<SearchKeywordFreeTextListitem> lister = new ListItemClickListener<SearchKeywordFreeTextListitem>() {
            @Override
            public void onClickListener(SearchKeywordFreeTextListitem listitem) {
                SearchTipItemModel item= new SearchTipItemModel();
                item.name = listitem.keyword;
                item.keyword = listitem.keyword;
                mListener.onFragmentKeywordInteraction(item);
                getFragmentManager().popBackStack();
            }
        };
        // Created once per fragment instance and reused for every edit.
        freeTextListitem = new SearchKeywordFreeTextListitem(getActivity(),lister);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchkeyword, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the check: a host that does not implement onFragmentInteraction fails
            // here at attach time rather than on the first selection.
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
    }

    private String KEYWORD_NETWORK_TAG = "GetSearchTips";

    /**
     * Reads the box when the message fires instead of carrying the text in the message, so the
     * search always uses the latest text.
     */
    private Handler searchTipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String keyword  = keywordEditText.getText().toString();
            // some keywords are searched from the first character, others need at least 3
            if(StringUtils.allowsShortKeyword(keyword)) {
                // Example: a keyword allowed to be short triggers on its first character;
                // otherwise "pi" sends nothing and "piz" sends a request.
                if(keyword.length() > 0) {
                    requestSearchTips(keyword);
                }
            } else {
                if (keyword.length() >= 3) {
                    requestSearchTips(keyword);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        keywordEditText = (EditText)view.findViewById(R.id.search_keyword_edititext);
        imageViewClearText = (ImageView)view.findViewById(R.id.image_view_clear_text);
        // Focuses the box and shows the keyboard so the user can type at once; closeKeyword hides
        // the keyboard again in onDestroyView.
        keywordEditText.requestFocus();
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(keywordEditText, InputMethodManager.SHOW_IMPLICIT);
        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int position, KeyEvent keyEvent) {
                // Only the Done action is handled; other actions return false so the editor's
                // default behaviour runs.
                if (position == EditorInfo.IME_ACTION_DONE) {
                    String keyword  = textView.getText().toString().trim();
                    if (!StringUtils.isEmpty(keyword)) {
                        // The trimmed text becomes the display name while the raw text is sent as
                        // the keyword; for "  pizza " the name is "pizza" and the keyword keeps
                        // the spaces.
                        SearchTipItemModel item= new SearchTipItemModel();
                        item.name = keyword;
                        item.keyword = textView.getText().toString();
                        mListener.onFragmentKeywordInteraction(item);
                        getFragmentManager().popBackStack();
                        return true;
                    } else {
                        // Whitespace-only input is replaced by its trimmed, empty form, which also
                        // runs the text watcher's empty branch.
                        textView.setText(keyword);
                    }
                }
                return false;
            }
        });
        // This watcher reads mAdapter, recentSearchLayout and waterfullView, which are assigned
        // further down; it relies on no edit happening before this method returns.
        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = keywordEditText.getText().toString();
                if (!StringUtils.isEmpty(keyword)) {
                    imageViewClearText.setVisibility(View.VISIBLE);
                    recentSearchLayout.setVisibility(View.GONE);
                    waterfullView.setVisibility(View.VISIBLE);
                    // Debounce: dropping any pending message before posting a new one means that
                    // typing "p", "pi", "piz" within 400 ms produces a single request, for "piz".
                    searchTipHandler.removeMessages(handlerId);
                    Message message = searchTipHandler.obtainMessage();
                    message.what = handlerId;
                    // The row is inserted at position 0 only on the first non-empty edit; later
                    // edits just update its text and redraw that row.
                    if (!freeTextListitem.isInList) {
                        mAdapter.add(0, freeTextListitem);
                        freeTextListitem.isInList = true;
                    }
                    freeTextListitem.setKeyword(keyword);
                    mAdapter.notifyItemChanged(0);
                    //delay request
                    searchTipHandler.sendMessageDelayed(message,400);
                } else {
                    imageViewClearText.setVisibility(View.INVISIBLE);
                    // Emptying the box removes only the free-text row; tips from the last response
                    // stay in the adapter, even when the recent-search panel covers the list.
                    mAdapter.remove(freeTextListitem);
                    freeTextListitem.isInList = false;
                    mAdapter.notifyDataSetChanged();

                    if(needShowRecentSearch) {
                        recentSearchLayout.setVisibility(View.VISIBLE);
                        waterfullView.setVisibility(View.GONE);
                    } else {
                        recentSearchLayout.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text goes through the watcher's empty branch, which hides this
                // button and restores the recent-search panel when needShowRecentSearch is true.
                keywordEditText.setText("");
            }
        });
        waterfullView = (WaterfullView)view.findViewById(R.id.search_keyword_listview);
        mAdapter = new ItemListAdapter();
        waterfullView.setAdapter(mAdapter);

        waterfullView.addItemDecoration(new ListItemDecoration());

        progress = (ProgressBarIndeterminate)view.findViewById(R.id.search_keyword_progressbar);

        // Shared by every tip row; the tip's type decides whether to leave the search flow or
        // return a keyword.
        itemOnClickListener = new ListItemClickListener<SearchKeywordListitem>() {
            @Override
            public void onClickListener(SearchKeywordListitem listitem) {
                if (listitem != null && listitem.model != null) {
                    // Place tips start Sr2Activity with the name, the POI id narrowed to int, the
                    // region id and a fixed analytics label, and this fragment stays on the back
                    // stack.
                    if(listitem.model.tipsType == SearchTipItemModel.SearchTipsType.Poi) {
                        // track
                        Tracker.getInstance().trackEventWithLabel(getActivity(), "SR2.Source","Restaurant.search.tips",String.format("POIID: %s; CityID:%s",listitem.model.orPoiId + "", CityManager.getInstance(getActivity()).getLivingCityId() + ""));

                        Intent intent = new Intent();
                        intent.setClass(getActivity(),Sr2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name",listitem.model.name + "");
                        bundle.putInt("poiId",(int)listitem.model.orPoiId);
                        bundle.putString("regionId",listitem.model.orRegionId + "");
                        bundle.putString("gaLabel", "Explore");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (listitem.model.tipsType == SearchTipItemModel.SearchTipsType.Chain) {
                        // Chain tips add a ChainPoiFragment into R.id.container on top of this
                        // fragment, on the back stack, so Back returns to the search box.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container,
                                ChainPoiFragment.newInstance(listitem.model.itemId, listitem.model.orRegionId,
                                        ChainPoiFragment.Type.Chain), ChainPoiFragment.TAG)
                                .addToBackStack((String) null)
                                .commit();
                    } else {
                        // Any other tip type goes back to the host as the chosen keyword, and this
                        // fragment is popped.
                        mListener.onFragmentKeywordInteraction(listitem.model);
                        getFragmentManager().popBackStack();
                    }
                }
            }
        };

        recentSearchView = (FlowLayout)view.findViewById(R.id.search_recent_view);
        recentSearchLayout = (RelativeLayout)view.findViewById(R.id.search_recent_layout);
        clearBtn = (Button)view.findViewById(R.id.search_recent_clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear recent search
                BookmarkSchema.getInstance(getActivity()).clearRecentSearches();
                // Only the stored list and the panel are cleared; the buttons already added to
                // recentSearchView remain, but stay hidden while needShowRecentSearch is false.
                needShowRecentSearch = false;
                recentSearchLayout.setVisibility(View.GONE);
                waterfullView.setVisibility(View.VISIBLE);
            }
        });

        // Must run after recentSearchView is assigned, because it adds one button per stored
        // search, and before the visibility choice below, which reads the flag it sets.
        requestRecentSearch();
        if(needShowRecentSearch) {
            recentSearchLayout.setVisibility(View.VISIBLE);
            waterfullView.setVisibility(View.GONE);
        } else {
            recentSearchLayout.setVisibility(View.GONE);
            waterfullView.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecentSearch() {
        //history
        ArrayList<SearchTipItemModel> recentSearches = BookmarkSchema.getInstance(getActivity()).getRecentSearches();
        // An empty history leaves the flag false, so the list shows even while the box is empty.
        needShowRecentSearch = (recentSearches.size() > 0);
        for (int i = 0; i < recentSearches.size(); i++) {
            setKeyword(recentSearches.get(i));
        }
    }

    /**
     * Appends one button per call; each button wraps its content width and takes the
     * flow_layout_button_height dimension as its height.
     */
    public void setKeyword(SearchTipItemModel item) {
        recentSearchView.addView(createSearchKeywordItem(item),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.flow_layout_button_height)));
    }

    private View createSearchKeywordItem(SearchTipItemModel item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_searchtips_item,null );
        Button keywordLabel = (Button)view.findViewById(R.id.search_searchTips_itemLabel);
        keywordLabel.setText(item.name);
        // The model rides on the button's tag, so the click handler can return it; the handler
        // re-checks the tag's type before casting.
        keywordLabel.setTag(item);
        keywordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof SearchTipItemModel) {
                    mListener.onFragmentKeywordInteraction((SearchTipItemModel)v.getTag());
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }

    /**
     * Sends the living city id and the keyword; the request is tagged with this class so
     * onDestroyView can cancel it.
     */
    private void requestSearchTips(String keyword) {
        ArrayList<Pair<String,String>> params = new ArrayList<Pair<String, String>>();
        Pair<String,String> param1 = new Pair<String,String>("CityId",CityManager.getInstance(getActivity()).getLivingCityId() + "");
        Pair<String,String> param2 = new Pair<String,String>("Keyword",keyword);
        params.add(param1);
        params.add(param2);
        // The progress bar stays visible until a response arrives or the request fails.
        progress.setVisibility(View.VISIBLE);
        SnapApi.getInstance().getSearchTips(getActivity(), params, SearchKeywordFragment.class, new ApiCallback() {
            @Override
            public void onSuccess(int responseCode, int reasonCode, byte[] bytes, Object model) {

                // Callbacks can arrive after the fragment is detached; this guard stops the code
                // below from running without an activity.
                if(getActivity() == null) return;
                // The box may have been emptied while the request was in flight.
                if (StringUtils.isEmpty(keywordEditText.getText().toString())) {
                    progress.setVisibility(View.INVISIBLE);
                    return;
                }
                // Each response replaces the whole list rather than merging with earlier ones.
                mAdapter.clear();
                if (model != null && model instanceof  SearchTipsApiModel) {
                    ArrayList<SearchTipsModel> searchTipsModels = ((SearchTipsApiModel) model).searchTipsModels;
                    ArrayList<BaseListItem> listitems = new ArrayList<BaseListItem>();
                    // Flattens the groups into a header followed by its tips; two groups of 2 and
                    // 3 tips give 7 rows, and the free-text row inserted at 0 makes 8.
                    for (int i = 0; i < searchTipsModels.size(); i++) {
                        BaseListItem headerListItem = new SearchKeywordHeaderListItem(searchTipsModels.get(i));
                        listitems.add(headerListItem);
                        ArrayList<SearchTipItemModel> list = searchTipsModels.get(i).tipItems;
                        for (int j = 0; j < list.size(); j++) {
                            // Each row gets the keyword this request was sent for, and that
                            // keyword drives its highlight even if the box has changed since.
                            BaseListItem listItem = new SearchKeywordListitem(getActivity(),list.get(j),itemOnClickListener,keyword);
                            listitems.add(listItem);
                        }
                    }
                    progress.setVisibility(View.INVISIBLE);
                    mAdapter.addAll(listitems);
                    // clear() removed the free-text row as well, so it is put back at the top; its
                    // isInList flag stays true throughout.
                    mAdapter.add(0,freeTextListitem);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int responseCode, int reasonCode, Exception e, Object o) {
                if(getActivity() == null) return;
                // On failure the previous list is kept; only the spinner is hidden.
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the edit text still has a window token, then cancels tagged
        // requests so no callback touches this view after it is gone.
        closeKeyword(keywordEditText);
        SnapApi.getInstance().cancelRequests(SearchKeywordFragment.class);

        super.onDestroyView();
    }

    private void closeKeyword(EditText editText) {
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Contract the host activity must implement; it receives every keyword or tip the user settles
     * on.
     */
    public interface onFragmentInteraction {
        public void onFragmentKeywordInteraction(SearchTipItemModel searchTipItemModel);
    }
}
