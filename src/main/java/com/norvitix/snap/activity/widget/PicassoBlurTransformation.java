/*
 * Approximates a blur for Picasso by shrinking the bitmap by radius with filtering and enlarging
 * it back. Intermediate and source bitmaps are recycled once they are no longer needed.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the image by scaling it down by the radius and back up with filtering.
 */
public class PicassoBlurTransformation implements Transformation {
    private final float radius;

    public PicassoBlurTransformation(Context context, float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Example: 800 x 600 with radius 8 goes down to 100 x 75 and back up; Math.max keeps at
        // least one pixel per side for large radii.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (int) (w / radius)), Math.max(1, (int) (h / radius)), true);
        Bitmap result = Bitmap.createScaledBitmap(small, w, h, true);
        // createScaledBitmap can return its input when the sizes already match, so only bitmaps
        // other than the result are recycled.
        if (small != result) {
            small.recycle();
        }
        if (source != result) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso's cache tells transformations apart by key, so different radii are cached
        // separately.
        return "blur radius " + radius;
    }
}
