/*
 * Hosts the review detail screen. It sets up the toolbar with an up arrow and the reviews title,
 * and reads the POI id, region id, starting position and list size from the launching intent. On
 * first creation it adds a Sr2ReviewDetailFragment carrying these values. The up arrow is mapped
 * to the back action.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;

public class Sr2ReviewActivity extends OpenSnapSuperActivity {

  private ArrayList<ReviewApiModel> mData = new ArrayList<ReviewApiModel>();

  private int mPoiId;
  private int mRegionId;
  private int mPosition;
  private int mDataSize;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NewRelic.setInteractionName("Sr2.Review");
    setContentView(R.layout.activity_sr2_review);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle(R.string.sr2_reviews_tab);

    toolbar.setBackgroundColor(getResources().getColor(R.color.wt));


    // A missing extra reads as 0 through getInt, and with no extras at all the four fields keep
    // their default of 0.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      mPoiId = bundle.getInt("poi_id");
      mRegionId = bundle.getInt("mRegionId");
      mPosition = bundle.getInt("position");
      mDataSize = bundle.getInt("size");
    }

    // On recreation the fragment manager restores the existing detail fragment, so adding it again
    // would stack a second copy.
    if (savedInstanceState == null) {
      findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.wt));
      // The region id is passed as text, so 42 becomes "42"; the review list goes in as created
      // with the field, holding no elements.
      Sr2ReviewDetailFragment fragment = Sr2ReviewDetailFragment.newInstance(mPoiId, mRegionId + "", mData,
              mPosition, mDataSize);
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, Sr2ReviewDetailFragment.TAG).commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.onBackPressed();
        break;
      default:
        break;
    }
    // After home is handled, the superclass still receives the item and its result is returned.
    return super.onOptionsItemSelected(item);
  }
}
