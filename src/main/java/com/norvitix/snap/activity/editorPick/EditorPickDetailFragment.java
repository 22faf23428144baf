/*
 * Shows one pick as a staggered grid. The adapter holds a header item at position 0, then photo
 * pages fetched from the API, with a load-more footer at the end. Once the view is created it
 * requests the full pick info, which replaces the header model and makes the share item visible.
 * It also requests the first photo page at offset 0; later pages start at the photo count.
 * Vertical scrolling is summed to fade in the toolbar background, title and icons. Local like and
 * rate broadcasts update matching photo items in place; the receivers are registered in
 * onCreateView and unregistered in onDestroyView, after pending requests are cancelled.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.EditorPickInfoApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.DeviceIdProvider;
import unnamed.DialogHelper;
import unnamed.ImageUrlBuilder;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ShareIntentFactory;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.TopicSummary;

public class EditorPickDetailFragment extends OpenSnapSuperFragment {

    private static final String ARG_PARAM1 = "editorPick";
    private TopicSummary editorPick;
    private WaterfullView waterfullView;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private EditorPickInfoFragment infoFragment;
    /**
     * Gets the same photo models as photos on each successful page.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    private Drawable mActionBarBackgroundDrawable;
    private EditorPickDetailHeaderListitem headerListitem;
    /**
     * Running sum of every vertical scroll delta. It is never reset, so it follows the list's
     * offset from the top.
     */
    private int mCurrentHeaderHeight = 0;
    /**
     * Stays false until the pick info loads; the options menu reads it to decide whether share is
     * shown.
     */
    private boolean showShare = false;
    private boolean mIsFromBookmark = false;
    private boolean mIsSelf = false;
    private int actionBarHeight;
    /**
     * Expects extras "id" and "liked". It walks all data items without stopping, so every photo
     * item with that id gets the flag and its like count moved by one, then is redrawn. Items with
     * a null model are skipped.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);
            if (!StringUtils.isEmpty(photoId) && adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem item = adapter.get(i);
                    if (item instanceof SnapPhotoListItem) {
                        if (((SnapPhotoListItem) item).model != null && ((SnapPhotoListItem) item).model.SnapPhotoId.equals(photoId)) {
                            ((SnapPhotoListItem) item).model.IsLikedPhoto = isLiked;
                            if (isLiked) {
                                ((SnapPhotoListItem) item).model.LikeCount ++;
                            } else {
                                ((SnapPhotoListItem) item).model.LikeCount--;
                            }
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    /**
     * Expects "photoId" and "rating" (default 5). It stops at the first matching photo item,
     * stores the rating and redraws that row.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            int photoRate = intent.getIntExtra("rating", 5);
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ListItem listItem = adapter.get(i);
                    if (listItem instanceof SnapPhotoListItem) {
                        SnapPhotoListItem photoListItem = (SnapPhotoListItem) listItem;
                        if (photoListItem.model.SnapPhotoId.equals(photoId)) {
                            photoListItem.model.Rating = photoRate;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };
    private ItemListAdapter adapter = new ItemListAdapter();
    private ArrayList<PhotoModel> photos = new ArrayList<>();


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditorPickDetailFragment.
     */
    public static EditorPickDetailFragment newInstance(TopicSummary editorPick, boolean isFromBook, boolean isSelf) {
        // Argument keys are "editorPick", "isFromBookmark" and "isSelf"; onCreate reads back the
        // same keys.
        EditorPickDetailFragment fragment = new EditorPickDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, editorPick);
        args.putBoolean("isFromBookmark", isFromBook);
        args.putBoolean("isSelf", isSelf);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editorPick = (TopicSummary) getArguments().getSerializable(ARG_PARAM1);
            mIsFromBookmark = getArguments().getBoolean("isFromBookmark", false);
            mIsSelf = getArguments().getBoolean("isSelf", false);
        }
        // Only the source label is tracked; e.g. a pick opened from the user's own bookmarks gives
        // "sr:  Self.Bookmark" (the prefix has a double space), and one from someone else's gives
        // "sr: Oth.Bookmark".
        if (mIsFromBookmark) {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.third.level.Source", "Editor.Pick", "sr: " + (mIsSelf ? " Self." : "Oth.") + "Bookmark");
        } else {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.third.level.Source", "Editor.Pick", "sr: Home");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registered for each created view and unregistered in onDestroyView, so the two calls
        // stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_editor_pick_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) this.getActivity().findViewById(R.id.toolbar);
        // The toolbar background starts transparent so the header shows through. On Lollipop and
        // later it is mutated first, so the alpha change stays on this drawable instead of its
        // shared state.
        mActionBarBackgroundDrawable = toolbar.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        } else {
            mActionBarBackgroundDrawable.setAlpha(0);
        }
        actionBarHeight = toolbar.getHeight();
        waterfullView = (WaterfullView) view.findViewById(R.id.editorPick_waterfalView);
        // Tablets use 4 columns in landscape and 3 in portrait; other devices keep the layout's
        // span count.
        if (DeviceIdProvider.isTablet(getActivity())) {
            if (DeviceIdProvider.isLandscape(getActivity())) {
                ((StaggeredGridLayoutManager) waterfullView.getLayoutManager()).setSpanCount(4);
            } else {
                ((StaggeredGridLayoutManager) waterfullView.getLayoutManager()).setSpanCount(3);
            }
        }
        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem object) {
                // The header holds adapter position 0, so subtracting 1 gives the photo's index in
                // photos.
                int position = object.currentViewHolder.getPosition() - 1;
                startEnlargeActivity(object.currentViewHolder.imageView, ImageUrlBuilder.getInstance(getActivity()).buildUrl(object.model.PhotoUrl).url, position, photos, "", "", "");
            }
        };
        waterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so the sum grows as the header moves off
                // screen.
                mCurrentHeaderHeight += dy;
                updateActionBar(mCurrentHeaderHeight);
            }
        });
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem openSnapLoadMoreListItem) {
                // Loads more only once a photo is the last item. The next page starts at the
                // current photo count, which excludes the header.
                if (adapter.getDataCount() > 0) {
                    ListItem item = adapter.get(adapter.getDataCount() - 1);
                    if (item instanceof SnapPhotoListItem) {
                        SnapPhotoListItem photoItem = (SnapPhotoListItem) item;
                        // E.g. the header plus 20 photos gives a data count of 21, so the next
                        // page starts at 20.
                        requestEditorTopicPhoto(adapter.getDataCount() - 1);
                    }
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem openSnapLoadMoreListItem) {
                // Retries from the current photo count, or from 0 if no photo has loaded.
                if (adapter.getDataCount() > 1) {
                    SnapPhotoListItem item = (SnapPhotoListItem) adapter.get(adapter.getDataCount() - 1);
                    requestEditorTopicPhoto(adapter.getDataCount() - 1);
                } else {
                    requestEditorTopicPhoto(0);
                }
            }
        };

        ListItemClickListener infoClickListener = new ListItemClickListener<EditorPickDetailHeaderListitem>() {
            @Override
            public void onClickListener(EditorPickDetailHeaderListitem object) {
                if (getActivity() instanceof EditorPickDetailActivity) {
                    // Whenever infoFragment is null, a new info fragment is committed into the
                    // activity's detailInfoContainer, and the panel is then made visible.
                    if (infoFragment == null) {
                        EditorPickInfoFragment fragment = EditorPickInfoFragment.newInstance(editorPick);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailInfoContainer, EditorPickInfoFragment.newInstance(editorPick)).commit();
                    }
                    ((EditorPickDetailActivity) getActivity()).infoFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        ListItemClickListener bookmarkClickListener = new ListItemClickListener<EditorPickDetailHeaderListitem>() {
            @Override
            public void onClickListener(EditorPickDetailHeaderListitem object) {
                // Guests only see the login dialog; the bookmark state is left alone.
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }
                if (object != null && object.model != null) {
                    // The flag is flipped in place and the header at position 0 is redrawn before
                    // the change is stored, so the UI updates without waiting on storage.
                    if (object.model.isBookmarked) {
                        object.model.isBookmarked = false;
                    } else {
                        object.model.isBookmarked = true;
                    }
                    adapter.notifyItemChanged(0);
                    bookmarkTopic(object.model, object.model.isBookmarked);
                }
            }
        };


        // The header is added first so it sits at position 0, and the footer is set before the
        // info and first photo requests run side by side.
        headerListitem = new EditorPickDetailHeaderListitem(getActivity(), editorPick, infoClickListener, bookmarkClickListener);
        waterfullView.setAdapter(adapter);
        adapter.add(headerListitem);
        adapter.setLoading(mLoadMoreItem);
        waterfullView.notifyDataSetChanged();
        requestEditorTopicInfo();
        requestEditorTopicPhoto(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editorPick != null) {
            String fromBookmarkString = mIsFromBookmark ? ".Bookmark" : "";
            // E.g. a bookmarked pick with id 7 is tracked as ".Bookmark.EditorPick.TopicLv3.7";
            // otherwise the name starts at ".EditorPick".
            Tracker.getInstance().trackScreen(getActivity(), fromBookmarkString + ".EditorPick.TopicLv3." + editorPick.id);
        }
    }

    private void invalidActionBar(boolean showShare) {
        this.showShare = showShare;
        // Invalidating the menu makes onCreateOptionsMenu run again and read the new showShare
        // value.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The share item stays hidden until the info request has succeeded.
        if (!showShare) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Editor.Topic.Page", "Share", "Share: Others");
            // The share intent is sent to the app's own share dialog, with the default transition
            // turned off.
            Intent intent = ShareIntentFactory.createShareIntent(editorPick, getActivity(), null);
            intent.setClass(getActivity(), OpenSnapShareDialog.class);
            intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through the activity's back handling, so an open info panel
            // closes first.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        // Pending requests tagged with this class are cancelled before the receivers are
        // unregistered; callbacks that still arrive return early once getActivity() is null.
        SnapApi.getInstance().cancelRequests(EditorPickDetailFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        super.onDestroyView();
    }

    private void requestEditorTopicPhoto(final int startAt) {
        ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
        // Paging parameters: an offset, a page size of pageSizeLarge and the user's living city.
        Pair pair1 = new Pair<>("startAt", "" + startAt);
        Pair pair2 = new Pair<>("rows", "" + StoragePaths.pageSizeLarge);
        Pair pair3 = new Pair<>("cityId", "" + CityManager.getInstance(getActivity()).getLivingCityId());
        arrayList.add(pair1);
        arrayList.add(pair2);
        arrayList.add(pair3);
        SnapApi.getInstance().getEditorPickPhotos(getActivity(), editorPick.id, arrayList, EditorPickDetailFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] rawData, SearchPhotoApiModel model) {
                // Returns early if the response arrives after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                if (model != null && model.photoModels != null && model.photoModels.size() > 0) {
                    ArrayList<PhotoModel> models = model.photoModels;
                    ArrayList<ListItem> items = new ArrayList<>();
                    for (PhotoModel item : models) {
                        // Each photo item is marked as part of a pick and given its topic id; its
                        // model is also added to photos for the enlarge viewer.
                        SnapPhotoListItem photoListItem = new SnapPhotoListItem(item, getActivity(), photoOnClickListener, EditorPickDetailFragment.this);
                        photoListItem.isEditPick = true;
                        photoListItem.topicID = editorPick.id;
                        items.add(photoListItem);
                        photos.add(item);
                    }
                    adapter.addAll(items);
                    if (models.size() >= StoragePaths.pageSizeLarge) {
                        adapter.setLoading(null);
                    } else {
                        adapter.setLoading(null);
                    }
                    mPhotos.addAll(models);

                    // A full page means more may follow, so the footer returns; a shorter page
                    // ends paging. Only this second check decides the footer, since the one above
                    // sets null in both branches.
                    if (models.size() >= StoragePaths.pageSizeLarge) {
                        adapter.setLoading(mLoadMoreItem);
                    } else {
                        adapter.setLoading(null);
                    }
                    // A data count below 2 means no photo sits below the header. The empty view is
                    // sized to the header's height, and the header is inserted again at 0.
                    if (adapter.getDataCount() < 2) {
                        waterfullView.setShowEmptyView(NoResultListitem.Type.DISH, headerListitem.currentViewHolder.itemView.getLayoutParams().height, false, -1, R.string.no_result_photo);
                        adapter.add(0, headerListitem);
                    }
                    waterfullView.notifyDataSetChanged();
                } else {
                    // An empty or missing page shows the empty view when nothing but the header is
                    // present, and always removes the footer.
                    if (adapter.getDataCount() < 2) {
                        waterfullView.setShowEmptyView(NoResultListitem.Type.DISH, headerListitem.currentViewHolder.itemView.getLayoutParams().height, false, -1, R.string.no_result_photo);
                        adapter.add(0, headerListitem);
                    }
                    adapter.setLoading(null);
                    waterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, SearchPhotoApiModel model) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the footer shows a retry button; onRetryPressed then chooses the
                // offset.
                mLoadMoreItem.showRetryButton(true);
                adapter.setLoading(mLoadMoreItem);
                waterfullView.notifyDataSetChanged();
            }
        });
    }

    private void requestEditorTopicInfo() {
        // No extra query parameters are sent for the info request.
        SnapApi.getInstance().getEditorPickInfo(getActivity(), editorPick.id, null, EditorPickDetailFragment.class, new ApiCallback<EditorPickInfoApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] rawData, EditorPickInfoApiModel model) {
                if (getActivity() == null) {
                    return;
                }
                if (model != null && model.model != null && headerListitem != null) {

                    // Keep the SEO URL of the current pick on the model that replaces it

                    String seoUrl = editorPick.seoUrl;
                    editorPick = model.model;
                    editorPick.seoUrl = seoUrl;

                    // The header shows the full pick, row 0 is redrawn, and the menu is rebuilt so
                    // the share item appears.
                    headerListitem.setModel(editorPick);
                    adapter.notifyItemChanged(0);
                    showShare = true;
                    invalidActionBar(showShare);
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, EditorPickInfoApiModel model) {
                // A failed info request keeps the initial header and leaves share hidden.
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    // request methods
    private void bookmarkTopic(TopicSummary summary, boolean bookmark) {
        // The event is tracked for both adding and removing; the flag then chooses between add and
        // remove.
        Tracker.getInstance().trackEventWithLabel(getActivity(), "Bookmark.source", "Topic", "sr: Editor");
        if (bookmark) {
            BookmarkManager.getInstance().addBookmark(getActivity(), summary);
        } else {
            BookmarkManager.getInstance().removeBookmark(getActivity(), summary);
        }

    }

    private void updateActionBar(int offset) {
        int headerHeight = (int) getResources().getDimensionPixelSize(R.dimen.editor_pick_header_height);
        // The offset is clamped to the range from 0 to the header height, then scaled to 0..1.
        // E.g. a header of 300px and an offset of 150 give a ratio of 0.5 and an alpha of 127.
        float ratio = (float) Math.min(Math.max(offset, 0), headerHeight) / headerHeight;
        int alpha = (int) (255 * ratio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(alpha);
        }
        // The title fades in with the same ratio as the background.
        if (getActivity() instanceof EditorPickDetailActivity) {
            if (((EditorPickDetailActivity) getActivity()).actionBarTitleLabel != null) {
                ((EditorPickDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(ratio);
            }
            if (((EditorPickDetailActivity) getActivity()).mMenu != null) {
                // Above 0.8, the share item (menu item 0) and the back arrow switch to their "off"
                // and "_bk" drawables; at or below it they switch back to the "wb" and default
                // drawables.
                if (ratio > 0.8) {
                    ((EditorPickDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.a_common_header_share_off);
                    ((EditorPickDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_bk);
                } else {
                    ((EditorPickDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.a_common_header_share_wb);
                    ((EditorPickDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
                }
            }
        }
    }
}
