/*
 * Fills its own bounds with black at an alpha taken from the shadow depth; the children are drawn
 * after onDraw, so they appear over the shade.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that darkens what lies behind it: shadowDepth 0 is clear, 1 is opaque black. The
 * depth is a property so it can be animated ("shadowDepth").
 */
public class ShadowLayout extends FrameLayout {
    private float mShadowDepth = 1f;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this turns it back on.
        setWillNotDraw(false);
    }

    public void setShadowDepth(float depth) {
        // Clamping keeps the alpha within 0..255; for example, depth 0.5 gives alpha 127.
        mShadowDepth = Math.max(0f, Math.min(1f, depth));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb((int) (255 * mShadowDepth), 0, 0, 0));
        super.onDraw(canvas);
    }
}
