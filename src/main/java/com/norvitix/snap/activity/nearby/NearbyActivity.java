/*
 * Hosts a NearbyRestaurantFragment in the container and gives the toolbar a two-entry spinner: the
 * name passed in the launch intent and a bookmarked entry. Spinner choices and back-stack changes
 * are sent to whichever restaurant fragment is in the container at that moment. The fragment calls
 * back through setShowSpinner, setFilter and startUploadPhoto. For an upload, startUploadPhoto
 * records the POI and opens a camera or album picker. onActivityResult then opens
 * PhotoFilterActivity with the picked file and that POI. The POI and the camera temp file are kept
 * in the saved state, so they survive the activity being recreated while the picker is open.
 */
package com.norvitix.snap.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.support.v4.app.FragmentManager;
import unnamed.AuthSession;
import unnamed.DialogHelper;
import unnamed.PhotoSourceDialog;

public class NearbyActivity extends OpenSnapFilterActivty implements NearbyRestaurantFragment.InteractionListener, UploadPhotoHost {
    /**
     * Hidden at creation and shown only through setShowSpinner.
     */
    private View mSpinnerContainer;
    private Spinner spinnerNav;
    /**
     * Set when the camera intent is built and read back in onActivityResult to find the captured
     * image.
     */
    private File mTempPhotoFile;
    private PoiModel mPoiNewPhoto;

    /**
     * onActivityResult checks only for the library code; any other successful result is handled as
     * a camera capture.
     */
    public final static int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public final static int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSpinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, toolbar, false);
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(mSpinnerContainer, p);
        mSpinnerContainer.setVisibility(View.GONE);
        spinnerNav = (Spinner) mSpinnerContainer.findViewById(R.id.actionbar_spinner);

        // The launching intent must carry extras with "name"; without extras getExtras() returns
        // null and this line throws.
        String name = getIntent().getExtras().getString("name");
        // The spinner index follows this array, so position 0 is the passed name and 1 is the
        // bookmarked entry when onSpinnerChanged receives it.
        String spinnerItems [] = {name, NearbyActivity.this.getString(R.string.nearby_bookmarked)};

        ArrayAdapter <String> adapter = new ArrayAdapter<>(NearbyActivity.this, android.R.layout.simple_dropdown_item_1line, spinnerItems);
        ToolbarSpinnerAdapter adapterSpinner = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(spinnerItems)), this);

        spinnerNav.setAdapter(adapterSpinner);
        // The title is set but hidden here; setShowSpinner shows it again whenever the spinner is
        // hidden.
        getSupportActionBar().setTitle(name);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        spinnerNav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    // The fragment is looked up on every event instead of being held, so the call
                    // reaches the current instance even after recreation.
                    Fragment fragment = manager.findFragmentById(R.id.container);
                    if (fragment instanceof NearbyRestaurantFragment) {
                        NearbyRestaurantFragment restaurantFragment = (NearbyRestaurantFragment) fragment;
                        restaurantFragment.onSpinnerChanged(spinnerNav, position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // When the back stack changes and the restaurant fragment is again in the container, it is
        // told to refresh through onFragmentResume.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    Fragment fragment = manager.findFragmentById(R.id.container);
                    if (fragment instanceof NearbyRestaurantFragment) {
                        NearbyRestaurantFragment restaurantFragment = (NearbyRestaurantFragment) fragment;
                        restaurantFragment.onFragmentResume();
                    }
                }
            }
        });

        NearbyRestaurantFragment fragment = NearbyRestaurantFragment.newInstance();
        // After recreation the FragmentManager restores the earlier fragment, so the new instance
        // is added only on a fresh start. The tag is what setFilter searches for.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "NearbyRestaurantFragment").commit();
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

    @Override
    public void setFilter(Filter filter, int requestCode) {
        // Only a filter arriving with request code 60001 is passed on; any other code, or a
        // missing fragment, is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NearbyRestaurantFragment");
        if (fragment != null && requestCode == 60001 && fragment instanceof NearbyRestaurantFragment) {
            NearbyRestaurantFragment restaurantFragment = (NearbyRestaurantFragment) fragment;
            restaurantFragment.setPoiFilter(filter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as Back, and the superclass still handles the item afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results start nothing. An album pick sends the returned URI as a
        // string. A camera capture sends the temp file's path, and if that file is null the extra
        // is left out entirely.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(NearbyActivity.this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                intent.putExtra("file_path", data.getData().toString());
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
    public void startUploadPhoto(PoiModel poi, String currentVenueSearchKeyword) {

        // A guest only sees the login prompt; no POI is stored and no picker opens.
        if (AuthSession.isGuest()) {
            DialogHelper.showLoginRequired(NearbyActivity.this);
            return;
        }

        // Stored before the dialog opens, so the result handler can attach the POI to the filter
        // screen.
        mPoiNewPhoto = poi;
        PhotoSourceDialog.show(NearbyActivity.this, currentVenueSearchKeyword, new PhotoSourceDialog.OnPhotoSourceListener() {
            @Override
            public void onCameraIntentCreated(Intent intent, File tmpFile) {
                mTempPhotoFile = tmpFile;
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM);
            }

            @Override
            public void onAlbumIntentCreated(Intent intent) {
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB);
            }
        });
    }

    @Override
    public void setShowSpinner(boolean showSpinner) {
        // The title and the spinner are shown alternately, never together.
        getSupportActionBar().setDisplayShowTitleEnabled(!showSpinner);
        if (showSpinner) {
            mSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            mSpinnerContainer.setVisibility(View.GONE);
        }
    }
}
