package com.norvitix.snap.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.finduser.FindUserFragment;
import com.norvitix.snap.activity.home.HomeFragment;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingFragment;
import com.norvitix.snap.activity.search.SearchFragment;
import com.norvitix.snap.activity.search.SearchKeywordFragment;
import com.norvitix.snap.activity.search.filter.CuisinessFragment;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.LandmarkFragament;
import com.norvitix.snap.activity.setting.SettingFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.login.SocialHelper;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.DeepLinkModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.DeepLinkParser;
import unnamed.DialogHelper;
import unnamed.PhotoSourceDialog;
import unnamed.SnapApi;
import unnamed.UserSession;

/**
 * The main screen: the navigation drawer and the screen chosen in it (Home, Explore, Find users,
 * Profile, Settings; Upload Photo starts the photo flow). A launch data URI is opened as a deep link.
 */
public class OpenSnapMainActivity extends OpenSnapSuperActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, UploadPhotoHost, SettingFragment.UpdateSettingListener,
        ProfileHomeCookingFragment.OnFragmentInteractionListener, ProfileFollowerFragment.OnFragmentInteractionListener,
        SearchKeywordFragment.onFragmentInteraction, DistrictsFragment.onFragmentInteraction,
        LandmarkFragament.onFragmentInteraction, CuisinessFragment.onFragmentInteraction {

    private static final int REQUEST_CODE_NEW_PHOTO_CAM = 63341;
    private static final int REQUEST_CODE_NEW_PHOTO_LIB = 63342;

    /**
     * True until a drawer item is picked; only the first Home shown honours "show_news_feed".
     */
    public boolean navigationDrawerFirstOpen = true;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private boolean mEnableSocialWeiboCallback = false;
    private File mTempPhotoFile;
    private PoiModel mPoiNewPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPoiNewPhoto = savedInstanceState.getParcelable("newPhotoPoi");
            mTempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        if (savedInstanceState == null) {
            openDeepLink(getIntent().getData());
            // A push's photo (PushActivity passes the push's extras on through the splash).
            String pushPhotoId = getIntent().getStringExtra("photo_id");
            if (pushPhotoId != null && !pushPhotoId.isEmpty()) {
                openPhoto(pushPhotoId);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("newPhotoPoi", mPoiNewPhoto);
        outState.putSerializable("tempPhotoFile", mTempPhotoFile);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        MainNavigationItem item = mNavigationDrawerFragment.getNavigationItemByIndex(position);
        Fragment fragment;
        String tag;
        switch (item.NavigationItemType) {
            case UploadPhoto:
                startUploadPhoto(null, getString(R.string.dialog_upload_photo_title));
                return;
            case Explore:
                fragment = SearchFragment.newInstance();
                tag = SearchFragment.TAG;
                break;
            case FindUsers:
                fragment = FindUserFragment.newInstance();
                tag = "FindUserFragment";
                break;
            case Profile:
                fragment = ProfileFragment.newInstance(UserSession.getSsoUserId(), UserSession.getUserId(), UserSession.getUsername());
                tag = ProfileFragment.TAG;
                break;
            case Settings:
                fragment = SettingFragment.newInstance();
                tag = "SettingFragment";
                break;
            default:
                fragment = HomeFragment.newInstance(navigationDrawerFirstOpen && getIntent().getBooleanExtra("show_news_feed", false));
                tag = HomeFragment.TAG;
                break;
        }
        // Sub-screens that Explore or Settings pushed go away with the screen they came from.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();

        // Profile makes the bar transparent with its own title view; the other screens show the plain title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(item.title);
        findViewById(R.id.my_awesome_toolbar).getBackground().setAlpha(255);
    }

    public void updateUnreadActivityCount(int count) {
        mNavigationDrawerFragment.updateUnreadActivityCount(count);
    }

    /**
     * While on, activity results also go to the Weibo sign-in (Find users and the linked-accounts screen).
     */
    public void setEnableSocialWeiboCallback(boolean enable) {
        mEnableSocialWeiboCallback = enable;
    }

    @Override
    public void startUploadPhoto(PoiModel poi, String title) {
        if (AuthSession.isGuest()) {
            DialogHelper.showLoginRequiredDialog(this);
        } else {
            mPoiNewPhoto = poi;
            PhotoSourceDialog.show(this, title, new PhotoSourceDialog.OnPhotoSourceListener() {
                @Override
                public void onCameraIntentCreated(Intent intent, File photoFile) {
                    mTempPhotoFile = photoFile;
                    startActivityForResult(intent, REQUEST_CODE_NEW_PHOTO_CAM);
                }

                @Override
                public void onAlbumIntentCreated(Intent intent) {
                    startActivityForResult(intent, REQUEST_CODE_NEW_PHOTO_LIB);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEnableSocialWeiboCallback) {
            SocialHelper.onActivityResultForWeiboSocial(this, requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_NEW_PHOTO_CAM || requestCode == REQUEST_CODE_NEW_PHOTO_LIB) {
            // The album gives the picked image's Uri, the camera wrote into the temp file.
            Intent intent = new Intent(this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_NEW_PHOTO_LIB) {
                intent.putExtra("file_path", data.getData().toString());
            } else if (mTempPhotoFile != null) {
                intent.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
            }
            intent.putExtra("poi", mPoiNewPhoto);
            startActivity(intent);
        } else if (requestCode == 1212) {
            // The living city changed from the drawer header: the current screen reloads for it.
            onSettingUpdated();
        }
    }

    /**
     * A new living city or language: the screen is rebuilt, and the drawer keeps its row.
     */
    @Override
    public void onSettingUpdated() {
        recreate();
    }

    @Override
    public void onHomeCookingCountUpdated() {
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
        if (profileFragment != null) {
            profileFragment.requestUpdatedCount();
        }
    }

    @Override
    public void onFollowButtonClicked(String ssoUserId, boolean followed) {
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
        if (profileFragment != null) {
            profileFragment.onFollowButtonClicked(ssoUserId, followed);
        }
    }

    @Override
    public void onPoiFollowButtonClicked(boolean followed) {
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
        if (profileFragment != null) {
            profileFragment.onPoiFollowButtonClicked(followed);
        }
    }

    /**
     * Opens what an app or web link names: a topic's restaurants or dishes and an editor's pick resolve
     * their link on their own screens; a photo or an offer is looked up here first.
     */
    private void openDeepLink(Uri data) {
        final DeepLinkParser.EntityType type = new DeepLinkParser(data).parse();
        if (type == null) {
            return;
        }
        if (type == DeepLinkParser.EntityType.EDITOR) {
            startActivity(new Intent(this, EditorPickDetailActivity.class).setData(data));
            return;
        }
        if (type == DeepLinkParser.EntityType.RESTAURANT || type == DeepLinkParser.EntityType.DISH) {
            Intent intent = new Intent(this, TopicDetailActivity.class).setData(data);
            intent.putExtra("isDish", type == DeepLinkParser.EntityType.DISH);
            startActivity(intent);
            return;
        }
        // Same path form as the topic screen sends: host and path for the app scheme, else the encoded path.
        String deepPath = data.getScheme().equals(DeepLinkParser.APP_SCHEME) ? "/" + data.getHost() + data.getPath() : Uri.encode(data.getPath());
        SnapApi.getInstance().getDeepLink(this, deepPath, OpenSnapMainActivity.class, new ApiCallback<DeepLinkModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] rawData, DeepLinkModel model) {
                if (type == DeepLinkParser.EntityType.PHOTO) {
                    openPhoto(String.valueOf(model.photoId));
                } else {
                    DealsCouponItemModel offer = new DealsCouponItemModel();
                    offer.couponId = String.valueOf(model.offerId);
                    offer.regionId = CityManager.getInstance(OpenSnapMainActivity.this).getRegionIdByCityId(model.cityId);
                    Intent intent = new Intent(OpenSnapMainActivity.this, OfferDetailActivity.class);
                    intent.putExtra("mDealsCouponItemModel", offer);
                    intent.putExtra("is_from_sr2", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, DeepLinkModel model) {
            }
        });
    }

    private void openPhoto(String photoId) {
        SnapApi.getInstance().getPhotoDetail(this, photoId, OpenSnapMainActivity.class, new ApiCallback<PhotoDetailApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] rawData, PhotoDetailApiModel model) {
                ArrayList<PhotoModel> photos = new ArrayList<>();
                photos.add(model.photoModel);
                Intent intent = new Intent(OpenSnapMainActivity.this, EnlargeActivity.class);
                intent.putParcelableArrayListExtra("photos", photos);
                intent.putExtra("position", 0);
                intent.putExtra("noAnimation", true);
                intent.putExtra("preload", model.photoModel.PhotoUrl);
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, PhotoDetailApiModel model) {
            }
        });
    }

    // Explore's keyword, district, landmark and cuisine pages report their choice to the search screen.
    private SearchFragment searchFragment() {
        return (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
    }

    public void onFragmentKeywordInteraction(SearchTipItemModel searchTipItemModel) {
        if (searchFragment() != null) searchFragment().setKeyword(searchTipItemModel);
    }

    public void onFragmentDistrictInteraction(DistrictsModel selectSubDistrictsModel) {
        if (searchFragment() != null) searchFragment().setDistrict(selectSubDistrictsModel);
    }

    public void onFragmentLandmarkInteraction(ArrayList<LandmarkModel> landmarks) {
        if (searchFragment() != null) searchFragment().setLandmark(landmarks);
    }

    public void onFragmentCuisinesInteraction(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        if (searchFragment() != null) searchFragment().setCuisines(selectedSubCuisines);
    }
}
