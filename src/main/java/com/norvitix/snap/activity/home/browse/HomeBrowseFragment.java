/*
 * Builds the home browse screen as one staggered grid that mixes three kinds of rows: an optional
 * banner at the top, menu tiles after it, and topic tiles at the end. onViewCreated creates the
 * click listeners, loads cached topics on a background task, then calls requestBrowse, which sends
 * three independent server requests. Each callback removes its own kind of row from the shared
 * adapter and inserts fresh ones. Because the callbacks and the cache task can finish in any
 * order, each insertion checks what is already there: menus go after a banner at index 0, and
 * cached topics are dropped if server topics already arrived. Dismissed banner ids are stored in
 * the "banner_prefs" preferences so that banner is not added again.
 */
package com.norvitix.snap.activity.home.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.bookmarks.BookmarksActivity;
import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.nearby.NearbyActivity;
import com.norvitix.snap.activity.newPoi.NewPoiActivity;
import com.norvitix.snap.activity.offer.OfferActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.topic.TopicActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.HomeMenuModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.BannerApiModel;
import com.norvitix.snap.lib.network.models.api.HomeMenuApiModel;
import com.norvitix.snap.lib.network.models.api.TopicApiModel;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ApiCallback;
import unnamed.DeviceIdProvider;
import unnamed.DialogHelper;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import unnamed.OfflineSchema;
import unnamed.SnapApi;
import unnamed.Tracker;

public class HomeBrowseFragment extends OpenSnapSuperFragment {
    private OnFragmentInteractionListener mListener;
    /**
     * One list shared by banner, menu and topic rows. It is created in onCreate, so it exists
     * before any view, and every network callback and the cache task edit it by row type.
     */
    private ItemListAdapter adapter;
    private WaterfullView mWaterfullView;
    private boolean hasPendingData = false;

    /**
     * Banner row inserted by the most recent banner response that carried an unseen banner; it is
     * replaced on each such response.
     */
    HomeBrowseBannerListitem bannerItems;
    /**
     * These three banner listeners are handed to every HomeBrowseBannerListitem; they are assigned
     * in onViewCreated, so they are null before it runs.
     */
    ListItemClickListener<HomeBrowseBannerListitem> bannerOnClickListener;
    ListItemClickListener<HomeBrowseBannerListitem> bannerShowOnListner;
    ListItemClickListener<HomeBrowseBannerListitem> dismissOnClikcListner;
    ListItemClickListener<HomeBrowseMenuListitem> photoOnClickListener;
    ListItemClickListener<HomeBrowseTopicListitem> topicOnClickListener;
    /**
     * Cleared and refilled on each successful menu response before being inserted into the
     * adapter.
     */
    ArrayList<HomeBrowseMenuListitem> homeItems = new ArrayList<HomeBrowseMenuListitem>();
    ArrayList<HomeBrowseTopicListitem> topicItems = new ArrayList<HomeBrowseTopicListitem>();
    /**
     * Offline topic store, read by the startup task in onViewCreated and cleared then rewritten
     * whenever server topics arrive.
     */
    private OfflineSchema mTopicManager;

    /**
     * Only takes effect if called before onViewCreated, because that method copies the flag into a
     * local at its start.
     */
    public void setHasPendingData(boolean hasPendingData) {
        this.hasPendingData = hasPendingData;
    }

    /**
     * Attaches an empty argument bundle so that getArguments() in onCreate returns a bundle rather
     * than null.
     */
    public static HomeBrowseFragment newInstance() {
        HomeBrowseFragment fragment = new HomeBrowseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        adapter = new ItemListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guests skip the unread-count request; signed-in users refresh the count every time the
        // fragment resumes.
        if (!unnamed.AuthSession.isGuest()) {
            getUnreadActivityCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_browse, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be assigned before the cache task and the topic callback run, since both of them
        // use it.
        mTopicManager = OfflineSchema.getInstance(getActivity());

        mWaterfullView = (WaterfullView) view.findViewById(R.id.home_browse_waterfulllist);
        mWaterfullView.setAdapter(adapter);
        // Phones keep the layout manager's own span count. Tablets get 3 columns, and large
        // tablets 4; isLargeTablet is only consulted when isTablet is true.
        if (DeviceIdProvider.isTablet(getActivity())) {
            if(DeviceIdProvider.isLargeTablet(getActivity())){
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(4);
            }else{
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(3);
            }
        }
        final boolean hasPendingData = this.hasPendingData;
        // Maps each menu type to its screen, logs an analytics event and passes the tile's name
        // under "name". Bookmarks require a signed-in user and show a login dialog instead. A menu
        // type not listed here does nothing on click.
        photoOnClickListener = new ListItemClickListener<HomeBrowseMenuListitem>() {
            @Override
            public void onClickListener(HomeBrowseMenuListitem listitem) {

                if(listitem.model.menuType == HomeMenuModel.MenuType.Nearby){
                    Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Nearby");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NearbyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", listitem.model.name);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }else if(listitem.model.menuType == HomeMenuModel.MenuType.NewRestaurant){
                    Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "New.POI");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewPoiActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", listitem.model.name);
                    intent.putExtras(bundle);
                    
                    startActivity(intent);
                }else if(listitem.model.menuType == HomeMenuModel.MenuType.Offers){
                    Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Offer");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OfferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", listitem.model.name);
                    intent.putExtras(bundle);
                    
                    startActivity(intent);
                }else if(listitem.model.menuType == HomeMenuModel.MenuType.MyBookmarks){
                	if(unnamed.AuthSession.isGuest()){
                		DialogHelper.showLoginDialog(getActivity());
                	}else{
                		Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "My.Bookmark");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BookmarksActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", listitem.model.name);
                        intent.putExtras(bundle);
                        
                        startActivity(intent);
                	}
                }else if(listitem.model.menuType == HomeMenuModel.MenuType.EditorPick){
                    Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Editor.Pick");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditorPickActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", listitem.model.name);
                    intent.putExtras(bundle);
                    // Only the editor pick screen gets fromBookmark, set to false for starts from
                    // the home menu.
                    intent.putExtra("fromBookmark",false);

                    startActivity(intent);
                }
            }
        };

        // A topic with exactly one subtopic opens its detail screen with that subtopic
        // preselected. More than one opens the topic list and logs a first- or second-level event
        // by subtype. With zero subtopics, only the first analytics event is sent.
        topicOnClickListener = new ListItemClickListener<HomeBrowseTopicListitem>() {
            @Override
            public void onClickListener(HomeBrowseTopicListitem listitem) {

                Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Lv1_2_Topic");
                if (listitem.model.subTopicModel.size() == 1) {
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("topic_data",listitem.model);
                    intent.putExtra("selected_id",listitem.model.subTopicModel.get(0).id);

                    startActivity(intent);
                }else if (listitem.model.subTopicModel.size() > 1) {

                    if(listitem.model.subtype.name().equals("level1")) {
                        Tracker.getInstance().trackEvent(getActivity(), "Topic.1st.Level", "Topic.first." + listitem.model.id);
                    }else {
                        Tracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level", "Topic.second." + listitem.model.id);
                    }
                    Bundle bundle = new Bundle();
                    // The (int) cast keeps only the low 32 bits of the id, so a value beyond int
                    // range wraps.
                    bundle.putInt("topic_id", (int)listitem.model.id);
                    bundle.putString("topic_name", listitem.model.name);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    intent.putExtras(bundle);
                    
                    startActivity(intent);
                } 
            }
        };

        // Does nothing for a banner without a link; otherwise it hands the URL to whatever app
        // handles ACTION_VIEW.
        bannerOnClickListener = new ListItemClickListener<HomeBrowseBannerListitem>() {
            @Override
            public void onClickListener(HomeBrowseBannerListitem listitem) {
                if (listitem != null && listitem.model != null && !unnamed.StringUtils.isEmpty(listitem.model.bannerLinkUrl)) {
                    String url = listitem.model.bannerLinkUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        };

        // Removes the banner row and then records its id as true in banner_prefs, so the banner
        // callback skips it on later loads; commit writes synchronously before returning.
        dismissOnClikcListner = new ListItemClickListener<HomeBrowseBannerListitem>() {
            @Override
            public void onClickListener(HomeBrowseBannerListitem listitem) {
                adapter.remove(listitem);
                adapter.notifyItemRemoved(listitem.currentViewHolder.getPosition());
                SharedPreferences prefs = getActivity().getSharedPreferences("banner_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(listitem.model.id, true);
                prefsEditor.commit();
            }
        };

        bannerShowOnListner = new ListItemClickListener<HomeBrowseBannerListitem>() {
            @Override
            public void onClickListener(HomeBrowseBannerListitem listitem) {
                boolean isBanner = (adapter.get(0) instanceof HomeBrowseBannerListitem);
            }
        };
        // Reads the cached topics off the main thread and wraps them as rows; the adapter is
        // touched only in onPostExecute, on the main thread.
        new AsyncTask<Void, Void, Void>() {
            ArrayList<HomeBrowseTopicListitem> items;
            @Override
            protected Void doInBackground(Void... params) {
                // Load the locally saved topics
                ArrayList<TopicModel> topics = mTopicManager.getTopics(0L);
                items = new ArrayList<HomeBrowseTopicListitem>();

                for (TopicModel topic : topics) {
                    items.add(new HomeBrowseTopicListitem(topic, topicOnClickListener));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter.setLoading(null);
                // The cache only stands in until the server's topics come; if they came first, they stay alone.
                boolean hasTopics = false;
                // For example, if the server topic response finished first and added ten topic
                // rows, hasTopics becomes true and the cached list is discarded.
                for (Iterator<ListItem> iter = adapter.getIterator(); iter.hasNext(); ) {
                    hasTopics |= iter.next() instanceof HomeBrowseTopicListitem;
                }
                if (!hasTopics) {
                    adapter.addAll(items);
                }
                mWaterfullView.notifyDataSetChanged();
            }
        }.execute();

        // Sent after the cache task is queued. The server callbacks and the cache task may finish
        // in either order, and the checks in each handler allow for that.
        requestBrowse();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // Cancels the SnapApi requests started with this fragment passed in, as in requestBrowse,
        // before the grid goes away.
        SnapApi.getInstance().cancelRequests(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends the three home requests for the user's living city and display language. Each callback
     * edits the shared adapter on its own, and the resulting order is the same whatever the
     * arrival order: banner first, menus next, topics last.
     */
    private void requestBrowse() {

        SnapApi.getInstance().getHomeMenu(getActivity(), unnamed.CityManager.getInstance(getActivity()).getLivingCityId(), unnamed.LanguageManager.getInstance(getActivity()).getCurrentLanguage().getDisplayName(), this, new ApiCallback<HomeMenuApiModel>() {

            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] swiftHeader, HomeMenuApiModel model) {
                // A response arriving after the fragment has left its activity is ignored, since
                // saving the editor cover needs a context.
                if(getActivity() == null){
                    return;
                }

                if (model != null) {
                    // Old menu rows are removed in place through the iterator, leaving banner and
                    // topic rows where they are.
                    Iterator<ListItem> iter = adapter.getIterator();
                    while (iter.hasNext()) {
                        ListItem listItem = iter.next();
                        if (listItem instanceof HomeBrowseMenuListitem) {
                            iter.remove();
                        }
                    }

                    homeItems.clear();
                    for (HomeMenuModel menu : model.items) {
                        homeItems.add(new HomeBrowseMenuListitem(menu, photoOnClickListener));
                        // The editor pick tile's cover URL and name are also stored in the
                        // editor_cover preferences.
                        if (menu.menuType == HomeMenuModel.MenuType.EditorPick) {
                            saveEditorTopicCover(menu.coverUrl,menu.name);
                        }
                    }
                    // Example: with a banner at index 0 and five menus, the menus fill indexes 1
                    // to 5; without a banner they take 0 to 4. The count check keeps get(0) from
                    // being called on an empty adapter.
                    if(adapter.getDataCount() > 0 && adapter.get(0) instanceof HomeBrowseBannerListitem){
                        adapter.addAll(1, homeItems);
                    } else{
                        adapter.addAll(0, homeItems);
                    }

                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, HomeMenuApiModel model) {
                if(getActivity() == null){
                    return;
                }
                
            }
        });
        

        SnapApi.getInstance().getBanners(getActivity(), unnamed.CityManager.getInstance(getActivity()).getLivingCityId(), unnamed.LanguageManager.getInstance(getActivity()).getCurrentLanguage().getDisplayName(), this, new ApiCallback<BannerApiModel>() {

            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] swiftHeader, BannerApiModel model) {
                if(getActivity() == null){
                    return;
                }

                // A banner is only considered when it has an image URL, and it is only shown if
                // its id was not stored as dismissed.
                if (model != null && model.bannerModel != null && !unnamed.StringUtils.isEmpty(model.bannerModel.bannerImageUrl)) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("banner_prefs", Context.MODE_PRIVATE);
                    boolean hasSeenBanner = prefs.getBoolean(model.bannerModel.id, false);
                    if(!hasSeenBanner) {
                        // Any earlier banner row is removed first, so this path leaves a single
                        // banner at index 0.
                        Iterator<ListItem> iter = adapter.getIterator();
                        while (iter.hasNext()) {
                            if (iter.next() instanceof HomeBrowseBannerListitem) {
                                iter.remove();
                            }
                        }
                        bannerItems = new HomeBrowseBannerListitem(getActivity(), model.bannerModel, bannerOnClickListener, dismissOnClikcListner, bannerShowOnListner);
                        adapter.add(0, bannerItems);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, BannerApiModel model) {

            }
        });

        
        SnapApi.getInstance().getAllTopics(getActivity(), unnamed.CityManager.getInstance(getActivity()).getLivingCityId(), unnamed.LanguageManager.getInstance(getActivity()).getCurrentLanguage().getDisplayName(), this, new ApiCallback<TopicApiModel>() {

            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] swiftHeader, final TopicApiModel apiModel) {
                if(!isFragmentAvailable()){
                    return;
                }
                
                if (apiModel != null) {
                    Iterator<ListItem> iter = adapter.getIterator();
                    while (iter.hasNext()) {
                        ListItem listItem = iter.next();
                        if (listItem instanceof HomeBrowseTopicListitem) {
                            iter.remove();
                        }
                    }

                    topicItems.clear();
                    // The cache is cleared and rewritten on a background thread while rows are
                    // built from the same apiModel.items on the main thread; the next startup
                    // reads this cache in onViewCreated.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            mTopicManager.clearTopics();
                            mTopicManager.saveTopics(apiModel.items);
                            return null;
                        }
                        
                    }.execute();
                    for (TopicModel topic : apiModel.items) {
                        topicItems.add(new HomeBrowseTopicListitem(topic, topicOnClickListener));
                    }
                    // Topics are appended, so they land after the banner and the menus.
                    adapter.addAll(topicItems);

                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, TopicApiModel model) {

            }
        });
        
    }
    /**
     * apply writes asynchronously, and each call overwrites the previous url and title.
     */
    private void saveEditorTopicCover(String url, String title) {
        SharedPreferences.Editor prefs = getActivity().getSharedPreferences("editor_cover", Context.MODE_PRIVATE).edit();
        prefs.putString("url", url);
        prefs.putString("title", title);
        prefs.apply();
    }
    
    private void getUnreadActivityCount(){
        // Registered with HomeBrowseFragment.class rather than with this instance, unlike the
        // requests in requestBrowse.
        SnapApi.getInstance().getUnreadActivityCount(getActivity(), HomeBrowseFragment.class, new ApiCallback<Integer>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] rawHeader, Integer model) {
                Log.d("OS", "Unread Activity count = " + model);
                if(getActivity() == null){
                    return;
                }
                
                // Only the main activity is given the count; any other host ignores it.
                if (getActivity() instanceof OpenSnapMainActivity) {
                    ((OpenSnapMainActivity) getActivity()).updateUnreadActivityCount(model);
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, Integer model) {
                if(getActivity() == null){
                    return;
                }

            }
        });
    }

    /**
     * Lets the host receive the URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
