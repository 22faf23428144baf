/*
 * Shows a full-screen overlay of coachmark bubbles, each pointing at a screen position passed in
 * through the launching intent's "bubbles" list. onCreate inflates one CoachmarkBubbleView per
 * entry and gives each its anchor point and a width cap. All bubbles share one size listener that
 * places them. A bubble's final position and arrow side are only known after it has been measured,
 * so placement happens in that callback rather than in onCreate. Tapping any bubble's OK button or
 * the background closes the overlay with a fade-out.
 */
package com.norvitix.snap.activity.coachmarks;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;

import unnamed.ViewAnimator;

public class CoachmarkActivity extends OpenSnapSuperActivity {
    public ArrayList<CoachmarkBubble> bubbles = new ArrayList<CoachmarkBubble>();

    private RelativeLayout contentView;
    /**
     * Shared by every bubble and called from CoachmarkBubbleView.onSizeChanged once the bubble's
     * measured width w and height h are known.
     */
    CoachmarkBubbleView.OnSizeChangedListener sizeChangedListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachmark);
        contentView = (RelativeLayout) findViewById(R.id.content);

        sizeChangedListener = new CoachmarkBubbleView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(CoachmarkBubbleView view, int w, int h, int oldw, int oldh) {
                // The top arrow is the default; it is swapped for the bottom arrow below only when
                // the bubble is flipped above its anchor.
                View arrowTop = view.findViewById(R.id.view_arrow_top);
                arrowTop.setVisibility(View.VISIBLE);
                View arrowBottom = view.findViewById(R.id.view_arrow_bottom);
                arrowBottom.setVisibility(View.INVISIBLE);
                // view adjust to final left x
                Point size = getScreenSize();
                // Width comes from getScreenSize, but height is replaced by the content view's
                // height, so vertical clamping uses the area the bubbles are actually laid out in.
                size.set(size.x, contentView.getHeight());
                // Centres the bubble on the anchor, then clamps it inside the padding. Example:
                // width 1080, w 600, anchorX 900, padding 24 gives 600; 600 + 600 exceeds 1056, so
                // finalX becomes 1056 - 600 = 456.
                int finalX = (int) (view.anchorX - (w * 0.5));
                if (finalX < view.minimumPadding) {
                    finalX = (int) (view.minimumPadding);
                } else if (finalX + w > size.x - view.minimumPadding) {
                    finalX = size.x - view.minimumPadding - w;
                }
                int finalY = view.anchorY;
                // bubbles in the lower half are drawn above the anchor with the bottom arrow
                if (finalY > (h + size.y * 0.5)){
                    finalY = finalY - h;
                    arrowTop.setVisibility(View.INVISIBLE);
                    arrowBottom.setVisibility(View.VISIBLE);
                }
                // Vertical clamp runs after the flip, so a flipped bubble near the top or an
                // unflipped one near the bottom is still pushed inside the padding.
                if (finalY < view.minimumPadding) {
                    finalY = view.minimumPadding;
                } else if (finalY + h > size.y - view.minimumPadding) {
                    finalY = size.y - view.minimumPadding - h;
                }

                // Position is expressed as left and top margins from the parent's top-left corner,
                // because the bubbles are added with no layout params of their own.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(
                        finalX,
                        finalY,
                        0,
                        0);

                view.setLayoutParams(layoutParams);

                // Shifts the arrow left by 8dp so its centre, not its left edge, lines up with the
                // anchor. With the numbers above and 8dp as 24px: 900 - 456 - 24 = 420. It is
                // floored at 0 for anchors near the bubble's left edge.
                int arrowX = ViewAnimator.dpToPx(getResources(),8f);
                arrowX = view.anchorX - finalX - arrowX;

                if (arrowX < 0) arrowX = 0;
                // Both arrows get the same left margin so either one lines up if the other side is
                // shown.
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) arrowTop.getLayoutParams();
                layoutParams2.setMargins(arrowX, 0, 0, 0);
                arrowTop.setLayoutParams(layoutParams2);

                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) arrowBottom.getLayoutParams();
                layoutParams3.setMargins(arrowX, 0, 0, 0);
                arrowBottom.setLayoutParams(layoutParams3);
                ViewAnimator.animateView(view, 1000, null);
                Log.d("jdoe", "view[" + 1 + "] w:" + view.getWidth() + ", h:" + view.getHeight());
            }
        };

        // Used by every OK button and by the background, so any tap closes the overlay.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.animation_activity_fade_out, R.anim.animation_activity_none);
            }
        };

        // getExtras() is dereferenced directly, so the activity must be started with the "bubbles"
        // extra, as CoachmarkManager.displayCoachmark does.
        ArrayList<CoachmarkBubble> coachmarkBubbles = getIntent().getExtras().<CoachmarkBubble>getParcelableArrayList("bubbles");
        for (int i = 0; i < coachmarkBubbles.size(); i++) {
            CoachmarkBubble b = coachmarkBubbles.get(i);
            CoachmarkBubbleView view = (CoachmarkBubbleView)getLayoutInflater().inflate(
                R.layout.layout_coachmark_bubble, null);
            view.setSizeChangedListener(sizeChangedListener);
            // Caps each bubble at 70% of the screen width; CoachmarkBubbleView.onMeasure enforces
            // the cap.
            view.maximumWidth = (int) (getScreenWidth() * 0.7f);
            view.anchorX = b.x;
            view.anchorY = b.y;
            TextView CoachmarkText = (TextView) view.findViewById(R.id.text_view_coachmark);
            Button okButton = (Button) view.findViewById(R.id.button_ok);
            okButton.setOnClickListener(closeListener);
            CoachmarkText.setText(b.text);
            // Added with no layout params; real placement waits for the bubble's first size
            // change.
            contentView.addView(view);
        }

        contentView.setOnClickListener(closeListener);
    }

    @Override
    protected void onResume() {

        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt(i);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press uses the same fade-out as the close listener.
        overridePendingTransition(R.anim.animation_activity_fade_out, R.anim.animation_activity_none);
    }
}
