/*
 * Shows a full-screen pager of photos that opens by growing a thumbnail into place and closes by
 * shrinking back to it. onCreate reads the thumbnail bounds, start position and options from the
 * intent extras. Before the first draw it measures the offset and scale between thumbnail and full
 * image, attaches the pager adapter, loads the photo list off the main thread and runs the enter
 * animation. The adapter builds one content fragment per photo, hands the first one the preloaded
 * drawable, and records photos that pages report as received. Paging is tracked for analytics,
 * repeated resting scroll callbacks can open a place or photo list, and the menu reports, deletes
 * and shares the current photo.
 */
package com.norvitix.snap.activity.enlarge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.enlarge.spam.MoreReasonFragment;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamFragment;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.ShadowLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import unnamed.AuthSession;
import unnamed.DeviceIdProvider;
import unnamed.DialogHelper;
import unnamed.SnapApi;
import unnamed.Tracker;
import unnamed.ViewAnimator;

public class EnlargeActivity extends OpenSnapSuperActivity
        implements MoreReasonFragment.onFragmentInteraction, EnlargeContentFragment.InteractionListener{
    /**
     * Selects what resting scroll callbacks on the pager open: nothing, the place screen, or the
     * photo list.
     */
    public enum ScrollAction {
        NONE,
        SR2,
        ImageList;

        /**
         * Maps 0, 1 and 2 to NONE, SR2 and ImageList; any other value gives null, and with null
         * the scroll listener counts callbacks but opens nothing.
         */
        public static ScrollAction fromInteger(int v) {
            switch (v) {
                case 0:
                    return NONE;
                case 1:
                    return SR2;
                case 2:
                    return ImageList;
                default:
                    return null;
            }
        }
    }

    /**
     * position follows the selected page; initPosition keeps the page the screen opened on, and
     * pressing back on that page shrinks the image back to the thumbnail.
     */
    int position, initPosition;
    private Bundle mBundle;
    ColorDrawable mBackground;
    /**
     * Thumbnail size divided by full image size, set before the first draw; the image animates
     * from these scales to 1 and back.
     */
    float mWidthScale;
    float mHeightScale;

    private EnlargePagerAdapter mEnlargePagerAdapter;
    private boolean mFirstTime;
    private Intent mSharingIntent;
    private ShareActionProvider mShareActionProvider;
    private RelativeLayout mViewLoader;
    private ViewPager mViewPager;
    private OpenSnapImageView mImageView;
    private ShadowLayout mShadowLayout;
    /**
     * Screen offset from the full image's top-left corner to the thumbnail's, used as the start
     * and end translation.
     */
    int mLeftDelta, mTopDelta;
    private int thumbnailTop;
    private ScrollAction mScrollAction;
    /**
     * Counts scroll callbacks with a zero pixel offset since the last page selection or trigger.
     */
    private int mPagerOffersetCount = 0;

    /**
     * Milliseconds for the image move, the pager fade and the shadow changes; the follow-up fades
     * use 50 less.
     */
    private static final int ANIM_DURATION = 200;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();

    private String trackCategory = "", trackAction = "", trackLabel = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Enlarge");
        setContentView(R.layout.activity_enlarge);
        mFirstTime = true;


        final Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.enlarge_toolbar);
        setSupportActionBar(mActionBarToolbar);
        mActionBarToolbar.setBackgroundColor(getResources().getColor(R.color.wt));

        mViewPager = (ViewPager) findViewById(R.id.enlarge_viewpager);
        mViewLoader = (RelativeLayout) findViewById(R.id.view_loader);

        mEnlargePagerAdapter = new EnlargePagerAdapter(getSupportFragmentManager());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mImageView = (OpenSnapImageView) findViewById(R.id.expanded_image);
        // The height is set to the screen width, which makes the full image area square.
        mImageView.getLayoutParams().height = super.getScreenWidth();

        mBackground = new ColorDrawable(Color.WHITE);
        mShadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);

        // One share intent is kept for the whole screen; the image stream is added to it once a
        // page reports the image's Uri.
        mSharingIntent = new Intent(Intent.ACTION_SEND);
        mSharingIntent.setType("image/png");

        Bundle b = getIntent().getExtras();
        mBundle = b;

        // Screen bounds of the tapped thumbnail, where the enter animation starts and the exit
        // animation ends.
        final int thumbnailLeft = b.getInt("left");
        thumbnailTop = b.getInt("top");
        final int thumbnailHeight = b.getInt("height");
        final int thumbnailWidth = b.getInt("width");

        String preloadUrl = b.getString("preload");
        position = b.getInt("position");
        initPosition = b.getInt("position");
        final Boolean noAnimation = b.getBoolean("noAnimation", false);
        // A missing scrollAction extra reads as 0, which is NONE.
        mScrollAction = ScrollAction.fromInteger(b.getInt("scrollAction", 0));
        trackCategory = b.getString("track1");
        trackAction = b.getString("track2");
        trackLabel = b.getString("track3");



        // Without the animation the shadow layout is hidden; loadSlowData later calls fadeIn on
        // it.
        if (noAnimation) {
            mShadowLayout.setVisibility(View.GONE);
        }

        // The preload URL lets the full image show a picture at once, before the photo list is
        // loaded.
        if (preloadUrl != null) {
            mImageView.setImageUrl(preloadUrl);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                if (mScrollAction == ScrollAction.NONE) {
                    return;
                }

                if (i2 == 0) {
                    mPagerOffersetCount++;
                }

                // A pager at rest keeps reporting a zero pixel offset; a count above four opens
                // the target for the current photo, except on the first page of a list with more
                // photos. Example: on page 2 the fifth such callback triggers; on page 0 of three
                // photos it never does, but a single photo does. && binds tighter than ||, so both
                // sides need the count above 4.
                if (mPagerOffersetCount > 4 && i != 0
                        ||
                        mPagerOffersetCount > 4 && mEnlargePagerAdapter.data.size() == 1) {
                    mPagerOffersetCount = 0;
                    // The count restarts before launching, so another five resting callbacks are
                    // needed for the next launch.
                    PhotoModel photo = mEnlargePagerAdapter.data.get(i);
                    if (photo != null) {
                        if (mScrollAction == ScrollAction.SR2) {
                            onSR2TriggeredByScroll(photo);
                        } else if (mScrollAction == ScrollAction.ImageList) {
                            onImageListTriggeredByScroll(photo);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting a page restarts the count and makes that page the position used by
                // report, delete, share and back.
                mPagerOffersetCount = 0;
                position = i;
                // Tracking is skipped until the adapter has built its first page. An empty trackCategory
                // sends nothing; an empty trackLabel sends the event without a label.
                if (!mFirstTime) {

                    Tracker.getInstance().trackScreen(EnlargeActivity.this, ".PhotoEnlarge");
                    if (!trackCategory.equals("")) {
                        if (!trackLabel.equals("")) {
                            Tracker.getInstance().trackEventWithLabel(EnlargeActivity.this,  trackCategory, trackAction, trackLabel);

                        } else {
                            Tracker.getInstance().trackEvent(EnlargeActivity.this, trackCategory, trackAction);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // On recreation this listener is not added: the adapter and data are set up directly,
        // without the enter animation, and the deltas keep their defaults.
        if (savedInstanceState == null) {
            ViewTreeObserver observer = mImageView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed first so the measurement and animation run once; at
                    // pre-draw the image has its laid-out size and screen position.
                    mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] screenLocation = new int[2];
                    mImageView.getLocationOnScreen(screenLocation);
                    // Example: a thumbnail at (40, 600) and the image at (0, 160) give deltas of
                    // 40 and 440; a 270-wide thumbnail over a 1080-wide image gives a width scale
                    // of 0.25.
                    mLeftDelta = thumbnailLeft - screenLocation[0];
                    mTopDelta = thumbnailTop - screenLocation[1];

                    mWidthScale = (float) thumbnailWidth / mImageView.getWidth();
                    mHeightScale = (float) thumbnailHeight / mImageView.getHeight();
                    // Without the animation the image is hidden (size 0) and no thumbnail is
                    // given: it stays at full size.
                    if (noAnimation) {
                        mWidthScale = 1f;
                        mHeightScale = 1f;
                    }

                    // The adapter's list is empty until loadSlowData fills it, so no page exists
                    // yet.
                    mViewPager.setAdapter(mEnlargePagerAdapter);

                    loadSlowData();
                    runEnterAnimation();
                    return true;
                }
            });
        } else {
            // On recreation the loader is shown at once, with no fade.
            mViewLoader.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mEnlargePagerAdapter);
            loadSlowData();
        }


        // The hint is shown until CoachmarkManager records it for this class name. The bubble sits
        // at 5/8 of the display width (1080 - 270 - 135 = 675) and just below the toolbar plus the
        // square image.
        if (!CoachmarkManager.isCoachmarkDisplayed(this, EnlargeActivity.class.getName())) {
            ArrayList<CoachmarkBubble> bubbleList = new ArrayList<>();
            int displayWidth = DeviceIdProvider.getDisplayWidth(this);
            int x = displayWidth - (displayWidth / 4) - (displayWidth / 8);
            int y = mActionBarToolbar.getLayoutParams().height + mImageView.getLayoutParams().height;
            bubbleList.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_bookmark_photo)));
            CoachmarkManager.displayCoachmark(this, bubbleList, EnlargeActivity.class.getName());
        }
    }

    /**
     * Needs the photo's place and does nothing without one. It logs the source and opens
     * Sr2Activity at page 1 with the place's OrPoiId.
     */
    public void onSR2TriggeredByScroll(PhotoModel p) {
        if (p.Poi == null) {
            return;
        }
        Tracker.getInstance().trackEventWithLabel(this, "SR2.Source", "Enlarge.Photo", String.format("POIID: %s; CityID:%s",
                "" + p.Poi.OrPoiId, "" + p.Poi.CityId));
        Intent intent = new Intent();
        intent.setClass(this, Sr2Activity.class);
        Bundle b = new Bundle();
        b.putString("name", p.Poi.Name);
        b.putInt("poiId", p.Poi.OrPoiId);
        b.putInt("page", 1);
        b.putString("regionId", p.Poi.OrRegionId);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Also needs a place; opens AllPhotosActivity at page 1 with the SnapPoiId and the photo
     * author's ids.
     */
    public void onImageListTriggeredByScroll(PhotoModel p) {

        if (p.Poi == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, AllPhotosActivity.class);
        Bundle b = new Bundle();
        b.putString("name", p.Poi.Name);
        b.putInt("poiId", p.Poi.SnapPoiId);
        b.putInt("page", 1);
        b.putString("regionId", p.Poi.OrRegionId);
        b.putString("snap_user_id", p.Author.SnapUserId);
        b.putString("sso_user_id", p.Author.SSOUserId);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is tracked on every resume, as well as on each page selection after the first
        // page is built.
        Tracker.getInstance().trackScreen(EnlargeActivity.this, ".PhotoEnlarge");
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.enlarge, menu);

        // Share, report and delete are hidden here; the share provider is still read from its item
        // and linked to the share intent.
        MenuItem menuItem = menu.findItem(R.id.action_share);
        menuItem.setVisible(false);
        MenuItem v = menu.findItem(R.id.action_report);
        v.setVisible(false);
        v = menu.findItem(R.id.action_delete);
        v.setVisible(false);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        setShareIntent();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        // Up goes through onBackPressed, so it gets the same pop, exit animation or side
        // transition as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return false;
        }
        // Guests get the login dialog. Otherwise the report form replaces the container on the
        // back stack, so back pops it; true is returned even when the current entry is null.
        if (id == R.id.action_report) {
            if (AuthSession.isGuest()) {

                DialogHelper.showLoginDialog(this);
                return false;
            }
            if(mEnlargePagerAdapter.data.size()>0){
                PhotoModel p = mEnlargePagerAdapter.data.get(position);
                if(p!=null){
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, ReportSpamFragment.newInstance(p), ReportSpamFragment.TAG).addToBackStack(null).commit();
                }
                return true;
            }else{
                return false;
            }

        }
        // Deletion runs only when the positive button is pressed.
        if (id == R.id.action_delete) {
            AlertDialog.Builder builder =   new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.enlarge_delete_photo_dialog_title))
                    .setMessage(getString(R.string.enlarge_delete_dialog_message))
                    .setPositiveButton(getString(R.string.enlarge_delete_dialog_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePhoto();
                        }
                    })
                    .setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), null)
                    .create()
                    .show();
                    return true;

        }

        if (id == R.id.action_submit_report) {
            // forward the submit action to the report fragment
            Fragment f = getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG);
            if (f != null) {
                f.onOptionsItemSelected(item);
                // Handled here, so the fragments are not asked again (a second submit).
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to delete the photo at the current position, so data must hold that index.
     */
    protected void deletePhoto() {
        SnapApi.getInstance().deletePhoto(this, mEnlargePagerAdapter.data.get(position).SnapPhotoId, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int requestCode, int statusCode, byte[] response, Boolean result) {
                try{
                    // The index is copied before the field can be decremented, so the removal hits
                    // the deleted photo. Example: with three photos at index 2, the field becomes
                    // 1, the pager moves there and index 2 is removed; at index 0 the field stays
                    // 0 and the old index 1 slides into it.
                    int position = EnlargeActivity.this.position;
                    sendReloadBroadcast();
                    // Deleting the last photo moves to the previous one, otherwise to the next,
                    // which takes the deleted one's index once it is removed.
                    // With a single photo there is nothing left to show, so the screen closes.
                    if(mEnlargePagerAdapter.data.size()>1){
                        if(EnlargeActivity.this.position == mEnlargePagerAdapter.data.size()-1){
                            EnlargeActivity.this.position --;
                        }
                        mViewPager.setCurrentItem(EnlargeActivity.this.position);
                        ArrayList<PhotoModel> temp = mEnlargePagerAdapter.data;
                        temp.remove(position);
                        mEnlargePagerAdapter.data = temp;
                        // The flags are rebuilt as all false, so every recreated page is told its
                        // photo has not been received.
                        mEnlargePagerAdapter.resetDownloaded();
                        mEnlargePagerAdapter.notifyDataSetChanged();


                    }else{

                        sendReloadBroadcast();
                        onBackPressed();
                    }
                }catch(Exception e){
                    // An exception anywhere in the update is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, int statusCode, Exception smartFoxRequestExceptionOpenSnap, Boolean result) {

            }
        });
    }

    /**
     * Tells local receivers of the profile reload action which photo id was deleted, read from the
     * current position; it has to run before position changes.
     */
    private void sendReloadBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.norvitix.snap.profile.reload");
        Bundle b = new Bundle();
        b.putString("snapphotoid", mEnlargePagerAdapter.data.get(position).SnapPhotoId);
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Links only once the menu has created the provider; both menu creation and each new Uri call
     * this, so the link is made whichever of the two comes last.
     */
    private void setShareIntent() {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(mSharingIntent);
        }
    }

    @Override
    public void onImageUriUpdated(Uri imageUri, String photoId) {
        // if image Uri actually matches our image...
        if (imageUri != null && photoId.equals(mEnlargePagerAdapter.data.get(position).SnapPhotoId)) {
            mSharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // in case we were ready before the URI, just link up our mSharingIntent with the mShareActionProvider
        setShareIntent();
    }

    /**
     * The photos extra is unparcelled on a background thread. onPostExecute then replaces the
     * adapter data on the main thread, rebuilds the flags, moves to the current position and fades
     * in the pager and then the shadow layout.
     */
    private void loadSlowData() {
        new AsyncTask<Void, Void, ArrayList<PhotoModel>>() {

            @Override
            protected ArrayList<PhotoModel> doInBackground(Void... voids) {
                ArrayList<PhotoModel> data = mBundle.getParcelableArrayList("photos");
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<PhotoModel> data) {
                mEnlargePagerAdapter.data = data;
                mEnlargePagerAdapter.resetDownloaded();
                mEnlargePagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(position);

                ViewAnimator.fadeIn(mViewPager, ANIM_DURATION, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewAnimator.fadeIn(mShadowLayout, ANIM_DURATION - 50);
                    }
                });
            }

        }.execute();
    }

    public void runEnterAnimation() {

        // The loader fades in over 150 ms after a 200 ms delay, once the image has finished
        // moving.
        mViewLoader.setAlpha(0f);
        mViewLoader.setVisibility(View.VISIBLE);
        mViewLoader.animate().setDuration(150).setStartDelay(ANIM_DURATION).alpha(1).setInterpolator(sAccelerator);

        // A pivot of (0,0) makes scale and translation act on the top-left corner, so the image
        // starts exactly on the thumbnail and grows to full size and place.
        mImageView.setPivotX(0);
        mImageView.setPivotY(0);
        mImageView.setScaleX(mWidthScale);
        mImageView.setScaleY(mHeightScale);
        mImageView.setTranslationX(mLeftDelta);
        mImageView.setTranslationY(mTopDelta);

        mImageView.animate()
                .setDuration(ANIM_DURATION)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(sDecelerator);

        // The shadow deepens from 0 to 1 during the move; a second animator, delayed 200 ms, eases
        // it to 0.1 over 150 ms.
        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(mShadowLayout, "shadowDepth", 0f, 1f);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();

        ObjectAnimator bgAnimOff = ObjectAnimator.ofFloat(mShadowLayout, "shadowDepth", 1f, 0.1f);
        bgAnimOff.setStartDelay(ANIM_DURATION);
        bgAnimOff.setDuration(ANIM_DURATION - 50);
        bgAnimOff.start();
    }

    /**
     * Reverses the enter move back to the thumbnail while the pager fades out; when that 200 ms
     * fade ends, its listener finishes the activity with a fade-out transition.
     */
    public void runExitAnimation(final Runnable endAction) {
        mImageView.animate()
                .setDuration(ANIM_DURATION)
                .scaleX(mWidthScale)
                .scaleY(mHeightScale)
                .translationX(mLeftDelta)
                .translationY(mTopDelta);

        // The image is made visible and the loader hidden, so the shrinking image is what shows.
        mImageView.setVisibility(View.VISIBLE);
        mViewLoader.setVisibility(View.INVISIBLE);

        mViewPager.animate().setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mViewPager.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, R.anim.animation_activity_fade_out);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).alpha(0);

        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(mShadowLayout, "shadowDepth", 1f, 0f);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();

        // The shadow layout is shown at full alpha, even if noAnimation hid it, while its depth
        // falls to 0.
        mShadowLayout.setAlpha(1f);
        mShadowLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first pops an open report form; on the opening page it shrinks the image back to
        // the thumbnail; on any other page it finishes with a slide to the right.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (mViewPager.getCurrentItem() == initPosition) {

            runExitAnimation(new Runnable() {
                public void run() {
                    finish();
                    overridePendingTransition(0, R.anim.animation_activity_fade_out);
                }
            });

        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.animation_activity_side_right);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Passes the reason chosen in the more-reasons fragment to the open report form, if there is
     * one.
     */
    @Override
    public void onFragmentMoreReasonInteraction(String reason) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG);
        if (f != null && f instanceof ReportSpamFragment) {
            ((ReportSpamFragment) f).setReason(reason);
        }
    }

    /**
     * data and downloaded are parallel lists of the same length after resetDownloaded; a true flag
     * means that page reported its full photo.
     */
    class EnlargePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<PhotoModel> data = new ArrayList<PhotoModel>();
        public ArrayList<Boolean> downloaded = new ArrayList<Boolean>();


        public EnlargePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void resetDownloaded() {
            downloaded = new ArrayList<>();

            while (downloaded.size() < data.size()) {
                downloaded.add(false);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // forces every page to be recreated on notifyDataSetChanged
            return -2;
        }

        /**
         * A null list counts as no pages.
         */
        @Override
        public int getCount() {
            if (data == null)
                return 0;
            return data.size();
        }

        @Override
        public Fragment getItem(int i) {

            Log.d("pagerdebug", "getItem:" + i);
            // Each page gets its photo and whether it was already received, so a recreated page
            // can start from that.
            final EnlargeContentFragment f = EnlargeContentFragment.newInstance(data.get(i), downloaded.get(i), new EnlargeContentFragment.EnlargePhotoReceivedListener() {
                public void onPhotoReceived(PhotoModel photo) {

                    // Every entry with the same SnapPhotoId, ignoring case, is replaced by the
                    // received photo and flagged, so later pages for it start from that copy.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).SnapPhotoId.equalsIgnoreCase(photo.SnapPhotoId)) {
                            downloaded.set(i, true);
                            data.set(i, photo);
                        }
                    }
                }
            });
            Log.d("pagerdebug", "getItem:" + i + ", f.pid:" + f.mPhoto.SnapPhotoId + ", d.pid:" + data.get(i).SnapPhotoId);
            // Only the first page built takes the image's current drawable as its first picture;
            // clearing mFirstTime here also turns on tracking in onPageSelected.
            if (mFirstTime) {
                mFirstTime = false;
                f.mFirstDrawable = mImageView.getDrawable();
            }

            return f;
        }
    }
}
