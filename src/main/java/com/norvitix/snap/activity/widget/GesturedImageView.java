/*
 * Keeps one Matrix that maps drawable pixels to view pixels; pinch and drag gestures post scale
 * and translation onto it. Every change passes through applyMatrix, which clamps the matrix so the
 * image covers the crop window, installs it as the image matrix and reports it to the listener.
 * The window is derived on each call from the public insets and the view size, so the insets are
 * to be set before reset or a new bitmap. getCropArea and getCroppedBitmap read the same matrix
 * back.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that the user drags and pinches inside a crop window (the view less its insets, at most as
 * tall as it is wide: the editor's window is the square at the top that its preview shows). The
 * image always covers the window; reset fits it again, rotateCenter turns it by 90 degrees about
 * the window's centre, and getCroppedBitmap / getCropArea give what the window shows.
 */
public class GesturedImageView extends ImageView {

    /**
     * Changing an inset alone does not re-clamp the image; the new window takes effect at the next
     * gesture, rotation or reset.
     */
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;

    private final Matrix mMatrix = new Matrix();
    /**
     * Kept separately because the Matrix does not expose its rotation; only rotateCenter and reset
     * change it.
     */
    private float mRotation;
    private ImageMatrixChangedListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mDragDetector;

    public GesturedImageView(Context context) {
        this(context, null);
    }

    public GesturedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point between the fingers fixed on
                // screen; zooming out below covering size is undone by applyMatrix.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mDragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll reports distance as previous minus current position, hence the negation
                // to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnImageMatrixChangedListener(ImageMatrixChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Dragging is skipped while a pinch is in progress, so two-finger movement does not also
        // pan; returning true keeps the rest of the gesture coming here.
        if (!mScaleDetector.isInProgress()) {
            mDragDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Fits the unrotated image to cover the crop window, centred in it. */
    public void reset() {
        mMatrix.reset();
        mRotation = 0;
        Drawable d = getDrawable();
        RectF window = cropWindow();
        // With no drawable, an empty drawable or a zero-width window (before layout), the matrix
        // stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && window.width() > 0) {
            // The larger of the two ratios gives a cover fit. Example: a 1000 x 1000 window and a
            // 2000 x 1000 image give ratios 0.5 and 1.0, so the scale is 1.0 and the translation
            // is (-500, 0).
            float scale = Math.max(window.width() / d.getIntrinsicWidth(), window.height() / d.getIntrinsicHeight());
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate(window.centerX() - d.getIntrinsicWidth() * scale / 2f, window.centerY() - d.getIntrinsicHeight() * scale / 2f);
        }
        applyMatrix();
    }

    public void rotateCenter() {
        RectF window = cropWindow();
        // Turning a non-square image changes its on-screen bounds, so applyMatrix may scale or
        // shift it to cover the window again.
        mMatrix.postRotate(90f, window.centerX(), window.centerY());
        mRotation = (mRotation + 90f) % 360f;
        applyMatrix();
    }

    /** Rotation of the image in degrees, a multiple of 90. */
    @Override
    public float getRotation() {
        return mRotation;
    }

    /** The part of the bitmap under the crop window, in bitmap pixels (before rotation). */
    public void getCropArea(RectF out) {
        // Mapping the window through the inverse gives its bounds in drawable pixels; since
        // rotations are multiples of 90 degrees, the mapped rectangle stays exact.
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        out.set(cropWindow());
        inverse.mapRect(out);
    }

    public Bitmap getCroppedBitmap() {
        RectF window = cropWindow();
        // The output has the window's size in view pixels, not the bitmap's resolution, and is at
        // least 1 x 1.
        Bitmap result = Bitmap.createBitmap(Math.max(1, (int) window.width()), Math.max(1, (int) window.height()), Bitmap.Config.ARGB_8888);
        Drawable d = getDrawable();
        if (d != null) {
            Canvas canvas = new Canvas(result);
            // The shift puts the window's top-left at the result's (0, 0); the same matrix then
            // draws the image exactly as it appears on screen.
            canvas.translate(-window.left, -window.top);
            canvas.concat(mMatrix);
            d.draw(canvas);
        }
        return result;
    }

    private RectF cropWindow() {
        // The bottom is capped so the window is never taller than wide. Example: a 1080 x 1920
        // view with zero insets gives a 1080 x 1080 window at the top.
        return new RectF(insetLeft, insetTop, getWidth() - insetRight,
                Math.min(getHeight() - insetBottom, insetTop + getWidth() - insetLeft - insetRight));
    }

    /** Keeps the image covering the window: scales it up and moves it back where needed. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF window = cropWindow();
        if (d != null && window.width() > 0 && window.height() > 0) {
            RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(image);
            // grow > 1 means the image is smaller than the window on some axis. Example: an image
            // mapped to 500 x 800 in a 1000 x 1000 window gives grow = max(2, 1.25) = 2, an image
            // of 1000 x 1600.
            float grow = Math.max(window.width() / image.width(), window.height() / image.height());
            if (grow > 1f) {
                mMatrix.postScale(grow, grow, window.centerX(), window.centerY());
                image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                mMatrix.mapRect(image);
            }
            // Once the image covers the window, at most one edge per axis can lie inside it.
            // Moving that edge onto the window's edge closes the gap; for example, an image left
            // edge at 30 with the window left at 0 shifts by -30.
            float dx = image.left > window.left ? window.left - image.left : image.right < window.right ? window.right - image.right : 0;
            float dy = image.top > window.top ? window.top - image.top : image.bottom < window.bottom ? window.bottom - image.bottom : 0;
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
        if (mListener != null) {
            mListener.onImageMatrixChanged(mMatrix);
        }
    }

    /**
     * The listener receives the live matrix, which later gestures keep changing.
     */
    public static abstract class ImageMatrixChangedListener {
        protected abstract void onImageMatrixChanged(Matrix matrix);
    }
}
