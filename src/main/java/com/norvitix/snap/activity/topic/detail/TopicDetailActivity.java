/*
 * Hosts a TopicDetailFragment in the container. The topic comes either directly from intent extras
 * or from a deep link URI. A deep link is first resolved to a topic ID and city, and the topic is
 * then fetched before the fragment is shown. The activity also runs the photo upload flow for the
 * fragment: startUploadPhoto stores the POI and opens a camera or album chooser, and
 * onActivityResult passes the picked image and POI to PhotoFilterActivity. The POI and camera file
 * are kept in the saved instance state so they survive recreation. setFilter sends dish and POI
 * filters to the fragment, which it finds by its tag.
 */
package com.norvitix.snap.activity.topic.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.DeepLinkModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import android.support.v4.app.FragmentManager;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.DeepLinkParser;
import unnamed.DialogHelper;
import unnamed.PhotoSourceDialog;
import unnamed.SnapApi;

public class TopicDetailActivity extends OpenSnapFilterActivty implements UploadPhotoHost {

    /**
     * These codes let onActivityResult tell an album pick, whose URI arrives in the result intent,
     * from a camera capture, which is written to mTempPhotoFile.
     */
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    public FrameLayout containerView;

    /**
     * Only the deep link path reads the isDish extra, so this stays false when the topic comes
     * from extras. prepareView passes it to the fragment.
     */
    private Boolean isDish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);

        // The custom action bar view replaces the default title and home display. Its title label
        // starts fully transparent and stays invisible until its alpha is raised.
        View abLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_basic, null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setCustomView(abLayout);

        actionBarTitleLabel = (TextView) abLayout.findViewById(R.id.actionbar_title_label);

        actionBarTitleLabel.setAlpha(0.0f);

        containerView = (FrameLayout) findViewById(R.id.container);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it. On recreation only the upload state is read back.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Uri data = intent.getData();

            if (data != null) {
                isDish = intent.getBooleanExtra("isDish", false);
                final String dataString;
                // For the app's own scheme the host is part of the route, so the path is rebuilt
                // as "/" + host + path. For example, host "topic" and path "/12" give "/topic/12".
                // For any other scheme only the path is sent, URI-encoded.
                if (data.getScheme().equals(DeepLinkParser.APP_SCHEME)) {
                    dataString = "/" + data.getHost() + data.getPath();
                } else {
                    dataString = Uri.encode(data.getPath());
                }
                SnapApi.getInstance().getDeepLink(this, dataString, TopicDetailActivity.class, new ApiCallback<DeepLinkModel>() {
                    @Override
                    public void onSuccess(int requestId, int statusCode, byte[] rawData, final DeepLinkModel model) {
                        doDownloadTopic(model.topicLv3Id, model.shortUrls, model.cityId);
                    }

                    @Override
                    public void onFailure(int requestId, int statusCode, Exception e, DeepLinkModel model) {
                        // If the deep link cannot be resolved there is no topic to show, so the
                        // activity closes.
                        finish();
                    }
                });
            } else {
                // selected_id defaults to 0, and cityId defaults to the living city from
                // CityManager.
                prepareView((TopicModel) intent.getSerializableExtra("topic_data"), intent.getLongExtra("selected_id", 0L),
                        intent.getBooleanExtra("bookmark_cat", false), intent.getBooleanExtra("isFromBookmark", false), intent.getIntExtra("cityId",
                                        CityManager.getInstance(this).getLivingCityId()));
            }
        } else {
            mPoiNewPhoto = savedInstanceState.getParcelable("newPhotoPoi");
            mTempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("newPhotoPoi", mPoiNewPhoto);
        outState.putSerializable("tempPhotoFile", mTempPhotoFile);
    }

    /**
     * Second step of the deep link path. It fetches the topic by ID, copies the restaurant and
     * dish share URLs onto it, and closes the activity if the fetch fails.
     */
    private void doDownloadTopic(final int topicId, final DeepLinkModel.SeoUrl shareUrl, final int cityId) {
        SnapApi.getInstance().getTopic(this, topicId, TopicModel.class, new ApiCallback<TopicModel>() {
            @Override
            public void onSuccess(int i, int i1, byte[] bytes, TopicModel topicModel) {
                topicModel.seoUrlRestaurant = shareUrl.restaurant;
                topicModel.seoUrlDish = shareUrl.dish;
                // The fetched topic is appended to its own sub topic list, and its own ID is
                // passed as the selected sub topic, so the topic itself shows as the selected
                // entry.
                topicModel.subTopicModel.add(topicModel);
                long subTopicId = topicModel.id;
                prepareView(topicModel, subTopicId, false, false, cityId);
            }

            @Override
            public void onFailure(int i, int i1, Exception e, TopicModel topicModel) {
                finish();
            }
        });
    }

    /**
     * Uses replace rather than add, so a later call swaps out the current fragment. The tag
     * "TopicDetailFragment" is how setFilter finds the fragment again. The "level" extra is read
     * from the launch intent. Each call also registers another back stack listener.
     */
    private void prepareView(TopicModel topicModel, long subTopicId, boolean isBookmarkCat, boolean isFromBookmark, int cityId) {
        Intent intent = getIntent();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, TopicDetailFragment.newInstance(topicModel, subTopicId, isBookmarkCat, isDish, isFromBookmark, cityId,
                                intent.getStringExtra("level")), "TopicDetailFragment")
                .commit();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = TopicDetailActivity.this.getSupportFragmentManager();
                if (manager != null) {
                    int backStackEntryCount = manager.getBackStackEntryCount();
                    // The index equals the number of back stack entries. With an empty back stack
                    // it reads the first fragment in the manager's list. If that fragment is the
                    // topic fragment, its onResume and restoreActionbarHeight are called again.
                    Fragment fragment = manager.getFragments().get(backStackEntryCount);
                    if (fragment instanceof TopicDetailFragment) {
                        fragment.onResume();
                        ((TopicDetailFragment) fragment).restoreActionbarHeight();
                    }
                }
            }
        });
    }

    private boolean isFromBookmark = false;

    public DistrictsModel selectedDistrict;
    public ArrayList<LandmarkModel> selectedLandmarks;
    public ArrayList<SearchTipItemModel> selectedSearchTips;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;

    public TextView actionBarTitleLabel;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic_detail, menu);
        // The inflated menu is kept in mMenu, so it can be reached after creation.
        mMenu = menu;
        return true;
    }

	@Override
	public void setFilter(Filter filter, int type) {
        // The fragment is missing until prepareView has run, for example while a deep link is
        // still loading. In that case the filter is dropped. Type 60002 goes to setDishFilter,
        // 60001 goes to setPoiFilter, and any other type is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if(fragment != null) {
            if(type == 60002) {
                if (fragment instanceof TopicDetailFragment) {
                    ((TopicDetailFragment) fragment).setDishFilter(filter);
                }
            } else if(type == 60001) {
                if (fragment instanceof TopicDetailFragment) {
                    ((TopicDetailFragment) fragment).setPoiFilter(filter);
                }
            }
        }
	}


    private PoiModel mPoiNewPhoto;

    private File mTempPhotoFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results start nothing. An album result passes the returned URI string. A
        // camera result passes the temp file's absolute path, and if no temp file is set the
        // filter activity starts without a file_path extra.
        if (resultCode == RESULT_OK) {
            final Intent startIntent = new Intent(TopicDetailActivity.this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                startIntent.putExtra("file_path", intent.getData().toString());
            } else if (mTempPhotoFile != null) {
                startIntent.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
            }
            startIntent.putExtra("poi", mPoiNewPhoto);
            startActivity(startIntent);
        }
    }

    @Override
    public void startUploadPhoto(PoiModel poi, String exclusions) {
        // Guests get a login dialog instead of the photo chooser, and no POI is stored.
        if (AuthSession.isGuest()) {
            DialogHelper.showLoginDialog(this);
            return;
        }

        // The POI is stored before the chooser opens, so onActivityResult can attach it even after
        // the activity is recreated.
        mPoiNewPhoto = poi;

        PhotoSourceDialog.show(this, exclusions, new PhotoSourceDialog.OnPhotoSourceListener() {
            @Override
            public void onCameraIntentCreated(Intent intent, File outputFile) {
                // The camera writes to outputFile, so the file is kept for onActivityResult, which
                // reads the path from it instead of from the result intent.
                mTempPhotoFile = outputFile;
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM);
            }

            @Override
            public void onAlbumIntentCreated(Intent intent) {
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB);
            }
        });
    }
}
