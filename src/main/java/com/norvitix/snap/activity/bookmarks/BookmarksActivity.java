/*
 * Hosts the bookmarks screen: a BookmarksFragment in the container, an optional country spinner in
 * the toolbar, and a shared edit mode for deleting bookmarks. Child fragments report count changes
 * through the listener callbacks, and the activity forwards them to the held BookmarksFragment.
 * Photo upload runs in two steps: startUploadPhoto stores the POI (and, for the camera, the target
 * file), then onActivityResult passes both to PhotoFilterActivity. Those two fields go into saved
 * state so the flow still works if the activity is recreated while the camera or gallery is open.
 */
package com.norvitix.snap.activity.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.editorPick.EditorPickListFragment;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.CountryRepository;
import unnamed.DialogHelper;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.PhotoSourceDialog;
import unnamed.Tracker;

public class BookmarksActivity extends OpenSnapSuperActivity implements EditorPickListFragment.InteractionListener,
        BookmarksOfferFragment.OnFragmentInteractionListener,
        BookmarksTopicFragment.OnFragmentInteractionListener,
        BookmarksRestaurantFragment.OnFragmentInteractionListener,
        BookmarksPhotoFragment.OnFragmentInteractionListener,
        UploadPhotoHost {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against the
     * library code to decide whether the photo comes from the returned URI or from mTempPhotoFile.
     */
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    /**
     * Edit-mode flag read by onOptionsItemSelected and onBackPressed; it is changed before the
     * fragment's updateToEditMode is called in both directions.
     */
    public boolean isEditModeEnabled = false;
    /**
     * Captured in onCreateOptionsMenu, so it is null until the menu exists; onBackPressed checks
     * for that before resetting the icon.
     */
    private MenuItem mEditMenuItem;
    private BookmarksFragment mFragmentBookmark;
    /**
     * POI chosen for a new photo, kept between startUploadPhoto and onActivityResult and carried
     * through saved state.
     */
    private PoiModel mPoiNewPhoto;

    /**
     * Starts true; updateToolBar flips it and shows the spinner exactly when the title is hidden.
     */
    private boolean isShowTitle = true;
    private View mSpinnerContainer;

    private Spinner mSpinnerOfferTitle;

    /**
     * Camera output file from PhotoSourceDialog; used only for non-library results.
     */
    private File mTempPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Bookmarks");
        setContentView(R.layout.activity_bookmarks);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSpinnerContainer = LayoutInflater.from(this)
                .inflate(R.layout.toolbar_spinner, toolbar, false);
        mSpinnerContainer.setVisibility(View.GONE);
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(mSpinnerContainer, lp);

        mSpinnerOfferTitle = (Spinner) mSpinnerContainer.findViewById(R.id.actionbar_spinner);
        initSpinner();

        // A fresh instance is created every time, but on recreation it is replaced by the fragment
        // the manager restored under the same tag, so mFragmentBookmark always points at the
        // attached one.
        mFragmentBookmark = new BookmarksFragment();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragmentBookmark, "BookmarksFragment").commit();
        } else {
            mFragmentBookmark = (BookmarksFragment) getSupportFragmentManager().findFragmentByTag("BookmarksFragment");
            // Restores the upload state written in onSaveInstanceState, using the same keys.
            mPoiNewPhoto = savedInstanceState.getParcelable("newPhotoPoi");
            mTempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    int stackSize = fragmentManager.getBackStackEntryCount();
                    // With an empty back stack the first managed fragment is treated as the
                    // bookmarks list and asked to report its own screen; one entry means the
                    // editor pick list is on top.
                    if (stackSize == 0) {
                        List<Fragment> fragments = fragmentManager.getFragments();
                        Fragment currentFragment = fragments.get(stackSize);
                        if (currentFragment instanceof BookmarksFragment) {
                            ((BookmarksFragment) currentFragment).checkGA();
                        }
                    } else if (stackSize == 1) {
                        Tracker.getInstance().trackScreen(BookmarksActivity.this, ".Bookmark.Topic.EditorPick.List");
                    }
                }

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("newPhotoPoi", mPoiNewPhoto);
        outState.putSerializable("tempPhotoFile", mTempPhotoFile);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // The screen name tracked on resume depends on which fragment is present: the editor
            // pick list tag wins over the bookmarks tag.
            Fragment detailFrag = fragmentManager.findFragmentByTag("EditorPickListFragment");
            if(detailFrag != null){
                Tracker.getInstance().trackScreen(this, ".Bookmark.Topic.EditorPick.List");
            }else{
                Fragment currentFrag = fragmentManager.findFragmentByTag("BookmarksFragment");
                if(currentFrag != null && currentFrag instanceof BookmarksFragment){
                    ((BookmarksFragment) currentFrag).checkGA();
                }
            }
        }
    }

    /**
     * Fills the toolbar spinner with country names in the current language and preselects the
     * current country. List order matches getCountries(), so a spinner position maps straight back
     * to a Country.
     */
    private void initSpinner() {

        final List<String> list = new ArrayList<String>();
        final LanguageCode currentLanguage = LanguageManager.getInstance(BookmarksActivity.this.getApplicationContext()).getLanguageCode();
        CountryRepository cityRepository = CountryRepository.getInstance(this.getApplicationContext());
        final LivingCitiesApiModel cityList = cityRepository.getCityList(this.getApplicationContext(), null);
        int countryIndex = 0;
        int index = 0;
        Country currentCountry = CityManager.getInstance(BookmarksActivity.this.getApplicationContext()).getCurrentCountry();
        // Example: countries [A, B, C] and a current country whose id matches B give list [A, B,
        // C] and countryIndex 1.
        for (Country country : cityList.getCountries()) {
            list.add(country.getCountryName(currentLanguage));
            if (currentCountry.getCountryId() == country.getCountryId())
                countryIndex = index;
            index++;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        ToolbarSpinnerAdapter adapter = new ToolbarSpinnerAdapter((ArrayList<String>) list, this);
        mSpinnerOfferTitle.setAdapter(adapter);

        // The listener is registered before setSelection, so the initial selection can reach it;
        // it passes the Country at the same position to the bookmarks fragment.
        mSpinnerOfferTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mFragmentBookmark != null) {
                    mFragmentBookmark.setOffersCountry(cityList.getCountries().get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinnerOfferTitle.setSelection(countryIndex);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
        // Kept so onBackPressed can reset the icon when it leaves edit mode without a menu click.
        mEditMenuItem = menu.findItem(R.id.action_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager currentFragManager = getSupportFragmentManager();
        Fragment currentFrag = currentFragManager.findFragmentById(R.id.container);
        // The edit item toggles edit mode. First press: enter, set title to "selected 0", switch
        // the icon to delete. Second press: delete the selected items, then leave edit mode and
        // restore the title and edit icon. Whichever of the two fragment types sits in the
        // container gets the call.
        if (id == R.id.action_edit) {
            if (!isEditModeEnabled) {
                isEditModeEnabled = true;
                getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " 0");
                if (currentFrag != null && currentFrag instanceof BookmarksFragment) {
                    ((BookmarksFragment) currentFrag).updateToEditMode();
                } else if (currentFrag != null && currentFrag instanceof EditorPickListFragment) {
                    ((EditorPickListFragment) currentFrag).updateToEditMode();
                }
                item.setIcon(R.drawable.a_enlargedphoto_btn_delete_off);
            } else {
                // Removal runs before the flag is cleared, while the fragment is still in edit
                // mode.
                if (currentFrag != null && currentFrag instanceof BookmarksFragment) {
                    ((BookmarksFragment) currentFrag).removeSelectedItem();
                } else if (currentFrag != null && currentFrag instanceof EditorPickListFragment) {
                    ((EditorPickListFragment) currentFrag).removeSelectedItem();
                }
                isEditModeEnabled = false;
                getSupportActionBar().setTitle(getString(R.string.title_activity_bookmarks));
                if (currentFrag != null && currentFrag instanceof BookmarksFragment) {
                    ((BookmarksFragment) currentFrag).updateToEditMode();
                } else if (currentFrag != null && currentFrag instanceof EditorPickListFragment) {
                    ((EditorPickListFragment) currentFrag).updateToEditMode();
                }
                item.setIcon(R.drawable.a_common_header_edit_off);
            }
        } else if (id == android.R.id.home) {
            // Routing Up through onBackPressed means that in edit mode Up only leaves edit mode
            // instead of closing the screen.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager currentFragManager = getSupportFragmentManager();
        Fragment currentFrag = currentFragManager.findFragmentById(R.id.container);
        // Back leaves edit mode if it is on; otherwise it does normal back handling. This mirrors
        // the exit half of the edit toggle but deletes nothing.
        if (!isEditModeEnabled) {
            super.onBackPressed();
        } else {
            isEditModeEnabled = false;
            getSupportActionBar().setTitle(getString(R.string.title_activity_bookmarks));
            if (currentFrag != null && currentFrag instanceof BookmarksFragment) {
                ((BookmarksFragment) currentFrag).updateToEditMode();
            } else if (currentFrag != null && currentFrag instanceof EditorPickListFragment) {
                ((EditorPickListFragment) currentFrag).updateToEditMode();
            }

            if (mEditMenuItem != null)
                mEditMenuItem.setIcon(R.drawable.a_common_header_edit_off);
        }

    }


    @Override
    public void onEditorPicksUpdated(TopicListApiModel apiModel, int count, boolean needRefreshData) {
        // Looks the fragment up by the tag used in onCreate and passes on the new editor pick list
        // and the topic count.
        BookmarksFragment mBookmarksFragment = (BookmarksFragment) getSupportFragmentManager().findFragmentByTag("BookmarksFragment");
        mBookmarksFragment.updateEditorPickList(apiModel);
        mBookmarksFragment.updateTopicCount(count, needRefreshData);
    }

    @Override
    public void setShowSpinner(boolean isShow) {
    }

    /**
     * Each call swaps title and spinner. Starting from isShowTitle true, the first call shows the
     * spinner and hides the title, and the second call undoes it.
     */
    public void updateToolBar() {
        isShowTitle = !isShowTitle;
        if (!isShowTitle) {
            mSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            mSpinnerContainer.setVisibility(View.GONE);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(isShowTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result opens the filter screen. Library results pass the returned URI as
        // a string; otherwise the temp camera file path is used if one is set. If neither applies,
        // no file_path extra is added.
        if (resultCode == RESULT_OK) {
            Intent i = new Intent(this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                i.putExtra("file_path", data.getData().toString());
            } else if (mTempPhotoFile != null) {
                i.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
            }

            // mPoiNewPhoto comes from startUploadPhoto, or from saved state if the activity was
            // recreated meanwhile.
            i.putExtra("poi", mPoiNewPhoto);
            startActivity(i);
        }
    }

    @Override
    public void startUploadPhoto(PoiModel poiModel, String ga) {
        // Guests get the login dialog and no upload state is stored.
        if (AuthSession.isGuest()) {
            DialogHelper.showLoginDialog(this);
            return;
        }

        mPoiNewPhoto = poiModel;

        PhotoSourceDialog.show(this, ga, new PhotoSourceDialog.OnPhotoSourceListener() {
            @Override
            public void onCameraIntentCreated(Intent intent, File targetFile) {
                // The target file is stored before launching the camera, because the result intent
                // is not used for camera photos.
                mTempPhotoFile = targetFile;
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM);
            }

            @Override
            public void onAlbumIntentCreated(Intent intent) {
                startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB);
            }
        });
    }

    @Override
    public void onOfferItemUpdated(int count, boolean needRefreshData) {
        // The count callbacks below all forward to the held BookmarksFragment, skipping the call
        // when it is not set.
        if (mFragmentBookmark != null)
            mFragmentBookmark.updateOfferCount(count, needRefreshData);
    }

    @Override
    public void onRestaurantItemUpdated(int count, boolean needRefreshData) {
        if (mFragmentBookmark != null)
            mFragmentBookmark.updateRestaurantCount(count, needRefreshData);
    }

    @Override
    public void onDishItemUpdated(int count, boolean needRefreshData) {
        if (mFragmentBookmark != null)
            mFragmentBookmark.updateDishCount(count, needRefreshData);
    }

    @Override
    public void onTopicItemUpdated(int count, boolean needRefreshData) {
        if (mFragmentBookmark != null)
            mFragmentBookmark.updateTopicCount(count, needRefreshData);
    }
}
