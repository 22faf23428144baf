/*
 * Keeps the placed stickers in a list in drawing order, the last on top, plus undo and redo stacks
 * of whole-list copies. Every change first calls remember, which pushes a copy and clears redo. It
 * then calls changed, which redraws and tells the listener so the host can refresh its undo, redo
 * and remove controls. Drawing goes straight to the screen, or, once a buffer is set, into that
 * bitmap at its size and then scaled onto the view.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers over the photo being edited, as large as the square photo it lies on. A new
 * sticker lands in the middle of the photo and becomes the current one; touching a sticker makes
 * it current and drags it. Adding, moving and removing can be undone and redone.
 */
public class StickerView extends View {

    public interface OnActionAvailableListener {
        void onActionAvailable(StickerView stickerView);
    }

    /**
     * Replaced, not changed, by undo and redo, so a list obtained earlier from getStickers no
     * longer reflects the view afterwards.
     */
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private final ArrayList<ArrayList<Sticker>> undoStack = new ArrayList<ArrayList<Sticker>>();
    private final ArrayList<ArrayList<Sticker>> redoStack = new ArrayList<ArrayList<Sticker>>();
    private Sticker current;
    private Bitmap buffer;
    private OnActionAvailableListener listener;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both, so the view is as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** The bitmap the stickers are drawn into before they reach the screen. */
    public void setBuffer(Bitmap buffer) {
        this.buffer = buffer;
    }

    public void setOnActionAvailableListener(OnActionAvailableListener listener) {
        this.listener = listener;
    }

    public boolean isUndoAvailable() {
        return !undoStack.isEmpty();
    }

    public boolean isRedoAvailable() {
        return !redoStack.isEmpty();
    }

    public boolean isRemoveAvailable() {
        return current != null;
    }

    public void addSticker(Sticker sticker) {
        remember();
        // Centred in the view as it is laid out now; before layout getWidth and getHeight are 0,
        // so the sticker lands at the top-left corner.
        sticker.x = getWidth() / 2f;
        sticker.y = getHeight() / 2f;
        stickers.add(sticker);
        current = sticker;
        changed();
    }

    public void removeCurrentSticker() {
        if (current == null) {
            return;
        }
        remember();
        stickers.remove(current);
        current = null;
        changed();
    }

    public void undo() {
        if (isUndoAvailable()) {
            redoStack.add(snapshot());
            // The current state goes onto the opposite stack first, so undo followed by redo
            // returns to where it was.
            restore(undoStack.remove(undoStack.size() - 1));
        }
    }

    public void redo() {
        if (isRedoAvailable()) {
            undoStack.add(snapshot());
            restore(redoStack.remove(redoStack.size() - 1));
        }
    }

    /**
     * Draws the stickers; scaleToCanvas maps the view's size onto the canvas (the saved photo is
     * larger than the view).
     */
    public void drawToCanvas(Canvas canvas, boolean scaleToCanvas) {
        // Example: a view 540 wide drawn onto a 1080-wide canvas scales by 2, so a sticker centred
        // at x = 270 with 100-wide bounds is translated to 220 and lands at 440..640 on the
        // canvas. A view width of 0 keeps scale 1, which avoids dividing by zero.
        float scale = scaleToCanvas && getWidth() > 0 ? canvas.getWidth() / (float) getWidth() : 1f;
        for (Sticker s : stickers) {
            Rect bounds = s.drawable.getBounds();
            canvas.save();
            canvas.scale(scale, scale);
            canvas.translate(s.x - bounds.width() / 2f, s.y - bounds.height() / 2f);
            s.drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buffer == null) {
            drawToCanvas(canvas, false);
            return;
        }
        // Cleared first so stickers from the previous frame, or from a position before a drag,
        // don't stay in the buffer.
        buffer.eraseColor(Color.TRANSPARENT);
        drawToCanvas(new Canvas(buffer), true);
        canvas.drawBitmap(buffer, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = stickerAt(event.getX(), event.getY());
                if (hit == null) {
                    // Returning false means this view gets no more events for a touch that misses
                    // every sticker.
                    return false;
                }
                // The state before the drag is saved on touch-down, so undo puts the sticker back
                // where it was; a touch that doesn't move still adds an undo step.
                remember();
                current = hit;
                lastX = event.getX();
                lastY = event.getY();
                changed();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.x += event.getX() - lastX;
                    current.y += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    private Sticker stickerAt(float x, float y) {
        // Searched from the end so the sticker drawn on top wins where stickers overlap; the hit
        // area is the drawable's bounds centred on x, y.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            Rect b = s.drawable.getBounds();
            if (Math.abs(x - s.x) <= b.width() / 2f && Math.abs(y - s.y) <= b.height() / 2f) {
                return s;
            }
        }
        return null;
    }

    /** Copies of the stickers with their positions, so later moves don't change the copy. */
    private ArrayList<Sticker> snapshot() {
        ArrayList<Sticker> copy = new ArrayList<Sticker>();
        for (Sticker s : stickers) {
            Sticker c = new Sticker(s);
            c.x = s.x;
            c.y = s.y;
            copy.add(c);
        }
        return copy;
    }

    private void remember() {
        undoStack.add(snapshot());
        redoStack.clear();
    }

    private void restore(ArrayList<Sticker> state) {
        stickers = state;
        current = null;
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onActionAvailable(this);
        }
    }
}
