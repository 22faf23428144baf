/*
 * Holds one reusable pixel array of width x height; each public method copies a whole bitmap into
 * it, changes the array in place, and writes it back, which is why source and destination may be
 * the same bitmap. Most colour filters are 3x4 matrices built by tone and run by applyMatrix;
 * autotone measures the picture first, and sharpen mixes neighbouring pixels. Because the array is
 * shared, calls must not overlap, and after destroy every other method fails.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The photo editor's colour filters and brightness, computed pixel by pixel on bitmaps of one size
 * (width x height). A filter type is the position of its name in FILTER_NAMES; type 0 leaves the
 * picture as it is.
 */
public class FilterKit {
    private static final String[] FILTER_NAMES = {"original", "xo", "autotone", "contrast", "ginger", "cafe",
            "lighten", "bakery", "toast", "bordeaux", "peach", "sharpen", "fresh"};
    private static final String TITLE_PREFIX = "smiley_editor_page_filter_icon_";

    private final Context context;
    private final int width;
    private final int height;
    /**
     * Sized once in the constructor; every bitmap passed in must be at least width x height, since
     * getPixels and setPixels read and write that whole area.
     */
    private int[] pixels;

    public FilterKit(Context context, int width, int height, Bitmap target) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * The filter type of a filter's title string (R.string.smiley_editor_page_filter_icon_*); 0 for
     * any other id.
     */
    public int getFilterType(int titleId) {
        // getResourceEntryName throws for an id that is not a resource, which lands in the catch
        // and gives 0.
        try {
            String name = context.getResources().getResourceEntryName(titleId);
            for (int i = 0; i < FILTER_NAMES.length; i++) {
                if (name.equals(TITLE_PREFIX + FILTER_NAMES[i])) {
                    return i;
                }
            }
        } catch (Exception e) {
            // not a filter title
        }
        return 0;
    }

    public void applyCopy(Bitmap src, Bitmap dst) {
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Adds brightness (about -127..127) to each colour channel of src into dst. */
    public void applyBrightness(Bitmap src, Bitmap dst, float brightness) {
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // An identity matrix with the brightness in each offset column, so 10 turns a channel of
        // 200 into 210; results clamp to 0..255.
        applyMatrix(new float[]{1, 0, 0, brightness, 0, 1, 0, brightness, 0, 0, 1, brightness});
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Runs the filter of the given type on src into dst (they may be the same bitmap). */
    public void apply(int filterType, Bitmap src, Bitmap dst) {
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // A type past the end of FILTER_NAMES throws. "original" falls to default, so the pixels
        // are written back unchanged.
        switch (FILTER_NAMES[filterType]) {
            case "xo":
                applyMatrix(tone(1.3f, 1.35f, 1.05f, 1.0f, 0.85f, 10));
                break;
            case "autotone":
                applyAutoTone();
                break;
            case "contrast":
                applyMatrix(tone(1.0f, 1.4f, 1, 1, 1, 0));
                break;
            case "ginger":
                applyMatrix(tone(0.8f, 1.1f, 1.15f, 1.0f, 0.8f, 5));
                break;
            case "cafe":
                applyMatrix(tone(0.3f, 1.05f, 1.1f, 0.95f, 0.75f, -5));
                break;
            case "lighten":
                applyMatrix(tone(1.0f, 1.0f, 1, 1, 1, 35));
                break;
            case "bakery":
                applyMatrix(tone(1.25f, 1.05f, 1.1f, 1.05f, 0.9f, 8));
                break;
            case "toast":
                applyMatrix(tone(0.9f, 1.15f, 1.12f, 0.98f, 0.85f, -15));
                break;
            case "bordeaux":
                applyMatrix(tone(0.9f, 1.1f, 1.15f, 0.9f, 1.05f, -5));
                break;
            case "peach":
                applyMatrix(tone(0.85f, 0.95f, 1.12f, 1.0f, 0.95f, 15));
                break;
            case "sharpen":
                applySharpen();
                break;
            case "fresh":
                applyMatrix(tone(1.2f, 1.05f, 0.92f, 1.05f, 1.12f, 10));
                break;
            default:
                break;
        }
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void destroy() {
        pixels = null;
    }

    /**
     * A 3x4 colour matrix: saturation, contrast about mid grey, per-channel gains, then an offset.
     */
    private static float[] tone(float saturation, float contrast, float red, float green, float blue, float offset) {
        // lr, lg and lb are luminance weights scaled by (1 - saturation): saturation 1 makes sat
        // the identity, and 0 makes every row the same grey mix.
        float lr = 0.213f * (1 - saturation), lg = 0.715f * (1 - saturation), lb = 0.072f * (1 - saturation);
        float[][] sat = {{lr + saturation, lg, lb}, {lr, lg + saturation, lb}, {lr, lg, lb + saturation}};
        float[] gains = {red * contrast, green * contrast, blue * contrast};
        float[] m = new float[12];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row * 4 + col] = sat[row][col] * gains[row];
            }
            // The offset keeps mid grey fixed under contrast: with contrast 1.4 it is 128 * (1 -
            // 1.4) = -51.2, so 128 * 1.4 - 51.2 = 128, while 200 becomes 228.8. The filter's own
            // offset is added on top.
            m[row * 4 + 3] = 128 * (1 - contrast) + offset;
        }
        return m;
    }

    private void applyMatrix(float[] m) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            // Alpha is kept; each new channel is the row of m dotted with (r, g, b) plus the row's
            // fourth entry, clamped to 0..255 before it is shifted back into place.
            pixels[i] = (p & 0xff000000)
                    | clamp(m[0] * r + m[1] * g + m[2] * b + m[3]) << 16
                    | clamp(m[4] * r + m[5] * g + m[6] * b + m[7]) << 8
                    | clamp(m[8] * r + m[9] * g + m[10] * b + m[11]);
        }
    }

    /** Stretches each channel so its darkest value becomes 0 and its brightest 255. */
    private void applyAutoTone() {
        int[] min = {255, 255, 255}, max = {0, 0, 0};
        for (int p : pixels) {
            for (int c = 0; c < 3; c++) {
                int v = (p >> (16 - 8 * c)) & 0xff;
                min[c] = Math.min(min[c], v);
                max[c] = Math.max(max[c], v);
            }
        }
        float[] m = new float[12];
        for (int c = 0; c < 3; c++) {
            // Example: a channel from 20 to 220 gets gain 255 / 200 = 1.275 and offset -25.5,
            // which maps 20 to 0 and 220 to 255. A channel with one value throughout keeps gain 1
            // and loses min, so it becomes 0.
            float gain = max[c] > min[c] ? 255f / (max[c] - min[c]) : 1;
            m[c * 4 + c] = gain;
            m[c * 4 + 3] = -min[c] * gain;
        }
        applyMatrix(m);
    }

    /** 3x3 sharpen kernel (centre 5, edges -1); the border pixels stay as they are. */
    private void applySharpen() {
        // Reads from a copy so every output uses the unsharpened neighbours, not ones already
        // changed in this pass.
        int[] src = pixels.clone();
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int out = src[i] & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    // The weights sum to 1, so flat areas stay as they are; a centre of 100 with
                    // neighbours of 90 gives 500 - 360 = 140.
                    int v = 5 * ((src[i] >> shift) & 0xff) - ((src[i - 1] >> shift) & 0xff) - ((src[i + 1] >> shift) & 0xff)
                            - ((src[i - width] >> shift) & 0xff) - ((src[i + width] >> shift) & 0xff);
                    out |= clamp(v) << shift;
                }
                pixels[i] = out;
            }
        }
    }

    private static int clamp(float v) {
        // The cast truncates, so 12.9 becomes 12.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
