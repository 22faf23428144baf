package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to bytes for a share thumbnail (PNG); with recycle the bitmap is freed afterwards.
 */
public class BitmapUtils2 {
    public static byte[] compress(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
