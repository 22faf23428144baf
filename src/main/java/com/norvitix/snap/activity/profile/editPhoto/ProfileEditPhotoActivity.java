/*
 * Hosts one of two crop fragments, chosen by the "photo_type" extra, and sends the saved file path
 * back to the caller. The toolbar's done action is forwarded to that fragment's finishPhotoEdit.
 * The fragment answers through onAvatarFinished or onCoverFinished, and both build a RESULT_OK
 * intent with the path and type and finish the activity. A type that matches neither constant
 * finishes the activity at once.
 */
package com.norvitix.snap.activity.profile.editPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class ProfileEditPhotoActivity extends OpenSnapSuperActivity implements ProfileEditCoverFragment.OnCoverFragmentInteractionListener, ProfileEditAvatarFragment.OnAvatarFragmentInteractionListener {

    /**
     * Values of the "photo_type" extra, used both on input and in the result intent.
     */
    public static final int AVATAR = 1;
    public static final int COVER = 2;

    private Toolbar mToolBar;

    private ProfileEditCoverFragment mProfileCoverFragment;
    private ProfileEditAvatarFragment mProfileAvatarFragment;

    private int mPhotoType;
    private String mPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("ProfileEditPhoto");
        setContentView(R.layout.activity_profile_edit_photo);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // A missing extra gives 0, which matches neither AVATAR nor COVER and so reaches finish()
        // in the switch below.
        mPhotoType = intent.getIntExtra("photo_type", 0);
        mPhotoPath = intent.getStringExtra("file_path");
        // A fragment is added only on first creation. After recreation the fragment manager has
        // already restored it, so only the reference is looked up; adding another would stack a
        // second fragment in R.id.container.
        if (savedInstanceState == null) {
            String photoSource = intent.getStringExtra("photo_source");
            switch (mPhotoType) {
                case AVATAR:
                    getSupportActionBar().setTitle("Edit Avatar Image");
                    mProfileAvatarFragment = ProfileEditAvatarFragment.newInstance(mPhotoPath, photoSource);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mProfileAvatarFragment).commit();
                    break;
                case COVER:
                    getSupportActionBar().setTitle("Edit Cover Image");
                    mProfileCoverFragment = ProfileEditCoverFragment.newInstance(mPhotoPath, photoSource);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mProfileCoverFragment).commit();
                    break;
                default:
                    finish();
            }
        } else if (mPhotoType == AVATAR) {
            // The cast depends on the restored fragment in R.id.container matching the photo_type
            // extra, which is unchanged across recreation.
            mProfileAvatarFragment = (ProfileEditAvatarFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else if (mPhotoType == COVER) {
            mProfileCoverFragment = (ProfileEditCoverFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_edit_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Done hands the save to the active fragment. The null checks cover a missing reference.
        // An unknown type just finishes the activity.
        if (id == R.id.action_done) {
            switch (mPhotoType){
                case AVATAR:
                    if(mProfileAvatarFragment != null){
                        mProfileAvatarFragment.finishPhotoEdit();
                    }
                    break;
                case COVER:
                    if(mProfileCoverFragment != null){
                        mProfileCoverFragment.finishPhotoEdit();
                    }
                    break;
                default:
                    finish();
            }
        } else if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAvatarFinished(String path) {
        sentBackIntent(path, AVATAR);
    }

    @Override
    public void onCoverFinished(String path) {
        sentBackIntent(path, COVER);
    }

    /**
     * Uses the same "file_path" and "photo_type" keys as the incoming intent, so the caller reads
     * the result the way it wrote the request.
     */
    private void sentBackIntent(String path, int photoType) {
        Intent intent = new Intent();
        intent.putExtra("file_path", path);
        intent.putExtra("photo_type", photoType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
