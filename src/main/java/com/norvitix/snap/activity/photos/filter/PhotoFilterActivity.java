/*
 * First step of posting a photo: the activity shows PhotoFilterFragment on the given picture. Next
 * bakes the fragment's edits into a file on a background thread, then forwards that path to
 * UploadPhotoActivity with the restaurant and the chosen filter, stickers and brightness.
 * mFragment must point at the live fragment for Next to work.
 */
package com.norvitix.snap.activity.photos.filter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norvitix.snap.activity.photos.upload.UploadPhotoActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

/**
 * Edits a picked or taken photo (extra "file_path": a file path or content Uri; "poi": the
 * restaurant it is for, may be absent) with PhotoFilterFragment; Next saves the edited picture and
 * goes on to the upload screen.
 */
public class PhotoFilterActivity extends OpenSnapSuperActivity {
    private PhotoFilterFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filter);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.upload_photo);
        // The fragment is created only on first start; after recreation the fragment manager has
        // restored it, so it is looked up instead, otherwise mFragment would stay null and Next
        // would fail.
        if (savedInstanceState == null) {
            mFragment = PhotoFilterFragment.newInstance(getIntent().getStringExtra("file_path"), null);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();
        } else {
            mFragment = (PhotoFilterFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            bakeAndContinue();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * bakeImage does the slow work in doInBackground, off the main thread, and the result is
     * handled in onPostExecute on the main thread. A null path means the picture could not be
     * made, so the user gets a toast and stays on this screen.
     */
    private void bakeAndContinue() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mFragment.bakeImage();
            }

            @Override
            protected void onPostExecute(String path) {
                if (path == null) {
                    Toast.makeText(PhotoFilterActivity.this, R.string.upload_photo_failed_load, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(PhotoFilterActivity.this, UploadPhotoActivity.class);
                intent.putExtra("file_path", path);
                // Passed through unchanged, so it is null when this screen was opened without a
                // restaurant.
                intent.putExtra("poi", (PoiModel) getIntent().getParcelableExtra("poi"));
                intent.putExtra("filterName", mFragment.getCurrentFilterName());
                intent.putStringArrayListExtra("stickerList", mFragment.getCurrentStickerNames());
                intent.putExtra("brightness", mFragment.getCurrentBrightness());
                startActivity(intent);
                // Finishing means Back from the upload screen does not return to the editor.
                finish();
            }
        }.execute();
    }
}
