/*
 * Every setImage method builds a Picasso request into this view, choosing a placeholder, an error
 * image and optionally a resize or a Transformation. Picasso shows the error image when loading
 * fails later, while each catch block handles an exception thrown synchronously by the request
 * calls and shows a fallback at once. Fallbacks given by resource ID go through the overridden
 * setImageResource, so Picasso loads them as well. onTouchEvent sets the press state and onDraw
 * reads it to paint the translucent Paint p over the image. FitTransformation scales a loaded
 * bitmap to a fraction of a requested width while keeping its aspect ratio.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norvitix.snap.cn.R;

import java.io.File;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import unnamed.StringUtils;

/**
 * ImageView that loads through Picasso with placeholder and error drawables, and dims itself
 * while pressed.
 */
public class OpenSnapImageView extends ImageView {

    public OpenSnapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Alpha 80 of 255 gives black at roughly 31% opacity; the field initializer for p has
        // already run before this constructor body, so p is not null here.
        p.setColor(Color.argb(80, 0, 0, 0));
    }

    public OpenSnapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        p.setColor(Color.argb(80, 0, 0, 0));
    }

    public OpenSnapImageView(Context context) {
        super(context);
        p.setColor(Color.argb(80, 0, 0, 0));

    }

    /**
     * Uses the Picasso instance for this context with the app's default loading and failed images.
     */
    public void setImageUrl(String url) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.a_common_photolist_default)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    /**
     * loadListener is Picasso's Callback and is told whether the load succeeded or failed; the
     * catch block sets the fallback without calling it.
     */
    public void setImageUrl(String url, Callback loadListener) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.a_common_photolist_default)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this, loadListener);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    /**
     * The four branches set only the drawables that are non-null, so a null default means no
     * placeholder and a null exception drawable means no error image.
     */
    public void setImageUrl(String url, Drawable defaultDrawable, Drawable exceptionDrawable) {
        try {
            if (defaultDrawable != null && exceptionDrawable != null) {
                Picasso.with(getContext())
                        .load(url)
                        .placeholder(defaultDrawable)
                        .error(exceptionDrawable)
                        .into(this);
            } else if (defaultDrawable != null) {
                Picasso.with(getContext())
                        .load(url)
                        .placeholder(defaultDrawable)
                        .into(this);
            } else if (exceptionDrawable != null) {
                Picasso.with(getContext())
                        .load(url)
                        .error(exceptionDrawable)
                        .into(this);
            } else {
                Picasso.with(getContext())
                        .load(url)
                        .into(this);
            }
        } catch (Exception e) {
            // When exceptionDrawable is null, this clears the view's image.
            this.setImageDrawable(exceptionDrawable);
        }
    }

    public void setImageUrlFit(String url, int fitWidth) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.a_common_photolist_default)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    /**
     * placeholderId is a drawable resource shown until the load finishes; the error image stays
     * the default failed image.
     */
    public void setImageUrlPlaceholder(String url, int placeholderId) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(placeholderId)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    public void setImageUrlPlaceholder(String url, int placeholderId, int exceptionId) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(placeholderId)
                    .error(exceptionId)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    /**
     * Picasso scales the decoded image to exactly desiredWidth by desiredHeight pixels, so the
     * aspect ratio changes whenever the source's differs.
     */
    public void setImageUrl(String url, int desiredWidth, int desiredHeight) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .resize(desiredWidth, desiredHeight)
                    .placeholder(R.drawable.a_common_photolist_default)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    /**
     * Combines a Drawable placeholder with a resource error image; the catch falls back to
     * exceptionResId through the overridden setImageResource.
     */
    public void setImageUrl(String url, Drawable defaultDrawable, int exceptionResId) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(defaultDrawable)
                    .error(exceptionResId)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(exceptionResId);
        }
    }

    public void setImageUrl(String url, Drawable defaultDrawable, int exceptionResId, int desiredWidth, int desiredHeight) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .resize(desiredWidth, desiredHeight)
                    .placeholder(defaultDrawable)
                    .error(exceptionResId)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(exceptionResId);
        }
    }

    /**
     * The size comes from FitTransformation instead of resize, so the height follows the source's
     * aspect ratio.
     */
    public void setImageUrl(String url, int defaultResId, int exceptionResId, int desiredWidth) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .transform(new FitTransformation(desiredWidth))
                    .placeholder(defaultResId)
                    .error(exceptionResId)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(exceptionResId);
        }
    }

    /**
     * Picasso applies resize before custom transformations, so transformation receives a bitmap
     * that is already desiredWidth by desiredHeight.
     */
    public void setImageUrl(String url, int defaultResId, int exceptionResId, int desiredWidth, int desiredHeight, Transformation transformation) {
        try {
            Picasso.with(getContext())
                    .load(url)
                    .resize(desiredWidth, desiredHeight)
                    .transform(transformation)
                    .placeholder(defaultResId)
                    .error(exceptionResId)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(exceptionResId);
        }
    }

    public void setImageUrl(String url, Transformation transformation) {
        try {
            // An empty url skips the request and shows the failed image directly.
            if (! StringUtils.isEmpty(url)) {
                Picasso.with(getContext())
                        .load(url)
                        .transform(transformation)
                        .placeholder(R.drawable.a_common_photolist_default)
                        .error(R.drawable.a_common_photolist_failed)
                        .into(this);
            } else {
                this.setImageResource(R.drawable.a_common_photolist_failed);
            }
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    /**
     * Uses the same default images as setImageUrl(String) but reads from a local file.
     */
    public void setImageFile(File file) {
        try {
            Picasso.with(getContext())
                    .load(file)
                    .placeholder(R.drawable.a_common_photolist_default)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }

    public void setImageFile(File file, Transformation transformation) {
        try {
            Picasso.with(getContext())
                    .load(file)
                    .transform(transformation)
                    .placeholder(R.drawable.a_common_photolist_default)
                    .error(R.drawable.a_common_photolist_failed)
                    .into(this);
        } catch (Exception e) {
            this.setImageResource(R.drawable.a_common_photolist_failed);
        }
    }


    /**
     * Resource images go through Picasso instead of being set directly, and so do every
     * fallback in this class. Exceptions from this call are not caught.
     */
    @Override
    public void setImageResource(int resId) {
        Picasso.with(getContext())
                .load(resId)
                .into(this);
    }


    /**
     * Shared by the constructors, which colour it, and by onDraw, which paints with it.
     */
    Paint p = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // darken the image while pressed
        if (isPressed()) {
            // Drawn after super.onDraw so the overlay lies on top of the image, filling the whole
            // canvas including padding.
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
        }
    }

    /**
     * A Picasso Transformation that scales to 70% of the given width while keeping the source's
     * aspect ratio.
     */
    static class FitTransformation implements Transformation {
        private final int width;

        public FitTransformation(int width) {
            this.width = width;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int desiredWidth = width;
            // The height comes from the source's height-to-width ratio, truncated to int, then
            // multiplied by 0.7; for example, width 1000 and an 800 by 600 source give (int)(1000
            // × 0.75) = 750, then 525, for a 700 by 525 result.
            Bitmap bmp = Bitmap.createScaledBitmap(source, ((int) (desiredWidth * 0.7F)), ((int) ((int) (desiredWidth * ((double) source.getHeight() / source.getWidth())) * 0.7F)), false);
            // Picasso's Transformation contract requires recycling the input when a new bitmap is
            // returned, and createScaledBitmap can return the source itself when the size is
            // unchanged, in which case it must not be recycled.
            if (bmp != source) {
                source.recycle();
            }
            return bmp;
        }


        @Override
        public String key() {
            return "transformation desiredWidth";
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The press state changes only when super reports the event as consumed, as the base view
        // does for clickable views; other actions such as ACTION_MOVE leave it as it is.
        boolean result = super.onTouchEvent(event);

        if (result) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    // invalidate makes onDraw run again, so the overlay appears or disappears
                    // right away.
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    invalidate();
                    break;
            }
        }
        return result;
    }
}
