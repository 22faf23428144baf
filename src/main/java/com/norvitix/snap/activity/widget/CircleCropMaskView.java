/*
 * Paints a translucent black mask with a round hole. onDraw rebuilds the path from the current
 * size on every frame, and the inset getters derive the circle's bounding square from the same
 * min(width, height). Size changes are forwarded so the owner can re-read the insets.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything but a centred circle as wide as the view's shorter side: the avatar crop window.
 * The insets place that circle's square inside the view.
 */
public class CircleCropMaskView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSizeChangedListener mListener;

    public CircleCropMaskView(Context context) {
        this(context, null);
    }

    public CircleCropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha byte of 0x99 is 153 of 255, roughly 60% opaque black.
        mPaint.setColor(0x99000000);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    public float getInsetTop() {
        // Example: a 1080 x 1920 view has a 1080 circle, so the top inset is (1920 - 1080) / 2 =
        // 420 and the left inset is 0.
        return (getHeight() - Math.min(getWidth(), getHeight())) / 2f;
    }

    public float getInsetLeft() {
        return (getWidth() - Math.min(getWidth(), getHeight())) / 2f;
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
        Path path = new Path();
        // With EVEN_ODD, points inside both the rectangle and the circle count as outside, so the
        // circle stays unpainted while the rest is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.drawPath(path, mPaint);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
