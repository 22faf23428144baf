/*
 * A LinearLayout for one coachmark bubble that limits its own width and reports each size change
 * to an optional listener. CoachmarkActivity sets the public anchor and width fields before the
 * view is laid out, then places the view from the listener once its size is known.
 */
package com.norvitix.snap.activity.coachmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ViewAnimator;

public class CoachmarkBubbleView extends LinearLayout {
    public int  anchorX;
    public int  anchorY;

    /**
     * Minimum distance in pixels from the container edges; set to 8dp by initView in every
     * constructor.
     */
    public int minimumPadding = 0;
    /**
     * Width limit in pixels; 0 or less means no limit.
     */
    public int maximumWidth = 0;

    private OnSizeChangedListener onSizeChangedListener;

    public CoachmarkBubbleView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initView(context);
    }

    public CoachmarkBubbleView(Context context) {
        super(context);
        initView(context);
    }

    public CoachmarkBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        minimumPadding = ViewAnimator.dpToPx(getResources(), 8f);
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            // Forwards after the superclass call, so the listener sees the new size already
            // applied to the view.
            onSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Only lowers the width and keeps the parent's measure mode. Example: offered 1080 with
        // maximumWidth 756, so measuring proceeds at 756.
        if (maximumWidth > 0 && maximumWidth < width) {
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maximumWidth, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(CoachmarkBubbleView view, int w, int h, int oldw, int oldh);
    }
}
