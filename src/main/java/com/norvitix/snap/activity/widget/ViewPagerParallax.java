/*
 * After the pager's own drawing, onDraw takes a window of the bitmap set by setBackgroundAsset and
 * paints it at the current scroll offset. The image therefore stays under the visible page, while
 * the window slides across the bitmap with scroll progress. set_max_pages sets how many pages one
 * full slide spans.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager drawing a background image behind its pages that moves slower than the pages: across
 * max_pages pages the image scrolls from its left edge to its right edge.
 */
public class ViewPagerParallax extends ViewPager {
    private Bitmap mBackground;
    /**
     * At 1 or less, progress stays 0 and the image keeps showing its left edge.
     */
    private int mMaxPages = 1;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

    public ViewPagerParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set_max_pages(int maxPages) {
        mMaxPages = maxPages;
    }

    /** The image resource (drawable or raw) to draw behind the pages. */
    public void setBackgroundAsset(int resId) {
        // Decodes on the calling thread. If the resource cannot be decoded as a bitmap, the field
        // is null and nothing is drawn.
        mBackground = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no bitmap, or before layout, there is nothing to draw. A zero height would also
        // make the scale zero.
        if (mBackground == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Image scaled to the pager's height; the visible part is a window of the pager's width.
        float scale = (float) getHeight() / mBackground.getHeight();
        // Example: a 1000x400 bitmap in a 360x640 pager gives a scale of 1.6, so the window is
        // min(1000, 360 / 1.6) = 225 source pixels wide.
        int window = Math.min(mBackground.getWidth(), (int) (getWidth() / scale));
        // With 3 pages, scrollX runs from 0 to 720; at 360 the progress is 0.5. Overscroll past
        // the end is capped at 1.
        float progress = mMaxPages > 1 ? Math.min(1f, getScrollX() / (float) (getWidth() * (mMaxPages - 1))) : 0f;
        // Continuing the example: (1000 - 225) * 0.5 puts the window's left edge at 387. Negative
        // progress is held at 0.
        int left = (int) ((mBackground.getWidth() - window) * Math.max(0f, progress));
        mSrc.set(left, 0, left + window, mBackground.getHeight());
        // The canvas uses scrolled coordinates, so the destination starts at scrollX to cover
        // exactly the visible area.
        mDst.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
        canvas.drawBitmap(mBackground, mSrc, mDst, null);
    }
}
