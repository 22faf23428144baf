/*
 * Shows a ProfileFragment for the user named in the launching intent and runs a photo-upload flow
 * for a POI. startUploadPhoto sends guests to a login dialog. For other users it stores the POI
 * and lets PhotoSourceDialog start either the camera or the album for a result. The POI and the
 * camera's target file survive activity recreation through onSaveInstanceState. onActivityResult
 * then hands the picked image and the POI to PhotoFilterActivity. Callbacks from the child
 * fragments are passed on to the ProfileFragment.
 */
package com.norvitix.snap.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.File;

import unnamed.AuthSession;
import unnamed.DialogHelper;
import unnamed.PhotoSourceDialog;

public class ProfileActivity extends OpenSnapSuperActivity implements
		UploadPhotoHost, ProfileHomeCookingFragment.OnFragmentInteractionListener, ProfileFollowerFragment.OnFragmentInteractionListener {

    public static final String RELOAD_CONTENT = "com.norvitix.snap.profile.reload";
    public static final String RELOAD_PHOTO_ID_KEY = "snapphotoid";
    /**
     * These two request codes are the only ones onActivityResult acts on.
     */
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

	/**
	 * The file the camera writes into. The camera branch of onActivityResult reads the path from
	 * here, not from the returned Intent.
	 */
	private File mTempPhotoFile;
	/**
	 * Set in startUploadPhoto and passed to PhotoFilterActivity as the "poi" extra.
	 */
	private PoiModel mPoiNewPhoto;

    private ProfileFragment profileFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NewRelic.setInteractionName("Profile");
		
		setContentView(R.layout.activity_profile);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);

        Intent intent = getIntent();
        // Any of these extras may be null if the caller did not supply it; the values go unchecked
        // to the title and to ProfileFragment.newInstance.
        String ssoUserId = intent.getStringExtra("sso_user_id");
		String snapUserId = intent.getStringExtra("snap_user_id");
		String snapUserName = intent.getStringExtra("user_name");
		
		getSupportActionBar().setTitle(snapUserName);

		// The fragment is added only on first creation. After recreation the FragmentManager has
		// already restored it, so adding it again would create a second copy; it is found by tag
		// instead.
		if (savedInstanceState == null) {
            profileFragment = ProfileFragment.newInstance(ssoUserId, snapUserId, snapUserName);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, profileFragment, ProfileFragment.TAG).commit();
		} else {
			profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
			// Restores the values saved in onSaveInstanceState, so that a camera result arriving
			// after the activity was rebuilt can still find the file and the POI.
			mPoiNewPhoto = savedInstanceState.getParcelable("newPhotoPoi");
			mTempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putParcelable("newPhotoPoi", mPoiNewPhoto);
		outState.putSerializable("tempPhotoFile", mTempPhotoFile);
	}
 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this activity's own two codes are handled here (results for ProfileFragment's requests arrive
		// too, through super); any other code than the album one is the camera result.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM || requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB)) {
			Intent intent = new Intent(this, PhotoFilterActivity.class);
			// In the album branch, file_path holds the returned content URI as a string rather
			// than a filesystem path.
			if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
				String imageStr = data.getData().toString();
				intent.putExtra("file_path", imageStr);
			} else {
				// If no temp file was recorded, PhotoFilterActivity is started without a file_path
				// extra.
				if (mTempPhotoFile != null) {
					intent.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
				}
			}
			intent.putExtra("poi", mPoiNewPhoto);
			startActivity(intent);
		}
	}
	

	@Override
	public void startUploadPhoto(final PoiModel poi, String username) {

		// For guests nothing is launched, and mPoiNewPhoto keeps its previous value.
		if (AuthSession.isGuest()) {
			DialogHelper.showLoginRequiredDialog(this);
		} else {
			// Stored before any picker opens so that onActivityResult can attach it, whichever
			// source the user chooses.
			mPoiNewPhoto = poi;
			PhotoSourceDialog.show(this, username, new PhotoSourceDialog.OnPhotoSourceListener() {
				@Override
				public void onCameraIntentCreated(Intent intent, File photoFile) {
					// Recorded before the camera starts, because the camera result is matched to
					// this file only through this field.
					mTempPhotoFile = photoFile;
					ProfileActivity.this.startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM);
				}
				
				@Override
				public void onAlbumIntentCreated(Intent intent) {
					ProfileActivity.this.startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB);
				}
			});
		}
	}

    @Override
    public void onHomeCookingCountUpdated() {
        // Assigned in onCreate, either when the fragment is added or when it is found again
        // under ProfileFragment.TAG after recreation.
        if(profileFragment != null) {
            profileFragment.requestUpdatedCount();
        }
    }

    /**
     * Passes the follow state through unchanged; the call does nothing if the fragment has not
     * been assigned.
     */
    @Override
    public void onFollowButtonClicked(String ssoUserId, boolean is_follered) {
        if(profileFragment != null) {
            profileFragment.onFollowButtonClicked(ssoUserId, is_follered);
        }
    }

    @Override
    public void onPoiFollowButtonClicked(boolean is_follered) {
        if(profileFragment != null) {
            profileFragment.onPoiFollowButtonClicked(is_follered);
        }
    }


}
