/*
 * Holds the on/off flag in the view's selected state. The click handler set in the constructor
 * reads that flag and proposes the opposite, and showFollowed/showFollow write it, so the listener
 * alone decides whether a change happens.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * On/off image button (its image follows the selected state). A tap only asks the listener, with
 * the state it would switch to; the owner then shows the new state with showFollowed/showFollow
 * (animated) or setSelected (at once).
 */
public class AnimationSwitch extends ImageView {
    private OnCheckedChangeListener mListener;

    public AnimationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap never changes the state itself, so with no listener set, tapping does nothing
        // visible.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCheckedChanged(AnimationSwitch.this, !isSelected());
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void showFollowed() {
        show(true);
    }

    public void showFollow() {
        show(false);
    }

    /** Switches to the state with a short pop of the image. */
    private void show(boolean selected) {
        setSelected(selected);
        // The image jumps to 60% size and grows back to full size over 200 ms, so the switch pops
        // as its state changes.
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AnimationSwitch view, boolean isChecked);
    }
}
