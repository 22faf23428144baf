/*
 * Shows one offer's details: it reads the offer and two flags from the launching Intent, hands
 * them to ClickCouponItemDealSR2Fragment in the container, and sets up the toolbar with an up
 * arrow and a custom title view. The fragment reaches back through actionBarTitleLabel and
 * getToolBar() to drive the fade.
 */
package com.norvitix.snap.activity.offer.item;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;

/**
 * Offer detail screen: hosts ClickCouponItemDealSR2Fragment for the offer its caller put under
 * "mDealsCouponItemModel" (flags "is_from_sr2", "isFromBookmark"), under a toolbar whose
 * background and title the fragment fades in while scrolling.
 */
public class OfferDetailActivity extends OpenSnapSuperActivity {

    public TextView actionBarTitleLabel;
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);
        mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View titleView = LayoutInflater.from(this).inflate(R.layout.actionbar_basic, null);
        actionBarTitleLabel = (TextView) titleView.findViewById(R.id.actionbar_title_label);
        // Starts fully transparent, so no title shows over the offer until the fragment raises the
        // alpha.
        actionBarTitleLabel.setAlpha(0.0f);
        // The mask covers both flags but only DISPLAY_SHOW_CUSTOM is set, so the custom view shows
        // and the default title is hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setCustomView(titleView);

        // After recreation the fragment manager restores the fragment itself; adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            DealsCouponItemModel offer = (DealsCouponItemModel) getIntent().getSerializableExtra("mDealsCouponItemModel");
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    ClickCouponItemDealSR2Fragment.newInstance(offer, getIntent().getBooleanExtra("is_from_sr2", false),
                            getIntent().getBooleanExtra("isFromBookmark", false)), ClickCouponItemDealSR2Fragment.TAG).commit();
        }
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }
}
