/*
 * Sets up the compose step after editing. On first creation it decides whether the place is
 * official, registers the picture as an upload task with PhotoUploadManager and starts the upload
 * service, then hands everything to UploadPhotoFragment under the tag "upload". It also refreshes
 * the stored free-text tags and friends from the server for the suggestions. The Publish action
 * and restaurant changes from ChooseRestaurantFragment are passed on to the fragment.
 */
package com.norvitix.snap.activity.photos.upload;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import com.norvitix.snap.lib.network.models.api.FollowingApiModel;
import com.norvitix.snap.lib.network.models.api.FreeTextTagApiModel;

import org.json.JSONException;

import java.io.File;

import unnamed.ApiCallback;
import unnamed.AppLogger;
import unnamed.CacheInitializer;
import unnamed.CityManager;
import unnamed.CommentSchema;
import unnamed.FreeTextTagDao;
import unnamed.LanguageManager;
import unnamed.LocalDataManager;
import unnamed.PhotoUploadManager;
import unnamed.SnapLegacyApiManager;
import unnamed.StringUtils;
import unnamed.UserSession;

/**
 * Composes and publishes an edited photo (extras from PhotoFilterActivity: "file_path", "poi",
 * "filterName", "stickerList", "brightness"). The photo's upload task is made and started at
 * once, so the picture uploads while the details are filled in; Publish saves the details. The
 * city's free-text tags are fetched for the tag suggestions, the user's followings for the
 * tag-a-friend suggestions.
 */
public class UploadPhotoActivity extends OpenSnapSuperActivity implements ChooseRestaurantFragment.ChooseRestaurantFragmentListener {

    /**
     * The kind of place a photo is published for; this screen picks UNOFFICIAL or OFFICIAL at
     * start, and the restaurant chooser hands back its own choice in onRestaurantSelected.
     */
    public enum PUBLISH_TYPE_ENUM {
        HOME_COOKING, UNOFFICIAL, OFFICIAL
    }

    private UploadPhotoFragment mUploadPhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.upload_photo);
        // On recreation the fragment already exists and the task was made earlier, so the lookup
        // by tag is all that's needed; going on would insert a second upload task and fetch the
        // tags and friends again.
        if (savedInstanceState != null) {
            mUploadPhotoFragment = (UploadPhotoFragment) getSupportFragmentManager().findFragmentByTag("upload");
            return;
        }
        String filePath = getIntent().getStringExtra("file_path");
        // May be null; with no restaurant the photo counts as OFFICIAL under the rule below.
        PoiModel poi = getIntent().getParcelableExtra("poi");
        // Same rule as the restaurant chooser: a place without any id is unofficial.
        PUBLISH_TYPE_ENUM type = poi != null && poi.SnapPoiId == 0 && poi.OrPoiId == 0 && StringUtils.isEmpty(poi.OrRegionId)
                ? PUBLISH_TYPE_ENUM.UNOFFICIAL : PUBLISH_TYPE_ENUM.OFFICIAL;

        PhotoUploadManager manager = PhotoUploadManager.create(this, LocalDataManager.getInstance(this).getOpenHelper(), CacheInitializer.buildProxy());
        // The task is recorded under the file's name only; the returned id is what the fragment is
        // given to refer to this task.
        String taskId = manager.getDatabase().insertTask(new File(filePath).getName());
        PhotoUploadManager.startUploadService(getApplicationContext());

        mUploadPhotoFragment = UploadPhotoFragment.newInstance(poi, filePath, taskId, 0, type, false,
                getIntent().getStringExtra("filterName"), getIntent().getStringArrayListExtra("stickerList"),
                getIntent().getIntExtra("brightness", 0));
        getSupportFragmentManager().beginTransaction().add(R.id.container, mUploadPhotoFragment, "upload").commit();
        loadFreeTextTags();
        loadFriends();
    }

    private void loadFriends() {
        SnapLegacyApiManager.getInstance().getFollowings(this, UserSession.getSsoUserId(), 500, 1, CityManager.getInstance(this).getLivingCityId(),
                LanguageManager.getInstance(this).getLanguageCode().getLangCode(), UploadPhotoActivity.class, new ApiCallback<FollowingApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int apiStatus, byte[] response, FollowingApiModel model) {
                        try {
                            // The raw response bytes are stored, not the parsed model; a JSON
                            // error is only logged.
                            CommentSchema.getInstance(getApplicationContext()).saveFriends(response);
                        } catch (JSONException e) {
                            AppLogger.logException("UploadPhotoActivity", e);
                        }
                    }

                    // Failures are ignored and nothing is shown to the user.
                    @Override
                    public void onFailure(int statusCode, int apiStatus, Exception e, FollowingApiModel model) {
                    }
                });
    }

    private void loadFreeTextTags() {
        final FreeTextTagDao dao = FreeTextTagDao.getInstance(getApplicationContext());
        SnapLegacyApiManager.getInstance().getFreeTextTags(this, CityManager.getInstance(this).getLivingCityId(), 1, 500,
                UploadPhotoActivity.class, new ApiCallback<FreeTextTagApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int apiStatus, byte[] response, FreeTextTagApiModel model) {
                        // Clearing before saving makes the stored tags exactly the city's list
                        // from this response; on failure nothing is cleared.
                        dao.clearTags();
                        dao.saveTags(model.tags);
                    }

                    @Override
                    public void onFailure(int statusCode, int apiStatus, Exception e, FreeTextTagApiModel model) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish) {
            // Publishing is left to the fragment, which holds the details the user entered.
            mUploadPhotoFragment.publishPhoto();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestaurantSelected(PoiModel poi, City currentCity, PUBLISH_TYPE_ENUM poiType) {
        // Pops the newest back-stack entry before passing the place, its city and its type on to
        // the compose fragment.
        getSupportFragmentManager().popBackStack();
        mUploadPhotoFragment.updatePoiInfo(poi, currentCity, poiType);
    }
}
