/*
 * Base fragment that opens EnlargeActivity for a list of photos, passing the start index, the
 * tracking labels and the tapped view's on-screen position and size. A busy flag blocks further
 * launches until the fragment resumes. The tapped view is hidden shortly after launch and shown
 * again on resume. Plain activity starts get the same slide animations as the base activity.
 */
package com.norvitix.snap.activity.superclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

public class OpenSnapSuperFragment extends Fragment {
    /**
     * Only the most recently tapped view is kept; onResume makes it visible again.
     */
    private View tempTransitionView;
    /**
     * Set on launch and cleared only in onResume, so taps between the two are ignored.
     */
    boolean startEnlargeIsBusy = false;

    /**
     * Uses ScrollAction.NONE for the scroll action.
     */
    public void startEnlargeActivity(
            View viewClicked,
            String preLoadUrl,
            int numberOfPhoto,
            ArrayList<PhotoModel> photos,
            String trackCategory,
            String trackAction,
            String trackLabel) {
        startEnlargeActivity(
                viewClicked,
                preLoadUrl,
                numberOfPhoto,
                photos,
                trackCategory,
                trackAction,
                trackLabel,
                EnlargeActivity.ScrollAction.NONE
        );
    }
    public void startEnlargeActivity(
            View viewClicked,
            String preLoadUrl,
            int numberOfPhoto,
            ArrayList<PhotoModel> photos,
            String trackCategory,
            String trackAction,
            String trackLabel,
            EnlargeActivity.ScrollAction scrollAction) {
        // A double tap calls this twice: the second call sees the flag set and returns without
        // launching.
        if (!startEnlargeIsBusy) {
            startEnlargeIsBusy = true;
            Intent intent = new Intent();
            intent.setClass(getActivity(), EnlargeActivity.class);
            Bundle bundle = new Bundle();

            int[] location = new int[2];
            bundle.putInt("position", numberOfPhoto);
            bundle.putParcelableArrayList("photos", photos);
            // putExtras copies the bundle's current entries, so the second call below is what
            // carries the keys added after this point.
            intent.putExtras(bundle);

            // Fills location with the view's screen x at index 0 and y at index 1.
            viewClicked.getLocationOnScreen(location);
            tempTransitionView = viewClicked;
            bundle.putInt("left", location[0]);
            bundle.putInt("top", location[1]);
            bundle.putInt("height", viewClicked.getHeight());
            bundle.putInt("width", viewClicked.getWidth());
            bundle.putString("preload", preLoadUrl);
            // Sent as the enum ordinal, so reordering ScrollAction constants changes what the
            // receiver decodes.
            bundle.putInt("scrollAction", scrollAction.ordinal());
            bundle.putString("track1", trackCategory);
            bundle.putString("track2", trackAction);
            bundle.putString("track3", trackLabel);
            intent.putExtras(bundle);
            startActivity(intent);
            // The startActivity override just applied the slide animations; this call replaces
            // them with none for the enlarge launch.
            getActivity().overridePendingTransition(0, 0);
            // The Handler is bound to the calling thread's looper; after 200 ms the tapped view is
            // hidden.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    tempTransitionView.setVisibility(View.INVISIBLE);
                }
            }, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the enlarged view re-enables launches and shows the hidden view again.
        startEnlargeIsBusy = false;
        if (tempTransitionView != null) {
            tempTransitionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_right,R.anim.animation_activity_pushed);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_right,R.anim.animation_activity_pushed);
    }

    /**
     * True only when the fragment is both attached to an activity and added.
     */
    public boolean isFragmentAvailable(){
        if(getActivity()==null || !isAdded())
            return false;
        else
            return true;

    }
}
