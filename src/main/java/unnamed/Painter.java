/*
 * Declares a drawing surface for Android: implementations return their Canvas and clip bounds,
 * draw rectangles, circles, bitmaps and text at double coordinates with a given Paint, and clip,
 * scale, translate, save and restore. draw takes a DrawCallback whose onDraw receives a Canvas.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Painter {
    Canvas getCanvas();
    boolean getClipBounds(Rect bounds);

    void setStyle(Paint paint);
    void draw(final DrawCallback callback);

    void drawRect(final double left, final double top, final double right, final double bottom, final Paint paint);
    void drawCircle(final double cx, final double cy, final float radius, final Paint paint);
    void drawBitmap(final Bitmap bitmap, final double cx, final double cy, final Paint paint);
    void drawInRect(final Rect rect, final Paint paint);
    void drawText(final String text, final double x, final double y, final Paint paint);

    void clipRect(final float left, final float top, final double right, final double bottom);
    void scale(final float sx, final double sy, final double scale);
    void translate(float dx, float dy);

    int save();
    void restore();

    /**
     * Has a single method, so a lambda can be passed to draw.
     */
    public static interface DrawCallback {
        void onDraw(Canvas canvas);
    }
}
