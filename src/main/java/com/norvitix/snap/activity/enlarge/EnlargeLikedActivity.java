/*
 * Shows the users who liked one photo. The photo id and like count come from the launching
 * intent's extras. The count sets the toolbar title, and on first creation an
 * EnlargeLikedContentFragment for that photo is added to the container. The toolbar's up arrow is
 * routed through the normal back handling.
 */
package com.norvitix.snap.activity.enlarge;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class EnlargeLikedActivity extends OpenSnapSuperActivity {

    private String snapPhotoId = "";
    private String likeCount = "";
    private EnlargeLikedContentFragment mEnlargeLikedContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("EnlargeLiked");
        setContentView(R.layout.activity_enlarge_liked);


        Toolbar toolbar = (Toolbar) findViewById(R.id.enlarge_toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // Both keys are read from the extras; the empty-string field defaults only apply until
        // these assignments replace them.
        snapPhotoId = extras.getString("snapPhotoId");
        likeCount = extras.getString("likeCount");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!likeCount.isEmpty()) {
            getSupportActionBar().setTitle(likeCount + " users like this photo");
        }
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only when savedInstanceState is null keeps a second copy from stacking in the container.
        if (!snapPhotoId.isEmpty() && savedInstanceState == null) {
            mEnlargeLikedContentFragment = EnlargeLikedContentFragment.newInstance(snapPhotoId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mEnlargeLikedContentFragment, EnlargeLikedContentFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sending up through onBackPressed makes the arrow behave exactly like the system
                // back key.
                onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
