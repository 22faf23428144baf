/*
 * Hosts the comment list for one photo, with a toolbar carrying an up arrow and the comment title.
 * On first creation it places an EnlargedCommentFragment, built from the "SnapPhotoId" extra, into
 * the container. It implements the fragment's comment-added callback with an empty body. The up
 * arrow closes the screen.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class EnlargedCommentActivity extends OpenSnapSuperActivity implements EnlargedCommentFragment.OnFragmentInteractionListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("EnlargedComment");
        setContentView(R.layout.activity_enlarged_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.comment);
        // The fragment is built on every create, even after a restore, but it is only committed
        // when there is no saved state; on recreation the restored fragment stays. The extra key
        // here is capitalised, unlike the one the liked screen reads.
        EnlargedCommentFragment enlargedCommentFragment = EnlargedCommentFragment.newInstance(getIntent().getExtras().getString("SnapPhotoId"));
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fm.beginTransaction().replace(R.id.container, enlargedCommentFragment, EnlargedCommentFragment.TAG).commit();
        }
    }

    @Override
    public void onFragmentCommentAddInteraction() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity directly rather than going through the back handling.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
