/*
 * Shows the detail screen for one point of interest. On a fresh create it builds an Sr2Fragment
 * from the intent extras and places it under a fixed tag. The fragments call back through listener
 * interfaces to open reviews, the notice board or the map, to report bookmark state, and to start
 * a photo upload. Bookmark state may arrive before or after the options menu exists, so it is
 * cached and applied again once the menu is made. A photo upload runs from startUploadPhoto
 * through a camera or album activity to onActivityResult, which hands the picture and a copy of
 * the POI to PhotoFilterActivity; the POI and the temp file are saved across recreation.
 */
package com.norvitix.snap.activity.sr2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.AuthSession;
import unnamed.DialogHelper;
import unnamed.PhotoSourceDialog;

public class Sr2Activity extends OpenSnapSuperActivity
		implements Sr2ReviewFragment.InteractionListener, Sr2InfoFragment.InteractionListener,
		Sr2PhotoFragment.OnFragmentInteractionListener, Sr2Fragment.InteractionListener, UploadPhotoHost {

	/* Variables */
	public TextView actionBarTitleLabel;
	/**
	 * Assigned on a fresh create, and looked up by tag after the activity is recreated.
	 * onPhotoListLayoutReady still checks it for null.
	 */
	private Sr2Fragment mFragmentSr2;

	/**
	 * Null until onCreateOptionsMenu runs; while it is null, updateBookmarkIcon only caches the
	 * state.
	 */
	private MenuItem mBookmarkMenuItem;

	/**
	 * Becomes true only once updateBookmarkIcon has run with the menu item present; before that,
	 * bookmark taps do nothing.
	 */
	private boolean isMenuEnabled = false;

	/** The last state given to updateBookmarkIcon, applied again when the menu is made after it. */
	private Boolean mIsBookmarked;
	/**
	 * Chooses between the dgy and wt icon sets, and is cached with mIsBookmarked so the icon can
	 * be applied again later.
	 */
	private boolean mIsDarkTheme;

	/**
	 * The camera's output file, handed over by the photo source dialog; the camera result is found
	 * through this path rather than through the returned intent.
	 */
	private File mTempPhotoFile;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 0xF763;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 0xF764;
	/**
	 * Set by startUploadPhoto; if it is null when a photo result arrives, an error toast is shown
	 * instead of opening the filter screen.
	 */
	private PoiModel mPoiNewPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Sr2");
		setContentView(R.layout.activity_sr2);

		setSupportActionBar((Toolbar) findViewById(R.id.sr2_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);

		// hide title label by hacking actionBar's customized layout
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_basic, null);
		// Uses the ActionBar flags: mask 26 covers SHOW_CUSTOM (16), SHOW_TITLE (8) and SHOW_HOME
		// (2), and value 16 turns on only the custom view, hiding the built-in title and home
		// logo.
		getSupportActionBar().setDisplayOptions(16, 26);
		getSupportActionBar().setCustomView(actionBarView);

		actionBarTitleLabel = (TextView) actionBarView.findViewById(R.id.actionbar_title_label);
		actionBarTitleLabel.setSingleLine(true);
		// The label holds the POI name but starts fully transparent.
		actionBarTitleLabel.setAlpha(0.0F);

		// The fragment is built only on a fresh create; after recreation the fragment manager
		// restores it, and it is found again by the same tag.
		if ( savedInstanceState == null ) {

			Bundle bundle = getIntent().getExtras();
			String name = bundle.getString("name");

			// gaLabel falls back to "Others" when the extra is absent.
			mFragmentSr2 = Sr2Fragment.newInstance(bundle.getInt("poiId"), bundle.getInt("page"),
					bundle.getString("regionId"), bundle.getString("gaLabel", "Others"));

			actionBarTitleLabel.setText(name);

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, mFragmentSr2, "Sr2Fragment")
					.commit();
		} else {
			mFragmentSr2 = (Sr2Fragment) getSupportFragmentManager().findFragmentByTag("Sr2Fragment");
			mPoiNewPhoto = savedInstanceState.getParcelable("newPhotoPoi");
			mTempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values must survive recreation while the camera or album app is in front, because
		// onActivityResult reads them.
		outState.putParcelable("newPhotoPoi", mPoiNewPhoto);
		outState.putSerializable("tempPhotoFile", mTempPhotoFile);
	}

	/* Actions */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sr2, menu);
		mMenu = menu;
		mBookmarkMenuItem = menu.findItem(R.id.action_bookmark);
		// If the fragment reported bookmark state before the menu existed, that cached state is
		// applied now.
		if (mIsBookmarked != null) {
			updateBookmarkIcon(mIsBookmarked, mIsDarkTheme);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The home arrow goes through onBackPressed, so an open notice board is popped before the
		// activity closes.
		if (id == android.R.id.home) {
			onBackPressed();
		}

		else if (id == R.id.action_bookmark) {
			// Guests get a login prompt and the method returns false without calling super.
			if (isMenuEnabled) {
				if (AuthSession.isGuest()) {
					DialogHelper.showLoginPrompt(this);
					return false;
				} else {
					mFragmentSr2.bookmarkPoi();
				}
			}
		}

		return ( super.onOptionsItemSelected(item) );
	}

	@Override
	public void onBackPressed() {

		// Notice board fragments are put on the back stack, so Back removes them first.
		if ( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
			getSupportFragmentManager().popBackStack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void openReviewDetailFragment(int poiId, String regionId, ArrayList<ReviewApiModel> reviewArray, int position, int shortReviewNum) {
		Bundle bundle = new Bundle();
		bundle.putInt("poi_id", poiId);

		// regionId must be a decimal integer string, for example "12" becomes 12; Integer.parseInt
		// throws otherwise.
		int regionIdTemp = Integer.parseInt(regionId);
		bundle.putInt("mRegionId", regionIdTemp);
		bundle.putInt("position", position);
		bundle.putInt("size", shortReviewNum);
		Intent intent = new Intent();
		intent.setClass(Sr2Activity.this, Sr2ReviewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void openNoticeBoardFragment(PoiModel.NoticeBoardModel noticeBoard) {
		// The fragment is added rather than replaced, so Sr2Fragment stays underneath and Back
		// uncovers it.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.container, Sr2NoticeBoardFragment.newInstance(noticeBoard))
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void openMapFragment(PoiModel poi) {
		// Only the display, contact and coordinate fields are copied into a fresh PoiModel, and
		// that copy is what goes to the map activity.
		PoiModel showPoi = new PoiModel();
		showPoi.Name = poi.Name;
		showPoi.Address = poi.Address;
		showPoi.nameLang1 = poi.nameLang1;
		showPoi.nameLang2 = poi.nameLang2;
		showPoi.addressLang1 = poi.addressLang1;
		showPoi.addressLang2 = poi.addressLang2;
		showPoi.MapLatitude = poi.MapLatitude;
		showPoi.MapLongitude = poi.MapLongitude;
		showPoi.regionId = poi.regionId;
		showPoi.phone = poi.phone;
		showPoi.poiUrl = poi.poiUrl;
		showPoi.poiShareUrl = poi.poiShareUrl;

        Bundle bundle = new Bundle();
        bundle.putParcelable("poi",showPoi);
		Intent intent = new Intent();
		intent.setClass(Sr2Activity.this, SR2MapActivty.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void updateBookmarkIcon(boolean isBookmarked, boolean isDarkTheme) {

		mIsBookmarked = isBookmarked;
		mIsDarkTheme = isDarkTheme;
		if (mBookmarkMenuItem != null) {
			if (isDarkTheme) {
				if(isBookmarked) {
					mBookmarkMenuItem.setIcon(R.drawable.a_common_header_bookmark_dgy_on);
				} else {
					mBookmarkMenuItem.setIcon(R.drawable.a_common_header_bookmark_dgy_off);
				}
			} else {
				if(isBookmarked) {
					mBookmarkMenuItem.setIcon(R.drawable.a_common_header_bookmark_wt_on);
				} else {
					mBookmarkMenuItem.setIcon(R.drawable.a_common_header_bookmark_wt_off);
				}
			}
			// The bookmark action is enabled only after an icon has really been set.
			isMenuEnabled = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, is ignored.
		switch (resultCode) {
		case RESULT_OK: {
			switch (requestCode) {
			case REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB: {
				Intent i = new Intent(this, PhotoFilterActivity.class);
				// An album result passes its content Uri as a string under file_path, while the
				// camera branch passes the temp file's absolute path.
				i.putExtra("file_path", data.getData().toString());
				if (mPoiNewPhoto != null) {
					// The filter screen receives a new PoiModel holding only the identifier,
					// region, address and name fields.
					PoiModel poi = new PoiModel();
					poi.OrPoiId = mPoiNewPhoto.OrPoiId;
					poi.SnapPoiId = mPoiNewPhoto.SnapPoiId;
					poi.SnapUnofficialPoiId = mPoiNewPhoto.SnapUnofficialPoiId;
					poi.Address = mPoiNewPhoto.Address;
					poi.CityId = mPoiNewPhoto.CityId;
					poi.OrRegionId = mPoiNewPhoto.OrRegionId;
					poi.OrSiteId = mPoiNewPhoto.OrSiteId;
					poi.id = mPoiNewPhoto.id;
					poi.regionId = mPoiNewPhoto.regionId;
					poi.tableMapPoiId = mPoiNewPhoto.tableMapPoiId;
					poi.Name = mPoiNewPhoto.Name;
					i.putExtra("poi", poi);
					startActivity(i);
				} else {
					Toast.makeText(this, getString(R.string.photo_picker_error), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM: {
				Intent i = new Intent(this, PhotoFilterActivity.class);
				// If the temp file was not kept, the filter activity starts without a file_path
				// extra.
				if (mTempPhotoFile != null) {
					i.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
				}
				if (mPoiNewPhoto != null) {

					PoiModel poi = new PoiModel();
					poi.OrPoiId = mPoiNewPhoto.OrPoiId;
					poi.SnapPoiId = mPoiNewPhoto.SnapPoiId;
					poi.SnapUnofficialPoiId = mPoiNewPhoto.SnapUnofficialPoiId;
					poi.Address = mPoiNewPhoto.Address;
					poi.CityId = mPoiNewPhoto.CityId;
					poi.OrRegionId = mPoiNewPhoto.OrRegionId;
					poi.OrSiteId = mPoiNewPhoto.OrSiteId;
					poi.id = mPoiNewPhoto.id;
					poi.regionId = mPoiNewPhoto.regionId;
					poi.tableMapPoiId = mPoiNewPhoto.tableMapPoiId;
					poi.Name = mPoiNewPhoto.Name;
					i.putExtra("poi", poi);
					startActivity(i);
				} else {
					Toast.makeText(this, getString(R.string.photo_picker_error), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void startUploadPhoto(PoiModel poi, String gaLabel) {
		// Guests are stopped here, and mPoiNewPhoto keeps its previous value.
		if (AuthSession.isGuest()) {
			DialogHelper.showLoginPrompt(this);
			return;
		} else {
			// The POI is stored before the dialog opens, because the result arrives later in
			// onActivityResult.
			mPoiNewPhoto = poi;
			PhotoSourceDialog.show(this, gaLabel,new PhotoSourceDialog.OnPhotoSourceListener() {
				@Override
				public void onCameraIntentCreated(
						Intent intent, File outputFile) {
					// The output file is remembered before the camera starts, because
					// onActivityResult reads the photo from this path.
					mTempPhotoFile = outputFile;
					startActivityForResult(intent, REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM);
				}

				@Override
				public void onAlbumIntentCreated(Intent intent) {
					startActivityForResult(intent,REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB);
				}
			});
		}
	}

	@Override
	public void onPhotoListLayoutReady() {
		// Forwards the call only when an Sr2Fragment is held.
		if (mFragmentSr2 != null)
			mFragmentSr2.onPhotoListLayoutReady();
	}
}
