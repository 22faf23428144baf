/*
 * Scales each Picasso bitmap to a fixed width with proportional height and recycles the source
 * when a new bitmap was made.
 */
package com.norvitix.snap.activity.widget;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales the image to the given width, keeping its aspect ratio.
 */
public class PicassoResizeTransformation implements Transformation {
    private final int width;

    public PicassoResizeTransformation(int width) {
        this.width = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 1200 x 800 source at width 600 gives height 600 * (800 / 1200) = 400.
        int height = (int) (width * ((double) source.getHeight() / source.getWidth()));
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resize width " + width;
    }
}
