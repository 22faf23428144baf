/*
 * Draws two translucent black bars above and below a clear band that is width / COVER_RATIO high.
 * Size changes are forwarded so an owner can re-read the insets and hand them to the image being
 * cropped.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything but a full-width band of COVER_RATIO (width : height) centred vertically: the
 * cover crop window. The insets are the dimmed heights above and below it.
 */
public class RectCropMaskView extends View {

    private static final float COVER_RATIO = 16f / 9f;

    private final Paint mPaint = new Paint();
    private OnSizeChangedListener mListener;

    public RectCropMaskView(Context context) {
        this(context, null);
    }

    public RectCropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x99000000);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    public float getInsetTop() {
        // Example: a 1080 x 1920 view has a band 1080 / (16 / 9) = 607.5 high and insets of (1920
        // - 607.5) / 2 = 656.25; when the view is shorter than the band, the inset is clamped to 0
        // and no bars show.
        return Math.max(0f, (getHeight() - getWidth() / COVER_RATIO) / 2f);
    }

    public float getInsetBottom() {
        return getInsetTop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getInsetTop(), mPaint);
        // The bottom bar mirrors the top one, running from height minus the inset down to the
        // bottom.
        canvas.drawRect(0, getHeight() - getInsetBottom(), getWidth(), getHeight(), mPaint);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
