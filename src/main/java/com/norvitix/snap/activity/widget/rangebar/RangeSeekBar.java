/*
 * Keeps the thumb positions as normalizedMin and normalizedMax in 0..1. toValue and toNormalized
 * convert to and from the caller's units, and toX and toNormalizedX convert to and from pixels. On
 * touch down the nearer thumb is picked and, by falling through, jumps to the touch at once. Later
 * moves shift that same thumb while holding the diff gap, and both values are reported to the
 * listener after each step. The setters clamp so that the min never passes the max.
 */
package com.norvitix.snap.activity.widget.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.norvitix.snap.cn.R;

/**
 * Bar with two thumbs selecting a range between absoluteMin and absoluteMax. The thumbs keep at
 * least the diff value (setDiffValue, in absolute units) apart. Positions are kept normalized:
 * 0 is absoluteMin, 1 is absoluteMax.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final T absoluteMin;
    private final T absoluteMax;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Held in absolute units; each touch step converts it to a normalized gap.
     */
    private double diffValue = 0d;
    /** The thumb being dragged: 0 none, 1 min, 2 max. */
    private int pressedThumb = 0;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The track ends are inset by this radius, so a thumb at 0 or 1 stays wholly in view.
     */
    private final float thumbRadius;
    private final float lineHeight;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        thumbRadius = getResources().getDimension(R.dimen.widgets_range_thumb_radius);
        lineHeight = getResources().getDimension(R.dimen.widgets_range_line_height);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setDiffValue(int diff) {
        diffValue = diff;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // A value outside absoluteMin..absoluteMax is clamped to the nearer track end by the
        // normalized setter.
        setNormalizedMinValue(toNormalized(value.doubleValue()));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(toNormalized(value.doubleValue()));
    }

    /** value from 0 to 1, never above the max thumb. */
    public void setNormalizedMinValue(double value) {
        // First held at or below normalizedMax, then clamped to 0..1. Example: with max at 0.6, a
        // value of 0.8 becomes 0.6.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /** value from 0 to 1, never below the min thumb. */
    public void setNormalizedMaxValue(double value) {
        // First held at or above normalizedMin, then clamped to 0..1. Example: with min at 0.3, a
        // value of 0.1 becomes 0.3.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    private double range() {
        return absoluteMax.doubleValue() - absoluteMin.doubleValue();
    }

    private double toNormalized(double value) {
        // A zero range (min equal to max) maps every value to 0 instead of dividing by zero.
        return range() == 0 ? 0d : (value - absoluteMin.doubleValue()) / range();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = absoluteMin.doubleValue() + normalized * range();
        if (absoluteMin instanceof Integer) {
            // Integer bounds give rounded ints: over 0..10, position 0.35 is 3.5, which rounds to
            // 4. Any other type comes back as a Double.
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float toX(double normalized) {
        // Example: with a width of 200 and a radius of 10, 0 maps to x = 10, 1 to x = 190 and 0.5
        // to x = 100.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // The inverse of toX, clamped to 0..1, so a touch past either end pins the thumb there. If
        // there is no usable width, the result is 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit it asks for ten thumb radii; otherwise it takes all the width
        // offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbRadius * 10) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (thumbRadius * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(getResources().getColor(R.color.widgets_range_line));
        // The full track is drawn first; the selected segment and both thumbs are then drawn over
        // it in the selected color.
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(getResources().getColor(R.color.widgets_range_selected));
        canvas.drawRect(toX(normalizedMin), cy - lineHeight / 2, toX(normalizedMax), cy + lineHeight / 2, paint);
        canvas.drawCircle(toX(normalizedMin), cy, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double position = toNormalizedX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one the touch lies beyond.
                pressedThumb = Math.abs(position - normalizedMin) < Math.abs(position - normalizedMax)
                        || (position < normalizedMin) ? 1 : 2;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the pressed thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                // Example: a range of 0..100 with a diff of 10 gives a gap of 0.1. With the max at
                // 0.5, dragging the min to 0.45 gives min(0.45, 0.4), so the min stays at 0.4,
                // which is a value of 40.
                double gap = range() == 0 ? 0d : diffValue / range();
                if (pressedThumb == 1) {
                    // If the gap is wider than the free space, a negative result is clamped to 0
                    // by the setter.
                    setNormalizedMinValue(Math.min(position, normalizedMax - gap));
                } else if (pressedThumb == 2) {
                    setNormalizedMaxValue(Math.max(position, normalizedMin + gap));
                }
                if (listener != null) {
                    // Called on every down and move, even when neither value changed.
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release clears the pressed thumb, so moves without a new down shift nothing.
                pressedThumb = 0;
                return true;
        }
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
