/*
 * Shows the detail screen for one pick. It sets up a toolbar whose custom title view starts fully
 * transparent, then finds the pick to show in one of two ways: by resolving a deep-link URI
 * through the API, or by reading a serialized pick from the intent extras. It then places a detail
 * fragment in the container. The info panel frame is shared with that fragment: the fragment shows
 * it, while a back press or the info fragment's callback hides it again.
 */
package com.norvitix.snap.activity.editorPick;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.DeepLinkModel;

import unnamed.ApiCallback;
import unnamed.DeepLinkParser;
import unnamed.SnapApi;
import unnamed.TopicSummary;

public class EditorPickDetailActivity extends OpenSnapSuperActivity implements EditorPickInfoFragment.onFragmentInteraction {

    public TextView actionBarTitleLabel;
    public FrameLayout infoFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //New Relic begins
        NewRelic.setInteractionName("EditorPickDetail");
        //New Relic ends
        setContentView(R.layout.activity_editor_pick_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
        // The title view is inflated without a parent and made fully transparent, so the
        // fragment's scroll handler can fade it in by setting its alpha to the scroll ratio.
        View mCustomView = LayoutInflater.from(EditorPickDetailActivity.this).inflate(R.layout.actionbar_basic, null);
        actionBarTitleLabel = (TextView) mCustomView.findViewById(R.id.actionbar_title_label);
        // The mask covers custom view, title and home, but only the custom view flag is set, so
        // the default title and home are hidden.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        ab.setCustomView(mCustomView);
        actionBarTitleLabel.setAlpha(0);

        infoFrameLayout = (FrameLayout) findViewById(R.id.detailInfoContainer);

        // Runs only on a fresh start, so a recreated activity does not repeat the deep-link
        // request or the fragment transaction.
        if (savedInstanceState == null) {
            Uri data = getIntent().getData();
            // open snap deeplink case handling
            if (data != null) {

                String url;
                // For the app scheme, host and path are joined, e.g. host "pick" and path "/42"
                // give "/pick/42".
                if (data.getScheme().equals(DeepLinkParser.APP_SCHEME)) {
                    url = "/" + data.getHost() + data.getPath();
                    // app scheme case, host and path are used as they are
                } else {
                    // Uri.encode also escapes slashes, so a path "/a/b" is sent as "%2Fa%2Fb".
                    url = Uri.encode(data.getPath());
                    // app links case, the path gets encoded here
                }

                // The request is tagged with this activity class.
                SnapApi.getInstance().getDeepLink(this, url, EditorPickDetailActivity.class, new ApiCallback<DeepLinkModel>() {
                    @Override
                    public void onSuccess(int requestId, int statusCode, byte[] rawData, DeepLinkModel model) {
                        // Only id and seoUrl are filled, so the title label gets whatever name the
                        // bare TopicSummary holds; the fragment later swaps in the full pick but
                        // keeps this seoUrl.
                        TopicSummary fakeEditorialPick = new TopicSummary();
                        fakeEditorialPick.id=model.topicId;
                        fakeEditorialPick.seoUrl = model.shortUrl;
                        perpareView(fakeEditorialPick);
                    }

                    @Override
                    public void onFailure(int requestId, int statusCode, Exception e, DeepLinkModel model) {
                        // If the link can't be resolved, the screen closes instead of showing an
                        // empty pick.
                        finish();
                    }
                });
            } else {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Without a deep link, the pick is read from the "editorPick" extra; if there
                    // are no extras, nothing is shown.
                    TopicSummary selectedPick = (TopicSummary) bundle.getSerializable("editorPick");
                    perpareView(selectedPick);
                }
            }
        }

    }

    private void perpareView(TopicSummary selectedPick) {
        actionBarTitleLabel.setText(selectedPick.name);
        // If extras are missing, fromBookmark defaults to true and isSelf to false; they are
        // passed on as fragment arguments.
        Bundle bundle = getIntent().getExtras();
        boolean isFromBook = true;
        boolean isSelf = false;
        if (bundle != null) {
            isFromBook = bundle.getBoolean("fromBookmark", true);
            isSelf = bundle.getBoolean("isSelf", false);
        }
        EditorPickDetailFragment detailFragment = EditorPickDetailFragment.newInstance(selectedPick, isFromBook, isSelf);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, detailFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_topic_detail, menu);
        // The menu is kept so the fragment's scroll handler can swap the icon of item 0 as the
        // toolbar fades.
        mMenu = menu;
        return true;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open info panel and only leaves the screen when the panel
        // is already hidden.
        if (infoFrameLayout.getVisibility() == View.VISIBLE) {
            infoFrameLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentEditorPickInfoInteraction() {
        // The info fragment calls this to close the panel.
        if (infoFrameLayout != null)
            infoFrameLayout.setVisibility(View.GONE);
    }
}
