/*
 * Loads and pages the points of interest for a chain or a coupon in one region, and opens the
 * detail screen when one is tapped. newInstance packs chain id, region id and type ordinal into
 * arguments; onCreate unpacks them and builds the adapter and a load-more row whose callbacks
 * request the current page. onViewCreated attaches the adapter, creates the click listener and
 * fetches the first page. A successful response appends items, advances the shared page counter
 * and decides whether the load-more row stays; failures and null bodies turn that row into a retry
 * button.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ChainPoiApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.StoragePaths;

public class ChainPoiFragment extends OpenSnapSuperFragment {

    private long chainId;
    private long regionId;
    /**
     * Next page to fetch. It starts at 1 and moves forward only after a non-empty response, so a
     * retry asks again for the same page.
     */
    private int page = 1;
    private WaterfullView waterfullView;
    private ItemListAdapter adapter;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    public static String TAG = "ChainPoiFragment";

    public enum Type {
        Chain, Coupon;
    }

    /**
     * Decides whether the id is sent as chain_id or coupon_id. Without arguments it stays null,
     * and then neither parameter is sent.
     */
    private Type pageType;

    private static final String ARG_CHAIN_ID = "chainId";
    private static final String ARG_REGION_ID = "regionId";
    private static final String ARG_TYPE = "type";

    /**
     * The type is stored as its ordinal, so reordering the Type constants changes what stored
     * arguments decode to.
     */
    public static ChainPoiFragment newInstance(long chainId, long regionId, Type pageType) {
        ChainPoiFragment fragment = new ChainPoiFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CHAIN_ID, chainId);
        args.putLong(ARG_REGION_ID, regionId);
        args.putInt(ARG_TYPE, pageType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public ChainPoiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chainId = getArguments().getLong(ARG_CHAIN_ID);
            regionId = getArguments().getLong(ARG_REGION_ID);
            pageType = Type.values()[getArguments().getInt(ARG_TYPE)];
        }
        adapter = new ItemListAdapter();

        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem loadMoreListItem) {
                // Page 1 is requested by onViewCreated, so a load-more call that arrives before
                // any data is present is ignored.
                if (adapter.getDataCount() > 0) {
                    requestChainPoi(page);
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem loadMoreListItem) {

                // Retries the page that failed, since page is not advanced on failure.
                requestChainPoi(page);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chain_poi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        waterfullView = (WaterfullView) view.findViewById(R.id.chain_list_view);
        // The load-more row is attached before the first request, so it is already in place for
        // page 1 and can switch to retry if that request fails.
        adapter.setLoading(mLoadMoreItem);
        waterfullView.setAdapter(adapter);

        // This must be assigned before requestChainPoi below, because each list item captures the
        // listener at the moment the response builds it.
        itemOnClickListener = new ListItemClickListener<ChainPoiListitem>() {
            @Override
            public void onClickListener(ChainPoiListitem item) {
                if (item != null) {
                    if (item.model != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), Sr2Activity.class);
                        Bundle bundle = new Bundle();
                        // Name and region id are prefixed with an empty string, so a null value
                        // becomes the text "null" instead of a missing extra.
                        bundle.putString("name", "" + item.model.Name);
                        bundle.putInt("poiId", item.model.OrPoiId);
                        bundle.putString("regionId", "" + item.model.OrRegionId);
                        bundle.putString("gaLabel", "Explore");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        };

        requestChainPoi(page);
    }

    private ListItemClickListener<ChainPoiListitem> itemOnClickListener;

    /**
     * Builds the query for newPage. It always sends region_id, then chain_id or coupon_id by type,
     * empty location, keyword and search type, the city looked up from the region, page size, page
     * number, the current language code and not_nearby.
     */
    private void requestChainPoi(final int newPage) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("region_id", regionId + ""));
        if (pageType == Type.Chain) {
            params.add(new Pair<>("chain_id", chainId + ""));
        } else if (pageType == Type.Coupon) {
            params.add(new Pair<>("coupon_id", chainId + ""));
        }
        params.add(new Pair<>("maplat", ""));
        params.add(new Pair<>("maplng", ""));
        // regionId is held as a long, but the city lookup and the client call take an int, so it
        // is narrowed in both places.
        params.add(new Pair<>("city_id", CityManager.getInstance(getActivity()).getCityIdByRegionId((int) regionId) + ""));
        params.add(new Pair<>("keyword", ""));
        params.add(new Pair<>("search_type", ""));
        params.add(new Pair<>("ret_info", "default%2Caddr"));
        params.add(new Pair<>("per_page", "" + StoragePaths.pageSizeLarge));
        params.add(new Pair<>("page", newPage + ""));
        params.add(new Pair<>("lang", LanguageManager.getInstance(getActivity()).getCurrentLanguage().getLangCode()));
        params.add(new Pair<>("not_nearby", "1"));

        SnapApiClient.getInstance().loadChainPoi(getActivity(), (int) regionId, params, new ApiCallback<ChainPoiApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responsBody, ChainPoiApiModel responseModel) {
                // The fragment may be detached by the time the response arrives. In that case the
                // result is dropped and no view is touched.
                if (getActivity() == null) {
                    return;
                }
                // A null body shows retry. An empty list leaves page as it is and removes the
                // load-more row, since nothing more follows.
                if (responseModel != null && responseModel.poiModels != null) {
                    if (responseModel.poiModels.size() > 0) {
                        ArrayList<BaseListItem> temlist = new ArrayList<>();
                        for (int i = 0; i < responseModel.poiModels.size(); i++) {
                            temlist.add(new ChainPoiListitem(responseModel.poiModels.get(i), itemOnClickListener));
                        }

                        adapter.addAll(temlist);
                        // next load-more request asks for the following page
                        page = newPage + 1;
                        // A full page keeps the load-more row and a shorter page removes it. For
                        // example, if page 1 comes back full, page becomes 2 and the row stays; if
                        // page 2 comes back short, the row is removed and nothing asks for page 3.
                        if (responseModel.poiModels.size() >= StoragePaths.pageSizeLarge) {
                            adapter.setLoading(mLoadMoreItem);
                        } else {
                            adapter.setLoading(null);
                        }
                        waterfullView.notifyDataSetChanged();
                    } else {
                        adapter.setLoading(null);
                        waterfullView.notifyDataSetChanged();
                    }
                } else {
                    mLoadMoreItem.showRetryButton(true);
                }

            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception error, ChainPoiApiModel responseModel) {
                if (getActivity() == null) {
                    return;
                }
                // The failure path leaves page unchanged, so pressing retry fetches newPage again.
                mLoadMoreItem.showRetryButton(true);
            }
        });
    }
}
