/*
 * Hosts the search result screen. It reads the user's search selections from the launching intent,
 * moves district, landmark and cuisine tips out of the tip list into their own fields, and places
 * a SearchResultFragment in the container. Filter choices reach that fragment through setFilter
 * and showFilter. It also drives photo upload: startUploadPhoto stores the POI and opens a source
 * dialog, the camera or album result arrives in onActivityResult, and PhotoFilterActivity is
 * started with the file path and POI. The POI and camera file are kept in the saved instance state
 * so the flow survives recreation.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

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

import java.io.File;
import java.util.ArrayList;

import android.support.v4.app.FragmentManager;
import unnamed.AuthSession;
import unnamed.DialogHelper;
import unnamed.PhotoSourceDialog;

public class SearchResultActivity extends OpenSnapFilterActivty implements UploadPhotoHost {

    /**
     * Passed to startActivityForResult; onActivityResult checks only the library code explicitly,
     * so any other successful result takes the temp-file path.
     */
    public final static int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public final static int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;
    public ArrayList<SearchTipItemModel> selectedSearchTips;
    public DistrictsModel selectedDistrict;
    public ArrayList<LandmarkModel> selectedLandmarks;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    public ArrayList<String> selectedTag;
    /**
     * Copied from the intent's district only; districts built later from tips leave it unchanged.
     */
    public boolean fromNearby = false;
    /**
     * Both are set before the camera or album is launched and read back in onActivityResult.
     */
    private PoiModel mPoiNewPhoto;
    private File mTempPhotoFile;
    private SearchResultFragment searchResultFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedSearchTips = bundle.getParcelableArrayList("selectedSearchTips");
            selectedDistrict = bundle.getParcelable("selectedDistrict");
            if (selectedDistrict != null) {
                fromNearby = selectedDistrict.isNearBy;
            }
            selectedLandmarks = bundle.getParcelableArrayList("selectedLandmarks");
            selectedSubCuisines = bundle.getParcelableArrayList("selectedSubCuisines");
            selectedTag = bundle.getStringArrayList("selectedTag");
        }

        // Move district, landmark and cuisine tips out of the search tips into their own selections
        if (selectedSearchTips != null && selectedSearchTips.size() > 0) {
            // Removing the current element shifts later ones left, so --i revisits the same index.
            // For example, with tips [District, Keyword], removing index 0 sets i to -1, and the
            // loop's increment brings it back to 0, now Keyword.
            for (int i = 0; i < selectedSearchTips.size(); i++) {
                SearchTipItemModel model = selectedSearchTips.get(i);
                if (model.tipsType == SearchTipItemModel.SearchTipsType.District) {
                    if (selectedDistrict == null)
                        selectedDistrict = new DistrictsModel();
                    // Overwrites the district passed in the intent; if several District tips
                    // exist, the last one wins.
                    selectedDistrict.countryId = model.countryId;
                    selectedDistrict.name = model.name;
                    selectedDistrict.id = (int) model.itemId;

                    selectedSearchTips.remove(model);
                    --i;

                } else if (model.tipsType == SearchTipItemModel.SearchTipsType.Landmark) {
                    if (selectedLandmarks == null)
                        selectedLandmarks = new ArrayList<LandmarkModel>();
                    LandmarkModel landmark = new LandmarkModel();
                    landmark.countryId = model.countryId;
                    landmark.name = model.name;
                    landmark.id = (int) model.itemId;
                    selectedLandmarks.add(landmark);

                    selectedSearchTips.remove(model);
                    --i;

                } else if (model.tipsType == SearchTipItemModel.SearchTipsType.Cuisine) {
                    if (selectedSubCuisines == null)
                        selectedSubCuisines = new ArrayList<SubCuisinesModel>();

                    SubCuisinesModel subCuisine = new SubCuisinesModel();
                    subCuisine.countryId = model.countryId;
                    subCuisine.name = model.name;
                    subCuisine.cuisineId = (int) model.itemId;
                    selectedSubCuisines.add(subCuisine);

                    selectedSearchTips.remove(model);
                    --i;

                }
            }
        }
        // Whenever the back stack changes and the container holds a SearchResultFragment, that
        // fragment gets onFragmentResume.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    Fragment fragment = fm.findFragmentById(R.id.container);
                    if (fragment instanceof SearchResultFragment) {
                        ((SearchResultFragment) fragment).onFragmentResume();
                    }
                }
            }
        });
        // Receives the original intent bundle, not the fields rebuilt above, and may receive null
        // when there are no extras.
        searchResultFragment = SearchResultFragment.newInstance(bundle);

        // On recreation the FragmentManager already holds the restored fragment, so the new
        // instance is dropped and the restored one is looked up by tag instead of adding a second
        // copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchResultFragment, "SearchResultFragment").commit();
        } else {
            searchResultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
            mPoiNewPhoto = savedInstanceState.getParcelable("newPhotoPoi");
            mTempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onActivityResult still find the POI and camera file if the activity is recreated
        // while the camera or album is open.
        outState.putParcelable("newPhotoPoi", mPoiNewPhoto);
        outState.putSerializable("tempPhotoFile", mTempPhotoFile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like back; super is still called and its result returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void showFilter(boolean isShowFilter) {
        if (null != searchResultFragment) {
            searchResultFragment.showFilter(isShowFilter);
        }
    }


    @Override
    public void setFilter(Filter inputFilter, int type) {
        // Looked up by tag rather than through the field so the restored instance is used. Type
        // 60002 goes to the dish filter and 60001 to the POI filter; any other type is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
        if (fragment != null) {
            if (type == 60002) {
                if (fragment instanceof SearchResultFragment)
                    ((SearchResultFragment) fragment).setDishFilter(inputFilter);
            } else if (type == 60001) {
                if (fragment instanceof SearchResultFragment)
                    ((SearchResultFragment) fragment).setPoiFilter(inputFilter);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results do nothing. A library result passes its content URI as a string, while
        // a camera result passes the temp file's absolute path; if no temp file is held, no path
        // extra is set.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(SearchResultActivity.this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                Uri uri = data.getData();
                intent.putExtra("file_path", uri.toString());
            } else {
                if (mTempPhotoFile != null) {
                    intent.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
                }
            }
            intent.putExtra("poi", mPoiNewPhoto);
            startActivity(intent);
        }
    }

    @Override
    public void startUploadPhoto(PoiModel poi, String path) {
        // Guests see the login dialog, and the flow stops before the POI is stored.
        if (AuthSession.isGuest()) {
            DialogHelper.showLoginDialog(this);
            return;
        }
        this.mPoiNewPhoto = poi;
        PhotoSourceDialog.show(this, path, new PhotoSourceDialog.OnPhotoSourceListener() {
            @Override
            public void onCameraIntentCreated(Intent intent, File photordFile) {
                // Kept so that onActivityResult can pass the camera's output file to
                // PhotoFilterActivity.
                mTempPhotoFile = photordFile;
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM);
            }

            @Override
            public void onAlbumIntentCreated(Intent intent) {
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB);
            }
        });
    }
}
