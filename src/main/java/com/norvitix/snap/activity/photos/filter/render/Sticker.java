/*
 * Plain data for one sticker placement, shared by the sticker panel and StickerView.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.graphics.drawable.Drawable;

/**
 * A sticker put on the photo: its picture (bounds = drawn size), its resource id (-1 for one loaded
 * from a file), its name, and where its centre is on the sticker view.
 */
public class Sticker {
    public final Drawable drawable;
    public final int resId;
    public String name;
    public float x;
    public float y;

    public Sticker(Drawable drawable, int resId) {
        this.drawable = drawable;
        this.resId = resId;
    }

    /** A new placement of the same sticker. */
    public Sticker(Sticker other) {
        this(other.drawable, other.resId);
        // The position is not copied and starts at 0; StickerView.snapshot sets x and y itself.
        name = other.name;
    }
}
