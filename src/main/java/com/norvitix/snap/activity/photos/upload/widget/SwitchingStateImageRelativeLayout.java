/*
 * A RelativeLayout whose background is a state-list drawable built from up to three drawable
 * resource IDs: selected, pressed and default. The IDs come from XML attributes in the constructor
 * when attributes are present, or from a direct setImageState call. A zero ID leaves that state
 * out. StateListDrawable uses the first entry whose states match, so when the view is both
 * selected and pressed, the selected image wins.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.norvitix.snap.cn.R;

/**
 * A special kind of RelativeLayout that will switch drawable as its background according to view state.
 *
 * Set different background drawable for different view state in your hosted activity / fragment
 * mSwitchLayout.setImageState(R.drawable.bg_empty, R.drawable.bg_pressed, R.drawable.bg_selected);
 */
public class SwitchingStateImageRelativeLayout extends RelativeLayout {

    /**
     * Zero is the "no drawable" marker, and getResourceId returns it when an attribute is absent
     * from the XML.
     */
    private final int DEFAULT_VALUE = 0;

    public SwitchingStateImageRelativeLayout(Context context) {
        // With null attributes the full constructor skips setImageState, so no state background is
        // set until code calls it.
        this(context, null);
    }

    public SwitchingStateImageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchingStateImageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CutsomView);

            int emptyDrawableID = ta.getResourceId(R.styleable.CutsomView_emptyImage, DEFAULT_VALUE);
            int pressedDrawableID = ta.getResourceId(R.styleable.CutsomView_pressedImage, DEFAULT_VALUE);
            int selectedDrawableID = ta.getResourceId(R.styleable.CutsomView_selectedImage, DEFAULT_VALUE);

            Log.d("OpenSnap", "emptyDrawableID " + emptyDrawableID);
            Log.d("OpenSnap", "pressedDrawableID " + pressedDrawableID);
            Log.d("OpenSnap", "selectedDrawableID " + selectedDrawableID);

            // Any attribute missing from the XML arrives here as 0 and is skipped.
            setImageState(emptyDrawableID, pressedDrawableID, selectedDrawableID);
        }
    }

    public void setImageState(int emptyDrawableID, int pressedDrawableID, int selectedDrawableID) {
        StateListDrawable stateListDrawable = new ResizableStateListDrawable();

        // Add State Selected to StateListDrawable
        if (selectedDrawableID != DEFAULT_VALUE) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectedDrawableID));
        }

        // Add State Pressed to StateListDrawable
        if (pressedDrawableID != DEFAULT_VALUE) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedDrawableID));
        }

        // Add State Default to StateListDrawable
        if (emptyDrawableID != DEFAULT_VALUE) {
            // An empty state set matches every state. It is added last so that it only catches
            // what the selected and pressed entries did not match.
            stateListDrawable.addState(new int[]{}, getResources().getDrawable(emptyDrawableID));
        }

        // If all three IDs are 0, an empty StateListDrawable still replaces whatever background
        // the view had.
        setBackgroundDrawable(stateListDrawable);
    }

    class ResizableStateListDrawable extends StateListDrawable {

        /**
         * Private, so instances can only be made from within SwitchingStateImageRelativeLayout, as
         * setImageState does.
         */
        private ResizableStateListDrawable() {}
    }
}
