/*
 * Groups static helpers around photo files. loadBitmap decodes a photo at a reduced size,
 * needsRotation and rotateBitmap handle a sideways photo, getPhotoLocation and copyExif read and
 * carry over EXIF data, and compress turns a bitmap into PNG bytes. The getBackground methods each
 * load one of five placeholder drawables, and none of the helpers keeps state between calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.norvitix.snap.cn.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Loading, turning and geotag reading of photo files, the topic list's placeholder
 * backgrounds, and share thumbnails as bytes.
 */
public class BitmapUtils {
    public static final int JPEG_QUALITY = 90;

    /**
     * The tags copyExif carries to a saved file; TAG_ORIENTATION is not among them.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD};

    /**
     * Decodes the file, halving its size while it stays at least as large as the screen.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The longer screen side, compared with the longer image side.
        int screen = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        // E.g. a 4000x3000 photo on a 1920x1080 screen: 4000 / 2 = 2000 >= 1920, so sample becomes
        // 2; then 4000 / 4 = 1000 < 1920 stops the loop, and the photo decodes at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        // Reset so the second decode returns pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * True when the photo's EXIF says it was taken turned by 90 degrees.
     */
    public static boolean needsRotation(String path) {
        try {
            // Only a 90-degree tag counts; 180 and 270 give false, as does a file without the tag.
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    == ExifInterface.ORIENTATION_ROTATE_90;
        } catch (IOException e) {
            // An unreadable file is treated as needing no turn.
            return false;
        }
    }

    public static boolean isRotated(String path) {
        // Gives the same answer as needsRotation.
        return needsRotation(path);
    }

    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result's size follows the turned bounds, so at 90 degrees width and height swap;
        // filter set to true smooths the pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Where the photo was taken, from its EXIF geotag; null when it has none.
     */
    public static Location getPhotoLocation(String path) {
        float[] latLong = new float[2];
        try {
            // getLatLong returns false when the latitude or longitude tags are missing or cannot
            // be read.
            if (!new ExifInterface(path).getLatLong(latLong)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // "exif" is the provider name; only latitude and longitude are set.
        Location location = new Location("exif");
        location.setLatitude(latLong[0]);
        location.setLongitude(latLong[1]);
        return location;
    }

    /**
     * Copies the camera and geotag fields of the original photo into the saved file's EXIF.
     */
    public static void copyExif(ExifInterface source, String path) throws IOException {
        ExifInterface target = new ExifInterface(path);
        // Tags missing from the source are skipped, so the target keeps its own value for them.
        for (String tag : EXIF_TAGS) {
            String value = source.getAttribute(tag);
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        // Nothing reaches the file until saveAttributes writes it.
        target.saveAttributes();
    }

    public static Drawable getBackground01(Context context) {
        // Each getBackground call loads the drawable anew from resources.
        return context.getResources().getDrawable(R.drawable.a_location_listing_bg01);
    }

    public static Drawable getBackground02(Context context) {
        return context.getResources().getDrawable(R.drawable.a_location_listing_bg02);
    }

    public static Drawable getBackground03(Context context) {
        return context.getResources().getDrawable(R.drawable.a_location_listing_bg03);
    }

    public static Drawable getBackground04(Context context) {
        return context.getResources().getDrawable(R.drawable.a_location_listing_bg04);
    }

    public static Drawable getBackground05(Context context) {
        return context.getResources().getDrawable(R.drawable.a_location_listing_bg05);
    }

    /**
     * Bitmap to bytes for a share thumbnail (PNG); with recycle the bitmap is freed afterwards.
     */
    public static byte[] compress(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            // After recycle, the caller's bitmap can no longer be drawn or read.
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
