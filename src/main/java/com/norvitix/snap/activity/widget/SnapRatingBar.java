/*
 * Draws five stars as paths in onDraw and fills the first mRating of them with the "on" color,
 * over an optional pill-shaped backdrop. setRating clamps the value and redraws. onTouchEvent maps
 * the touch x to a star cell, applies it through setRating and calls the listener only when the
 * value changes. onMeasure asks for one star-sized square per star, plus padding.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvitix.snap.cn.R;

/**
 * Row of five stars showing a rating of 0 to 5. While clickable (the default), touching a star
 * sets the rating to it and tells the listener.
 */
public class SnapRatingBar extends View {
    /**
     * Measuring, drawing and touch mapping all use this count, so they stay in step.
     */
    private static final int STARS = 5;
    /** Draws a rounded backdrop behind the stars. */
    public boolean isDrawBg = true;
    private int mRating;
    private OnRatingBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final RectF mBounds = new RectF();

    public SnapRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setRating(int rating) {
        // Keeps the value in 0..5: 7 becomes 5 and -1 becomes 0.
        mRating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star gets a square of this size, so the wanted width is 5 * size plus horizontal
        // padding; resolveSize may replace it according to the parent's spec.
        int size = getResources().getDimensionPixelSize(R.dimen.widgets_rating_star);
        setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isDrawBg) {
            mPaint.setColor(getResources().getColor(R.color.widgets_rating_bg));
            mBounds.set(0, 0, getWidth(), getHeight());
            // A corner radius of half the height turns the ends into semicircles; the backdrop
            // covers the whole view, padding included.
            canvas.drawRoundRect(mBounds, getHeight() / 2f, getHeight() / 2f, mPaint);
        }
        // The stars sit in equal cells across the width inside the padding.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // At 0.45 of the smaller side, a star is 0.9 of a cell wide, which leaves a gap between
        // neighbours.
        float radius = Math.min(cell, h) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            float cy = getPaddingTop() + h / 2f;
            // One Path is reused for all five stars, so it is cleared before each one.
            mStar.reset();
            // Ten vertices 36 degrees apart give five tips and five notches; the inner radius of
            // 0.4 sets how deep the notches go.
            for (int p = 0; p < 10; p++) {
                // Points alternate between the outer and the inner radius, starting at the top.
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    mStar.moveTo(x, y);
                } else {
                    mStar.lineTo(x, y);
                }
            }
            mStar.close();
            // With a rating of 3, stars 0, 1 and 2 get the "on" color and stars 3 and 4 the "off"
            // color.
            mPaint.setColor(getResources().getColor(i < mRating ? R.color.widgets_rating_on : R.color.widgets_rating_off));
            canvas.drawPath(mStar, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views.
        if (!isClickable() || !isEnabled()) {
            return false;
        }
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
        // Example: with no padding and a width of 250, each cell is 50 wide; x = 120 gives 2.4,
        // and ceil makes it 3, the third star. Every action (down, move, up) reaches this line, so
        // dragging keeps updating the rating.
        int rating = (int) Math.ceil((event.getX() - getPaddingLeft()) / cell);
        // A touch left of the first cell gives 0 or less and becomes 1, so touch can never set 0.
        // A touch past the last cell is capped at 5.
        rating = Math.max(1, Math.min(STARS, rating));
        if (rating != mRating) {
            setRating(rating);
            if (mListener != null) {
                mListener.onRatingChanged(this, rating);
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SnapRatingBar ratingBar, int rating);
    }
}
